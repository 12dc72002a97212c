/*
 * Callback through which a platform reports a finished logout.
 */
package com.game.usdk.listener;

public interface GameULogoutListener {
    void logoutSuccess();
}
