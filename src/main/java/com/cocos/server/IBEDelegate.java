/*
 * Callback for connection, disconnection, received-message and socket-error events, plus an
 * integer auto-login query.
 */
package com.cocos.server;

public interface IBEDelegate {
    //server messages events:
    void userConnected();
    void userDisconnected();
    void messageReceived(String msg);
    void onSocketError();

    int isAutologin();
}
