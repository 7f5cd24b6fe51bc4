package acts;

import android.os.Bundle;

import born.main.HwPayFrag;
import ydv.ints.Hwa_BaseA;

/**
 * <功能描述>     购买
 */
public class Hwb_BuyAct extends Hwa_BaseA {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRoot(new HwPayFrag());
    }
}
