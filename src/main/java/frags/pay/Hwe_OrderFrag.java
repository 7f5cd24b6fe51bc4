package frags.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import dialog.Hwl_DisDialog;

import frags.base.Hwc_DialogFrag;

import java.util.HashMap;
import java.util.Random;

import libs.entitys.FragEvents;
import libs.entitys.struct.Hwh_ShowResult;
import libs.model.Hwh_PayModel;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

import pay.Pay;

import sers.Hwe_UpSer;

public class Hwe_OrderFrag extends Hwc_DialogFrag {

    private HashMap<Integer, String> mWxOrders = new HashMap<>();
    private HashMap<Integer, String> mAlyOrders = new HashMap<>();
    private TextView tInfo;
    private Hwh_PayModel payModel;
    private int currentType = 2;
    private String price;
    private TextView mPhone;

    private String[] names;

    private int mNumBuyers = 50;
    private ListView mBuyers;
    private BuyersAdapter mAdapter;
    private boolean mSpShow = false;
    private boolean mClickPay = false;

    private Hwl_DisDialog mPayGuider;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (null != msg.obj)
                        mPhone.setText(msg.obj.toString());
                    break;
                case 0:
                    if (mNumBuyers < Integer.MAX_VALUE) {
                        mNumBuyers++;
                        mAdapter.notifyDataSetChanged();
                        // This reschedules itself every 2 to 4 seconds: nextInt(3) gives 0..2,
                        // plus 2, times 1000 ms. The count grows by one each time.
                        this.sendEmptyMessageDelayed(0, ((int) (new Random().nextInt(3) + 2)) * 1000);
                    }
                    break;
                case 2:
                    Toast.makeText(getActivity(), "支付出现异常，请切换支付方式或联系客服！", Toast.LENGTH_LONG).show();
                    stopLoading();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_order, null);
        initView(view, "选择支付方式");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        mUserModel = Hwh_UserModel.getInstance();
        payModel = Hwh_PayModel.getmInstance();
        names = this.getActivity().getResources().getStringArray(R.array.buy_name);

        tInfo = (TextView) view.findViewById(R.id.tv_order_info);

        // The header is built once from currentType at view creation, with default type 2. Later
        // setPayInfo calls do not rebuild it.
        price = payModel.getPayFee(currentType);
        SpannableStringBuilder builder = new SpannableStringBuilder("订单详情：" + payModel.getPayLabel(currentType) + "  " + price);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // The builder ends with the price, so its last price.length() characters are exactly the
        // price.
        builder.setSpan(redSpan, builder.length() - price.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tInfo.setText(builder);

        // Platform 1 hides the WeChat row and 2 hides the Alipay row; any other value keeps both.
        switch (mUserModel.getPayPlatform()) {
            case 1:
                view.findViewById(R.id.ll_pay_wx).setVisibility(View.GONE);
                break;
            case 2:
                view.findViewById(R.id.ll_pay_aly).setVisibility(View.GONE);
                break;
        }

        view.findViewById(R.id.ll_pay_wx).setOnClickListener(this);
        view.findViewById(R.id.ll_pay_aly).setOnClickListener(this);
        view.findViewById(R.id.tv_order_back).setOnClickListener(this);
        view.findViewById(R.id.tv_aly_guide).setOnClickListener(this);

        mPhone = (TextView) view.findViewById(R.id.tv_cash_phone);
        mPhone.setOnClickListener(this);

        mBuyers = (ListView) view.findViewById(R.id.lv_order_buys);
        mAdapter = new BuyersAdapter();
        mBuyers.setAdapter(mAdapter);

        mPayGuider = new Hwl_DisDialog(getActivity(), mUserModel.getPayPlatform() == 4, this);

        Hwj_HttpUtils.get("https://backend.example/api/v1/user/show/status", new Hwj_ResultCallback<Hwh_ShowResult>() {
            @Override
            public void onSuccess(Hwh_ShowResult response) {
                // The phone goes through message 10 so the TextView is set inside handleMessage,
                // not in the callback.
                if (response.isRequestOk() && null != mHandler)
                    mHandler.obtainMessage(10, response.getPhone()).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_aly:
                // No break here on purpose: the guide dialog's Alipay button closes the dialog,
                // then runs the same Alipay flow as the main Alipay row.
                mPayGuider.dismiss();
            case R.id.ll_pay_aly:
                if (Pay.checkAliPayInstalled(getActivity())) {
                    showLoading("等待支付…");
                    // A cached order for the current type is reused. Otherwise an order is
                    // requested by event, and setPayOrder stores and pays it when it arrives.
                    if (mAlyOrders.containsKey(currentType)) {
                        pay(mAlyOrders.get(currentType));
                    } else {
                        sendType(FragEvents.Action_ALY_ORDER, currentType);
                    }
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("未检测到支付宝客户端，需要使用网页登录")
                            .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showLoading("等待支付…");
                                    if (mAlyOrders.containsKey(currentType)) {
                                        pay(mAlyOrders.get(currentType));
                                    } else {
                                        sendType(FragEvents.Action_ALY_ORDER, currentType);
                                    }
                                }
                            })
                            .show();
                }
                break;
            case R.id.tv_pay_wait:
                mPayGuider.dismiss();
                break;
            case R.id.ll_pay_wx:
                // Platforms 3 and 4 only show the guide dialog; no order is paid or requested from
                // this row.
                if (mUserModel.getPayPlatform() == 3 || mUserModel.getPayPlatform() == 4) {
                    mPayGuider.show();
                } else {
                    showLoading("等待支付…");
                    // Support 5 always requests a new order and skips the cache. With a cached
                    // order, support 1 pays it through Pay.startPay; any other value opens it as a
                    // URI.
                    if (mUserModel.getPaySupport() == 5) {
                        sendType(FragEvents.Action_WX_OTHER, currentType);
                    } else if (mWxOrders.containsKey(currentType)) {
                        if (mUserModel.getPaySupport() == 1) {
                            pay(mWxOrders.get(currentType));
                        } else {
                            payWx(mWxOrders.get(currentType));
                        }
                    } else {
                        if (mUserModel.getPaySupport() == 0)
                            sendType(FragEvents.Action_WX_H5, currentType);
                        else
                            sendType(FragEvents.Action_WX_ORDER, currentType);
                    }
                }
                break;
            case R.id.tv_pay_guide:
                // No break here on purpose: this closes the guide dialog, then opens the same
                // guide intent as the two cases below.
                mPayGuider.dismiss();
            case R.id.tv_aly_guide:
            case R.id.tv_pay_wx:
                Intent payGuide = new Intent(getActivity(), Hwe_UpSer.class);
                payGuide.putExtra("UpAct", 2);
                getActivity().startActivity(payGuide);
                break;
            case R.id.tv_cash_phone:
                showEdit(mPhone.getText().toString(), "设置返还话费的手机号",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String phone = getEditContent();
                                // Only the length is checked: any 11 characters are accepted and
                                // posted.
                                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                                    mPhone.setText(phone);
                                    setPhone(phone);
                                } else {
                                    Toast.makeText(getActivity(), "请正确填写手机号",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            case R.id.tv_order_back:
                Intent setAct = actUtil.getSetAct();
                setAct.putExtra("FeeGuide", 1);
                getActivity().startActivity(setAct);
                break;
        }
    }

    /**
     * 2111 caches an Alipay order and pays it through the SDK. 2112 and 2113 cache a WeChat order
     * and open it as a URI. Any other code caches it as a WeChat order but pays through the SDK.
     * Action_Pay is sent in every case.
     */
    public void setPayOrder(String order, int msgType) {
        switch (msgType) {
            case 2111:
                mAlyOrders.put(currentType, order);
                pay(order);
                break;
            case 2112:
                mWxOrders.put(currentType, order);
                payWx(order);
                break;
            case 2113:
                mWxOrders.put(currentType, order);
                payWx(order);
                break;
            default:
                mWxOrders.put(currentType, order);
                pay(order);
                break;
        }
        sendEvent(FragEvents.Action_Pay);
    }

    private void setPhone(String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_cash", phone);
        Hwj_HttpUtils.post("https://backend.example/api/v1/user/show/status", new Hwj_ResultCallback<Hwh_ShowResult>() {
            @Override
            public void onSuccess(Hwh_ShowResult response) {
                if (response.isRequestOk())
                    Toast.makeText(getActivity(), "成功设置返还话费的手机号", Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    /**
     * Pay.startPay runs on a worker thread, so a thrown exception is posted to the handler as
     * message 2, which shows the toast and stops loading on the handler's thread. mClickPay is set
     * as soon as the thread starts, whether or not the payment succeeds.
     */
    private void pay(final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Pay.startPay(getActivity(), data);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
        mClickPay = true;
    }

    private void payWx(final String data) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(data));
        startActivity(intent);
        mClickPay = true;
    }

    public void setPayInfo(int type, boolean sp) {
        currentType = type;
        mSpShow = sp;
        // This starts the growth loop of message 0 in the handler.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * The cached orders are dropped only when the result matches the current type, so the next
     * click requests a fresh order. Loading stops either way.
     */
    public void showResult(int result) {
        if (result == currentType) {
            mWxOrders.remove(currentType);
            mAlyOrders.remove(currentType);
        }
        stopLoading();
    }

    @Override
    protected void clickBack() {
        getActivity().onBackPressed();
    }

    /**
     * This is true once any payment attempt has started, and nothing here resets it.
     */
    public boolean getPayStatus() {
        return mClickPay;
    }

    private class BuyersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNumBuyers;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (null == view) {
                // Recycled views are reused, so color, size and padding are set again on every
                // bind.
                view = new TextView(getActivity());
            }
            TextView tInfo = (TextView) view;
            tInfo.setTextColor(Color.WHITE);
            tInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tInfo.setPadding(0, 10, 0, 0);

            String detail = getDetail();
            String sTime = "[" + getName(i) + "]";
            SpannableStringBuilder builder = new SpannableStringBuilder(sTime + "  " + detail);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, 0, sTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tInfo.setText(builder);
            return view;
        }

        private String getName(int position) {
            if (null != names && names.length != 0) {
                // Each row picks one of three consecutive slots, wrapped by the array length. For
                // example, position 4 with random 1 gives 13, which is index 3 with 10 names. The
                // pick is random, so a row's name can change when it is rebound.
                int nameId = position * 3 + new Random().nextInt(3);
                return names[nameId % names.length];
            } else {
                return "小雨";
            }
        }

        private String getDetail() {
            int min = new Random().nextInt(60);
            // A zero minute count is replaced by 10, so the value is always 1 to 59.
            min = min == 0 ? 10 : min;
            int item = new Random().nextInt(6);
            String info;
            switch (item) {
                case 1:
                    info = "1000玫瑰";
                    break;
                case 2:
                    info = "500玫瑰";
                    break;
                case 3:
                    info = "3个月VIP";
                    break;
                case 4:
                    info = "1个月VIP";
                    break;
                // Items 0 and 5 both land here.
                default:
                    info = "终身VIP";
                    break;
            }
            return min + " 分钟前成功充值" + info;
        }
    }
}
