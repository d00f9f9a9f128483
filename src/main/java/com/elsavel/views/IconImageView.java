/*
 * An ImageView that adds nothing, with only a Context constructor, so it is created in code.
 */
package com.elsavel.views;

import android.content.Context;
import android.widget.ImageView;

public class IconImageView extends ImageView {

    public IconImageView(Context context) {
        super(context);
    }
}
