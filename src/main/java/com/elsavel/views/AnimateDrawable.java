/*
 * Wraps a target Drawable and draws it through an optional view Animation. Each draw samples the
 * animation at the current animation clock time and concatenates the resulting matrix before
 * drawing the wrapped drawable returned by getProxy. Without an animation the target is drawn
 * unchanged, and nothing is drawn when getProxy returns null.
 */
package com.elsavel.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimateDrawable extends ProxyDrawable {

    private Animation mAnimation;
    private Transformation mTransformation;


    public AnimateDrawable(Drawable target) {
        super(target);
        mTransformation = new Transformation();
    }

    public AnimateDrawable(Drawable target, Animation animation) {
        super(target);
        mTransformation = new Transformation();
        mAnimation = animation;
    }

    public Animation getAnimation() {
        return mAnimation;
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    public boolean hasStarted() {
        return (mAnimation != null && mAnimation.hasStarted());
    }

    /**
     * A missing animation counts as ended, so callers waiting for completion are not blocked.
     */
    public boolean hasEnded() {
        return mAnimation == null || mAnimation.hasEnded();
    }


    @Override
    public void draw(Canvas canvas) {
        Drawable d = getProxy();

        if (d != null) {
            // Saving and restoring to this count confines the concatenated matrix to this draw,
            // leaving later drawing on the same canvas untransformed.
            int sc = canvas.save();
            if (mAnimation != null) {
                // Uses the animation clock rather than wall time so the sampled frame matches
                // other view animations.
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                mAnimation.getTransformation(currentTime, mTransformation);
                canvas.concat(mTransformation.getMatrix());
            }
            d.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

}
