package hu.calreno.ladiesdiary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEntryModel {
    private ArrayList<Assets> assets;
    private ArrayList<Moods> moods;
    private ArrayList<SkinProblems> skinProblems;
    private ArrayList<Pains> otherSymptoms;
    private VaginalSymptom vaginalSymptoms;
    private FlowSymptom flowSymptoms;

    // Every date that has a calendar entry or any kind of symptom, newest first.
    public static ArrayList<String> getAllDates(Context mContext, String ymd) {
        ArrayList<String> dates = new ArrayList<>();

        Cursor cursor = null;
        String sql = "";

        // An empty ymd means no filter. Otherwise only dates strictly later than ymd, compared as
        // text, are returned. A null ymd throws here, outside the try.
        String wsql = (!ymd.isEmpty()) ? " WHERE regdate>?" : "";
        String[] args = (!ymd.isEmpty()) ? new String[]{ymd} : null;
        try {
            // The IS NULL tests in each later branch drop dates already covered by a table listed
            // before it. DISTINCT then folds the repeated rows the joins produce when a table
            // holds several rows for one date. The outer WHERE and ORDER BY act on the single
            // column, which takes the name regdate from the first branch, and they compare text.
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
                    " LEFT JOIN calendarentry ce ON fs.symptom_date=ce.regdate" +
                    " LEFT JOIN mood_symptoms m ON m.symptom_date=fs.symptom_date" +
                    " LEFT JOIN other_symptoms os ON os.symptom_date=fs.symptom_date" +
                    " LEFT JOIN skin_symptoms ss ON ss.symptom_date=fs.symptom_date" +
                    " LEFT JOIN vaginal_symptoms vs ON vs.symptom_date=fs.symptom_date" +
                    " LEFT JOIN flow_symptoms fs ON fs.symptom_date=vs.symptom_date" +
                    " WHERE  regdate IS NULL AND m.symptom_date IS NULL" +
                    " AND os.symptom_date IS NULL AND ss.symptom_date IS NULL " +
                    "AND vs.symptom_date IS NULL AND fs.symptom_date IS NULL " +
                    " )" + wsql + " ORDER BY 1 DESC ";
            // Any query error is only logged, and the caller gets the dates read so far, possibly
            // none.
            cursor = DbHelper.getConnection(mContext).rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                do {
                    dates.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("CalendayEntry", "getAllDatesError" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dates;
    }

    /**
     * Returns one ContentValues per row of table, or every row when date is empty. The table name
     * goes straight into the SQL text, so it must be a fixed name, and when a date is given the
     * table must have a regdate column. A null date throws before the try.
     */
    public static ArrayList<ContentValues> getDataByDate(Context mContext, String table, String date) {
        ArrayList<ContentValues> valuesArrayList = new ArrayList<>();

        Cursor cursor = null;

        String wsql = (!date.isEmpty()) ? " WHERE regdate=?" : "";
        String[] args = (!date.isEmpty()) ? new String[]{date} : null;
        try {
            cursor = DbHelper.getConnection(mContext).rawQuery(" SELECT * FROM " + table + " " + wsql, args);
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    // Starts at 1, so column 0 is never copied. NULL and BLOB cells fall through
                    // the switch and leave no key.
                    for (int i = 1; i < cursor.getColumnCount(); i++) {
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
            Log.d("CalendayEntry", e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return valuesArrayList;
    }

    /**
     * Returns the field itself, which is null until a setter has run.
     */
    public ArrayList<Assets> getAssets() {
        return assets;
    }

    /**
     * Input is 1-based enum ordinals joined by ';', e.g. "1;3" gives values()[0] and values()[2].
     * Reordering or inserting Assets constants changes what stored strings mean. Null gives an
     * empty list. An empty string or a non-number throws NumberFormatException, and 0 or a value
     * past the last constant throws ArrayIndexOutOfBoundsException; either way the field is left
     * unchanged.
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
     * Elements are constant names. Only JSONException is caught per element. An unknown name
     * throws IllegalArgumentException and a non-string element throws ClassCastException out of
     * the method, leaving the field unchanged. Null gives an empty list.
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
     * Same encoding and failure cases as setAssets(String), indexing Moods.
     */
    public void setMoods(String stars) {
        ArrayList<Moods> moods = new ArrayList<>();
        if (stars != null) {
            ArrayList<String> arr = new ArrayList<>(Arrays.asList(stars.split(";")));
            for (String a : arr) {
                moods.add(Moods.values()[Integer.parseInt(a) - 1]);
            }
        }
        this.moods = moods;
    }

    /**
     * Same rules as setAssets(JSONArray), by Moods constant name.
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
     * Same encoding and failure cases as setAssets(String), indexing SkinProblems.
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
     * Same rules as setAssets(JSONArray), by SkinProblems constant name.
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
     * Same encoding and failure cases as setAssets(String), indexing Pains.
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
     * Same rules as setAssets(JSONArray), by Pains constant name.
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

    public JSONObject getJSONforGyn(Context mContext, CalendarEntryModel calendarEntryModel) throws JSONException {
        JSONObject json = new JSONObject();
        // Any failure, including a regdate that doesn't parse as yyyy-MM-dd, is logged. The object
        // is then returned holding only the keys put before the failure.
        try {
            // A new formatter on each call, because SimpleDateFormat keeps mutable parse state.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar rCal = Calendar.getInstance();
            rCal.setTime(f.parse(getRegdate()));
            // Midnight of regdate in the device's default time zone, in whole seconds; the
            // division drops the milliseconds.
            json.put("date", rCal.getTimeInMillis() / 1000L);
            json.put("temperature", (int) getTemperature() * 10);
            // True only when getPill() equals the PILL code.
            json.put("pill", getPill() == Pills.PILL.toInteger().intValue());
            // Any positive pain value counts as a spasm.
            json.put("spasm", getPain() > 0);
            // A null bleed is sent as 0.
            json.put("bleedingamount", getBleed() != null ? getBleed().intValue() : 0);
            ArrayList<String> txts = CalendarEntryModel.getNiceDescription(mContext, calendarEntryModel);
            // Lines are joined with newlines, and an empty list gives "".
            json.put("nicedescription", (!txts.isEmpty()) ? TextUtils.join("\n", txts) : "");
        } catch (Exception e) {
            Log.e("CalendayEntry", "getJSONforGyn: " + e.getLocalizedMessage());
        }
        return json;
    }
}
