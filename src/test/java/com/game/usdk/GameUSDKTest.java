/*
 * Drives the game-facing SDK end to end under Robolectric against an SdkHostStub built with the
 * expected sign key, which records each request as a map of its fields. Every listener callback is
 * appended to events as short text, and next() pumps the main looper until one arrives and removes
 * the oldest, so each test reads callbacks in the order they fired. Dialogs are operated by
 * finding buttons and fields in the latest shown dialog's view tree. login() is the shared setup
 * for the later tests: it initialises, registers an account through ApiClient and completes the
 * login dialog.
 */
package com.game.usdk;

import static com.ld.sdk.account.api.ApiClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUUser;
import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.api.ApiClient;
import com.ld.sdk.account.api.ApiClientTest;
import com.ld.sdk.account.data.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkhost.SdkHostStub;

@RunWith(RobolectricTestRunner.class)
public class GameUSDKTest {
    /**
     * Passed both to the stub and as APPSECRET, so init succeeds; a stub built with another key
     * refuses it.
     */
    static final String KEY = "game-secret";
    final GameUSDK sdk = GameUSDK.getInstance();
    /**
     * Callback log in firing order, for example "initSuccess" or "loginFail 2"; next() consumes it
     * from the front.
     */
    final List<String> events = new ArrayList<>();
    final Listener listener = new Listener();
    SdkHostStub stub;
    Activity activity;

    /**
     * One object serves as every listener type, so any SDK callback lands in the same events list.
     */
    class Listener implements GameUInitListener, GameULoginListener, GameUPayListener, GameUExitListener, GameUSwitchAccountListener {
        public void initSuccess() {
            events.add("initSuccess");
        }

        public void initFail(int code, String msg) {
            events.add("initFail " + code);
        }

        public void loginSuccess(GameUUser user) {
            events.add("loginSuccess " + user.getUid());
        }

        public void loginFail(int code, String msg) {
            events.add("loginFail " + code);
        }

        public void paySuccess() {
            events.add("paySuccess");
        }

        public void payFail(int code, String msg) {
            events.add("payFail " + code);
        }

        public void exitSuccess() {
            events.add("exitSuccess");
        }

        public void logoutSuccess() {
            events.add("logoutSuccess");
        }
    }

