package hu.calreno.ladiesdiary.models;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Static helpers over the calendarentry table, keyed by regdate stored as yyyy-MM-dd text. An
 * instance holds one row's values.
 */
public class CalendarEntryModel {
    
    public static void addWeight(Context ctx, int year, int monthOfYear, int dayOfMonth, double weight) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(ctx);
            
            // monthOfYear is zero-based, so it is shifted by one for the stored text key. Month 0,
            // day 5 gives the suffix "-01-05".
            String id = String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
            
            // INSERT OR REPLACE rewrites the whole row, so each subselect copies the existing
            // column value back and only weight changes. For a date with no row, every subselect
            // gives NULL. A column added to the table must also be added here, or saving a weight
            // will clear it.
            String sql = "INSERT OR REPLACE INTO calendarentry " +
                    "(regdate, weight, firstday, clot, bleed, color, pain, cmt, pill, other_pill, intercourse, ovulation, temperature) " +
                    "  VALUES ( " +
                    " '" + id + "', " +
                    weight + ", " +
                    "(SELECT firstday FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT clot FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT bleed FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT color FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT pain FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT cmt FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT pill FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT other_pill FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT intercourse FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT ovulation FROM calendarentry WHERE regdate = '" + id + "'), " +
                    "(SELECT temperature FROM calendarentry WHERE regdate = '" + id + "')" +
                    ");";
            
            db.execSQL(sql);
    
