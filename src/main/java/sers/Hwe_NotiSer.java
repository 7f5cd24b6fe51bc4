package sers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import libs.entitys.ConstentValue;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;
import libs.utils.Hwj_AbSharedUtil;

/**
 * <功能描述>     后台指令
 * "Action_Config" fetches the notice config into the "NoticeConfig" preference that
 * Hwh_UserModel.getCache reads; "Action_Chat" starts the chat service.
 */
public class Hwe_NotiSer {

    public static void notiMsg(Context context, String action) {
        // The application context outlives the caller, so the async callback and the service start
        // hold no activity.
        final Context ctx = context.getApplicationContext();
        if (TextUtils.equals(action, "Action_Config")) {
            Hwj_HttpUtils.downloadTemps(Hwj_PicManager.getPicUrl(ConstentValue.CacheData), new Hwj_ResultCallback<String>() {
                @Override
                public void onSuccess(String config) {
                    // An empty reply keeps the config stored before.
                    if (!TextUtils.isEmpty(config)) {
                        Hwj_AbSharedUtil.putString(ctx, "NoticeConfig", config);
                    }
                }
            });
        } else if (TextUtils.equals(action, "Action_Chat")) {
            ctx.startService(new Intent(ctx, Hwe_IMSer.class));
        }
    }
}
