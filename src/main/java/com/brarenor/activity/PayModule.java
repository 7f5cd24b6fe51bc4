package com.brarenor.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 支付通道模块。实现类放在 com.brarenor.module 下，并且要有公开的无参构造，CILPayActivity
 * 按类名加载，再把自己的生命周期转给它
 */
public interface PayModule
{
	void pay(Activity activity, String orderNum, String chcd, String para);

	void onDestroy();

	/**
	 * Forwarded from the host activity, for screens the module starts for a result.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onPause();

	void onResume();
}
