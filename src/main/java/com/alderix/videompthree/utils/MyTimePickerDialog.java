package com.alderix.videompthree.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a TimePicker for hours, minutes and seconds. Set hands the chosen time to the
 * listener; Cancel closes the dialog and hands on nothing.
 */
public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final TimePicker timePicker;
    private final OnTimeSetListener listener;

    /** The picker always counts hours from 0 to 23; the callers ask for the 24-hour view. */
    public MyTimePickerDialog(Context context, String title, OnTimeSetListener listener,
                              int hour, int minute, int seconds, boolean is24HourView) {
        super(context);
        this.listener = listener;
        timePicker = new TimePicker(context, hour, minute, seconds);
        setTitle(title);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, "Set", this);
        setButton(BUTTON_NEGATIVE, "Cancel", this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                    timePicker.getCurrentSeconds());
        }
    }
}
