package com.elsavel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableAlignedButton extends TextView {

    private Drawable mLeftDrawable;

    public DrawableAlignedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAlignedButton(Context context) {
        super(context);
    }

    /**
     * A TextView that keeps one drawable outside TextView's compound-drawable handling and paints
     * it itself in onDraw, centered vertically. onMeasure grows the view's height so that drawable
     * plus top and bottom padding fits.
     */
    public DrawableAlignedButton(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
                                                        Drawable top, Drawable right, Drawable bottom) {
        // Super is never called, so TextView draws no compound drawables; only the left one is
        // kept, and a null left keeps the previous drawable.
        if (left == null)
            return;
        left.setBounds(0, 0, left.getIntrinsicWidth(),
                left.getIntrinsicHeight());
        mLeftDrawable = left;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (background != null)
            background.setBounds(0, 0, background.getIntrinsicWidth(),
                    background.getIntrinsicHeight());
        // The background is also stored as the drawn drawable, and a null background clears it.
        mLeftDrawable = background;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLeftDrawable == null)
            return;
        canvas.save();
        int len = (int) getPaint().measureText(getText().toString());

        // The drawable's right edge lands 2 px short of (width + text width) / 2. For example, a
        // width of 200, text of 100 and a drawable 24 wide give x = 150 - 24 - 2 = 124.
        canvas.translate(((getWidth() + len) / 2) - mLeftDrawable.getIntrinsicWidth() - 2,
                (getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2);
        mLeftDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mLeftDrawable == null)
            return;
        int height = Math.max(getMeasuredHeight(),
                getPaddingTop() + getPaddingBottom()
                        + mLeftDrawable.getIntrinsicHeight());
        setMeasuredDimension(getMeasuredWidth(), height);
    }

}
