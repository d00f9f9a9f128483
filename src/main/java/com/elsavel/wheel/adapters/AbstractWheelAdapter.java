/*
 * Supplies a wheel's item count and the view for each index, given a view that may be reused.
 */
package com.elsavel.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
