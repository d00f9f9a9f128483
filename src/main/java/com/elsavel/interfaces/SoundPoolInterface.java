/*
 * Declares one no-argument callback, onSoundLoadedListener, that implementers provide for
 * notification.
 */
package com.elsavel.interfaces;

public interface SoundPoolInterface {
    public void onSoundLoadedListener();
}
