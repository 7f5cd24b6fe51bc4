package acts;

import android.os.Bundle;

import born.game.HwBlowFrag;
import born.game.HwRankFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     吹一吹
 */
public class Hwb_BlowAct extends Hwb_CheckPermissionsAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("blow", 0) == 1) {
            showRoot(new HwRankFrag());
        } else {
            showRoot(new HwBlowFrag());
        }
    }
}
