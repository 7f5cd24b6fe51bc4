/*
 * A phone sign-in screen that switches between SMS-code and password entry. The mode is tracked
 * through the visibility of the get-code button, which also sets the input length that enables the
 * enter button. Requesting a code posts the phone number and channel. On success, a 60-second
 * countdown starts in mHandler and shows the remaining seconds on that button. Enter sends the
 * phone number, the typed code or password, and the current mode label to the base fragment's
 * listener.
 */
package ydv.frags.acc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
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

/** 验证码输入和登陆 */
public class HwPwdFrag extends Hwd_EventFrag implements View.OnClickListener{
	private TextView mEnter,mGet;
	private TextView mInput;
	private EditText mCode,mPwd1;
	private EditText mPhone;
	/**
	 * Each message shows the current count and reposts itself one second later until times reaches
	 * 0. Then the original label is restored and the loop stops.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (times==0){
				mGet.setText("获取验证码");
			}else {
				// Post-decrement: starting from 60, the button shows 60, 59 and so on down to 1.
				// The next tick sees 0 and resets the label, so the countdown takes about 60
				// ticks.
				mGet.setText("（等待"+(times--)+"s）");
				sendEmptyMessageDelayed(1,1000);
			}
		}
	};
	/**
	 * A count of 0 means no countdown is running. This is the condition for requesting a new code.
	 */
	private int times = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hw_fg_pwd,null);
		initView(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown, which would otherwise keep posting itself for the left screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		String[] params;
		switch (v.getId()){
			case R.id.h_r_left:
				clickBack();
				break;
			case R.id.h_r_get:
				// Taps during a countdown are ignored here. getCode also checks the count itself.
				if (times==0)
					getCode();
				break;
			case R.id.h_r_switch:
				if (v instanceof TextView){
					TextView text = (TextView) v;
					// The button's own text is the mode flag. Its label, the get-code visibility,
					// the input label and the hint always change together.
					if (TextUtils.equals(text.getText(),"切换为密码登陆")){
						text.setText("切换为短信登陆");
						mGet.setVisibility(View.GONE);
						mInput.setText("密码  ");
						mCode.setHint("请输入密码");
					}else {
						text.setText("切换为密码登陆");
						mGet.setVisibility(View.VISIBLE);
						mInput.setText("验证码");
						mCode.setHint("请输入验证码");
					}
				}
				break;
			case R.id.h_r_enter:
				if (mPhone.getText().length()!=11){
					Toast.makeText(getActivity(),"请正确填写手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				// The third element is the input label, "验证码" or "密码  ", which differs between the
				// two modes.
				params = new String[]{mPhone.getText().toString(),mCode.getText().toString(),mInput.getText().toString()};
				mListener.obtainMessage(R.id.h_r_enter, params).sendToTarget();
				break;
		}
	}

	private void initView(View view){
		view.findViewById(R.id.h_r_left).setOnClickListener(this);
		mPhone = (EditText) view.findViewById(R.id.h_r_phone);
		mInput = (TextView) view.findViewById(R.id.h_r_input);
		mCode = (EditText) view.findViewById(R.id.h_r_code);
		mCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// In password mode (get-code hidden), exactly 6 characters enable enter; in code
				// mode, exactly 4. The check runs only on text edits, so switching modes alone
				// does not re-evaluate it.
				if (s.length()==6&&mGet.getVisibility()==View.GONE
						||s.length()==4&&mGet.getVisibility()==View.VISIBLE){
					mEnter.setBackgroundResource(R.drawable.bn_btn_sp);
					mEnter.setClickable(true);
				}else {
					mEnter.setBackgroundResource(R.drawable.hw_round_bw);
					mEnter.setClickable(false);
				}
			}
		});
		mPwd1 = (EditText) view.findViewById(R.id.h_r_p1);
		mGet = (TextView) view.findViewById(R.id.h_r_get);
		mGet.setOnClickListener(this);
		mEnter = (TextView) view.findViewById(R.id.h_r_enter);
		mEnter.setOnClickListener(this);
		// Enter starts disabled until the code field reaches the length the current mode requires.
		mEnter.setClickable(false);
		view.findViewById(R.id.h_r_switch).setOnClickListener(this);
	}

	private void getCode() {
		// Declined when the number is not exactly 11 characters or a countdown is still running.
		if (mPhone.getText().length() != 11||times!=0) {
			Toast.makeText(getActivity(), "请输入正确都手机号", Toast.LENGTH_SHORT).show();
		}else {
			HashMap<String, String> maps = new HashMap<>();
			maps.put("phone", mPhone.getText().toString());
			maps.put("channel", getMChannel());
			Hwj_HttpUtils.post("https://api.example/api/v1/user/send/msg",
					new Hwj_ResultCallback<Hwg_BaseResult>() {
						@Override
						public void onSuccess(Hwg_BaseResult response) {
							// The countdown starts only when the server reports success and the
							// handler exists.
							if (response.isRequestOk() &&mHandler!=null) {
								times = 60;
								mHandler.sendEmptyMessage(1);
								Toast.makeText(getActivity(), "短信已经发送", Toast.LENGTH_SHORT).show();
							}
						}
					}, maps);
		}
	}

	/**
	 * Requires an 11-character number and a 4-character code before posting both.
	 */
	private void bindPhone(){
		if (mPhone.getText().length()!=11){
			Toast.makeText(getActivity(),"请正确填写手机号",Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCode.getText().length()!=4){
			Toast.makeText(getActivity(),"请正确填写验证码",Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("phone", mPhone.getText().toString());
		params.put("code", mCode.getText().toString());
		Hwj_HttpUtils.post("https://api.example/api/v1/user/bind/phone",
				new Hwj_ResultCallback<Hwg_BaseResult>() {
					@Override
					public void onSuccess(Hwg_BaseResult response) {
						if (response.isRequestOk() &&mHandler!=null) {
							// On success, the code is passed on with the bind action and any
							// pending countdown tick is removed. Otherwise the server's error text
							// is shown in a toast.
							sendAction(FragEvents.Action_Bind, mCode.getText().toString());
							mHandler.removeMessages(1);
						}else {
							Toast.makeText(getActivity(),response.getErr(),Toast.LENGTH_SHORT).show();
						}
					}
				}, params);
	}
}
