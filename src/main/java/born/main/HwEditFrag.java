/*
 * Shows an editor for the user's short self-description, prefilled from the cached user info, with
 * a live counter that marks text over 20 characters. Saving checks the length and posts the text
 * under the key interest. On success it writes the text into the cached user info and finishes the
 * host activity; the back button is handed to clickBack.
 */
package born.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.HashMap;

import libs.entitys.struct.Hwg_BaseResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

public class HwEditFrag extends Hwd_EventFrag {
    private TextView count;
    /**
     * Default counter colours, restored whenever the text drops back to 20 characters or fewer.
     */
    private ColorStateList colors;
    private EditText editText;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hw_fg_edit,null);

        initView(view);

        return view;
    }

    protected void initView(View view) {
        view.findViewById(R.id.iv_edit_back).setOnClickListener(this);
        mUserModel = Hwh_UserModel.getInstance();
        editText = (EditText) view.findViewById(R.id.h_e_edit);

        // Read before the watcher is attached; it is only put into the field at the end of
        // initView, and that setText fires the watcher.
        String interest = mUserModel.getUserInfo().getInsterest();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Twenty-one or more characters paint the counter red; the text itself is not cut,
                // so the save handler enforces the limit.
                if (s.length() > 20){
                    HwEditFrag.this.count.setTextColor(Color.RED);
                }else {
                    HwEditFrag.this.count.setTextColor(HwEditFrag.this.colors);
                }

                HwEditFrag.this.count.setText(s.length() + "/20");
            }
        });

        // count and colors must be set before editText.setText below, because that call triggers
        // afterTextChanged, which uses both.
        count = (TextView) view.findViewById(R.id.h_e_count);
        view.findViewById(R.id.h_e_save).setOnClickListener(this);

        colors = this.count.getTextColors();
        if (interest != null){
            editText.setText(interest);
            count.setText(interest.length() + "/20");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.h_e_save:
                // Exactly 20 characters passes; 21 shows the warning and saves nothing.
                if (editText.getText().length() > 20){
                    Toast.makeText(getActivity(), "输入字数最好少于20", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Empty text shows a prompt for input instead of posting.
                if (editText.getText().length() > 0){
                    saveDes();
                }else {
                    Toast.makeText(getActivity(), "请输入您对自己的简要介绍", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_edit_back:
                clickBack();
        }
    }

//    save Description
    private void saveDes(){

        HashMap<String,String> map = new HashMap<>();
        // The map holds only the interest field.
        map.put("interest",editText.getText().toString());

        Hwj_HttpUtils.post("https://api.example/api/v1/user/info/modify", new Hwj_ResultCallback<Hwg_BaseResult>() {
            @Override
            public void onSuccess(Hwg_BaseResult response) {

                // The cached value changes only after the server reports success, so a rejected
                // request leaves the local profile as it was.
                if (response.isRequestOk()){
                    mUserModel.getUserInfo().setInsterest(editText.getText().toString());
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                else {
                    Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Exception e) {
                // Failures only pass through to the base callback; the screen stays open with the
                // unsaved text.
                super.onFailure(e);
            }
        },map);
    }
}
