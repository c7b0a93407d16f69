package hu.calreno.ladiesdiary.models;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.module.WeightModule;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class CalendarEntryModel {

    private double weight = 0;

    /*------------------------- Weight & BMI methods start -----------------------*/
    public static LineData getBMIs(Context context, WeightModule.BMI bmi) {
        try {
        // Squared height, e.g. a stored 165 gives 1.65 and then 2.7225. A zero is replaced by 1 so
        // the division below stays finite, and the BMI then equals the raw weight.
        float user_height = Settings.getHeight(context) / 100f;
        user_height = user_height * user_height;
        if (user_height == 0) { user_height = 1; }
        Calendar today5 = Calendar.getInstance(); today5.add(Calendar.DAY_OF_YEAR,1);
        Calendar first_day = Calendar.getInstance();
        Calendar last_day = Calendar.getInstance();

        Cursor cursor = null;
        int days = 0;
        int total_days = 0;

        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            // first_day takes the most recent weighed date, and the loop below walks backwards
            // from it. The weight > 1 filter skips days without a real weighing.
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
            // last_day takes the earliest weighed date. If no weighing exists or a query fails,
            // days and total_days stay 0.
            cursor = db.rawQuery("SELECT regdate FROM calendarentry WHERE weight > 1 order by date(regdate) LIMIT 1", null);
            if (cursor.moveToNext()) {
                String[] regdate = cursor.getString(0).split("-");
                if (regdate.length == 3) {
                    last_day.set(Calendar.YEAR, Integer.valueOf(regdate[0]));
                    last_day.set(Calendar.MONTH, (Integer.valueOf(regdate[1]) - 1));
                    last_day.set(Calendar.DAY_OF_MONTH, Integer.valueOf(regdate[2]));

                    // Spans are rounded, not truncated, so a day that is an hour short or long
                    // across a daylight-saving change still counts as a whole day.
                    date_x = (double) (first_day.getTimeInMillis() - last_day.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                    days = (int) Math.round(date_x);

                    //today
                    date_x = (double) (today5.getTimeInMillis() - last_day.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                    total_days = (int) Math.round(date_x) + 1;
                }
            } else {
                //nincs elso suly
                days = 0;
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getBMIsError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // This turns the span into an inclusive day count: a latest weighing 10 days after the
        // earliest gives 11 points. Shorter spans are padded to 8, so at least eight days are
        // drawn.
        days++;

        if (days < 8) {
            days = 8;
        }

        Double[] bmis = new Double[days];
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
            y_norm1.add(new Entry(i, 16f));
            y_norm2.add(new Entry(i, 16.99f));
            y_norm3.add(new Entry(i, 18.49f));
            y_norm4.add(new Entry(i, 24.99f));
            y_norm5.add(new Entry(i, 29.99f));
            y_norm6.add(new Entry(i, 34.99f));
            y_norm7.add(new Entry(i, 39.99f));

            // getWeight takes a zero-based month, as Calendar.MONTH gives. A day without an entry
            // yields 0, which marks it as missing in the steps below.
            bmis[i] = getWeight(context, first_day.get(Calendar.YEAR), first_day.get(Calendar.MONTH), first_day.get(Calendar.DAY_OF_MONTH)) / user_height;

            // Only days before tomorrow are collected, newest first. The bound keeps bmi_today
            // within its total_days slots.
            if (today5.getTimeInMillis() > first_day.getTimeInMillis() && bmi_days < total_days) {
                if (bmis[i] != null && bmis[i]>0) {
                    bmi_today[bmi_days] = bmis[i];
                    bmi_days++;
                }
            }

            first_day.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Labels were added newest first. Reversing puts the oldest day at x = 0 to match the
        // entries.
        Collections.reverse(xVals);

        //utolso legyen mai
        for (int i = 0; i < total_days; i++) {
            if (bmi_today[i] != null && Math.round(bmi_today[i]) != 0) {
                bmi.bmi = bmi_today[i];
                break;
            }

        }

        // yVals
        ArrayList<Entry> weights = new ArrayList<>();
        for (int i = days - 1; i >= 0; i--) {
            if (Math.round(bmis[i].floatValue()) != 0) {
                // x = days - 1 - i puts the oldest day at x = 0. Only days with an actual weighing
                // become points.
                weights.add(new Entry(days - 1 - i, bmis[i].floatValue()));
            }
        }

        // fill days without weight by linear interpolation between neighbouring weighings
        double l_w = 0, r_w = 0;
        int i, j, d = 0, min_w = 0;
        // bmis runs newest day first. Each gap is filled on a straight line between the weighings
        // on either side. For example, a BMI of 20 at i=0 and 23 at i=3 gives min_w=3, so i=1
        // becomes 21 and i=2 becomes 22. The loop stops once no later weighing is found, so padded
        // days beyond the oldest weighing stay 0.
        for (i = 0; i < days; i++) {
            if (Math.round(bmis[i]) == 0) {
                d++;
                float step = (float) d / min_w;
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

                if (Math.round(r_w) == 0) {
                    break;
                }

                d = 0;

            }

        }

        // Same mapping as weights, but taken after interpolation, so filled-in days are included.
        ArrayList<Entry> weights_helper = new ArrayList<>();
        for (i = days - 1; i >= 0; i--) {
            if (Math.round(bmis[i].floatValue()) != 0) {
                weights_helper.add(new Entry(days - 1 - i, bmis[i].floatValue()));
            }
        }

        // The top band reaches one BMI unit above the highest value, so no weight point lies above
        // the coloured background.
        float max_y = Collections.max(Arrays.asList(bmis)).floatValue() + 1;

        for (i = days - 1; i >= 0; i--) {
            y_full_data.add(new Entry(days - 1 - i, max_y));
        }


        // This set is built on the 16 line, the lowest band.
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

        // This is the top band, filled up to max_y.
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
        // Later sets are drawn over earlier ones. Adding the bands from the highest limit down
        // leaves each colour visible only between its line and the next lower one. The weight
        // lines come last so they sit on top.
        sets.add(y_norm7_set);
        sets.add(y_norm6_set);
        sets.add(y_norm5_set);
        sets.add(y_norm4_set);
        sets.add(y_norm3_set);
        sets.add(y_norm2_set);
        sets.add(y_norm1_set);
        sets.add(y_full_set);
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
        double weight = 0;
        Cursor cursor = null;
        try {
            // month is zero-based as in Calendar, so 1 is added to match the yyyy-MM-dd form of
            // regdate. Returns 0 when the day has no row or the query fails.
            String regdate = String.format("%1$04d-%2$02d-%3$02d", year, (month + 1), day);
            cursor = DbHelper.getConnection(context).rawQuery("SELECT weight FROM calendarentry WHERE regdate = '" + regdate + "'", null);
            if (cursor.moveToNext()) {
                weight = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getWeightError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    public static double getLastWeight(Context context) {
        double weight = 0;
        Cursor cursor = null;
        try {
            // Newest date first, so the first row is the most recent positive weight. Returns 0
            // when none exists.
            cursor = DbHelper.getConnection(context).rawQuery("SELECT weight FROM calendarentry WHERE weight IS NOT NULL AND weight>0 ORDER BY DATETIME(regdate) DESC ", null);
            if (cursor.moveToNext()) {
                weight = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getWeightError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    public static double getFirstWeight(Context context) {
        double weight = 0;
        Cursor cursor = null;
        try {
            // Oldest date first, so the first row is the earliest positive weight. Returns 0 when
            // none exists.
            cursor = DbHelper.getConnection(context).rawQuery("SELECT weight FROM calendarentry WHERE weight IS NOT NULL AND weight>0 ORDER BY DATETIME(regdate) ASC ", null);
            if (cursor.moveToFirst()) {
                weight = cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getWeightError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    public static String getCmt(Context context, int year, int month, int day) {
        String weight = "";
        Cursor cursor = null;
        try {
            String regdate = String.format("%1$04d-%2$02d-%3$02d", year, (month + 1), day);
            // Returns "" when the day has no row or the query fails.
            cursor = DbHelper.getConnection(context).rawQuery("SELECT cmt FROM calendarentry WHERE regdate = '" + regdate + "'", null);
            if (cursor.moveToNext()) {
                weight = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getCmt: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weight;
    }

    public static void addCmt(Context context, int year, int month, int day, String cmt) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String regdate = String.format("%1$04d-%2$02d-%3$02d", year, (month + 1), day);
            // A null cmt throws here and is only logged, so nothing is written.
            if (!cmt.isEmpty()) {
                // INSERT OR REPLACE writes a whole new row, so every other column is copied back
                // from the existing row by these subqueries. SQLite evaluates them before the old
                // row is replaced, and on a date with no row they give NULL. The comment is passed
                // as a bound parameter.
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
                // An empty comment is stored as NULL, while the other columns of the day are kept
                // the same way.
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

            // This is reached only when the write did not throw, so the events, the update flag
            // and the reminder reset always follow a saved comment.
            Settings.trackerSendEvent("calendar_daily_comment", "save", "", 1L);
            Settings.flurryLogEvent("calendar_daily_comment_save", "calendar_daily_comment", "save", "", 1L);
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e("CalendayEntry", "addCmtError: " + e.getLocalizedMessage());
        }
    }

    /*------------------------- Calendar entry methods end ---------------------*/

}
