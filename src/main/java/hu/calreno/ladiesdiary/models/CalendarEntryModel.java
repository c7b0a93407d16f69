/*
 * Reads and writes one SQLite diary: a calendarentry row per day, addressed by zero-padded date
 * text built from sqlformat, plus the symptom tables that deleteAllData, addAll and the export
 * queries touch. Chart builders walk backwards one day at a time from the latest relevant entry
 * and load each day with its own query. They return MPAndroidChart data sets whose x value counts
 * from the oldest day, so each chart has a label method that must get the same day count from the
 * same queries. Each INSERT OR REPLACE writer lists all fourteen columns, because a column left
 * out of the list loses its stored value. Instances carry one day's values, symptom lists
 * included, between getAll or addAll and the text and JSON summaries at the end.
 */
package hu.calreno.ladiesdiary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.BleedingAmmount;
import hu.calreno.ladiesdiary.enums.BleedingColor;
import hu.calreno.ladiesdiary.enums.BleedingOdour;
import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import hu.calreno.ladiesdiary.enums.VaginalPain;
import hu.calreno.ladiesdiary.module.WeightModule;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle day entries in calendar
 * <p>
 * Static helpers over the calendarentry table, keyed by regdate stored as yyyy-MM-dd text. An
 * instance holds one row's values.
 * <p>
 * Static accessors for the calendarentry table, with one row per regdate. Writers rebuild the
 * whole row through INSERT OR REPLACE, and readers return a default instead of throwing.
 * <p>
 * One diary day: a calendarentry row keyed by regdate, plus optional rows in the symptom tables
 * keyed by the same date as symptom_date.
 */
public class CalendarEntryModel {
    /**
     * Log tag for every catch block in this class. Each block logs here and then returns the
     * method's default value instead of rethrowing, so callers see 0, an empty string, null or an
     * empty list rather than an exception.
     */
    public static final String TAG = "CalendayEntry";
    /**
     * Turns a year, a zero-based month plus one and a day into the zero-padded regdate text, so a
     * month index of 0 and a day of 7 become 01 and 07. Every static method that takes a month
     * adds 1 first, matching Calendar.MONTH. The padding is also what keeps text comparisons such
     * as regdate>=? in date order.
     */
    protected static final String sqlformat = "%1$04d-%2$02d-%3$02d";

    /**
     * The symptom lists and the two symptom objects are set only through their setters. getEntry
     * and getAll leave them null, while getNiceDescription calls methods on every one of them, so
     * callers must fill them before asking for a description.
     */
    private ArrayList<Moods> moods;
    private ArrayList<Pains> otherSymptoms;
    private ArrayList<SkinProblems> skinProblems;
    private VaginalSymptom vaginalSymptoms;

    private ArrayList<Assets> assets;
    private FlowSymptom flowSymptoms;

    /**
     * Filled only by getEntry, from the id column. getAll does not read it and no writer stores
     * it.
     */
    private long id = 0;
    /**
     * Date text in yyyy-MM-dd form. getJSONforGyn parses it, so the empty default makes that
     * method log an error and return a partly filled object.
     */
    private String regdate = "";
    /**
     * Weight in the stored unit. Chart queries treat only weight > 1 as a weighing, and
     * getNiceDescription converts it for display when the unit setting is not 0.
     */
    private double weight = 0;
    /**
     * A value of 1 marks a period start day: queries filter on firstday = 1, addFirstDay writes 1
     * and deleteFirstDay writes 0.
     */
    private int firstday = 0;

    /**
     * Read three ways below: getNiceDescription uses it as a 1-based position in Pills, deletePill
     * XORs bits into it, and getJSONforGyn compares the whole value with the Pills.PILL id.
     */
    private int pill = 0;
    /**
     * Null means no other pill. An empty string still prints the other-pill heading on its own in
     * getNiceDescription.
     */
    private String other_pill = null;

    private String cmt = "";

    /**
     * Null means no amount recorded, which getAmount, getNiceDescription and getJSONforGyn each
     * test for. A non-null value, 0 included, is used directly as a zero-based index into
     * BleedingAmmount.
     */
    private Integer bleed = null;
    private int clot = 0;
    /**
     * Colour and smell use 0 for none. Non-zero values index BleedingColor and BleedingOdour, and
     * the bar charts compare colour with the RED and BROWN ids.
     */
    private int color = 0;
    private int smell = 0;

    /**
     * Pain level. A value above 0 adds a description line and sets the spasm flag in the JSON, and
     * the bleeding chart plots it at pain + 5.
     */
    private int pain = 0;

    /**
     * Non-zero flags. The temperature chart marks intercourse days with a heart icon and ovulation
     * days with the ovulation icon; both appear only in the one-month view.
     */
    private int intercourse = 0;
    private int ovulation = 0;

    /**
     * A value of 0 means not measured. It is shown in the stored unit when the unit setting is 0
     * and as value * 1.8 + 32 otherwise, so 37 shows as 98.6.
     */
    private float temperature = 0.0f;

    public int getPill() {
        return pill;
    }
    public void setPill(int pill) {
        this.pill = pill;
    }

    public String getOther_pill(){
        return other_pill;
    }
    public void setOther_pill(String o){
        this.other_pill = o;
    }

    /**
     * A stored NULL is returned as an empty string, which lets getNiceDescription call isEmpty on
     * the result without a null check.
     */
    public String getCmt() {
        return cmt == null ? "" : cmt;
    }

    public void setCmt(String cmt) {
        this.cmt = cmt;
    }

    /**
     * May return null when no amount was recorded, so callers compare against null before
     * unboxing.
     */
    public Integer getBleed() {
        return bleed;
    }

    public void setBleed(Integer bleed) {
        this.bleed = bleed;
    }

    public int getClot() {
        return clot;
    }

