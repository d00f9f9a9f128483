/*
 * View that draws one blurred, glowing line shape between two points given to setEndPoints. init
 * prepares a stroke paint with a blur mask filter; setEndPoints stores the coordinates and a line
 * type and invalidates. onDraw then recolors the shared paint per type and draws a horizontal line
 * for types 1 to 3 or a three-segment stepped path for types 4 and 5.
 */
package com.elsavel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DrawView extends View {
    private String tag = "slot";
    private Paint mShadowPaint;
    /**
     * Set only by setEndPoints; mLine picks color and shape in onDraw, and any value other than 1
     * to 5 draws nothing.
     */
    private int mXstart, mYstart, mXend, mYend, mLine;
    Paint paint;
    private Paint _paintBlur;
    private View wView;

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // create the Paint and set its color
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setDither(true);
        mShadowPaint.setAntiAlias(true);
        // This color is overwritten by the GREEN set below; mShadowPaint serves only as the
        // template copied into _paintBlur.
        mShadowPaint.setColor(0x80ffffff);

        mShadowPaint.setStrokeJoin(Paint.Join.ROUND);
        mShadowPaint.setStrokeCap(Paint.Cap.ROUND);
        mShadowPaint.setColor(Color.GREEN);
        mShadowPaint.setStrokeWidth(6);

        _paintBlur = new Paint();
        // Copies every mShadowPaint setting, then overrides color, a stroke width of 10 and a
        // radius-15 blur for the glow.
        _paintBlur.set(mShadowPaint);
        _paintBlur.setColor(Color.argb(156, 128, 138, 255));
        _paintBlur.setStrokeWidth(10);
        _paintBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // nothing to draw until end points have been set
        if (mXend == 0)
            return;
        // Types 1 to 3 draw at mYstart only, ignoring mYend.
        if (mLine == 1) {
            // The shared paint's color is rewritten on each draw, so the last branch taken decides
            // its color until the next draw.
            _paintBlur.setColor(Color.argb(156, 158, 138, 155));
            canvas.drawLine(mXstart, mYstart, mXend, mYstart, _paintBlur);
        } else if (mLine == 2) {
            _paintBlur.setColor(Color.argb(156, 108, 50, 255));
            canvas.drawLine(mXstart, mYstart, mXend, mYstart, _paintBlur);
        } else if (mLine == 3) {
            _paintBlur.setColor(Color.argb(156, 200, 200, 255));
            canvas.drawLine(mXstart, mYstart, mXend, mYstart, _paintBlur);
        } else if (mLine == 4) {
            // Stepped path: flat 50 px from the start, diagonal to the end, then flat 50 px
            // beyond; e.g. start (0,100), end (300,200) gives 0→50 at y 100, (50,100)→(300,200),
            // then 300→350 at y 200.
            _paintBlur.setColor(Color.argb(156, 255, 138, 255));
            canvas.drawLine(mXstart, mYstart, mXstart + 50, mYstart, _paintBlur);
            canvas.drawLine(mXstart + 50, mYstart, mXend, mYend, _paintBlur);
            canvas.drawLine(mXend, mYend, mXend + 50, mYend, _paintBlur);
        } else if (mLine == 5) {
            _paintBlur.setColor(Color.argb(156, 50, 138, 50));
            canvas.drawLine(mXstart, mYstart, mXstart + 50, mYstart, _paintBlur);
            canvas.drawLine(mXstart + 50, mYstart, mXend, mYend, _paintBlur);
            canvas.drawLine(mXend, mYend, mXend + 50, mYend, _paintBlur);
        }

    }

    /**
     * Takes height before width, the reverse of createScaledBitmap's order, and scales without
     * filtering.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
    }

    public void setEndPoints(int xStart, int yStart, int xEnd, int yEnd, int line) {
        mXstart = xStart;
        mXend = xEnd;
        mYstart = yStart;
        mYend = yEnd;
        mLine = line;
        // Schedules onDraw so the new points are rendered.
        invalidate();

    }


}
