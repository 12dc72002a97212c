/*
 * Exercises ApiClient against an SdkHostStub that knows the sign key, which setUp also passes to
 * init. Each call goes through ok() or call(), which hand a Result in as the callback and pump the
 * main looper until it is filled, because HttpClient delivers answers there. Verification codes
 * are read back from the stub, which makes the phone register, login, bind, find-password and
 * unbind flows testable. Besides success, the tests pin the error codes for wrong input: 1, 2, 3,
 * 5 and 100.
 */
package com.ld.sdk.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.GameInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import sdkhost.SdkHostStub;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    static final String KEY = "test-sign-key";
    SdkHostStub stub;
    ApiClient api;

    /**
     * Records one callback; done is set last and is volatile, so a waiting loop sees it only once
     * the other fields are filled.
     */
    public static class Result implements ApiCallback {
        volatile boolean done;
        int code;
        String msg;
        JSONObject data;

        @Override
        public void callback(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.done = true;
        }
    }

    /**
     * Idles the main looper on each pass so posted answers run, sleeps 5 ms between checks, and
     * fails after 20 seconds.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Result call(Consumer<ApiCallback> request) {
        Result result = new Result();
        request.accept(result);
        await(() -> result.done);
        return result;
    }

    /**
     * Asserts code 0, using the server's msg as the failure message.
     */
    public static Result ok(Consumer<ApiCallback> request) {
        Result result = call(request);
        assertEquals(result.msg, 0, result.code);
        return result;
    }

    @Before
    public void setUp() throws Exception {
        stub = new SdkHostStub(KEY);
        api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        ok(cb -> api.init("1001", "2001", "3001", KEY, cb));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Asks the server to send a code of the given type, then reads from the stub the code it
     * issued for that phone.
     */
    String code(String phone, VerifyCodeType type, String user) {
        ok(cb -> api.requestVerifyCode(phone, type, user, cb));
        return stub.codeFor(phone);
    }

    JSONObject login(String user, String password) {
        return ok(cb -> api.login(user, password, "", cb)).data;
    }

    @Test
    public void wrongSignKeyIsRefused() {
        assertEquals(100, call(cb -> api.init("1001", "2001", "3001", "other-key", cb)).code);
    }

    @Test
    public void registersAndLogsIn() {
        ok(cb -> api.registerAccount("alice", "secret1", cb));
        // A second registration of the same name must fail with some nonzero code.
        assertNotEquals(0, call(cb -> api.registerAccount("alice", "other", cb)).code);
        assertEquals(1, call(cb -> api.login("alice", "wrong", "", cb)).code);
        JSONObject session = login("alice", "secret1");
        assertTrue(session.optString("token").length() > 0);
        assertTrue(session.optString("sign").length() == 32);

        // Fast registration returns a generated username and password that can log in.
        JSONObject fast = ok(cb -> api.registerFast(cb)).data;
        login(fast.optString("username"), fast.optString("password"));

        String phone = "13800000001";
        String code = code(phone, VerifyCodeType.TYPE_PHONE_REGISTER_CODE, null);
        // A wrong verification code gives 3; the real one then registers the phone as a login
        // name.
        assertEquals(3, call(cb -> api.registerByPhone(phone, "pw", "000000", cb)).code);
        ok(cb -> api.registerByPhone(phone, "pw", code, cb));
        login(phone, "pw");

        // A wrong login code gives 1.
        String loginCode = code(phone, VerifyCodeType.TYPE_USER_GET_PHONE_LOGIN_VERIFY_SMS, null);
        assertEquals(1, call(cb -> api.loginByPhoneCode(phone, "", "000000", "", cb)).code);
        ok(cb -> api.loginByPhoneCode(phone, "", loginCode, "", cb));
    }

    @Test
    public void bindsPhoneAndChangesPassword() {
        ok(cb -> api.registerAccount("bob", "first", cb));
        String phone = "13900000002";
        String bind = code(phone, VerifyCodeType.TYPE_BANG_PHONE_CODE, "bob");
        ok(cb -> api.verifyBindPhoneCode(phone, "bob", bind, cb));
        // After binding, the phone number logs in with the account's password.
        JSONObject session = login(phone, "first");
        String uid = session.optString("uid");
        String token = session.optString("token");

        // A wrong old password gives 5 and leaves the first password in place.
        assertEquals(5, call(cb -> api.modifyPassword(uid, token, "wrong", "second", cb)).code);
        ok(cb -> api.modifyPassword(uid, token, "first", "second", cb));
        login("bob", "second");

        // The find-password code resets the password by phone, without uid or token.
        String find = code(phone, VerifyCodeType.TYPE_FIND_PASSWORD_CODE, null);
        ok(cb -> api.findPasswordVerify(phone, "third", find, cb));
        login("bob", "third");

        String unbind = code(phone, VerifyCodeType.TYPE_UNBIND_PHONE_CODE, "bob");
        ok(cb -> api.verifyUnbindPhoneCode(phone, "bob", unbind, cb));
        // Once unbound, the phone no longer logs in and the call gives 1.
        assertEquals(1, call(cb -> api.login(phone, "third", "", cb)).code);
    }

    @Test
    public void userCallsCarryTheToken() {
        ok(cb -> api.registerAccount("carol", "pw", cb));
        JSONObject session = login("carol", "pw");
        String uid = session.optString("uid");
        String token = session.optString("token");

        GameInfo role = new GameInfo();
        role.roleId = "r1";
        role.roleName = "Hero";
        role.level = "12";
        ok(cb -> api.uploadRoleInfo(uid, role, cb));
        // The upload is the last recorded request; roleName and level reach the server as rolename
        // and level.
        Map<String, String> upload = stub.requests().get(stub.requests().size() - 1);
        assertEquals("GET-ROLE-INFO", upload.get("t"));
        assertEquals("Hero", upload.get("rolename"));
        assertEquals("12", upload.get("level"));

        ok(cb -> api.getUserCenter("com.game", "carol", token, cb));
        ok(cb -> api.getVipInfo(uid, token, cb));
        ok(cb -> api.getMessageList(uid, token, cb));
        ok(cb -> api.getLdbitNum(uid, token, cb));
        ok(cb -> api.getLog(uid, token, "1", cb));
        ok(cb -> api.getUserToken("carol", cb));
        ok(cb -> api.verifyIdCard(uid, token, "110101199001011234", "Carol", cb));
        ok(cb -> api.updateNickname("Caro", token, uid, cb));
        ok(cb -> api.uploadPortrait("http://img.sdkhost.example/a.png", uid, token, cb));
        ok(cb -> api.updateUserProfile(uid, "carol", "Caro", "http://img.sdkhost.example/a.png", token, cb));
        // A profile update with an empty portrait still returns the new nickname.
        assertEquals("Caro", ok(cb -> api.updateUserProfile(uid, "carol", "Caro", "", token, cb)).data.optString("nickname"));
        ok(cb -> api.getReservations(uid, token, cb));
        ok(cb -> api.reserveGame("1002", uid, token, cb));
        // A token other than the one from login gives 2.
        assertEquals(2, call(cb -> api.getVipInfo(uid, "stale", cb)).code);
        assertEquals(2, call(cb -> api.getReservations(uid, "stale", cb)).code);
    }

    @Test
    public void reportStepRetriesAfterAFailedConnection() {
        // The stub fails the next two report requests, so reportStep succeeds only on its third
        // attempt, which shows up as three /report requests.
        stub.failReports(2);
        assertEquals("s1", ok(cb -> api.reportStep("1", "s1", cb)).data.optString("step"));
        long reports = stub.requests().stream().filter(r -> r.get("path").equals("/report")).count();
        assertEquals(3, reports);
    }

    @Test
    public void fetchesSdkInfo() {
        // The stub's SDK info answer is expected to carry versioncode "2350".
        assertEquals("2350", ok(cb -> api.fetchSdkInfo(cb)).data.optString("versioncode"));
    }
}
