/*
 * Runs the account SDK's visible flows: init, a login dialog, a charge dialog, an exit prompt and
 * a floating badge over the activity. The login and charge dialogs report to the caller's callback
 * with 0 for success, 1 for a failed request and 2 for cancel. A successful login stores a
 * Session, and the charge dialog later reads its uid and token from it. The same login also hands
 * the session to AccountFileSystem. The badge lives in one activity's decor view and moves to
 * another activity when that activity shows it.
 */
package com.ld.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.api.ApiClient;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LdApiConfig;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.utils.PasswordEncoder;

/**
 * The account SDK's facade: its dialogs are built in code and its calls go through ApiClient.
 */
public class LdSdkManger {
    // Session.loginWay of a login by account and password
    public static final int LOGIN_WAY_ACCOUNT = 1;
    /**
     * Created lazily under the class lock, so all threads share one manager.
     */
    private static LdSdkManger instance;
    /**
     * Null until the first successful login; nothing in this class clears it.
     */
    private Session session;
    /**
     * The badge attached to an activity's decor view, or null; its context tells which activity
     * holds it.
     */
    private View floatView;

    public static synchronized LdSdkManger getInstance() {
        if (instance == null) {
            instance = new LdSdkManger();
        }
        return instance;
    }

    public void init(Activity activity, LdInfo info, final InitCallBack callBack) {
        // Only the code and message reach the caller; the response data is dropped.
        ApiClient.getInstance(activity.getApplicationContext()).init(info.gameId, info.channel, info.sunChannel, info.appSecret,
                (code, msg, data) -> callBack.callback(code, msg));
    }

    public void showLoginView(final Activity activity, final LoginCallBack callBack) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = column(activity);
        final EditText account = new EditText(activity);
        account.setHint("账号");
        final EditText password = new EditText(activity);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TextView about = new TextView(activity);
        about.setText(LdApiConfig.VERSION_NAME + "\n" + LdApiConfig.QQ);
        layout.addView(account);
        layout.addView(password);
        layout.addView(about);
        layout.addView(button(activity, "登录", v -> {
            final String user = account.getText().toString().trim();
            final String pass = password.getText().toString();
            // The account is trimmed but the password is not, so spaces in a password count. An
            // empty field keeps the dialog open, shows a toast and sends nothing.
            if (user.isEmpty() || pass.isEmpty()) {
                Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes on any response. A nonzero code becomes callback code 1 with the
            // server's message and empty uid, timestamp and sign.
            ApiClient.getInstance(activity).login(user, pass, "", (code, msg, data) -> {
                dialog.dismiss();
                if (code != 0) {
                    callBack.callback(1, "", "", "", msg);
                    return;
                }
                Session s = new Session();
                s.userName = user;
                // The session keeps PasswordEncoder's output for the password, not the typed text.
                s.password = PasswordEncoder.encode(pass);
                s.loginInfo = "";
                s.loginWay = LOGIN_WAY_ACCOUNT;
                s.uid = data.optString("uid");
                s.token = data.optString("token");
                s.timestamp = data.optString("timestamp");
                s.sign = data.optString("sign");
                // Stored before the callback, so a charge dialog opened from the success handler
                // already has the uid and token.
                session = s;
                // syncSession starts its own thread, so the callback below does not wait for the
                // account to be saved.
                new AccountFileSystem().syncSession(activity.getApplicationContext(), s);
                // The arguments go in the order uid, timestamp, sign, followed by the server's
                // message.
                callBack.callback(0, s.uid, s.timestamp, s.sign, msg);
            });
        }));
        layout.addView(button(activity, "取消", v -> {
            dialog.dismiss();
            // Cancel reports code 2 with empty uid, timestamp and sign.
            callBack.callback(2, "", "", "", "取消登录");
        }));
        show(dialog, layout);
    }

    public Session getUserInfo() {
        return session;
    }

    public void enterGame(Context context, LdGameInfo info, final EntryCallback callBack) {
        ApiClient.getInstance(context).uploadRoleInfo(info.uid, info, (code, msg, data) -> callBack.callback(code, msg));
    }

    public void showChargeView(final Activity activity, final LdPayInfo payInfo, final PayCallback callBack) {
        final Dialog dialog = new Dialog(activity);
        // Read once when the dialog opens: before any login both are empty text, and a login
        // finished while the dialog is open is not seen.
        final String uid = session == null ? "" : session.uid;
        final String token = session == null ? "" : session.token;
        LinearLayout layout = column(activity);
        TextView product = new TextView(activity);
        product.setText(payInfo.productName + "  ¥" + payInfo.amount);
        layout.addView(product);
        // On success the callback gets the bill number and timestamp from the response; on failure
        // it gets code 1 with those values empty.
        layout.addView(button(activity, "支付", v -> ApiClient.getInstance(activity).charge(uid, token, payInfo, (code, msg, data) -> {
            dialog.dismiss();
            if (code == 0) {
                callBack.callback(0, uid, data.optString("billno"), data.optString("timestamp"), msg);
            } else {
                callBack.callback(1, uid, "", "", msg);
            }
        })));
        layout.addView(button(activity, "取消", v -> {
            dialog.dismiss();
            callBack.callback(2, uid, "", "", "取消支付");
        }));
        show(dialog, layout);
    }

    public void showExitView(Activity activity, final ExitCallBack callBack) {
        // Back presses and outside touches cannot dismiss it, so one of the two buttons always
        // answers: 0 to leave and 1 to stay. Closing the game is left to the callback.
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (d, which) -> callBack.onFinish(0, "退出"))
                .setNegativeButton("取消", (d, which) -> callBack.onFinish(1, "取消退出"))
                .setCancelable(false)
                .show();
    }

    public void showFloatView(Activity activity) {
        // A badge held by another activity is removed first, so the badge moves to the activity
        // that showed it last.
        if (floatView != null && floatView.getContext() != activity) {
            DoRelease(activity);
        }
        if (floatView == null) {
            TextView view = new TextView(activity);
            view.setText("账号");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF2E7D32);
            view.setPadding(24, 16, 24, 16);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
            // Kept, so a later call on the same activity only shows the view again instead of
            // adding a second one.
            floatView = view;
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideFlowView(Activity activity) {
        if (floatView != null) {
            // Only hides it; the view stays attached until DoRelease.
            floatView.setVisibility(View.GONE);
        }
    }

    public void DoRelease(Context context) {
        // Detaches the badge from its parent and then forgets it, so the next showFloatView builds
        // a new one; a second call does nothing more.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels, not density-independent units.
        layout.setPadding(32, 32, 32, 32);
        return layout;
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private static void show(Dialog dialog, View content) {
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.show();
    }
}
