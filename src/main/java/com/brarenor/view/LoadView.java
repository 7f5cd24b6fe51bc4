package com.brarenor.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 支付时显示的加载框
 */
public class LoadView {
	private ProgressBar mProgress;

	/**
	 * Starts hidden and has no parent; the caller adds getLoadingView() to its own layout.
	 */
	public LoadView(Activity activity) {
		mProgress = new ProgressBar(activity);
		mProgress.setVisibility(View.GONE);
	}

	public View getLoadingView() {
		return mProgress;
	}

	public void startLoading() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void endLoading() {
		mProgress.setVisibility(View.GONE);
	}
}