            // Skipped when the insert throws, because the catch covers the whole block.
            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        } catch (Exception e) {
            Log.e("CalendayEntry", "addWeightError: " + e.getLocalizedMessage());
        }
    }
    
    /**
     * Returns an empty string when no first day is marked or the query fails; callers test
     * isEmpty.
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
            Log.e("CalendayEntry", "getFirstFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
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
            
            if (!firstDay.isEmpty()) {
                Calendar prevCal = getDayCalendar(firstDay);
                Calendar dayCal = getDayCalendar(date);
                // Steps the stored first day forward by whole period lengths while a full step
                // still lands on or before date. The result is the start of the projected cycle
                // that contains date. Example: with length 28 and the stored day 60 days earlier,
                // it moves 0 → 28 → 56 and stops, because 84 would pass date. getPeriodlength must
                // be positive, or this loop never ends.
                while (prevCal.getTimeInMillis() + Settings.getPeriodlength(ctx) * 86400000L <= dayCal.getTimeInMillis()) {
                    prevCal.add(Calendar.DAY_OF_YEAR, Settings.getPeriodlength(ctx));
                }
                
                firstDay = String.format("%1$04d-%2$02d-%3$02d", prevCal.get(Calendar.YEAR), prevCal.get(Calendar.MONTH) + 1, prevCal.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getPrevFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Unlike getPrevFirstDay, returns the stored first day on or before date without projecting it
     * forward.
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
            Log.e("CalendayEntry", "getFirstFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    public static String getPeriodLastDay(Context ctx, String date) {
        String firstDay = "";
        
        try {
            firstDay = getPrevFirstDay(ctx, date);
            
            if (!firstDay.isEmpty()) {
                Calendar cal = getDayCalendar(firstDay);
                // The last day is first day + length - 1: with length 5 and a first day on the
                // 10th, the result is the 14th.
                cal.add(Calendar.DAY_OF_YEAR, Settings.getPeriodlength(ctx) - 1);
                firstDay = String.format("%1$04d-%2$02d-%3$02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getPeriodLastDay: " + e.getLocalizedMessage());
        }
        
        return firstDay;
    }
    
    public static String getPeriodLastDayFrom(Context ctx, String date) {
        String firstDay = "";
        Cursor cursor = null;
        
        try {
            String sql = "SELECT regdate FROM calendarentry WHERE firstday = 1 AND date(regdate)>=date(?) ORDER BY date(regdate) ASC LIMIT 1";
            cursor = DbHelper.getConnection(ctx).rawQuery(sql, new String[]{date});
            
            while (cursor.moveToNext()) {
                firstDay = cursor.getString(0);
                Calendar cal = getDayCalendar(firstDay);
                // Round-trips through Calendar to produce zero-padded yyyy-MM-dd. Despite the
                // method name, this is the first marked first day on or after date. If parsing
                // fails, the exception is caught after the raw regdate was assigned, so that raw
                // value is returned.
                firstDay = String.format("%1$04d-%2$02d-%3$02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                break;
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getFirstFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Returns null for an empty or unparsable string, at local midnight otherwise. A null argument
     * throws instead.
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
            Log.e("CalendayEntry", "getLastFirstDayError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return firstDay;
    }
    
    /**
     * Never returns null; with no row for the date, the model keeps its default field values.
     */
    public static CalendarEntryModel getEntry(Context ctx, int year, int monthOfYear, int dayOfMonth) {
        CalendarEntryModel ret = new CalendarEntryModel();
        Cursor cursor = null;
        
        try {
            String id = String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
            
            String sql = "SELECT weight, firstday, pill, other_pill, cmt, bleed, clot, color, pain, id, cmt, intercourse, ovulation, temperature" +
                    " FROM calendarentry WHERE regdate = '" + id + "'";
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
                ret.setId(cursor.getInt(9));
                ret.setCmt(cursor.getString(10));
                ret.setIntercourse(cursor.getInt(11));
                ret.setOvulation(cursor.getInt(12));
                ret.setTemperature(cursor.getFloat(13));
                break;
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getEntryError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        
        return ret;
    }
    
    public static CombinedData getMonthlyEntries(Context ctx, int month) {
        // month is treated as a count of 30-day blocks; the window is widened below if the symptom
        // span is longer.
        int dayNum = month * 30;
        ArrayList<String> xVals;
        
        Calendar curr = Calendar.getInstance();
        Calendar first = Calendar.getInstance();
        
        Cursor cursor = null;
        int days = 0;
        
        try {
            SQLiteDatabase db = DbHelper.getConnection(ctx);
            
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
            // Closed before the variable is reused; the finally block only sees the second cursor.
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
                    // Both calendars keep the current time of day from getInstance, so the
                    // difference is whole days apart from a daylight-saving hour. Rounding absorbs
                    // that hour: 23.96 days becomes 24. The +1 makes the span inclusive, so a
                    // single symptom day counts as 1.
                    int daysBetween = (int)Math.round(diffInMills / (double) (1000 * 60 * 60 * 24));
                    days = daysBetween + 1;
                }
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getWeightError: " + e.getLocalizedMessage());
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
        
        boolean looped = false;
        // Walks backwards one day at a time from the newest symptom day, or from today when there
        // is none. Index dayNum - 1 - i puts the oldest day at the left: with dayNum 30, i = 0
        // gets x = 29.
        for (int i = 0; i < dayNum; i++) {
            CalendarEntryModel ret = CalendarEntryModel.getEntry(ctx, curr.get(Calendar.YEAR), curr.get(Calendar.MONTH), curr.get(Calendar.DAY_OF_MONTH));
            
            if (ret.getPain() != 0) {
                // Pain values are offset by 5 so they sit above the baseline at 5 and the clot
                // markers at 4.
                painVals.add(new Entry(dayNum - 1 - i, ret.getPain() + 5));
                looped = true;
            }
            
            // From the newest day with pain onward, every day inside the symptom span gets a
            // point. A pain of 0 plots at 5, so the line runs continuously. When no symptom rows
            // exist, days is 0 and this list stays empty.
            if (looped && i < days) {
                painLineVals.add(new Entry(dayNum - 1 - i, ret.getPain() + 5));
            }
            
            // Clot markers appear only in the single-month view.
            if (ret.getClot() != 0 && month == 1) {
                clotVals.add(new Entry(dayNum - 1 - i, 4));
            }

            if (ret.getBleed() != null && ret.getBleed() != 0) {
                if (ret.getColor() == 1) {
                    bleedColors.add(Color.rgb(204, 51, 51));
                } else if (ret.getColor() == 2) {
                    bleedColors.add(Color.rgb(102, 51, 51));
                } else {
                    bleedColors.add(Color.WHITE);
                }
                
                bleedVals.add(new BarEntry(dayNum - 1 - i, ret.getBleed()));
            }
    
            // A constant, fully transparent line at 5 on every day. It is always added, so the
            // line data spans the whole window even when nothing else is plotted.
            weightVals.add(new Entry(dayNum - 1 - i, 5));

            xVals.add(String.format(ctx.getString(R.string.LD396), curr.get(Calendar.MONTH) + 1, curr.get(Calendar.DAY_OF_MONTH)));

            curr.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Every list is reversed together so entries run in ascending x. The chart library expects
        // that order, and bleedColors must stay aligned one-to-one with bleedVals.
        Collections.reverse(xVals);
        Collections.reverse(weightVals);
        Collections.reverse(painVals);
        Collections.reverse(bleedVals);
        Collections.reverse(clotVals);
        Collections.reverse(painLineVals);
        Collections.reverse(bleedColors);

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
        
        if (weightSet.getEntryCount() > 0)
            lineData.addDataSet(weightSet);

        if (clotSet.getEntryCount() > 0)
            lineData.addDataSet(clotSet);

        // The grey, larger-circle copy is added before painSet so it is drawn beneath it. Each set
        // has its own entry list rather than a shared one.
        if (painSet2.getEntryCount() > 0)
            lineData.addDataSet(painSet2);

        if (painSet.getEntryCount() > 0)
            lineData.addDataSet(painSet);
        
        lineData.addDataSet(settingsDataSet);

        BarDataSet barSet = new BarDataSet(bleedVals, "");
        barSet.setColors(bleedColors);
        barSet.setValueTextSize(0f);
        
        BarData barData = new BarData();
        if (barSet.getEntryCount() > 0)
            barData.addDataSet(barSet);

        CombinedData combo = new CombinedData();
        
        // Bar data is attached only when there is at least one bleeding day.
        if (barData.getDataSets().size() > 0)
            combo.setData(barData);
        
        if (lineData.getDataSets().size() > 0)
            combo.setData(lineData);
        
        return combo;
    }
    
}
