/*
 * Shows a feedback text box with a submit button; tapping submit shows a success toast and pops
 * this fragment off the back stack.
 */
package frags.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

public class Xmd_FeedbackFrag extends Hwd_EventFrag {

    private EditText eFeed;
    private TextView tSubmit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hw_fg_feedback, null);


        initView(v, "吐槽");

        return v;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        eFeed = (EditText) view.findViewById(R.id.et_feedback);
        // Only the submit button gets this fragment as its click listener, so onClick handles just
        // that id.
        view.findViewById(R.id.tv_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback_submit:
                // The toast comes before the pop so it is shown while the previous screen returns.
                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
                break;
        }
    }
}
