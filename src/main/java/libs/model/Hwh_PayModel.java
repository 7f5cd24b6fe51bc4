/*
 * Holds a fixed table of six payment options and broadcasts payment results to registered
 * Handlers. Options are stored as three parallel lists, so one position gives an id, a fee and a
 * label. Positions wrap modulo 6, and getPayType maps an id back to its position.
 */
package libs.model;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;

import libs.entitys.FragEvents;

public class Hwh_PayModel {
    private static Hwh_PayModel mInstance;

    /**
     * Index i in all three lists describes one option; for example, position 3 is id "6" with fee
     * "299".
     */
    private final ArrayList<String> mTypeIDs = new ArrayList<>(Arrays.asList("1", "2", "3", "6", "4", "5"));
    private final ArrayList<String> mTypeFees = new ArrayList<>(Arrays.asList("299", "99", "79", "299", "99", "69"));
    private final ArrayList<String> mTypeLabels = new ArrayList<>(Arrays.asList("终身VIP", "1000玫瑰", "500玫瑰", "终身VIP", "3个月VIP", "1个月VIP"));

    private ArrayList<Handler> mListenerList = new ArrayList<>();

    public static Hwh_PayModel getmInstance() {
        synchronized (Hwh_PayModel.class) {
            if (mInstance == null) {
                mInstance = new Hwh_PayModel();
            }
        }
        return mInstance;
    }

    private Hwh_PayModel() {

    }

    public void addListener(Handler handler) {
        // Registering the same Handler twice has no effect, so each Handler gets one message per
        // notification.
        if (!mListenerList.contains(handler)) {
            mListenerList.add(handler);
        }
    }

    public void removeListener(Handler handler) {
        mListenerList.remove(handler);
    }

    public void notiPayOk(String type) {
        for (Handler handler : mListenerList) {
            // type must parse as an int, which is passed as arg1 of the success message.
            handler.obtainMessage(FragEvents.Action_CHECK_OK.getFlag(), Integer.valueOf(type), 0).sendToTarget();
        }
    }

    public void notiPayFailed() {
        for (Handler handler : mListenerList) {
            handler.sendEmptyMessage(FragEvents.Action_CHECK_FAIL.getFlag());
        }
    }

    public String getPayId(int position) {
        // A non-negative position wraps, so 7 maps to index 1 and gives id "2".
        return mTypeIDs.get(position % 6);
    }

    public String getPayFee(int position) {
        return mTypeFees.get(position % 6);
    }

    public String getPayLabel(int position) {
        return mTypeLabels.get(position % 6);
    }

    public int getPayType(String oldType) {
        // Unknown ids map to position 0; for example, "6" maps to 3.
        if (mTypeIDs.contains(oldType)) {
            return mTypeIDs.indexOf(oldType);
        }
        return 0;
    }
}
