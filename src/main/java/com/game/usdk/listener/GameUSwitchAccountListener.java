package com.game.usdk.listener;

/**
 * Hears every logout, the game's own and the platform's (a cancelled login, a switch of account).
 */
public interface GameUSwitchAccountListener extends GameULogoutListener {
}
