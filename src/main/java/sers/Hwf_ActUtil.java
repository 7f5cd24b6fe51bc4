package sers;

import android.content.Context;
import android.content.Intent;

import com.jiangteng.fjtljy.R;

import acts.Hwb_BlowAct;
import acts.Hwb_BuyAct;
import acts.Hwb_ChatAct;
import acts.Hwb_LoginAct;
import acts.Hwb_MainAct;
import acts.Hwb_SetAct;
import libs.entitys.FragEvents;

/**
 * <功能描述>     页面跳转
 * getXxx give the Intent so callers can add extras; openXxx start the screen themselves.
 */
public class Hwf_ActUtil {

    private Context mContext;

    /**
     * openXxx call startActivity on this context. Any context other than an Activity needs
     * FLAG_ACTIVITY_NEW_TASK, and no method here sets it.
     */
    public Hwf_ActUtil(Context context) {
        this.mContext = context;
    }

    public Intent getMainAct() {
        return new Intent(mContext, Hwb_MainAct.class);
    }

    public Intent getLoginAct() {
        return new Intent(mContext, Hwb_LoginAct.class);
    }

    public Intent getSetAct() {
        return new Intent(mContext, Hwb_SetAct.class);
    }

    public Intent getTaskAct() {
        return getPage(FragEvents.Flag_Task);
    }

    /**
     * With the extra "rId" the report page opens for that id, otherwise the recent visitors.
     */
    public Intent getRecentAct() {
        return getPage(FragEvents.Flag_Msg);
    }

    public Intent getBlowAct() {
        return new Intent(mContext, Hwb_BlowAct.class);
    }

    public void openAlbumAct() {
        mContext.startActivity(getPage(FragEvents.Flag_Album));
    }

    /**
     * page 0 roses, 1 VIP; kind is a Hwh_PayModel product index, -1 lets the user choose.
     */
    public void openBuyAct(int page, int kind, String from) {
        mContext.startActivity(new Intent(mContext, Hwb_BuyAct.class).putExtra("page", page)
                .putExtra("kind", kind));
    }

    public void openChatAct(String uid, String name, String portrait, boolean fromPage) {
        mContext.startActivity(new Intent(mContext, Hwb_ChatAct.class).putExtra("uid", uid).putExtra("name", name)
                .putExtra("portrait", portrait).putExtra("fromPage", fromPage));
    }

    public void openPageAct(String uid, String name, String portrait) {
        mContext.startActivity(getPage(FragEvents.Flag_Data).putExtra("uid", uid).putExtra("name", name)
                .putExtra("portrait", portrait));
    }

    public void openPhotoAct(String url) {
        mContext.startActivity(getPage(FragEvents.Flag_Scan).putExtra("url", url));
    }

    /**
     * Shows banner index (hw_msg_label0 to 2) in the picture screen.
     */
    public void openShowAct(int index) {
        // index must be 0, 1 or 2; anything else throws ArrayIndexOutOfBoundsException.
        int[] labels = {R.drawable.hw_msg_label0, R.drawable.hw_msg_label1, R.drawable.hw_msg_label2};
        openPhotoAct("android.resource://" + mContext.getPackageName() + "/" + labels[index]);
    }

    /**
     * Every page screen is Hwb_SetAct, and the FragEvents flag in "page" picks which one. A caller
     * adding its own "page" extra replaces it.
     */
    private Intent getPage(FragEvents page) {
        return getSetAct().putExtra("page", page.getFlag());
    }
}
