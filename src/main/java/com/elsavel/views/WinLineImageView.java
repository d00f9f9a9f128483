/*
 * An ImageView that strokes a yellow rectangle over its image: setEndPoints fixes the rectangle
 * and asks for a redraw, and onDraw paints it after the image.
 */
package com.elsavel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WinLineImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();

    public WinLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.YELLOW);
    }

    /**
     * Takes a top-left corner and a size, not two end points: (10, 20, 100, 6) gives the rectangle
     * from (10, 20) to (110, 26).
     */
    public void setEndPoints(int x, int y, int width, int height) {
        mFrame.set(x, y, x + width, y + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the frame lands on top of it.
        super.onDraw(canvas);
        canvas.drawRect(mFrame, mPaint);
    }
}
