/*
 * Declares one no-argument callback, onWinAnimationDone, for implementers to be notified through.
 */
package com.elsavel.interfaces;

public interface GameInterfaces {
    void onWinAnimationDone();
}
