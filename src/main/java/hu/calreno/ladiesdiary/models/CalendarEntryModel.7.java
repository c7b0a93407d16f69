package hu.calreno.ladiesdiary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One diary day: a calendarentry row keyed by regdate, plus optional rows in the symptom tables
 * keyed by the same date as symptom_date.
 */
public class CalendarEntryModel {
    private int smell = 0;
    private int intercourse = 0;
    private int ovulation = 0;
    private float temperature = 0;
    private ArrayList<Moods> moods;
    private ArrayList<SkinProblems> skinProblems;
    private ArrayList<Pains> otherSymptoms;
    private VaginalSymptom vaginalSymptoms;
    private FlowSymptom flowSymptoms;
    private ArrayList<Assets> assets;

    /**
     * Looks up the pain value stored for one day. Returns 0 both when the day has no row and when
     * the query fails.
     */
    public static int getPain(Context context,int year, int month, int day)
    {
        int pain = 0;
        Cursor cursor = null;
        String where = "";
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            where = String.format("%1$04d-%2$02d-%3$02d",year,month + 1, day);
            cursor = db.rawQuery("SELECT pain FROM calendarentry WHERE regdate = '" + where + "'",null);

            if(cursor.moveToNext())
            {
                pain = cursor.getInt(0);
            }
        }
        catch(Exception e)
        {
            Log.e("CalendayEntry","getPain: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        return pain;
    }

    public static ArrayList<CalendarEntryModel> getAll(Context context)
    {
        ArrayList<CalendarEntryModel> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbHelper.getConnection(context);
            // Only calendarentry columns are read here. The mood, skin, pain, asset, flow and
            // vaginal lists stay unset on the returned models.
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
            // A failure part way through returns the models read so far, not an empty list.
            Log.e("CalendayEntry","getAll: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        return ret;
    }

    /**
     * Writes each entry and its symptom rows with replace semantics, so importing a date again
     * overwrites instead of duplicating. The first exception ends the loop. Entries already
     * written stay written, and the Settings calls below are skipped.
     */
    public static void addAll(Context context, ArrayList<CalendarEntryModel> calendarentries)
    {
        try
        {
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

                // Must run before the symptom rows, which reuse this entry's regdate as their
                // symptom_date.
                db.replaceOrThrow("calendarentry",null,values);

                ArrayList<Pains> otherSymptoms = model.getOtherSymptoms();
                if(otherSymptoms != null)
                {
                    for(Object osobj : otherSymptoms)
                    {
                        // Also skips null list elements, since instanceof is false for null.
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

                // All four parts must be non-null. A null throws and aborts the rest of the
                // import.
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
                    db.replaceOrThrow("vaginal_symptoms",null,vtmp);
                }
            }

            // Runs once after every entry is stored, not per entry.
            Settings.setDataUpdated(context);
            Settings.resetReminders(context);
        }
        catch(Exception e)
        {
            Log.e("CalendayEntry","addAll: " + e.getLocalizedMessage());
        }
    }

    /**
     * Saves the bleeding fields of one day and keeps that day's other fields as they were.
     */
    public static void addBleedingData(Context context, int year, int month, int day, int firstday, Integer bleeding, int clot, int color, int smell, int pain)
    {
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);

            String where = String.format("%1$04d-%2$02d-%3$02d", year, month + 1, day);

            // INSERT OR REPLACE deletes the old row before inserting. Each subselect copies a
            // column from the current row first, so weight, comment, pill and family-plan data
            // survive. On a new day they yield NULL. bleeding is not quoted, so a null Integer is
            // written as SQL NULL.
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
            Log.e("CalendayEntry","addBleedingData: " + e.getLocalizedMessage());
        }
    }

