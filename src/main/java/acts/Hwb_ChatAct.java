package acts;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;
import ydv.frags.news.Hwc_ChatFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     聊天
 */
public class Hwb_ChatAct extends Hwb_CheckPermissionsAct {

    private Hwc_ChatFrag chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String portrait = getIntent().getStringExtra("portrait");
        chat = new Hwc_ChatFrag();
        chat.setData(new UserInfo(getIntent().getStringExtra("uid"), getIntent().getStringExtra("name"),
                TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait)), getIntent().getBooleanExtra("fromPage", false));
        showRoot(chat);
    }
}