    @Before
    public void setUp() throws Exception {
        stub = new SdkHostStub(KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Blocks up to the 20 second limit of await, running main-looper tasks that deliver callbacks,
     * then returns the oldest event.
     */
    String next() {
        await(() -> !events.isEmpty());
        return events.remove(0);
    }

    /**
     * Collects matching views depth first, a parent before its children, so index 0 is the first
     * match in layout order.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Fails unless the most recently created dialog is still showing, then returns its root view
     * for searching.
     */
    static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Clicks the first button whose label equals the text exactly, and fails the test when none
     * matches.
     */
    static void click(String text) {
        for (Button button : views(dialogView(), Button.class)) {
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    void init(String appId) {
        GameUParams params = new GameUParams();
        params.put("APPID", appId);
        params.put("GAMEID", "1001");
        params.put("CHANNEL", "2001");
        params.put("SUNCHANNEL", "3001");
        params.put("APPSECRET", KEY);
        params.put("island", 0);
        sdk.init(activity, params, listener);
    }

    /**
     * Assumes the login dialog lists the account field before the password field, and submits with
     * its 登录 button.
     */
    void showLogin(String user, String password) {
        sdk.login(activity, listener);
        List<EditText> fields = views(dialogView(), EditText.class);
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        click("登录");
    }

    /**
     * setSwitchAccountListener comes before init because init fails without it. The account is
     * registered through ApiClient first so the dialog login succeeds; the returned event is
     * normally "loginSuccess <uid>".
     */
    String login() {
        sdk.setSwitchAccountListener(listener);
        init("9");
        assertEquals("initSuccess", next());
        ApiClientTest.ok(cb -> ApiClient.getInstance(activity).registerAccount("gamer", "pw", cb));
        showLogin("gamer", "pw");
        return next();
    }

    /**
     * Counts recorded requests whose t field equals the given value, e.g. "GET-ROLE-INFO" for role
     * reports.
     */
    long requests(String t) {
        return stub.requests().stream().filter(r -> t.equals(r.get("t"))).count();
    }

    @Test
    public void initNeedsTheAppIdTheSwitchAccountListenerAndTheSignKey() throws Exception {
        // No switch-account listener gives -1, an empty APPID gives 1 and a stub with a different
        // key gives 100, each tried in turn.
        sdk.setSwitchAccountListener(null);
        init("9");
        assertEquals("initFail -1", next());
        sdk.setSwitchAccountListener(listener);
        init("");
        assertEquals("initFail 1", next());
        init("9");
        assertEquals("initSuccess", next());
        assertEquals("1001", stub.requests().get(stub.requests().size() - 1).get("gameid"));
        stub.stop();
        stub = new SdkHostStub("other-secret");
        init("9");
        assertEquals("initFail 100", next());
    }

    @Test
    public void loginGoesThroughTheDialogToAVerifiedUser() throws Exception {
        String uid = login().substring("loginSuccess ".length());
        assertEquals(uid, sdk.getGameUser().getUid());
        assertTrue(sdk.getGameUser().getToken().length() > 0);
        assertEquals("gamer", activity.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE).getString("username", ""));
        // The user data file may be written after the callback, so the test waits for content
        // before checking it holds no password.
        await(() -> AccountFileSystem.getUserDataFile().length() > 0);
        assertFalse(new String(Files.readAllBytes(AccountFileSystem.getUserDataFile().toPath())).contains("password"));

        // An empty password must be caught in the dialog: a toast shows and the stub's request
        // count stays the same.
        long sent = stub.requests().size();
        showLogin("gamer", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, stub.requests().size());
        // Cancelling reports loginFail 2 and then logoutSuccess, in that order.
        click("取消");
        assertEquals("loginFail 2", next());
        assertEquals("logoutSuccess", next());

        // A fresh dialog with the wrong password reaches the server and fails with code 1.
        showLogin("gamer", "wrong");
        assertEquals("loginFail 1", next());
    }

    GameUGameData role(int type) {
        GameUGameData data = new GameUGameData();
        data.setDataType(type);
        data.setRoleId("r1");
        data.setRoleName("Hero");
        data.setRoleLevel("30");
        data.setZoneId("s1");
        data.setZoneName("Zone 1");
        return data;
    }

    void pay(String button) {
        GameUOrder order = new GameUOrder();
        order.cpOrderId = "cp1";
        order.amount = "6";
        order.productId = "p1";
        order.productName = "Gems";
        order.roleId = "r1";
        order.serverId = "s1";
        // Remembers the current dialog so the wait below ends only when pay shows a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        sdk.pay(activity, order, listener);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(views(dialogView(), TextView.class).stream().anyMatch(v -> v.getText().toString().contains("Gems")));
        click(button);
    }

    @Test
    public void rolesAreReportedAndOrdersPaid() {
        login();
        // Type 1001 sends no role report, while 1002, 1004 and 1003 send one each, three in all.
        sdk.reportData(role(1001));
        assertEquals(0, requests("GET-ROLE-INFO"));
        for (int type : new int[]{1002, 1004, 1003}) {
            sdk.reportData(role(type));
        }
        await(() -> requests("GET-ROLE-INFO") == 3);
        Map<String, String> report = stub.requests().stream().filter(r -> "GET-ROLE-INFO".equals(r.get("t"))).findFirst().get();
        assertEquals("Hero", report.get("rolename"));
        assertEquals("Zone 1", report.get("servername"));

        // While the stub reports the order unpaid, confirming gives payFail 1.
        pay("支付");
        assertEquals("payFail 1", next());
        Map<String, String> order = stub.requests().stream().filter(r -> r.get("path").equals("/order")).findFirst().get();
        // The order's ext field carries vip_level with the same "30" set as the role level.
        assertEquals("{\"vip_level\":\"30\"}", order.get("ext"));
        assertEquals("cp1", order.get("cpOrderId"));
        stub.setPaid(true);
        pay("支付");
        assertEquals("paySuccess", next());
        pay("取消");
        assertEquals("payFail 2", next());
    }

    @Test
    public void logoutClearsTheUserAndExitAsksFirst() {
        login();
        sdk.logout(activity, listener);
        assertEquals("logoutSuccess", next());
        assertEquals("", sdk.getGameUser().getUid());

        sdk.exit(activity, listener);
        // Declining the first exit prompt gives no event; accepting the second gives exitSuccess,
        // and the final check shows the decline added nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        sdk.exit(activity, listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("exitSuccess", next());
        assertTrue(events.isEmpty());
    }

    @Test
    public void lifecycleShowsAndReleasesTheFloatView() {
        login();
        // onResume must show exactly one view labelled 账号 in the activity window.
        sdk.onResume();
        List<TextView> floats = new ArrayList<>();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals("账号")) {
                floats.add(view);
            }
        }
        assertEquals(1, floats.size());
        assertEquals(View.VISIBLE, floats.get(0).getVisibility());
        // onPause hides it with GONE, and onDestroy removes it from the window.
        sdk.onPause();
        assertEquals(View.GONE, floats.get(0).getVisibility());
        sdk.onDestroy();
        assertFalse(floats.get(0).isAttachedToWindow() || floats.get(0).getParent() != null);

        Intent intent = new Intent("next");
        sdk.onNewIntent(intent);
        assertSame(intent, activity.getIntent());
    }
}
