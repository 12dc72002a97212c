/*
 * Routes every game call to one Platform, which init builds as a LeiDianPlatformSDK for the given
 * activity and then starts. The singleton holds the init settings, the switch-account listener and
 * the current user. Login, pay, reportData, logout and exit pass straight to the platform, so they
 * must come after init. The lifecycle hooks instead drop the call while no platform exists. The
 * platform replaces the user after a verified login and resets it on logout, and the id getters
 * read named settings from the stored params.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUUser;
import com.game.usdk.platform.LeiDianPlatformSDK;
import com.game.usdk.platform.Platform;

/**
 * The SDK's entry for a game: each call goes to the channel's platform, which init creates.
 */
public class GameUSDK {
    /**
     * Built when the class loads, so getInstance never returns null and every caller shares this
     * one object.
     */
    private static final GameUSDK instance = new GameUSDK();
    /**
     * Null until init; every call from login to exit uses it directly, which is why init must come
     * first.
     */
    private Platform platform;
    private GameUParams params;
    private GameUSwitchAccountListener switchAccountListener;
    /**
     * Starts as an empty user, and setGameUser turns null into an empty user, so getGameUser never
     * returns null.
     */
    private GameUUser gameUser = new GameUUser();

    public static GameUSDK getInstance() {
        return instance;
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        this.switchAccountListener = listener;
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void init(Activity activity, GameUParams params, GameUInitListener listener) {
        // Stored before the platform starts, so the settings are already readable through
        // getParams while the platform initialises.
        this.params = params;
        // A new platform on each call: calling init a second time replaces the first platform, and
        // later calls and lifecycle hooks reach only the new one.
        this.platform = new LeiDianPlatformSDK(activity);
        this.platform.init(activity, listener);
    }

    public void login(Activity activity, GameULoginListener listener) {
        platform.login(activity, listener);
    }

    public void pay(Activity activity, GameUOrder order, GameUPayListener listener) {
        platform.pay(activity, order, listener);
    }

    public void reportData(GameUGameData data) {
        platform.reportData(data);
    }

    public void logout(Activity activity, GameULogoutListener listener) {
        platform.logout(activity, listener);
    }

    public void exit(Activity activity, GameUExitListener listener) {
        platform.exit(activity, listener);
    }

    public GameUParams getParams() {
        return params;
    }

    public String getAppId() {
        // Before init these give empty text rather than null; after it, getString gives the value
        // as text, or empty text where the key is missing.
        return params == null ? "" : params.getString("APPID");
    }

    public String getSQGameId() {
        return params == null ? "" : params.getString("SQGAMEID");
    }

    public String getPlatformId() {
        return params == null ? "" : params.getString("PID");
    }

    // The verified user; an empty one before login and after logout
    public GameUUser getGameUser() {
        return gameUser;
    }

    public void setGameUser(GameUUser user) {
        // Logout passes null here, and that becomes an empty user whose uid, puid and token are
        // all empty text.
        this.gameUser = user == null ? new GameUUser() : user;
    }

    // The activity's lifecycle, handed to the platform once init has made it

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Ignored while init has not run; nothing is queued for a platform that is made later.
        if (platform != null) {
            platform.onCreate(activity, savedInstanceState);
        }
    }

    public void onStart() {
        if (platform != null) {
            platform.onStart();
        }
    }

    public void onRestart() {
        if (platform != null) {
            platform.onRestart();
        }
    }

    public void onResume() {
        if (platform != null) {
            platform.onResume();
        }
    }

    public void onPause() {
        if (platform != null) {
            platform.onPause();
        }
    }

    public void onStop() {
        if (platform != null) {
            platform.onStop();
        }
    }

    public void onDestroy() {
        if (platform != null) {
            platform.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }
}
