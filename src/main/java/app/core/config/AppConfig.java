/*
 * Supplies fixed app identifiers and caches values looked up once per process: the channel, the
 * version name and the version code. Static fields hold these cached values, and each getter fills
 * its field on first success. The Application stored by setApplication is used by
 * clearMessageStore to find the files directory, so it must be set before clearMessageStore or
 * setTestEnv runs. Switching the test-environment flag in PrefsStore also deletes the
 * message-store files.
 */
package app.core.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.logging2.AppLog;
import app.core.prefs.PrefsStore;
import app.vendor.channel.helper.ChannelReaderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

    public static String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public static String getAppSecret() {
        return "YOUR_APP_SECRET";
    }

    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static int getProductId() {
        return 16834;
    }

    public static int getSdkVersion() {
        return 1000688;
    }

    public static int getBuildNumber() {
        return 1111076997;
    }

    /**
     * Returns the same value as getBuildNumber.
     */
    public static int getQqAppId() {
        return getBuildNumber();
    }

    public static String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }

    /**
     * Read from PrefsStore under key_test_env, and false when it was never set.
     */
    public static boolean isTestEnv() {
        return PrefsStore.getBoolean("key_test_env", false);
    }

    public static void setTestEnv(boolean test) {
        PrefsStore.putBoolean("key_test_env", test);
        clearMessageStore();
    }

    /**
     * Set by setApplication; clearMessageStore dereferences it without a null check.
     */
    private static Application application;
    /**
     * An empty value means the channel is not resolved yet; getChannel fills and caches it.
     */
    private static String channel = "";
    private static String versionName;
    /**
     * Zero or below means not read yet; getVersionCode caches the first positive value.
     */
    private static int versionCode;

    public static void clearMessageStore() {
        File root = application.getFilesDir();
        // listFiles returns null when the directory can't be listed, and in that case nothing is
        // deleted.
        File[] files = root.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            // Only direct children of the files directory are checked: .msgstore files with their
            // -shm and -wal companions, plus imsdk_config.
            if (name.endsWith(".msgstore")
                    || name.endsWith(".msgstore-shm")
                    || name.endsWith(".msgstore-wal")
                    || name.equals("imsdk_config")) {
                file.delete();
            }
        }
    }

    /**
     * 全局获取渠道号
     * @return 返回渠道号
     */
    public static String getChannel(Context context)
    {
        // The lookup repeats on every call until a non-empty channel is found, and a null from
        // either source also counts as empty.
        if(TextUtils.isEmpty(channel)){

            //获取渠道号
            channel =  ChannelReaderUtil.getChannel(context);
            AppLog.info("AppConfig", "ChannelReaderUtil " + channel);

            // The channel.ini asset is read only when ChannelReaderUtil returns nothing.
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }

            Properties properties = new Properties();
            InputStream in = null;
            try {
                // get properties
                in = context.getAssets().open("channel.ini");
                properties.load(in);

                // get channel
                channel = properties.getProperty("CHANNEL");
                // A missing CHANNEL key leaves channel null, which is returned and looked up again
                // on the next call.
                AppLog.info("AppConfig", "get channel id " + channel);

                // close in
                in.close();
            } catch (IOException e) {
                // On failure, whatever ChannelReaderUtil returned is kept and returned.
                AppLog.warn("AppConfig", "get channel fail ", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }

        return channel;
    }

    public static int getVersionCode(Context context) {
        if (versionCode <= 0) {
            // A null context returns 0 without caching it, so a later call that has a context
            // still does the lookup.
            if (context == null) return 0;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // After NameNotFoundException versionCode stays 0, and the next call tries again.
                AppLog.warn("AppConfig", "get versionCode fail ", e);
            }
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        if (versionName == null) {
            // A null context returns "" without caching it.
            if (context == null) return "";
            try {
                //获取包对象
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                // Any failure caches "unknown" for the rest of the process, so later calls don't
                // retry.
                versionName = "unknown";
            }
        }
        return versionName;
    }

    /**
     * 设置application
     */
    public static void setApplication(Application application) {
        AppConfig.application = application;
    }
}
