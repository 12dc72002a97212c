/*
 * Callback for login: the verified user, or a failure code.
 */
package com.game.usdk.listener;

import com.game.usdk.model.GameUUser;

public interface GameULoginListener {
    void loginSuccess(GameUUser user);

    void loginFail(int code, String msg);
}
