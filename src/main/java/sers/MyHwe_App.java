package sers;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import libs.model.Hwh_MessageModel;
import libs.model.Hwh_PayModel;

public class MyHwe_App extends Application {

    /**
     * A plain field with no lock, so init must always be called from one thread.
     */
    private boolean mInit = false;

    /**
     * Runs once the user has agreed to the rules: the IM client must be ready before the first
     * Hwh_MessageModel.getInstance(). Later calls do nothing.
     */
    public void init() {
        if (mInit) {
            return;
        }
        // Set before the work, so an init that throws is never retried.
        mInit = true;
        RongIMClient.init(this);
        // A paid order is announced by the server as an information message carrying its type.
        Hwh_MessageModel.getInstance().setNotiListener(new Hwh_MessageModel.onNotiInformation() {
            @Override
            public void onReceived(String type) {
                if (!TextUtils.isEmpty(type)) {
                    Hwh_PayModel.getmInstance().notiPayOk(type);
                }
            }
        });
    }

    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string instead of null, so callers need no null check.
            return "";
        }
    }
}
