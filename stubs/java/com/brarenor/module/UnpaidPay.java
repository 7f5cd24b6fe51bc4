// Stand-in for the payment channel's billing module (loaded by CILPayActivity by the name in the
// order): the billing service cannot be reached here, so every order is answered as not paid, in
// the result form CILPayActivity gives its caller. Only the server marks an order paid.
package com.brarenor.module;

import android.app.Activity;
import android.content.Intent;

import com.brarenor.activity.PayModule;
import com.brarenor.util.ResultJson;

public class UnpaidPay implements PayModule {

    @Override
    public void pay(Activity activity, String orderNum, String chcd, String para) {
        ResultJson result = new ResultJson();
        result.putString("state", "fail");
        result.putString("errorDetail", "unpaid");
        result.putString("orderNum", orderNum);
        result.putString("chcd", chcd);
        activity.setResult(200, activity.getIntent().putExtra("pay_result", result.getJson().toString()));
        activity.finish();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
