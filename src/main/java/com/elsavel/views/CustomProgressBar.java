/*
 * ProgressBar that resizes the layers of its progress drawable by hand before every draw. onDraw
 * calls updateProgressBar, which looks for layers with ids progress and pattern inside a
 * LayerDrawable and sets their right edge from the progress fraction. The pattern layer follows
 * the progress layer inset by one pixel on each side, or is sized itself when no progress layer
 * exists. setProgress invalidates so the resize runs on the next frame.
 */
package com.elsavel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elsavel.R;

public class CustomProgressBar extends ProgressBar {
    @SuppressWarnings("unused")
    public CustomProgressBar(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public CustomProgressBar(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Forces a redraw so onDraw recomputes layer bounds for the new value.
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        updateProgressBar();
        super.onDraw(canvas);
    }

    private float getScale(int progress) {
        // Fraction of max, or 0 when max is not positive; e.g. progress 30 of max 120 gives 0.25.
        return getMax() > 0 ? (float) progress / getMax() : 0.0f;
    }

    private void updateProgressBar() {
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
            LayerDrawable layerBar = (LayerDrawable) progressDrawable;
            float scale = getScale(getProgress());


            Drawable progressLayer = layerBar.findDrawableByLayerId(R.id.progress);
            // Usable width is the layer drawable's width minus 60 pixels; e.g. bounds 0..460 give
            // 400, so scale 0.25 puts the right edge 100 px past left, rounded by adding 0.5.
            int maxWidth = layerBar.getBounds().right - layerBar.getBounds().left - 60;

            if (progressLayer != null) {
                // getBounds returns the drawable's own Rect, which is edited in place and then
                // reapplied through setBounds.
                Rect progressRect = progressLayer.getBounds();
                progressRect.right = progressRect.left + (int) (0.5f + maxWidth * scale);
                progressLayer.setBounds(progressRect);
            }

            Drawable patternLayer = layerBar.findDrawableByLayerId(R.id.pattern);
            if (patternLayer != null) {
                if (progressLayer != null) {
                    Rect progressLayerRect = progressLayer.copyBounds();
                    int left = progressLayerRect.left;
                    int right = progressLayerRect.right;
                    // Insets one pixel on each side without letting left pass right; e.g. 10..110
                    // becomes 11..109.
                    progressLayerRect.left = (left + 1 > right) ? left : left + 1;
                    progressLayerRect.right = (right > 0) ? right - 1 : right;
                    patternLayer.setBounds(progressLayerRect);
                } else {
                    // With no progress layer, the pattern layer is stretched by the same width
                    // formula instead.
                    Rect baseLayerRect = patternLayer.getBounds();
                    baseLayerRect.right = baseLayerRect.left + (int) (0.5f + maxWidth * scale);
                    patternLayer.setBounds(baseLayerRect);
                }
            }
        }
    }
}