    /**
     * Counterpart of addBleedingData: replaces intercourse, ovulation and temperature and carries
     * the bleeding, pill, weight and comment columns over from the existing row.
     */
    public static void addFamilyplanData(Context context, int year, int month, int day, ContentValues data)
    {
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            String where = String.format("%1$04d-%2$02d-%3$02d",year,month + 1, day);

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
            Log.e("CalendayEntry","addFamilyplanDataError: " + e.getLocalizedMessage());
        }
    }

    // Averages the day gaps between consecutive period start days, newest first.
    public static int getPeriodLengthFromStat(Context context)
    {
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
            // Sorting through date() orders by actual date. Rows whose regdate is not a three-part
            // dash date are skipped below.
            cursor = db.rawQuery("SELECT regdate FROM calendarentry WHERE firstday = 1 ORDER BY date(regdate) DESC",null);

            while(cursor.moveToNext())
            {
                String[] sdate = cursor.getString(0).split("-");
                if(sdate.length == 3)
                {
                    // Hour and minute are cleared, but seconds and milliseconds come from the
                    // current time. They are identical on both stamps, so they cancel in the
                    // difference.
                    Calendar cstamp = Calendar.getInstance();

                    cstamp.set(Calendar.YEAR,Integer.valueOf(sdate[0]));
                    cstamp.set(Calendar.MONTH,Integer.valueOf(sdate[1]) - 1);
                    cstamp.set(Calendar.DAY_OF_MONTH,Integer.valueOf(sdate[2]));
                    cstamp.set(Calendar.HOUR_OF_DAY,0);
                    cstamp.set(Calendar.MINUTE,0);

                    // The newest start day has no later neighbour. It only seeds current.
                    if(!first)
                    {
                        lengthcount++;
                        long diff = current.getTimeInMillis() - cstamp.getTimeInMillis();
                        // Rounding absorbs 23- or 25-hour days at daylight-saving changes. 27.96
                        // days counts as 28.
                        double days = diff / (1000.0 * 60.0 * 60.0 * 24.0);
                        lengthsum += Math.abs((int)Math.round(days));
                    }
                    // The next, older start day is measured against this one. A malformed row is
                    // skipped without moving current.
                    current.setTimeInMillis(cstamp.getTimeInMillis());
                    first = false;
                }
            }
        }
        catch(Exception e)
        {
            Log.e("CalendayEntry","getPeriodLengthFromStat: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        // At least two gaps, that is three start days, are needed before the statistic replaces
        // the configured length. Start days 56, 28 and 0 days ago give gaps 28 and 28, so the
        // result is 28. Integer division truncates: gaps of 28 and 29 give 28.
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

    /**
     * field is placed into the SQL as is, so it must be a calendarentry column name. Returns 0
     * when the day has no row or the query fails.
     */
    public static Integer getIntField(Context context,int year, int month, int day, String field)
    {
        int ret = 0;
        Cursor cursor = null;
        String where = "";
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            where = String.format("%1$04d-%2$02d-%3$02d",year,month + 1, day);
            cursor = db.rawQuery("SELECT " + field + " FROM calendarentry WHERE regdate = '" + where + "'",null);

            if(cursor.moveToNext())
            {
                ret = cursor.getInt(0);
            }
        }
        catch(Exception e)
        {
            Log.e("CalendayEntry","getIntField: " + e.getLocalizedMessage());
        }
        finally
        {
            if(cursor != null) cursor.close();
        }

        return ret;
    }

    /**
     * Same contract as getIntField, read as float.
     */
    public static Float getFloatField(Context context,int year, int month, int day, String field)
    {
        float ret = 0;
        Cursor cursor = null;
        String where = "";
        try
        {
            SQLiteDatabase db = DbHelper.getConnection(context);
            where = String.format("%1$04d-%2$02d-%3$02d",year,month + 1, day);
            cursor = db.rawQuery("SELECT " + field + " FROM calendarentry WHERE regdate = '" + where + "'",null);

            if(cursor.moveToNext())
            {
                ret = cursor.getFloat(0);
            }
        }
        catch(Exception e)
        {
            Log.e("CalendayEntry","getFloatField: " + e.getLocalizedMessage());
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

}
