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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class CalendarEntryModel {

    /**
     * Returns one label per day, oldest first. The count is the larger of 30 days per month and
     * the span from the oldest to the newest entry that has pain, color, bleed or clot set,
     * counting both ends.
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
                    // regdate is stored as year-month-day with a 1-based month, and Calendar
                    // months are 0-based. Both Calendars keep the current time of day, so their
                    // difference is in whole days.
                    tend.set(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));
                    c = db.rawQuery(sql2, null);
                    if (c.moveToNext()) {
                        arr = c.getString(0).split("-");
                        if (arr.length == 3) {
                            tstart.set(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));

                            long diff = tend.getTimeInMillis() - tstart.getTimeInMillis();
                            // toDays truncates, and the increment counts both end days. For
                            // example, entries 45 days apart give 46, which replaces the default
                            // 30 when numOfMonths is 1.
                            daydiff = (int) TimeUnit.MILLISECONDS.toDays(diff);
                            daydiff++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getMonthlyEntriesXLabels: " + e.getLocalizedMessage());
        } finally {
            if (c != null)
                c.close();
        }

        if (daydiff > rangeDays) {
            rangeDays = daydiff;
        }

        ArrayList<String> xlabels = new ArrayList<>();
        // Walks backwards from tend and then reverses the list, so the last label is the newest
        // entry's day.
        for (int i = 0; i < rangeDays; i++) {
            String label = String.format(ctx.getString(R.string.LD396), tend.get(Calendar.MONTH) + 1, tend.get(Calendar.DAY_OF_MONTH));
            xlabels.add(label);
            tend.add(Calendar.DATE, -1);
        } // for i

        Collections.reverse(xlabels);

        return xlabels.toArray(new String[xlabels.size()]);
    }

    /**
     * Builds the temperature chart over the same span as getMonthlyTempEntriesXLabels, which uses
     * the same queries. The x index runs from 0 for the oldest day to rangeDays - 1 for tend.
     */
    public static CombinedData getMonthlyTempEntries(Context ctx, int numOfMonths) {
        Calendar tend;
        Calendar tstart;
        int rangeDays = 30 * numOfMonths; // default range.
        int daydiff;

        tend = Calendar.getInstance();
        tstart = Calendar.getInstance();

        Cursor c = null;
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
            c = db.rawQuery(sql2, null);
            double differenceMillis;
            if (c.moveToNext()) {
                String[] x = c.getString(0).split("-");
                if (x.length == 3) {
                    tstart.set(Integer.valueOf(x[0]), Integer.valueOf(x[1]) - 1, Integer.valueOf(x[2]));
                    // Rounding instead of truncating absorbs an hour's shift between the two
                    // dates.
                    differenceMillis = tend.getTimeInMillis() - tstart.getTimeInMillis();
                    differenceMillis /= 1000 * 60 * 60 * 24;
                    daydiff = (int) Math.round(differenceMillis);
                    daydiff++;
                } else {
                    daydiff = 0;
                }
            } else {
                daydiff = 0;
            }

        } catch (Exception ex) {
            Log.e("CalendayEntry", "getWeightError: " + ex.getLocalizedMessage());
            // tend may already point to the newest entry here. Only the span falls back to the
            // default.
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

        // Each day runs four getEntry lookups: the day itself, the next day, two days ahead and
        // the previous day.
        for (int i = 0; i < rangeDays; i++) {

            modelItem = getEntry(ctx, tend.get(Calendar.YEAR), tend.get(Calendar.MONTH), tend.get(Calendar.DAY_OF_MONTH));

            if (modelItem.getTemperature() != 0) {
                pain_entries.add(new Entry(rangeDays - 1 - i, modelItem.getTemperature() - 29));
                draw = true;
            }
            // draw is always true when the temperature is nonzero, so this repeats the temperature
            // points, limited to the first daydiff days counted back from tend.
            if (draw && i < daydiff && modelItem.getTemperature() != 0) {
                weight_entries.add(new Entry(rangeDays - 1 - i, modelItem.getTemperature() - 29));
            }

            // Intercourse and ovulation markers are only built for the one-month view.
            if (modelItem.getIntercourse() != 0) {

                if (numOfMonths == 1) {
                    lut_entries.add(new Entry(rangeDays - 1 - i, 5));
                }
            }
            Calendar next = Calendar.getInstance();
            next.setTime(tend.getTime());
            next.add(Calendar.DAY_OF_YEAR, +1);

            // A recorded ovulation on day D marks days D-1, D-2 and D+1 in ovulation_entries2.
            // Nearby ovulations can put duplicate points on one day.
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

            if (modelItem.getOvulation() != 0) {
                if (numOfMonths == 1) {
                    ovulation_entries.add(new Entry(rangeDays - 1 - i, 4));
                }

            }

            // bleed_color runs parallel to bleed_entries, one color per bar. Both lists must be
            // reversed together to stay aligned.
            if (modelItem.getBleed() != null && modelItem.getBleed() != 0) {

                if (modelItem.getColor() == 1) {
                    bleed_color.add(Color.rgb(204, 51, 51));
                } else if (modelItem.getColor() == 2) {
                    bleed_color.add(Color.rgb(102, 51, 51));
                } else {
                    bleed_color.add(Color.WHITE);
                }
                bleed_entries.add(new BarEntry(rangeDays - 1 - i, modelItem.getBleed()));
            }
            // Adds a point at height 12 for every day, so the line data always spans the full x
            // range.
            base_entries.add(new Entry(rangeDays - 1 - i, 12));
            String label = String.format(ctx.getString(R.string.LD396), tend.get(Calendar.MONTH) + 1, tend.get(Calendar.DAY_OF_MONTH));
            xlabels.add(label);
            tend.add(Calendar.DATE, -1);
        } // for i

        // Points were added in descending x order. Reversing puts them in ascending x order for
        // the chart, while keeping xlabels aligned with the indices.
        Collections.reverse(xlabels);
        Collections.reverse(pain_entries);
        Collections.reverse(bleed_entries);
        Collections.reverse(ovulation_entries);
        Collections.reverse(ovulation_entries2);

        Collections.reverse(weight_entries);
        Collections.reverse(lut_entries);
        Collections.reverse(bleed_color);


        // set and set2 each get their own list, so neither dataset shares entries with the other.
        ArrayList<Entry> _pain_entries2 = (ArrayList<Entry>) pain_entries.clone();

        LineData data = new LineData();
        LineDataSet set = getPainDataSet(pain_entries, YAxis.AxisDependency.LEFT);
        LineDataSet set2 = getPainDataSet(_pain_entries2, YAxis.AxisDependency.LEFT); // wastefully, I am calling two same
        LineDataSet set3 = getOvulationDataSet(ctx, ovulation_entries);

        LineDataSet set4 = getWeightDataSetHelper(weight_entries, YAxis.AxisDependency.LEFT);
        LineDataSet set5 = getOvulationCalculatedDataSet(ctx, ovulation_entries2);

        LineDataSet set6 = getIntercourseDataSet(ctx, lut_entries);

        // A text size of 0 hides the value labels on these sets.
        set3.setValueTextSize(0);
        set4.setValueTextSize(0);
        set5.setValueTextSize(0);
        set6.setValueTextSize(0);

        // Sets are added in this order, and empty ones are left out, except the baseline added
        // below.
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

        LineDataSet set7 = new LineDataSet(base_entries, "");
        set7.setLineWidth(1f);
        set7.setCircleRadius(0f);
        // Alpha 0 makes the baseline invisible while it still sets the range.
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
        bdata.addDataSet(set8);

        CombinedData combinedData = new CombinedData();
        // bdata always holds set8, and data always holds set7, so both parts are set even when
        // they have no points.
        if (bdata.getDataSets().size() > 0) {
            combinedData.setData(bdata);
        }
        if (data.getDataSets().size() > 0) {
            combinedData.setData(data);
        }
        return combinedData;

    }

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
                    c = db.rawQuery(sql2, null);
                    if (c.moveToNext()) {
                        arr = c.getString(0).split("-");
                        if (arr.length == 3) {
                            tstart.set(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]) - 1, Integer.valueOf(arr[2]));

                            long diff = tend.getTimeInMillis() - tstart.getTimeInMillis();
                            daydiff = (int) TimeUnit.MILLISECONDS.toDays(diff);
                            daydiff++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getMonthlyTempEntriesXLabels: " + e.getLocalizedMessage());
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
     * Marks the given date as a first day. month is 0-based and is written as month + 1.
     */
    public static void addFirstDay(Context ctx, int year, int month, int day) {
        SQLiteDatabase db;
        String sql;

        try {
            db = DbHelper.getConnection(ctx);
            String dateIn = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);

            // INSERT OR REPLACE writes a whole row, so each other column is read back from the
            // existing row for that date to keep its value. For a date with no row, the subselects
            // give NULL.
            sql = "INSERT OR REPLACE INTO calendarentry " +
                    "(regdate, weight, firstday, clot, bleed, color, pain, cmt, pill," +
                    "other_pill, intercourse, ovulation, temperature) VALUES " +
                    " ( '" + dateIn + "', (SELECT weight FROM calendarentry WHERE regdate = '" + dateIn + "')" +
                    ", 1, (SELECT clot FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT bleed FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT color FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT pain FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT cmt FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT pill FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT other_pill FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT intercourse FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT ovulation FROM calendarentry WHERE regdate = '" + dateIn + "'), " +
                    "(SELECT temperature FROM calendarentry WHERE regdate = '" + dateIn + "'));";

            db.execSQL(sql);
            // These run only if the write succeeded. Errors are logged and not rethrown.
            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        } catch (Exception e) {
            Log.e("CalendayEntry", "AddFirstDay: " + e.getLocalizedMessage());
        }

    }

}
