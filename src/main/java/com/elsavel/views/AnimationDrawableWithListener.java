/*
 * Frame animation that calls a listener the first time its last frame is selected, by checking the
 * index passed to each selectDrawable call.
 */
package com.elsavel.views;

import android.graphics.drawable.AnimationDrawable;

public class AnimationDrawableWithListener extends AnimationDrawable {
    private IAnimationFinishListener animationFinishListener;
    /**
     * Latched true on the first notification and never reset, so a looping or restarted animation
     * reports completion only once per instance.
     */
    private boolean finished = false;

    public IAnimationFinishListener getAnimationFinishListener() {
        return animationFinishListener;
    }

    public void setAnimationFinishListener(IAnimationFinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    @Override
    public boolean selectDrawable(int idx) {
        boolean ret = super.selectDrawable(idx);
        // Index 0 is skipped, so a one-frame animation, whose last index is 0, never notifies.
        if (idx != 0) {
            if (idx == (getNumberOfFrames() - 1)) {
                if (!finished) {
                    finished = true;
                    if (animationFinishListener != null) {
                        animationFinishListener.onAnimationFinished();
                    }
                }
            }
        }
        return ret;
    }


    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }

}
