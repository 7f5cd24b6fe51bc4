/*
 * Shows the notice page with four entries and routes their taps. The visitor entry starts the
 * activity returned by actUtil.getRecentAct, and the liked entry only shows a toast. The other two
 * open a chat with the system id and the service id, using the same display names and picture keys
 * that Xmo_MsgFrag uses when it inserts the welcome messages, so each opens the conversation
 * seeded there.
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

public class Xmo_NotiFrag extends Hwd_EventFrag {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_noti, null);
        // Each entry's click comes back to this fragment's onClick.
        view.findViewById(R.id.h_m_visitor).setOnClickListener(this);
        view.findViewById(R.id.h_m_liked).setOnClickListener(this);
        view.findViewById(R.id.h_m_social).setOnClickListener(this);
        view.findViewById(R.id.h_m_server).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h_m_visitor:
                startActivity(actUtil.getRecentAct());
                break;
            case R.id.h_m_liked:
                Toast.makeText(getActivity(), "还没有人来看过你的状态哦！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.h_m_social:
                String headUrl = Hwj_PicManager.getPicUrl("p63016293s");
                actUtil.openChatAct(ConstentValue.UidSystem, "系统消息", headUrl, false);
                break;
            case R.id.h_m_server:
                // Reuses headUrl from the social case; the switch cases share one scope.
                headUrl = Hwj_PicManager.getPicUrl("p63016313w");
                actUtil.openChatAct(ConstentValue.UidService, "在线客服 - 咨询投诉", headUrl, false);
                break;
        }
    }
}
