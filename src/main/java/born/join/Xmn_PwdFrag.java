/*
 * Phone verification screen that requests an SMS code, runs a 60-second resend countdown and
 * passes the phone number and code to mListener. getCode posts the phone and channel, and a
 * successful reply sets times to 60 and starts mHandler, which updates the get-code label each
 * second until times reaches zero. The enter button is enabled only while the code field holds
 * exactly four characters, and pressing it checks the phone length before sending. The handler,
 * onClick and getCode share times and treat any non-zero value as a running countdown.
 */
package born.join;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.HashMap;

import libs.entitys.FragEvents;
import libs.entitys.struct.Hwg_BaseResult;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

/**
 * 验证码
 */
public class Xmn_PwdFrag extends Hwd_EventFrag implements View.OnClickListener{

    private TextView mGet;
    private TextView mEnter;
    private EditText mPhone;
    private EditText mCode;
    private EditText mPwd0;
    private EditText mPwd1;

    /**
     * Each message shows the current count, decrements times and reposts itself one second later;
     * after showing 60 down to 1 it finds zero and restores the label text.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (times==0){
                mGet.setText("获取验证码");
            }else{
                mGet.setText("（等待"+(times--)+"s）");
                sendEmptyMessageDelayed(1,1000);
            }
        }
    };
    /**
     * Seconds left in the resend countdown; zero means no countdown runs and a new code may be
     * requested.
     */
    private int times=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_pwd, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown, which would otherwise keep posting itself for the left screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.h_r_enter:
                // Only the length is checked, so any 11-character input passes.
                if (mPhone.getText().length()!=11){
                    Toast.makeText(getActivity(),"请正确填写手机号",Toast.LENGTH_SHORT).show();
                }else {
                    String[] input=new String[]{mPhone.getText().toString(),mCode.getText().toString()};
                    // The message's what is the enter id and its obj is a two-element array
                    // holding the phone, then the code.
                    mListener.obtainMessage(R.id.h_r_enter,input).sendToTarget();
                }
                break;
            case R.id.h_r_get:
                // Taps during a running countdown do nothing.
                if (times==0){
                    getCode();
                }
                break;
            case R.id.h_r_left:
                clickBack();
                break;
        }
    }

    private void initView(View view){
        view.findViewById(R.id.h_r_left).setOnClickListener(this);
        mPhone=view.findViewById(R.id.h_r_phone);
        mCode=view.findViewById(R.id.h_r_code);
        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four characters enables enter; any other length, including a fifth
                // character, disables it again.
                if (s.length()==4){
                    mEnter.setBackgroundResource(R.drawable.hw_round_b);
                    mEnter.setClickable(true);
                }else{
                    mEnter.setBackgroundResource(R.drawable.hw_round_bw);
                    mEnter.setClickable(false);
                }
            }
        });
        mPwd0=view.findViewById(R.id.h_r_p0);
        mPwd1=view.findViewById(R.id.h_r_p1);

        mGet=view.findViewById(R.id.h_r_get);
        mGet.setOnClickListener(this);
        mEnter=view.findViewById(R.id.h_r_enter);
        mEnter.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable, so enter starts disabled
        // until a four-character code is typed.
        mEnter.setClickable(false);
    }

    private void getCode(){
        if (mPhone.getText().length()!=11 || times!=0){
            Toast.makeText(getActivity(),"请输入正确都手机号",Toast.LENGTH_SHORT).show();
        }else{
            HashMap<String,String> param=new HashMap<>();
            param.put("phone",mPhone.getText().toString());
            param.put("channel",getMChannel());
            Hwj_HttpUtils.post("https://api.example/api/v1/user/send/msg",new Hwj_ResultCallback<Hwg_BaseResult>() {
                @Override
                public void onSuccess(Hwg_BaseResult response) {
                    // The countdown starts only on a successful reply, so after a failed request
                    // the get-code label can be tapped again at once.
                    if (response.isRequestOk()&&mHandler!=null){
                        times=60;
                        mHandler.sendEmptyMessage(1);

                        Toast.makeText(getActivity(),"短信已经发送",Toast.LENGTH_SHORT).show();
                    }
                }
            },param);
        }
    }

    /**
     * Checks the phone for 11 characters and the code for 4, then posts both; on success it sends
     * the bind action with the code and drops any pending countdown tick, otherwise it shows the
     * server's error text in a toast.
     */
    private void bindPhone(){
        if (mPhone.getText().length()!=11){
            Toast.makeText(getActivity(),"请正确填写手机号",Toast.LENGTH_SHORT).show();
        }else if (mCode.getText().length()!=4){
            Toast.makeText(getActivity(),"请正确填写验证码",Toast.LENGTH_SHORT).show();
        }else {
            HashMap<String,String> param=new HashMap<>();
            param.put("phone",mPhone.getText().toString());
            param.put("code",mCode.getText().toString());
            Hwj_HttpUtils.post("https://api.example/api/v1/user/bind/phone",new Hwj_ResultCallback<Hwg_BaseResult>() {
                @Override
                public void onSuccess(Hwg_BaseResult response) {
                    if (response.isRequestOk()&&mHandler!=null){
                        sendAction(FragEvents.Action_Bind,mCode.getText().toString());
                        mHandler.removeMessages(1);
                    }else{
                        Toast.makeText(getActivity(),response.getErr(),Toast.LENGTH_SHORT).show();
                    }
                }
            },param);
        }
    }
}
