/*
 * Decodes the Base64 "tn" extra into a JSON payload and reads channel, order number, parameter
 * string and module name from it. The module name picks a PayModule class in com.brarenor.module,
 * created by reflection and given the payment; the activity then forwards its pause, resume,
 * result and destroy callbacks to it. A non-JSON payload or a module that cannot be made ends in
 * returnResult with a failure.
 */
package com.brarenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brarenor.util.Base64;
import com.brarenor.util.JsonUtil;
import com.brarenor.util.ResultJson;
import com.brarenor.view.LoadView;

import java.io.IOException;

/** 
 *支付通道接入主界面
 *
 */
public class CILPayActivity extends Activity
{
	private final String TAG = "CILPayActivity";
	public final static String PayChannel = "chcd";
	/**
	 * This string constant shares its name with the PayModule type; the class literal and field
	 * declaration below still name the type.
	 */
	public final static String PayModule = "module";
	public final static String PayParameter = "para";
	public final static String PayOrderNum = "orderNum";

	private String mPaymentChannel;
	private String mOrderNum;
	private Intent mIntent;
	private LoadView mLoadView;

	private PayModule mPayModule;

	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mIntent = getIntent();

		String payInfo = mIntent.getStringExtra("tn");
		mLoadView = new LoadView(this);
		setContentView(mLoadView.getLoadingView());

		mLoadView.startLoading();

		firstTime = System.currentTimeMillis();
		try
		{
			String payJson = new String(Base64.decode(payInfo));
			Log.d(TAG, "onCreate: " + payJson);

			// Only the first character is checked; getParam yields an empty string for any key it
			// cannot read, so a malformed body reaches the module lookup with an empty name and
			// fails there.
			if (payJson.startsWith("{"))
			{
				mPaymentChannel = JsonUtil.getParam(payJson, PayChannel);
				String payInfoString = JsonUtil.getParam(payJson, PayParameter);

				mOrderNum = JsonUtil.getParam(payJson, PayOrderNum);

				// The pay module is loaded by its class name from the payload
				String moduleName = JsonUtil.getParam(payJson, PayModule);
				String classNamePath = "com.brarenor.module." + moduleName;
				try
				{
					// Null, empty and non-identifier names are rejected. A '.' fails the check, so
					// the class always sits directly in com.brarenor.module.
					if (isModuleName(moduleName))
					{
						// Passing false loads the class without running its static initializers; a
						// class that is not a PayModule is never instantiated and leaves
						// mPayModule null. Example: module "abc" resolves to
						// com.brarenor.module.abc.
						Class<?> moduleClass = Class.forName(classNamePath, false, CILPayActivity.class.getClassLoader());
						if (PayModule.class.isAssignableFrom(moduleClass))
						{
							mPayModule = (PayModule) moduleClass.newInstance();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (mPayModule == null)
				{
					// Reached for an unknown class, a non-PayModule class or a failing
					// constructor; an empty name gives the detail " is not added".
					returnResult("fail", moduleName + " is not added");
				}
				else
				{
					mPayModule.pay(this, mOrderNum, mPaymentChannel, payInfoString);
				}
			}
			else
			{
				returnResult("fail", "tn error");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			returnResult("fail", "tn error");
		}

	}

	@Override
	protected void onDestroy()
	{
		if (mPayModule != null)
			mPayModule.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mPayModule != null)
			mPayModule.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mLoadView.endLoading();
		if (mPayModule != null)
			mPayModule.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mPayModule != null)
			mPayModule.onResume();
	}

	private static boolean isModuleName(String name)
	{
		if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++)
		{
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Sends state, detail, order number and channel back as a JSON string under "pay_result" with
	 * result code 200, then finishes; on the non-JSON path order number and channel were never
	 * read and stay null.
	 */
	private void returnResult(String state, String errorDetail)
	{

		ResultJson tempResultJsonBuilder = new ResultJson();
		tempResultJsonBuilder.putString("state", state);
		tempResultJsonBuilder.putString("errorDetail", errorDetail);
		tempResultJsonBuilder.putString("orderNum", mOrderNum);
		tempResultJsonBuilder.putString("chcd", mPaymentChannel);
		mIntent.putExtra("pay_result", tempResultJsonBuilder.getJson().toString());
		setResult(200, mIntent);
		finish();
	}

	// Back key is ignored during the first 6 seconds after start
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			long secondTime = System.currentTimeMillis();
			Log.e(TAG, "secondTime - firstTime:" + (secondTime - firstTime));
			// A press 4000 ms after onCreate returns false without reaching super, so the activity
			// stays open.
			if (secondTime - firstTime < 6000)
			{

				return false;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
