/*
 * Adapts the Platform base class to the LdSdkManger SDK for initialization, login, payment, role
 * reporting, exit and Activity lifecycle events. Each entry point stores its listener in a static
 * field and starts an SDK call whose callback reads that static field when it fires, so results
 * reach the listener stored most recently. State is shared across calls: loginPlatform stores
 * platformContext, the login callback stores puid and reportData stores mGameData; reportData
 * reads puid and platformContext and payPlatform reads mGameData, so login and a role report must
 * come before a payment. The init, login, pay, exit and float-view calls cast the Context to
 * Activity.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LeiDianPlatformSDK extends Platform {
    private static boolean isExit = false;
    private static boolean isLogout = false;

    // 游戏屏幕方向
    private static int orientation = 1;
    private static GameUExitListener exitListener = null;
    private static GameUInitListener initListener = null;
    private static GameULoginListener loginListener = null;
    private static GameULogoutListener logoutListener = null;
    private static GameUPayListener payListener = null;
    private static Context exitContext = null;
    /**
     * Last game data report whose type is 1002, 1003 or 1004; payPlatform reads the role and zone
     * names from it.
     */
    private static GameUGameData mGameData;
    /**
     * User id from the most recent login callback; it feeds payExtData in loginSuccess and
     * LdGameInfo.uid in reportData.
     */
    private static String puid;
    private static String appKey;
    private static String appId;

    public LeiDianPlatformSDK(Context context) {
        super(context);
    }

    private void writeLog(String log) {
        LoggerU.i("[leidian] log: " + log);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        writeLog(" onCreate");
        super.onCreate(activity, savedInstanceState);
    }

    /**
     * Reads the configured parameters, requires a switch-account listener, then hands an LdInfo
     * built from the GAMEID, CHANNEL, SUNCHANNEL and APPSECRET values to the SDK; the outcome
     * arrives later through the callback, not on return.
     */
    @Override
    protected void initPlatform(final Context context, GameUInitListener initListener) {
        writeLog("[PlatformSDK] init");
        LeiDianPlatformSDK.initListener = initListener;

        final GameUParams initMap = GameUSDK.getInstance().getParams();
        // Without params, init fails
        if (initMap == null) {
            Log.e("GameUSDK", "未配置appid/appkey，请检查");
            initListener.initFail(-1, "未配置appid/appkey，请检查");
            return;
        }

        final int isIsland = initMap.getInt("island");
        final String gameid = initMap.getString("GAMEID");
        final String channelID = initMap.getString("CHANNEL");
        final String sunChannelID = initMap.getString("SUNCHANNEL");
        final String appsecret = initMap.getString("APPSECRET");

        writeLog("sdk, appKey:" + appId + "  merchantAppId:" + appKey);

        // switchAccountListener is an inherited field; init refuses to start without it because
        // the login cancel path and logout both call it.
        switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        if (switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
            initListener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");
        } else {
            try {
                LdInfo ldInfo = new LdInfo();
                ldInfo.gameId = gameid;
                ldInfo.channel = channelID;
                ldInfo.sunChannel = sunChannelID;
                ldInfo.appSecret = appsecret;
                // The context is cast to Activity; only code 0 is reported as success.
                LdSdkManger.getInstance().init((Activity) context, ldInfo, new InitCallBack() {
                    @Override
                    public void callback(int code, String desc) {
                        String msg = "demo:初始化返回--" + "code: " + code + " ,desc: " + desc;
                        writeLog(msg);
                        if (code == 0) {
                            LeiDianPlatformSDK.initListener.initSuccess();
                        } else {
                            LeiDianPlatformSDK.initListener.initFail(code, desc);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("JDSDK", "initSDK:" + e);
                initListener.initFail(-1, e.toString());
            }
        }
    }

    /**
     * Stores the context as platformContext, which sendLoginSuccessReq, reportData and the
     * lifecycle hooks use later, then opens the SDK login view.
     */
    @Override
    protected void loginPlatform(final Context context, GameULoginListener loginListener) {
        platformContext = context;
        LeiDianPlatformSDK.loginListener = loginListener;
        writeLog("loginPlatform: 登录");
        LdSdkManger.getInstance().showLoginView((Activity) context, new LoginCallBack() {
            @Override
            public void callback(int code, String uid, String timestamp, String sign, String desc) {
                // puid is overwritten before the code is checked, so a failed or cancelled login
                // also replaces the stored id with the uid given to the callback.
                puid = uid;
                String msg = "demo:登录返回--\n" + "code:" + code + "\n" + "uid: " + uid + "\n" + "timestamp:" + timestamp + "\n" + "sign:" + sign + "\n" + "desc:" + desc;
                writeLog(msg);
                // Code 0 moves on to server verification; codes 1 and 2 report loginFail with the
                // SDK code, and 2 also tells the switch-account listener the user logged out; any
                // other code calls no listener.
                if (code == 0) {
                    LeiDianPlatformSDK.this.sendLoginSuccessReq(uid, sign, timestamp);
                } else if (code == 1) {
                    writeLog("登录失败");
                    LeiDianPlatformSDK.loginListener.loginFail(code, desc);

                } else if (code == 2) {
                    writeLog("取消登录/退出登录");
                    LeiDianPlatformSDK.loginListener.loginFail(code, desc);
                    LeiDianPlatformSDK.this.switchAccountListener.logoutSuccess();
                }
            }
        });
    }

    //调用getUserInfo()；
    private void sendLoginSuccessReq(String userId, String sign, String timestamp) {
        // Wraps the login result as a GameUPlatformUser, with the sign as ptoken, the uid as puid
        // and pdata holding the timestamp as JSON, and passes it to the base loginVerifyToken;
        // with no stored login listener nothing is verified.
        writeLog("sendLoginSuccessReq: " + userId + ":" + timestamp);
        LdSdkManger.getInstance().getUserInfo();
        if (LeiDianPlatformSDK.loginListener != null) {

            JSONObject platformData = new JSONObject();

            try {
                // Prefixing "" stores the timestamp as a string, for example "1234" gives
                // {"timestamp":"1234"}, and a null timestamp becomes the text "null".
                platformData.put("timestamp", "" + timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            GameUPlatformUser gameUPlatformUser = new GameUPlatformUser(platformContext);
            gameUPlatformUser.setPtoken(sign);
            gameUPlatformUser.setPuid(userId);
            gameUPlatformUser.setPdata(platformData.toString());
            loginVerifyToken(platformContext, gameUPlatformUser, LeiDianPlatformSDK.loginListener);
        }
    }

    /**
     * After the base handling, payExtData becomes {"userId":puid}; a later 1003 report in
     * reportData replaces it with a vip_level object, so payExtData holds whichever was written
     * last.
     */
    @Override
    protected void loginSuccess(String respData, GameULoginListener loginListener) {
        super.loginSuccess(respData, loginListener);
        try {
            writeLog("respData:" + respData);
            try {
                payExtData = new JSONObject().put("userId", puid).toString();
                writeLog("set payExtData:" + payExtData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "paydata" object from the upayCode JSON and, on the UI thread, fills an LdPayInfo
     * from it plus role and zone names from mGameData before opening the SDK charge view; a null
     * context does nothing and calls no listener.
     */
    @Override
    protected void payPlatform(final Context context, final GameUOrder order, String notifyURL, final String upayCode, final GameUPayListener payListener) {
        LeiDianPlatformSDK.payListener = payListener;
        if (context != null) {
            writeLog("PlatformSDK 开始支付");

            try {
                // An exception while parsing, or from using a missing "paydata" result, ends in
                // the catch below, which only prints the trace and calls no pay listener.
                final JSONObject orderJsonObj = new JSONObject(upayCode).optJSONObject("paydata");
                writeLog("GoodsInfo:" + orderJsonObj.toString());

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LdPayInfo ldPayInfo = new LdPayInfo();
                        ldPayInfo.orderId = orderJsonObj.optString("orderId");
                        ldPayInfo.amount = orderJsonObj.optString("amount");
                        ldPayInfo.productId = orderJsonObj.optString("productId");
                        ldPayInfo.productDesc = orderJsonObj.optString("productDesc");
                        ldPayInfo.productName = orderJsonObj.optString("productName");
                        ldPayInfo.roleId = orderJsonObj.optString("roleId");
                        // Role and zone names come from the last role report rather than the order
                        // JSON; every other field comes from paydata.
                        ldPayInfo.roleName = mGameData.getRoleName();
                        ldPayInfo.serverId = orderJsonObj.optString("serverId");
                        ldPayInfo.serverName = mGameData.getZoneName();

                        // Empty zone or role names are replaced by a placeholder string before the
                        // SDK sees them.
                        if(mGameData.getZoneName().isEmpty()){
                            ldPayInfo.serverName = "无";
                        }
                        if(mGameData.getRoleName().isEmpty()){
                            ldPayInfo.roleName = "无";
                        }

                        writeLog("GoodsInfo: orderId:" + ldPayInfo.orderId
                                + " amount:" + ldPayInfo.amount
                                + " productId:" + ldPayInfo.productId
                                + " productDesc:" + ldPayInfo.productDesc
                                + " productName:" + ldPayInfo.productName
                                + " roleId:" + ldPayInfo.roleId
                                + " roleName:" + ldPayInfo.roleName
                                + " serverId:" + ldPayInfo.serverId
                                + " serverName:" + ldPayInfo.serverName);
                        LdSdkManger.getInstance().showChargeView((Activity) context, ldPayInfo, new PayCallback() {
                            @Override
                            public void callback(int code, String uid, String billno, String timestamp, String description) {
                                String msg = "code:" + code + " uid: " + uid + " timestamp " +timestamp+ " decs "+description;
                                writeLog(msg);
                                // Code 0 reports paySuccess; 1 (failed) and 2 (cancelled) report
                                // payFail with the SDK code; 3 restarts the whole payment with the
                                // same order and upayCode and an empty notifyURL; other codes call
                                // nothing.
                                if (code == 0) {
                                    LeiDianPlatformSDK.payListener.paySuccess();
                                } else if (code == 1) {
                                    writeLog("支付失败");
                                    LeiDianPlatformSDK.payListener.payFail(code, description);
                                } else if (code == 2) {
                                    writeLog("支付取消");
                                    LeiDianPlatformSDK.payListener.payFail(code, description);
                                }
                                else if (code==3){
                                    writeLog("安装支付插件，重新支付");
                                    payPlatform(context, order, "", upayCode, LeiDianPlatformSDK.payListener);
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After the base logout, signals logoutSuccess on the switch-account listener rather than on
     * the logoutListener argument, which is only stored; an exception from that call is printed.
     */
    @Override
    public void logout(Context context, GameULogoutListener logoutListener) {
        super.logout(context, logoutListener);
        LeiDianPlatformSDK.logoutListener = logoutListener;
        isLogout = true;
        try {
            writeLog("logout");
            switchAccountListener.logoutSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only types 1002, 1003 and 1004 go further; others are logged and dropped after the base
     * call, so a type 1001 report reaches only the base class. An accepted report is kept in
     * mGameData, type 1003 also replaces payExtData with {"vip_level": role level}, and enterGame
     * receives the role details.
     */
    @Override
    public void reportData(GameUGameData data) {
        super.reportData(data);

        writeLog("start reportData" + data.toString());
        if ((data.getDataType() == 1003) || (data.getDataType() == 1002) || (data.getDataType() == 1004)) {
            mGameData = data;
        } else {
            writeLog("data type :" + data.getDataType() + ",ignore!");
            return;
        }

        switch (data.getDataType()) {
            case 1003:
                try {
                    JSONObject extObj = new JSONObject();
                    extObj.put("vip_level", data.getRoleLevel());
                    payExtData = extObj.toString();
                    writeLog("set payExtData:" + payExtData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        // LdGameInfo用户在游戏中，角色登入数据
        LdGameInfo ldGameInfo = new LdGameInfo();
        // uid comes from the last login callback, not from the reported data; level takes
        // getRoleBronLevel() and money the consumed coin value.
        ldGameInfo.uid = puid;
        ldGameInfo.serverId = data.getZoneId();
        ldGameInfo.serverName = data.getZoneName();
        ldGameInfo.roleId = data.getRoleId();
        ldGameInfo.roleName = data.getRoleName();
        ldGameInfo.roleType = data.getRoleType();
        ldGameInfo.level = data.getRoleBronLevel();
        ldGameInfo.money = data.getConsumeCoin();
        ldGameInfo.partyName = data.getPartyName();

        // platformContext is the one stored by loginPlatform; this callback only logs the result
        // code.
        LdSdkManger.getInstance().enterGame(platformContext, ldGameInfo, new EntryCallback() {
            @Override
            public void callback(int code, String desc) {
                String msg = "登录角色, code(" + code + ") desc:" + desc;
                writeLog(msg);
            }
        });
    }

    /**
     * Shows the SDK exit view; only result code 0 releases the SDK and then reports exitSuccess,
     * and other codes leave the exit listener uncalled.
     */
    @Override
    public void exit(final Context context, GameUExitListener exitListener) {
        super.exit(context, exitListener);
        LeiDianPlatformSDK.exitListener = exitListener;
        exitContext = context;

        LeiDianPlatformSDK.isExit = true;
        writeLog("exit");
        LdSdkManger.getInstance().showExitView((Activity) context, new ExitCallBack() {
            @Override
            public void onFinish(int code, String desc) {
                if (code == 0) {
                    LdSdkManger.getInstance().DoRelease(context);
                    LeiDianPlatformSDK.exitListener.exitSuccess();
                }

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // After the base handling, the new intent is set on platformContext, the Activity stored
        // by loginPlatform.
        super.onNewIntent(intent);
        ((Activity) platformContext).setIntent(intent);
    }

    @Override
    public void onRestart() {
        Log.i("Lifecycle listener-->>", "onRestart");
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("Lifecycle listener-->>", "onStart");

    }

    @Override
    public void onResume() {
        // The float view is shown only once loginPlatform has stored a context; onPause hides it
        // under the same check.
        if (platformContext != null) {
            LdSdkManger.getInstance().showFloatView((Activity) platformContext);
        }
        super.onResume();
        Log.i("Lifecycle listener-->>", "onResume");
    }

    @Override
    public void onPause() {
        if (platformContext != null) {
            LdSdkManger.getInstance().hideFlowView((Activity) platformContext);
        }
        super.onPause();
        Log.i("Lifecycle listener-->>", "onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("Lifecycle listener-->>", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SDK with the context stored by loginPlatform each time the Activity is
        // destroyed.
        LdSdkManger.getInstance().DoRelease(platformContext);
        Log.i("Lifecycle listener-->>", "onDestroy");
    }

}
