package libs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

public class SdcardUtil {

    /**
     * A null or empty package name counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // Package visibility rules on newer Android can hide an installed app, which then
            // reads as not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 外部存储已挂载时可用
     */
    public static boolean isCanUseSD() {
        // Read-only media counts as unusable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
