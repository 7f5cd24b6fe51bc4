package libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，所有键都存在同一个 SharedPreferences 文件里
 */
public class Hwj_AbSharedUtil {

    private static final String SHARED_NAME = "Hwj_AbShared";

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "", never null.
     */
    public static String getString(Context context, String key) {
        // A key stored as another type throws ClassCastException instead.
        return getShared(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; the new value is readable at once in this
        // process.
        getShared(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key gives -1.
     */
    public static int getInt(Context context, String key) {
        // A stored -1 cannot be told from a missing key.
        return getShared(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        getShared(context).edit().putInt(key, value).apply();
    }

    /**
     * A missing key gives 0.
     */
    public static long getLong(Context context, String key) {
        // A stored 0 cannot be told from a missing key.
        return getShared(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getShared(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getShared(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getShared(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 清除所有存储
     */
    public static void clear(Context context) {
        getShared(context).edit().clear().apply();
    }
}