    public void setClot(int clot) {
        this.clot = clot;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPain() {
        return pain;
    }

    public void setPain(int pain) {
        this.pain = pain;
    }

    public int getFirstday() {
        return firstday;
    }

    public void setFirstday(int fd) {
        firstday = fd;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Keys of the object built by getJSONforGyn; anything that reads that object depends on these
     * exact strings.
     */
    public static final String JSON_ENTRY_DATE = "date";
    public static final String JSON_ENTRY_PILL = "pill";
    public static final String JSON_ENTRY_TEMPERATURE = "temperature";
    public static final String JSON_ENTRY_BLEEDAMOUNT = "bleedingamount";
    public static final String JSON_ENTRY_SPASM = "spasm";
    public static final String JSON_ENTRY_NICEDESCRIPTION = "nicedescription";



    /**
     * Data set for the actual weight
     */
    protected static LineDataSet getTrueWeightDataSet(final ArrayList<Entry> yVals) {
        LineDataSet set = new LineDataSet(yVals, "");

        // A dash of 10 and a gap of 5 give the four-day moving average its dashed look. A circle
        // size of 0 together with setDrawCircles(false) hides the points, and a text size of 0
        // hides the values.
        set.enableDashedLine(10f, 5f, 0f);
        set.enableDashedHighlightLine(10f, 10f, 0f);
        set.setColor(Color.WHITE);
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(1f);
        set.setCircleSize(0f);
        set.setDrawCircleHole(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setValueTextSize(0f);
        set.setFillAlpha(65);
        set.setFillColor(Color.WHITE);
        set.setValueTextColor(Color.WHITE);
        set.setDrawCircles(false);
        // Bound to the right axis, as are the other weight sets in getWeights, so all weight lines
        // share one scale.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return set;
    }

    /**
     * Data set for the entered weights, drawn as circles without a line
     */
    protected static LineDataSet getWeightDataSet(final ArrayList<Entry> yVals, YAxis.AxisDependency axisDependency) {
        LineDataSet set = new LineDataSet(yVals, "");
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(0);
        set.setCircleRadius(5f);
        set.setDrawCircleHole(false);
        // A text size of 11 keeps each recorded weight printed beside its circle. The other weight
        // sets hide their values.
        set.setValueTextSize(11f);
        set.setFillAlpha(65);
        set.setFillColor(Color.WHITE);
        set.setValueTextColor(Color.WHITE);
        set.setHighlightLineWidth(0);
        set.setColor(Color.TRANSPARENT);
        set.setAxisDependency(axisDependency);
        return set;
    }

    /**
     * dotted line for daily pain means
     */
    protected static LineDataSet getPainDataSet(final ArrayList<Entry> yVals, YAxis.AxisDependency axisDependency) {
        LineDataSet dataSet = new LineDataSet(yVals, "");
        // A dash of length 0 followed by a gap of 1e9 leaves no visible segment, so only the
        // circles show. The ovulation and intercourse sets below use the same pattern.
        dataSet.enableDashedLine(0f, 1e9f, 0f);
        dataSet.enableDashedHighlightLine(0f, 1e9f, 0f);
        dataSet.setCircleColors(Color.WHITE);
        dataSet.setLineWidth(0f);
        dataSet.setColor(Color.WHITE);
        dataSet.setCircleRadius(5f);
        dataSet.setDrawCircles(true);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setAxisDependency(axisDependency);
        return dataSet;
    }

    /**
     * dotted line for ovulation days
     */
    protected static LineDataSet getOvulationDataSet(Context ct, final ArrayList<Entry> yVals) {
        LineDataSet dataSet = new LineDataSet(yVals, "");
        dataSet.enableDashedLine(0f, 1e9f, 0f);
        dataSet.enableDashedHighlightLine(0f, 1e9f, 0f);
        dataSet.setCircleColor(Color.YELLOW);
        dataSet.setLineWidth(0f);
        dataSet.setCircleRadius(5f);
        // The hole in the highlight colour separates a recorded ovulation day from the calculated
        // days of getOvulationCalculatedDataSet, which draw no hole.
        dataSet.setCircleColorHole(ct.getResources().getColor(R.color.highlightcolor));
        dataSet.setDrawCircleHole(true);
        dataSet.setHighlightLineWidth(0);
        dataSet.setColor(Color.WHITE);
        dataSet.setIcon(ct.getResources().getDrawable(R.drawable.ovulation_icon));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return dataSet;
    }



    /**
     * Yellow circles with the fertile icon for days next to a recorded ovulation day, as
     * getMonthlyTempEntries collects them. The dash pattern hides the connecting line here too.
     */
    protected static LineDataSet getOvulationCalculatedDataSet(Context ct, final ArrayList<Entry> yVals) {
        LineDataSet dataSet = new LineDataSet(yVals, "");
        dataSet.enableDashedLine(0f, 1e9f, 0f);
        dataSet.enableDashedHighlightLine(0f, 1e9f, 0f);
        dataSet.setCircleColor(Color.YELLOW);
        dataSet.setLineWidth(0f);
        dataSet.setCircleRadius(5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setHighlightLineWidth(0);
        dataSet.setColor(Color.WHITE);
        dataSet.setIcon(ct.getResources().getDrawable(R.drawable.fertile_icon));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return dataSet;
    }


    /**
     * White circles with the heart icon for intercourse days, bound to the left axis with the
     * other temperature chart markers. Values are hidden here, and the caller also sets the text
     * size to 0.
     */
    protected static LineDataSet getIntercourseDataSet(Context ct, final ArrayList<Entry> yVals) {
        LineDataSet dataSet = new LineDataSet(yVals, "");
        dataSet.enableDashedLine(0f, 1e9f, 0f);
        dataSet.enableDashedHighlightLine(0f, 1e9f, 0f);
        dataSet.setCircleColors(Color.WHITE);
        dataSet.setLineWidth(0f);
        dataSet.setCircleRadius(5f);
        dataSet.setDrawCircles(true);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setColor(Color.WHITE);
        dataSet.setIcon(ct.getResources().getDrawable(R.drawable.heart));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return dataSet;
    }


    /**
     * Solid line data set without circles
     */
    protected static LineDataSet getWeightDataSetHelper(final ArrayList<Entry> list, YAxis.AxisDependency axisDependency) {
        LineDataSet set2 = new LineDataSet(list, "");
        set2.setColor(Color.WHITE);
        set2.setLineWidth(1f);
        set2.setCircleRadius(0f);
        set2.setDrawCircleHole(false);
        set2.setValueTextSize(0f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.WHITE);
        // Also shared by the interpolated BMI line and by the continuous pain and temperature
        // lines of the monthly charts, which is why the axis is passed in.
        set2.setValueTextColor(Color.TRANSPARENT);
        set2.setDrawCircles(false);
        set2.setAxisDependency(axisDependency);
        return set2;
    }

    /**
     * Builds one label per day from the earliest to the latest day with a weight above 1, with at
     * least 8 labels, ending at the latest weighed day or at today when there is none. It uses the
     * same two queries and the same span rule as getWeights, so the label count matches that
     * chart's x range.
     */
    public static String[] getWeightsXLabels(Context ct) {
        // date of the latest weight entry, today if there is none
        Calendar mdate = Calendar.getInstance();

        // date of the earliest weight entry
        Calendar minCalendar = Calendar.getInstance();

        Settings.getUnit(ct);
        SQLiteDatabase db = null;
        Cursor c = null;
        int days = 0;
        try {
            db = DbHelper.getConnection(ct);
            // The latest weighed day fixes where the labels end. weight > 1 is the test for a
            // recorded weight used by every chart query in this class.
            c = db.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) DESC LIMIT 1", null);
            if (c.moveToNext()) {
                String[] parts = c.getString(0).split("-");
                // A date is applied only when it splits into three parts; otherwise the calendar
                // keeps the current date.
                if (parts.length == 3){
                    mdate.set(Calendar.YEAR, Integer.valueOf(parts[0]));
                    mdate.set(Calendar.MONTH, Integer.valueOf(parts[1])-1);
                    mdate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
                }
            }
            // The first cursor is closed before the variable is reused, because the finally block
            // closes only the last cursor assigned.
            c.close();
            c = db.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) LIMIT 1", null);
            if (c.moveToNext()) {
                String[] parts = c.getString(0).split("-");
                if (parts.length == 3) {
                    minCalendar.set(Calendar.YEAR, Integer.valueOf(parts[0]));
                    minCalendar.set(Calendar.MONTH, Integer.valueOf(parts[1])-1);
                    minCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));

                    long min = minCalendar.getTimeInMillis();
                    long max = mdate.getTimeInMillis();

                    // Both calendars keep the current time of day, so their difference is a whole
                    // number of days, give or take a daylight-saving hour that the rounding
                    // removes. The +1 counts both end days, so weighings 10 days apart give 11
                    // labels.
                    days = (int) Math.round(((double) max - min) / (1000 * 60 * 60 * 24)) + 1;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getWeightsError: " + e.getLocalizedMessage());
        }
        finally {
            if (c != null)
                c.close();
        }

        // With one weighing or none, the axis still gets 8 labelled days.
        if (days < 8)
            days = 8;

        ArrayList<String> labels = new ArrayList<String>();
        // Labels are produced newest first by stepping back one day at a time, then reversed so
        // index 0 is the oldest day, matching the x values that getWeights assigns.
        for (int i=0; i < days; i++) {
            labels.add(String.format(ct.getString(R.string.LD396), (mdate.get(Calendar.MONTH) + 1), mdate.get(Calendar.DAY_OF_MONTH)));
            mdate.add(Calendar.DAY_OF_MONTH, -1);
        }
        Collections.reverse(labels);

        return labels.toArray(new String[labels.size()]);
    }

    /**
     * Builds the weight chart and, when any weighed day exists, writes the latest moving-average
     * weight into the given TextView. Days are read one query each, going back from the latest
     * weighed day, and converted with the kilogram-to-pound factor when the unit setting is 1.
     * Gaps are then interpolated. Four sets are returned: an invisible range set, circles for
     * recorded weights, a dashed four-day average and a solid interpolated line.
     */
    public static LineData getWeights(Context context, TextView txtHighWeightOfToday) {
        Cursor cursor = null;
        Calendar tomorrow = Calendar.getInstance();
        // Days before tomorrow are copied into monthList.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int iWeights = 0;
        int weightDays = 0;
        String text;
        int system = Settings.getUnit(context);
        try {
            String[] parts;
            SQLiteDatabase connection = DbHelper.getConnection(context);
            // startDate receives the latest weighed day and endDate the earliest, whatever their
            // names suggest. The walk below runs from startDate backwards.
            cursor = connection.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) DESC LIMIT 1", null);
            if (cursor.moveToNext()) {
                text = cursor.getString(0);
                parts = text.split("-");
                if (parts.length == 3) {
                    startDate.set(Calendar.YEAR, Integer.valueOf(parts[0]));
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
                    // iWeights spans the earliest to the latest weighed day, and weightDays spans
                    // the earliest day to tomorrow; both get +1 after rounding. Example: weighings
                    // 5 days apart, the latest yesterday, give iWeights 6 and weightDays 8.
                    iWeights = (int) Math.round((double) (startDate.getTimeInMillis() - endDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    weightDays = (int) Math.round((double) (tomorrow.getTimeInMillis() - endDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    ++iWeights;
                    ++weightDays;
                }
            }
        } catch (Exception e) {
            // After an error iWeights is raised to 8 below, but weightDays stays 0, so monthList
            // is created empty.
            iWeights = 0;
            weightDays = 0;
            Log.e(TAG, "getWeightsError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (iWeights < 8)
            iWeights = 8;

        // Index 0 of weightList is the latest weighed day and higher indexes step back one day
        // each. monthList receives the same values for its first weightDays days, and its
        // remaining slots stay null.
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


            // monthRow caps the copy at weightDays entries. With a single weighing today, iWeights
            // is raised to 8 but weightDays is 2, so only the first two days are copied.
            if (tomorrow.getTimeInMillis() > startDate.getTimeInMillis() && monthRow < weightDays) {
                monthList[monthRow] = weightList[i];
                monthRow++;
            }
            // With unit setting 1 the day's value is multiplied by the kilogram-to-pound factor,
            // and the matching monthList slot is then overwritten with the converted value.
            if (system == 1) {
                weightList[i] = weightList[i] * 2.20462262185;
                if (tomorrow.getTimeInMillis() > startDate.getTimeInMillis() && monthRow < weightDays)
                    monthList[monthRow - 1] = weightList[i];
            }
            // Every entry uses the latest day's weight, in the unit shown. The set is drawn with
            // alpha 0, so it is invisible.
            data.add(new Entry(i, weightList[0].floatValue()));
            startDate.add(Calendar.DATE, -1);


        }
        Collections.reverse(labels);
        // Arrays.asList of the array is empty only when weightDays is 0, as after an error; the
        // test keeps index -1 from being written. Otherwise the last slot is set to 0 instead of
        // being left null.
        if (!Arrays.asList(monthList).isEmpty())
            monthList[weightDays - 1] = 0.0d;
        // Collects the recorded weights before interpolation, so the circles mark real weighings
        // only. Index i maps to x = length - 1 - i, which puts the oldest day at x 0.
        for (int i = weightList.length - 1; i >= 0; --i)
            if (weightList[i] != null)
                if (Math.round(weightList[i].floatValue()) != 0)
                    values.add(new Entry(weightList.length - 1 - i, weightList[i].floatValue()));

        // Interpolation runs only after the circles are collected. From here on both arrays also
        // hold the filled-in days.
        calculateRealWeights(weightList, weightList.length);
        calculateRealWeights(monthList, monthList.length);
        // Counts the non-zero monthList days after interpolation. The count only decides whether
        // the TextView is written.
        int weighedDayCount = 0;

        for (int i = 0; i < monthList.length; i++) {

            if (monthList[i] != null && Math.round(monthList[i]) != 0)
                ++weighedDayCount;

        }

        // Same mapping as the circles, but taken after interpolation, so the solid line passes
        // through the filled-in days as well.
        for (int i = weightList.length - 1; i >= 0; --i)
            if (weightList[i] != null)
                if (Math.round(weightList[i].floatValue()) != 0) {
                    gapDays.add(new Entry(weightList.length - 1 - i, weightList[i].floatValue()));
                }


        // Moving average over the last (up to) four days
        Collections.reverse(Arrays.asList(weightList));
        for (int i = 0; i < weightList.length; i++) {
            float sum = 0.0f;
            // j is the window size, growing 1, 2, 3 and then staying at 4, and startIndex is the
            // window's first index, so every window ends at i. After the reverse, index 0 is the
            // oldest day. Weights 70, 71, 72, 73, 74 give 72.5 at i = 4 (71 to 74) and 70.5 at i =
            // 1 (70 and 71).
            int cnt = 0, j = (i + 1) < 4 ? (i + 1) : 4, startIndex = i - (j - 1);
            for (int k = startIndex; k < startIndex + j; k++) {
                // NaN and zero days are left out of both the sum and the count, so a window that
                // holds missing days averages only the real values.
                if (!weightList[k].isNaN() && weightList[k].floatValue() != 0.0f) {
                    sum += weightList[k].floatValue();
                    cnt++;
                }
            }
            // A day that is itself NaN or zero gets no point on the average line.
            if (!weightList[i].isNaN() && weightList[i].floatValue() != 0) {
                average = sum / cnt;
                trueWeight.add(new Entry(i, average));
            }


        }

        // weightList returns to newest-first order. monthList is reversed here for the first time,
        // so the loop below walks it from oldest to newest.
        Collections.reverse(Arrays.asList(weightList));
        Collections.reverse(Arrays.asList(monthList));


        // The same four-day window applied to monthList. Only the value left in average after the
        // last qualifying day is used, for the TextView.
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

        // average keeps the value for the latest monthList day with a weight. weighedDayCount
        // counts those days, so nothing is shown when there are none.
        if (weighedDayCount != 0) {
            // Unit setting 1 selects format LD170 and any other value selects LD091, matching the
            // conversion applied to the values above. Both formats receive the float average.
            if (system == 1)
                txtHighWeightOfToday.setText(String.format(context.getString(R.string.LD170), average));
            else
                txtHighWeightOfToday.setText(String.format(context.getString(R.string.LD091), average));
        }


        // The entries span every day index, which gives the chart its full x range even where no
        // weight is recorded.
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

        // Order matters when drawing: the range set comes first, then the circles, the dashed
        // average and finally the solid interpolated line.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        dataSets.add(getWeightDataSet(values, YAxis.AxisDependency.RIGHT));
        dataSets.add(getTrueWeightDataSet(trueWeight));
        dataSets.add(getWeightDataSetHelper(gapDays, YAxis.AxisDependency.RIGHT));
        return new LineData(dataSets);

    }

    // Fills days without a recorded weight by linear interpolation between the neighbouring recorded weights
    private static void calculateRealWeights(Double[] dData, int iLength) {

        // dOld and dNew are the recorded weights on either side of a run of empty days, iGaps is
        // the distance between them and iCicle counts the steps taken since dOld.
        double dOld = 0;
        double dNew = 0;
        int iCicle = 0;
        int iGaps = 0;
        // Example: 70, 0, 0, 73 gives dOld 70, dNew 73 and iGaps 3, so index 1 becomes 70 + 1/3 *
        // 3 = 71 and index 2 becomes 72.
        for (int i = 0; i < iLength; i++) {
            // Every element this test reaches must be non-null because Math.round unboxes it; only
            // the inner search checks for null.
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
                // When no weight exists further on, the method returns and the trailing empty days
                // keep their zeros.
                if (Math.round(dNew) == 0)
                    return;
            } else {
                iCicle++;
                // When the array starts with a zero, iGaps is still 0, so the float division
                // yields infinity, and infinity times a dNew - dOld of 0 is NaN. Those leading
                // days become NaN, and the averaging loops in getWeights skip NaN.
                dData[i] = dOld + ((((float) iCicle / iGaps) * (dNew - dOld)));
            }
        }
    }

    /**
     * Builds one label per day from the earliest weighed day up to today, with at least 8 labels.
     * Unlike getWeightsXLabels, the labels end at today rather than at the latest weighed day.
     */
    public static String[] getBMIsXLabels(Context context) {
        int days = 0;
        float heightInMeters = Settings.getHeight(context) / 100f;
        float dHeightXHeight = heightInMeters * heightInMeters;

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
                    // Example: a first weighing 20 days ago gives 21 labels, the last one for
                    // today.
                    days = (int) Math.round((double) (currentDate.getTimeInMillis() - startDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    ++days;
                }
            }
        } catch (Exception e) {
            days = 0;
            Log.e(TAG, "getBMIsError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (days < 8)
            days = 8;

        List<String> bmiLabel = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            bmiLabel.add(String.format(context.getString(R.string.LD396),
                    currentDate.get(Calendar.MONTH) + 1,
                    currentDate.get(Calendar.DAY_OF_MONTH)));
            currentDate.add(Calendar.DATE, -1);
        }
        Collections.reverse(bmiLabel);
        return bmiLabel.toArray(new String[bmiLabel.size()]);

    }



    /*------------------------- Weight & BMI methods start -----------------------*/
    public static LineData getBMIs(Context context, WeightModule.BMI bmi) {
        // Everything runs inside a try that catches Throwable and passes it to rethrow$, which
        // throws it again unchanged, so callers see the original exception.
        try {
        // The height setting is divided by 100 and squared: a setting of 165 gives 2.7225, and 70
        // / 2.7225 is about 25.7. A height of 0 is replaced by 1, so the values become raw weights
        // rather than a division by zero.
        float user_height = Settings.getHeight(context) / 100f;
        user_height = user_height * user_height;
        if (user_height == 0) { user_height = 1; }
        Calendar tomorrow = Calendar.getInstance(); tomorrow.add(Calendar.DAY_OF_YEAR,1);
        // first_day receives the latest weighed day and last_day the earliest, whatever their
        // names suggest; the walk below steps first_day backwards.
        Calendar first_day = Calendar.getInstance();
        Calendar last_day = Calendar.getInstance();

        Cursor cursor = null;
        int days = 0;
        int total_days = 0;

        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            cursor = db.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) DESC LIMIT 1", null);
            if (cursor.moveToNext()) {
                String[] regdate = cursor.getString(0).split("-");
                if (regdate.length == 3) {
                    first_day.set(Calendar.YEAR, Integer.valueOf(regdate[0]));
                    first_day.set(Calendar.MONTH, (Integer.valueOf(regdate[1]) - 1));
                    first_day.set(Calendar.DAY_OF_MONTH, Integer.valueOf(regdate[2]));
                }
            }

            double date_x = 0;

            //First weighed
            cursor.close();
            cursor = db.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) LIMIT 1", null);
            if (cursor.moveToNext()) {
                String[] regdate = cursor.getString(0).split("-");
                if (regdate.length == 3) {
                    last_day.set(Calendar.YEAR, Integer.valueOf(regdate[0]));
                    last_day.set(Calendar.MONTH, (Integer.valueOf(regdate[1]) - 1));
                    last_day.set(Calendar.DAY_OF_MONTH, Integer.valueOf(regdate[2]));

                    // days is the gap between the latest and the earliest weighing, and total_days
                    // runs from the earliest weighing to tomorrow plus one. Example: weighings 5
                    // days apart, the latest yesterday, give 5 (6 after the increment) and 8.
                    date_x = (double) (first_day.getTimeInMillis() - last_day.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                    days = (int) Math.round(date_x);

                    //today
                    date_x = (double) (tomorrow.getTimeInMillis() - last_day.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                    total_days = (int) Math.round(date_x) + 1;
                }
            } else {
                //nincs elso suly
                days = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "getBMIsError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The increment counts both end days, and the minimum of 8 keeps a short history readable.
        days++;

        if (days < 8) {
            days = 8;
        }

        Double[] bmis = new Double[days];
        // bmi_today collects only non-zero BMIs, newest first. With no weighing total_days is 0,
        // so the array is empty and the search below does nothing.
        Double[] bmi_today = new Double[total_days];
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> y_norm1 = new ArrayList<>();
        ArrayList<Entry> y_norm2 = new ArrayList<>();
        ArrayList<Entry> y_norm3 = new ArrayList<>();
        ArrayList<Entry> y_norm4 = new ArrayList<>();
        ArrayList<Entry> y_norm5 = new ArrayList<>();
        ArrayList<Entry> y_norm6 = new ArrayList<>();
        ArrayList<Entry> y_norm7 = new ArrayList<>();
        ArrayList<Entry> y_full_data = new ArrayList<>();

        int bmi_days = 0;
        for (int i = 0; i < days; i++) {
            xVals.add(String.format(context.getString(R.string.LD396), first_day.get(Calendar.MONTH) + 1, first_day.get(Calendar.DAY_OF_MONTH)));
            // Seven horizontal lines at fixed BMI values get one entry per day. They become the
            // colored background bands.
            y_norm1.add(new Entry(i, 16f));
            y_norm2.add(new Entry(i, 16.99f));
            y_norm3.add(new Entry(i, 18.49f));
            y_norm4.add(new Entry(i, 24.99f));
            y_norm5.add(new Entry(i, 29.99f));
            y_norm6.add(new Entry(i, 34.99f));
            y_norm7.add(new Entry(i, 39.99f));

            // Weights are divided in the stored unit here; no pound conversion is applied to BMI.
            bmis[i] = getWeight(context, first_day.get(Calendar.YEAR), first_day.get(Calendar.MONTH), first_day.get(Calendar.DAY_OF_MONTH)) / user_height;

            // Only days before tomorrow are kept, and bmi_days caps the count at total_days.
            if (tomorrow.getTimeInMillis() > first_day.getTimeInMillis() && bmi_days < total_days) {
                if (bmis[i] != null && bmis[i]>0) {
                    bmi_today[bmi_days] = bmis[i];
                    bmi_days++;
                }
            }

            first_day.add(Calendar.DAY_OF_MONTH, -1);
        }
        Collections.reverse(xVals);

        //utolso legyen mai
        for (int i = 0; i < total_days; i++) {
            // The first non-zero slot belongs to the latest weighed day, so bmi.bmi receives that
            // day's BMI. With no weighing bmi.bmi is left as it was.
            if (bmi_today[i] != null && Math.round(bmi_today[i]) != 0) {
                bmi.bmi = bmi_today[i];
                break;
            }

        }

        // yVals
        ArrayList<Entry> weights = new ArrayList<>();
        // Recorded BMIs only, before interpolation, with x = days - 1 - i so the oldest day sits
        // at x 0.
        for (int i = days - 1; i >= 0; i--) {
            if (Math.round(bmis[i].floatValue()) != 0) {
                weights.add(new Entry(days - 1 - i, bmis[i].floatValue()));
            }
        }

        // fill days without weight by linear interpolation between neighbouring weighings
        double l_w = 0, r_w = 0;
        // l_w is the BMI at the newer end of a run of empty days, r_w the one at the older end,
        // min_w their distance and d the steps taken. Example: 25 at index 0 and 26 at index 3
        // fill indexes 1 and 2 with about 25.33 and 25.67.
        int i, j, d = 0, min_w = 0;
        for (i = 0; i < days; i++) {
            if (Math.round(bmis[i]) == 0) {
                d++;
                // With no weighing at all there is nothing to fill from, and the day stays 0.
                float step = min_w == 0 ? 0 : (float) d / min_w;
                bmis[i] = l_w + (r_w - l_w) * step;
            } else {
                l_w = bmis[i];
                //keressuk a jobb ordinatat
                min_w = 0;
                r_w = 0;
                for (j = i + 1; j < days; j++) {
                    min_w++;
                    if (Math.round(bmis[j]) != 0) {
                        r_w = bmis[j];
                        break;
                    }
                }

                // With no weighing further back, break ends the whole fill, so days older than the
                // oldest weighing keep 0 and are left out of weights_helper.
                if (Math.round(r_w) == 0) {
                    break;
                }

                d = 0;

            }

        }

        ArrayList<Entry> weights_helper = new ArrayList<>();
        for (i = days - 1; i >= 0; i--) {
            if (Math.round(bmis[i].floatValue()) != 0) {
                weights_helper.add(new Entry(days - 1 - i, bmis[i].floatValue()));
            }
        }

        // One above the highest BMI, so the top band reaches past every point. With no weighing
        // every BMI is 0 and max_y is 1.
        float max_y = Collections.max(Arrays.asList(bmis)).floatValue() + 1;

        for (i = days - 1; i >= 0; i--) {
            y_full_data.add(new Entry(days - 1 - i, max_y));
        }


        // Set names run one step off from their entries: y_full_set takes the y_norm1 line, each
        // y_normN_set takes y_normN+1, and y_norm7_set takes the max_y line. Every band is filled
        // at full alpha in its own colour.
        LineDataSet y_full_set = new LineDataSet(y_norm1, "");
        y_full_set.setLineWidth(1f);
        y_full_set.setCircleRadius(0f);
        y_full_set.setColor(Color.rgb(102, 51, 102));// dark purple
        y_full_set.setFillColor(Color.rgb(102, 51, 102));
        y_full_set.setFillAlpha(255);
        y_full_set.setDrawFilled(true);
        y_full_set.setDrawCircleHole(false);
        y_full_set.setDrawValues(false);
        y_full_set.setDrawCircles(false);
        y_full_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet y_norm1_set = new LineDataSet(y_norm2, "");
        y_norm1_set.setColor(Color.rgb(103, 64, 103));
        y_norm1_set.setLineWidth(1f);
        y_norm1_set.setCircleRadius(0f);
        y_norm1_set.setFillColor(Color.rgb(103, 64, 103));
        y_norm1_set.setFillAlpha(255);
        y_norm1_set.setDrawFilled(true);
        y_norm1_set.setDrawCircleHole(false);
        y_norm1_set.setDrawValues(false);
        y_norm1_set.setDrawCircles(false);
        y_norm1_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet y_norm2_set = new LineDataSet(y_norm3, "");
        y_norm2_set.setColor(Color.rgb(153, 102, 153));
        y_norm2_set.setLineWidth(1f);
        y_norm2_set.setCircleRadius(0f);
        y_norm2_set.setFillColor(Color.rgb(153, 102, 153));
        y_norm2_set.setFillAlpha(255);
        y_norm2_set.setDrawFilled(true);
        y_norm2_set.setDrawCircleHole(false);
        y_norm2_set.setDrawValues(false);
        y_norm2_set.setDrawCircles(false);
        y_norm2_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet y_norm3_set = new LineDataSet(y_norm4, ""); // pink
        y_norm3_set.setColor(Color.rgb(255, 204, 255));
        y_norm3_set.setLineWidth(1f);
        y_norm3_set.setCircleRadius(0f);
        y_norm3_set.setFillColor(Color.rgb(255, 204, 255));
        y_norm3_set.setFillAlpha(255);
        y_norm3_set.setDrawFilled(true);
        y_norm3_set.setDrawCircleHole(false);
        y_norm3_set.setDrawValues(false);
        y_norm3_set.setDrawCircles(false);
        y_norm3_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet y_norm4_set = new LineDataSet(y_norm5, "");
        y_norm4_set.setColor(Color.rgb(204, 153, 204));
        y_norm4_set.setLineWidth(1f);
        y_norm4_set.setCircleRadius(0f);
        y_norm4_set.setFillColor(Color.rgb(204, 153, 204));
        y_norm4_set.setFillAlpha(255);
        y_norm4_set.setDrawFilled(true);
        y_norm4_set.setDrawCircleHole(false);
        y_norm4_set.setDrawValues(false);
        y_norm4_set.setDrawCircles(false);
        y_norm4_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet y_norm5_set = new LineDataSet(y_norm6, "");
        y_norm5_set.setColor(Color.rgb(153, 102, 153));
        y_norm5_set.setLineWidth(1f);
        y_norm5_set.setCircleRadius(0f);
        y_norm5_set.setFillColor(Color.rgb(153, 102, 153));
        y_norm5_set.setFillAlpha(255);
        y_norm5_set.setDrawFilled(true);
        y_norm5_set.setDrawCircleHole(false);
        y_norm5_set.setDrawValues(false);
        y_norm5_set.setDrawCircles(false);
        y_norm5_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet y_norm6_set = new LineDataSet(y_norm7, "");
        y_norm6_set.setColor(Color.rgb(103, 62, 103));// dark purple
        y_norm6_set.setLineWidth(1f);
        y_norm6_set.setCircleRadius(0f);
        y_norm6_set.setFillColor(Color.rgb(103, 62, 103));
        y_norm6_set.setFillAlpha(255);
        y_norm6_set.setDrawFilled(true);
        y_norm6_set.setDrawCircleHole(false);
        y_norm6_set.setDrawValues(false);
        y_norm6_set.setDrawCircles(false);
        y_norm6_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineDataSet y_norm7_set = new LineDataSet(y_full_data, "");// dark purple
        y_norm7_set.setColor(Color.rgb(102, 51, 102));
        y_norm7_set.setLineWidth(1f);
        y_norm7_set.setCircleRadius(0f);
        y_norm7_set.setFillColor(Color.rgb(102, 51, 102));
        y_norm7_set.setFillAlpha(255);
        y_norm7_set.setDrawFilled(true);
        y_norm7_set.setDrawCircleHole(false);
        y_norm7_set.setDrawValues(false);
        y_norm7_set.setDrawCircles(false);
        y_norm7_set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // create a data object with the datasets
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        // Added from the highest line to the lowest so that each lower fill is drawn over the
        // higher ones, which leaves a visible band between two neighbouring lines.
        sets.add(y_norm7_set);
        sets.add(y_norm6_set);
        sets.add(y_norm5_set);
        sets.add(y_norm4_set);
        sets.add(y_norm3_set);
        sets.add(y_norm2_set);
        sets.add(y_norm1_set);
        sets.add(y_full_set);
        // The recorded-BMI circles and the interpolated line come last, so they are drawn on top
        // of the bands.
        sets.add(getWeightDataSet(weights, YAxis.AxisDependency.RIGHT));
        sets.add(getWeightDataSetHelper(weights_helper, YAxis.AxisDependency.RIGHT));

        return new LineData(sets);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    /*------------------------- Weight & BMI methods end -----------------------*/

    /*------------------------- Calendar entry methods start -------------------*/
    public static double getWeight(Context context, int year, int month, int day) {
        // Reads one day's weight by exact regdate. It returns 0 when no row exists or the query
        // fails, and callers pass the zero-based Calendar.MONTH.
        double weight = 0;
        Cursor cursor = null;
        try {
            String regdate = String.format(sqlformat, year, (month + 1), day);
            cursor = DbHelper.getConnection(context).rawQuery("SELECT weight FROM calendarentry WHERE regdate = '" + regdate + "'", null);
            if (cursor.moveToNext()) {
                weight = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getWeightError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    /**
     * Orders every positive weight by DATETIME(regdate), newest first, and keeps only the first
     * row; returns 0 when there is none.
     */
    public static double getLastWeight(Context context) {
        double weight = 0;
        Cursor cursor = null;
        try {
            cursor = DbHelper.getConnection(context).rawQuery("SELECT weight FROM calendarentry WHERE weight IS NOT NULL AND weight>0 ORDER BY DATETIME(regdate) DESC ", null);
            if (cursor.moveToNext()) {
                weight = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getWeightError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    /**
     * Same ordering as getLastWeight but ascending, so the oldest positive weight is returned, or
     * 0.
     */
    public static double getFirstWeight(Context context) {
        double weight = 0;
        Cursor cursor = null;
        try {
            cursor = DbHelper.getConnection(context).rawQuery("SELECT weight FROM calendarentry WHERE weight IS NOT NULL AND weight>0 ORDER BY DATETIME(regdate) ASC ", null);
            if (cursor.moveToFirst()) {
                weight = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getWeightError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    /**
     * Returns an empty string when the date has no row or the query fails.
     */
    public static String getCmt(Context context, int year, int month, int day) {
        String cmt = "";
        Cursor cursor = null;
        try {
            String regdate = String.format(sqlformat, year, (month + 1), day);
            cursor = DbHelper.getConnection(context).rawQuery("SELECT cmt FROM calendarentry WHERE regdate = '" + regdate + "'", null);
            if (cursor.moveToNext()) {
                cmt = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCmt: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cmt;
    }

    /**
     * Rebuilds the row for the date. The comment is bound as a parameter, and every other column
     * is copied from the existing row by subqueries that run before the replace, so only cmt
     * changes. On a new date the other columns come out NULL.
     */
    public static void addCmt(Context context, int year, int month, int day, String cmt) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String regdate = String.format(sqlformat, year, (month + 1), day);
            // An empty comment writes NULL. A null comment throws at isEmpty; the catch logs it
            // and nothing is written.
            if (!cmt.isEmpty()) {
                db.execSQL("INSERT OR REPLACE INTO calendarentry" +
                        " (regdate, cmt, firstday, weight, clot, bleed, color, smell, pain, pill, other_pill, intercourse, ovulation, temperature) " +
                        " VALUES (" +
                        "  '" + regdate + "'," +
                        " ?," +
                        " (SELECT firstday FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT weight FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT clot FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT bleed FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT color FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT smell FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT pain FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT pill FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT other_pill FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT intercourse FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT ovulation FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT temperature FROM calendarentry WHERE regdate = '" + regdate + "')" +
                        ");", new Object[]{cmt});
            } else {
                db.execSQL("INSERT OR REPLACE INTO calendarentry" +
                        " (regdate, cmt, firstday, weight, clot, bleed, color, smell, pain, pill, other_pill, intercourse, ovulation, temperature) " +
                        " VALUES (" +
                        "  '" + regdate + "'," +
                        " NULL," +
                        " (SELECT firstday FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT weight FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT clot FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT bleed FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT color FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT smell FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT pain FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT pill FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT other_pill FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT intercourse FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT ovulation FROM calendarentry WHERE regdate = '" + regdate + "')," +
                        " (SELECT temperature FROM calendarentry WHERE regdate = '" + regdate + "')" +
                        ");");
            }

            // The analytics events and the two Settings calls run only after the write succeeds,
            // because an exception jumps straight to the catch.
            Settings.trackerSendEvent("calendar_daily_comment", "save", "", 1L);
            Settings.flurryLogEvent("calendar_daily_comment_save", "calendar_daily_comment", "save", "", 1L);
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "addCmtError: " + e.getLocalizedMessage());
        }
    }

    /*------------------------- Calendar entry methods end ---------------------*/

    
    public static void addWeight(Context ctx, int year, int monthOfYear, int dayOfMonth, double weight) {
        // Rebuilds the row with the new weight and carries the other columns over. The weight is
        // concatenated as Java's decimal text, such as 70.5. A value of 0 or 1 is stored, but the
        // chart queries count only weight > 1.
        try {
            SQLiteDatabase db = DbHelper.getConnection(ctx);
            
            String date = String.format(sqlformat, year, monthOfYear + 1, dayOfMonth);
            
            String sql = "INSERT OR REPLACE INTO calendarentry " +
                    "(regdate, weight, firstday, clot, bleed, color, smell, pain, cmt, pill, other_pill, intercourse, ovulation, temperature) " +
                    "  VALUES ( " +
                    " '" + date + "', " +
                    weight + ", " +
                    "(SELECT firstday FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT clot FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT bleed FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT color FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT smell FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT pain FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT cmt FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT pill FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT ovulation FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");";
            
            db.execSQL(sql);
    
            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        } catch (Exception e) {
            Log.e(TAG, "addWeightError: " + e.getLocalizedMessage());
        }
    }
    
    /**
     * Earliest regdate flagged firstday = 1, or an empty string when none exists. The loop with
     * break reads at most one row.
     */
    public static String getFirstFirstDay(Context ctx) {
        String firstDay = "";
        Cursor cursor = null;
        
        try {
            String sql = "SELECT regdate FROM calendarentry WHERE firstday = 1 ORDER BY date(regdate) ASC LIMIT 1";
            cursor = DbHelper.getConnection(ctx).rawQuery(sql, null);
    
            while (cursor.moveToNext()) {
                firstDay = cursor.getString(0);
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFirstFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Finds the latest flagged start on or before date, then steps forward by
     * Settings.getPeriodlength days while a whole step still lands on or before date. Example:
     * flagged start D, a setting of 28 and date D+60: D+28 and D+56 fit, D+84 does not, so D+56 is
     * returned.
     */
    public static String getPrevFirstDay(Context ctx, String date) {
        String firstDay = "";
        Cursor cursor = null;
        
        try {
            String sql = "SELECT regdate FROM calendarentry WHERE firstday = 1 AND date(regdate)<=date(?) ORDER BY date(regdate) DESC LIMIT 1";
            cursor = DbHelper.getConnection(ctx).rawQuery(sql, new String[]{date});
    
            while (cursor.moveToNext()) {
                firstDay = cursor.getString(0);
                break;
            }
            
            // When date does not parse, dayCal is null and the loop throws. The catch then returns
            // the raw flagged regdate found above.
            if (!firstDay.isEmpty()) {
                Calendar prevCal = getDayCalendar(firstDay);
                Calendar dayCal = getDayCalendar(date);
                // 86400000L keeps the product in long arithmetic. Both calendars sit at local
                // midnight, so the test compares whole days.
                while (prevCal.getTimeInMillis() + Settings.getPeriodlength(ctx) * 86400000L <= dayCal.getTimeInMillis()) {
                    prevCal.add(Calendar.DAY_OF_YEAR, Settings.getPeriodlength(ctx));
                }
                
                firstDay = String.format(sqlformat, prevCal.get(Calendar.YEAR), prevCal.get(Calendar.MONTH) + 1, prevCal.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            Log.e(TAG, "getPrevFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Same query as getPrevFirstDay but without the projection: it returns the latest flagged
     * start on or before date as stored, or an empty string.
     */
    public static String getPrevFirstDayFrom(Context ctx, String date) {
        String firstDay = "";
        Cursor cursor = null;
        
        try {
            String sql = "SELECT regdate FROM calendarentry WHERE firstday = 1 AND date(regdate)<=date(?) ORDER BY date(regdate) DESC LIMIT 1";
            cursor = DbHelper.getConnection(ctx).rawQuery(sql, new String[]{date});
            
            while (cursor.moveToNext()) {
                firstDay = cursor.getString(0);
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFirstFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Adds Settings.getPeriodlength minus one to the start from getPrevFirstDay, so start S with a
     * setting of 5 gives S+4. Returns an empty string when no flagged start exists on or before
     * date.
     */
    public static String getPeriodLastDay(Context ctx, String date) {
        String firstDay = "";
        
        try {
            firstDay = getPrevFirstDay(ctx, date);
            
            if (!firstDay.isEmpty()) {
                Calendar cal = getDayCalendar(firstDay);
                cal.add(Calendar.DAY_OF_YEAR, Settings.getPeriodlength(ctx) - 1);
                firstDay = String.format(sqlformat, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            Log.e(TAG, "getPeriodLastDay: " + e.getLocalizedMessage());
        }
        
        return firstDay;
    }
    
    /**
     * Earliest flagged start on or after date. It passes through a Calendar and is formatted
     * again, so a single-digit month or day comes back zero-padded. Text that fails to parse
     * leaves the raw regdate.
     */
    public static String getPeriodLastDayFrom(Context ctx, String date) {
        String firstDay = "";
        Cursor cursor = null;
        
        try {
            String sql = "SELECT regdate FROM calendarentry WHERE firstday = 1 AND date(regdate)>=date(?) ORDER BY date(regdate) ASC LIMIT 1";
            cursor = DbHelper.getConnection(ctx).rawQuery(sql, new String[]{date});
            
            while (cursor.moveToNext()) {
                firstDay = cursor.getString(0);
                Calendar cal = getDayCalendar(firstDay);
                firstDay = String.format(sqlformat, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFirstFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Parses yyyy-MM-dd into a Calendar at local midnight. Returns null for an empty string or
     * text that does not parse. date must not be null, since isEmpty is called on it and only
     * ParseException is caught.
     */
    public static Calendar getDayCalendar(String date) {
        Calendar cal = null;
        
        try{
            if (!date.isEmpty()) {
                cal = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date pDate = format.parse(date);
                cal.setTimeInMillis(pDate.getTime());
            }
        } catch (ParseException e){
            e.printStackTrace();
            cal = null;
        }
        
        return cal;
    }
    
    /**
     * Latest regdate flagged firstday = 1, or an empty string.
     */
    public static String getLastFirstDay(Context ctx) {
        String firstDay = "";
        Cursor cursor = null;
        
        try {
            String sql = "SELECT regdate FROM calendarentry WHERE firstday = 1 ORDER BY date(regdate) DESC LIMIT 1";
            cursor = DbHelper.getConnection(ctx).rawQuery(sql, null);
    
            while (cursor.moveToNext()) {
                firstDay = cursor.getString(0);
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Builds a model for one date. When no row exists or the query fails, the defaults come back:
     * weight 0, bleed null, an empty comment and null symptom lists.
     */
    public static CalendarEntryModel getEntry(Context ctx, int year, int monthOfYear, int dayOfMonth) {
        CalendarEntryModel ret = new CalendarEntryModel();
        Cursor cursor = null;
        
        try {
            String date = String.format(sqlformat, year, monthOfYear + 1, dayOfMonth);
            
            // cmt is selected at positions 4 and 10, and both reads set the same field. The
            // indexes passed to the cursor getters below must follow this column order.
            String sql = "SELECT weight, firstday, pill, other_pill, cmt, bleed, clot, color, pain, id, cmt, intercourse, ovulation, temperature" +
                    " FROM calendarentry WHERE regdate = '" + date + "'";
            cursor = DbHelper.getConnection(ctx).rawQuery(sql, null);
    
            while (cursor.moveToNext()) {
                ret.setWeight(cursor.getDouble(0));
                ret.setFirstday(cursor.getInt(1));
                ret.setPill(cursor.getInt(2));
                ret.setOther_pill(cursor.getString(3));
                ret.setCmt(cursor.getString(4));
                ret.setBleed(cursor.getInt(5));
                ret.setClot(cursor.getInt(6));
                ret.setColor(cursor.getInt(7));
                ret.setPain(cursor.getInt(8));
                // id is read as an int and widened to the long field.
                ret.setId(cursor.getInt(9));
                ret.setCmt(cursor.getString(10));
                ret.setIntercourse(cursor.getInt(11));
                ret.setOvulation(cursor.getInt(12));
                ret.setTemperature(cursor.getFloat(13));
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "getEntryError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return ret;
    }
    
    /**
     * Builds the bleeding and pain chart over at least month * 30 days. The window ends at the
     * latest day with pain, colour, bleeding or clot, or at today when there is none, and
     * stretches back to the earliest such day when that span is longer. Each day is loaded by
     * getEntry, one query per day. getMonthlyEntriesXLabels derives the same window, so labels and
     * x values line up.
     */
    public static CombinedData getMonthlyEntries(Context ctx, int month) {
        int dayNum = month * 30;
        ArrayList<String> xVals;
        
        Calendar curr = Calendar.getInstance();
        Calendar first = Calendar.getInstance();
        
        Cursor cursor = null;
        int days = 0;
        
        try {
            SQLiteDatabase db = DbHelper.getConnection(ctx);
            
            // These two queries define the window, and getMonthlyEntriesXLabels runs the same
            // text; a change here must be made there too.
            String sql = "SELECT regdate FROM calendarentry WHERE pain > 0 OR color > 0 OR bleed > 0 OR clot > 0 order by date(regdate) DESC LIMIT 1";
            
            cursor = db.rawQuery(sql, null);
    
            if (cursor.moveToNext()) {
                String quotedDate = cursor.getString(0);
                String[] dateArr = quotedDate.split("-");
                
                if (dateArr.length == 3) {
                    int year = Integer.valueOf(dateArr[0]);
                    int month2 = Integer.valueOf(dateArr[1]);
                    int day = Integer.valueOf(dateArr[2]);
                    curr.set(Calendar.YEAR, year);
                    curr.set(Calendar.MONTH, month2 - 1);
                    curr.set(Calendar.DAY_OF_MONTH, day);
                }
            }
            cursor.close();

            sql = "SELECT regdate FROM calendarentry WHERE pain > 0 OR color > 0 OR bleed > 0 OR clot > 0 order by date(regdate) LIMIT 1";
            cursor = db.rawQuery(sql, null);
            
            if (cursor.moveToNext()) {
                String quotedDate = cursor.getString(0);
                String[] dateArr = quotedDate.split("-");
                if (dateArr.length == 3) {
                    int year = Integer.valueOf(dateArr[0]);
                    int month2 = Integer.valueOf(dateArr[1]);
                    int day = Integer.valueOf(dateArr[2]);
                    first.set(Calendar.YEAR, year);
                    first.set(Calendar.MONTH, month2 - 1);
                    first.set(Calendar.DAY_OF_MONTH, day);
    
                    long diffInMills = curr.getTimeInMillis() - first.getTimeInMillis();
                    // Example: matching days 45 days apart give 46. That is less than 60 when
                    // month is 2, so the window keeps 60 days and reaches past the earliest entry.
                    int daysBetween = (int)Math.round(diffInMills / (double) (1000 * 60 * 60 * 24));
                    days = daysBetween + 1;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getWeightError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
    
        if (days > dayNum)
            dayNum = days;

        xVals = new ArrayList<String>();
        ArrayList<Entry> weightVals = new ArrayList<Entry>();
        ArrayList<Entry> painVals = new ArrayList<Entry>();
        ArrayList<BarEntry> bleedVals = new ArrayList<BarEntry>();
        ArrayList<Entry> clotVals = new ArrayList<Entry>();
        ArrayList<Entry> painLineVals = new ArrayList<Entry>();
        ArrayList<Integer> bleedColors = new ArrayList<Integer>();
        
        // looped turns true at the first pain day met while walking back from the newest day. From
        // then on every day inside the span gets a point on the pain line, even with pain 0, so
        // the line joins pain days across the days between them.
        boolean looped = false;
        for (int i = 0; i < dayNum; i++) {
            CalendarEntryModel ret = CalendarEntryModel.getEntry(ctx, curr.get(Calendar.YEAR), curr.get(Calendar.MONTH), curr.get(Calendar.DAY_OF_MONTH));
            
            if (ret.getPain() != 0) {
                // Points sit at pain + 5, so level 1 plots at 6 and a painless day on the line
                // plots at 5, the height of the invisible baseline.
                painVals.add(new Entry(dayNum - 1 - i, ret.getPain() + 5));
                looped = true;
            }
            
            if (looped && i < days) {
                painLineVals.add(new Entry(dayNum - 1 - i, ret.getPain() + 5));
            }
            
            // Clots are drawn only in the one-month view, at a fixed height of 4.
            if (ret.getClot() != 0 && month == 1) {
                clotVals.add(new Entry(dayNum - 1 - i, 4));
            }

            // One bar per bleeding day, as tall as the amount. Its colour is appended in the same
            // step, so bleedColors stays paired with bleedVals.
            if (ret.getBleed() != null && ret.getBleed() != 0) {
                if (ret.getColor() == BleedingColor.RED.toInteger()) {
                    bleedColors.add(Color.rgb(204, 51, 51));
                } else if (ret.getColor() == BleedingColor.BROWN.toInteger()) {
                    bleedColors.add(Color.rgb(102, 51, 51));
                } else {
                    bleedColors.add(Color.WHITE);
                }
                
                bleedVals.add(new BarEntry(dayNum - 1 - i, ret.getBleed()));
            }
    
            // A baseline point at 5 for every day gives the invisible settingsDataSet the full x
            // range.
            weightVals.add(new Entry(dayNum - 1 - i, 5));

            xVals.add(String.format(ctx.getString(R.string.LD396), curr.get(Calendar.MONTH) + 1, curr.get(Calendar.DAY_OF_MONTH)));

            curr.add(Calendar.DAY_OF_MONTH, -1);
        }

        // The lists were built newest first, so reversing them puts x in ascending order. The
        // colours are reversed together with the bars to keep each colour on its own bar.
        Collections.reverse(xVals);
        Collections.reverse(weightVals);
        Collections.reverse(painVals);
        Collections.reverse(bleedVals);
        Collections.reverse(clotVals);
        Collections.reverse(painLineVals);
        Collections.reverse(bleedColors);

        // A second list over the same entries feeds a set with grey circles of radius 7, added
        // before the white radius-5 set, so each pain point shows as a white dot on a grey ring.
        ArrayList<Entry> painVals2 = new ArrayList<Entry>(painVals);
        
        LineData lineData = new LineData();
        
        LineDataSet painSet = getPainDataSet(painVals, YAxis.AxisDependency.LEFT);
        LineDataSet painSet2 = getPainDataSet(painVals2, YAxis.AxisDependency.LEFT);
        painSet2.setCircleColor(Color.rgb(125, 125, 125));
        painSet2.setCircleRadius(7);
        LineDataSet clotSet = getPainDataSet(clotVals, YAxis.AxisDependency.LEFT);
        clotSet.setValueTextSize(0f);
        LineDataSet weightSet = getWeightDataSetHelper(painLineVals, YAxis.AxisDependency.LEFT);
        weightSet.setValueTextSize(0f);
        
        LineDataSet settingsDataSet = new LineDataSet(weightVals, "");
        settingsDataSet.setLineWidth(1f);
        settingsDataSet.setCircleRadius(0f);
        settingsDataSet.setColor(Color.argb(0, 102, 51, 102));
        settingsDataSet.setFillColor(Color.argb(0, 102, 51, 102));
        settingsDataSet.setFillAlpha(0);
        settingsDataSet.setDrawFilled(true);
        settingsDataSet.setDrawCircleHole(false);
        settingsDataSet.setDrawValues(false);
        settingsDataSet.setDrawCircles(false);
        settingsDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        
        // Each set is added only when it has entries, except settingsDataSet, which is always
        // added. lineData is therefore never empty, and combo always receives line data.
        if (weightSet.getEntryCount() > 0)
            lineData.addDataSet(weightSet);

        if (clotSet.getEntryCount() > 0)
            lineData.addDataSet(clotSet);

        if (painSet2.getEntryCount() > 0)
            lineData.addDataSet(painSet2);

        if (painSet.getEntryCount() > 0)
            lineData.addDataSet(painSet);
        
        lineData.addDataSet(settingsDataSet);

        BarDataSet barSet = new BarDataSet(bleedVals, "");
        barSet.setColors(bleedColors);
        barSet.setValueTextSize(0f);
        
        BarData barData = new BarData();
        // With no bleeding days the bar set is skipped, so combo carries no bar data.
        if (barSet.getEntryCount() > 0)
            barData.addDataSet(barSet);

        CombinedData combo = new CombinedData();
        
        if (barData.getDataSets().size() > 0)
            combo.setData(barData);
        
        if (lineData.getDataSets().size() > 0)
            combo.setData(lineData);
        
        return combo;
    }
    

    /**
     * Labels for getMonthlyEntries, built from the same two queries and the same rule: 30 days per
     * month, or the span between the newest and the oldest matching day when that is longer,
     * stepping back from the newest day. The label count equals the number of days that method
     * plots.
     */
    public static String[] getMonthlyEntriesXLabels(Context ctx, int numOfMonths) {
        Calendar tend = Calendar.getInstance();
        Calendar tstart = Calendar.getInstance();
        int rangeDays = 30 * numOfMonths; // default range.

        String sql = "SELECT regdate FROM calendarentry WHERE pain > 0 OR color > 0 OR bleed > 0 OR clot > 0 order by date(regdate) DESC LIMIT 1";
        String sql2 = "SELECT regdate FROM calendarentry WHERE pain > 0 OR color > 0 OR bleed > 0 OR clot > 0 order by date(regdate) LIMIT 1";
        Cursor c = null;
        int daydiff = 0;

        try {

            SQLiteDatabase db = DbHelper.getConnection(ctx);
            c = db.rawQuery(sql, null);
            // missing or invalid dates keep the default range
            if (c.moveToNext()) {
                String[] arr = c.getString(0).split("-");
                if (arr.length == 3) {
                    // Calendar.set with year, month and day changes only the date fields, so the
                    // time of day stays the same for both calendars and the rounding below stays
                    // exact.
                    tend.set(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));
                    c.close();
                    c = db.rawQuery(sql2, null);
                    if (c.moveToNext()) {
                        arr = c.getString(0).split("-");
                        if (arr.length == 3) {
                            tstart.set(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));

                            long diff = tend.getTimeInMillis() - tstart.getTimeInMillis();
                            // Rounding absorbs a daylight-saving hour, as the chart data does, and
                            // the increment counts both end days. For example, entries 45 days
                            // apart give 46, which replaces the default 30 when numOfMonths is 1.
                            daydiff = (int) Math.round(diff / (double) (1000 * 60 * 60 * 24));
                            daydiff++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getMonthlyEntriesXLabels: " + e.getLocalizedMessage());
        } finally {
            if (c != null)
                c.close();
        }

        if (daydiff > rangeDays) {
            rangeDays = daydiff;
        }

        ArrayList<String> xlabels = new ArrayList<>();
        // Labels are made newest first and reversed, so index 0 names the day at x 0 of the chart.
        for (int i = 0; i < rangeDays; i++) {
            String label = String.format(ctx.getString(R.string.LD396), tend.get(Calendar.MONTH) + 1, tend.get(Calendar.DAY_OF_MONTH));
            xlabels.add(label);
            tend.add(Calendar.DATE, -1);
        } // for i

        Collections.reverse(xlabels);

        return xlabels.toArray(new String[xlabels.size()]);
    }

    /**
     * Builds the temperature chart over the same kind of window as getMonthlyEntries, using its
     * own queries, which getMonthlyTempEntriesXLabels repeats. For each day it calls getEntry for
     * that day and also for the next day, two days later and the day before, so every day costs
     * four queries.
     */
    public static CombinedData getMonthlyTempEntries(Context ctx, int numOfMonths) {
        Calendar tend;
        Calendar tstart;
        int rangeDays = 30 * numOfMonths; // default range.
        int daydiff;

        tend = Calendar.getInstance();
        tstart = Calendar.getInstance();

        Cursor c = null;
        // Unlike the bleeding chart, the window here also counts days that have only a
        // temperature, an ovulation or an intercourse entry.
        String sql = "SELECT regdate FROM calendarentry WHERE temperature > 0 OR ovulation>0 OR intercourse>0 OR color > 0 OR bleed > 0 order by date(regdate) DESC LIMIT 1";
        String sql2 = "SELECT regdate FROM calendarentry WHERE temperature > 0 OR ovulation>0 OR intercourse>0 OR color > 0 OR bleed > 0 order by date(regdate) LIMIT 1";

        try {
            SQLiteDatabase db = DbHelper.getConnection(ctx);
            c = db.rawQuery(sql, null);
            if (c.moveToNext()) {
                String[] x = c.getString(0).split("-");
                if (x.length == 3) {
                    tend.set(Integer.valueOf(x[0]), Integer.valueOf(x[1]) - 1, Integer.valueOf(x[2]));
                }

            }
            c.close();
            c = db.rawQuery(sql2, null);
            double differenceMillis;
            if (c.moveToNext()) {
                String[] x = c.getString(0).split("-");
                if (x.length == 3) {
                    tstart.set(Integer.valueOf(x[0]), Integer.valueOf(x[1]) - 1, Integer.valueOf(x[2]));
                    differenceMillis = tend.getTimeInMillis() - tstart.getTimeInMillis();
                    differenceMillis /= 1000 * 60 * 60 * 24;
                    daydiff = (int) Math.round(differenceMillis);
                    daydiff++;
                } else {
                    // A missing or malformed earliest date leaves daydiff at 0, so the default of
                    // 30 days per month applies.
                    daydiff = 0;
                }
            } else {
                daydiff = 0;
            }

        } catch (Exception ex) {
            Log.e(TAG, "getWeightError: " + ex.getLocalizedMessage());
            daydiff = 0;
        } finally {
            if (c != null)
                c.close();
        }


        if (daydiff > rangeDays) {
            rangeDays = daydiff;
        }

        ArrayList<String> xlabels = new ArrayList<>();
        CalendarEntryModel modelItem;
        ArrayList<Entry> pain_entries = new ArrayList<>();

        ArrayList<BarEntry> bleed_entries = new ArrayList<>();
        ArrayList<Integer> bleed_color = new ArrayList<>();


        ArrayList<Entry> ovulation_entries = new ArrayList<>();

        ArrayList<Entry> ovulation_entries2 = new ArrayList<>();

        ArrayList<Entry> weight_entries = new ArrayList<>();

        ArrayList<Entry> lut_entries = new ArrayList<>();

        ArrayList<Entry> base_entries = new ArrayList<>();

        boolean draw = false;

        for (int i = 0; i < rangeDays; i++) {

            modelItem = getEntry(ctx, tend.get(Calendar.YEAR), tend.get(Calendar.MONTH), tend.get(Calendar.DAY_OF_MONTH));

            if (modelItem.getTemperature() != 0) {
                // Temperatures are plotted minus 29, so 36.5 sits at 7.5.
                pain_entries.add(new Entry(rangeDays - 1 - i, modelItem.getTemperature() - 29));
                draw = true;
            }
            // draw is set on the same step as any non-zero temperature, so this keeps exactly the
            // temperature days with i below daydiff. The solid helper line joins them.
            if (draw && i < daydiff && modelItem.getTemperature() != 0) {
                weight_entries.add(new Entry(rangeDays - 1 - i, modelItem.getTemperature() - 29));
            }

            // Intercourse markers sit at height 5 and appear only in the one-month view.
            if (modelItem.getIntercourse() != 0) {

                if (numOfMonths == 1) {
                    lut_entries.add(new Entry(rangeDays - 1 - i, 5));
                }
            }
            // A flagged ovulation day D marks D-1 through this +1 check, D-2 through the +2 check
            // and D+1 through the -1 check, each at height 4. A day next to two flagged days gets
            // two entries at the same x.
            Calendar next = Calendar.getInstance();
            next.setTime(tend.getTime());
            next.add(Calendar.DAY_OF_YEAR, +1);

            if (getEntry(ctx, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)).getOvulation() != 0) {
                if (numOfMonths == 1) {
                    ovulation_entries2.add(new Entry(rangeDays - 1 - i, 4));
                }

            }

            next.setTime(tend.getTime());
            next.add(Calendar.DAY_OF_YEAR, +2);

            if (getEntry(ctx, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)).getOvulation() != 0) {
                if (numOfMonths == 1) {
                    ovulation_entries2.add(new Entry(rangeDays - 1 - i, 4));
                }

            }

            next.setTime(tend.getTime());
            next.add(Calendar.DAY_OF_YEAR, -1);

            if (getEntry(ctx, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)).getOvulation() != 0) {
                if (numOfMonths == 1) {
                    ovulation_entries2.add(new Entry(rangeDays - 1 - i, 4));
                }

            }

            // The recorded ovulation day itself goes to its own set at the same height, shown with
            // the hole and the ovulation icon.
            if (modelItem.getOvulation() != 0) {
                if (numOfMonths == 1) {
                    ovulation_entries.add(new Entry(rangeDays - 1 - i, 4));
                }

            }

            // Bars use the same colour rule as the bleeding chart, and their colours are appended
            // in step with the bars.
            if (modelItem.getBleed() != null && modelItem.getBleed() != 0) {

                if (modelItem.getColor() == BleedingColor.RED.toInteger()) {
                    bleed_color.add(Color.rgb(204, 51, 51));
                } else if (modelItem.getColor() == BleedingColor.BROWN.toInteger()) {
                    bleed_color.add(Color.rgb(102, 51, 51));
                } else {
                    bleed_color.add(Color.WHITE);
                }
                bleed_entries.add(new BarEntry(rangeDays - 1 - i, modelItem.getBleed()));
            }
            // An invisible baseline point at 12 for every day gives the chart its full x range.
            base_entries.add(new Entry(rangeDays - 1 - i, 12));
            String label = String.format(ctx.getString(R.string.LD396), tend.get(Calendar.MONTH) + 1, tend.get(Calendar.DAY_OF_MONTH));
            xlabels.add(label);
            tend.add(Calendar.DATE, -1);
        } // for i

        Collections.reverse(xlabels);
        Collections.reverse(pain_entries);
        Collections.reverse(bleed_entries);
        Collections.reverse(ovulation_entries);
        Collections.reverse(ovulation_entries2);

        Collections.reverse(weight_entries);
        Collections.reverse(lut_entries);
        // bleed_color is reversed together with bleed_entries, so each colour stays on its bar.
        Collections.reverse(bleed_color);
        Collections.reverse(base_entries);


        // A second list of the same entries, so two sets can draw the same points.
        ArrayList<Entry> _pain_entries2 = (ArrayList<Entry>) pain_entries.clone();

        LineData data = new LineData();
        LineDataSet set = getPainDataSet(pain_entries, YAxis.AxisDependency.LEFT);
        LineDataSet set2 = getPainDataSet(_pain_entries2, YAxis.AxisDependency.LEFT); // wastefully, I am calling two same
        LineDataSet set3 = getOvulationDataSet(ctx, ovulation_entries);

        LineDataSet set4 = getWeightDataSetHelper(weight_entries, YAxis.AxisDependency.LEFT);
        LineDataSet set5 = getOvulationCalculatedDataSet(ctx, ovulation_entries2);

        LineDataSet set6 = getIntercourseDataSet(ctx, lut_entries);

        set3.setValueTextSize(0);
        set4.setValueTextSize(0);
        set5.setValueTextSize(0);
        set6.setValueTextSize(0);

        if (set2.getEntryCount() > 0) {
            data.addDataSet(set2);
        }
        if (set.getEntryCount() > 0) {
            data.addDataSet(set);
        }
        if (set6.getEntryCount() > 0) {
            data.addDataSet(set6);
        }
        if (set4.getEntryCount() > 0) {
            data.addDataSet(set4);
        }
        if (set5.getEntryCount() > 0) {
            data.addDataSet(set5);
        }
        if (set3.getEntryCount() > 0) {
            data.addDataSet(set3);
        }

        // Always added, so data is never empty and combinedData always receives line data.
        LineDataSet set7 = new LineDataSet(base_entries, "");
        set7.setLineWidth(1f);
        set7.setCircleRadius(0f);
        set7.setColor(Color.argb(0, 102, 51, 102));
        set7.setFillColor(Color.argb(0, 102, 51, 102));
        set7.setFillAlpha(0);
        set7.setDrawFilled(true);
        set7.setDrawCircleHole(false);
        set7.setDrawValues(false);
        set7.setDrawCircles(false);
        set7.setAxisDependency(YAxis.AxisDependency.LEFT);
        data.addDataSet(set7);


        BarDataSet set8;

        set8 = new BarDataSet(bleed_entries, "");
        set8.setColors(bleed_color);
        set8.setValueTextSize(0);

        BarData bdata = new BarData();
        // The bar set is added even when it is empty, so here combinedData always gets bar data,
        // unlike in getMonthlyEntries.
        bdata.addDataSet(set8);

        CombinedData combinedData = new CombinedData();
        if (bdata.getDataSets().size() > 0) {
            combinedData.setData(bdata);
        }
        if (data.getDataSets().size() > 0) {
            combinedData.setData(data);
        }
        return combinedData;

    }

    /**
     * Labels for getMonthlyTempEntries, built from the same two queries and the same rule: 30 days
     * per month, or the span between the newest and the oldest matching day, stepping back from
     * the newest day.
     */
    public static String[] getMonthlyTempEntriesXLabels(Context ctx, int numOfMonths) {
        Calendar tend;
        Calendar tstart;
        int rangeDays = 30 * numOfMonths; // default range.
        int daydiff = 0;

        tend = Calendar.getInstance();
        tstart = Calendar.getInstance();

        Cursor c = null;
        String sql = "SELECT regdate FROM calendarentry WHERE temperature > 0 OR ovulation>0 OR intercourse>0 OR color > 0 OR bleed > 0 order by date(regdate) DESC LIMIT 1";
        String sql2 = "SELECT regdate FROM calendarentry WHERE temperature > 0 OR ovulation>0 OR intercourse>0 OR color > 0 OR bleed > 0 order by date(regdate) LIMIT 1";

        try {
            SQLiteDatabase db = DbHelper.getConnection(ctx);
            c = db.rawQuery(sql, null);

            // missing or invalid dates keep the default range
            if (c.moveToNext()) {
                String[] arr = c.getString(0).split("-");
                if (arr.length == 3) {
                    tend.set(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));
                    c.close();
                    c = db.rawQuery(sql2, null);
                    if (c.moveToNext()) {
                        arr = c.getString(0).split("-");
                        if (arr.length == 3) {
                            tstart.set(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));

                            long diff = tend.getTimeInMillis() - tstart.getTimeInMillis();
                            // Rounded as the chart data does, so a daylight-saving hour loses no day.
                            daydiff = (int) Math.round(diff / (double) (1000 * 60 * 60 * 24));
                            daydiff++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getMonthlyTempEntriesXLabels: " + e.getLocalizedMessage());
            daydiff = 0;
        } finally {
            if (c != null)
                c.close();
        }


        if (daydiff > rangeDays) {
            rangeDays = daydiff;
        }

        ArrayList<String> xlabels = new ArrayList<>();

        for (int i = 0; i < rangeDays; i++) {
            String label = String.format(ctx.getString(R.string.LD396), tend.get(Calendar.MONTH) + 1, tend.get(Calendar.DAY_OF_MONTH));
            xlabels.add(label);
            tend.add(Calendar.DATE, -1);
        } // for i

        Collections.reverse(xlabels);
        return xlabels.toArray(new String[xlabels.size()]);
    }

    /**
     * Sets firstday to 1 for the date and carries every other column over. A date without a row
     * gets a new row where only regdate and firstday are set.
     */
    public static void addFirstDay(Context ctx, int year, int month, int day) {
        SQLiteDatabase db;
        String sql;

        try {
            db = DbHelper.getConnection(ctx);
            String dateIn = String.format(sqlformat, year, month + 1, day);

            sql = "INSERT OR REPLACE INTO calendarentry " +
                    "(regdate, weight, firstday, clot, bleed, color, smell, pain, cmt, pill," +
                    "other_pill, intercourse, ovulation, temperature) VALUES " +
                    " ( '" + dateIn + "', (SELECT weight FROM calendarentry WHERE regdate = '" + dateIn + "')" +
                    ", 1, (SELECT clot FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT bleed FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT color FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT smell FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT pain FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT cmt FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT pill FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT other_pill FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT intercourse FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT ovulation FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT temperature FROM calendarentry WHERE regdate = '" + dateIn + "'));";

            db.execSQL(sql);
            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        } catch (Exception e) {
            Log.e(TAG, "AddFirstDay: " + e.getLocalizedMessage());
        }

    }


    /**
     * Writes firstday 0 instead of removing the row, so the day's other values remain.
     */
    public static void deleteFirstDay(Context context, int year, int month, int day) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String date = String.format(sqlformat, year, month + 1, day);
            db.execSQL("INSERT OR REPLACE INTO calendarentry (regdate, weight, firstday, clot, bleed, color, smell, pain, cmt, pill,other_pill, intercourse, ovulation, temperature)   VALUES (  '" +
                    date + "', " +
                    "(SELECT weight FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "0, " +
                    "(SELECT clot FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT bleed FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT color FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT smell FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT pain FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT cmt FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT pill FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT ovulation FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "deleteFirstDay: " + e.getLocalizedMessage());
        }
    }

    /**
     * Empties the day table and all six symptom tables. Each DELETE runs by itself, so a failure
     * stops the rest and leaves the tables already emptied empty.
     */
    public static void deleteAllData(Context context){
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            db.execSQL("DELETE FROM calendarentry;");
            db.execSQL("DELETE FROM assets;");
            db.execSQL("DELETE FROM skin_symptoms;");
            db.execSQL("DELETE FROM mood_symptoms;");
            db.execSQL("DELETE FROM flow_symptoms;");
            db.execSQL("DELETE FROM other_symptoms;");
            db.execSQL("DELETE FROM vaginal_symptoms;");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        }
        catch (Exception e) {
            Log.e(TAG, "deleteAllData: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the stored pill value, or 0 when the row is missing or the query fails.
     */
    public static int getPill(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format(sqlformat, year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT pill FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPill: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Latest regdate whose pill equals the given value exactly, so a stored value with other bits
     * set does not match. Returns null when there is none.
     */
    public static String getLstPill(Context context, int pill) {
        Cursor c = null;
        String ret = null;
        try {
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT regdate FROM calendarentry WHERE pill = " + String.valueOf(pill) + " ORDER BY date(regdate) DESC LIMIT 1", null);
            if (c.moveToNext()) {
                ret = c.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getLstPill: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Replaces the stored pill value with the argument instead of combining bits, and keeps the
     * other columns.
     */
    public static void addPill(Context context, int year, int month, int day, int pill) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String date = String.format(sqlformat, year, month + 1, day);
            db.execSQL("INSERT OR REPLACE INTO calendarentry" +
                    " (regdate, pill, other_pill, firstday, bleed, clot, color, smell, pain, weight, cmt, intercourse, ovulation, temperature) " +
                    " VALUES (  '" + date + "'" +
                    ", '" + pill + "'" +
                    ", (SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT firstday FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT bleed FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT clot FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT color FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT smell FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT pain FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT weight FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT cmt FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT ovulation FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "addPillError: " + e.getLocalizedMessage());
        }
    }

    /**
     * Null when no row exists, when the column is NULL or when the query fails.
     */
    public static String getOtherPill(Context context, int year, int month, int day) {
        Cursor c = null;
        String ret = null;
        try {
            String date = String.format(sqlformat, year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext() && !c.isNull(0)) {
                ret = c.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPill: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * String.valueOf turns a null argument into the text null, and that text is what gets stored.
     */
    public static void addOtherPill(Context context, int year, int month, int day, String otherPill) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String date = String.format(sqlformat, year, month + 1, day);
            // The user-entered pill name is bound as a parameter
            db.execSQL("INSERT OR REPLACE INTO calendarentry" +
                    " (regdate, pill, other_pill, firstday, bleed, clot, color, smell, pain, weight, cmt, intercourse, ovulation, temperature) " +
                    " VALUES (  '" + date + "'" +
                    ", (SELECT pill FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", ?" +
                    ", (SELECT firstday FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT bleed FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT clot FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT color FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT smell FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT pain FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT weight FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT cmt FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT ovulation FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");", new Object[]{String.valueOf(otherPill)});
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "addOtherPillError: " + e.getLocalizedMessage());
        }
    }

    public static void deletePill(Context context, int year, int month, int day, int pill) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            Calendar.getInstance();
            // Toggles the given pill bits in the day's stored pill mask
            int newPill = pill ^ getPill(context, year, month, day);

            // Example: stored 3 with pill 1 gives 2. A bit that is not stored gets set instead, so
            // stored 3 with pill 4 gives 7.
            String date = String.format(sqlformat, year, month + 1, day);
            db.execSQL("INSERT OR REPLACE INTO calendarentry" +
                    " (regdate, pill, other_pill, firstday, bleed, clot, color, smell, pain, weight, cmt, intercourse, ovulation, temperature) " +
                    " VALUES (  '" + date + "'" +
                    ", '" + newPill + "'" +
                    ", (SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT firstday FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT bleed FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT clot FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT color FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT smell FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT pain FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT weight FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT cmt FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT ovulation FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "deletePill: " + e.getLocalizedMessage());
        }
    }

    /**
     * date is used as given and must already be yyyy-MM-dd. The row is rebuilt with ovulation
     * NULL, and a date without a row gets a new row with only regdate set.
     */
    public static void deleteOvulation(Context context, String date) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            db.execSQL("INSERT OR REPLACE INTO calendarentry" +
                    " (regdate, pill, other_pill, firstday, bleed, clot, color, smell, pain, weight, cmt, intercourse, ovulation, temperature) " +
                    " VALUES (  '" + date + "'" +
                    ", (SELECT pill FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT firstday FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT bleed FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT clot FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT color FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT smell FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT pain FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT weight FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT cmt FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", NULL" +
                    ", (SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "deleteOvulation: " + e.getLocalizedMessage());
        }
    }

    /**
     * Clears ovulation on the half-open range from date1 up to but not including date2, so a range
     * from D to D+3 clears D, D+1 and D+2. The text comparison works because regdate is
     * zero-padded.
     */
    public static void deleteOvulationForPeriod(Context context, String date1, String date2) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            db.execSQL("UPDATE calendarentry SET ovulation=NULL WHERE regdate >="+
                    "date('" + date1 + "') AND regdate<date('" + date2 + "');");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "deleteOvulation: " + e.getLocalizedMessage());
        }
    }

    public static void deleteOtherPill(Context context, int year, int month, int day) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String date = String.format(sqlformat, year, month + 1, day);
            // Concatenating the null literal puts the text null into the statement, which SQL
            // reads as NULL, so other_pill is cleared.
            db.execSQL("INSERT OR REPLACE INTO calendarentry" +
                    " (regdate, pill, other_pill, firstday, bleed, clot, color, smell, pain, weight, cmt, intercourse, ovulation, temperature) " +
                    " VALUES (  '" + date + "'" +
                    ", (SELECT pill FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", " + null +
                    ", (SELECT firstday FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT bleed FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT clot FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT color FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT smell FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT pain FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT weight FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT cmt FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT ovulation FROM calendarentry WHERE regdate = '" + date + "')" +
                    ", (SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e(TAG, "deleteOtherPill: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns 1 for a flagged start, otherwise the stored value, or 0 when the row is missing.
     */
    public static int getFirstDay(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {

            String date = String.format(sqlformat, year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT firstday FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getFirstDay: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns Integer so that no row or a NULL amount comes back as null, not as 0, which is
     * itself a valid index into BleedingAmmount.
     */
    public static Integer getAmount(Context context, int year, int month, int day) {
        Cursor c = null;
        Integer ret = null;
        try {
            String date = String.format(sqlformat, year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT bleed FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext() && !c.isNull(0)) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAmount: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Stored clot value, or 0 when the row is missing or the query fails.
     */
    public static int getClot(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format(sqlformat, year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT clot FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getClot: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Stored colour id, or 0 when the row is missing or the query fails.
     */
    public static int getColour(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format(sqlformat, year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT color FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getColour: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Stored smell id, or 0 when the row is missing or the query fails.
     */
    public static int getSmell(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format(sqlformat, year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT smell FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getSmell: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }


    public static int getPain(Context context,int year, int month, int day)
    {
        // Stored pain level, or 0 when the row is missing or the query fails.
        int pain = 0;
        Cursor cursor = null;
        String where = "";
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            where = String.format(sqlformat,year,month + 1, day);
            cursor = db.rawQuery("SELECT pain FROM calendarentry WHERE regdate = '" + where + "'",null);

            if(cursor.moveToNext())
            {
                pain = cursor.getInt(0);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG,"getPain: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        return pain;
    }

    public static ArrayList<CalendarEntryModel> getAll(Context context)
    {
        // Reads every row by column name, so the column order of the table does not matter. id and
        // the symptom lists are left unset; addAll writes the same columns back.
        ArrayList<CalendarEntryModel> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            cursor = db.rawQuery("SELECT * FROM calendarentry",null);

            while(cursor.moveToNext())
            {
                CalendarEntryModel model = new CalendarEntryModel();
                model.setRegdate(cursor.getString(cursor.getColumnIndex("regdate")));
                model.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
                model.setFirstday(cursor.getInt(cursor.getColumnIndex("firstday")));
                model.setPill(cursor.getInt(cursor.getColumnIndex("pill")));
                model.setOther_pill(cursor.getString(cursor.getColumnIndex("other_pill")));
                model.setCmt(cursor.getString(cursor.getColumnIndex("cmt")));
                model.setBleed(cursor.getInt(cursor.getColumnIndex("bleed")));
                model.setClot(cursor.getInt(cursor.getColumnIndex("clot")));
                model.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                model.setSmell(cursor.getInt(cursor.getColumnIndex("smell")));
                model.setPain(cursor.getInt(cursor.getColumnIndex("pain")));
                model.setIntercourse(cursor.getInt(cursor.getColumnIndex("intercourse")));
                model.setOvulation(cursor.getInt(cursor.getColumnIndex("ovulation")));
                model.setTemperature(cursor.getFloat(cursor.getColumnIndex("temperature")));
                ret.add(model);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG,"getAll: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        return ret;
    }

    public static void addAll(Context context, ArrayList<CalendarEntryModel> calendarentries)
    {
        try
        {
            // Rows are written one at a time without a transaction. An exception stops the loop at
            // that model and is logged, and the rows written before it remain.
            SQLiteDatabase db = DbHelper.getConnection(context);

            for(CalendarEntryModel model : calendarentries)
            {
                ContentValues values = new ContentValues();

                values.put("regdate",model.getRegdate());
                values.put("weight",model.getWeight());
                values.put("firstday",model.getFirstday());
                values.put("pill",model.getPill());
                values.put("cmt",model.getCmt());

                values.put("bleed",model.getBleed());
                values.put("clot",model.getClot());
                values.put("color",model.getColor());
                values.put("pain",model.getPain());
                values.put("smell",model.getSmell());

                values.put("other_pill",model.getOther_pill());
                values.put("intercourse",model.getIntercourse());
                values.put("ovulation",model.getOvulation());
                values.put("temperature",model.getTemperature());

                db.replaceOrThrow("calendarentry",null,values);

                ArrayList<Pains> otherSymptoms = model.getOtherSymptoms();
                if(otherSymptoms != null)
                {
                    for(Object osobj : otherSymptoms)
                    {
                        // instanceof is also false for null elements, so a null in a list is
                        // skipped instead of being written.
                        if(osobj instanceof Pains)
                        {
                            ContentValues ostmp = new ContentValues();

                            ostmp.put("symptom_date",model.getRegdate());
                            ostmp.put("problem",((Pains)osobj).toInteger());

                            db.replaceOrThrow("other_symptoms",null,ostmp);
                        }
                    }
                }

                ArrayList<Moods> mmoods = model.getMoods();
                if(mmoods != null)
                {
                    for(Object mobj : mmoods)
                    {
                        if(mobj instanceof Moods)
                        {
                            ContentValues mtmp = new ContentValues();

                            mtmp.put("symptom_date",model.getRegdate());
                            mtmp.put("mood_level",((Moods)mobj).toInteger());

                            db.replaceOrThrow("mood_symptoms",null,mtmp);
                        }
                    }
                }

                ArrayList<SkinProblems> sskinproblems = model.getSkinProblems();
                if(sskinproblems != null)
                {
                    for(Object sobj : sskinproblems)
                    {
                        if(sobj instanceof SkinProblems)
                        {
                            ContentValues stmp = new ContentValues();

                            stmp.put("symptom_date",model.getRegdate());
                            stmp.put("problem",((SkinProblems)sobj).toInteger());

                            db.replaceOrThrow("skin_symptoms",null,stmp);
                        }
                    }
                }

                ArrayList<Assets> passets = model.getAssets();
                if(passets != null)
                {
                    for(Object aobj : passets)
                    {
                        if(aobj instanceof Assets)
                        {
                            ContentValues atmp = new ContentValues();

                            atmp.put("symptom_date",model.getRegdate());
                            atmp.put("asset",((Assets)aobj).toInteger());

                            db.replaceOrThrow("assets",null,atmp);
                        }
                    }
                }

                // The four flow getters must all return non-null enums, because toInteger is
                // called on each of them.
                FlowSymptom fs = model.getFlowSymptoms();
                if(fs != null)
                {
                    ContentValues ftmp = new ContentValues();

                    ftmp.put("symptom_date",model.getRegdate());
                    ftmp.put("amount",fs.getAmount().toInteger());
                    ftmp.put("consistency",fs.getConsistency().toInteger());
                    ftmp.put("fcolor",fs.getFcolor().toInteger());
                    ftmp.put("fsmell",fs.getFsmell().toInteger());

                    db.replaceOrThrow("flow_symptoms",null,ftmp);
                }

                VaginalSymptom vms = model.getVaginalSymptoms();
                if(vms != null)
                {
                    ContentValues vtmp = new ContentValues();

                    vtmp.put("symptom_date",model.getRegdate());
                    vtmp.put("vpain",vms.getVpain().toInteger());
                    vtmp.put("infection",vms.getInfection());
                    vtmp.put("dryness",vms.getDryness());
                    vtmp.put("itching",vms.getItching());
                    // One vaginal row per date: vpain as its enum id, with infection, dryness and
                    // itching stored as the int values.
                    db.replaceOrThrow("vaginal_symptoms",null,vtmp);
                }
            }

            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        }
        catch(Exception e)
        {
            Log.e(TAG,"addAll: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sets bleed, clot, colour, smell, pain and firstday from the arguments and carries the other
     * columns over. A null bleeding is concatenated as the word null, which SQL reads as NULL, so
     * the amount is cleared.
     */
    public static void addBleedingData(Context context, int year, int month, int day, int firstday, Integer bleeding, int clot, int color, int smell, int pain)
    {
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);

            String where = String.format(sqlformat, year, month + 1, day);

            String sql = "INSERT OR REPLACE INTO calendarentry (regdate, bleed, clot, color, smell, pain, firstday, weight, cmt, pill, other_pill, intercourse, ovulation, temperature)  VALUES (  '" +
                    where + "', " + bleeding + ", '" + clot + "', '" + color + "', '" + smell + "', '" + pain + "', '" + firstday + "', (SELECT weight FROM calendarentry WHERE regdate = '" +
                    where + "'), (SELECT cmt FROM calendarentry WHERE regdate = '" +
                    where + "'), (SELECT pill FROM calendarentry WHERE regdate = '" +
                    where + "'), (SELECT other_pill FROM calendarentry WHERE regdate = '" +
                    where + "'), (SELECT intercourse FROM calendarentry WHERE regdate = '" +
                    where + "'), (SELECT ovulation FROM calendarentry WHERE regdate = '" +
                    where + "'), (SELECT temperature FROM calendarentry WHERE regdate = '" + where + "'));";

            db.execSQL(sql);
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        }
        catch(Exception e)
        {
            Log.e(TAG,"addBleedingData: " + e.getLocalizedMessage());
        }
    }

    /**
     * Writes intercourse, ovulation and temperature from data. Each value is placed inside quotes,
     * so a missing key becomes the quoted text null rather than SQL NULL; callers must supply all
     * three keys.
     */
    public static void addFamilyplanData(Context context, int year, int month, int day, ContentValues data)
    {
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String where = String.format(sqlformat,year,month + 1, day);

            String sql = "INSERT OR REPLACE INTO calendarentry (regdate, intercourse, ovulation, temperature, " +
                    "bleed, clot, color, smell, pain, firstday, weight, cmt, pill, other_pill)  VALUES (  '" +
                    where + "', '" + data.get("intercourse") + "', '" + data.get("ovulation") + "', '" + data.get("temperature") + "', " +
                    "(SELECT bleed FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT clot FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT color FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT smell FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT pain FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT firstday FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT weight FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT cmt FROM calendarentry WHERE regdate = '" + where + "'), " +
                    "(SELECT pill FROM calendarentry WHERE regdate = '" +where + "'), " +
                    "(SELECT other_pill FROM calendarentry WHERE regdate = '" + where + "'));";

            db.execSQL(sql);
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        }
        catch(Exception e)
        {
            Log.e(TAG,"addFamilyplanDataError: " + e.getLocalizedMessage());
        }
    }

    // Averages the day gaps between consecutive period start days, newest first.
    public static int getPeriodLengthFromStat(Context context)
    {
        // current starts at today, but its value matters only from the second row on, after it has
        // taken the previous start date.
        int ret = 0;
        int lengthsum = 0;
        int lengthcount = 0;
        boolean first = true;
        Calendar current = Calendar.getInstance();
        int periodlength = Settings.getPeriodlength(context);

        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            cursor = db.rawQuery("SELECT regdate FROM calendarentry WHERE firstday = 1 ORDER BY date(regdate) DESC",null);

            while(cursor.moveToNext())
            {
                String[] sdate = cursor.getString(0).split("-");
                if(sdate.length == 3)
                {
                    Calendar cstamp = Calendar.getInstance();

                    cstamp.set(Calendar.YEAR,Integer.valueOf(sdate[0]));
                    cstamp.set(Calendar.MONTH,Integer.valueOf(sdate[1]) - 1);
                    cstamp.set(Calendar.DAY_OF_MONTH,Integer.valueOf(sdate[2]));
                    // Hour and minute are reset, but seconds and milliseconds remain from
                    // getInstance; the rounding below absorbs that and any daylight-saving hour.
                    cstamp.set(Calendar.HOUR_OF_DAY,0);
                    cstamp.set(Calendar.MINUTE,0);

                    // The newest start is skipped, and each older start adds its distance to the
                    // previous, newer one. Starts 0, 30 and 58 days back give gaps of 30 and 28,
                    // which average 29.
                    if(!first)
                    {
                        lengthcount++;
                        long diff = current.getTimeInMillis() - cstamp.getTimeInMillis();
                        double days = diff / (1000.0 * 60.0 * 60.0 * 24.0);
                        lengthsum += Math.abs((int)Math.round(days));
                    }
                    current.setTimeInMillis(cstamp.getTimeInMillis());
                    first = false;
                }
            }
        }
        catch(Exception e)
        {
            Log.e(TAG,"getPeriodLengthFromStat: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        // An average needs at least two gaps, which means three flagged starts; with fewer the
        // setting is returned. Integer division truncates, so gaps summing to 57 give 28.
        if(lengthcount > 1) ret = lengthsum / lengthcount;
        else ret = periodlength;

        return ret;
    }

    public int getIntercourse()
    {
        return intercourse;
    }

    public void setIntercourse(int intercourse)
    {
        this.intercourse = intercourse;
    }

    public int getOvulation()
    {
        return ovulation;
    }

    public void setOvulation(int ovulation)
    {
        this.ovulation = ovulation;
    }

    public float getTemperature()
    {
        return temperature;
    }

    public void setTemperature(float temperature)
    {
        this.temperature = temperature;
    }

    public static Integer getIntField(Context context,int year, int month, int day, String field)
    {
        // field is concatenated as a column name, so it must name a calendarentry column. Returns
        // 0 when no row exists or the query fails.
        int ret = 0;
        Cursor cursor = null;
        String where = "";
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            where = String.format(sqlformat,year,month + 1, day);
            cursor = db.rawQuery("SELECT " + field + " FROM calendarentry WHERE regdate = '" + where + "'",null);

            if(cursor.moveToNext())
            {
                ret = cursor.getInt(0);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG,"getIntField: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        return ret;
    }

    public static Float getFloatField(Context context,int year, int month, int day, String field)
    {
        // Same as getIntField, read as a float; 0 when no row exists or the query fails.
        float ret = 0;
        Cursor cursor = null;
        String where = "";
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            where = String.format(sqlformat,year,month + 1, day);
            cursor = db.rawQuery("SELECT " + field + " FROM calendarentry WHERE regdate = '" + where + "'",null);

            if(cursor.moveToNext())
            {
                ret = cursor.getFloat(0);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG,"getFloatField: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        return ret;
    }

    public int getSmell()
    {
        return smell;
    }

    public void setSmell(int smell)
    {
        this.smell = smell;
    }

    public static ArrayList<ContentValues> getAllData(Context context, String startdate, String enddate) {
        ContentValues row;
        ArrayList<ContentValues> calendarentries = new ArrayList<ContentValues>();
        Cursor cursor = null;
        String queryWhere = "";
        ArrayList<String> queryArgs = new ArrayList<String>();
        // Both bounds are inclusive yyyy-MM-dd text bound as parameters, and an empty bound means
        // no limit. Neither argument may be null, since isEmpty runs before the try.
        if (!startdate.isEmpty()) {
            queryWhere = " WHERE regdate>=?";
            queryArgs.add(startdate);
        }
        if (!enddate.isEmpty()) {
            queryWhere += (queryWhere.isEmpty() ? " WHERE" : " AND") + " regdate<=?";
            queryArgs.add(enddate);
        }

        try {
            // One row per date: calendar entries first, then each symptom table adds only the dates
            // that none of the tables before it has.
            String query = "SELECT * FROM (  SELECT regdate, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM calendarentry ce  LEFT JOIN mood_symptoms m ON m.symptom_date=ce.regdate LEFT JOIN other_symptoms os ON os.symptom_date=ce.regdate LEFT JOIN skin_symptoms ss ON ss.symptom_date=ce.regdate LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=ce.regdate LEFT JOIN flow_symptoms fs ON fs.symptom_date=ce.regdate LEFT JOIN assets a ON a.symptom_date=ce.regdate UNION ALL  SELECT m.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM mood_symptoms m  LEFT JOIN calendarentry ce ON m.symptom_date=ce.regdate LEFT JOIN other_symptoms os ON os.symptom_date=m.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=m.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=m.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=m.symptom_date LEFT JOIN assets a ON a.symptom_date=m.symptom_date WHERE  regdate IS NULL  UNION ALL  SELECT os.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM other_symptoms os  LEFT JOIN calendarentry ce ON os.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=os.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=os.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=os.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=os.symptom_date LEFT JOIN assets a ON a.symptom_date=os.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL  UNION ALL  SELECT ss.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM skin_symptoms ss  LEFT JOIN calendarentry ce ON ss.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=ss.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=ss.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=ss.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=ss.symptom_date LEFT JOIN assets a ON a.symptom_date=ss.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL  UNION ALL  SELECT vs.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM vaginal_symptoms vs  LEFT JOIN calendarentry ce ON vs.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=vs.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=vs.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=vs.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=vs.symptom_date LEFT JOIN assets a ON a.symptom_date=vs.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL AND ss.symptom_date IS NULL  UNION ALL  SELECT fs.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM flow_symptoms fs  LEFT JOIN calendarentry ce ON fs.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=fs.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=fs.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=fs.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=fs.symptom_date LEFT JOIN assets a ON a.symptom_date=fs.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL AND ss.symptom_date IS NULL AND vs.symptom_date IS NULL  UNION ALL  SELECT a.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM assets a  LEFT JOIN calendarentry ce ON a.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=a.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=a.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=a.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=a.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=a.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL AND ss.symptom_date IS NULL AND vs.symptom_date IS NULL AND fs.symptom_date IS NULL  )" + queryWhere + " ORDER BY 1 DESC ";

            // A date with several rows in one symptom table yields one result row per combination
            // of those rows, so several ContentValues can share a date. ORDER BY 1 DESC puts the
            // newest first.
            cursor = DbHelper.getConnection(context).rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor.moveToFirst()) {
                do {
                    row = new ContentValues();
                    row.put("regdate", cursor.getString(0));
                    row.put("weight", cursor.getFloat(1));
                    row.put("firstday", cursor.getInt(2));
                    row.put("pill", cursor.getInt(3));
                    row.put("other_pill", cursor.getString(4));
                    row.put("cmt", cursor.getString(5));
                    row.put("bleed", cursor.getInt(6));
                    row.put("clot", cursor.getInt(7));
                    row.put("color", cursor.getInt(8));
                    row.put("smell", cursor.getInt(9));
                    row.put("pain", cursor.getInt(10));
                    row.put("intercourse", cursor.getInt(11));
                    row.put("ovulation", cursor.getInt(12));
                    row.put("temperature", cursor.getFloat(13));

                    // Mood, problem and asset values are read as text, and the day columns keep
                    // their numeric types.
                    row.put("mood_level", cursor.getString(14));

                    row.put("problem", cursor.getString(15));
                    row.put("problem", cursor.getString(16));
                    row.put("asset", cursor.getString(17));
                    row.put("infection", cursor.getInt(18));
                    row.put("vpain", cursor.getInt(19));
                    row.put("itching", cursor.getInt(20));
                    row.put("dryness", cursor.getInt(21));
                    row.put("amount", cursor.getInt(22));
                    row.put("consistency", cursor.getInt(23));
                    row.put("fcolor", cursor.getInt(24));
                    row.put("fsmell", cursor.getInt(25));
                    calendarentries.add(row);
                } while (cursor.moveToNext());
            }
            // The list is chosen before the finally block closes the cursor. On error the rows
            // collected so far are returned.
            return calendarentries;
        } catch (Exception ex) {
            Log.e(TAG, "getAllDataError" + ex.getLocalizedMessage());
            return calendarentries;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    // Every date that has a calendar entry or any kind of symptom, newest first.
    public static ArrayList<String> getAllDates(Context mContext, String ymd) {
        ArrayList<String> dates = new ArrayList<>();

        Cursor cursor = null;
        String sql = "";

        // Only dates strictly after ymd are returned. An empty ymd means no filter, while a null
        // ymd throws here, outside the try.
        String wsql = (!ymd.isEmpty()) ? " WHERE regdate>?" : "";
        String[] args = (!ymd.isEmpty()) ? new String[]{ymd} : null;
        try {
            // DISTINCT removes the repeats that the joins produce when a date has several rows in
            // a symptom table.
            sql = "SELECT DISTINCT * FROM ( " +
                    " SELECT regdate FROM calendarentry ce " +
                    " LEFT JOIN mood_symptoms m ON m.symptom_date=ce.regdate" +
                    " LEFT JOIN other_symptoms os ON os.symptom_date=ce.regdate" +
                    " LEFT JOIN skin_symptoms ss ON ss.symptom_date=ce.regdate" +
                    " LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=ce.regdate" +
                    " LEFT JOIN flow_symptoms fs ON fs.symptom_date=ce.regdate" +
                    " LEFT JOIN assets a ON a.symptom_date=ce.regdate" +
                    " UNION ALL " +
                    " SELECT m.symptom_date FROM mood_symptoms m " +
                    " LEFT JOIN calendarentry ce ON m.symptom_date=ce.regdate" +
                    " LEFT JOIN other_symptoms os ON os.symptom_date=m.symptom_date" +
                    " LEFT JOIN skin_symptoms ss ON ss.symptom_date=m.symptom_date" +
                    " LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=m.symptom_date" +
                    " LEFT JOIN flow_symptoms fs ON fs.symptom_date=m.symptom_date" +
                    " LEFT JOIN assets a ON a.symptom_date=m.symptom_date" +
                    " WHERE  regdate IS NULL " +
                    " UNION ALL " +
                    " SELECT os.symptom_date FROM other_symptoms os " +
                    " LEFT JOIN calendarentry ce ON os.symptom_date=ce.regdate" +
                    " LEFT JOIN mood_symptoms m ON m.symptom_date=os.symptom_date" +
                    " LEFT JOIN skin_symptoms ss ON ss.symptom_date=os.symptom_date" +
                    " LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=os.symptom_date" +
                    " LEFT JOIN flow_symptoms fs ON fs.symptom_date=os.symptom_date" +
                    " LEFT JOIN assets a ON a.symptom_date=os.symptom_date" +
                    " WHERE  regdate IS NULL AND m.symptom_date IS NULL " +
                    " UNION ALL " +
                    " SELECT ss.symptom_date FROM skin_symptoms ss " +
                    " LEFT JOIN calendarentry ce ON ss.symptom_date=ce.regdate" +
                    " LEFT JOIN mood_symptoms m ON m.symptom_date=ss.symptom_date" +
                    " LEFT JOIN other_symptoms os ON os.symptom_date=ss.symptom_date" +
                    " LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=ss.symptom_date" +
                    " LEFT JOIN flow_symptoms fs ON fs.symptom_date=ss.symptom_date" +
                    " LEFT JOIN assets a ON a.symptom_date=ss.symptom_date" +
                    " WHERE  regdate IS NULL AND m.symptom_date IS NULL" +
                    " AND os.symptom_date IS NULL " +
                    " UNION ALL " +
                    " SELECT vs.symptom_date" +
                    " FROM vaginal_symptoms vs " +
                    " LEFT JOIN calendarentry ce ON vs.symptom_date=ce.regdate" +
                    " LEFT JOIN mood_symptoms m ON m.symptom_date=vs.symptom_date" +
                    " LEFT JOIN other_symptoms os ON os.symptom_date=vs.symptom_date" +
                    " LEFT JOIN skin_symptoms ss ON ss.symptom_date=vs.symptom_date" +
                    " LEFT JOIN flow_symptoms fs ON fs.symptom_date=vs.symptom_date" +
                    " LEFT JOIN assets a ON a.symptom_date=vs.symptom_date" +
                    " WHERE  regdate IS NULL AND m.symptom_date IS NULL" +
                    " AND os.symptom_date IS NULL AND ss.symptom_date IS NULL " +
                    " UNION ALL " +
                    " SELECT fs.symptom_date" +
                    " FROM flow_symptoms fs " +
                    " LEFT JOIN calendarentry ce ON fs.symptom_date=ce.regdate" +
                    " LEFT JOIN mood_symptoms m ON m.symptom_date=fs.symptom_date" +
                    " LEFT JOIN other_symptoms os ON os.symptom_date=fs.symptom_date" +
                    " LEFT JOIN skin_symptoms ss ON ss.symptom_date=fs.symptom_date" +
                    " LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=fs.symptom_date" +
                    " LEFT JOIN assets a ON a.symptom_date=fs.symptom_date" +
                    " WHERE  regdate IS NULL AND m.symptom_date IS NULL" +
                    " AND os.symptom_date IS NULL AND ss.symptom_date IS NULL " +
                    "AND vs.symptom_date IS NULL " +
                    " UNION ALL " +
                    " SELECT a.symptom_date" +
                    " FROM assets a " +
                    " LEFT JOIN calendarentry ce ON a.symptom_date=ce.regdate" +
                    " LEFT JOIN mood_symptoms m ON m.symptom_date=a.symptom_date" +
                    " LEFT JOIN other_symptoms os ON os.symptom_date=a.symptom_date" +
                    " LEFT JOIN skin_symptoms ss ON ss.symptom_date=a.symptom_date" +
                    " LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=a.symptom_date" +
                    " LEFT JOIN flow_symptoms fs ON fs.symptom_date=a.symptom_date" +
                    " WHERE  regdate IS NULL AND m.symptom_date IS NULL" +
                    " AND os.symptom_date IS NULL AND ss.symptom_date IS NULL " +
                    "AND vs.symptom_date IS NULL AND fs.symptom_date IS NULL " +
                    " )" + wsql + " ORDER BY 1 DESC ";
            cursor = DbHelper.getConnection(mContext).rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                do {
                    dates.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllDatesError" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dates;
    }

    public static ArrayList<ContentValues> getDataByDate(Context mContext, String table, String date) {
        ArrayList<ContentValues> valuesArrayList = new ArrayList<>();

        Cursor cursor = null;

        // table is concatenated into the query. The filter tests regdate, so only tables with a
        // regdate column can be filtered, and an empty date returns every row.
        String wsql = (!date.isEmpty()) ? " WHERE regdate=?" : "";
        String[] args = (!date.isEmpty()) ? new String[]{date} : null;
        try {
            cursor = DbHelper.getConnection(mContext).rawQuery(" SELECT * FROM " + table + " " + wsql, args);
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    // Starts at index 1, so the first column of each row is left out.
                    for (int i = 1; i < cursor.getColumnCount(); i++) {
                        // NULL and BLOB columns match no case and are left out of the
                        // ContentValues.
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                values.put(cursor.getColumnName(i), cursor.getInt(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                values.put(cursor.getColumnName(i), cursor.getFloat(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                values.put(cursor.getColumnName(i), cursor.getString(i));
                                break;
                        }
                    }
                    valuesArrayList.add(values);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return valuesArrayList;
    }

    public ArrayList<Assets> getAssets() {
        return assets;
    }

    /**
     * Takes 1-based positions in Assets joined by ';', so 2;5 gives the second and fifth
     * constants. Null gives an empty list, while an empty string throws from parseInt and is not
     * caught.
     */
    public void setAssets(String assetsStr) {
        ArrayList<Assets> assets = new ArrayList<>();
        if (assetsStr != null) {
            ArrayList<String> arr;
            arr = new ArrayList<>(Arrays.asList(assetsStr.split(";")));
            for (String a : arr) {
                assets.add(Assets.values()[Integer.parseInt(a) - 1]);
            }
        }
        this.assets = assets;
    }

    /**
     * Takes enum constant names. An element that throws JSONException is logged and skipped, but
     * an unknown name or a non-string element throws an uncaught exception.
     */
    public void setAssets(JSONArray jarr) {
        ArrayList<Assets> assets = new ArrayList<>();
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                try {
                    assets.add(Assets.valueOf((String) jarr.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.assets = assets;
    }

    public ArrayList<Moods> getMoods() {
        return moods;
    }

    /**
     * Input is Moods ids (toInteger, as addMood stores them) joined by ';'. The ids are matched
     * rather than used as positions, since NERVOUSNESS (8) is declared before IRRITABILITY (7).
     */
    public void setMoods(String moodsStr) {
        ArrayList<Moods> moods = new ArrayList<>();
        if (moodsStr != null) {
            ArrayList<String> arr = new ArrayList<>(Arrays.asList(moodsStr.split(";")));
            for (String a : arr) {
                for (Moods m : Moods.values()) {
                    // Ids without a matching constant are dropped silently, and a repeated id adds
                    // the same mood again.
                    if (m.toInteger() == Integer.parseInt(a)) moods.add(m);
                }
            }
        }
        this.moods = moods;
    }

    /**
     * Takes Moods constant names; the same rules apply as in the assets variant.
     */
    public void setMoods(JSONArray jarr) {
        ArrayList<Moods> moods = new ArrayList<>();
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                try {
                    moods.add(Moods.valueOf((String) jarr.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.moods = moods;
    }

    public ArrayList<SkinProblems> getSkinProblems() {
        return skinProblems;
    }

    /**
     * Takes 1-based positions in SkinProblems joined by ';'; null gives an empty list.
     */
    public void setSkinProblems(String skins) {
        ArrayList<SkinProblems> skinProblems = new ArrayList<>();
        if (skins != null) {
            ArrayList<String> arr = new ArrayList<>(Arrays.asList(skins.split(";")));
            for (String a : arr) {
                skinProblems.add(SkinProblems.values()[Integer.parseInt(a) - 1]);
            }
        }
        this.skinProblems = skinProblems;
    }

    /**
     * Takes SkinProblems constant names; an element that throws JSONException is skipped.
     */
    public void setSkinProblems(JSONArray jarr) {
        ArrayList<SkinProblems> skinProblems = new ArrayList<>();
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                try {
                    skinProblems.add(SkinProblems.valueOf((String) jarr.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.skinProblems = skinProblems;
    }

    public ArrayList<Pains> getOtherSymptoms() {
        return otherSymptoms;
    }

    /**
     * Takes 1-based positions in Pains joined by ';'; null gives an empty list.
     */
    public void setOtherSymptoms(String oms) {
        ArrayList<Pains> otherSymptoms = new ArrayList<>();
        if (oms != null) {
            ArrayList<String> arr = new ArrayList<>(Arrays.asList(oms.split(";")));
            for (String a : arr) {
                otherSymptoms.add(Pains.values()[Integer.parseInt(a) - 1]);
            }
        }
        this.otherSymptoms = otherSymptoms;
    }

    /**
     * Takes Pains constant names; an element that throws JSONException is skipped.
     */
    public void setOtherSymptoms(JSONArray jarr) {
        ArrayList<Pains> otherSymptoms = new ArrayList<>();
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                try {
                    otherSymptoms.add(Pains.valueOf((String) jarr.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.otherSymptoms = otherSymptoms;
    }

    public VaginalSymptom getVaginalSymptoms() {
        return vaginalSymptoms;
    }

    public void setVaginalSymptoms(VaginalSymptom vaginalSymptoms) {
        this.vaginalSymptoms = vaginalSymptoms;
    }

    public FlowSymptom getFlowSymptoms() {
        return flowSymptoms;
    }

    public void setFlowSymptoms(FlowSymptom flowSymptoms) {
        this.flowSymptoms = flowSymptoms;
    }

    /**
     * Every field comes from this instance except the description, which comes from
     * calendarEntryModel. The date is local midnight of regdate in Unix seconds. Temperature is
     * stored in tenths, truncated, so 36.5 gives 365. Any exception is logged and the partly
     * filled object is returned, including an unparseable regdate or a null symptom list inside
     * getNiceDescription.
     */
    public JSONObject getJSONforGyn(Context mContext, CalendarEntryModel calendarEntryModel) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar rCal = Calendar.getInstance();
            rCal.setTime(f.parse(getRegdate()));
            json.put(JSON_ENTRY_DATE, rCal.getTimeInMillis() / 1000L);
            json.put(JSON_ENTRY_TEMPERATURE, (int) (getTemperature() * 10));
            // True only when the whole pill value equals the Pills.PILL id.
            json.put(JSON_ENTRY_PILL, getPill() == Pills.PILL.toInteger().intValue());
            json.put(JSON_ENTRY_SPASM, getPain() > 0);
            json.put(JSON_ENTRY_BLEEDAMOUNT, getBleed() != null ? getBleed().intValue() : 0);
            ArrayList<String> txts = CalendarEntryModel.getNiceDescription(mContext, calendarEntryModel);
            json.put(JSON_ENTRY_NICEDESCRIPTION, (!txts.isEmpty()) ? TextUtils.join("\n", txts) : "");
        } catch (Exception e) {
            Log.e(TAG, "getJSONforGyn: " + e.getLocalizedMessage());
        }
        return json;
    }


    // return a reading text with day infos
    public static ArrayList<String> getNiceDescription(Context context, CalendarEntryModel entry){
        // Returns one line per group that has content, each a heading followed by its items joined
        // with '; '. The groups are bleeding, other symptoms, vaginal and flow, skin, moods,
        // pills, weight, additional information and the comment, in that order. Every symptom
        // field of entry must be non-null.
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> tmp = new ArrayList<>();

        if (entry.getFirstday() == 1){
            tmp.add(context.getString(R.string.LD101) + ".");
        }
        if (entry.getBleed() != null){
            // The amount indexes BleedingAmmount from 0, so an amount of 0 still prints a line.
            // Colour and smell are indexes too, but 0 is skipped for them.
            tmp.add(context.getString(R.string.LD102) + ": " + BleedingAmmount.values()[entry.getBleed()].toString(context));
        }
        if (entry.getClot() == 1){
            tmp.add(context.getString(R.string.LD103));
        }
        if (entry.getColor() != 0){
            tmp.add(context.getString(R.string.LD104) + ": " + BleedingColor.values()[entry.getColor()].toString(context));
        }
        if (entry.getSmell() != 0){
            tmp.add(context.getString(R.string.LD312) + ": " + BleedingOdour.values()[entry.getSmell()].toString(context));
        }
        if (!entry.getAssets().isEmpty()){
            String inside = context.getString(R.string.LD283) + ": ";
            ArrayList<String> i = new ArrayList<>();
            for (Assets assets: entry.getAssets()){
                i.add(assets.toString(context));
            }
            tmp.add(inside + TextUtils.join(", ", i));
        }
        if (entry.getPain() > 0){
            tmp.add(context.getString(R.string.LD105) + " " + entry.getPain());
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD214) + ": " +  TextUtils.join("; ", tmp));
        }

        tmp.clear();

        // other symptoms
        if (!entry.getOtherSymptoms().isEmpty()){
            for (Pains pains: entry.getOtherSymptoms()){
                tmp.add(pains.toString(context));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD309) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // vaginal symptoms
        if (entry.getVaginalSymptoms().getVpain() != VaginalPain.NONE){
            tmp.add(context.getString(R.string.LD315) + ": " +  entry.getVaginalSymptoms().getVpain().toString(context));
        }
        if (entry.getVaginalSymptoms().getInfection() != 0){
            tmp.add(context.getString(R.string.LD316));
        }
        // Flow items are joined into one entry behind their own heading, and that entry then joins
        // the vaginal list with the same '; ' separator.
        if (entry.getFlowSymptoms().getAmount() != FlowAmmount.NONE ||
                entry.getFlowSymptoms().getConsistency() != FlowConsistency.NONE ||
                entry.getFlowSymptoms().getFcolor() != FlowColor.NONE ||
                entry.getFlowSymptoms().getFsmell() != FlowOdour.NONE){
            String inside = context.getString(R.string.LD317) + ": ";
            ArrayList<String> i = new ArrayList<>();
            if (entry.getFlowSymptoms().getAmount() != FlowAmmount.NONE){
                i.add(context.getString(R.string.LD320) + ": " + entry.getFlowSymptoms().getAmount().toString(context));
            }
            if (entry.getFlowSymptoms().getConsistency() != FlowConsistency.NONE){
                i.add(context.getString(R.string.LD321) + ": " + entry.getFlowSymptoms().getConsistency().toString(context));
            }
            if (entry.getFlowSymptoms().getFcolor() != FlowColor.NONE){
                i.add(context.getString(R.string.LD322) + ": " + entry.getFlowSymptoms().getFcolor().toString(context));
            }
            if (entry.getFlowSymptoms().getFsmell() != FlowOdour.NONE){
                i.add(context.getString(R.string.LD323) + ": " + entry.getFlowSymptoms().getFsmell().toString(context));
            }
            tmp.add(inside + TextUtils.join("; ", i));
        }
        if (entry.getVaginalSymptoms().getDryness() != 0){
            tmp.add(context.getString(R.string.LD318));
        }
        if (entry.getVaginalSymptoms().getItching() != 0){
            tmp.add(context.getString(R.string.LD319));
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD324) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // skin problems
        if (!entry.getSkinProblems().isEmpty()){
            for (SkinProblems skinProblems: entry.getSkinProblems()){
                tmp.add(skinProblems.toString(context));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD311) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // moods
        if (!entry.getMoods().isEmpty()){
            for (Moods moods: entry.getMoods()){
                tmp.add(moods.toString(context));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD310) + ": " +  TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // pills
        if (entry.getPill() != 0){
            // Here the pill value is a 1-based position, so 1 names the first Pills constant.
            tmp.add(Pills.values()[entry.getPill() - 1].toString(context));
        }
        // An empty other-pill text prints the heading alone, while null prints nothing.
        if (entry.getOther_pill() != null){
            if (!entry.getOther_pill().isEmpty()){
                tmp.add(context.getString(R.string.LD352) + ": " + entry.getOther_pill());
            }else{
                tmp.add(context.getString(R.string.LD352));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD095) + ": " + TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // Weight
        if (entry.getWeight() != 0){
            // Unit setting 0 shows the stored weight; any other value shows it times the
            // kilogram-to-pound factor.
            if (Settings.getUnit(context) == 0){
                result.add(context.getString(R.string.LD093) + ": " + String.format(context.getString(R.string.LD026), entry.getWeight()));
            }else{
                result.add(context.getString(R.string.LD093) + ": " + String.format(context.getString(R.string.LD169), (entry.getWeight() * 2.20462262185)));
            }
        }
        tmp.clear();

        // additional infos
        if (entry.getIntercourse() != 0){
            tmp.add(context.getString(R.string.LD342));
        }
        if (entry.getOvulation() != 0){
            tmp.add(context.getString(R.string.LD343));
        }
        if (entry.getTemperature() != 0){
            if (Settings.getUnit(context) == 0){
                tmp.add(context.getString(R.string.LD344)+ ": " + String.format(context.getString(R.string.LD346), entry.getTemperature()));
            }else{
                // Converts with * 1.8 + 32, so a stored 37 is shown as 98.6.
                tmp.add(context.getString(R.string.LD344)+ ": " + String.format(context.getString(R.string.LD558), (entry.getTemperature() * 1.8f) + 32.0f));
            }
        }
        if (!tmp.isEmpty()){
            result.add(context.getString(R.string.LD345) + ": " + TextUtils.join("; ", tmp));
        }
        tmp.clear();

        // comment
        if (!entry.getCmt().isEmpty()){
            result.add(context.getString(R.string.LD162) + ": " + entry.getCmt());
        }

        return result;
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged, checked
        // or not. The declared RuntimeException return type lets a caller write throw rethrow$(e),
        // although the method never returns.
        throw (T) thrown;
    }

}
