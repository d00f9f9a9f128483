/*
 * RelativeLayout subclass with no behavior of its own; its three constructors only forward to the
 * superclass, so it can be created from code or inflated from XML.
 */
package com.elsavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomButton extends RelativeLayout {

    @SuppressWarnings("unused")
    public CustomButton(Context context) {
        super(context);

    }

    @SuppressWarnings("unused")
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @SuppressWarnings("unused")
    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
