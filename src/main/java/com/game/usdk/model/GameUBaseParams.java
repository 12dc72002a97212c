/*
 * Gathers, in one constructor call, a snapshot of device, network, package, SDK and channel
 * attributes into public string fields used as request parameters. Values come from
 * android.os.Build, the passed Context, the GameUSDK singleton (app, game and platform ids) and
 * the channel record returned by DataReportManager, so both singletons must be set up before an
 * instance is built. Nothing is refreshed afterwards: the timestamp, IP and network type keep
 * their construction-time values.
 */
package com.game.usdk.model;

import android.content.Context;
import android.os.Build;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.IpUtils;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

public class GameUBaseParams {

    /**
     * The constructor assigns deviceType from DEVICE_TYPE_ANDROID; DEVICE_TYPE_IOS is never
     * assigned anywhere in this class.
     */
    public static int DEVICE_TYPE_ANDROID = 1;
    public static int DEVICE_TYPE_IOS = 2;

    public String game_id;
    public String dev;
    public String nettype;
    public String timestamp;
    public String ip;
    public String pkgName;
    public String pkgVersionCode;
    public String pkgVersionName;
    public String gid;
    public String sq_game_id;
    public String pid;
    public String sdkVersion;
    public int deviceType;
    public String phone_model;
    public String os_sdk_code;
    public String os_version;
    public String guid;

    /**
     * The constructor overwrites every one of these empty-string initializers, and the "2" for
     * pt_type, with channel-record values or literals, so these defaults only hold until the
     * constructor body runs.
     */
    public String pt_code = "";      // 渠道号
    public String referer = "";        // 来源条形码
    public String referer_type = "";     // 来源码的来源类型
    public String referer_param = "";      // 来源码的附加信息
    public String ad_type = "";    // 广告号的来源类型
    public String ad_param = "";       // 广告号的附加信息
    public String bid = "";  // 渠道包的标识
    public String lid = ""; // 广告的标识
    public String app_param = "";    // 渠道包的附加信息
    public String browser = "";  // 浏览器的Ua
    public String device_plate;  // 渠道计费平台
    public String pt_type = "2";                // 1:ios,2:android
    public String c_game_id = "";
    public String sub_game_id = "";
    public String fx_c_game_id;

    public GameUBaseParams(Context context) {
        // 数据上报平台生成的唯一设备号
        dev = CommonUtils.getUnionDeviceId(context);
        deviceType = DEVICE_TYPE_ANDROID;
        phone_model = Build.MODEL;
        // Concatenating with "" turns the API level int into text, for example 30 becomes "30".
        os_sdk_code = "" + Build.VERSION.SDK_INT;
        os_version = Build.VERSION.RELEASE;
        // 网络类型
        nettype = NetworkUtil.getNetworkName(context);
        // Milliseconds since the epoch divided by 1000 with long integer division, so the fraction
        // is dropped: 1234567 ms gives "1234".
        timestamp = (new Date().getTime()) / 1000 + "";
        // 设备IP地址
        ip = IpUtils.getIpAddressString();
        // 包名
        pkgName = context.getPackageName();
        // 包版本号
        pkgVersionCode = LocalUtil.getPackageVersion(context);
        // 包版本名
        pkgVersionName = LocalUtil.getPackageVersionName(context);
        // 游戏gid
        gid = GameUSDK.getInstance().getAppId();
        // gid and game_id both receive getAppId(), so they hold the same value after construction.
        game_id = GameUSDK.getInstance().getAppId();
        // 联运分配的游戏ID
        sq_game_id = GameUSDK.getInstance().getSQGameId();
        // 渠道pid
        pid = GameUSDK.getInstance().getPlatformId();
        // 前置sdk版本号
        sdkVersion = "2.9.0";
        // 底层数据上报的guid
        guid = DataReportManager.getInstance().getGUID();
        // 来源设备平台
        device_plate = DataReportManager.getInstance().getDevicePlatform();
        // 渠道唯一标识
        pt_code = DataReportManager.getInstance().getGameChannel().pt_code;
        // 来源条形码；
        referer = DataReportManager.getInstance().getGameChannel().referer;
        // 来源码的来源类型
        referer_type = DataReportManager.getInstance().getGameChannel().referer_type;
        // 来源码的附加信息
        referer_param = DataReportManager.getInstance().getGameChannel().referer_param;
        // 广告号的来源类型
        ad_type = DataReportManager.getInstance().getGameChannel().ad_type;
        // 广告号的附加信息
        ad_param = DataReportManager.getInstance().getGameChannel().ad_param;
        // 渠道包的表示
        bid = DataReportManager.getInstance().getGameChannel().bid;
        // 广告的标识
        lid = DataReportManager.getInstance().getGameChannel().lid;
        // 渠道包的附加信息；
        app_param = "jhsdk";
        // 浏览器的Ua
        browser = "";
        // 平台类型 1:ios,2:android；
        pt_type = DataReportManager.getInstance().getGameChannel().pt_type;
        // gameId后台分配的id
        c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        // sub_game_id is filled from the channel's c_game_id, the same source as c_game_id, so the
        // two fields match.
        sub_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        fx_c_game_id = DataReportManager.getInstance().getGameChannel().fx_c_game_id;
    }
}
