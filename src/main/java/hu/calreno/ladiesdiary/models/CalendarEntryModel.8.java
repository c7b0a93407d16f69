package hu.calreno.ladiesdiary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import java.util.ArrayList;

public class CalendarEntryModel {
    /**
     * Returns one row per date in the inclusive range, newest first. An empty bound leaves that
     * side open. Both arguments must be non-null, because isEmpty() runs before the try block and
     * its exception is not caught here.
     */
    public static ArrayList<ContentValues> getAllData(Context context, String startdate, String enddate) {
        ContentValues row;
        ArrayList<ContentValues> calendarentries = new ArrayList<ContentValues>();
        Cursor cursor = null;
        String queryWhere = "";
        ArrayList<String> queryArgs = new ArrayList<String>();
        // The bound is compared with the stored date as a value, so it must use the same format as
        // regdate for the comparison to mean "on or after".
        if (!startdate.isEmpty()) {
            queryWhere = " WHERE regdate>=?";
            queryArgs.add(startdate);
        }
        if (!enddate.isEmpty()) {
            // The filter wraps the whole union. A UNION takes its column names from its first
            // SELECT, so regdate here also covers the symptom_date that leads every other branch.
            queryWhere += (queryWhere.isEmpty() ? " WHERE" : " AND") + " regdate<=?";
            queryArgs.add(enddate);
        }

        try {
            // One row per date: calendar entries first, then each symptom table adds only the dates
            // that none of the tables before it has.
            String query = "SELECT * FROM (  SELECT regdate, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM calendarentry ce  LEFT JOIN mood_symptoms m ON m.symptom_date=ce.regdate LEFT JOIN other_symptoms os ON os.symptom_date=ce.regdate LEFT JOIN skin_symptoms ss ON ss.symptom_date=ce.regdate LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=ce.regdate LEFT JOIN flow_symptoms fs ON fs.symptom_date=ce.regdate LEFT JOIN assets a ON a.symptom_date=ce.regdate UNION ALL  SELECT m.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM mood_symptoms m  LEFT JOIN calendarentry ce ON m.symptom_date=ce.regdate LEFT JOIN other_symptoms os ON os.symptom_date=m.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=m.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=m.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=m.symptom_date LEFT JOIN assets a ON a.symptom_date=m.symptom_date WHERE  regdate IS NULL  UNION ALL  SELECT os.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM other_symptoms os  LEFT JOIN calendarentry ce ON os.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=os.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=os.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=os.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=os.symptom_date LEFT JOIN assets a ON a.symptom_date=os.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL  UNION ALL  SELECT ss.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM skin_symptoms ss  LEFT JOIN calendarentry ce ON ss.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=ss.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=ss.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=ss.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=ss.symptom_date LEFT JOIN assets a ON a.symptom_date=ss.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL  UNION ALL  SELECT vs.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM vaginal_symptoms vs  LEFT JOIN calendarentry ce ON vs.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=vs.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=vs.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=vs.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=vs.symptom_date LEFT JOIN assets a ON a.symptom_date=vs.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL AND ss.symptom_date IS NULL  UNION ALL  SELECT fs.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM flow_symptoms fs  LEFT JOIN calendarentry ce ON fs.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=fs.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=fs.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=fs.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=fs.symptom_date LEFT JOIN assets a ON a.symptom_date=fs.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL AND ss.symptom_date IS NULL AND vs.symptom_date IS NULL  UNION ALL  SELECT a.symptom_date, weight, firstday, pill, other_pill, cmt, bleed, clot, color, smell, pain, intercourse, ovulation, temperature, mood_level, problem, problem, asset, infection, vpain, itching, dryness, amount, consistency, fcolor, fsmell FROM assets a  LEFT JOIN calendarentry ce ON a.symptom_date=ce.regdate LEFT JOIN mood_symptoms m ON m.symptom_date=a.symptom_date LEFT JOIN other_symptoms os ON os.symptom_date=a.symptom_date LEFT JOIN skin_symptoms ss ON ss.symptom_date=a.symptom_date LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=a.symptom_date LEFT JOIN flow_symptoms fs ON fs.symptom_date=a.symptom_date WHERE  regdate IS NULL AND m.symptom_date IS NULL AND os.symptom_date IS NULL AND ss.symptom_date IS NULL AND vs.symptom_date IS NULL AND fs.symptom_date IS NULL  )" + queryWhere + " ORDER BY 1 DESC ";

            // The arguments are added in the same order as their placeholders: start first, then
            // end.
            cursor = DbHelper.getConnection(context).rawQuery(query, queryArgs.toArray(new String[0]));

            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    row = new ContentValues();
                    // Each index matches a position in the select list, which all seven branches
                    // share. Adding or moving a column means changing every branch and every index
                    // below together.
                    row.put("regdate", cursor.getString(0));
                    // The Android cursor returns 0 from getInt and getFloat for a NULL column. A
                    // date that only has symptom rows therefore reads as zero here, not as
                    // missing. getString returns null in that case instead.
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
            return calendarentries;
        } catch (Exception ex) {
            // Any failure logs the error and returns the rows read so far, which can be a partial
            // list. Callers cannot tell that apart from a short range.
            Log.e("CalendayEntry", "getAllDataError" + ex.getLocalizedMessage());
            return calendarentries;
        } finally {
            // The cursor is still null if rawQuery threw before returning.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
