// Stand-in for MPAndroidChart's AxisBase: settings of one axis and, once the chart has laid out its
// data, the axis range and the label values (entries) in it.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private static final int LABEL_COUNT = 6;

    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private int gridColor = Color.LTGRAY;
    private int axisLineColor = Color.GRAY;
    private Float customMinimum;
    private Float customMaximum;
    private float granularity;
    private float spaceMax;
    private IAxisValueFormatter valueFormatter;

    private float axisMinimum;
    private float axisMaximum = 1f;
    private float[] entries = new float[0];
    private int decimals;

    /** Grid lines are always solid in the stand-in. */
    public void disableGridDashedLine() {
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisMinimum(float min) {
        customMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = max;
    }

    public void resetAxisMinimum() {
        customMinimum = null;
    }

    public void resetAxisMaximum() {
        customMaximum = null;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** Extra room after the largest value, in axis units. */
    public float getSpaceMax() {
        return spaceMax;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * Called by the chart: sets the axis range to [min, max] unless a minimum or maximum was set,
     * and puts the label values between labelFrom and labelTo (clipped to the range) at a rounded
     * step of about a sixth of the range, at least the granularity.
     */
    public void calculate(float min, float max, float labelFrom, float labelTo) {
        axisMinimum = customMinimum != null ? customMinimum : min;
        axisMaximum = customMaximum != null ? customMaximum : max;
        float from = Math.max(labelFrom, axisMinimum);
        float to = Math.min(labelTo, axisMaximum);
        if (axisMaximum <= axisMinimum) {
            axisMaximum = axisMinimum + 1f;
        }
        if (to < from) {
            entries = new float[0];
            return;
        }
        double step = (to - from) / LABEL_COUNT;
        if (step <= 0) {
            step = 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double first = step / magnitude;
        step = (first > 5 ? 10 : first > 2 ? 5 : first > 1 ? 2 : 1) * magnitude;
        if (step < granularity) {
            step = granularity;
        }
        decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        long firstIndex = (long) Math.ceil(from / step - 1e-6);
        long lastIndex = (long) Math.floor(to / step + 1e-6);
        int count = (int) Math.max(0, Math.min(lastIndex - firstIndex + 1, 100));
        entries = new float[count];
        for (int i = 0; i < count; i++) {
            entries[i] = (float) ((firstIndex + i) * step);
        }
    }

    /** The label values the chart draws, from the last layout. */
    public float[] getEntries() {
        return entries;
    }

    public int getLabelCount() {
        return LABEL_COUNT;
    }

    /** The text of the index-th label of the last layout, "" when there is no such label. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= entries.length) {
            return "";
        }
        return getFormattedValue(entries[index]);
    }

    /** The text for an axis value: the formatter's, or the value with the label step's decimals. */
    public String getFormattedValue(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }
}
