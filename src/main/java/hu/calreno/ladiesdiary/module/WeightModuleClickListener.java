/*
 * Adapts a click to WeightModule.changeDate. It passes the date and weight text views, the chart
 * and the Calendar captured at construction, and it does not use the clicked view.
 */
package hu.calreno.ladiesdiary.module;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Calendar;

public final class WeightModuleClickListener implements View.OnClickListener {
    public final WeightModule weightModule;
    public final TextView changeDate;
    public final TextView changeWeight;
    public final LineChart chart;
    /**
     * The constructor stores the creator's Calendar instance itself, not a copy.
     */
    public final Calendar calendar;

    public WeightModuleClickListener(WeightModule weightModule, TextView changeDate, TextView changeWeight, LineChart chart, Calendar calendar) {
        this.weightModule = weightModule;
        this.changeDate = changeDate;
        this.changeWeight = changeWeight;
        this.chart = chart;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(View view) {
        weightModule.changeDate(this.changeDate, this.changeWeight, this.chart, this.calendar);
    }
}
