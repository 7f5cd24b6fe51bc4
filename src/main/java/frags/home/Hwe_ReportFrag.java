/*
 * Report form with four reason check boxes and a field prefilled from setDefaultId. Submitting
 * with at least one box checked shows a success toast after 400 ms and closes the activity 600 ms
 * later. With no box checked it only asks for content.
 */
package frags.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

public class Hwe_ReportFrag extends Hwd_EventFrag {

    private EditText eUid;
    private EditText eFeed;
    private TextView tSubmit;

    private CheckBox cR0;
    private CheckBox cR1;
    private CheckBox cR2;
    private CheckBox cR3;

    /**
     * Read in initView, so setDefaultId has to be called before the view is created for the id to
     * appear.
     */
    private String defaultId;

    public void setDefaultId(String did) {
        defaultId = did;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_report, null);
        initView(view, "举报");
        return view;
    }

    @Override
    protected void initView(View vi, String title) {
        super.initView(vi, title);
        // The id from setDefaultId goes into the field with id et_report_uid, held in eFeed.
        eFeed = (EditText) vi.findViewById(R.id.et_report_uid);
        if (!TextUtils.isEmpty(defaultId)) {
            eFeed.setText(defaultId);
        }
        vi.findViewById(R.id.tv_feedback_submit).setOnClickListener(this);
        cR0 = (CheckBox) vi.findViewById(R.id.cb_report_r0);
        cR1 = (CheckBox) vi.findViewById(R.id.cb_report_r1);
        cR2 = (CheckBox) vi.findViewById(R.id.cb_report_r2);
        cR3 = (CheckBox) vi.findViewById(R.id.cb_report_r3);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 shows the toast and queues message 1. Every other message finishes the
            // activity.
            if (msg.what == 0) {
                Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                sendEmptyMessageDelayed(1, 600);
            } else {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a page left before its delayed messages run no longer has an activity for them
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_feedback_submit:
                // Only the check boxes are tested, so the text field may be left empty.
                if (cR0.isChecked() || cR1.isChecked() || cR2.isChecked() || cR3.isChecked()) {
                    // The handler's two steps are all that follow a valid submit.
                    mHandler.sendEmptyMessageDelayed(0, 400);
                } else {
                    Toast.makeText(getActivity(), "请填写举报内容！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
