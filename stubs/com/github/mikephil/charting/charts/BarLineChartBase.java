// Stand-in for MPAndroidChart's BarLineChartBase (common part of LineChart and CombinedChart): a View
// that keeps its data and settings and draws the data plainly: bars, then lines (fill to the bottom,
// solid, dashed or smoothed line, circles, icons, values) in data set order, scaled into the view,
// with the x axis at the bottom and y axes on both sides. It shows a window of the x range (see
// setVisibleXRangeMaximum/Minimum) that moveViewToX and dragging move; no zoom, highlight, legend or
// animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    /**
     * Every bar is this wide in x units; the library takes the width from the bar data
     * (setBarWidth, 0.85 by default), which is not consulted here.
     */
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private boolean dragEnabled = true;
    private boolean drawBorders;
    /**
     * Grid background drawing starts on here, while the library starts with it off.
     */
    private boolean drawGridBackground = true;
    private float visibleXRangeMaximum;
    private float visibleXRangeMinimum;
    private T data;

    private float chartMinX;
    private float chartMaxX = 1f;
    private float visibleRange = 1f;
    private float lowX;
    private final RectF content = new RectF();
    private float touchX;
    private float touchLowX;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultValueFormat = new DecimalFormat("0.0");

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(T data) {
        this.data = data;
        computeAxes();
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    /** Shown instead of the chart while no data is set. */
    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** The stand-in never zooms. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** The stand-in highlights nothing. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** The stand-in highlights nothing. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** At most this much of the x range is shown at once. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        computeAxes();
        invalidate();
    }

    /** At least this much of the x range is shown at once. */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
        computeAxes();
        invalidate();
    }

    /** Scrolls the shown window so that it starts at x (as far as the data reaches). */
    public void moveViewToX(float x) {
        lowX = x;
        computeAxes();
        invalidate();
    }

    /** The largest x of the data plus the x axis' space after it (and half a bar with bar data). */
    public float getXChartMax() {
        return chartMaxX;
    }

    private void computeAxes() {
        boolean any = false;
        boolean bars = false;
        float xMin = 0f;
        float xMax = 0f;
        float[] left = null;
        float[] right = null;
        if (data != null) {
            for (IDataSet<? extends Entry> set : data.getDataSets()) {
                if (set.getEntryCount() == 0) {
                    continue;
                }
                boolean bar = set instanceof IBarDataSet;
                bars |= bar;
                xMin = any ? Math.min(xMin, set.getXMin()) : set.getXMin();
                xMax = any ? Math.max(xMax, set.getXMax()) : set.getXMax();
                any = true;
                float yMin = bar ? Math.min(0f, set.getYMin()) : set.getYMin();
                float yMax = bar ? Math.max(0f, set.getYMax()) : set.getYMax();
                if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                    left = left == null ? new float[] {yMin, yMax}
                            : new float[] {Math.min(left[0], yMin), Math.max(left[1], yMax)};
                } else {
                    right = right == null ? new float[] {yMin, yMax}
                            : new float[] {Math.min(right[0], yMin), Math.max(right[1], yMax)};
                }
            }
        }
        float half = bars ? BAR_WIDTH / 2f : 0f;
        chartMinX = xMin - half;
        chartMaxX = xMax + half + xAxis.getSpaceMax();
        visibleRange = chartMaxX - chartMinX;
        if (visibleXRangeMaximum > 0 && visibleRange > visibleXRangeMaximum) {
            visibleRange = visibleXRangeMaximum;
        }
        if (visibleXRangeMinimum > 0 && visibleRange < visibleXRangeMinimum) {
            visibleRange = visibleXRangeMinimum;
        }
        if (visibleRange <= 0) {
            visibleRange = 1f;
        }
        lowX = Math.max(chartMinX, Math.min(lowX, chartMaxX - visibleRange));
        xAxis.calculate(chartMinX, chartMaxX, lowX, lowX + visibleRange);
        if (left == null) {
            left = right != null ? right : new float[] {0f, 1f};
        }
        if (right == null) {
            right = left;
        }
        calculateYAxis(axisLeft, left);
        calculateYAxis(axisRight, right);
    }

    private static void calculateYAxis(YAxis axis, float[] range) {
        float space = range[1] > range[0] ? (range[1] - range[0]) * 0.1f : 1f;
        axis.calculate(range[0] - space, range[1] + space, -Float.MAX_VALUE, Float.MAX_VALUE);
    }

    private float toPixelX(float x) {
        return content.left + (x - lowX) / visibleRange * content.width();
    }

    private float toPixelY(float y, YAxis axis) {
        float min = axis.getAxisMinimum();
        return content.bottom - (y - min) / (axis.getAxisMaximum() - min) * content.height();
    }

    private float widestLabel(YAxis axis) {
        float width = 0f;
        for (float value : axis.getEntries()) {
            width = Math.max(width, paint.measureText(axis.getFormattedValue(value)));
        }
        return width;
    }

    private static boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10f * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        if (data == null) {
            paint.setColor(Color.rgb(230, 170, 60));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeAxes();
        float margin = 4f * density;
        content.set(getPaddingLeft() + (showsLabels(axisLeft) ? widestLabel(axisLeft) + 2 * margin : margin),
                getPaddingTop() + 2 * margin,
                getWidth() - getPaddingRight() - (showsLabels(axisRight) ? widestLabel(axisRight) + 2 * margin : margin),
                getHeight() - getPaddingBottom() - (showsLabels(xAxis) ? paint.getTextSize() * 1.4f + margin : margin));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawGrid(canvas);

        canvas.save();
        canvas.clipRect(content);
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            if (set instanceof IBarDataSet) {
                drawBars(canvas, set, axis);
            } else if (set instanceof LineDataSet) {
                drawLine(canvas, (LineDataSet) set, axis);
            }
            drawValues(canvas, set, i, axis);
        }
        canvas.restore();

        drawAxes(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        if (description != null && description.isEnabled() && description.getText() != null
                && !description.getText().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(description.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - margin, content.bottom - margin, paint);
        }
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (float x : xAxis.getEntries()) {
                float px = toPixelX(x);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                for (float y : axis.getEntries()) {
                    float py = toPixelY(y, axis);
                    canvas.drawLine(content.left, py, content.right, py, paint);
                }
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        float margin = 4f * density;
        paint.setStrokeWidth(density);
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xAxis.getAxisLineColor());
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                for (float x : xAxis.getEntries()) {
                    String label = xAxis.getFormattedValue(x);
                    float half = paint.measureText(label) / 2f;
                    // Every x label is pushed inside the view here; the library moves only the
                    // first and last label, and only after setAvoidFirstLastClipping(true).
                    float px = Math.max(half, Math.min(toPixelX(x), getWidth() - half));
                    canvas.drawText(label, px, content.bottom + margin + paint.getTextSize(), paint);
                }
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean leftSide = axis == axisLeft;
            float edge = leftSide ? content.left : content.right;
            if (axis.isDrawAxisLineEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axis.getAxisLineColor());
                canvas.drawLine(edge, content.top, edge, content.bottom, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = leftSide ? edge - margin : edge + margin;
                for (float y : axis.getEntries()) {
                    canvas.drawText(axis.getFormattedValue(y), x, toPixelY(y, axis) + paint.getTextSize() / 3f, paint);
                }
            }
        }
    }

    private void drawBars(Canvas canvas, IDataSet<? extends Entry> set, YAxis axis) {
        paint.setStyle(Paint.Style.FILL);
        float base = toPixelY(0f, axis);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            paint.setColor(set.getColor(i));
            float top = toPixelY(e.getY(), axis);
            canvas.drawRect(toPixelX(e.getX() - BAR_WIDTH / 2f), Math.min(top, base),
                    toPixelX(e.getX() + BAR_WIDTH / 2f), Math.max(top, base), paint);
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set, YAxis axis) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        Path path = new Path();
        float prevX = 0f;
        float prevY = 0f;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY(), axis);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float mid = (prevX + x) / 2f;
                path.cubicTo(mid, prevY, mid, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            // The fill always runs down to the bottom edge of the content area; the library fills
            // to the line given by the data set's fill formatter, which is not used here.
            fill.lineTo(prevX, content.bottom);
            fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        float[] dash = set.getDash();
        if (set.getLineWidth() > 0 && count > 1 && (dash == null || dash[0] > 0)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            // The whole line takes the first colour; the library draws each segment of a straight
            // line in its own colour when a data set has several.
            paint.setColor(set.getColor(0));
            if (dash != null) {
                paint.setPathEffect(new DashPathEffect(new float[] {dash[0] * density, dash[1] * density},
                        dash[2] * density));
            }
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        float radius = set.getCircleRadius() * density;
        Drawable icon = set.getIcon();
        int iconSize = icon == null ? 0 : Math.round(Math.min(icon.getIntrinsicWidth() > 0
                ? icon.getIntrinsicWidth() : Float.MAX_VALUE, 24f * density));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY(), axis);
            if (set.isDrawCirclesEnabled() && radius > 0) {
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    // The hole is always half the circle radius here; the library draws it with
                    // the data set's own hole radius.
                    canvas.drawCircle(x, y, radius / 2f, paint);
                }
            }
            if (icon != null) {
                int l = Math.round(x - iconSize / 2f);
                int t = Math.round(y - iconSize / 2f);
                icon.setBounds(l, t, l + iconSize, t + iconSize);
                icon.draw(canvas);
            }
        }
    }

    private void drawValues(Canvas canvas, IDataSet<? extends Entry> set, int index, YAxis axis) {
        if (!set.isDrawValuesEnabled() || set.getValueTextSize() <= 0) {
            return;
        }
        IValueFormatter formatter = set.getValueFormatter();
        float offset = set instanceof LineDataSet ? ((LineDataSet) set).getCircleRadius() * density : 0f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setColor(set.getValueTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getY(), e, index, viewPortHandler)
                    : defaultValueFormat.format(e.getY());
            canvas.drawText(text, toPixelX(e.getX()), toPixelY(e.getY(), axis) - offset - 2f * density, paint);
        }
        paint.setTextSize(10f * density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled || data == null || content.width() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchLowX = lowX;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                lowX = touchLowX - (event.getX() - touchX) / content.width() * visibleRange;
                computeAxes();
                invalidate();
                return true;
            // The chart stops where the finger lifts; the library keeps it gliding after release,
            // as drag deceleration is on there by default.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
