package hu.calreno.ladiesdiary.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarEntryModel {
    /**
     * Builds four line datasets spanning each day from the latest recorded weight back to the
     * earliest (at least 8 days), and writes the latest 4-day average into txtHighWeightOfToday.
     */
    public static LineData getWeights(Context context, TextView txtHighWeightOfToday) {
        Cursor cursor = null;
        Calendar nextMonth = Calendar.getInstance();
        // nextMonth holds tomorrow; days before it are copied into monthList.
        nextMonth.add(Calendar.DAY_OF_YEAR, 1);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int iWeights = 0;
        int weightDays = 0;
        String text;
        int system = Settings.getUnit(context);
        try {
            String[] parts;
            SQLiteDatabase connection = DbHelper.getConnection(context);
            // Only rows with weight above 1 count as recorded. This is the latest such date, and
            // the day loop walks back from it.
            cursor = connection.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) DESC LIMIT 1", null);
            if (cursor.moveToNext()) {
                text = cursor.getString(0);
                parts = text.split("-");
                if (parts.length == 3) {
                    startDate.set(Calendar.YEAR, Integer.valueOf(parts[0]));
                    // regdate is "YYYY-MM-DD" and Calendar months are 0-based. Only the date
                    // fields are set, so the current time of day carries over and the differences
                    // below stay whole days.
                    startDate.set(Calendar.MONTH, Integer.valueOf(parts[1]) - 1);
                    startDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
                }
            }
            cursor.close();

            cursor = connection.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) LIMIT 1", null);
            if (cursor.moveToNext()) {
                text = cursor.getString(0);
                parts = text.split("-");
                if (parts.length == 3) {
                    endDate.set(Calendar.YEAR, Integer.valueOf(parts[0]));
                    endDate.set(Calendar.MONTH, Integer.valueOf(parts[1]) - 1);
                    endDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
                    // Math.round absorbs a one-hour daylight-saving shift, and the +1 makes the
                    // range inclusive, e.g. entries on the 1st and the 10th give 10 days.
                    iWeights = (int) Math.round((double) (startDate.getTimeInMillis() - endDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    weightDays = (int) Math.round((double) (nextMonth.getTimeInMillis() - endDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    ++iWeights;
                    ++weightDays;
                }
            }
        } catch (Exception e) {
            // On any failure both counts fall back to 0, so the chart shows the 8-day minimum and
            // monthList is empty.
            iWeights = 0;
            weightDays = 0;
            Log.e("CalendayEntry", "getWeightsError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (iWeights < 8)
            iWeights = 8;

        Double[] weightList = new Double[iWeights];

        Double[] monthList = new Double[weightDays];

        List<String> labels = new ArrayList<>();
        ArrayList<Entry> data = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> gapDays = new ArrayList<>();
        ArrayList<Entry> trueWeight = new ArrayList<>();


        float average = 0.0f;
        int monthRow = 0;
        for (int i = 0; i < iWeights; i++) {
            labels.add(String.format(context.getString(R.string.LD396),
                    startDate.get(Calendar.MONTH) + 1,
                    startDate.get(Calendar.DAY_OF_MONTH)));
            weightList[i] = getWeight(context,
                    startDate.get(Calendar.YEAR),
                    startDate.get(Calendar.MONTH),
                    startDate.get(Calendar.DAY_OF_MONTH));


            // monthRow < weightDays keeps the write inside monthList.
            if (nextMonth.getTimeInMillis() > startDate.getTimeInMillis() && monthRow < weightDays) {
                monthList[monthRow] = weightList[i];
                monthRow++;
            }
            // Every entry uses the latest day's weight. The set is drawn with alpha 0, so it is
            // invisible.
            data.add(new Entry(i, weightList[0].floatValue()));
            if (system == 1) {
                // Kilogram-to-pound factor. monthList received the unconverted value above, so it
                // is overwritten here.
                weightList[i] = weightList[i] * 2.20462262185;
                if (nextMonth.getTimeInMillis() > startDate.getTimeInMillis() && monthRow < weightDays)
                    monthList[monthRow - 1] = weightList[i];
            }
            startDate.add(Calendar.DATE, -1);


        }
        // Days were collected newest first; labels run oldest first, as do the x indices below.
        Collections.reverse(labels);
        // The guard avoids index -1 when weightDays is 0.
        if (!Arrays.asList(monthList).isEmpty())
            monthList[weightDays - 1] = 0.0d;
        // Raw recorded points only; days whose weight rounds to 0 are left out.
        for (int i = weightList.length - 1; i >= 0; --i)
            if (weightList[i] != null)
                if (Math.round(weightList[i].floatValue()) != 0)
                    values.add(new Entry(weightList.length - 1 - i, weightList[i].floatValue()));

        // After interpolation, gapDays also holds the filled-in days.
        calculateRealWeights(weightList, weightList.length);
        calculateRealWeights(monthList, monthList.length);
        int i1 = 0;

        for (int i = 0; i < monthList.length; i++) {

            if (monthList[i] != null && Math.round(monthList[i]) != 0)
                ++i1;

        }

        for (int i = weightList.length - 1; i >= 0; --i)
            if (weightList[i] != null)
                if (Math.round(weightList[i].floatValue()) != 0) {
                    gapDays.add(new Entry(weightList.length - 1 - i, weightList[i].floatValue()));
                }


        // Moving average over the last (up to) four days
        Collections.reverse(Arrays.asList(weightList));
        // weightList is oldest first here. Each point averages the non-zero, non-NaN values in the
        // window ending at i, e.g. 71, 72, 73, 74 give 72.5. Days without a value get no point.
        for (int i = 0; i < weightList.length; i++) {
            float sum = 0.0f;
            int cnt = 0, j = (i + 1) < 4 ? (i + 1) : 4, startIndex = i - (j - 1);
            for (int k = startIndex; k < startIndex + j; k++) {
                if (!weightList[k].isNaN() && weightList[k].floatValue() != 0.0f) {
                    sum += weightList[k].floatValue();
                    cnt++;
                }
            }
            if (!weightList[i].isNaN() && weightList[i].floatValue() != 0) {
                average = sum / cnt;
                trueWeight.add(new Entry(i, average));
            }


        }

        // This restores newest-first order. monthList becomes oldest first, so the last average
        // computed is for the latest day.
        Collections.reverse(Arrays.asList(weightList));
        Collections.reverse(Arrays.asList(monthList));


        int cycleLen = 4;
        for (int i = 0; i < monthList.length; i++) {
            float sum = 0.0f;
            int cnt = 0, j = (i + 1) < cycleLen ? (i + 1) : cycleLen, startIndex = i - (j - 1);
            for (int k = startIndex; k < startIndex + j; k++) {
                if (monthList[k] != null && !monthList[k].isNaN() && monthList[k].floatValue() != 0.0f) {
                    sum += monthList[k].floatValue();
                    cnt++;
                }
            }

            if (monthList[i] != null && !monthList[i].isNaN() && monthList[i].floatValue() != 0.0f) {
                average = sum / cnt;
            }


        }

        // average keeps the value for the latest monthList day with a weight. i1 counts those
        // days, so nothing is shown when there are none.
        if (i1 != 0) {
            if (system == 1)
                txtHighWeightOfToday.setText(String.format(context.getString(R.string.LD170), average));
            else
                txtHighWeightOfToday.setText(String.format(context.getString(R.string.LD091), average));
        }


        LineDataSet lineDataSet = new LineDataSet(data, "");
        lineDataSet.setLineWidth(1.f);
        lineDataSet.setCircleRadius(0.f);
        lineDataSet.setColor(Color.argb(0, 102, 51, 102));
        lineDataSet.setFillColor(Color.argb(0, 102, 51, 102));
        lineDataSet.setFillAlpha(0);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        dataSets.add(getWeightDataSet(values, YAxis.AxisDependency.RIGHT));
        dataSets.add(getTrueWeightDataSet(trueWeight));
        dataSets.add(getWeightDataSetHelper(gapDays, YAxis.AxisDependency.RIGHT));
        return new LineData(dataSets);

    }

    // Fills days without a recorded weight by linear interpolation between the neighbouring recorded weights
    private static void calculateRealWeights(Double[] dData, int iLength) {

        // Example: 70, 0, 0, 73 becomes 70, 71, 72, 73. Values that round to 0 count as missing.
        double dOld = 0;
        double dNew = 0;
        int iCicle = 0;
        int iGaps = 0;
        for (int i = 0; i < iLength; i++) {
            if (Math.round(dData[i]) != 0) {
                dOld = dData[i];
                int x = i;
                iGaps = 0;
                dNew = 0;
                while ((iLength - 1) > x) {
                    x++;
                    iGaps++;
                    if (dData[x] != null && Math.round(dData[x]) != 0) {
                        dNew = dData[x];
                        break;
                    }
                }
                iCicle = 0;
                // With no later recorded value it stops, so trailing missing days stay 0.
                if (Math.round(dNew) == 0)
                    return;
            } else {
                iCicle++;
                // Before the first recorded value, iGaps and both weights are 0, so these days
                // become NaN, which the averaging loops skip.
                dData[i] = dOld + ((((float) iCicle / iGaps) * (dNew - dOld)));
            }
        }
    }

    /**
     * Labels run from today back to the earliest recorded weight date, inclusive, at least 8,
     * oldest first.
     */
    public static String[] getBMIsXLabels(Context context) {
        int iCurrentBMI = 0;
        float meterToCM = Settings.getHeight(context) / 100f;
        float dHeightXHeight = meterToCM * meterToCM;

        Calendar currentDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Cursor cursor = null;
        try {

            String[] parts;
            cursor = DbHelper.getConnection(context).rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) LIMIT 1", null);

            if (cursor.moveToNext()) {
                String text = cursor.getString(0);
                parts = text.split("-");
                if (parts.length == 3) {
                    startDate.set(Calendar.YEAR, Integer.valueOf(parts[0]));
                    startDate.set(Calendar.MONTH, Integer.valueOf(parts[1]) - 1);
                    startDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
                    // Rounded and made inclusive by the +1, as in getWeights.
                    iCurrentBMI = (int) Math.round((double) (currentDate.getTimeInMillis() - startDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    ++iCurrentBMI;
                }
            }
        } catch (Exception e) {
            iCurrentBMI = 0;
            Log.e("CalendayEntry", "getBMIsError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (iCurrentBMI < 8)
            iCurrentBMI = 8;

        List<String> bmiLabel = new ArrayList<>();
        for (int i = 0; i < iCurrentBMI; i++) {
            bmiLabel.add(String.format(context.getString(R.string.LD396),
                    currentDate.get(Calendar.MONTH) + 1,
                    currentDate.get(Calendar.DAY_OF_MONTH)));
            currentDate.add(Calendar.DATE, -1);
        }
        Collections.reverse(bmiLabel);
        return bmiLabel.toArray(new String[bmiLabel.size()]);

    }

}
