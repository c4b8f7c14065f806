/*
 * Lays out three NumberPicker wheels side by side, in the order hour, minute, second. Tests read
 * the wheels back by that child order, index 0 to 2. Each getter returns its wheel's value as it
 * stands.
 */
package com.alderix.videompthree.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks hours (0 to 23), minutes and seconds (0 to 59), one wheel each, side by side.
 */
public class TimePicker extends LinearLayout {

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public TimePicker(Context context, int hour, int minute, int seconds) {
        super(context);
        setOrientation(HORIZONTAL);
        // The order of these three calls fixes the child indexes, hour at 0, minute at 1 and
        // second at 2, which the tests' getChildAt calls rely on.
        hourPicker = addPicker(context, 23, hour);
        minutePicker = addPicker(context, 59, minute);
        secondPicker = addPicker(context, 59, seconds);
    }

    private NumberPicker addPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        // The range is set before setValue, so the given value is placed within 0 to max rather
        // than within the picker's default range.
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker);
        return picker;
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public int getCurrentSeconds() {
        return secondPicker.getValue();
    }
}
