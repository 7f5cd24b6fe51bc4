package acts;

import android.os.Bundle;

import born.join.Xmm_LoginFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     登录注册
 */
public class Hwb_LoginAct extends Hwb_CheckPermissionsAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRoot(new Xmm_LoginFrag());
    }
}
