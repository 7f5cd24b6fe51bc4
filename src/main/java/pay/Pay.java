package pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brarenor.activity.CILPayActivity;

import libs.utils.SdcardUtil;

/**
 * <功能描述>     支付
 * The order string from the server goes as "tn" to the payment channel screen, whose result
 * comes back to the activity under PayCode.
 */
public class Pay {

    /**
     * Match this request code in the caller's onActivityResult to read the payment result.
     */
    public static final int PayCode = 2200;

    public static boolean checkAliPayInstalled(Context context) {
        // Only tells whether the Alipay app is present; startPay does not check it.
        return SdcardUtil.isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static void startPay(Activity activity, String order) {
        activity.startActivityForResult(new Intent(activity, CILPayActivity.class).putExtra("tn", order), PayCode);
    }
}
