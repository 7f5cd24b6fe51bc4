/*
 * Full-screen popup menu with two fixed items and an optional third, which reports the tapped
 * item's position to an OnPopupItemClickLis. Each item handler dismisses the popup before it calls
 * the listener. A tap on the inflated root that no child consumes also dismisses it. The showShare
 * flag decides whether the third item and its divider are shown and given a listener.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jiangteng.fjtljy.R;

import widget.views.NoDoubleClickListener;

public class PopupDoPickDialog extends PopupWindow {


    public PopupDoPickDialog(Context context, final OnPopupItemClickLis l, boolean showShare) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.hw_layout_pick, null);

        // Taps that reach the root view, outside the items, close the menu.
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Positions start at 1: btn_1 reports 1, btn_2 reports 2 and btn_3 reports 3. A null
        // listener is allowed, and then an item only closes the menu.
        mMenuView.findViewById(R.id.btn_1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
                if (l != null) {
                    l.onPopupItemClick(v, 1);
                }
            }
        });

        mMenuView.findViewById(R.id.btn_2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
                if (l != null) {
                    l.onPopupItemClick(v, 2);
                }
            }
        });

        if (showShare) {
            mMenuView.findViewById(R.id.btn_3_line).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.btn_3).setVisibility(View.VISIBLE);
            mMenuView.findViewById(R.id.btn_3).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    dismiss();
                    if (l != null) {
                        l.onPopupItemClick(v, 3);
                    }
                }
            });

        } else {
            // GONE rather than INVISIBLE, so the hidden item and its line take no space. btn_3
            // gets no listener in this case.
            mMenuView.findViewById(R.id.btn_3_line).setVisibility(View.GONE);
            mMenuView.findViewById(R.id.btn_3).setVisibility(View.GONE);
        }

        this.setContentView(mMenuView);

        // MATCH_PARENT in both directions makes the popup cover the window, so the background with
        // alpha 0x7f dims everything behind the menu.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);

        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x7f000000));
    }

}
