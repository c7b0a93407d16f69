package hu.calreno.ladiesdiary.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Class to handle day entries in calendar
 */
public class CalendarEntryModel {
    public static final String TAG = "CalendayEntry";
    /**
     * Zero-padded year-month-day, e.g. year 7, month 3, day 5 gives "0007-03-05". Fixed widths
     * keep text order equal to date order, and the three dash-separated parts are what
     * getWeightsXLabels splits back apart.
     */
    protected static final String sqlformat = "%1$04d-%2$02d-%3$02d";

    private ArrayList<Moods> moods;
    private ArrayList<Pains> otherSymptoms;
    private ArrayList<SkinProblems> skinProblems;
    private VaginalSymptom vaginalSymptoms;

    private ArrayList<Assets> assets;
    private FlowSymptom flowSymptoms;

    private long id = 0;
    private String regdate = "";
    private double weight = 0;
    private int firstday = 0;

    private int pill = 0;
    /**
     * Null until set; the getter returns it as is.
     */
    private String other_pill = null;

    private String cmt = "";

    private Integer bleed = null;
    private int clot = 0;
    private int color = 0;
    private int smell = 0;

    private int pain = 0;

    private int intercourse = 0;
    private int ovulation = 0;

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

    public String getCmt() {
        // Never returns null; a null comment reads as an empty string.
        return cmt == null ? "" : cmt;
    }

    public void setCmt(String cmt) {
        this.cmt = cmt;
    }

    /**
     * May be null; callers must handle the unset case before unboxing.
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

        set.enableDashedLine(10f, 5f, 0f);
        set.enableDashedHighlightLine(10f, 10f, 0f);
        set.setColor(Color.WHITE);
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(1f);
        // Circles are turned off, leaving only the dashed smoothed line on the right axis.
        set.setCircleSize(0f);
        set.setDrawCircleHole(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // Value text size 0 hides the numbers on this line.
        set.setValueTextSize(0f);
        set.setFillAlpha(65);
        set.setFillColor(Color.WHITE);
        set.setValueTextColor(Color.WHITE);
        set.setDrawCircles(false);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return set;
    }

    /**
     * Data set for the entered weights, drawn as circles without a line
     */
    protected static LineDataSet getWeightDataSet(final ArrayList<Entry> yVals, YAxis.AxisDependency axisDependency) {
        LineDataSet set = new LineDataSet(yVals, "");
        set.setCircleColor(Color.WHITE);
        // Zero width and a transparent color hide the line, so each weight appears as a single
        // circle.
        set.setLineWidth(0);
        set.setCircleRadius(5f);
        set.setDrawCircleHole(false);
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
        // A zero-length dash with a gap of 1e9 leaves no visible line between points, so only the
        // circles are drawn.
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
        // Same zero-length dash as the pain set: only the circles and the ovulation icon show.
        dataSet.enableDashedLine(0f, 1e9f, 0f);
        dataSet.enableDashedHighlightLine(0f, 1e9f, 0f);
        dataSet.setCircleColor(Color.YELLOW);
        dataSet.setLineWidth(0f);
        dataSet.setCircleRadius(5f);
        dataSet.setCircleColorHole(R.color.highlightcolor);
        dataSet.setDrawCircleHole(true);
        dataSet.setHighlightLineWidth(0);
        dataSet.setColor(Color.WHITE);
        dataSet.setIcon(ct.getResources().getDrawable(R.drawable.ovulation_icon));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return dataSet;
    }



    protected static LineDataSet getOvulationCalculatedDataSet(Context ct, final ArrayList<Entry> yVals) {
        LineDataSet dataSet = new LineDataSet(yVals, "");
        // No connecting line; only the circles and the fertile icon show.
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


    protected static LineDataSet getIntercourseDataSet(Context ct, final ArrayList<Entry> yVals) {
        LineDataSet dataSet = new LineDataSet(yVals, "");
        // No connecting line; only the circles and the heart icon show.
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
        // The numbers are hidden by size 0 and a transparent color, so only the solid line shows.
        set2.setValueTextSize(0f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.WHITE);
        set2.setValueTextColor(Color.TRANSPARENT);
        set2.setDrawCircles(false);
        set2.setAxisDependency(axisDependency);
        return set2;
    }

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
            // The latest date with a weight becomes the right end of the axis; it stays today if
            // there is no row or the date does not split into three parts.
            c = db.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) DESC LIMIT 1", null);
            if (c.moveToNext()) {
                String[] parts = c.getString(0).split("-");
                if (parts.length == 3){
                    mdate.set(Calendar.YEAR, Integer.valueOf(parts[0]));
                    // Calendar months are zero-based, while the stored month is 1-based.
                    mdate.set(Calendar.MONTH, Integer.valueOf(parts[1])-1);
                    mdate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
                }
            }
            // The earliest weight date; without it, days stays 0 and the minimum length applies.
            c = db.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) LIMIT 1", null);
            if (c.moveToNext()) {
                String[] parts = c.getString(0).split("-");
                if (parts.length == 3) {
                    minCalendar.set(Calendar.YEAR, Integer.valueOf(parts[0]));
                    minCalendar.set(Calendar.MONTH, Integer.valueOf(parts[1])-1);
                    minCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));

                    long min = minCalendar.getTimeInMillis();
                    long max = mdate.getTimeInMillis();

                    // Both calendars come from getInstance, so their times of day match and the
                    // difference is whole days, give or take a daylight-saving hour that the
                    // rounding absorbs. Both ends are counted: entries three days apart give 4
                    // labels.
                    days = (int) Math.round(((double) max - min) / (1000 * 60 * 60 * 24)) + 1;
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so the labels fall back to the defaults above.
            Log.e(TAG, "getWeightsError: " + e.getLocalizedMessage());
        }
        finally {
            if (c != null)
                c.close();
        }

        // At least 8 labels are always returned, including when there are no weight rows, the
        // dates cannot be parsed or the query fails; the axis then ends today.
        if (days < 8)
            days = 8;

        ArrayList<String> labels = new ArrayList<String>();
        for (int i=0; i < days; i++) {
            // The label string takes the month (converted back to 1-based) and the day of month.
            // Walking backwards from the latest date gives the labels newest first.
            labels.add(String.format(ct.getString(R.string.LD396), (mdate.get(Calendar.MONTH) + 1), mdate.get(Calendar.DAY_OF_MONTH)));
            mdate.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Reversed so the first label is the oldest day and the last is the latest weight date.
        Collections.reverse(labels);

        return labels.toArray(new String[labels.size()]);
    }

}
