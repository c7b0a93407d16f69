/*
 * Keeps a per-day diary in a local SQLite database: a main table with one row per unique date
 * text, and side tables keyed by the same date text for assets, other symptoms, moods, skin,
 * vaginal and flow data. Every static accessor goes through getConnection, which shares one helper
 * and one writable connection until closeConnection drops them. Writers format the date with
 * sqlformat after adding one to the 0-based month, run one statement, then flag the change and
 * reset reminders through Settings. Readers query a view that merges all tables into one row per
 * date, then map its columns by position into CalendarEntryModel objects.
 */
package hu.calreno.ladiesdiary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ParseException;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.BleedingAmmount;
import hu.calreno.ladiesdiary.enums.BleedingColor;
import hu.calreno.ladiesdiary.enums.BleedingOdour;
import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.VaginalPain;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses SQLiteOpenHelper so the platform runs onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. Both run from inside getWritableDatabase in
 * getConnection. The remaining members are static and work on the shared connection.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String PILLS_ID = "id";
    public static final String PILLS_NAME = "name";
    public static final String PILLS_COUNTRY = "country";
    public static final String PILLS_IMAGE = "image";
    public static final String PILLS_NUM_LABEL = "num_label";
    public static final String PILLS_TYPE = "pill_type";
    public static final String PILLS_UPDATED_AT = "updated_at";
    public static final String PILLS_DELETED_AT = "deleted_at";
    /**
     * The main table's surrogate key. Rows are looked up by regdate, whose UNIQUE constraint
     * allows one entry per date, so no query in this class reads the id; only an index refers to
     * it.
     */
    public static final String CALENDAR_ID = "id";
    public static final String CALENDAR_REGDATE = "regdate";
    public static final String CALENDAR_WEIGHT = "weight";
    public static final String CALENDAR_FIRSTDAY = "firstday";
    public static final String CALENDAR_PILL = "pill";
    public static final String CALENDAR_CMT = "cmt";
    public static final String CALENDAR_BLEED = "bleed";
    public static final String CALENDAR_CLOT = "clot";
    public static final String CALENDAR_COLOR = "color";
    public static final String CALENDAR_PAIN = "pain";
    public static final String CALENDAR_OVULATION = "ovulation";
    public static final String CALENDAR_INTERCOURSE = "intercourse";
    public static final String CALENDAR_TEMPERATURE = "temperature";
    public static final String CALENDAR_SMELL = "smell";
    /**
     * Every side table names its date column with the same literal, symptom_date. getEntryFrom
     * filters on that literal for whatever table it is given, so renaming one of these constants
     * would also need that query changed.
     */
    public static final String ASSETS_USAGE_DATE = "symptom_date";
    public static final String ASSETS_ASSET = "asset";
    public static final String OTHER_SYMPTOM_DATE = "symptom_date";
    public static final String OTHER_SYMPTOM_PROBLEM = "problem";
    public static final String MOOD_DATE = "symptom_date";
    public static final String MOOD_LEVEL = "mood_level";
    public static final String SKIN_SYMPTOM_DATE = "symptom_date";
    public static final String SKIN_SYMPTOM_PROBLEM = "problem";
    public static final String VAGINAL_SYMPTOM_DATE = "symptom_date";
    public static final String VAGINAL_SYMPTOM_PAIN = "vpain";
    public static final String VAGINAL_SYMPTOM_INFECTION = "infection"; //fertőzés
    public static final String VAGINAL_SYMPTOM_DRYNESS = "dryness"; //száraz
    public static final String VAGINAL_SYMPTOM_ITCHING = "itching"; //viszketés;
    public static final String FLOW_SYMPTOM_DATE = "symptom_date";
    public static final String FLOW_SYMPTOM_AMOUNT = "amount";
    public static final String FLOW_SYMPTOM_CONSISTENCY = "consistency";
    public static final String FLOW_SYMPTOM_COLOR = "fcolor";
    public static final String FLOW_SYMPTOM_SMELL = "fsmell";
    /**
     * This column, together with smell, intercourse, ovulation and temperature, is absent from the
     * CREATE TABLE in onCreate. schemaV4 adds them with ALTER TABLE, for new and upgraded files
     * alike.
     */
    public static final String CALENDAR_OTHER_PILL= "other_pill";
    public static final String TABLE_OTHER_SYMPTOM = "other_symptoms";
    public static final String TABLE_CALENDARENTRY = "calendarentry";
    public static final String TABLE_MOOD = "mood_symptoms";
    public static final String TABLE_SKIN_SYMPTOM = "skin_symptoms";
    public static final String TABLE_VAGINAL_SYMPTOM = "vaginal_symptoms";
    public static final String TABLE_FLOW_SYMPTOM = "flow_symptoms";
    public static final String TABLE_ASSETS = "assets";

    /**
     * Fixed-width date text: year 2019, month 3, day 20 formats as 2019-03-20. Zero padding makes
     * text order equal calendar order, which ORDER BY regdate and comparisons with SQLite DATE()
     * output depend on. Callers pass the 0-based month plus one.
     */
    public static final String sqlformat = "%1$04d-%2$02d-%3$02d";
    private static final String DATABASE_NAME = "ladiesdiarydb";
    /**
     * SQLiteOpenHelper stores this number in the file. A file carrying a lower number gets
     * onUpgrade with its old number, so raising this value needs a matching step there.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Shared by getConnection and closeConnection; one instance serves every caller until
     * closeConnection clears it.
     */
    public static DbHelper dbhelper;
    /**
     * The single writable connection that every static method uses; it stays open between calls.
     */
    private static SQLiteDatabase sqLiteDatabase;
    /**
     * Static although set in the constructor, so each new DbHelper replaces the context through
     * which logUserPath and upgradeDBtoV4 read preferences.
     */
    private static Context context;

    /**
     * Only records the name and version; the file is not opened until getWritableDatabase is
     * called on the helper.
     */
    public DbHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = ctx;
    }

    /**
     * Lazily builds the helper and then the connection. Once both are set, later calls return the
     * same connection and ignore ctx. The first call on a new or older file is where onCreate or
     * onUpgrade runs, so whichever caller comes first pays that cost.
     */
    public static SQLiteDatabase getConnection(Context ctx) {
        if (dbhelper == null) dbhelper = new DbHelper(ctx);
        if (sqLiteDatabase == null) sqLiteDatabase = dbhelper.getWritableDatabase();
        return sqLiteDatabase;
    }

    /**
     * Closes the connection and the helper only when both exist, yet always clears both fields, so
     * the next getConnection builds fresh ones.
     */
    public static void closeConnection(Context ctx) {
        if (dbhelper != null && sqLiteDatabase != null) {
            sqLiteDatabase.close();
            dbhelper.close();
        }
        dbhelper = null;
        sqLiteDatabase = null;
    }

    /**
     * Runs once for a new file. The base table is created with its original columns first, and
     * schemaV4 then applies the same additions an upgraded file gets, so both paths end with one
     * shape. schemaV4 must come second because its ALTER statements need calendarentry to exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // regdate is TEXT UNIQUE, so a plain INSERT of a second row for the same date fails.
        // Unlike the side tables, this table declares no ON CONFLICT clause.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CALENDARENTRY + " ( "
                + CALENDAR_ID + " integer primary key autoincrement, "
                + CALENDAR_REGDATE + " TEXT unique, "
                + CALENDAR_WEIGHT + " REAL, "
                + CALENDAR_FIRSTDAY + " integer,  "
                + CALENDAR_PILL + " integer, "
                + CALENDAR_CMT + " TEXT, "
                + CALENDAR_BLEED + " integer, "
                + CALENDAR_CLOT + " integer, "
                + CALENDAR_COLOR + " integer, "
                + CALENDAR_PAIN + " integer );");
        schemaV4(db);
    }

    /**
     * Brings the schema to version 4: five new main-table columns, indexes, six side tables and
     * the merging view. Statements run in order and stop at the first exception, so a later step
     * runs only if every earlier one succeeded. The CREATE statements use IF NOT EXISTS and can be
     * repeated, but ADD COLUMN has no such guard and throws when the column is already there.
     */
    public void schemaV4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_CALENDARENTRY + " ADD COLUMN " + CALENDAR_OTHER_PILL+" TEXT");
        db.execSQL("ALTER TABLE " + TABLE_CALENDARENTRY + " ADD COLUMN " + CALENDAR_SMELL+" integer");
        db.execSQL("ALTER TABLE " + TABLE_CALENDARENTRY + " ADD COLUMN " + CALENDAR_INTERCOURSE+" integer");
        db.execSQL("ALTER TABLE " + TABLE_CALENDARENTRY + " ADD COLUMN " + CALENDAR_OVULATION+" integer");
        db.execSQL("ALTER TABLE " + TABLE_CALENDARENTRY + " ADD COLUMN " + CALENDAR_TEMPERATURE + " REAL");

        // Indexes the main table's lookup columns; the regdate index backs the per-date joins in
        // the view.
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_calendarentry_" + CALENDAR_ID + " ON " + TABLE_CALENDARENTRY + "(" + CALENDAR_ID + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_calendarentry_" + CALENDAR_REGDATE + " ON " + TABLE_CALENDARENTRY + "(" + CALENDAR_REGDATE + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_calendarentry_" + CALENDAR_WEIGHT + " ON " + TABLE_CALENDARENTRY + "(" + CALENDAR_WEIGHT + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_calendarentry_" + CALENDAR_FIRSTDAY + " ON " + TABLE_CALENDARENTRY + "(" + CALENDAR_FIRSTDAY + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_calendarentry_" + CALENDAR_PILL + " ON " + TABLE_CALENDARENTRY + "(" + CALENDAR_PILL + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_calendarentry_otherpill ON " + TABLE_CALENDARENTRY + "(" + CALENDAR_OTHER_PILL + ")");

        // UNIQUE over date and asset with ON CONFLICT REPLACE. One date may hold several assets,
        // say 1 and 3, but adding asset 3 again for that date replaces the existing row instead of
        // creating a second one.
        String create_assets = "CREATE TABLE IF NOT EXISTS "+TABLE_ASSETS+" ( "
                +ASSETS_USAGE_DATE + " TEXT, "
                +ASSETS_ASSET + " INTEGER, "
                + "UNIQUE( "
                    + ASSETS_USAGE_DATE + ", "
                    + ASSETS_ASSET
                + ") ON CONFLICT REPLACE);";
        db.execSQL(create_assets);
        // Each side table indexes its date, the column that every per-date query and view join
        // filters on.
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_asset_date ON " + TABLE_ASSETS + "(" + ASSETS_USAGE_DATE + ")");

        // Same shape and conflict rule as assets: a date can hold several distinct problems, each
        // at most once.
        String create_other_symptoms = "CREATE TABLE IF NOT EXISTS "+TABLE_OTHER_SYMPTOM+" ( "
                +OTHER_SYMPTOM_DATE + " TEXT, "
                +OTHER_SYMPTOM_PROBLEM + " INTEGER, "
                + "UNIQUE ( "
                    + OTHER_SYMPTOM_DATE + ", "
                    + OTHER_SYMPTOM_PROBLEM
                + ") ON CONFLICT REPLACE);";
        db.execSQL(create_other_symptoms);
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_othersymptom_date ON " + TABLE_OTHER_SYMPTOM + "(" + OTHER_SYMPTOM_DATE + ")");

        // Same rule for moods: a date can hold several distinct levels, none repeated.
        String create_mood = "CREATE TABLE IF NOT EXISTS "+TABLE_MOOD+" ( "
                +MOOD_DATE + " TEXT, "
                +MOOD_LEVEL + " INTEGER, "
                + "UNIQUE( "
                    +MOOD_DATE + ", "
                    +MOOD_LEVEL
                + ") ON CONFLICT REPLACE);";
        db.execSQL(create_mood);
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_mood_date ON " + TABLE_MOOD + "(" + MOOD_DATE + ")");

        // Same accumulate-without-duplicates rule for skin problems.
        String create_skin_symptoms = "CREATE TABLE IF NOT EXISTS "+TABLE_SKIN_SYMPTOM+" ( "
                +SKIN_SYMPTOM_DATE + " TEXT, "
                +SKIN_SYMPTOM_PROBLEM + " INTEGER, "
                +"UNIQUE ( "
                    +SKIN_SYMPTOM_DATE + ", "
                    +SKIN_SYMPTOM_PROBLEM
                +") ON CONFLICT REPLACE);";
        db.execSQL(create_skin_symptoms);
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_skinsymptom_date ON " + TABLE_SKIN_SYMPTOM + "(" + SKIN_SYMPTOM_DATE + ")");

        // UNIQUE on the date alone, so a date holds one row carrying all four values. A new insert
        // for that date replaces the whole row rather than merging values into it.
        String create_vaginal_symptoms = "CREATE TABLE IF NOT EXISTS "+TABLE_VAGINAL_SYMPTOM+" ( "
                +VAGINAL_SYMPTOM_DATE + " TEXT, "
                +VAGINAL_SYMPTOM_PAIN + " INTEGER, "
                +VAGINAL_SYMPTOM_INFECTION + " INTEGER, "
                +VAGINAL_SYMPTOM_DRYNESS + " INTEGER, "
                +VAGINAL_SYMPTOM_ITCHING + " INTEGER, "
                +"UNIQUE ( "
                    +VAGINAL_SYMPTOM_DATE
                +") ON CONFLICT REPLACE);";
        db.execSQL(create_vaginal_symptoms);
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_vagsymptom_date ON " + TABLE_VAGINAL_SYMPTOM + "(" + VAGINAL_SYMPTOM_DATE + ")");

        // Same one-row-per-date rule as the vaginal table.
        String create_flow_symptoms = "CREATE TABLE IF NOT EXISTS "+TABLE_FLOW_SYMPTOM+" ( "
                +FLOW_SYMPTOM_DATE + " TEXT, "
                +FLOW_SYMPTOM_AMOUNT + " INTEGER, "
                +FLOW_SYMPTOM_CONSISTENCY + " INTEGER, "
                +FLOW_SYMPTOM_COLOR + " INTEGER, "
                +FLOW_SYMPTOM_SMELL + " INTEGER, "
                +"UNIQUE ( "
                    +FLOW_SYMPTOM_DATE
                +") ON CONFLICT REPLACE);";
        db.execSQL(create_flow_symptoms);
        db.execSQL("CREATE INDEX IF NOT EXISTS ind_flowsymptom_date ON " + TABLE_FLOW_SYMPTOM + "(" + FLOW_SYMPTOM_DATE + ")");

        //FULL JOIN szimulálás
        String create_calendar_view = "CREATE VIEW IF NOT EXISTS calendarentry_view AS "
            + " SELECT "
            + CALENDAR_REGDATE + ","
            + CALENDAR_WEIGHT + ","
            + CALENDAR_FIRSTDAY + ","
            + CALENDAR_PILL + ","
            + CALENDAR_OTHER_PILL + ","
            + CALENDAR_CMT + ","
            + CALENDAR_BLEED + ","
            + CALENDAR_CLOT + ","
            + CALENDAR_COLOR + ","
            + CALENDAR_SMELL + ","
            + CALENDAR_PAIN + ","
            + CALENDAR_INTERCOURSE + ","
            + CALENDAR_OVULATION + ","
            + CALENDAR_TEMPERATURE + ","
            + "other_symptoms, "
            + "mood_symptoms, "
            + "skin_symptoms, "
            + "assets, "
            + FLOW_SYMPTOM_AMOUNT + ", "
            + FLOW_SYMPTOM_CONSISTENCY + ", "
            + FLOW_SYMPTOM_COLOR + ", "
            + FLOW_SYMPTOM_SMELL + ", "
            + VAGINAL_SYMPTOM_PAIN + ", "
            + VAGINAL_SYMPTOM_INFECTION + ","
            + VAGINAL_SYMPTOM_DRYNESS + ","
            + VAGINAL_SYMPTOM_ITCHING
            + " FROM " + TABLE_CALENDARENTRY
            + " LEFT JOIN "+
            "(SELECT a."+OTHER_SYMPTOM_DATE+", group_concat("+OTHER_SYMPTOM_PROBLEM+", ';') as other_symptoms from "+ TABLE_OTHER_SYMPTOM + " a group by "+OTHER_SYMPTOM_DATE+") osymptoms" +
            " ON osymptoms."+OTHER_SYMPTOM_DATE+"=" +TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT b."+MOOD_DATE+", group_concat("+MOOD_LEVEL+", ';') as mood_symptoms from "+ TABLE_MOOD + " b group by "+MOOD_DATE+") msymptoms" +
            " ON msymptoms."+MOOD_DATE+"=" +TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT c."+SKIN_SYMPTOM_DATE+", group_concat("+SKIN_SYMPTOM_PROBLEM+", ';') as skin_symptoms from "+ TABLE_SKIN_SYMPTOM + " c group by "+SKIN_SYMPTOM_DATE+") ssymptoms" +
            " ON ssymptoms."+SKIN_SYMPTOM_DATE+"=" +TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT d."+ASSETS_USAGE_DATE+", group_concat("+ASSETS_ASSET+", ';') as assets from "+ TABLE_ASSETS + " d group by "+ASSETS_USAGE_DATE+") assets" +
            " ON assets."+ASSETS_USAGE_DATE+"=" +TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT e."+FLOW_SYMPTOM_DATE+", "+FLOW_SYMPTOM_AMOUNT+", "+FLOW_SYMPTOM_CONSISTENCY+", "+FLOW_SYMPTOM_COLOR+", "+FLOW_SYMPTOM_SMELL+" from "+ TABLE_FLOW_SYMPTOM + " e group by "+FLOW_SYMPTOM_DATE+") fsymptoms" +
            " ON fsymptoms."+FLOW_SYMPTOM_DATE+"=" +TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT f."+VAGINAL_SYMPTOM_DATE+", "+VAGINAL_SYMPTOM_PAIN+", "+VAGINAL_SYMPTOM_INFECTION+", "+VAGINAL_SYMPTOM_DRYNESS+", "+VAGINAL_SYMPTOM_ITCHING+" from "+ TABLE_VAGINAL_SYMPTOM + " f group by "+VAGINAL_SYMPTOM_DATE+") vsymptoms" +
            " ON vsymptoms."+VAGINAL_SYMPTOM_DATE+"=" +TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE
        + " UNION ALL" +
            " SELECT "
            + "osymptoms."+OTHER_SYMPTOM_DATE+","
            + CALENDAR_WEIGHT+","
            + CALENDAR_FIRSTDAY+","
            + CALENDAR_PILL+","
            + CALENDAR_OTHER_PILL+","
            + CALENDAR_CMT+","
            + CALENDAR_BLEED+","
            + CALENDAR_CLOT+","
            + CALENDAR_COLOR+","
            + CALENDAR_SMELL+","
            + CALENDAR_PAIN+","
            + CALENDAR_INTERCOURSE+","
            + CALENDAR_OVULATION+","
            + CALENDAR_TEMPERATURE + ","
            + "other_symptoms, "
            + "mood_symptoms, "
            + "skin_symptoms, "
            + "assets, "
            + FLOW_SYMPTOM_AMOUNT + ", "
            + FLOW_SYMPTOM_CONSISTENCY + ", "
            + FLOW_SYMPTOM_COLOR + ", "
            + FLOW_SYMPTOM_SMELL + ", "
            + VAGINAL_SYMPTOM_PAIN + ", "
            + VAGINAL_SYMPTOM_INFECTION + ","
            + VAGINAL_SYMPTOM_DRYNESS + ","
            + VAGINAL_SYMPTOM_ITCHING
            + " FROM "+
            "(SELECT a."+OTHER_SYMPTOM_DATE+", group_concat("+OTHER_SYMPTOM_PROBLEM+", ';') as other_symptoms from "+ TABLE_OTHER_SYMPTOM + " a group by "+OTHER_SYMPTOM_DATE+") osymptoms" +
            " LEFT JOIN " +TABLE_CALENDARENTRY+
            " ON osymptoms."+OTHER_SYMPTOM_DATE+"=calendarentry."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT b."+MOOD_DATE+", group_concat("+MOOD_LEVEL+", ';') as mood_symptoms from "+ TABLE_MOOD + " b group by "+MOOD_DATE+") msymptoms" +
            " ON msymptoms."+MOOD_DATE+"=osymptoms."+OTHER_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT c."+SKIN_SYMPTOM_DATE+", group_concat("+SKIN_SYMPTOM_PROBLEM+", ';') as skin_symptoms from "+ TABLE_SKIN_SYMPTOM + " c group by "+SKIN_SYMPTOM_DATE+") ssymptoms" +
            " ON ssymptoms."+SKIN_SYMPTOM_DATE+"=osymptoms."+OTHER_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT d."+ASSETS_USAGE_DATE+", group_concat("+ASSETS_ASSET+", ';') as assets from "+ TABLE_ASSETS + " d group by "+ASSETS_USAGE_DATE+") assets" +
            " ON assets."+ASSETS_USAGE_DATE+"=osymptoms."+OTHER_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT e."+FLOW_SYMPTOM_DATE+", "+FLOW_SYMPTOM_AMOUNT+", "+FLOW_SYMPTOM_CONSISTENCY+", "+FLOW_SYMPTOM_COLOR+", "+FLOW_SYMPTOM_SMELL+" from "+ TABLE_FLOW_SYMPTOM + " e group by "+FLOW_SYMPTOM_DATE+") fsymptoms" +
            " ON fsymptoms."+FLOW_SYMPTOM_DATE+"=osymptoms."+OTHER_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT f."+VAGINAL_SYMPTOM_DATE+", "+VAGINAL_SYMPTOM_PAIN+", "+VAGINAL_SYMPTOM_INFECTION+", "+VAGINAL_SYMPTOM_DRYNESS+", "+VAGINAL_SYMPTOM_ITCHING+" from "+ TABLE_VAGINAL_SYMPTOM + " f group by "+VAGINAL_SYMPTOM_DATE+") vsymptoms" +
            " ON vsymptoms."+VAGINAL_SYMPTOM_DATE+"=osymptoms."+OTHER_SYMPTOM_DATE
            + " WHERE " + TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+" IS NULL" +

            " UNION ALL" +
            " SELECT "
            + "msymptoms."+MOOD_DATE+","
            + CALENDAR_WEIGHT+","
            + CALENDAR_FIRSTDAY+","
            + CALENDAR_PILL+","
            + CALENDAR_OTHER_PILL+","
            + CALENDAR_CMT+","
            + CALENDAR_BLEED+","
            + CALENDAR_CLOT+","
            + CALENDAR_COLOR+","
            + CALENDAR_SMELL+","
            + CALENDAR_PAIN+","
            + CALENDAR_INTERCOURSE+","
            + CALENDAR_OVULATION+","
            + CALENDAR_TEMPERATURE + ","
            + "other_symptoms, "
            + "mood_symptoms, "
            + "skin_symptoms, "
            + "assets, "
            + FLOW_SYMPTOM_AMOUNT + ", "
            + FLOW_SYMPTOM_CONSISTENCY + ", "
            + FLOW_SYMPTOM_COLOR + ", "
            + FLOW_SYMPTOM_SMELL + ", "
            + VAGINAL_SYMPTOM_PAIN + ", "
            + VAGINAL_SYMPTOM_INFECTION + ","
            + VAGINAL_SYMPTOM_DRYNESS + ","
            + VAGINAL_SYMPTOM_ITCHING
            + " FROM "+
            "(SELECT b."+MOOD_DATE+", group_concat("+MOOD_LEVEL+", ';') as mood_symptoms from "+ TABLE_MOOD + " b group by "+MOOD_DATE+") msymptoms" +
            " LEFT JOIN " +TABLE_CALENDARENTRY+
            " ON msymptoms."+MOOD_DATE+"=calendarentry."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT a."+OTHER_SYMPTOM_DATE+", group_concat("+OTHER_SYMPTOM_PROBLEM+", ';') as other_symptoms from "+ TABLE_OTHER_SYMPTOM + " a group by "+OTHER_SYMPTOM_DATE+") osymptoms" +
            " ON osymptoms."+OTHER_SYMPTOM_DATE+"=msymptoms."+MOOD_DATE+
            " LEFT JOIN "+
            "(SELECT c."+SKIN_SYMPTOM_DATE+", group_concat("+SKIN_SYMPTOM_PROBLEM+", ';') as skin_symptoms from "+ TABLE_SKIN_SYMPTOM + " c group by "+SKIN_SYMPTOM_DATE+") ssymptoms" +
            " ON ssymptoms."+SKIN_SYMPTOM_DATE+"=msymptoms."+MOOD_DATE+
            " LEFT JOIN "+
            "(SELECT d."+ASSETS_USAGE_DATE+", group_concat("+ASSETS_ASSET+", ';') as assets from "+ TABLE_ASSETS + " d group by "+ASSETS_USAGE_DATE+") assets" +
            " ON assets."+ASSETS_USAGE_DATE+"=msymptoms."+MOOD_DATE+
            " LEFT JOIN "+
            "(SELECT e."+FLOW_SYMPTOM_DATE+", "+FLOW_SYMPTOM_AMOUNT+", "+FLOW_SYMPTOM_CONSISTENCY+", "+FLOW_SYMPTOM_COLOR+", "+FLOW_SYMPTOM_SMELL+" from "+ TABLE_FLOW_SYMPTOM + " e group by "+FLOW_SYMPTOM_DATE+") fsymptoms" +
            " ON fsymptoms."+FLOW_SYMPTOM_DATE+"=msymptoms."+MOOD_DATE+
            " LEFT JOIN "+
            "(SELECT f."+VAGINAL_SYMPTOM_DATE+", "+VAGINAL_SYMPTOM_PAIN+", "+VAGINAL_SYMPTOM_INFECTION+", "+VAGINAL_SYMPTOM_DRYNESS+", "+VAGINAL_SYMPTOM_ITCHING+" from "+ TABLE_VAGINAL_SYMPTOM + " f group by "+VAGINAL_SYMPTOM_DATE+") vsymptoms" +
            " ON vsymptoms."+VAGINAL_SYMPTOM_DATE+"=msymptoms."+MOOD_DATE
            + " WHERE " + TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+" IS NULL "
            + "AND osymptoms."+OTHER_SYMPTOM_DATE+" IS NULL"
            + " UNION ALL" +

            " SELECT "
            + "ssymptoms."+SKIN_SYMPTOM_DATE+","
            + CALENDAR_WEIGHT+","
            + CALENDAR_FIRSTDAY+","
            + CALENDAR_PILL+","
            + CALENDAR_OTHER_PILL+","
            + CALENDAR_CMT+","
            + CALENDAR_BLEED+","
            + CALENDAR_CLOT+","
            + CALENDAR_COLOR+","
            + CALENDAR_SMELL+","
            + CALENDAR_PAIN+","
            + CALENDAR_INTERCOURSE+","
            + CALENDAR_OVULATION+","
            + CALENDAR_TEMPERATURE + ","
            + "other_symptoms, "
            + "mood_symptoms, "
            + "skin_symptoms, "
            + "assets, "
            + FLOW_SYMPTOM_AMOUNT + ", "
            + FLOW_SYMPTOM_CONSISTENCY + ", "
            + FLOW_SYMPTOM_COLOR + ", "
            + FLOW_SYMPTOM_SMELL + ", "
            + VAGINAL_SYMPTOM_PAIN + ", "
            + VAGINAL_SYMPTOM_INFECTION + ","
            + VAGINAL_SYMPTOM_DRYNESS + ","
            + VAGINAL_SYMPTOM_ITCHING
            + " FROM "+
            "(SELECT c."+SKIN_SYMPTOM_DATE+", group_concat("+SKIN_SYMPTOM_PROBLEM+", ';') as skin_symptoms from "+ TABLE_SKIN_SYMPTOM + " c group by "+SKIN_SYMPTOM_DATE+") ssymptoms" +
            " LEFT JOIN " +TABLE_CALENDARENTRY+
            " ON ssymptoms."+SKIN_SYMPTOM_DATE+"=calendarentry."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT a."+OTHER_SYMPTOM_DATE+", group_concat("+OTHER_SYMPTOM_PROBLEM+", ';') as other_symptoms from "+ TABLE_OTHER_SYMPTOM + " a group by "+OTHER_SYMPTOM_DATE+") osymptoms" +
            " ON osymptoms."+OTHER_SYMPTOM_DATE+"=ssymptoms."+SKIN_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT b."+MOOD_DATE+", group_concat("+MOOD_LEVEL+", ';') as mood_symptoms from "+ TABLE_MOOD + " b group by "+MOOD_DATE+") msymptoms" +
            " ON msymptoms."+MOOD_DATE+"=" +"ssymptoms."+SKIN_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT d."+ASSETS_USAGE_DATE+", group_concat("+ASSETS_ASSET+", ';') as assets from "+ TABLE_ASSETS + " d group by "+ASSETS_USAGE_DATE+") assets" +
            " ON assets."+ASSETS_USAGE_DATE+"=ssymptoms."+SKIN_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT e."+FLOW_SYMPTOM_DATE+", "+FLOW_SYMPTOM_AMOUNT+", "+FLOW_SYMPTOM_CONSISTENCY+", "+FLOW_SYMPTOM_COLOR+", "+FLOW_SYMPTOM_SMELL+" from "+ TABLE_FLOW_SYMPTOM + " e group by "+FLOW_SYMPTOM_DATE+") fsymptoms" +
            " ON fsymptoms."+FLOW_SYMPTOM_DATE+"=ssymptoms."+SKIN_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT f."+VAGINAL_SYMPTOM_DATE+", "+VAGINAL_SYMPTOM_PAIN+", "+VAGINAL_SYMPTOM_INFECTION+", "+VAGINAL_SYMPTOM_DRYNESS+", "+VAGINAL_SYMPTOM_ITCHING+" from "+ TABLE_VAGINAL_SYMPTOM + " f group by "+VAGINAL_SYMPTOM_DATE+") vsymptoms" +
            " ON vsymptoms."+VAGINAL_SYMPTOM_DATE+"=ssymptoms."+SKIN_SYMPTOM_DATE
            + " WHERE " + TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+" IS NULL "
            + "AND osymptoms."+OTHER_SYMPTOM_DATE+" IS NULL"
            + " AND msymptoms."+MOOD_DATE+" IS NULL"
            + " UNION ALL" +

            " SELECT "
            + "assets."+ASSETS_USAGE_DATE+","
            + CALENDAR_WEIGHT+","
            + CALENDAR_FIRSTDAY+","
            + CALENDAR_PILL+","
            + CALENDAR_OTHER_PILL+","
            + CALENDAR_CMT+","
            + CALENDAR_BLEED+","
            + CALENDAR_CLOT+","
            + CALENDAR_COLOR+","
            + CALENDAR_SMELL+","
            + CALENDAR_PAIN+","
            + CALENDAR_INTERCOURSE+","
            + CALENDAR_OVULATION+","
            + CALENDAR_TEMPERATURE + ","
            + "other_symptoms, "
            + "mood_symptoms, "
            + "skin_symptoms, "
            + "assets, "
            + FLOW_SYMPTOM_AMOUNT + ", "
            + FLOW_SYMPTOM_CONSISTENCY + ", "
            + FLOW_SYMPTOM_COLOR + ", "
            + FLOW_SYMPTOM_SMELL + ", "
            + VAGINAL_SYMPTOM_PAIN + ", "
            + VAGINAL_SYMPTOM_INFECTION + ","
            + VAGINAL_SYMPTOM_DRYNESS + ","
            + VAGINAL_SYMPTOM_ITCHING
            + " FROM "+
            "(SELECT d."+ASSETS_USAGE_DATE+", group_concat("+ASSETS_ASSET+", ';') as assets from "+ TABLE_ASSETS + " d group by "+ASSETS_USAGE_DATE+") assets" +
            " LEFT JOIN " +TABLE_CALENDARENTRY+
            " ON assets."+ASSETS_USAGE_DATE+"=calendarentry."+CALENDAR_REGDATE+
            " LEFT JOIN "+
            "(SELECT a."+OTHER_SYMPTOM_DATE+", group_concat("+OTHER_SYMPTOM_PROBLEM+", ';') as other_symptoms from "+ TABLE_OTHER_SYMPTOM + " a group by "+OTHER_SYMPTOM_DATE+") osymptoms" +
            " ON osymptoms."+OTHER_SYMPTOM_DATE+"=assets."+ASSETS_USAGE_DATE+
            " LEFT JOIN "+
            "(SELECT b."+MOOD_DATE+", group_concat("+MOOD_LEVEL+", ';') as mood_symptoms from "+ TABLE_MOOD + " b group by "+MOOD_DATE+") msymptoms" +
            " ON msymptoms."+MOOD_DATE+"=" +"assets."+ASSETS_USAGE_DATE+
            " LEFT JOIN "+
            "(SELECT c."+SKIN_SYMPTOM_DATE+", group_concat("+SKIN_SYMPTOM_PROBLEM+", ';') as skin_symptoms from "+ TABLE_SKIN_SYMPTOM + " c group by "+SKIN_SYMPTOM_DATE+") ssymptoms" +
            " ON ssymptoms."+SKIN_SYMPTOM_DATE+"=assets."+ASSETS_USAGE_DATE+
            " LEFT JOIN "+
            "(SELECT e."+FLOW_SYMPTOM_DATE+", "+FLOW_SYMPTOM_AMOUNT+", "+FLOW_SYMPTOM_CONSISTENCY+", "+FLOW_SYMPTOM_COLOR+", "+FLOW_SYMPTOM_SMELL+" from "+ TABLE_FLOW_SYMPTOM + " e group by "+FLOW_SYMPTOM_DATE+") fsymptoms" +
            " ON fsymptoms."+FLOW_SYMPTOM_DATE+"=assets."+ASSETS_USAGE_DATE+
            " LEFT JOIN "+
            "(SELECT f."+VAGINAL_SYMPTOM_DATE+", "+VAGINAL_SYMPTOM_PAIN+", "+VAGINAL_SYMPTOM_INFECTION+", "+VAGINAL_SYMPTOM_DRYNESS+", "+VAGINAL_SYMPTOM_ITCHING+" from "+ TABLE_VAGINAL_SYMPTOM + " f group by "+VAGINAL_SYMPTOM_DATE+") vsymptoms" +
            " ON vsymptoms."+VAGINAL_SYMPTOM_DATE+"=assets."+ASSETS_USAGE_DATE
            + " WHERE " + TABLE_CALENDARENTRY + "." + CALENDAR_REGDATE + " IS NULL "
            + "AND osymptoms." + OTHER_SYMPTOM_DATE + " IS NULL"
            + " AND msymptoms." + MOOD_DATE + " IS NULL"
            + " AND ssymptoms." + SKIN_SYMPTOM_DATE + " IS NULL"
            + " UNION ALL" +

            " SELECT "
            + "fsymptoms."+FLOW_SYMPTOM_DATE+","
            + CALENDAR_WEIGHT+","
            + CALENDAR_FIRSTDAY+","
            + CALENDAR_PILL+","
            + CALENDAR_OTHER_PILL+","
            + CALENDAR_CMT+","
            + CALENDAR_BLEED+","
            + CALENDAR_CLOT+","
            + CALENDAR_COLOR+","
            + CALENDAR_SMELL+","
            + CALENDAR_PAIN+","
            + CALENDAR_INTERCOURSE+","
            + CALENDAR_OVULATION+","
            + CALENDAR_TEMPERATURE + ","
            + "other_symptoms, "
            + "mood_symptoms, "
            + "skin_symptoms, "
            + "assets, "
            + FLOW_SYMPTOM_AMOUNT + ", "
            + FLOW_SYMPTOM_CONSISTENCY + ", "
            + FLOW_SYMPTOM_COLOR + ", "
            + FLOW_SYMPTOM_SMELL + ", "
            + VAGINAL_SYMPTOM_PAIN + ", "
            + VAGINAL_SYMPTOM_INFECTION + ","
            + VAGINAL_SYMPTOM_DRYNESS + ","
            + VAGINAL_SYMPTOM_ITCHING
            + " FROM "+
            "(SELECT e."+FLOW_SYMPTOM_DATE+", "+FLOW_SYMPTOM_AMOUNT+", "+FLOW_SYMPTOM_CONSISTENCY+", "+FLOW_SYMPTOM_COLOR+", "+FLOW_SYMPTOM_SMELL+" from "+ TABLE_FLOW_SYMPTOM + " e group by "+FLOW_SYMPTOM_DATE+") fsymptoms" +
            " LEFT JOIN " +TABLE_CALENDARENTRY +
            " ON fsymptoms."+FLOW_SYMPTOM_DATE+"=calendarentry."+CALENDAR_REGDATE +
            " LEFT JOIN "+
            "(SELECT a."+OTHER_SYMPTOM_DATE+", group_concat("+OTHER_SYMPTOM_PROBLEM+", ';') as other_symptoms from "+ TABLE_OTHER_SYMPTOM + " a group by "+OTHER_SYMPTOM_DATE+") osymptoms" +
            " ON osymptoms."+OTHER_SYMPTOM_DATE+"=fsymptoms."+FLOW_SYMPTOM_DATE +
            " LEFT JOIN "+
            "(SELECT b."+MOOD_DATE+", group_concat("+MOOD_LEVEL+", ';') as mood_symptoms from "+ TABLE_MOOD + " b group by "+MOOD_DATE+") msymptoms" +
            " ON msymptoms."+MOOD_DATE+"=" +"fsymptoms."+FLOW_SYMPTOM_DATE +
            " LEFT JOIN "+
            "(SELECT c."+SKIN_SYMPTOM_DATE+", group_concat("+SKIN_SYMPTOM_PROBLEM+", ';') as skin_symptoms from "+ TABLE_SKIN_SYMPTOM + " c group by "+SKIN_SYMPTOM_DATE+") ssymptoms" +
            " ON ssymptoms."+SKIN_SYMPTOM_DATE+"=fsymptoms."+FLOW_SYMPTOM_DATE +
            " LEFT JOIN "+
            "(SELECT d."+ASSETS_USAGE_DATE+", group_concat("+ASSETS_ASSET+", ';') as assets from "+ TABLE_ASSETS + " d group by "+ASSETS_USAGE_DATE+") assets" +
            " ON assets."+ASSETS_USAGE_DATE+"=fsymptoms."+FLOW_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT f."+VAGINAL_SYMPTOM_DATE+", "+VAGINAL_SYMPTOM_PAIN+", "+VAGINAL_SYMPTOM_INFECTION+", "+VAGINAL_SYMPTOM_DRYNESS+", "+VAGINAL_SYMPTOM_ITCHING+" from "+ TABLE_VAGINAL_SYMPTOM + " f group by "+VAGINAL_SYMPTOM_DATE+") vsymptoms" +
            " ON vsymptoms."+VAGINAL_SYMPTOM_DATE +"=fsymptoms."+FLOW_SYMPTOM_DATE
            + " WHERE "+ TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+" IS NULL "
            + "AND osymptoms."+OTHER_SYMPTOM_DATE+" IS NULL"
            + " AND msymptoms."+MOOD_DATE+" IS NULL"
            + " AND ssymptoms."+SKIN_SYMPTOM_DATE+" IS NULL"
            + " AND assets."+ASSETS_USAGE_DATE+" IS NULL"

            + " UNION ALL" +

            " SELECT "
            + "vsymptoms."+VAGINAL_SYMPTOM_DATE+","
            + CALENDAR_WEIGHT+","
            + CALENDAR_FIRSTDAY+","
            + CALENDAR_PILL+","
            + CALENDAR_OTHER_PILL+","
            + CALENDAR_CMT+","
            + CALENDAR_BLEED+","
            + CALENDAR_CLOT+","
            + CALENDAR_COLOR+","
            + CALENDAR_SMELL+","
            + CALENDAR_PAIN+","
            + CALENDAR_INTERCOURSE+","
            + CALENDAR_OVULATION+","
            + CALENDAR_TEMPERATURE + ","
            + "other_symptoms, "
            + "mood_symptoms, "
            + "skin_symptoms, "
            + "assets, "
            + FLOW_SYMPTOM_AMOUNT + ", "
            + FLOW_SYMPTOM_CONSISTENCY + ", "
            + FLOW_SYMPTOM_COLOR + ", "
            + FLOW_SYMPTOM_SMELL + ", "
            + VAGINAL_SYMPTOM_PAIN + ", "
            + VAGINAL_SYMPTOM_INFECTION + ","
            + VAGINAL_SYMPTOM_DRYNESS + ","
            + VAGINAL_SYMPTOM_ITCHING
            + " FROM "+
            "(SELECT f."+VAGINAL_SYMPTOM_DATE+", "+VAGINAL_SYMPTOM_PAIN+", "+VAGINAL_SYMPTOM_INFECTION+", "+VAGINAL_SYMPTOM_DRYNESS+", "+VAGINAL_SYMPTOM_ITCHING+" from "+ TABLE_VAGINAL_SYMPTOM + " f group by "+VAGINAL_SYMPTOM_DATE+") vsymptoms" +
            " LEFT JOIN " +TABLE_CALENDARENTRY +
            " ON vsymptoms." + VAGINAL_SYMPTOM_DATE + "=calendarentry." + CALENDAR_REGDATE +
            " LEFT JOIN "+
            "(SELECT a."+OTHER_SYMPTOM_DATE+", group_concat("+OTHER_SYMPTOM_PROBLEM+", ';') as other_symptoms from "+ TABLE_OTHER_SYMPTOM + " a group by "+OTHER_SYMPTOM_DATE+") osymptoms" +
            " ON osymptoms."+OTHER_SYMPTOM_DATE+"=vsymptoms."+VAGINAL_SYMPTOM_DATE +
            " LEFT JOIN "+
            "(SELECT b."+MOOD_DATE+", group_concat("+MOOD_LEVEL+", ';') as mood_symptoms from "+ TABLE_MOOD + " b group by "+MOOD_DATE+") msymptoms" +
            " ON msymptoms."+MOOD_DATE+"=" +"vsymptoms."+VAGINAL_SYMPTOM_DATE +
            " LEFT JOIN "+
            "(SELECT c."+SKIN_SYMPTOM_DATE+", group_concat("+SKIN_SYMPTOM_PROBLEM+", ';') as skin_symptoms from "+ TABLE_SKIN_SYMPTOM + " c group by "+SKIN_SYMPTOM_DATE+") ssymptoms" +
            " ON ssymptoms."+SKIN_SYMPTOM_DATE+"=vsymptoms."+VAGINAL_SYMPTOM_DATE +
            " LEFT JOIN "+
            "(SELECT d."+ASSETS_USAGE_DATE+", group_concat("+ASSETS_ASSET+", ';') as assets from "+ TABLE_ASSETS + " d group by "+ASSETS_USAGE_DATE+") assets" +
            " ON assets."+ASSETS_USAGE_DATE+"=vsymptoms."+VAGINAL_SYMPTOM_DATE+
            " LEFT JOIN "+
            "(SELECT e."+FLOW_SYMPTOM_DATE+", "+FLOW_SYMPTOM_AMOUNT+", "+FLOW_SYMPTOM_CONSISTENCY+", "+FLOW_SYMPTOM_COLOR+", "+FLOW_SYMPTOM_SMELL+" from "+ TABLE_FLOW_SYMPTOM + " e group by "+FLOW_SYMPTOM_DATE+") fsymptoms" +
            " ON fsymptoms."+FLOW_SYMPTOM_DATE+"=vsymptoms."+VAGINAL_SYMPTOM_DATE+" "
            + " WHERE " + TABLE_CALENDARENTRY+"."+CALENDAR_REGDATE+" IS NULL "
            + " AND osymptoms."+OTHER_SYMPTOM_DATE+" IS NULL"
            + " AND msymptoms."+MOOD_DATE+" IS NULL"
            + " AND ssymptoms."+SKIN_SYMPTOM_DATE+" IS NULL"
            + " AND assets."+ASSETS_USAGE_DATE+" IS NULL"
            + " AND fsymptoms."+FLOW_SYMPTOM_DATE+" IS NULL ";
        // The view imitates a FULL JOIN over seven tables. Its first branch takes every main-table
        // row and left-joins per-date aggregates of each side table; group_concat joins several
        // values with ';', so moods 2 and 4 on one date become text such as 2;4. Each UNION ALL
        // branch then starts from one side table, in the order other, mood, skin, assets, flow,
        // vaginal. It keeps only dates missing from the main table and from every earlier source,
        // so each date yields one row. UNION ALL pairs columns by position, so all seven branches
        // must list the same 26 columns in one order.
        db.execSQL(create_calendar_view);
    }

    /**
     * Runs inside getWritableDatabase when the file's version is below DATABASE_VERSION. It
     * records its entry and the package name in the path log. For versions below 4 it also clears
     * the stored error list before upgrading, so that list holds only this run's failure.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The path log starts empty for each upgrade, before its first entry.
        Settings.setChoosenPrefString(context, "logUserPath", "");
        logUserPath(context, "onUpgradeba lépett");
        logUserPath(context, "packagename:"+context.getPackageName());
        // The only step so far: a file at any version below 4 goes straight to the version 4
        // schema. A version 4 file never reaches here, because onUpgrade runs only when the
        // version rises.
        if (oldVersion < 4) {
            logUserPath(context, "upgradeBegin");
            Settings.setChoosenPrefString(context, "upgradeError", "");
            // Runs after the logging, so the path log already shows upgradeBegin even if the
            // upgrade fails partway.
            upgradeDBtoV4(db);
        }
    }

    /**
     * Appends one entry to a JSON string-array preference. An empty stored string starts a new
     * list; otherwise Gson restores the stored list first. When onUpgrade clears the preference
     * and upgrades a file below version 4, its three calls leave a three-element array: the entry
     * marker, the package name text, then upgradeBegin. The read goes through the static context
     * field and the write through the context argument.
     */
    public static void logUserPath(Context context,String c) {
        String t = Settings.getChoosenPrefString(DbHelper.context, "logUserPath");
        Gson gson = new Gson();
        ArrayList<String> ret = new ArrayList<>();
        if (!t.isEmpty()) {
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs in
            // order to rebuild a list of String.
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            ret = gson.fromJson(t, type);
        }
        ret.add(c);

        // The whole list is rewritten on each call, so the preference grows by one element per
        // call until onUpgrade clears it.
        Settings.setChoosenPrefString(context, "logUserPath", gson.toJson(ret));
    }

    //Ha valami upgrade STEP kell
    public void upgradeDBtoV4(SQLiteDatabase db) {
        // Runs schemaV4 on an existing file and turns any failure into records instead of an
        // exception: a log line, the message appended to the upgradeError JSON list in
        // preferences, and a non-fatal Crashlytics report. Because nothing is rethrown, onUpgrade
        // returns normally and SQLiteOpenHelper stores version 4, keeping whatever statements
        // succeeded before the failure.
        try {
            schemaV4(db);
        } catch (Exception e) {
            Log.i("CalendayEntry", "upgradeDBtoV4: " + e.getLocalizedMessage());

            // Same append-to-JSON-list pattern as logUserPath. onUpgrade empties the list before
            // this runs, and schemaV4 throws at most once, so the list ends with this upgrade's
            // single message.
            String t = Settings.getChoosenPrefString(context, "upgradeError");
            Gson gson = new Gson();
            ArrayList<String> ret = new ArrayList<>();
            if (!t.isEmpty()) {
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                ret = gson.fromJson(t, type);
            }
            ret.add(e.getLocalizedMessage());

            Settings.setChoosenPrefString(context, "upgradeError", gson.toJson(ret));

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Records one asset for a date. The month is 0-based, so year 2019, month 2, day 20 is stored
     * as 2019-03-20. Adding the same asset twice leaves one row because of the table's
     * replace-on-conflict key. The value goes in as quoted text, and the INTEGER column affinity
     * stores numeric text as an integer. Any exception is logged and dropped, so the method
     * returns normally either way.
     */
    public static void addAsset(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("INSERT OR REPLACE INTO "+ TABLE_ASSETS +" (symptom_date, asset) "
                    +"  VALUES (  '"+String.format(DbHelper.sqlformat, year, (month + 1), day) + "', '" + asset + "' );");

            // Both Settings calls follow the write, so they run only when execSQL did not throw.
            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Deletes the single row that matches both date and asset, if there is one. Deleting a missing
     * pair changes nothing in the table but still flags the data updated and resets reminders.
     */
    public static void removeAsset(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("DELETE FROM "+ TABLE_ASSETS +" WHERE " + ASSETS_USAGE_DATE +" = '"+String.format(DbHelper.sqlformat, year, (month + 1), day)+"'" +
                " AND " + ASSETS_ASSET + " = '" + asset + "';");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Lists every asset stored for the date, using the same 0-based month shift as addAsset.
     * Returns an empty list when the date has none or when the query throws.
     */
    public static ArrayList<Integer> getAssets(Context ctx,int year, int month, int day) {
        ArrayList<Integer> ret = new ArrayList<>();

        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            Cursor cr = db.rawQuery("SELECT " + ASSETS_ASSET
                + " FROM " + TABLE_ASSETS + " WHERE " +
                    ASSETS_USAGE_DATE + "='" + String.format(DbHelper.sqlformat, year, (month + 1), day) + "'", null);

            // moveToFirst is false on an empty result, which skips the do-while that would
            // otherwise read a row that does not exist.
            if (cr.moveToFirst()) {
                do {
                    ret.add(cr.getInt(0));
                } while (cr.moveToNext());
            }
            // The cursor is closed here on the normal path, once every row has been read.
            cr.close();
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }

        return ret;
    }

    /**
     * Same pattern as addAsset, writing the problem column of the other-symptom table; the
     * parameter keeps the name asset.
     */
    public static void addPain(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("INSERT OR REPLACE INTO "+ TABLE_OTHER_SYMPTOM + " (symptom_date, problem) "
                    +"  VALUES (  '"+String.format(DbHelper.sqlformat, year, (month + 1), day) + "', '" + asset + "' );");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Removes one problem for the date, matching both columns as removeAsset does, and leaves the
     * date's other problems in place.
     */
    public static void removePain(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("DELETE FROM "+ TABLE_OTHER_SYMPTOM + " WHERE " + OTHER_SYMPTOM_DATE + " = '"+String.format(DbHelper.sqlformat, year, (month + 1), day)+"'" +
                " AND " + OTHER_SYMPTOM_PROBLEM + " = '" + asset + "';");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Reads every problem stored for the date in the other-symptom table. The list is empty when
     * there are no rows or when the query throws.
     */
    public static ArrayList<Integer> getPains(Context ctx,int year, int month, int day) {
        ArrayList<Integer> ret = new ArrayList<>();

        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            Cursor cr = db.rawQuery("SELECT " + OTHER_SYMPTOM_PROBLEM
                    + " FROM " + TABLE_OTHER_SYMPTOM + " WHERE " +
                    OTHER_SYMPTOM_DATE + "='" + String.format(DbHelper.sqlformat, year, (month + 1), day) + "'", null);

            if (cr.moveToFirst()) {
                do {
                    ret.add(cr.getInt(0));
                } while (cr.moveToNext());
            }
            cr.close();
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }

        return ret;
    }

    /**
     * Stores one mood level for the date. Distinct levels accumulate on the same date, and a
     * repeated level collapses into one row.
     */
    public static void addMood(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("INSERT OR REPLACE INTO "+ TABLE_MOOD +" (symptom_date, mood_level) "
                    +"  VALUES (  '"+String.format(DbHelper.sqlformat, year, (month + 1), day) + "', '" + asset + "' );");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Removes only the mood level given for the date, leaving any other levels stored there.
     */
    public static void removeMood(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("DELETE FROM "+ TABLE_MOOD +" WHERE " + MOOD_DATE + " = '"+String.format(DbHelper.sqlformat, year, (month + 1), day)+"'" +
                    " AND " + MOOD_LEVEL + " = '" + asset + "';");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Returns all mood levels stored for the date, or an empty list when there are none or the
     * query throws.
     */
    public static ArrayList<Integer> getMoods(Context ctx,int year, int month, int day) {
        ArrayList<Integer> ret = new ArrayList<>();

        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            Cursor cr = db.rawQuery("SELECT " + MOOD_LEVEL
                    + " FROM " + TABLE_MOOD + " WHERE " +
                    MOOD_DATE + "='" + String.format(DbHelper.sqlformat, year, (month + 1), day) + "'", null);

            if (cr.moveToFirst()) {
                do {
                    ret.add(cr.getInt(0));
                } while (cr.moveToNext());
            }
            cr.close();
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }

        return ret;
    }

    /**
     * Stores a skin problem for the date, with the same accumulate-and-dedupe behaviour as moods.
     */
    public static void addSkinProblem(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("INSERT OR REPLACE INTO "+ TABLE_SKIN_SYMPTOM +" (symptom_date, problem) "
                    +"  VALUES (  '"+String.format(DbHelper.sqlformat, year, (month + 1), day) + "', '" + asset + "' );");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Removes one skin problem for the date by matching both date and problem.
     */
    public static void removeSkinProblem(Context ctx,Integer year, Integer month, Integer day, Integer asset) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("DELETE FROM "+ TABLE_SKIN_SYMPTOM +" WHERE " + SKIN_SYMPTOM_DATE + " = '"+String.format(DbHelper.sqlformat, year, (month + 1), day)+"'" +
                    " AND " + SKIN_SYMPTOM_PROBLEM + " = '" + asset + "';");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Returns every skin problem stored for the date, or an empty list when there are none or the
     * query throws.
     */
    public static ArrayList<Integer> getSkinProblems(Context ctx,int year, int month, int day) {
        ArrayList<Integer> ret = new ArrayList<>();

        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            Cursor cr = db.rawQuery("SELECT " + SKIN_SYMPTOM_PROBLEM
                    + " FROM " + TABLE_SKIN_SYMPTOM + " WHERE " +
                    SKIN_SYMPTOM_DATE + "='" + String.format(DbHelper.sqlformat, year, (month + 1), day) + "'", null);

            if (cr.moveToFirst()) {
                do {
                    ret.add(cr.getInt(0));
                } while (cr.moveToNext());
            }
            cr.close();
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }

        return ret;
    }

    /**
     * Writes the whole vaginal row for a date from four ContentValues entries keyed by the
     * column-name constants, so the caller must supply all four. The date is the table's only
     * unique key, so this replaces any earlier row for that date rather than merging fields into
     * it.
     */
    public static void addVaginalProblem(Context ctx,Integer year, Integer month, Integer day, ContentValues cv) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("INSERT OR REPLACE INTO "+ TABLE_VAGINAL_SYMPTOM +" (" + VAGINAL_SYMPTOM_DATE + ", " + VAGINAL_SYMPTOM_PAIN + ", " +
                    VAGINAL_SYMPTOM_INFECTION + ", " + VAGINAL_SYMPTOM_DRYNESS + ", " + VAGINAL_SYMPTOM_ITCHING + ")"
                    +"  VALUES (  '"
                    +String.format(DbHelper.sqlformat, year, (month + 1), day)
                    + "', '" + cv.get(VAGINAL_SYMPTOM_PAIN)
                    + "', '" + cv.get(VAGINAL_SYMPTOM_INFECTION)
                    + "', '" + cv.get(VAGINAL_SYMPTOM_DRYNESS)
                    + "', '" + cv.get(VAGINAL_SYMPTOM_ITCHING)
                    + "' );");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Same as addVaginalProblem for the flow table: four values come from cv, each date holds one
     * row, and a later call overwrites the earlier row.
     */
    public static void addFlowProblem(Context ctx,Integer year, Integer month, Integer day, ContentValues cv) {
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            db.execSQL("INSERT OR REPLACE INTO "+ TABLE_FLOW_SYMPTOM +" (" + FLOW_SYMPTOM_DATE + ", " + FLOW_SYMPTOM_AMOUNT + ", " +
                    FLOW_SYMPTOM_CONSISTENCY + ", " + FLOW_SYMPTOM_COLOR + ", " + FLOW_SYMPTOM_SMELL + ")"
                    +"  VALUES (  '"
                    +String.format(DbHelper.sqlformat, year, (month + 1), day)
                    + "', '" + cv.get(FLOW_SYMPTOM_AMOUNT)
                    + "', '" + cv.get(FLOW_SYMPTOM_CONSISTENCY)
                    + "', '" + cv.get(FLOW_SYMPTOM_COLOR)
                    + "', '" + cv.get(FLOW_SYMPTOM_SMELL)
                    + "' );");

            Settings.setDataUpdated(ctx);
            Settings.resetReminders(ctx);
        }catch (Exception e){
            Log.d("ERROR", e.getMessage());
        }
    }

    /**
     * Returns the first row of the given table for the date as ContentValues keyed by column name.
     * It suits tables with a symptom_date column and one row per date, such as the vaginal and
     * flow tables; for a side table with several rows per date, only one row comes back. NULL and
     * BLOB cells are not copied, so a NULL column is simply missing from the result. No matching
     * row, or an error, gives an empty ContentValues.
     */
    public static ContentValues getEntryFrom(Context ctx,int year, int month, int day, String table) {
        ContentValues ret = new ContentValues();
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            Cursor cr = db.rawQuery("SELECT * "
                    + " FROM " + table + " WHERE " +
                    "symptom_date='" + String.format(DbHelper.sqlformat, year, (month + 1), day) + "'", null);

            if (cr.moveToFirst()) {
                //COLUMN_TYPE_NULL 0
                //COLUMN_TYPE_INTEGER 1
                //COLUMN_TYPE_FLOAT 2
                //COLUMN_TYPE_STRING 3
                //COLUMN_TYPE_BLOB 4
                for(int i=0;i<cr.getColumnCount();i++) {
                    // getType chooses the accessor, so each value keeps its stored SQLite type:
                    // integers as Integer, reals as Float, text as String.
                    switch (cr.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            ret.put(cr.getColumnName(i), cr.getInt(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            ret.put(cr.getColumnName(i), cr.getFloat(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            ret.put(cr.getColumnName(i), cr.getString(i));
                            break;
                    }
                }
            }
            cr.close();
        }catch (Exception e){
            Log.d("getEntryFrom ERROR", e.getLocalizedMessage());
        }

        return ret;
    }

    /**
     * Same column mapping as the date overload, but the caller's where text is appended unchanged,
     * so it must be valid SQL for that table. Only the first matching row is returned.
     */
    public static ContentValues getEntryFrom(Context ctx,String table,String where) {
        ContentValues ret = new ContentValues();
        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            Cursor cr = db.rawQuery("SELECT * "
                    + " FROM " + table + " WHERE " +where, null);

            if (cr.moveToFirst()) {
                //COLUMN_TYPE_NULL 0
                //COLUMN_TYPE_INTEGER 1
                //COLUMN_TYPE_FLOAT 2
                //COLUMN_TYPE_STRING 3
                //COLUMN_TYPE_BLOB 4
                for(int i=0;i<cr.getColumnCount();i++) {
                    switch (cr.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            ret.put(cr.getColumnName(i), cr.getInt(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            ret.put(cr.getColumnName(i), cr.getFloat(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            ret.put(cr.getColumnName(i), cr.getString(i));
                            break;
                    }
                }
            }
            cr.close();
        }catch (Exception e){
            Log.d("getEntryFrom ERROR", e.getLocalizedMessage());
        }

        return ret;
    }

    /**
     * Reads merged per-date rows from calendarentry_view, newest date first, and builds one
     * CalendarEntryModel per row. A null or empty where selects every date; otherwise the text
     * goes after WHERE unchanged and may name any view column, such as ovulation=1. If the query
     * or the mapping throws, the rows mapped so far are returned, and the cursor is still closed
     * in finally.
     */
    public static ArrayList<CalendarEntryModel> getEntriesWhere(Context ctx,String where) {
        ArrayList<CalendarEntryModel> ret = new ArrayList<>();

        Cursor cursor = null;

        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            cursor = db.rawQuery("SELECT "
                    + DbHelper.CALENDAR_REGDATE + ","
                    + DbHelper.CALENDAR_WEIGHT + ","
                    + DbHelper.CALENDAR_FIRSTDAY + ","
                    + DbHelper.CALENDAR_PILL + ","
                    + DbHelper.CALENDAR_OTHER_PILL + ","
                    + DbHelper.CALENDAR_CMT + ","
                    + DbHelper.CALENDAR_BLEED + ","
                    + DbHelper.CALENDAR_CLOT + ","
                    + DbHelper.CALENDAR_COLOR + ","
                    + DbHelper.CALENDAR_SMELL + ","
                    + DbHelper.CALENDAR_PAIN + ","
                    + DbHelper.CALENDAR_INTERCOURSE + ","
                    + DbHelper.CALENDAR_OVULATION + ","
                    + DbHelper.CALENDAR_TEMPERATURE + ","
                    + "other_symptoms, "
                    + "mood_symptoms, "
                    + "skin_symptoms, "
                    + "assets, "
                    + DbHelper.FLOW_SYMPTOM_AMOUNT + ", "
                    + DbHelper.FLOW_SYMPTOM_CONSISTENCY + ", "
                    + DbHelper.FLOW_SYMPTOM_COLOR + ", "
                    + DbHelper.FLOW_SYMPTOM_SMELL + ", "
                    + DbHelper.VAGINAL_SYMPTOM_PAIN + ", "
                    + DbHelper.VAGINAL_SYMPTOM_INFECTION + ","
                    + DbHelper.VAGINAL_SYMPTOM_DRYNESS + ","
                    + DbHelper.VAGINAL_SYMPTOM_ITCHING
                    + " FROM calendarentry_view "
                    +(where!=null && !where.isEmpty()?" WHERE " + where : "")+" ORDER BY "+ DbHelper.CALENDAR_REGDATE+" DESC", null);

            // The indices follow the SELECT list above, which mirrors the view: 0 is the date, 1
            // to 13 are main-table fields, 14 to 17 are the joined text lists, 18 to 21 are flow
            // values and 22 to 25 are vaginal values. Editing one list means editing the other.
            while (cursor.moveToNext()) {
                CalendarEntryModel calendarEntryModel = new CalendarEntryModel();
                calendarEntryModel.setRegdate(cursor.getString(0));
                calendarEntryModel.setWeight(cursor.getDouble(1));
                calendarEntryModel.setFirstday(cursor.getInt(2));
                calendarEntryModel.setPill(cursor.getInt(3));
                calendarEntryModel.setOther_pill(cursor.getString(4));
                calendarEntryModel.setCmt(cursor.getString(5));
                // Bleed is set only when the column has a value, so a date with no main-table
                // value keeps the model's own default. The other numeric getters return 0 for
                // NULL, which turns missing values into 0.
                if (!cursor.isNull(6)) calendarEntryModel.setBleed(cursor.getInt(6));
                calendarEntryModel.setClot(cursor.getInt(7));
                calendarEntryModel.setColor(cursor.getInt(8));
                calendarEntryModel.setSmell(cursor.getInt(9));
                calendarEntryModel.setPain(cursor.getInt(10));
                calendarEntryModel.setIntercourse(cursor.getInt(11));
                calendarEntryModel.setOvulation(cursor.getInt(12));
                calendarEntryModel.setTemperature(cursor.getFloat(13));

                // These columns hold the ';'-joined lists built by group_concat, or NULL when the
                // date has no rows in that side table.
                calendarEntryModel.setOtherSymptoms(cursor.getString(14));
                calendarEntryModel.setMoods(cursor.getString(15));
                calendarEntryModel.setSkinProblems(cursor.getString(16));
                calendarEntryModel.setAssets(cursor.getString(17));

                // A FlowSymptom is built for every row. A date without a flow row has four NULL
                // columns here, which are read as 0.
                FlowSymptom flowSymptom = new FlowSymptom(cursor.getString(0),
                        cursor.getInt(18),
                        cursor.getInt(19),
                        cursor.getInt(20),
                        cursor.getInt(21)
                );
                calendarEntryModel.setFlowSymptoms(flowSymptom);

                // A VaginalSymptom is likewise always attached, holding zeros when the date has no
                // vaginal row.
                VaginalSymptom vaginalSymptom = new VaginalSymptom(cursor.getString(0),
                    cursor.getInt(22),
                    cursor.getInt(23),
                    cursor.getInt(24),
                    cursor.getInt(25)
                );
                calendarEntryModel.setVaginalSymptoms(vaginalSymptom);

                ret.add(calendarEntryModel);
            }
        }catch (Exception e){
            Log.e("error", "getEntriesFromError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Same query and row mapping as getEntriesWhere, but keyed by date text for lookup. The view
     * yields one row per date, so keys do not collide. HashMap keeps no order, so the DESC sort
     * does not carry over to iteration.
     */
    public static HashMap<String,CalendarEntryModel> getHashEntriesWhere(Context ctx,String where) {
        HashMap<String,CalendarEntryModel> ret = new HashMap<>();

        Cursor cursor = null;

        try{
            SQLiteDatabase db = DbHelper.getConnection(ctx);

            cursor = db.rawQuery("SELECT "
                    + DbHelper.CALENDAR_REGDATE + ","
                    + DbHelper.CALENDAR_WEIGHT + ","
                    + DbHelper.CALENDAR_FIRSTDAY + ","
                    + DbHelper.CALENDAR_PILL + ","
                    + DbHelper.CALENDAR_OTHER_PILL + ","
                    + DbHelper.CALENDAR_CMT + ","
                    + DbHelper.CALENDAR_BLEED + ","
                    + DbHelper.CALENDAR_CLOT + ","
                    + DbHelper.CALENDAR_COLOR + ","
                    + DbHelper.CALENDAR_SMELL + ","
                    + DbHelper.CALENDAR_PAIN + ","
                    + DbHelper.CALENDAR_INTERCOURSE + ","
                    + DbHelper.CALENDAR_OVULATION + ","
                    + DbHelper.CALENDAR_TEMPERATURE + ","
                    + "other_symptoms, "
                    + "mood_symptoms, "
                    + "skin_symptoms, "
                    + "assets, "
                    + DbHelper.FLOW_SYMPTOM_AMOUNT + ", "
                    + DbHelper.FLOW_SYMPTOM_CONSISTENCY + ", "
                    + DbHelper.FLOW_SYMPTOM_COLOR + ", "
                    + DbHelper.FLOW_SYMPTOM_SMELL + ", "
                    + DbHelper.VAGINAL_SYMPTOM_PAIN + ", "
                    + DbHelper.VAGINAL_SYMPTOM_INFECTION + ","
                    + DbHelper.VAGINAL_SYMPTOM_DRYNESS + ","
                    + DbHelper.VAGINAL_SYMPTOM_ITCHING
                    + " FROM calendarentry_view "
                    +(where!=null && !where.isEmpty()?" WHERE " + where : "")+" ORDER BY "+ DbHelper.CALENDAR_REGDATE+" DESC", null);

            while (cursor.moveToNext()) {
                CalendarEntryModel calendarEntryModel = new CalendarEntryModel();
                calendarEntryModel.setRegdate(cursor.getString(0));
                calendarEntryModel.setWeight(cursor.getDouble(1));
                calendarEntryModel.setFirstday(cursor.getInt(2));
                calendarEntryModel.setPill(cursor.getInt(3));
                calendarEntryModel.setOther_pill(cursor.getString(4));
                calendarEntryModel.setCmt(cursor.getString(5));
                if (!cursor.isNull(6)) calendarEntryModel.setBleed(cursor.getInt(6));
                calendarEntryModel.setClot(cursor.getInt(7));
                calendarEntryModel.setColor(cursor.getInt(8));
                calendarEntryModel.setSmell(cursor.getInt(9));
                calendarEntryModel.setPain(cursor.getInt(10));
                calendarEntryModel.setIntercourse(cursor.getInt(11));
                calendarEntryModel.setOvulation(cursor.getInt(12));
                calendarEntryModel.setTemperature(cursor.getFloat(13));

                calendarEntryModel.setOtherSymptoms(cursor.getString(14));
                calendarEntryModel.setMoods(cursor.getString(15));
                calendarEntryModel.setSkinProblems(cursor.getString(16));
                calendarEntryModel.setAssets(cursor.getString(17));

                FlowSymptom flowSymptom = new FlowSymptom(cursor.getString(0),
                        cursor.getInt(18),
                        cursor.getInt(19),
                        cursor.getInt(20),
                        cursor.getInt(21)
                );
                calendarEntryModel.setFlowSymptoms(flowSymptom);

                VaginalSymptom vaginalSymptom = new VaginalSymptom(cursor.getString(0),
                        cursor.getInt(22),
                        cursor.getInt(23),
                        cursor.getInt(24),
                        cursor.getInt(25)
                );
                calendarEntryModel.setVaginalSymptoms(vaginalSymptom);

                // Column 0 is the date in every view branch, so the key equals the model's
                // regdate. A repeated date would overwrite the earlier entry.
                ret.put(cursor.getString(0),calendarEntryModel);
            }
        }catch (Exception e){
            Log.e("error", "getEntriesFromError: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    //ovulationFrom/To üresen baloldali, kizáró. lehet csak üreset is
    public static String getOvulationForThisPeriod(Context ctx,String regdate,String ovulationFrom, String ovulationTo) {
        // Finds the latest date marked ovulation=1 within an optional range and returns it, or
        // null when none matches. A non-empty regdate is excluded. With both bounds the range runs
        // from the first bound through the day before the second: from 2019-03-01 to 2019-03-29
        // allows 2019-03-01 up to 2019-03-28. With only the first bound, dates strictly after it
        // qualify. With only the second bound or neither, no range applies.
        String ret = null;

        String regdateband = "";
        String rangeband = "";
        // An empty regdate skips the exclusion, so every ovulation date can match.
        if (!regdate.isEmpty()) {
            regdateband = " AND " + DbHelper.CALENDAR_REGDATE + "<>\"" + regdate + "\"";
        }

        if (!ovulationFrom.isEmpty() && !ovulationTo.isEmpty()) {
            // Comparing regdate text with DATE() output works because both are zero-padded
            // year-month-day strings.
            rangeband = " AND " + DbHelper.CALENDAR_REGDATE + " BETWEEN DATE(\""+ovulationFrom+"\") AND DATE(\""+ovulationTo+"\", '-1 day')";
        } else if (!ovulationFrom.isEmpty() && ovulationTo.isEmpty()) {
            rangeband = " AND " + DbHelper.CALENDAR_REGDATE + ">DATE(\""+ovulationFrom+"\")";
        }

        ArrayList<CalendarEntryModel> entriesOvulation = getEntriesWhere(ctx,
            DbHelper.CALENDAR_OVULATION + "=1 "
            + regdateband
            + " " + rangeband
        );

        // getEntriesWhere sorts newest first, so element 0 is the latest matching date.
        if (!entriesOvulation.isEmpty()) {
            ret = entriesOvulation.get(0).getRegdate();
        }

        return ret;
    }

    /**
     * Converts one record of an older JSON export into a CalendarEntryModel without touching the
     * database. Every value is first copied into a string map. The checks below then call isEmpty
     * on each known key, so the record must carry all of them, at least as empty strings, because
     * a missing key yields null. Recognised values map to enum integers or flags, and unrecognised
     * ones leave the field unset.
     */
    public static CalendarEntryModel parseOldJSONexport(JSONObject jsonObject) {
        HashMap<String, String> tempEntry = new HashMap<>();
        CalendarEntryModel calendarEntryModel = new CalendarEntryModel();

        // JSONObject.keys yields each top-level key once; nested objects and arrays are kept as
        // their JSON text.
        Iterator<String> keys = jsonObject.keys();
        String key;
        Object objValue;
        while(keys.hasNext()){
            key = keys.next();
            try {
                objValue = jsonObject.get(key);
                if (objValue instanceof String) {
                    tempEntry.put(key, (String) objValue);
                } else {
                    // Non-string values such as numbers become their text, so a numeric pill value
                    // of 1 still matches the string check for 1 below.
                    tempEntry.put(key,objValue.toString());
                }
            } catch (Exception e) {
                Log.d("Entry parse","Failed");
            }
        }

//        "date" : "2019.03.20",

        String regDate = "";

        // The catch covers only android.net.ParseException, so other failures here leave the
        // method. One example is a date shorter than ten characters, which makes substring throw.
        try {
            if (!tempEntry.get("date").isEmpty()) {
                String ed = tempEntry.get("date");
                // Values longer than twelve characters lose their first and last character; then
                // the first ten characters are kept and dots become dashes. A plain 2019.03.20
                // stays ten characters long and becomes 2019-03-20. A quoted 2019.03.20 08:00 of
                // 18 characters is unwrapped and cut to the same date.
                if (ed.length() > 12) ed = ed.substring(1, ed.length() - 1);
                Log.d("DateForParse", ed.substring(0, ed.length()));
                regDate = ed.substring(0, 10).toString().replace(".","-");
                // regDate is reused for the flow and vaginal objects below. When the date tag is
                // empty, it stays the empty string.
                calendarEntryModel.setRegdate(regDate);
            } else {
                Log.d("MISSING DATE TAG", "DATE TAG IS MISSING");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the exact text 1 sets the pill flag; any other value, including 0, leaves it unset.
        if (!tempEntry.get("pill").isEmpty() && tempEntry.get("pill").equals("1")) {
            calendarEntryModel.setPill(Pills.PILL.toInteger());
        }

        // Same exact-match rule as pill: only the text 1 marks the first day.
        if (!tempEntry.get("firstDay").isEmpty() && tempEntry.get("firstDay").equals("1")) {
            calendarEntryModel.setFirstday(1);
        }

        // A note of a single character is dropped; longer notes are kept as they are.
        if (!tempEntry.get("note").isEmpty() && tempEntry.get("note").length() > 1) {
            calendarEntryModel.setCmt(tempEntry.get("note"));
        }

        // The literal 0 means no weight. Any other text is parsed, and non-numeric text throws
        // NumberFormatException out of the method. The text 0.0 does not equal the literal 0, so
        // it is parsed and stored as 0.0.
        if (!tempEntry.get("weight").isEmpty() && !tempEntry.get("weight").equals("0")) {
            calendarEntryModel.setWeight(Double.valueOf(tempEntry.get("weight")));
        }

        // Temperature follows the same rule as weight, parsed as a float.
        if (!tempEntry.get("temperature").isEmpty() && !tempEntry.get("temperature").equals("0")) {
            calendarEntryModel.setTemperature(Float.parseFloat(tempEntry.get("temperature")));
        }

//        "intercourse" : "protected"/"unprotected"
        if (!tempEntry.get("intercourse").isEmpty()) {
            // Both recognised values set intercourse to 1; any other text leaves it unset.
            if (tempEntry.get("intercourse").equals("protected")) {
                calendarEntryModel.setIntercourse(1);
            } else if (tempEntry.get("intercourse").equals("unprotected")) {
                calendarEntryModel.setIntercourse(1);
            }
        }
//        "bleedingAmount" : "spotting"/"light"/"heavy"
        if (!tempEntry.get("bleedingAmount").isEmpty()) {
            // The three recognised amounts map to enum integers; unknown text leaves bleed unset.
            if (tempEntry.get("bleedingAmount").equals("spotting")) {
                calendarEntryModel.setBleed(BleedingAmmount.SPOTTING.toInteger());
            } else if (tempEntry.get("bleedingAmount").equals("light")) {
                calendarEntryModel.setBleed(BleedingAmmount.BLAND.toInteger());
            } else if (tempEntry.get("bleedingAmount").equals("heavy")) {
                calendarEntryModel.setBleed(BleedingAmmount.STRONG.toInteger());
            }
        }
//        "bleedingColor" : "brown"/"red"
        if (!tempEntry.get("bleedingColor").isEmpty()) {
            // The two recognised colours map to enum integers; anything else leaves color unset.
            if (tempEntry.get("bleedingColor").equals("brown")) {
                calendarEntryModel.setColor(BleedingColor.BROWN.toInteger());
            } else if (tempEntry.get("bleedingColor").equals("red")) {
                calendarEntryModel.setColor(BleedingColor.RED.toInteger());
            }
        }
//        "bleedingOdour" : "smelly"/"smelless"
        if (!tempEntry.get("bleedingOdour").isEmpty()) {
            // The two recognised odours map to enum integers; anything else leaves smell unset.
            if (tempEntry.get("bleedingOdour").equals("smelly")) {
                calendarEntryModel.setSmell(BleedingOdour.BAD.toInteger());
            } else if (tempEntry.get("bleedingOdour").equals("smelless")) {
                calendarEntryModel.setSmell(BleedingOdour.SAVOURLESS.toInteger());
            }
        }
//        "bleedingTool" : "iliner"/"liner"/"tampon"/"cone"
        if (!tempEntry.get("bleedingTool").isEmpty()) {
            // At most one tool is mapped, and it is stored as a one-element asset list text, the
            // same form the view's group_concat gives for a single asset.
            if (tempEntry.get("bleedingTool").equals("iliner")) {
                calendarEntryModel.setAssets(Assets.SANITARY_PAD.toInteger().toString());
            } else if (tempEntry.get("bleedingTool").equals("tampon")) {
                calendarEntryModel.setAssets(Assets.TAMPON.toInteger().toString());
            } else if (tempEntry.get("bleedingTool").equals("liner")) {
                calendarEntryModel.setAssets(Assets.PANTYLINER.toInteger().toString());
            } else if (tempEntry.get("bleedingTool").equals("cone")) {
                calendarEntryModel.setAssets(Assets.CONE.toInteger().toString());
            }
        }

        // Pain
//        "customLowerStomachPainLeft" : "lowerStomachPainLeft",
        if (!tempEntry.get("customLowerStomachPainLeft").isEmpty() && tempEntry.get("customLowerStomachPainLeft").equals("lowerStomachPainLeft")) {
            // Either side sets pain to 5, and both together still give 5.
            calendarEntryModel.setPain(5);
        }
//        "customLowerStomachPainRight" : "lowerStomachPainRight",
        if (!tempEntry.get("customLowerStomachPainRight").isEmpty() && tempEntry.get("customLowerStomachPainRight").equals("lowerStomachPainRight")) {
            calendarEntryModel.setPain(5);
        }

        // Flow
//        "flowAmount" : "flowlight"/"flowheavy"/"flowspotting"/"wetting"
        if (!tempEntry.get("flowAmount").isEmpty() || !tempEntry.get("flowConsistency").isEmpty() || !tempEntry.get("flowColor").isEmpty() || !tempEntry.get("flowOdour").isEmpty()) {
            FlowSymptom flowSymptom = new FlowSymptom(regDate);
            if (!tempEntry.get("flowAmount").isEmpty()) {
                if (tempEntry.get("flowAmount").equals("flowlight")) {
                    flowSymptom.setAmount(FlowAmmount.WEAK);
                } else if (tempEntry.get("flowAmount").equals("flowheavy")) {
                    flowSymptom.setAmount(FlowAmmount.STRONG);
                } else if (tempEntry.get("flowAmount").equals("flowspotting")) {
                    flowSymptom.setAmount(FlowAmmount.SPOT);
                } else if (tempEntry.get("flowAmount").equals("wetting")) {
                    flowSymptom.setAmount(FlowAmmount.WET);
                }
            }
//        "flowColor" : "brown"/"green"/"white"/"greenishyellow"/"yellow"
            if (!tempEntry.get("flowColor").isEmpty()) {
                if (tempEntry.get("flowColor").equals("brown")) {
                    flowSymptom.setFcolor(FlowColor.BROWN);
                } else if (tempEntry.get("flowColor").equals("green")) {
                    flowSymptom.setFcolor(FlowColor.GREEN);
                } else if (tempEntry.get("flowColor").equals("white")) {
                    flowSymptom.setFcolor(FlowColor.WHITE);
                } else if (tempEntry.get("flowColor").equals("greenishyellow")) {
                    flowSymptom.setFcolor(FlowColor.GREEN_YELLOW);
                } else if (tempEntry.get("flowColor").equals("yellow")) {
                    flowSymptom.setFcolor(FlowColor.YELLOW);
                }
            }
//        "flowConsistency" : "homogenous"/"lumpy"
            if (!tempEntry.get("flowConsistency").isEmpty()) {
                if (tempEntry.get("flowConsistency").equals("homogenous")) {
                    flowSymptom.setConsistency(FlowConsistency.HOMOGENOUSE);
                } else if (tempEntry.get("flowConsistency").equals("lumpy")) {
                    flowSymptom.setConsistency(FlowConsistency.LUMPY);
                }
            }
//        "flowOdour" : "otherSmelly"/"fish"
            if (!tempEntry.get("flowOdour").isEmpty()) {
                if (tempEntry.get("flowOdour").equals("otherSmelly")) {
                    flowSymptom.setFsmell(FlowOdour.SMELLY);
                } else if (tempEntry.get("flowOdour").equals("fish")) {
                    flowSymptom.setFsmell(FlowOdour.SMELLS_LIKE_FISH);
                }
            }

            calendarEntryModel.setFlowSymptoms(flowSymptom);
        }

        // "customItching" : "itching",
        // "customVaginalPain" : "vaginalPain",
        // "customSpontVulvalPain" : "vulvalPain",
        if (!tempEntry.get("customItching").isEmpty() || !tempEntry.get("customVaginalPain").isEmpty() || !tempEntry.get("customSpontVulvalPain").isEmpty()) {
            // Itching is set to 1 only for the exact text itching. For pain, a non-empty
            // vaginal-pain key is checked on its own: if its text is unrecognised, the vulval key
            // is not consulted. Both recognised texts give the same enum value.
            VaginalSymptom vaginalSymptom = new VaginalSymptom(regDate);
            if (!tempEntry.get("customItching").isEmpty() && tempEntry.get("customItching").equals("itching")) {
                vaginalSymptom.setItching(1);
            }
            if (!tempEntry.get("customVaginalPain").isEmpty()) {
                if (tempEntry.get("customVaginalPain").equals("vaginalPain")) {
                    vaginalSymptom.setVpain(VaginalPain.PUDENDAL);
                }
            } else if (!tempEntry.get("customSpontVulvalPain").isEmpty()) {
                if (tempEntry.get("customSpontVulvalPain").equals("vulvalPain")) {
                    vaginalSymptom.setVpain(VaginalPain.PUDENDAL);
                }
            }

            calendarEntryModel.setVaginalSymptoms(vaginalSymptom);
        }

        // "customBreastStrain" : "breastStrain",
        // "customBreastPain" : "breastPain",
        // "customBellyInflation" : "bellyInflation",
        // "customLowerStomachStrain" : "lowerStomachStrain",
        if (!tempEntry.get("customBreastStrain").isEmpty() || !tempEntry.get("customBreastPain").isEmpty() || !tempEntry.get("customBellyInflation").isEmpty() || !tempEntry.get("customLowerStomachStrain").isEmpty()) {
            // Recognised strains and pains are collected as enum integers and joined with ';', the
            // same separator the view uses, so the model gets the same text shape it would get
            // from the database.
            ArrayList<String> otherSymptoms = new ArrayList<>();

            if (!tempEntry.get("customBreastStrain").isEmpty() && tempEntry.get("customBreastStrain").equals("breastStrain")) {
                otherSymptoms.add(Pains.BREAST_STRAIN.toInteger().toString());
            }
            if (!tempEntry.get("customBreastPain").isEmpty() && tempEntry.get("customBreastPain").equals("breastPain")) {
                otherSymptoms.add(Pains.BREAST_PAIN.toInteger().toString());
            }
            if (!tempEntry.get("customBellyInflation").isEmpty() && tempEntry.get("customBellyInflation").equals("bellyInflation")) {
                otherSymptoms.add(Pains.HOOVE.toInteger().toString());
            }
            if (!tempEntry.get("customLowerStomachStrain").isEmpty() && tempEntry.get("customLowerStomachStrain").equals("lowerStomachStrain")) {
                otherSymptoms.add(Pains.LOWER_ABDOMINAL_STRAIN.toInteger().toString());
            }

            // When the keys are present but none has recognised text, the empty list joins to the
            // empty string.
            String otherSymptomsText = TextUtils.join(";", otherSymptoms.toArray(new String[otherSymptoms.size()]));
            calendarEntryModel.setOtherSymptoms(otherSymptomsText);
        }

        return calendarEntryModel;
    }

    /**
     * Dumps every table listed in sqlite_master into one JSON object that maps each table name to
     * an array of row objects. This includes SQLite's own sqlite_sequence table, which the
     * AUTOINCREMENT key creates. Text is URL-encoded, integers become longs, reals become floats,
     * NULL becomes JSONObject.NULL and blobs are put as byte arrays.
     */
    public static JSONObject listAllOldHNTable(Context ctx) {
        JSONObject jsonObject = new JSONObject();

        SQLiteDatabase database = getConnection(ctx);
        if(database != null)
        {
            Cursor c = null;
            try {
                // type='table' leaves out views such as calendarentry_view, as well as indexes.
                String query = "SELECT name FROM sqlite_master WHERE type='table'";
                c = database.rawQuery(query, null);
                if (c.moveToFirst())
                {
                    while ( !c.isAfterLast() )
                    {
                        String strTableName = c.getString( 0 );
                        // a failing table is logged and skipped
                        try {
                            // Each table is read whole in one query, so all its rows are held in
                            // memory as JSON at once.
                            Cursor curTable = database.rawQuery( "SELECT * FROM " + strTableName, null );
                            JSONArray arrayTable = new JSONArray();
                            if (curTable.moveToFirst()) {
                                do {
                                    JSONObject recordObject = new JSONObject();
                                    for (int i = 0; i < curTable.getColumnCount(); i++) {
                                        // A failing cell is logged and left out of its row object,
                                        // while the rest of the row is kept.
                                        try {
                                            switch (curTable.getType(i)) {
                                                case Cursor.FIELD_TYPE_NULL:
                                                    recordObject.put(curTable.getColumnName(i), JSONObject.NULL);
                                                    break;
                                                case Cursor.FIELD_TYPE_INTEGER:
                                                    recordObject.put(curTable.getColumnName(i), curTable.getLong(i));
                                                    break;
                                                case Cursor.FIELD_TYPE_FLOAT:
                                                    recordObject.put(curTable.getColumnName(i), curTable.getFloat(i));
                                                    break;
                                                case Cursor.FIELD_TYPE_STRING:
                                                    // URL-encoding turns spaces into +, so a b;c becomes
                                                    // a+b%3Bc; readers of the dump must decode strings.
                                                    recordObject.put(curTable.getColumnName(i), URLEncoder.encode(curTable.getString(i), "utf-8"));
                                                    break;
                                                case Cursor.FIELD_TYPE_BLOB:
                                                    recordObject.put(curTable.getColumnName(i), curTable.getBlob(i));
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            Log.d("error", "listAllOldHNTable: " + e.getLocalizedMessage());
                                        }
                                    }
                                    arrayTable.put(recordObject);
                                } while (curTable.moveToNext());
                            }
                            curTable.close();
                            // jsonObject.put throws the checked JSONException, which the
                            // surrounding catch absorbs along with any query failure for this
                            // table.
                            jsonObject.put(strTableName,arrayTable);
                        } catch (Exception e) {
                            Log.d("error", e.getLocalizedMessage());
                        }
                        // Advancing here is what ends the loop: once the cursor passes the last
                        // name, isAfterLast turns true.
                        c.moveToNext();
                    }
                }
            } catch(Exception e) {
                Log.e("listAllTables", "listByIntervall - ", e);
                // Only unchecked exceptions can reach this catch, so rethrowing needs no throws
                // clause. The finally block still closes the name cursor.
                throw e;
            } finally {
                if(c != null) c.close();
            }
        }
        return jsonObject;
    }
}
