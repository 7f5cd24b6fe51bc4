package acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;

import born.main.HwPayFrag;
import frags.pay.Hwe_OrderFrag;
import libs.entitys.ConstentValue;
import libs.entitys.FragEvents;
import libs.entitys.struct.Hwg_LoginResult;
import libs.entitys.struct.Hwg_PayResult;
import libs.model.Hwh_PayModel;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;
import libs.nwork.RequestConfig;
import ydv.ints.Hwa_BaseA;

/**
 * <功能描述>     购买
 * kind < 0 shows the products on page "page", otherwise the order screen of that product. The
 * server decides whether an order is paid; VIP and roses come only from its user record.
 */
public class Hwb_BuyAct extends Hwa_BaseA {

    /**
     * Set only when kind < 0; Action_VIP uses it, so that message must come from the product
     * screen.
     */
    private HwPayFrag payFrag;
    private Hwe_OrderFrag orderFrag;
    private Hwh_PayModel payModel;
    //最近下的订单及其商品id
    private String mOrderNo, mPayId;
    /**
     * Set by Action_Pay; onResume then queries the last order, so the check runs when the user
     * returns from the payment app.
     */
    private boolean mCheck = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // FragEvents.setValue maps the raw msg.what to its flag. The order cases pass msg.what
            // on unchanged, so the order screen knows which channel it asked for.
            switch (FragEvents.setValue(msg.what)) {
                case Flag_Order:
                    showOrder(msg.arg1, false);
                    break;
                case FLag_Server:
                    actUtil.openChatAct(ConstentValue.UidService, "在线客服 - 咨询投诉", Hwj_PicManager.getPicUrl("p63016313w"), false);
                    break;
                case Action_VIP:
                    payFrag.changePage(1);
                    break;
                // Each channel has its own order url; both WX_H5 and WX_OTHER share Url_Pay_O.
                case Action_ALY_ORDER:
                    order(RequestConfig.Url_Pay_N, msg.what, msg.arg1);
                    break;
                case Action_WX_ORDER:
                    order(RequestConfig.Url_Pay_P, msg.what, msg.arg1);
                    break;
                case Action_WX_H5:
                case Action_WX_OTHER:
                    order(RequestConfig.Url_Pay_O, msg.what, msg.arg1);
                    break;
                case Action_Pay:
                    // 回到本页时查询订单
                    mCheck = true;
                    break;
                case Action_CHECK_OK:
                    // arg1 goes to getPayType as a decimal string key.
                    if (orderFrag != null) orderFrag.showResult(payModel.getPayType("" + msg.arg1));
                    // The refresh callback uses the application context, so it still applies after
                    // finish().
                    getUserInfo();
                    finish();
                    break;
                case Action_CHECK_FAIL:
                    // -1 makes the order screen show failure.
                    if (orderFrag != null) orderFrag.showResult(-1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payModel = Hwh_PayModel.getmInstance();
        // The model is shared, so the handler is removed in onDestroy; otherwise the model would
        // keep this activity alive.
        payModel.addListener(mHandler);
        int kind = getIntent().getIntExtra("kind", -1);
        if (kind < 0) {
            payFrag = new HwPayFrag();
            payFrag.setListener(mHandler);
            showRoot(payFrag);
            // The pager starts on page 0; it exists once the views are made.
            if (getIntent().getIntExtra("page", 0) == 1) mHandler.sendEmptyMessage(FragEvents.Action_VIP.getFlag());
        } else {
            showOrder(kind, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCheck) checkOrder();
    }

    @Override
    protected void onDestroy() {
        payModel.removeListener(mHandler);
        super.onDestroy();
    }

    /**
     * Opened from an extra, the order screen is the root; from the product list, it is stacked
     * over it. Each call replaces orderFrag, so order callbacks reach the newest one.
     */
    private void showOrder(int type, boolean root) {
        orderFrag = new Hwe_OrderFrag();
        orderFrag.setListener(mHandler);
        orderFrag.setPayInfo(type, false);
        if (root) {
            showRoot(orderFrag);
        } else {
            orderFrag.show(getSupportFragmentManager(), android.R.id.content, "order");
        }
    }

    private void order(String url, final int what, int type) {
        // mOrderNo and mPayId change only on success, so a failed order leaves the previous pair
        // for checkOrder.
        final String id = payModel.getPayId(type);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        Hwj_HttpUtils.post(url, new Hwj_ResultCallback<Hwg_PayResult>() {
            @Override
            public void onSuccess(Hwg_PayResult result) {
                if (result.isRequestOk()) {
                    mOrderNo = result.getOrder();
                    mPayId = id;
                    orderFrag.setPayOrder(result.getWxLink(), what);
                } else {
                    // A rejected order takes the failure path: toast and stop the spinner.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(Hwb_BuyAct.this, "订单创建失败，请稍后重试", Toast.LENGTH_SHORT).show();
                orderFrag.stopLoading();
            }
        }, params);
    }

    private void checkOrder() {
        // Captured now, so the product reported as paid is the one this query was made for.
        final String id = mPayId;
        Hwj_HttpUtils.get(RequestConfig.Url_Check_G + mOrderNo, new Hwj_ResultCallback<Hwg_PayResult>() {
            @Override
            public void onSuccess(Hwg_PayResult result) {
                // status 2 已支付
                if (result.isRequestOk() && result.getStatus() == 2) {
                    payModel.notiPayOk(id);
                } else {
                    payModel.notiPayFailed();
                }
            }

            @Override
            public void onFailure(Exception e) {
                payModel.notiPayFailed();
            }
        });
    }

    /**
     * 付款后重新取用户资料，VIP和玫瑰以服务器为准
     */
    private void getUserInfo() {
        final Hwh_UserModel userModel = Hwh_UserModel.getInstance();
        Hwj_HttpUtils.get(RequestConfig.Url_Info_G + userModel.getUid(), new Hwj_ResultCallback<Hwg_LoginResult>() {
            @Override
            public void onSuccess(Hwg_LoginResult result) {
                if (result.isRequestOk()) userModel.setUserInfo(getApplicationContext(), result.getInfo());
            }
        });
    }
}
