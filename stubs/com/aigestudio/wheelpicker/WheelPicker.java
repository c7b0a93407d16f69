// Stand-in for the WheelPicker library's com.aigestudio.wheelpicker.WheelPicker: a small working
// wheel. It keeps its data list and the current position, draws the items around the current one
// (the current one in the selected colour), moves by whole items when dragged or when an item above
// or below is tapped, and then tells its OnWheelChangeListener. XML wheel_* attributes are not read.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    /**
     * The library declares these align constants public; here they are private, so code built
     * against this class passes the plain numbers.
     */
    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Only idle and dragging are reported here; the library also has a scrolling state, used while
     * a fling or its snap animation runs.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private List data = new ArrayList();
    private int currentItemPosition;
    private int visibleItemCount = 7;
    private int itemAlign = ALIGN_CENTER;
    private int itemTextSize;
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = -1;
    private OnWheelChangeListener onWheelChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public void setData(List data) {
        if (data == null) {
            throw new NullPointerException("WheelPicker's data can not be null!");
        }
        this.data = data;
        currentItemPosition = clamp(currentItemPosition);
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    /** Out-of-range positions (e.g. -1) are clamped to the first or last item. */
    public void setSelectedItemPosition(int position) {
        currentItemPosition = clamp(position);
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    /** Even counts are rounded up to the next odd one, so the current item sits in the middle. */
    public void setVisibleItemCount(int count) {
        // The library throws an ArithmeticException for counts below 2; here any count is taken,
        // so zero becomes 1 and -2 becomes -1.
        visibleItemCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    public int getItemAlign() {
        return itemAlign;
    }

    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
        invalidate();
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    /** -1 means the selected item is drawn in the item colour. */
    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private int itemHeight() {
        return Math.max(1, itemTextSize * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(itemTextSize);
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = visibleItemCount * itemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(itemTextSize);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float x;
        if (itemAlign == ALIGN_LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = left;
        } else if (itemAlign == ALIGN_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = right;
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = (left + right) / 2f;
        }
        int itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2f + dragOffset;
        int shift = Math.round(dragOffset / itemHeight);
        int half = visibleItemCount / 2 + 1;
        for (int i = -half - Math.abs(shift); i <= half + Math.abs(shift); i++) {
            int position = currentItemPosition + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            boolean selected = i == -shift;
            paint.setColor(selected && selectedItemTextColor != -1 ? selectedItemTextColor : itemTextColor);
            canvas.drawText(String.valueOf(data.get(position)), x, baseline + i * itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                if (!dragging && Math.abs(dragOffset) > touchSlop) {
                    dragging = true;
                    notifyScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    if (onWheelChangeListener != null) {
                        onWheelChangeListener.onWheelScrolled((int) dragOffset);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int steps;
                if (dragging) {
                    steps = Math.round(-dragOffset / itemHeight());
                } else {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    steps = Math.round((event.getY() - centerY) / itemHeight());
                    performClick();
                }
                // The library flings with the finger's speed and animates into place before
                // reporting the selection; here the wheel jumps at once to the nearest whole item
                // and reports it straight away.
                settle(clamp(currentItemPosition + steps));
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(currentItemPosition);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle(int position) {
        boolean changed = position != currentItemPosition;
        currentItemPosition = position;
        dragOffset = 0;
        if (dragging) {
            dragging = false;
            notifyScrollState(SCROLL_STATE_IDLE);
        }
        invalidate();
        if (changed && onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(currentItemPosition);
        }
    }

    private void notifyScrollState(int state) {
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelScrollStateChanged(state);
        }
    }
}
