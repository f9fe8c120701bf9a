package com.dallavan.baselib.view.picker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Picks one of a list of options; the listener gets the chosen index as options1 (the other two
 * are 0, there being one wheel).
 */
public class OptionsPicker<T> extends BasePicker {

    private ArrayList<T> options = new ArrayList<>();
    private int selectedIndex;
    private NumberPicker wheel;
    private OnOptionsSelectListener listener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int option3);
    }

    public OptionsPicker(Context context) {
        super(context);
    }

    public void setOptions(ArrayList<T> options) {
        this.options = options;
    }

    /**
     * Linkage ties a second wheel to the first; with a single list there is none to tie.
     */
    public void setLinkage(boolean linkage) {
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout wheelLayout) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        int max = Math.max(labels.length - 1, 0);
        wheel = addWheel(wheelLayout, 0, max, Math.min(Math.max(selectedIndex, 0), max));
        if (labels.length > 0) {
            wheel.setDisplayedValues(labels);
        }
    }

    @Override
    protected void onConfirm() {
        if (listener != null && !options.isEmpty()) {
            selectedIndex = wheel.getValue();
            listener.onOptionsSelect(selectedIndex, 0, 0);
        }
    }
}
