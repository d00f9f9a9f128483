/*
 * A TextView with no added behavior; the AttributeSet constructor lets layouts inflate it from
 * XML.
 */
package com.elsavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StyledTextView extends TextView {

    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
