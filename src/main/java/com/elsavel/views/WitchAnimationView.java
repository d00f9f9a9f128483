/*
 * An ImageView with a helper that applies one whole-number scale factor to both axes at once.
 */
package com.elsavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WitchAnimationView extends ImageView {

    public WitchAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(int scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
