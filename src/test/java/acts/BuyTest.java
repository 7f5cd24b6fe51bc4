package acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.brarenor.activity.CILPayActivity;
import com.jiangteng.fjtljy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import born.main.HwCardFrag;
import dialog.Hwl_VipDialog;
import frags.pay.Hwe_OrderFrag;
import libs.model.Hwh_UserModel;
import pay.Pay;
import sers.Hwe_UpSer;
import support.AppTest;

public class BuyTest extends AppTest {

    @Test
    public void vipOrderStaysUnpaidUntilTheServerMarksItPaid() throws Exception {
        // A new man buys, so no seed user becomes VIP for later tests.
        String uid = field(call("user/register", null, "gender", "1"), "id");
        try {
            Activity main = logIn(uid, "");
            waitFor(() -> main.findViewById(R.id.h_u_vip).hasOnClickListeners());
            main.findViewById(R.id.h_u_vip).performClick();
            ActivityController<Hwb_BuyAct> buy = Robolectric.buildActivity(Hwb_BuyAct.class, started(main, Hwb_BuyAct.class.getName())).setup();
            FragmentActivity act = buy.get();
            // The VIP page is index 1 of the pager.
            waitFor(() -> ((ViewPager) act.findViewById(R.id.viewpager)).getCurrentItem() == 1);
            // The first product is the 1-month VIP at 69.
            frag(act, HwCardFrag.class).getView().findViewById(R.id.h_ll_gp0).performClick();

            View order = orderScreen(act);
            assertEquals("订单详情：1个月VIP  69", ((TextView) order.findViewById(R.id.tv_order_info)).getText().toString());
            order.findViewById(R.id.ll_pay_aly).performClick();
            // No wallet app: the order goes on after the user agrees to pay on the web.
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());

            IntentForResult pay = payStarted(act);
            // Here the pay screen finishes at once and reports a failed state.
            Activity cil = Robolectric.buildActivity(CILPayActivity.class, pay.intent).create().get();
            assertTrue(cil.isFinishing());
            Intent result = shadowOf(cil).getResultIntent();
            JSONObject answer = new JSONObject(result.getStringExtra("pay_result"));
            assertEquals("fail", answer.getString("state"));
            // Pausing, delivering the result and resuming mimic a return from the pay screen. 200
            // is the same code the pay screen sets (see payResult).
            buy.pause();
            shadowOf(act).receiveResult(pay.intent, 200, result);
            buy.resume();
            waitFor(() -> !loading.isShowing());
            assertFalse(act.isFinishing());
            // A failed payment leaves the user non-VIP and the buy screen open.
            assertFalse(Hwh_UserModel.getInstance().isVip());

            // The provider's notice reaches the server; the next return finds the order paid.
            assertTrue(server.markPaid(answer.getString("orderNum")));
            // Each resume checks the order again.
            buy.pause().resume();
            waitFor(() -> Hwh_UserModel.getInstance().isVip());
            assertTrue(act.isFinishing());
        } finally {
            call("user/destroy", token(uid), "id", uid);
        }
    }

    @Test
    public void buyScreensRouteByPageKindAndPayWay() throws Exception {
        Activity main = logIn("2121001", "123456");
        waitFor(() -> main.findViewById(R.id.h_u_gift).hasOnClickListeners());
        main.findViewById(R.id.h_u_gift).performClick();
        // The gift button opens the pager at page 0.
        FragmentActivity buy = Robolectric.buildActivity(Hwb_BuyAct.class, started(main, Hwb_BuyAct.class.getName())).setup().get();
        ViewPager pager = buy.findViewById(R.id.viewpager);
        waitFor(() -> buy.findViewById(R.id.tv_pay_vip) != null);
        assertEquals(0, pager.getCurrentItem());
        buy.findViewById(R.id.tv_pay_vip).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);
        frag(buy, HwCardFrag.class).getView().findViewById(R.id.tv_pay_server).performClick();
        // The service button opens the chat with user 1000001.
        assertEquals("1000001", started(buy, Hwb_ChatAct.class.getName()).getStringExtra("uid"));

        // A chosen product opens its order screen at once; with the wallet app the order goes
        // straight to the payment channel, and WeChat (support 0) opens the H5 page.
        new Hwl_VipDialog(main).showMsg("开通VIP");
        // Confirming the VIP dialog opens a buy screen with the 3-month VIP at 99.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pay_ok).performClick();
        ActivityController<Hwb_BuyAct> order = Robolectric.buildActivity(Hwb_BuyAct.class, started(main, Hwb_BuyAct.class.getName())).setup();
        View screen = orderScreen(order.get());
        assertEquals("订单详情：3个月VIP  99", ((TextView) screen.findViewById(R.id.tv_order_info)).getText().toString());
        // the fee guide and the Alipay guide are links on the order screen
        screen.findViewById(R.id.tv_order_back).performClick();
        Activity fee = Robolectric.buildActivity(Hwb_SetAct.class, started(order.get(), Hwb_SetAct.class.getName())).setup().get();
        waitFor(() -> fee.findViewById(R.id.tv_text_body) != null);
        assertEquals("收费说明", ((TextView) fee.findViewById(R.id.title_tv_0)).getText().toString());
        screen.findViewById(R.id.tv_aly_guide).performClick();
        assertEquals(2, started(order.get(), Hwe_UpSer.class.getName()).getIntExtra("UpAct", 0));
        PackageInfo wallet = new PackageInfo();
        // With this package installed the wallet app counts as present, so no web prompt comes
        // first.
        wallet.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        screen.findViewById(R.id.ll_pay_aly).performClick();
        // tn is Base64-encoded JSON.
        JSONObject tn = new JSONObject(new String(Base64.decode(payStarted(order.get()).intent.getStringExtra("tn"), Base64.DEFAULT)));
        assertEquals("4", tn.getString("para"));
        screen.findViewById(R.id.ll_pay_wx).performClick();
        Intent h5 = started(order.get(), Intent.ACTION_VIEW);
        // The H5 page is served by the local test server.
        assertTrue(h5.getDataString().startsWith("http://localhost:" + server.port() + "/api/v1/pay/result/"));
        order.get().onBackPressed();
        assertTrue(order.get().isFinishing());
    }

    @Test
    public void payScreenFailsOnAMissingModuleAndOnABadTn() throws Exception {
        JSONObject r = payResult("{\"chcd\":\"alipay\",\"module\":\"NoSuchPay\",\"orderNum\":\"o1\"}");
        assertEquals("fail", r.getString("state"));
        assertEquals("NoSuchPay is not added", r.getString("errorDetail"));
        assertEquals("o1", r.getString("orderNum"));
        // Text that is not JSON fails with the same error as a missing module's would not. It
        // gives "tn error".
        assertEquals("tn error", payResult("order o1").getString("errorDetail"));
        // "%%" is not Base64.
        Intent notBase64 = new Intent().putExtra("tn", "%%");
        Activity cil = Robolectric.buildActivity(CILPayActivity.class, notBase64).create().get();
        assertEquals("tn error", new JSONObject(shadowOf(cil).getResultIntent().getStringExtra("pay_result")).getString("errorDetail"));
    }

    private static JSONObject payResult(String payload) throws Exception {
        // The payload is UTF-8 text, Base64-encoded, as the pay screen expects in tn.
        Intent tn = new Intent().putExtra("tn", Base64.encodeToString(payload.getBytes("UTF-8"), Base64.DEFAULT));
        Activity cil = Robolectric.buildActivity(CILPayActivity.class, tn).create().get();
        assertTrue(cil.isFinishing());
        assertEquals(200, shadowOf(cil).getResultCode());
        return new JSONObject(shadowOf(cil).getResultIntent().getStringExtra("pay_result"));
    }

    /** Waits for the app to start the activity of that class or action, passing over others. */
    private static Intent started(Activity act, String name) throws Exception {
        final Intent[] i = new Intent[1];
        // getNextStartedActivity consumes the queue, so any intents skipped here are gone for
        // later calls.
        waitFor(() -> (i[0] = shadowOf(act).getNextStartedActivity()) != null && (name.equals(i[0].getAction())
                || i[0].getComponent() != null && name.equals(i[0].getComponent().getClassName())));
        return i[0];
    }

    private static IntentForResult payStarted(Activity act) throws Exception {
        final IntentForResult[] i = new IntentForResult[1];
        // Only intents started with Pay.PayCode count as the payment.
        waitFor(() -> (i[0] = shadowOf(act).getNextStartedActivityForResult()) != null && i[0].requestCode == Pay.PayCode);
        assertEquals(CILPayActivity.class.getName(), i[0].intent.getComponent().getClassName());
        return i[0];
    }

    private static View orderScreen(FragmentActivity act) throws Exception {
        // The fragment can be attached before its view exists, so the wait covers both.
        waitFor(() -> frag(act, Hwe_OrderFrag.class) != null && frag(act, Hwe_OrderFrag.class).getView() != null);
        return frag(act, Hwe_OrderFrag.class).getView();
    }
}
