package acts;

import android.os.Bundle;

import frags.home.Hwe_SettingFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     设置与资料页
 */
public class Hwb_SetAct extends Hwb_CheckPermissionsAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRoot(new Hwe_SettingFrag());
    }
}
