// Stand-in for Android-PickerView's WheelView: a one-column wheel on the platform NumberPicker.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

public class WheelView extends NumberPicker {
    private boolean cyclic;
    private OnItemSelectedListener itemSelectedListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean changedWhileScrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Report an item once the wheel has settled on it, not every item a fling passes.
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    notifySelected();
                } else {
                    changedWhileScrolling = true;
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                scrollState = state;
                if (state == OnScrollListener.SCROLL_STATE_IDLE && changedWhileScrolling) {
                    changedWhileScrolling = false;
                    notifySelected();
                }
            }
        });
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        int count = adapter.getItemsCount();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(adapter.getItem(i));
        }
        // Displayed values must be cleared before the range shrinks below their number.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        // Older NumberPickers reset wrapping whenever the range changes.
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    private void notifySelected() {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(getValue());
        }
    }
}
