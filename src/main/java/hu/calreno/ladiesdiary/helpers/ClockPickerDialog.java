/*
 * Shows an hour wheel and a minute wheel in a dialog pinned to the bottom of the screen, and reads
 * the chosen time back as integers. Both constructors inflate the same layout and fill the wheels
 * with default zero-padded lists or caller lists. They then preselect a position and call
 * placeAtBottom, which also makes the cancel image close the dialog. Callers attach the confirm
 * action with setDone and read getSelectedHour and getSelectedMinute inside it.
 */
package hu.calreno.ladiesdiary.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;

public class ClockPickerDialog extends Dialog {

    /**
     * Public and also exposed through getters; assigned only by the constructors.
     */
    public WheelPicker hour, minute;

    /**
     * hip and mip are wheel positions; in the default lists a position equals its value, so 7
     * selects "07". A null argument leaves the wheel's own initial selection.
     */
    public ClockPickerDialog(Context context, String title, Integer hip, Integer mip) {
        super(context);

        // The no-title feature must be requested before setContentView, so these two calls cannot
        // be swapped.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.picker_clock);
        ((TextView) findViewById(R.id.title)).setText(title);

        hour = findViewById(R.id.hour);
        minute = findViewById(R.id.minute);
        setDefaultHourData();
        setDefaultMinuteData();
        if (hip != null)
            hour.setSelectedItemPosition(hip);
        if (mip != null)
            minute.setSelectedItemPosition(mip);
        placeAtBottom(this);
    }

    /**
     * When a custom list is given, hip and mip are times, not positions: they are zero-padded and
     * looked up by text, so the list must hold strings such as "07". Without a list they are
     * treated as positions in the default lists.
     */
    public ClockPickerDialog(Context context, String title, ArrayList hours, ArrayList minutes, Integer hip, Integer mip) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.picker_clock);
        ((TextView) findViewById(R.id.title)).setText(title);

        hour = findViewById(R.id.hour);
        minute = findViewById(R.id.minute);
        if (hours != null)
            hour.setData(hours);
        else
            setDefaultHourData();
        if (minutes != null)
            minute.setData(minutes);
        else
            setDefaultMinuteData();
        if (hip != null) {
            if (hours == null)
                hour.setSelectedItemPosition(hip);
            else {
                // For hip = 7 this searches for "07"; for hip = 14 it searches for "14".
                String value = hip < 10 ? "0"+hip.toString() : hip.toString();
                int index = hours.indexOf(value);
                hour.setSelectedItemPosition(index);
            }
        }
        if (mip != null) {
            if (minutes == null)
                minute.setSelectedItemPosition(mip);
            else {
                // A custom minute list is searched by zero-padded text, as the hours are.
                String value = mip < 10 ? "0"+mip.toString() : mip.toString();
                minute.setSelectedItemPosition(minutes.indexOf(value));
            }
        }
        placeAtBottom(this);
    }

    /**
     * Builds "00" to "23", so each item's index equals its hour.
     */
    private void setDefaultHourData() {
        ArrayList<String> data = new ArrayList<>();
        for (int i=0; i<24; i++) {
            if (i <10) data.add("0"+String.valueOf(i));
            else data.add(String.valueOf(i));
        }
        hour.setData(data);
    }

    private void setDefaultMinuteData() {
        ArrayList<String> data = new ArrayList<>();
        for (int i=0; i<60; i++) {
            if (i <10) data.add("0"+String.valueOf(i));
            else data.add(String.valueOf(i));
        }
        minute.setData(data);
    }

    public void setHour(int item) {
        getHour().setSelectedItemPosition(item);
    }

    public void setMinute(int item) {
        getMinute().setSelectedItemPosition(item);
    }

    public void setDone(View.OnClickListener listener) {
        ((ImageView)findViewById(R.id.done)).setOnClickListener(listener);
    }

    /**
     * Replaces the listener that placeAtBottom set in the constructor, which only cancelled the
     * dialog.
     */
    public void setCancel(View.OnClickListener listener) {
        ((ImageView)findViewById(R.id.cancel)).setOnClickListener(listener);
    }

    public WheelPicker getHour() {
        return hour;
    }

    public WheelPicker getMinute() { return minute; }

    /**
     * Parses the text at the current position, so "07" yields 7; every item must be a numeric
     * String, or the cast or the parse throws.
     */
    public Integer getSelectedHour() {
        return Integer.valueOf((String) hour.getData().get(hour.getCurrentItemPosition()));
    }

    public Integer getSelectedMinute() { return Integer.valueOf((String) minute.getData().get(minute.getCurrentItemPosition())); }

    /**
     * Shows a picker dialog across the bottom of the screen on a transparent background, and
     * wires its cancel image. Shared by the wheel picker dialogs.
     */
    static void placeAtBottom(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim flag and keeps the other window flags, so the screen behind the
        // dialog is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        ((ImageView) dialog.findViewById(R.id.cancel)).setOnClickListener(v -> dialog.cancel());
    }
}
