/*
 * Captures the parameters for SDK initialization as public fields filled at construction: user
 * identifiers from GameUSDK's current game user, device and package details, and channel
 * identifiers from DataReportManager. The uid, puid and token initializers run before the
 * constructor body and dereference getGameUser(), so a game user object must exist when an
 * instance is created, and later changes to that user are not reflected here.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.ChannelUtil;
import com.game.usdk.xutils.IpUtils;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

/**
 * 初始化sdk的参数
 */
public class GameUInitParams {
    public static int DEVICE_TYPE_ANDROID = 1;
    public static int DEVICE_TYPE_IOS = 2;

    public String deviceNum;  //  设备标识码  必填
    public int deviceType;  //  设备类型 ios 2 android  1  选填
    /**
     * The constructor never reassigns os, so it stays "1" for every instance; deviceType is set
     * separately from DEVICE_TYPE_ANDROID.
     */
    public String os = "1";// 操作系统类型 0：ios 1：android
    public String network;     // 网络类型 非必填
    public String timestamp;    // 时间戳
    public String ip;          // ip
    public String packageName; //游戏包名
    public String versionCode;   // 游戏版本号
    public String versionName;
    public String gameId;  // 游戏的唯一标识
    public String uid = GameUSDK.getInstance().getGameUser().getUid();  // 用户唯一标识
    public String pid;   // 渠道标识
    public String channel; // 分包渠道的唯一标识
    public String sdkVersion;   // sdk 版本号
    public String c_game_id;   // gameId后台分配的id
    public String fx_c_game_id;   // 渠道方对外游戏id
    public String referer; // 来源条码
    public String referParams;  // 推广信息
    public String adParams;   // 广告信息
    public String puid = GameUSDK.getInstance().getGameUser().getPuid();
    public String token = GameUSDK.getInstance().getGameUser().getToken();

    public GameUInitParams(Context context) {
        // deviceNum uses the same CommonUtils.getUnionDeviceId source as GameUBaseParams.dev.
        deviceNum = CommonUtils.getUnionDeviceId(context);
        deviceType = DEVICE_TYPE_ANDROID;
        // 网络类型
        network = NetworkUtil.getNetworkName(context);
        // Epoch seconds as text: milliseconds integer-divided by 1000, so 98765 ms gives "98".
        timestamp = (new Date().getTime()) / 1000 + "";
        // 获取ip地址
        ip = IpUtils.getIpAddressString();
        // 游戏包名
        packageName = context.getPackageName();
        // 游戏版本号
        versionCode = LocalUtil.getPackageVersion(context);
        versionName = LocalUtil.getPackageVersionName(context);
        // gameId
        gameId = GameUSDK.getInstance().getAppId();
        // 渠道标志
        pid = GameUSDK.getInstance().getPlatformId();
        // 分包渠道标识
        channel = ChannelUtil.getChannel(context);
        // sdk版本号
        sdkVersion = "2.9.0";
        // 游戏id
        c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;
        // 渠道方对应游戏id
        fx_c_game_id = DataReportManager.getInstance().getGameChannel().fx_c_game_id;
        // 来源码
        referer = DataReportManager.getInstance().getGameChannel().referer;
        // 推广信息
        referParams = DataReportManager.getInstance().getGameChannel().referer_param;
        // 广告信息
        adParams = DataReportManager.getInstance().getGameChannel().ad_param;

    }
}
