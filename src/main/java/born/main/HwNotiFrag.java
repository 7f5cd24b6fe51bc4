/*
 * Notification menu whose rows each lead somewhere: the like row only shows a toast, the system
 * and service rows open chats with fixed account ids, names and avatars, and the visitor row
 * starts the activity that getRecentAct returns.
 */
package born.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import libs.entitys.ConstentValue;
import libs.nwork.Hwj_PicManager;

public class HwNotiFrag extends Hwd_EventFrag{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_noti, null);
        // The fragment itself handles all four rows through onClick.
        view.findViewById(R.id.h_m_visitor).setOnClickListener(this);
        view.findViewById(R.id.h_m_liked).setOnClickListener(this);
        view.findViewById(R.id.h_m_social).setOnClickListener(this);
        view.findViewById(R.id.h_m_server).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.h_m_liked:
                Toast.makeText(getActivity(), "还没有人来看过你的状态哦！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.h_m_social:
                // These ids, names and picture keys match the senders of the notices HwMsgFrag
                // inserts.
                actUtil.openChatAct(ConstentValue.UidSystem, "系统消息", Hwj_PicManager.getPicUrl("p63016293s"), false);
                break;
            case R.id.h_m_server:
                actUtil.openChatAct(ConstentValue.UidService, "在线客服 - 咨询投诉", Hwj_PicManager.getPicUrl("p63016313w"), false);
                break;
            case R.id.h_m_visitor:
                startActivity(actUtil.getRecentAct());
                break;
        }
    }
}
