/*
 * Builds a device description as an insertion-ordered map keyed by short codes and turns it into
 * one Base64 string. The constructor puts 17 entries in a fixed order, drawing on Build,
 * CommonUtils helpers, a stored first-launch time, DeviceUUIDFactory, ScreenUtil and
 * DataReportManager. getDeviceInfo then walks the map in that same order, because LinkedHashMap
 * keeps insertion order, producing "KEY=value" pairs joined by "|" before encoding.
 */
package com.game.usdk.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.DeviceUUIDFactory;
import com.game.usdk.xutils.tools.utils.ScreenUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备信息
 */
public class GameUDeviceInfo extends LinkedHashMap<String, Object> implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * 控制激活
     */
    public static final String KEY_IS_CLIENT = "IC";
    /**
     * 设备安装平台
     */
    public static final String KEY_DEVICEFORM = "DF";
    /**
     * 安卓系统版本号
     */
    public static final String KEY_OS_VERSION = "OS";
    /**
     * 应用激活时间
     */
    public static final String KEY_ACTIVATION_TIME = "AT";
    /**
     * 设备唯一ID
     */
    public static final String KEY_DEVICE_CODE = "DC";
    /**
     * 系统手机型号
     */
    public static final String KEY_PHONE_MODEL = "PM";
    /**
     * 游戏充值浏览器信息
     */
    public static final String KEY_BROWSER = "BW";
    /**
     * 应用唯一表示
     */
    public static final String KEY_ACTIVATION_CODE = "AC";
    /**
     * 屏幕分辨率
     */
    public static final String KEY_RESOLUTION = "RL";
    /**
     * 应用程序包名
     */
    public static final String KEY_PACKAGE_NAME = "PN";
    /**
     * 应用版本号
     */
    public static final String KEY_PACKAGE_VERSION = "PV";
    /**
     * sdk版本号
     */
    public static final String KEY_SDK_VERSION = "SDKV";
    /**
     * iPhone固有id
     */
    public static final String KEY_IDFA = "IDFA";
    /**
     * 和通道包一致的androidrID
     */
    public static final String KEY_UEANDROIDID = "UEADID";
    /**
     * md5加密后的android id
     */
    public static final String KEY_ANDROIDID = "ADID";
    /**
     * imei
     */
    public static final String KEY_IMEI = "IMEI";
    /**
     * oaid
     */
    public static final String KEY_OAID = "OAID";

    /**
     * The context is cast to Activity for the screen size lookup, so it must be an Activity
     * instance; width and height are read in two calls and joined as text such as "1080*2340".
     */
    public GameUDeviceInfo(Context context) {
        // 控制激活 1- 客户端激活
        this.put(KEY_IS_CLIENT, "1");
        // 设备安装平台
        this.put(KEY_DEVICEFORM, DataReportManager.getInstance().getDevicePlatform());
        // 安卓系统版本号
        this.put(KEY_OS_VERSION, CommonUtils.getOSVersion());
        // 应用激活时间(第一次安装时间)
        this.put(KEY_ACTIVATION_TIME, DBUtil.getString(context, "db_usdk_game", "key_first_launch_time"));
        // 设备唯一ID
        this.put(KEY_DEVICE_CODE, CommonUtils.getUnionDeviceId(context));
        // 系统手机型号
        this.put(KEY_PHONE_MODEL, Build.MODEL);
        // 游戏充值浏览器信息
        this.put(KEY_BROWSER, "");
        // 应用唯一表示ID 手机唯一识别码 客户端生成的ID
        this.put(KEY_ACTIVATION_CODE, DeviceUUIDFactory.getInstance(context).getDeviceUUID());
        // 屏幕分辨率(宽*高)
        this.put(KEY_RESOLUTION, ScreenUtil.getInstance((Activity) context).getPxWidth() + "*" + ScreenUtil.getInstance((Activity) context).getPxHeight());
        // 应用程序包名
        this.put(KEY_PACKAGE_NAME, context.getPackageName());
        // 应用版本号
        this.put(KEY_PACKAGE_VERSION, CommonUtils.getVersionName(context));

        // sdk版本号
        this.put(KEY_SDK_VERSION, "2.9.0");
        // iPhone固有id
        this.put(KEY_IDFA, "");
        // 和通道包一致的androidrID
        this.put(KEY_UEANDROIDID, CommonUtils.getAndroidID(context));
        // md5加密后的android id
        this.put(KEY_ANDROIDID, CommonUtils.getMd5EncryptionStr(CommonUtils.getAndroidID(context)));
        // imei
        this.put(KEY_IMEI, CommonUtils.getDeviceId(context));
        // oaid
        this.put(KEY_OAID, DataReportManager.getInstance().getOAID());
    }

    /**
     * 获取设备参数
     * 参数类型（键值对格式base64）
     * "AC=231354589|DF=13|OS=4.5|AT=121121251|DC=abbccc|PM=google|BW=firefox|RL=1123*2241"
     */
    public String getDeviceInfo() {
        // Each entry is appended as key, "=", value and a trailing "|", in insertion order, so a
        // map filled only by the constructor yields pairs starting with IC and ending with OAID.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : this.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values are written as an empty string, so a null OAID becomes "OAID=" rather
            // than "OAID=null".
            value = value == null ? "" : value;
            sb.append(key).append("=").append(value).append("|");

        }
        String tmp = sb.toString();
        // Removes the final "|", for example "IC=1|DF=x|" becomes "IC=1|DF=x"; this needs at least
        // one entry, which the constructor's puts provide.
        tmp = tmp.substring(0, tmp.length() - 1);
        // getBytes() uses the default charset, which is UTF-8 on Android, so non-ASCII values are
        // encoded as multi-byte UTF-8.
        byte[] tmpBytes = tmp.getBytes();
        // NO_WRAP keeps the Base64 output on one line with no newline characters; for example the
        // text "IC=1" encodes to "SUM9MQ==".
        return Base64.encodeToString(tmpBytes, Base64.NO_WRAP);
    }
}
