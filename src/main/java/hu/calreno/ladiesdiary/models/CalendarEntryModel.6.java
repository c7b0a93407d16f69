package hu.calreno.ladiesdiary.models;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import hu.calreno.ladiesdiary.Settings;
import java.util.Calendar;

/**
 * Static accessors for the calendarentry table, with one row per regdate. Writers rebuild the
 * whole row through INSERT OR REPLACE, and readers return a default instead of throwing.
 */
public class CalendarEntryModel {

    /**
     * Clears the first-day flag for one day, setting it to 0 while copying back the other listed
     * columns. month is zero-based.
     */
    public static void deleteFirstDay(Context context, int year, int month, int day) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            // Builds the regdate key. The month is shifted to one-based and every part is
            // zero-padded, so month 0, day 5 gives "-01-05" and the year always takes four digits.
            // Lookups match regdate as exact text, so this format must stay the same everywhere.
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            // INSERT OR REPLACE deletes the day's row and inserts a new one, so any listed column
            // not copied back here would come back NULL. Each sub-select reads the old row before
            // it is replaced, and yields NULL when the day has no row yet.
            db.execSQL("INSERT OR REPLACE INTO calendarentry (regdate, weight, firstday, clot, bleed, color, pain, cmt, pill,other_pill, intercourse, ovulation, temperature)   VALUES (  '" +
                    date + "', " +
                    "(SELECT weight FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "0, " +
                    "(SELECT clot FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT bleed FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT color FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT pain FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT cmt FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT pill FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT intercourse FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT ovulation FROM calendarentry WHERE regdate = '" + date + "'), " +
                    "(SELECT temperature FROM calendarentry WHERE regdate = '" + date + "')" +
                    ");");
            // Reached only when the write did not throw. A failed write is logged and these calls
            // are skipped.
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e("CalendayEntry", "deleteFirstDay: " + e.getLocalizedMessage());
        }
    }

    /**
     * Empties every listed table, one statement at a time, with no transaction. If one DELETE
     * throws, the earlier tables stay emptied, the later ones are not touched, and the Settings
     * calls are skipped.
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
            Log.e("CalendayEntry", "deleteAllData: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the day's pill mask. Returns 0 when the day has no row or the query fails.
     */
    public static int getPill(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT pill FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getPill: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns the latest regdate whose pill equals the given value exactly, with no bit test.
     * Returns null when no day matches or the query fails.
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
            Log.e("CalendayEntry", "getLstPill: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Overwrites the whole pill value for the day rather than merging bits into it. The value is
     * written as a quoted literal.
     */
    public static void addPill(Context context, int year, int month, int day, int pill) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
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
            Log.e("CalendayEntry", "addPillError: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null when the day has no row, other_pill is NULL, or the query fails.
     */
    public static String getOtherPill(Context context, int year, int month, int day) {
        Cursor c = null;
        String ret = null;
        try {
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT other_pill FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext() && !c.isNull(0)) {
                ret = c.getString(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getPill: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Sets the free-text pill name for a day and keeps the other listed columns. String.valueOf
     * turns a null otherPill into the text "null", which is then stored.
     */
    public static void addOtherPill(Context context, int year, int month, int day, String otherPill) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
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
            Log.e("CalendayEntry", "addOtherPillError: " + e.getLocalizedMessage());
        }
    }

    /**
     * The stored mask is read in a separate query before the write, so the two steps are not
     * atomic. With a stored 6 and pill 2, the result is 6 ^ 2 = 4. If the bit was not set, XOR
     * sets it instead, so stored 4 and pill 2 give 6.
     */
    public static void deletePill(Context context, int year, int month, int day, int pill) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            Calendar.getInstance();
            // Toggles the given pill bits in the day's stored pill mask
            int newPill = pill ^ getPill(context, year, month, day);

            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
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
            Log.e("CalendayEntry", "deletePill: " + e.getLocalizedMessage());
        }
    }

    /**
     * date is put into the SQL as given. It must match the stored regdate text exactly, or a new
     * row is inserted that holds only this date.
     */
    public static void deleteOvulation(Context context, String date) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            // Only ovulation is set to NULL here. The other listed columns are copied back from
            // the existing row.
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
            Log.e("CalendayEntry", "deleteOvulation: " + e.getLocalizedMessage());
        }
    }

    /**
     * Clears ovulation over the half-open range from date1 up to, but not including, date2.
     * regdate is compared as text against date(), which orders correctly only while regdate keeps
     * the zero-padded yyyy-MM-dd form.
     */
    public static void deleteOvulationForPeriod(Context context, String date1, String date2) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            db.execSQL("UPDATE calendarentry SET ovulation=NULL WHERE regdate >="+
                    "date('" + date1 + "') AND regdate<date('" + date2 + "');");
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        } catch (Exception e) {
            Log.e("CalendayEntry", "deleteOvulation: " + e.getLocalizedMessage());
        }
    }

    public static void deleteOtherPill(Context context, int year, int month, int day) {
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            // Writing the Java null into the string puts the bare word null in the SQL, which
            // SQLite reads as the NULL keyword. This clears other_pill and keeps the other listed
            // columns.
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
            Log.e("CalendayEntry", "deleteOtherPill: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns 0 when the day has no row or the query fails, the same as a cleared first day.
     */
    public static int getFirstDay(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {

            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT firstday FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getFirstDay: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Unlike the other getters, this returns null instead of 0 when there is no row or bleed is
     * NULL, so callers can tell "not recorded" apart from 0.
     */
    public static Integer getAmount(Context context, int year, int month, int day) {
        Cursor c = null;
        Integer ret = null;
        try {
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT bleed FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext() && !c.isNull(0)) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getAmount: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the day has no row or the query fails.
     */
    public static int getClot(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT clot FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getClot: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the day has no row or the query fails.
     */
    public static int getColour(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT color FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getColour: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the day has no row or the query fails.
     */
    public static int getSmell(Context context, int year, int month, int day) {
        Cursor c = null;
        int ret = 0;
        try {
            String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);
            c = DbHelper.getConnection(context)
                    .rawQuery("SELECT smell FROM calendarentry WHERE regdate = '" + date + "'", null);
            if (c.moveToNext()) {
                ret = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getSmell: " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

}
