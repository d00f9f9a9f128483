/*
 * Wraps another Drawable and forwards drawing, bounds, alpha, color filter and opacity to it, so
 * the wrapper can stand in wherever the wrapped drawable would be used.
 */
package com.elsavel.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ProxyDrawable extends Drawable {

    private final Drawable mProxy;

    public ProxyDrawable(Drawable target) {
        mProxy = target;
    }

    public Drawable getProxy() {
        return mProxy;
    }

    @Override
    public void draw(Canvas canvas) {
        mProxy.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mProxy.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        mProxy.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mProxy.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mProxy.getOpacity();
    }
}
