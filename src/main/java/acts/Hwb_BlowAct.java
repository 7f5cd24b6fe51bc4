package acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Random;

import born.game.HwBlowFrag;
import born.game.HwRankFrag;
import born.game.HwResultFrag;
import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.model.Hwh_UserModel;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     吹一吹
 * "blow" = 1 shows the ranking, otherwise the game; the game sends 0 (arg1 = score) at the end of
 * a round, the result screen 1 to play again.
 */
public class Hwb_BlowAct extends Hwb_CheckPermissionsAct {

    /**
     * Set only when the game is shown; HwRankFrag gets no listener, so messages 0 and 1 reach this
     * handler only through the game branch.
     */
    private HwBlowFrag blowFrag;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // 从缓存的异性用户里挑一个，取法同 HwAdviceFrag
                    Hwh_UserModel model = Hwh_UserModel.getInstance();
                    Hwg_CacheData data = model.getCache(Hwb_BlowAct.this);
                    List<Hwg_InfoEntity> list = data == null ? model.getCacheList()
                            : model.getGender() == 0 ? data.getMl() : data.getWl();
                    // Without cache data it falls back to getCacheList(); gender 0 takes getMl(),
                    // any other value getWl(). A null or empty list passes null as the user.
                    HwResultFrag result = new HwResultFrag();
                    // The score is the 能力值 itself, the scale of HwRankFrag's values.
                    result.setResult(msg.arg1, list == null || list.isEmpty() ? null : list.get(new Random().nextInt(list.size())));
                    result.setListener(mHandler);
                    result.show(getSupportFragmentManager(), android.R.id.content, "result");
                }
                break;
                case 1:
                    // The result has popped itself; the game was never paused, so it starts here.
                    blowFrag.restart();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAudioPermission();
        // Any value but 1, including a missing extra, opens the game.
        if (getIntent().getIntExtra("blow", 0) == 1) {
            showRoot(new HwRankFrag());
        } else {
            blowFrag = new HwBlowFrag();
            blowFrag.setListener(mHandler);
            showRoot(blowFrag);
        }
    }
}
