package hu.calreno.ladiesdiary.module;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Calendar;

/**
 * Click handler that forwards its fixed texts, chart and calendar, plus the clicked view, to
 * WeightModule.
 */
public final class WeightModuleClickListener implements View.OnClickListener {
    public final WeightModule weightModule;
    public final TextView firstText;
    public final TextView secondText;
    public final LineChart chart;
    public final Calendar calendar;

    public WeightModuleClickListener(WeightModule weightModule, TextView firstText, TextView secondText, LineChart chart, Calendar calendar) {
        this.weightModule = weightModule;
        this.firstText = firstText;
        this.secondText = secondText;
        this.chart = chart;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(View view) {
        weightModule.changeDate(this.firstText, this.secondText, this.chart, this.calendar);
    }
}
