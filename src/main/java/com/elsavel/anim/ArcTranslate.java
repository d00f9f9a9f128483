package com.elsavel.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves its view from the start X to the end X while Y follows an arc to the given Y.
 * Types and values are those of TranslateAnimation.
 */
public class ArcTranslate extends Animation {
    private final int mFromXType, mToXType, mYType;
    private final float mFromXValue, mToXValue, mYValue;
    private float mFromX, mToX, mY;

    public ArcTranslate(long duration, int fromXType, float fromXValue, int toXType, float toXValue, int yType, float yValue) {
        setDuration(duration);
        mFromXType = fromXType;
        mFromXValue = fromXValue;
        mToXType = toXType;
        mToXValue = toXValue;
        mYType = yType;
        mYValue = yValue;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mFromX = resolveSize(mFromXType, mFromXValue, width, parentWidth);
        mToX = resolveSize(mToXType, mToXValue, width, parentWidth);
        mY = resolveSize(mYType, mYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float x = mFromX + (mToX - mFromX) * interpolatedTime;
        float y = mY * interpolatedTime * interpolatedTime;
        t.getMatrix().setTranslate(x, y);
    }
}
