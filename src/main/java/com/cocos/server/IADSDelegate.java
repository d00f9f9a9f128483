/*
 * Callback that takes a string message and reports whether it handled it.
 */
package com.cocos.server;

public interface IADSDelegate {
    boolean handleADSAction(String msg);
}
