package hu.calreno.ladiesdiary;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import hu.calreno.ladiesdiary.models.CalendarEntryModel;

/**
 * The family planning chart: basal temperature, recorded ovulation, the fertile days around it,
 * intercourse and the bleeding days. Same screen and reminder handling as the bleeding chart, with
 * its own on-screen flag.
 */
public class GraphicalViewFamilyActivity extends GraphicalViewActivity {

    @Override
    protected void setOnScreen(boolean onScreen) {
        Settings.setGraphFamilyActivityIsOnScreen(onScreen);
    }

    @Override
    protected int getChartTitle() {
        return R.string.graph_family_title;
    }

    @Override
    protected int getScreenName() {
        return R.string.graph_family_screen;
    }

    @Override
    protected CombinedData getChartData(int months) {
        return CalendarEntryModel.getMonthlyTempEntries(this, months);
    }

    @Override
    protected String[] getChartLabels(int months) {
        return CalendarEntryModel.getMonthlyTempEntriesXLabels(this, months);
    }

    /**
     * Temperatures are drawn at degrees Celsius minus 29, so the axis adds it back; in Fahrenheit
     * for the imperial unit, as the day description shows them.
     */
    @Override
    protected void setValueAxis(YAxis axis) {
        axis.setDrawLabels(true);
        axis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                float celsius = value + 29f;
                if (Settings.getUnit(GraphicalViewFamilyActivity.this) == 1) {
                    return String.format(getString(R.string.LD558), celsius * 1.8f + 32.0f);
                }
                return String.format(getString(R.string.LD346), celsius);
            }
        });
    }
}
