/*
 * Counterpart of the crtime listener that writes rm.rrtime instead. A picked date is shown with a
 * 00:00 time, then a clock dialog opens. When the user confirms, the date and chosen time are set
 * in the shared Calendar and stored as milliseconds.
 */
package hu.calreno.ladiesdiary.module;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.helpers.ClockPickerDialog;

import java.util.Calendar;

class ReminderRrtimeDateListener implements DatePickerDialog.OnDateSetListener {
    final TextView changeTime;
    final Calendar helper;
    boolean firsttime;
    final ReminderModule rm;


    ReminderRrtimeDateListener(ReminderModule rm, TextView changeTime, Calendar helper) {
        this.rm = rm;
        this.changeTime = changeTime;
        this.helper = helper;
        this.firsttime = true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The guard makes later onDateSet calls on this instance do nothing. Without it, each call
        // would open another clock dialog.
        if (firsttime) {
            firsttime = false;
            changeTime.setText(String.format(rm.context.getString(R.string.LD382), year, monthOfYear + 1, dayOfMonth, 0, 0));

            ClockPickerDialog clockd = new ClockPickerDialog(rm.context, rm.context.getString(R.string.LD133), rm.clockdialogHours, rm.clockdialogMinutes, 0, 0);
            clockd.setDone((v) -> {
                helper.set(year, monthOfYear, dayOfMonth, clockd.getSelectedHour(), clockd.getSelectedMinute());
                // rrtime changes only when done is pressed; if the clock dialog is left without
                // it, rrtime keeps its previous value even though the text already shows the new
                // date.
                rm.rrtime = helper.getTimeInMillis();
                changeTime.setText(String.format(rm.context.getString(R.string.LD382), year, monthOfYear + 1, dayOfMonth, clockd.getSelectedHour(), clockd.getSelectedMinute()));
                clockd.dismiss();
            });
            clockd.show();
        }
    }
}
