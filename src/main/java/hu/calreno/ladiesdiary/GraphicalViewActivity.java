package hu.calreno.ladiesdiary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import hu.calreno.ladiesdiary.models.CalendarEntryModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The bleeding and pain chart of the recorded days. The calendar starts it for result 9999, and
 * MainActivity rebuilds the calendar when it finishes. While it is resumed, AlarmService hands a
 * due reminder to it (REMINDERTYPE and PILLTIME extras, single top) instead of posting a
 * notification, so it shows the reminder as MainActivity does.
 */
public class GraphicalViewActivity extends AppCompatActivity implements Reminder {
    protected CombinedChart chart;
    /**
     * Number of 30-day blocks shown. Clot markers are drawn only in the one-month view.
     */
    protected int months = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphical_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getChartTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        chart = (CombinedChart) findViewById(R.id.graphchart);
        findViewById(R.id.range1).setOnClickListener(v -> showChart(1));
        findViewById(R.id.range3).setOnClickListener(v -> showChart(3));
        findViewById(R.id.range6).setOnClickListener(v -> showChart(6));
        findViewById(R.id.range12).setOnClickListener(v -> showChart(12));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads the reminder through getIntent.
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setOnScreen(true);
        Settings.trackerSetScreenName(this, getString(getScreenName()));
        Settings.flurryScreenView(getString(getScreenName()));
        // Built on the UI thread: MainActivity closes the database in its onStop, which runs
        // after this activity has started; the queries reopen it.
        showChart(months);
        loadReminders(getIntent());
        // Removed so the same reminder is not handled again on a later resume.
        getIntent().removeExtra("REMINDERTYPE");
    }

    @Override
    protected void onPause() {
        super.onPause();
        setOnScreen(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadReminders(Intent intent) {
        // No module is current while MainActivity is stopped.
        Settings.reminder(this, intent, null);
    }

    protected void setOnScreen(boolean onScreen) {
        Settings.setGraphActivityIsOnScreen(onScreen);
    }

    protected int getChartTitle() {
        return R.string.graph_bleeding_title;
    }

    protected int getScreenName() {
        return R.string.graph_bleeding_screen;
    }

    protected CombinedData getChartData(int months) {
        return CalendarEntryModel.getMonthlyEntries(this, months);
    }

    protected String[] getChartLabels(int months) {
        return CalendarEntryModel.getMonthlyEntriesXLabels(this, months);
    }

    /**
     * The bleeding amounts and pain levels have no scale to show.
     */
    protected void setValueAxis(YAxis axis) {
        axis.setDrawLabels(false);
    }

    /**
     * Rebuilds the chart for the given number of months: one bar per bleeding day, pain points
     * above them, labelled by day, showing 30 days and scrolled to the newest.
     */
    protected void showChart(int months) {
        this.months = months;
        final String[] labels = getChartLabels(months);
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The labels can be one day shorter than the data around a daylight saving change.
                int index = (int) value;
                return index >= 0 && index < labels.length ? labels[index] : "";
            }
        };

        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getXAxis().setAxisLineColor(Color.WHITE);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setSpaceMax(0);
        chart.getXAxis().disableGridDashedLine();
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setValueFormatter(formatter);

        chart.getAxisLeft().disableGridDashedLine();
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisLeft().setGridColor(0);
        chart.getAxisLeft().setAxisLineColor(Color.WHITE);
        chart.getAxisLeft().setAxisMinimum(0f);
        setValueAxis(chart.getAxisLeft());

        chart.getAxisRight().disableGridDashedLine();
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setGridColor(0);
        chart.getAxisRight().setAxisLineColor(0);
        chart.getAxisRight().setAxisMinimum(0f);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        chart.setNoDataText(getString(R.string.graph_nodata));

        chart.setData(getChartData(months));
        chart.invalidate();

        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setVisibleXRangeMaximum(30f);
        chart.setVisibleXRangeMinimum(30f);
        chart.moveViewToX(chart.getXChartMax());
    }
}
