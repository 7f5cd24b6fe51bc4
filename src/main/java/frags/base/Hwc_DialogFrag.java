/*
 * Adds a reusable one-field edit dialog to the fragment base. showEdit fills and shows the dialog,
 * and the caller's ok listener reads the typed text back through getEditContent. etDialog exists
 * only after the first showEdit, so getEditContent must not be called before then.
 */
package frags.base;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jiangteng.fjtljy.R;

/**
 * <功能描述>     对话框
 */
public class Hwc_DialogFrag extends Hwd_EventFrag {

    /**
     * Built on the first showEdit and reused afterwards; each call attaches its own ok listener.
     */
    private AlertDialog editDialog;
    private EditText etDialog;


    /**
     * 显示编辑对话框
     *
     * @param name 初始文本
     * @param hint 提示文本
     * @param ok   确定按钮回调
     */
    protected void showEdit(String name, String hint, DialogInterface.OnClickListener ok) {
        if (editDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contentView = inflater.inflate(R.layout.hw_dg_edit, null);
            etDialog = (EditText) contentView.findViewById(R.id.et_dialog);

            editDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setView(contentView).create();

        }
        // Set on every call, replacing the previous listener, so each showing reports to the
        // caller that opened it.
        editDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", ok);
        // A null or empty name clears the field rather than leaving text from the previous use;
        // the hint below follows the same rule.
        if (TextUtils.isEmpty(name)) {
            etDialog.setText("");
        } else {
            etDialog.setText(name);
        }
        if (TextUtils.isEmpty(hint)) {
            etDialog.setHint("");
        } else {
            etDialog.setHint(hint);
        }
        // Puts the cursor at the end of the prefilled text.
        etDialog.setSelection(etDialog.getText().length());
        editDialog.show();
    }

    /**
     * 获取dialog内容
     */
    protected String getEditContent() {
        return etDialog.getText().toString();
    }

}
