package sers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import libs.entitys.ConstentValue;
import libs.entitys.struct.Hwh_ServerResult;
import libs.model.Hwh_UserModel;
import ydv.ints.Hwa_BaseA;

/**
 * <功能描述>     版本更新
 * Without extras it asks for the update the server names and hands its apk to Hwe_DownSer;
 * with "UpAct" 2 it shows the payment guide.
 */
public class Hwe_UpSer extends Hwa_BaseA implements View.OnClickListener {

    private TextView tInfo;

    /**
     * Built on the main thread during field setup, so handleMessage runs there and may touch
     * tInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1000: a part of the apk arrived, 1001: the download is complete.
            tInfo.setText(msg.what == 1001 ? "下载完成" : "正在下载…");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        tInfo = new TextView(this);
        layout.addView(tInfo);
        // Mode 2 shows only the guide text, with no update button.
        if (getIntent().getIntExtra(ConstentValue.UpAct, 0) == 2) {
            tInfo.setText("支付指引：在订单页选择支付宝或微信，按提示完成支付，支付后返回应用即可。");
        } else {
            Hwh_ServerResult up = Hwh_UserModel.getInstance().getUp();
            // A null getUp leaves the version name blank.
            tInfo.setText("发现新版本 " + (up == null ? "" : up.getUname()) + "，请更新后使用");
            Button button = new Button(this);
            button.setText("立即更新");
            button.setOnClickListener(this);
            layout.addView(button);
        }
        setContentView(layout);
    }

    /**
     * The button exists only in update mode. getUp is read again here and must not be null by now.
     */
    @Override
    public void onClick(View v) {
        // Registered before the service starts so Hwe_DownSer's progress messages reach this
        // screen's text.
        Hwh_UserModel.getInstance().setProcessor(mHandler);
        startService(new Intent(this, Hwe_DownSer.class)
                .putExtra(ConstentValue.Action_Install, Hwh_UserModel.getInstance().getUp().getUrl())
                .putExtra("show_process", true));
    }
}
