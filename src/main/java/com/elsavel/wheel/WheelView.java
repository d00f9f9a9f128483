/*
 * Shows mVisibleItems adapter views stacked vertically and centred on mCurrentItem, with rows
 * wrapping around the adapter's items. setCurrentItem changes the index, rebinds the rows through
 * updateItems and notifies the changing listeners. scroll drives setCurrentItem from a
 * ValueAnimator, so the reel steps by whole items, and notifies the scrolling listeners at start
 * and end. An adapter must be set before setCurrentItem or scroll, since both read its count.
 */
package com.elsavel.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.elsavel.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A reel: shows the visible items around the current one, top to bottom, and scrolls by whole items.
 */
public class WheelView extends LinearLayout {
    private AbstractWheelAdapter mViewAdapter;
    /**
     * An odd count puts the current item in the middle row; with 3, the rows show current - 1,
     * current and current + 1.
     */
    private int mVisibleItems = 3;
    private int mCurrentItem = 0;
    private boolean mCyclic = false;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        mViewAdapter = adapter;
        updateItems();
    }

    public AbstractWheelAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        // Old children are dropped so that a smaller count leaves no stale rows behind.
        removeAllViews();
        updateItems();
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mViewAdapter.getItemsCount();
        if (mCyclic) {
            // Also wraps negatives: with 10 items, -1 becomes (-1 % 10 + 10) % 10 = 9, and 12
            // becomes 2.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            // Outside the range of a non-cyclic wheel, the call is ignored and no listener is
            // told.
            return;
        }
        // An unchanged index causes no rebinding and no listener call, so animator frames that
        // repeat a value fire nothing.
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        updateItems();
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    /**
     * @param row 0 is the top visible row
     */
    public View getViewItem(int row) {
        return getChildAt(row);
    }

    /**
     * Scrolls by itemsToScroll items (a negative count scrolls the other way) over time ms.
     */
    public void scroll(final int itemsToScroll, int time) {
        // Targets are relative to the index at the start, so scrolling 5 from item 8 passes 9
        // through 13, wrapped if cyclic.
        final int start = mCurrentItem;
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingStarted(this);
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, itemsToScroll);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated int moves in whole steps, so a frame either repeats the index or
                // advances it. A frame that jumps more than one step skips the items in between.
                setCurrentItem(start + (int) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Repeats the final index so it is in place before the finished listeners run; if
                // it is already there, setCurrentItem does nothing.
                setCurrentItem(start + itemsToScroll);
                for (OnWheelScrollListener listener : mScrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        animator.start();
    }

    // the items are bound again once the reel is shown, when their content may be ready
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateItems();
    }

    private void updateItems() {
        if (mViewAdapter == null) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        for (int row = 0; row < mVisibleItems; row++) {
            // Row 0 is mVisibleItems / 2 above the current item. For example, with 3 rows, current
            // item 0 and 10 items, the rows show 9, 0 and 1. This always wraps, even when the
            // wheel is not cyclic.
            int index = ((mCurrentItem - mVisibleItems / 2 + row) % count + count) % count;
            View convertView = getChildAt(row);
            // The child already at this row is offered for reuse; it is null on the first bind.
            View view = mViewAdapter.getItem(index, convertView, this);
            // added again, since the adapter may give the view layout params of another kind
            if (convertView != null) {
                removeViewAt(row);
            }
            addView(view, row);
        }
    }
}
