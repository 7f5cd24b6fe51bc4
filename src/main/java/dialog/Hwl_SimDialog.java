/*
 * Base for the other dialogs: it builds a full-screen styled Dialog from a layout resource,
 * enables closing on outside touch by default, and creates the Hwf_ActUtil that subclasses use to
 * open screens.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.jiangteng.fjtljy.R;

import sers.Hwf_ActUtil;

public class Hwl_SimDialog {
    /**
     * Created once in the constructor and shared with subclasses, which look up views in it and
     * dismiss it.
     */
    protected Dialog mDialog;
    protected Hwf_ActUtil actUtil;

    public Hwl_SimDialog(Activity act, int layout) {
        mDialog = new Dialog(act, R.style.Dialog_Fullscreen);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.getAttributes();
        mDialog.setContentView(layout);
        actUtil = new Hwf_ActUtil(act);
    }

    public void show() {
        // Skips the call when the dialog is already visible, so repeated show() calls do nothing.
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public boolean isDialogShow() {
        return mDialog != null && mDialog.isShowing();
    }
}
