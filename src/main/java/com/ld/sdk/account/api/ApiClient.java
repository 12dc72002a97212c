/*
 * Builds and sends the SDK's account, profile, payment, reservation and report requests. Most
 * public methods fill a parameter map with an action name under t (or action), the ids stored by
 * init and device details from DeviceInfo, then hand it to one of three senders. Each sender takes
 * a base URL from ServerUrls, puts every non-empty parameter in the query string plus an MD5 sign
 * computed with the sign key, and posts an empty body through HttpClient with a listener wrapping
 * the caller's handler. init must run first, since the ids and sign key are read from fields it
 * sets.
 */
package com.ld.sdk.account.api;

import android.content.Context;

import com.ld.sdk.LdPayInfo;
import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.GameInfo;
import com.ld.sdk.account.utils.Logger;
import com.ld.sdk.account.utils.Md5Util;
import com.ld.sdk.account.utils.PasswordEncoder;
import com.ld.sdk.common.http.HttpClient;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApiClient {
    /**
     * Used for the DeviceInfo lookups; it is the context passed to the first getInstance call.
     */
    protected Context context = null;
    /**
     * Shared instance, created by the first getInstance call and returned unchanged afterwards.
     */
    private static ApiClient instance = null;
    /**
     * Set by init and copied into most requests; before init it is null, and null values are left
     * out of both the query string and the signature.
     */
    private String gameId = null;
    private String channelId = null;
    private String parentChannelId = null;
    /**
     * Only appended as key=... to the signature source in signParams, never added to the
     * parameters themselves. Before init it is null, and string concatenation then signs with the
     * text key=null.
     */
    private String signKey = null;

    protected ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance whatever context they pass.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }

        return instance;
    }

    /**
     * Stores the ids and sign key that later requests read, then sends the start-up request with
     * device identifiers. The fields are assigned before sendRequest, so this first request is
     * already signed with signKey. There is no try block, so exceptions from DeviceInfo reach the
     * caller.
     */
    public void init(String gameId, String channelId, String parentChannelId, String signKey, ApiCallback handler) {
        Logger.d("ApiClient", "init");
        this.gameId = gameId;
        this.channelId = channelId;
        this.parentChannelId = parentChannelId;
        this.signKey = signKey;
        Map<String, String> params = new HashMap<>();
        params.put("t", "USER-LOADING");
        params.put("channelid", channelId);
        params.put("gameid", gameId);
        params.put("pchannelid", parentChannelId);
        String imei = DeviceInfo.getImei(this.context);
        String mac = DeviceInfo.getAndroidMac(this.context);
        String androidId = DeviceInfo.getAndroidId(this.context);
        params.put("imei", imei);
        params.put("androidmac", mac);
        params.put("androidid", androidId);
        // ismnq carries DeviceInfo.isEmulator converted to text, here and in most other requests.
        params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
        this.sendRequest(params, handler);
    }

    /**
     * Fast registration carries no user name or password, only device data such as openid,
     * emulator version and IMEI. Any exception is printed and swallowed, and the method returns
     * without reporting to the handler itself.
     */
    public void registerFast(ApiCallback handler) {
        Logger.d("ApiClient", "register");

        try {
            String imei = DeviceInfo.getImei(this.context);
            String brand = DeviceInfo.getBrand();
            String model = DeviceInfo.getModel();
            String osVer = DeviceInfo.getOsVersion();
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-REG-FAST");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("openid", DeviceInfo.getOpenId(this.context));
            params.put("mnqver", DeviceInfo.getEmulatorVersion());
            params.put("imei", imei);
            params.put("brand", brand);
            // The key is spelled modle, the same spelling buildDeviceSign uses in its map.
            params.put("modle", model);
            params.put("osver", osVer);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers a named account; the password is sent as its MD5 hash, unlike login and
     * findPasswordVerify, which pass it through PasswordEncoder.
     */
    public void registerAccount(String username, String password, ApiCallback handler) {
        Logger.d("ApiClient", "register");

        try {
            String imei = DeviceInfo.getImei(this.context);
            String brand = DeviceInfo.getBrand();
            String model = DeviceInfo.getModel();
            String osVer = DeviceInfo.getOsVersion();
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-REG");
            params.put("u", username);
            params.put("p", Md5Util.md5(password));
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("imei", imei);
            params.put("brand", brand);
            params.put("modle", model);
            params.put("osver", osVer);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The action name is the one requestVerifyCode sends for TYPE_PHONE_REGISTER_CODE with
     * -VERIFICATION added; this call returns the SMS code together with the phone under mobile and
     * the MD5 of the password.
     */
    public void registerByPhone(String phone, String password, String code, ApiCallback handler) {
        try {
            String imei = DeviceInfo.getImei(this.context);
            String brand = DeviceInfo.getBrand();
            String model = DeviceInfo.getModel();
            String osVer = DeviceInfo.getOsVersion();
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-REG-PHONE-VERIFICATION");
            params.put("mobile", phone);
            params.put("p", Md5Util.md5(password));
            params.put("code", code);
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("imei", imei);
            params.put("brand", brand);
            params.put("modle", model);
            params.put("osver", osVer);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Password login: the password is passed through PasswordEncoder, and the encoded text both
     * fills p and decides logintype. The request also carries the SDK version code and the device
     * sign from buildDeviceSign, so some DeviceInfo values are read twice. Exceptions are printed
     * and swallowed.
     */
    public void login(String username, String password, String logininfo, ApiCallback handler) {
        try {
            String imei = DeviceInfo.getImei(this.context);
            String brand = DeviceInfo.getBrand();
            String model = DeviceInfo.getModel();
            String osVer = DeviceInfo.getOsVersion();
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-SIGN");
            params.put("u", username);
            // Reassigns the parameter, so the length test below sees the encoded value, not the
            // raw password.
            password = PasswordEncoder.encode(password);
            params.put("p", password);
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("imei", imei);
            params.put("brand", brand);
            params.put("modle", model);
            params.put("osver", osVer);
            // sv carries LdApiConfig.VERSION_CODE; the same value is also signed inside
            // buildDeviceSign.
            params.put("sv", LdApiConfig.VERSION_CODE);
            String deviceSign = this.buildDeviceSign(brand, model, imei);
            params.put("verify", deviceSign);
            params.put("openid", DeviceInfo.getOpenId(this.context));
            params.put("mnqver", DeviceInfo.getEmulatorVersion());
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            params.put("logininfo", logininfo);
            // Long encoded passwords are sent with login type 1
            if (password.length() > 60) {
                params.put("logintype", "1");
            } else {
                params.put("logintype", "0");
            }

            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same USER-SIGN action and fields as login, plus pcode and phoneflag set to 1, but with no
     * logintype parameter at all.
     */
    public void loginByPhoneCode(String username, String password, String verifyCode, String logininfo, ApiCallback handler) {
        try {
            String imei = DeviceInfo.getImei(this.context);
            String brand = DeviceInfo.getBrand();
            String model = DeviceInfo.getModel();
            String osVer = DeviceInfo.getOsVersion();
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-SIGN");
            params.put("u", username);
            password = PasswordEncoder.encode(password);
            params.put("p", password);
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("imei", imei);
            params.put("brand", brand);
            params.put("modle", model);
            params.put("osver", osVer);
            params.put("sv", LdApiConfig.VERSION_CODE);
            String deviceSign = this.buildDeviceSign(brand, model, imei);
            params.put("verify", deviceSign);
            params.put("pcode", verifyCode);
            params.put("phoneflag", "1");
            params.put("openid", DeviceInfo.getOpenId(this.context));
            params.put("mnqver", DeviceInfo.getEmulatorVersion());
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            params.put("logininfo", logininfo);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the password with an SMS code; the new password goes through PasswordEncoder rather
     * than MD5, and no device data or ismnq flag is sent.
     */
    public void findPasswordVerify(String phone, String newPassword, String vercode, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-FINDPWDCODE-VERIFICATION");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("p", PasswordEncoder.encode(newPassword));
            params.put("mobile", phone);
            params.put("code", vercode);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirms a bind-phone code; the username is sent under uid.
     */
    public void verifyBindPhoneCode(String phone, String username, String verifyCode, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-GETMOBILECODE-VERIFICATION");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("uid", username);
            params.put("mobile", phone);
            params.put("code", verifyCode);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same fields as verifyBindPhoneCode; only the action name differs.
     */
    public void verifyUnbindPhoneCode(String phone, String username, String verifyCode, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-UNTIEPHONE-VERIFICATION");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("uid", username);
            params.put("mobile", phone);
            params.put("code", verifyCode);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The switch picks the action name and has no default, so a constant not listed leaves t unset
     * and the request is still signed and sent without it. A null codeType throws inside the
     * switch; the catch prints it and nothing is sent.
     */
    public void requestVerifyCode(String phone, VerifyCodeType codeType, String username, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            switch (codeType) {
                case TYPE_PHONE_REGISTER_CODE:
                    params.put("t", "USER-REG-PHONE");
                    break;
                case TYPE_BANG_PHONE_CODE:
                    params.put("t", "USER-GETMOBILECODE");
                    break;
                case TYPE_UNBIND_PHONE_CODE:
                    params.put("t", "USER-UNTIEPHONE");
                    break;
                case TYPE_FIND_PASSWORD_CODE:
                    params.put("t", "USER-FINDPWDCODE");
                    break;
                case TYPE_USER_GET_VERIFY_SMS_PHONE:
                    params.put("t", "VERIFY-SMS-PHONE");
                    break;
                case TYPE_USER_GET_PHONE_LOGIN_VERIFY_SMS:
                    params.put("t", "USER-PHONE-LOGIN-CODE");
            }

            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            // A null or empty username leaves out all three user keys; otherwise the same value
            // goes under uid, useruid and u.
            if (username != null && !username.equals("")) {
                params.put("uid", username);
                params.put("useruid", username);
                params.put("u", username);
            }

            params.put("mobile", phone);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each role field is added only when non-null and non-empty: a role with serverId 12 and an
     * empty roleName sends serverid=12 and no rolename key. A null roleInfo throws at the first
     * check and is swallowed by the catch.
     */
    public void uploadRoleInfo(String uid, GameInfo roleInfo, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "GET-ROLE-INFO");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("useruid", uid);
            if (roleInfo.serverId != null && !roleInfo.serverId.equals("")) {
                params.put("serverid", roleInfo.serverId);
            }

            if (roleInfo.serverName != null && !roleInfo.serverName.equals("")) {
                params.put("servername", roleInfo.serverName);
            }

            if (roleInfo.roleId != null && !roleInfo.roleId.equals("")) {
                params.put("roleid", roleInfo.roleId);
            }

            if (roleInfo.roleName != null && !roleInfo.roleName.equals("")) {
                params.put("rolename", roleInfo.roleName);
            }

            if (roleInfo.roleType != null && !roleInfo.roleType.equals("")) {
                params.put("roletype", roleInfo.roleType);
            }

            if (roleInfo.level != null && !roleInfo.level.equals("")) {
                params.put("level", roleInfo.level);
            }

            if (roleInfo.money != null && !roleInfo.money.equals("")) {
                params.put("money", roleInfo.money);
            }

            if (roleInfo.partyName != null && !roleInfo.partyName.equals("")) {
                params.put("partyname", roleInfo.partyName);
            }

            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Goes to the pay base URL, not the main API URL. There is no try block, so an exception from
     * DeviceInfo or the URL builder reaches the caller.
     */
    public void updateNickname(String uname, String token, String uid, ApiCallback handler) {
        Logger.d("ApiClient", "checkCoinRecharge");
        Map<String, String> params = new HashMap<>();
        params.put("t", "UPDATE-NICKNAME");
        params.put("channelid", this.channelId);
        params.put("gameid", this.gameId);
        params.put("pchannelid", this.parentChannelId);
        params.put("token", token);
        params.put("useruid", uid);
        params.put("nickname", uname);
        params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
        this.sendRequestTo(ServerUrls.getInstance().getPayUrl(), params, handler);
    }

    /**
     * Fetches user-center data for a package name, user name and token; no device data is sent.
     */
    public void getUserCenter(String packageName, String username, String token, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "USER-GETCENTER");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("packagename", packageName);
            params.put("token", token);
            params.put("u", username);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null on every path, so callers must rely on handler for the outcome.
     */
    public String verifyIdCard(String uid, String token, String card_id, String card_real_name, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "VERIFY-ID-CARD");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("useruid", uid);
            params.put("token", token);
            params.put("cardid", card_id);
            params.put("realname", card_real_name);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both passwords are sent as MD5 hashes, under oldpwd and newpwd.
     */
    public void modifyPassword(String uid, String token, String oldPassword, String newPassword, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "MODIFY-PWD");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("token", token);
            params.put("useruid", uid);
            params.put("oldpwd", Md5Util.md5(oldPassword));
            params.put("newpwd", Md5Util.md5(newPassword));
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pageno is fixed at 0 and pagesize at 50; callers cannot ask for other pages.
     */
    public void getMessageList(String uid, String token, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "GET-MSG-LIST");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("token", token);
            params.put("useruid", uid);
            params.put("pageno", "0");
            params.put("pagesize", "50");
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same fields as getMessageList without the paging values.
     */
    public void getVipInfo(String uid, String token, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "GET-VIP-INFO");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("token", token);
            params.put("useruid", uid);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the order, amount, product, role and server fields of payInfo to the pay base URL.
     * There is no try block: a null payInfo throws NullPointerException to the caller, while null
     * or empty fields are just left out of the URL and signature.
     */
    public void charge(String uid, String token, LdPayInfo payInfo, ApiCallback handler) {
        Map<String, String> params = new HashMap<>();
        params.put("t", "CHARGE");
        params.put("gameid", this.gameId);
        params.put("channelid", this.channelId);
        params.put("pchannelid", this.parentChannelId);
        params.put("token", token);
        params.put("useruid", uid);
        params.put("orderid", payInfo.orderId);
        params.put("amount", payInfo.amount);
        params.put("productid", payInfo.productId);
        params.put("productname", payInfo.productName);
        params.put("roleid", payInfo.roleId);
        params.put("serverid", payInfo.serverId);
        this.sendRequestTo(ServerUrls.getInstance().getPayUrl(), params, handler);
    }

    /**
     * This method and reserveGame use an action key instead of t and go to the reserve base URL.
     */
    public void getReservations(String useruid, String token, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("action", "app_reser_list_useruid");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("token", token);
            params.put("useruid", useruid);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequestTo(ServerUrls.getInstance().getReserveUrl(), params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The gameId parameter hides the field, so the request carries the game passed in; no channel
     * ids are added.
     */
    public void reserveGame(String gameId, String useruid, String token, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("action", "app_reser_game");
            params.put("token", token);
            params.put("useruid", useruid);
            params.put("gameid", gameId);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequestTo(ServerUrls.getInstance().getReserveUrl(), params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends GET-LDBIT-NUM with the user and token to the pay base URL.
     */
    public void getLdbitNum(String uid, String token, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "GET-LDBIT-NUM");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("token", token);
            params.put("useruid", uid);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequestTo(ServerUrls.getInstance().getPayUrl(), params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * logtype is passed through unchanged; the request goes to the pay base URL.
     */
    public void getLog(String useruid, String token, String logtype, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "GET-LOG");
            params.put("channelid", this.channelId);
            params.put("gameid", this.gameId);
            params.put("pchannelid", this.parentChannelId);
            params.put("token", token);
            params.put("useruid", useruid);
            params.put("logtype", logtype);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequestTo(ServerUrls.getInstance().getPayUrl(), params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the URL string is sent, under portraiturl; no image bytes go out from here.
     */
    public void uploadPortrait(String url, String useruid, String token, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "UPLOAD-PORTRAIT");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("token", token);
            params.put("useruid", useruid);
            params.put("portraiturl", url);
            params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Goes to the profile base URL with gameid set to a literal instead of the stored gameId, no t
     * action key, and the user under uid rather than useruid. There is no try block, so exceptions
     * reach the caller.
     */
    public void updateUserProfile(String uid, String uname, String nickname, String portraitUrl, String token, ApiCallback handler) {
        Map<String, String> params = new HashMap<>();
        params.put("channelid", this.channelId);
        params.put("gameid", "8888");
        params.put("pchannelid", this.parentChannelId);
        params.put("uid", uid);
        params.put("uname", uname);
        params.put("nickname", nickname);
        params.put("portrait", portraitUrl);
        params.put("token", token);
        params.put("ismnq", String.valueOf(DeviceInfo.isEmulator(this.context)));
        this.sendRequestTo(ServerUrls.getInstance().getProfileUrl(), params, handler);
    }

    /**
     * The user name is sent as both useruid and u; the method itself returns null on every path.
     */
    public String getUserToken(String username, ApiCallback handler) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("t", "GET-USER-TOKEN");
            params.put("gameid", this.gameId);
            params.put("channelid", this.channelId);
            params.put("pchannelid", this.parentChannelId);
            params.put("useruid", username);
            params.put("u", username);
            this.sendRequest(params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends a progress step to the report base URL through the retrying sender. The stored ids go
     * out under other keys: gameId as aid, channelId as packagename, parentChannelId as
     * menu_index. Like init, it has no try block.
     */
    public void reportStep(String index, String step, ApiCallback handler) {
        Map<String, String> params = new HashMap<>();
        // Whole seconds: 1234567890123 ms becomes 1234567890.
        long seconds = System.currentTimeMillis() / 1000L;
        params.put("pname", "ldsdk");
        params.put("eindex", index);
        params.put("step", step);
        params.put("aid", this.gameId);
        params.put("packagename", this.channelId);
        params.put("menu_index", this.parentChannelId);
        params.put("versioncode", LdApiConfig.VERSION_CODE);
        String imei = DeviceInfo.getImei(this.context);
        String mac = DeviceInfo.getWifiMac(this.context);
        String openid = DeviceInfo.getOpenId(this.context);
        String version = DeviceInfo.getEmulatorVersion();
        params.put("mac", mac);
        params.put("openid", openid);
        params.put("version", version);
        params.put("imei", imei);
        params.put("time", seconds + "");
        this.sendRequestWithRetry(params, handler);
    }

    /**
     * A plain GET to a fixed address: unlike the other calls it carries no parameters and no sign.
     * Returns null on every path.
     */
    public String fetchSdkInfo(ApiCallback handler) {
        try {
            HttpClient.get("http://res.sdkhost.example/sdk/sdkInfo", new FetchSdkInfoListener(this, handler));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Joins each non-empty parameter as key=encoded value& in HashMap order, then appends sign.
     * That order can differ from the sorted order signParams uses; the set of pairs matches
     * because both skip null and empty values. Example: t=A with an empty u gives
     * base?t=A&sign=<md5>.
     */
    private String buildSignedUrl(String baseUrl, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = params.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            if (value != null && !value.isEmpty()) {
                // The one-argument URLEncoder.encode uses the platform default charset.
                sb.append(key).append("=").append(URLEncoder.encode(value)).append("&");
            }
        }

        return baseUrl + "?" + sb.toString() + "sign=" + this.signParams(params);
    }

    /**
     * Main API requests: the base URL comes from getApiUrl, parameters travel only in the query
     * string, and the body is a zero-length array.
     */
    private void sendRequest(Map<String, String> params, ApiCallback handler) {
        String url = this.buildSignedUrl(ServerUrls.getInstance().getApiUrl(), params);
        HttpClient.post(url, new byte[0], new SendRequestListener(this, handler));
    }

    /**
     * Same as sendRequest but with a caller-chosen base URL and SendRequestToListener; used for
     * the pay, reserve and profile endpoints.
     */
    private void sendRequestTo(String urlBase, Map<String, String> params, ApiCallback handler) {
        String url = this.buildSignedUrl(urlBase, params);
        HttpClient.post(url, new byte[0], new SendRequestToListener(this, handler));
    }

    /**
     * Used only by reportStep; posts to the report base URL and passes 2 and 1500 to
     * HttpClient.post along with SendRequestRetryListener.
     */
    private void sendRequestWithRetry(Map<String, String> params, ApiCallback handler) {
        String url = this.buildSignedUrl(ServerUrls.getInstance().getReportUrl(), params);
        HttpClient.post(url, new byte[0], 2, 1500, new SendRequestRetryListener(this, handler));
    }

    // Hashes the key-sorted, non-empty parameters followed by the sign key
    private String signParams(Map<String, String> params) {
        List<String> sortedKeys = new ArrayList<>(params.keySet());
        // Natural String order is case-sensitive, so an uppercase key would sort before lowercase
        // ones.
        Collections.sort(sortedKeys);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < sortedKeys.size(); ++i) {
            String key_item = sortedKeys.get(i);
            String value = params.get(key_item);
            if (value != null && !value.equals("")) {
                sb.append(key_item).append("=").append(URLEncoder.encode(value)).append("&");
            }
        }

        // Example: u=bob, t=A and an empty p sort to p, t, u; p is skipped, giving t=A&u=bob&key=
        // followed by signKey, and its MD5 is the sign. Values are URL-encoded here exactly as in
        // the query string.
        String signSource = sb.toString() + "key=" + this.signKey;
        // getBytes uses the platform default charset.
        return Md5Util.md5(signSource.getBytes());
    }

    // Builds the device verification value sent with logins; empty on failure
    private String buildDeviceSign(String brand, String model, String imei) {
        // Stays empty when any step below throws; login then sends verify as empty, which
        // buildSignedUrl and signParams both drop.
        String deviceSign = "";

        try {
            String androidId = DeviceInfo.getAndroidId(this.context);
            String mnqIndex = DeviceInfo.getEmulatorIndex(this.context);
            String androidmac = DeviceInfo.getAndroidMac(this.context);
            String wifimac = DeviceInfo.getWifiMac(this.context);
            String mnq = String.valueOf(DeviceInfo.isEmulator(this.context));
            // Local time to the second, so the sign changes from one second to the next.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = df.format(new Date());
            Map<String, String> signMaps = new HashMap<>();
            signMaps.put("sv", LdApiConfig.VERSION_CODE);
            // Appending an empty string turns a null value into the text null, so every key is
            // present.
            signMaps.put("imei", imei + "");
            signMaps.put("mac", wifimac + "");
            signMaps.put("ldindex", mnqIndex + "");
            signMaps.put("brand", brand + "");
            signMaps.put("modle", model + "");
            signMaps.put("androidID", androidId + "");
            signMaps.put("androidMac", androidmac + "");
            signMaps.put("ismnq", mnq + "");
            signMaps.put("gameid", this.gameId + "");
            signMaps.put("timestamp", timestamp + "");
            List<String> sortedKeys = new ArrayList<>(signMaps.keySet());
            // Case-sensitive sort gives androidID, androidMac, brand, gameid, imei, ismnq,
            // ldindex, mac, modle, sv, timestamp.
            Collections.sort(sortedKeys);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < sortedKeys.size(); ++i) {
                String key_item = sortedKeys.get(i);
                // The first pair has no leading &, so the text reads
                // androidID=x&androidMac=y&...&timestamp=t with no trailing separator; unlike
                // signParams, values are not URL-encoded and empty ones are kept.
                if (i == 0) {
                    sb.append(key_item).append("=").append(signMaps.get(key_item));
                } else {
                    sb.append("&").append(key_item).append("=").append(signMaps.get(key_item));
                }
            }

            // The joined text goes through PasswordEncoder, the same encoder login applies to
            // passwords.
            deviceSign = PasswordEncoder.encode(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceSign;
    }
}
