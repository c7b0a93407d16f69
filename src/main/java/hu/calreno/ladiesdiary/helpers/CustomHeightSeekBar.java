package hu.calreno.ladiesdiary.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The body height slider of the height screen, placed in its layout as heightlevel.
 */
public class CustomHeightSeekBar extends SeekBar {

    public CustomHeightSeekBar(Context context) {
        super(context);
    }

    public CustomHeightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHeightSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
