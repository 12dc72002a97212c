/*
 * Runs the SDK server's side of each channel flow and leaves the platform SDK's side to a
 * subclass. Init posts device and game data to /init and calls initPlatform only on code 0. Login
 * hands straight to loginPlatform. A subclass later calls the protected loginVerifyToken with the
 * platform's credentials; it posts them to /login and, on success, stores the server's user in
 * GameUSDK. Pay posts the order with that stored user to /order and passes the returned notify URL
 * and pay code to payPlatform. Every request is built by fieldsOf and sent by post as a
 * URL-encoded form body.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUBaseParams;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUInitParams;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUUser;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.ld.sdk.account.api.ApiCallback;
import com.ld.sdk.account.api.SendRequestListener;
import com.ld.sdk.common.http.HttpClient;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A channel's platform: the SDK's own server requests for init, login verification and orders,
 * with the hooks through which a channel adapter drives its platform SDK.
 */
public abstract class Platform {
    /**
     * post appends the request path to this base, so an order request goes to SERVER_URL followed
     * by /order.
     */
    public static final String SERVER_URL = "http://usdk.sdkhost.example";

    protected GameUSwitchAccountListener switchAccountListener;
    // The activity of the last login; null before it
    protected Context platformContext;
    // Extra order data that the adapter sets for the server
    protected String payExtData = "";

    public Platform(Context context) {
        // Stores the first launch time in whole seconds, and only when nothing is stored yet, so
        // later constructions keep the first value. For example, 1234567 ms is stored as "1234".
        if (DBUtil.getString(context, "db_usdk_game", "key_first_launch_time").isEmpty()) {
            DBUtil.putString(context, "db_usdk_game", "key_first_launch_time", System.currentTimeMillis() / 1000 + "");
        }
    }

    public void init(final Activity activity, final GameUInitListener listener) {
        // The public fields of the init request become form keys. device_info is added after them,
        // so it would replace a field with the same name.
        Map<String, String> params = fieldsOf(new GameUInitParams(activity));
        params.put("device_info", new GameUDeviceInfo(activity).getDeviceInfo());
        // The code comes from the server: only 0 goes on to the platform SDK, and any other code
        // ends init with the server's message.
        post("/init", params, (code, msg, data) -> {
            if (code == 0) {
                initPlatform(activity, listener);
            } else {
                listener.initFail(code, msg);
            }
        });
    }

    protected abstract void initPlatform(Context context, GameUInitListener initListener);

    public void login(Activity activity, GameULoginListener listener) {
        loginPlatform(activity, listener);
    }

    protected abstract void loginPlatform(Context context, GameULoginListener loginListener);

    /**
     * Sends the platform's credentials after the base request fields. Because they are added last,
     * puid, ptoken and pdata replace any base field of the same name.
     */
    protected void loginVerifyToken(Context context, GameUPlatformUser user, final GameULoginListener listener) {
        Map<String, String> params = fieldsOf(new GameUBaseParams(context));
        params.put("puid", user.getPuid());
        params.put("ptoken", user.getPtoken());
        params.put("pdata", user.getPdata());
        post("/login", params, (code, msg, data) -> {
            if (code == 0) {
                // data is the response object; it is turned back into text so that loginSuccess
                // parses it into a fresh JSONObject.
                loginSuccess(data.toString(), listener);
            } else {
                listener.loginFail(code, msg);
            }
        });
    }

    /**
     * Stores the user before the listener hears of it, so a pay started from loginSuccess already
     * sends the new uid and token. A response that cannot be parsed becomes loginFail with code -1
     * and the exception's text. An exception thrown by the game's own loginSuccess is caught the
     * same way.
     */
    protected void loginSuccess(String respData, GameULoginListener loginListener) {
        try {
            GameUUser user = new GameUUser(new JSONObject(respData));
            GameUSDK.getInstance().setGameUser(user);
            loginListener.loginSuccess(user);
        } catch (Exception e) {
            loginListener.loginFail(-1, String.valueOf(e));
        }
    }

    public void pay(final Context context, final GameUOrder order, final GameUPayListener listener) {
        // Before login this is the empty user, so uid, puid and token are sent as empty text
        // rather than left out.
        GameUUser user = GameUSDK.getInstance().getGameUser();
        Map<String, String> params = fieldsOf(new GameUBaseParams(context));
        // The order's fields come after the base fields and replace any with the same name; order
        // fields that are null are dropped by fieldsOf.
        params.putAll(fieldsOf(order));
        params.put("uid", user.getUid());
        params.put("puid", user.getPuid());
        params.put("token", user.getToken());
        // Read at send time: empty text unless a subclass set it before this call.
        params.put("ext", payExtData);
        post("/order", params, (code, msg, data) -> {
            if (code == 0) {
                // optString gives empty text for a field the response lacks, so payPlatform may
                // receive empty values.
                payPlatform(context, order, data.optString("notifyUrl"), data.optString("upayCode"), listener);
            } else {
                listener.payFail(code, msg);
            }
        });
    }

    protected abstract void payPlatform(Context context, GameUOrder order, String notifyURL, String upayCode, GameUPayListener payListener);

    public void logout(Context context, GameULogoutListener logoutListener) {
        // Only resets the stored user; the listener is not called here.
        GameUSDK.getInstance().setGameUser(null);
    }

    /**
     * These hooks do nothing by default, so an adapter overrides only the ones its platform needs.
     */
    public void reportData(GameUGameData data) {
    }

    public void exit(Context context, GameUExitListener exitListener) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // The public fields of a request object, by name; null ones are left out
    private static Map<String, String> fieldsOf(Object request) {
        Map<String, String> params = new LinkedHashMap<>();
        // getFields returns public fields, including inherited ones, so a request's superclass
        // fields are sent too. Reflection does not fix their order, so the order of form keys may
        // vary.
        for (Field field : request.getClass().getFields()) {
            try {
                Object value = field.get(request);
                // Static constants are skipped, so only per-request values reach the form.
                if (!Modifier.isStatic(field.getModifiers()) && value != null) {
                    params.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    private static void post(String path, Map<String, String> params, ApiCallback callback) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined as key=value with & between them. Only values are URL-encoded,
                // so a value "a b&c" goes out as a+b%26c while keys are sent as they are.
                body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        // The body is sent as UTF-8 bytes, and SendRequestListener passes the response's code,
        // message and data to the callback.
        HttpClient.post(SERVER_URL + path, body.toString().getBytes(StandardCharsets.UTF_8), new SendRequestListener(callback));
    }
}
