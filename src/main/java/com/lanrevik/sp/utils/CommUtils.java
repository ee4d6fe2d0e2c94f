/*
 * Static helpers shared across the app. They cover MD5 and UUID strings, time formatting, package
 * version lookup, and WeChat login and video sharing through App.api. changeUser copies server
 * profile data into the local user, saves it and sets App.user; routePage then chooses the next
 * screen from that user's pens. getPenStatus posts a query for the current pen on EventBus. The
 * rest are date math, score-to-image mapping, Wi-Fi name and byte conversion.
 */
package com.lanrevik.sp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;
import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.eventBus.MqttSendObj;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.UserMsgService;
import com.lanrevik.sp.ui.index.entity.UserMsg;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.login.set.SelectEventActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;

import org.greenrobot.eventbus.EventBus;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import es.dmoral.toasty.Toasty;
import me.logg.Logg;

/**
 * 公共工具
 */
public class CommUtils {

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. On any exception it logs and
     * returns an empty string.
     */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x keeps leading zeros and prints negative bytes unsigned: (byte) 0x0a gives
                // "0a", (byte) -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logg.e(e);
            return "";
        }
    }

    public static String get32bitUUID() {
        // A random UUID without its four dashes, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception so getVersionName and getVersionCode need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    // 是否安装了某应用
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 微信登录，结果由 WXEntryActivity 发出
    public static void logWX(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value is sent with the request and returned in the WeChat reply.
        req.state = "wx_login";
        // sendReq returns false when the request cannot be delivered; this is reported as WeChat
        // not being installed.
        if (!App.api.sendReq(req)) {
            Toasty.info(context, "请先安装微信").show();
        }
    }

    // 分享视频给微信好友
    public static void shareWXVideo(Context context, String videoUrl, String title, String desc) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction id lets replies be told apart across share requests.
        req.transaction = "video" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!App.api.sendReq(req)) {
            Toasty.info(context, "请先安装微信").show();
        }
    }

    // 服务器资料写进本地用户，保存并设为当前用户
    public static void changeUser(User user, UserMsg userMsg) {
        // Copies only server-side profile fields; tel, pwd and token stay as they were on the
        // passed user.
        user.setId(userMsg.getId());
        user.setNickName(userMsg.getNickName());
        user.setHeadImg(userMsg.getHeadImg());
        user.setRemark(userMsg.getRemark());
        user.setOpenId(userMsg.getOpenId());
        user.setPenInfoBinded(userMsg.getPenInfoBinded());
        user.setPenInfoManage(userMsg.getPenInfoManage());
        // Saves under the User class name, which is the key
        // ObjectStreamUtils.readObject(User.class) reads. App.user is then replaced with the same
        // object.
        ObjectStreamUtils.saveObject(user);
        App.user = user;
    }

    // 登录后：没有笔去绑定，有笔进主页
    public static void routePage(Activity activity, User user) {
        // getPens covers both bound and managed pens, so a user with only managed pens still
        // reaches the main page.
        if (user.getPens().isEmpty()) {
            activity.startActivity(new Intent(activity, SelectEventActivity.class));
        } else {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        // Finishing the caller removes it from the back stack whichever screen was opened.
        activity.finish();
    }

    // 刷新用户资料，完成后 EventBus 发出 User
    public static void getUserMsg(Context context) {
        UserMsgService.startRefreshUserMsg(context);
    }

    // 向当前的笔查询：1 状态，2 文件夹
    public static void getPenStatus(String what) {
        // With no current pen, nothing is posted.
        if (App.nowPen == null) {
            return;
        }
        JSONObject json = new JSONObject();
        // The user id goes in the smac field, and what goes in context ("1" status, "2" folders).
        json.put("smac", App.user.getId());
        json.put("type", "0");
        json.put("context", what);
        json.put("sendtime", getNowTime("yyyy-MM-dd HH:mm:ss"));
        json.put("md5", "");
        // Posted on the default EventBus with the pen id as the target, for whichever subscriber
        // handles MqttSendObj.
        EventBus.getDefault().post(new MqttSendObj(App.nowPen.getId(), json));
    }

    // 生日(yyyy-M-d...)算年龄
    public static String getAgeByBirthday(String birthday) {
        try {
            Calendar birth = Calendar.getInstance();
            // Lenient pattern: "2010-3-5" and "2010-03-05 08:00" both parse, because parse ignores
            // text after the date.
            birth.setTime(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // Subtracts a year when this year's day count has not reached the birth day. Example:
            // born 2010-06-01 and checked on 2020-03-05 gives 10, then day 65 < 152, so the result
            // is 9.
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            // Future birthdays clamp to "0岁". Unparsable input returns an empty string.
            return Math.max(age, 0) + "岁";
        } catch (Exception e) {
            return "";
        }
    }

    // 分数对应的成绩图
    public static int getChengJiDrawagle(int score) {
        // Grade thresholds: 90 and up is a, 75–89 b, 60–74 c, and below 60 (including negative
        // values) d. For example, 75 maps to b and 59 to d.
        if (score >= 90) {
            return R.mipmap.ic_chengji_a;
        } else if (score >= 75) {
            return R.mipmap.ic_chengji_b;
        } else if (score >= 60) {
            return R.mipmap.ic_chengji_c;
        }
        return R.mipmap.ic_chengji_d;
    }

    // 某月天数，month 为 1-12
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only the given year and month count.
        calendar.clear();
        // Calendar months are 0-based, hence month - 1. For example, (2020, 2) becomes February
        // 2020 and returns 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 当前 WiFi 名
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports the SSID inside double quotes; removing them turns "\"Home\"" into Home.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    // int 转 4 字节，低位在前
    public static byte[] intToByte4L(int value) {
        // Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
