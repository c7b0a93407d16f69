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
 * A bottom-anchored dialog with two wheels joined by a separator text, e.g. the integer and
 * decimal part of a weight. Styled like ClockPickerDialog.
 */
public class WheelPickerFloatDialog extends Dialog {

    /**
     * These keep the wheels of the layout. A caller that replaces wpicker1 in the layout finds
     * the new one by id.
     */
    private WheelPicker wpicker1, wpicker2;

    public WheelPickerFloatDialog(Context context, String title, ArrayList<String> data1, ArrayList<String> data2, String separator) {
        super(context);

        // Android requires window features to be requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.picker_wheel_float);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.decimalsign)).setText(separator);

        wpicker1 = findViewById(R.id.wpicker1);
        wpicker2 = findViewById(R.id.wpicker2);
        wpicker1.setData(data1);
        wpicker2.setData(data2);
        ClockPickerDialog.placeAtBottom(this);
    }

    public WheelPicker getWpicker1() {
        return wpicker1;
    }

    public WheelPicker getWpicker2() {
        return wpicker2;
    }

    public void setWpicker1(int position) {
        wpicker1.setSelectedItemPosition(position);
    }

    public void setWpicker2(int position) {
        wpicker2.setSelectedItemPosition(position);
    }

    /**
     * No done listener is set by default, so callers must supply one.
     */
    public void setDone(View.OnClickListener listener) {
        ((ImageView)findViewById(R.id.done)).setOnClickListener(listener);
    }
}
