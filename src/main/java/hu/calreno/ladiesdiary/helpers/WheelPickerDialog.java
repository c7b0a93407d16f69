/*
 * Builds a title-bar-less dialog around one wheel filled from the given list. Callers preselect an
 * item with setWpicker, read the choice through getWpicker and attach the done button's handler
 * with setDone.
 */
package hu.calreno.ladiesdiary.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;

/**
 * A bottom-anchored dialog with one wheel, styled like ClockPickerDialog. The item position is the
 * index into the list given to the constructor.
 */
public class WheelPickerDialog extends Dialog {

    private WheelPicker wpicker;

    public WheelPickerDialog(Context context, String title, ArrayList<String> data) {
        super(context);

        // This has to come before setContentView, because Android refuses window features
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.picker_wheel);
        ((TextView) findViewById(R.id.title)).setText(title);

        wpicker = findViewById(R.id.wpicker);
        wpicker.setData(data);
        ClockPickerDialog.placeAtBottom(this);
    }

    public WheelPicker getWpicker() {
        return wpicker;
    }

    public void setWpicker(int position) {
        wpicker.setSelectedItemPosition(position);
    }

    /**
     * The dialog does not dismiss itself, so the listener decides whether to close it.
     */
    public void setDone(View.OnClickListener listener) {
        ((ImageView)findViewById(R.id.done)).setOnClickListener(listener);
    }
}
