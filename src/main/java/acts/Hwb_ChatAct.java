package acts;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;
import libs.entitys.FragEvents;
import libs.model.Hwh_PayModel;
import ydv.frags.news.Hwc_ChatFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     聊天
 */
public class Hwb_ChatAct extends Hwb_CheckPermissionsAct {

    private Hwc_ChatFrag chat;

    // 支付成功后插入解锁提示
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FragEvents.Action_CHECK_OK.getFlag()) {
                chat.showPayResult();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String portrait = getIntent().getStringExtra("portrait");
        chat = new Hwc_ChatFrag();
        // An empty or missing portrait gives a null Uri rather than parsing an empty string.
        chat.setData(new UserInfo(getIntent().getStringExtra("uid"), getIntent().getStringExtra("name"),
                TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait)), getIntent().getBooleanExtra("fromPage", false));
        showRoot(chat);
        Hwh_PayModel.getmInstance().addListener(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Hwh_PayModel.getmInstance().removeListener(mHandler);
        // Runs after the listener is removed, so no payment result reaches a closed chat.
        chat.finishChat();
    }
}
