/*
 * Shows the result of a round for one person and offers the next steps. setResult must be called
 * before the view is created, because initView reads the score and info only once. The screen
 * shows avatar, name, age and height, followed by text from Hwf_RankWords chosen by score and
 * gender. Close finishes the activity. Left calls clickBack and sends an empty what-1 message to
 * mListener. Right opens a chat with the person and finishes the activity.
 */
package born.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import libs.entitys.entity.Hwg_InfoEntity;

import reviews.blower.Hwf_RankWords;
import reviews.widget.CircleImageView;

public class HwResultFrag extends Hwd_EventFrag {

    private Hwg_InfoEntity data;
    private CircleImageView avatar;
    private TextView name, des, words;
    private int score;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_result, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        avatar = (CircleImageView) view.findViewById(R.id.h_b_av);
        name = (TextView) view.findViewById(R.id.h_b_name);
        des = (TextView) view.findViewById(R.id.h_b_info);
        words = (TextView) view.findViewById(R.id.h_b_words);
        view.findViewById(R.id.h_b_close).setOnClickListener(this);
        view.findViewById(R.id.h_b_left).setOnClickListener(this);
        view.findViewById(R.id.h_b_right).setOnClickListener(this);
        // Without data, only the button listeners are wired and the layout's own text stays.
        if (data != null) {
            loadImage(data.getPortrait(), R.drawable.hw_ic_head, 0, avatar);
            name.setText(data.getName());
            // An age of "0" is left out and height is shown only when positive, so age "25" with
            // height 170 gives "25  170cm".
            if (!TextUtils.equals(data.getAge(), "0")) {
                des.append(data.getAge() + "  ");
            }
            if (data.getHeight() > 0) {
                des.append(data.getHeight() + "cm");
            }
            Hwf_RankWords rankWords = new Hwf_RankWords();
            // Appended, so any text the layout already holds comes before the words.
            words.append(rankWords.getWords(score, data.getGender()));
        }
    }

    public void setResult(int score, Hwg_InfoEntity info) {
        this.score = score;
        this.data = info;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_b_close:
                getActivity().finish();
                break;
            case R.id.h_b_left:
                clickBack();
                mListener.sendEmptyMessage(1);
                break;
            case R.id.h_b_right:
                // Needs data to be set, since id, name and portrait are read from it.
                actUtil.openChatAct(data.getId(), data.getName(), data.getPortrait(), false);
                getActivity().finish();
                break;
        }
    }

    /**
     * Appends any non-null message object's text to the words, whatever the message's what value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null)
                words.append(msg.obj.toString());
        }
    };
}
