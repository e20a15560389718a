/*
 * Static helpers that pass strings through a native encrypt and decrypt library, read and write
 * primitive and string values in the default MMKV store, and query the app's own package manager
 * entry for its version name and manifest meta-data. The only state the methods share is the
 * default MMKV instance, so a value written by putInt is read back by getInt under the same key.
 * MMKV has to be initialised before any get or put call. Exceptions on the read paths are caught
 * and replaced by fallback values.
 */
package fm.fanfan.podcast.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mmkv.MMKV;
import com.xyz.encryption.jni.JNI;

public class AppUtils {

    /**
     * Log tag used by the error logging in encrypt, decrypt and getMetaDataString.
     */
    static String TAG = "Utils";

    /**
     * Delegates with idType 1, so encrypt(c, d) equals encrypt(c, d, 1).
     */
    public static String encrypt(String content, boolean isDebug) {
        return encrypt(content, isDebug, 1);
    }

    public static String encrypt(String content, boolean isDebug, int idType) {
        String str = "";
        // Returns the native result, or the empty string when the native call throws an Exception.
        // Only Exception is caught here, so an UnsatisfiedLinkError from the native call reaches
        // the caller.
        try {
            str = JNI.getInstance().getEncrypt(content, isDebug, idType);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, e.toString());
        }
        return str;
    }

    /**
     * Mirrors encrypt but also catches UnsatisfiedLinkError, so a native library that fails to
     * link yields the empty string instead of an Error.
     */
    public static String decrypt(String content, boolean isDebug, int idType) {
        String str = "";
        try {
            str = JNI.getInstance().getDecrypt(content, isDebug, idType);
        } catch (Exception e) {
            Logger.logError(TAG, e.toString());
        } catch (UnsatisfiedLinkError error) {
            Logger.logError(TAG, error.toString());
        }
        return str;
    }

    public static String decrypt(String content, boolean isDebug) {
        return decrypt(content, isDebug, 1);
    }

    public static void putInt(Context context, String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    /**
     * Returns def when the key is absent. If the MMKV read throws, the initial 0 is returned
     * instead of def; getLong, getFloat, getBoolean and getString behave the same way with 0, 0,
     * false and null.
     */
    public static int getInt(Context context, String key, int def) {
        int value = 0;
        try {
            value = MMKV.defaultMMKV().decodeInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putLong(Context context, String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static long getLong(Context context, String key, long def) {
        long value = 0;
        try {
            value = MMKV.defaultMMKV().decodeLong(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putFloat(Context context, String key, float value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static float getFloat(Context context, String key, float def) {
        float value = 0;
        try {
            value = MMKV.defaultMMKV().decodeFloat(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putString(Context context, String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static String getString(Context context, String key, String def) {
        String value = null;
        try {
            value = MMKV.defaultMMKV().decodeString(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        boolean value = false;
        try {
            value = MMKV.defaultMMKV().decodeBool(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getVersionName(Context context) {
        // Looks the package info up twice; when the lookup returns null the fallback 1.0.0 is
        // returned.
        return (getPackageInfo(context) != null) ? (getPackageInfo(context).versionName) : ("1.0.0");
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static String getMetaDataString(Context context, String metaName,
            String defVaule) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException falls to the generic catch below and returns defVaule.
            Object obj = appInfo.metaData.get(metaName);
            // String.valueOf turns non-string values into text, so an integer entry 123 comes back
            // as "123".
            return (obj != null) ? String.valueOf(obj) : defVaule;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.logError(TAG, metaName + "====获取渠道号出错了======>"
                    + e.toString());
            return defVaule;
        } catch (Exception e) {
            e.printStackTrace();
            return defVaule;
        }
    }
}
