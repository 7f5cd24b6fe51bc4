// Stand-in for Umeng's AnalyticsConfig: the channel is the UMENG_CHANNEL meta-data of the manifest.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    /** Answers "" when the manifest names no channel. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            if (channel != null) {
                return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AnalyticsConfig", "package not found", e);
        }
        Log.w("AnalyticsConfig", "no UMENG_CHANNEL meta-data in the manifest");
        return "";
    }
}
