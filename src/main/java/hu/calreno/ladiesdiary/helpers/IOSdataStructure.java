/*
 * Converts the app's stored state to one JSON object and back: doctor details, each reminder,
 * every calendar entry and the user settings. getData builds the object from Settings preferences
 * and the calendar entry store, and setData writes such an object back. On import, each section is
 * first reset to defaults by its init method and then filled by its set method when the key is
 * present, and the call to Settings.resetReminders comes last. Every reminder has a get/init/set
 * trio over the same Settings accessors. Date-times travel as "yyyy-MM-dd HH:mm" text, written by
 * getDateTimeHM and read by getCalendar.
 */
package hu.calreno.ladiesdiary.helpers;

import android.content.Context;
import android.text.TextUtils;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.ReminderFrequency;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import hu.calreno.ladiesdiary.enums.VaginalPain;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;
import hu.calreno.ladiesdiary.models.FlowSymptom;
import hu.calreno.ladiesdiary.models.VaginalSymptom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and the one static pattern field, so there is no per-instance state.
 * Every call reads or writes the shared Settings preferences and the calendar database through the
 * Context it is given.
 */
public final class IOSdataStructure {

    /**
     * The parse pattern used by getCalendar for every incoming date-time string. It is non-final
     * and static, so a change here affects every import path at once.
     */
    private static String format = "yyyy-MM-dd HH:mm";

    /**
     * Puts drData, calendarentries and settings unconditionally, and adds each reminder only when
     * its Settings flag is on. Both checked exceptions are caught and printed, and the object
     * built so far is returned. A failure in, say, getPeriodReminder therefore gives an object
     * with drData but without any key added after it, and the caller gets no error.
     */
    public static JSONObject getData(Context ctx) {
        JSONObject all = new JSONObject();
        try {
            all.put("drData", getDrData(ctx));
            // An absent reminder key is what setData treats as "reset to defaults". An exported
            // reminder is one whose flag was on when this check ran, and its own "enabled" field
            // reads the same flag again.
            if (Settings.isMenstruationReminder(ctx))
                all.put("periodReminder", getPeriodReminder(ctx));
            if (Settings.isCustomReminder(ctx))
                all.put("customReminder", getCustomReminder(ctx));
            if (Settings.isFibroidReminder(ctx))
                all.put("fibroidReminder", getFibroidReminder(ctx));
            if (Settings.isExamReminder(ctx))
                all.put("annualReminder", getExamReminder(ctx));
            if (Settings.isPillReminder(ctx))
                all.put("pillReminder", getPillReminder(ctx));
            if (Settings.isPatchReminder(ctx))
                all.put("patchReminder", getPatchReminder(ctx));
            if (Settings.isInjectionReminder(ctx))
                all.put("injectionReminder", getInjectionReminder(ctx));
            if (Settings.isRingReminder(ctx))
                all.put("ringReminder", getRingReminder(ctx));
            if (Settings.isRecepieReminder(ctx))
                all.put("prescReminder", getPrescReminder(ctx));
            // Calendar entries and settings follow the reminders and are exported whatever the
            // reminder flags are. An empty database gives an empty JSON array, not a missing key.
            all.put("calendarentries", getCalendarEntries(ctx));
            all.put("settings",getSettings(ctx));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return all;
    }

    /**
     * Builds the settings section from nested objects. gynAssistData is added only for a gyn
     * doctor type, and medicineSettigns.userMedicineType only when one of the medicine flags is
     * set. The other five sections are always added. Several values are sent as strings, and
     * setSettings parses them back with Integer.parseInt or Float.parseFloat.
     */
    public static JSONObject getSettings(Context ctx) throws JSONException {
        JSONObject all = new JSONObject();
        JSONObject gynSettings = new JSONObject();
        JSONObject appOptions = new JSONObject();
        JSONObject medSettings = new JSONObject();
        JSONObject userData = new JSONObject();
        JSONObject reminderSettings = new JSONObject();
        JSONObject funcSettings = new JSONObject();
        JSONObject cycleData = new JSONObject();

        // The doctor id is sent here only when the stored type is exactly "gyn". Any other type,
        // including the empty string written by initSettings, leaves gynAssistData out.
        if(Settings.getChoosenPrefString(ctx, "DOCTORTYPE").equals("gyn")){
            gynSettings.put("doctorId", Settings.getChoosenPrefString(ctx,"DOCTORID"));
            all.put("gynAssistData", gynSettings);
        }
        // Unit 0 is sent as true. setSettings maps true back to 0 and false to 1, so any stored
        // unit other than 0 comes back as 1 after a round trip.
        appOptions.put("isMetric",Settings.getUnit(ctx)==0);
        all.put("appOptions",appOptions);
        medSettings.put("fibroid",Settings.getChoosenPrefBool(ctx,"IC0_FIBROID"));
        medSettings.put("other",Settings.getChoosenPrefBool(ctx,"IC1_OTHER"));
        // The four checks run in order and each overwrites the same key. When several flags are
        // true the last one wins: pill and ring both on gives "4". When none is on, the key is
        // absent, and the import leaves all four flags false.
        if(Settings.getChoosenPrefBool(ctx,"IC2_PILL")){
            medSettings.put("userMedicineType","1");
        }
        if(Settings.getChoosenPrefBool(ctx,"IC3_PATCH")){
            medSettings.put("userMedicineType","2");
        }
        if(Settings.getChoosenPrefBool(ctx,"IC4_INJECTION")){
            medSettings.put("userMedicineType","3");
        }
        if(Settings.getChoosenPrefBool(ctx,"IC5_RING")){
            medSettings.put("userMedicineType","4");
        }
        // The key spelling "medicineSettigns" is the one setSettings looks up, so a change on one
        // side alone drops the medicine section on import.
        all.put("medicineSettigns", medSettings);
        userData.put("email",Settings.getChoosenPrefString(ctx,"USERDATA_EMAIL"));
        // Weight comes from CalendarEntryModel.getFirstWeight, not from a preference. setSettings
        // never reads weight back, so it only travels outward.
        userData.put("weight",String.valueOf(CalendarEntryModel.getFirstWeight(ctx)));
        userData.put("name",Settings.getChoosenPrefString(ctx,"USERDATA_USERNAME"));
        userData.put("height",String.valueOf(Settings.getHeight(ctx)));
        all.put("userData",userData);
        reminderSettings.put("fibroid",Settings.getChoosenPrefBool(ctx,"IC2_FIBROIDREMINDER"));
        reminderSettings.put("pill",Settings.getChoosenPrefBool(ctx,"IC5_PILLREMINDER"));
        reminderSettings.put("patch",Settings.getChoosenPrefBool(ctx,"IC6_PATCHREMINDER"));
        reminderSettings.put("injection",Settings.getChoosenPrefBool(ctx,"IC7_INJECTIONREMINDER"));
        reminderSettings.put("vaginalRing",Settings.getChoosenPrefBool(ctx,"IC8_RINGREMINDER"));
        reminderSettings.put("prescription",Settings.getChoosenPrefBool(ctx,"IC1_RECEPIEREMINDER"));
        all.put("reminderSettings",reminderSettings);
        funcSettings.put("mood",Settings.getChoosenPrefBool(ctx,"IC2_MOOD"));
        funcSettings.put("skinSymptoms",Settings.getChoosenPrefBool(ctx,"IC1_SKINPROBLEMS"));
        funcSettings.put("familyPlanner",Settings.getChoosenPrefBool(ctx,"IC5_FAMILYPLANNER"));
        funcSettings.put("pain",Settings.getChoosenPrefBool(ctx,"IC7_PAINANDSTRECH"));
        funcSettings.put("vaginalSymptoms",Settings.getChoosenPrefBool(ctx,"IC0_VAGINALPROBLEMS"));
        all.put("funcSettings",funcSettings);
        // The cycle numbers are sent as decimal strings. On import a non-numeric value in any of
        // them makes Integer.parseInt throw out of setData.
        cycleData.put("luthealPhase",String.valueOf(Settings.getLuteal(ctx)));
        cycleData.put("length",String.valueOf(Settings.getPeriodlength(ctx)));
        cycleData.put("bleedingLength",String.valueOf(Settings.getDrops(ctx)));
        // A plain boolean, read back with getBoolean into Settings.setPeriodStat.
        cycleData.put("calculateFromUserData",Settings.getPeriodStat(ctx));
        all.put("cycleData",cycleData);

        return all;
    }

    /**
     * Defaults applied before setSettings runs: luteal phase 14, period length 28, drops 0, unit
     * 0, empty doctor and user strings, and all feature and medicine flags off. Any section
     * missing from the imported settings object keeps these values. Any key missing inside a
     * present section throws instead.
     */
    private static void initSettings(Context ctx){
        Settings.setChoosenPrefString(ctx, "DOCTORTYPE", "");
        Settings.setChoosenPrefString(ctx, "DOCTORID", "");
        Settings.setUnit(ctx,0);
        Settings.setChoosenPrefBool(ctx,"IC0_FIBROID",false);
        Settings.setChoosenPrefBool(ctx,"IC1_OTHER",false);
        Settings.setChoosenPrefBool(ctx,"IC2_PILL",false);
        Settings.setChoosenPrefBool(ctx,"IC3_PATCH",false);
        Settings.setChoosenPrefBool(ctx,"IC4_INJECTION",false);
        Settings.setChoosenPrefBool(ctx,"IC5_RING",false);
        Settings.setChoosenPrefString(ctx,"USERDATA_EMAIL", "");
        Settings.setChoosenPrefString(ctx,"USERDATA_USERNAME", "");
        Settings.setHeight(ctx, 0);
        Settings.setChoosenPrefBool(ctx,"IC2_FIBROIDREMINDER",false);
        Settings.setChoosenPrefBool(ctx,"IC5_PILLREMINDER",false);
        Settings.setChoosenPrefBool(ctx,"IC6_PATCHREMINDER",false);
        Settings.setChoosenPrefBool(ctx,"IC7_INJECTIONREMINDER",false);
        Settings.setChoosenPrefBool(ctx,"IC8_RINGREMINDER",false);
        Settings.setChoosenPrefBool(ctx,"IC1_RECEPIEREMINDER",false);
        Settings.setChoosenPrefBool(ctx,"IC2_MOOD",false);
        Settings.setChoosenPrefBool(ctx,"IC1_SKINPROBLEMS",false);
        Settings.setChoosenPrefBool(ctx,"IC5_FAMILYPLANNER",false);
        Settings.setChoosenPrefBool(ctx,"IC7_PAINANDSTRECH",false);
        Settings.setChoosenPrefBool(ctx,"IC0_VAGINALPROBLEMS",false);
        Settings.setLuteal(ctx,14);
        Settings.setPeriodlength(ctx,28);
        Settings.setDrops(ctx,0);
        Settings.setPeriodStat(ctx,false);
    }

    /**
     * Each top-level section is optional. Inside a section, getBoolean and getString throw
     * JSONException for a missing key, and that exception aborts the rest of setData. Sections
     * applied before the throw stay written.
     */
    private static void setSettings(Context ctx, JSONObject settings) throws JSONException {
        if(settings.has("gynAssistData")){
            if(settings.getJSONObject("gynAssistData").has("doctorId")){
                // Integer.valueOf throws NumberFormatException for a non-numeric id such as "",
                // and that is not one of the exceptions setData declares. An id of "0" or below
                // leaves DOCTORTYPE and DOCTORID empty, as initSettings set them.
                if(Integer.valueOf(settings.getJSONObject("gynAssistData").getString("doctorId"))>0){
                    Settings.setChoosenPrefString(ctx, "DOCTORTYPE", "gyn");
                    Settings.setChoosenPrefString(ctx, "DOCTORID", settings.getJSONObject("gynAssistData").getString("doctorId"));
                }
            }
        }
        if(settings.has("appOptions")){
            // getBoolean throws when appOptions lacks isMetric.
            Settings.setUnit(ctx,settings.getJSONObject("appOptions").getBoolean("isMetric")?0:1);
        }
        if(settings.has("medicineSettigns")){
            JSONObject medSettings = settings.getJSONObject("medicineSettigns");
            Settings.setChoosenPrefBool(ctx,"IC0_FIBROID",medSettings.getBoolean("fibroid"));
            Settings.setChoosenPrefBool(ctx,"IC1_OTHER",medSettings.getBoolean("other"));
            // Sets one flag at most. Values outside 1–4 match no case and leave all four flags
            // false, as initSettings left them. This mirrors the last-wins choice made in
            // getSettings.
            if(medSettings.has("userMedicineType")){
                switch (Integer.valueOf(medSettings.getString("userMedicineType"))){
                    case 1:
                        Settings.setChoosenPrefBool(ctx,"IC2_PILL",true);
                        break;
                    case 2:
                        Settings.setChoosenPrefBool(ctx,"IC3_PATCH",true);
                        break;
                    case 3:
                        Settings.setChoosenPrefBool(ctx,"IC4_INJECTION",true);
                        break;
                    case 4:
                        Settings.setChoosenPrefBool(ctx,"IC5_RING",true);
                        break;
                }
            }
        }
        if(settings.has("userData")){
            JSONObject userData = settings.getJSONObject("userData");
            Settings.setChoosenPrefString(ctx,"USERDATA_EMAIL", userData.getString("email"));
            Settings.setChoosenPrefString(ctx,"USERDATA_USERNAME", userData.getString("name"));
            // An empty or missing height keeps the 0 written by initSettings. Text that is not a
            // float makes Float.parseFloat throw.
            if(userData.has("height") && !userData.getString("height").isEmpty()){
                Settings.setHeight(ctx, Float.parseFloat(userData.getString("height")));
            }
        }
        // All six reminder flags must be present once this section exists. A missing one throws
        // before the remaining flags are written.
        if(settings.has("reminderSettings")){
            JSONObject reminderSettings = settings.getJSONObject("reminderSettings");
            Settings.setChoosenPrefBool(ctx,"IC2_FIBROIDREMINDER",reminderSettings.getBoolean("fibroid"));
            Settings.setChoosenPrefBool(ctx,"IC5_PILLREMINDER",reminderSettings.getBoolean("pill"));
            Settings.setChoosenPrefBool(ctx,"IC6_PATCHREMINDER",reminderSettings.getBoolean("patch"));
            Settings.setChoosenPrefBool(ctx,"IC7_INJECTIONREMINDER",reminderSettings.getBoolean("injection"));
            Settings.setChoosenPrefBool(ctx,"IC8_RINGREMINDER",reminderSettings.getBoolean("vaginalRing"));
            Settings.setChoosenPrefBool(ctx,"IC1_RECEPIEREMINDER",reminderSettings.getBoolean("prescription"));
        }
        if(settings.has("funcSettings")){
            JSONObject funcSettings = settings.getJSONObject("funcSettings");
            Settings.setChoosenPrefBool(ctx,"IC2_MOOD",funcSettings.getBoolean("mood"));
            Settings.setChoosenPrefBool(ctx,"IC1_SKINPROBLEMS", funcSettings.getBoolean("skinSymptoms"));
            Settings.setChoosenPrefBool(ctx,"IC5_FAMILYPLANNER",funcSettings.getBoolean("familyPlanner"));
            Settings.setChoosenPrefBool(ctx,"IC7_PAINANDSTRECH", funcSettings.getBoolean("pain"));
            Settings.setChoosenPrefBool(ctx,"IC0_VAGINALPROBLEMS",funcSettings.getBoolean("vaginalSymptoms"));
        }
        // Expects the four keys written by getSettings. The three numbers must parse as int. "28"
        // gives a period length of 28, and "28.0" would throw.
        if(settings.has("cycleData")){
            JSONObject cycleData = settings.getJSONObject("cycleData");
            Settings.setLuteal(ctx, Integer.parseInt(cycleData.getString("luthealPhase")));
            Settings.setPeriodlength(ctx, Integer.parseInt(cycleData.getString("length")));
            Settings.setDrops(ctx, Integer.parseInt(cycleData.getString("bleedingLength")));
            Settings.setPeriodStat(ctx,cycleData.getBoolean("calculateFromUserData"));
        }
    }

    /**
     * Copies six doctor preferences into fixed JSON names: DOCTORTIME goes out as "open" and
     * DOCTORPLACE as "institute". Values are copied as stored, without any check.
     */
    public static JSONObject getDrData(Context ctx) throws JSONException {
        JSONObject dr = new JSONObject();
        dr.put("email", Settings.getChoosenPrefString(ctx, "DOCTORMAIL"));
        dr.put("phone", Settings.getChoosenPrefString(ctx, "DOCTORPHONE"));
        dr.put("id", Settings.getChoosenPrefString(ctx, "DOCTORID"));
        dr.put("name", Settings.getChoosenPrefString(ctx, "DOCTORNAME"));
        dr.put("open", Settings.getChoosenPrefString(ctx, "DOCTORTIME"));
        dr.put("institute", Settings.getChoosenPrefString(ctx, "DOCTORPLACE"));
        return dr;
    }

    /**
     * Blanks all six doctor fields, so an import without drData, or with only some of its keys,
     * leaves no doctor details from before the import.
     */
    private static void initDrData(Context ctx){
        Settings.setChoosenPrefString(ctx, "DOCTORMAIL", "");
        Settings.setChoosenPrefString(ctx, "DOCTORPHONE", "");
        Settings.setChoosenPrefString(ctx, "DOCTORID", "");
        Settings.setChoosenPrefString(ctx, "DOCTORNAME", "");
        Settings.setChoosenPrefString(ctx, "DOCTORTIME", "");
        Settings.setChoosenPrefString(ctx, "DOCTORPLACE", "");
    }

    /**
     * Each key is optional and is written only when present. Absent keys keep the empty string
     * from initDrData.
     */
    private static void setDrData(Context ctx, JSONObject data) throws JSONException {
        if(data.has("email"))Settings.setChoosenPrefString(ctx, "DOCTORMAIL", data.getString("email"));
        if(data.has("phone"))Settings.setChoosenPrefString(ctx, "DOCTORPHONE", data.getString("phone"));
        // DOCTORID is also cleared later by initSettings. The id written here survives setData
        // only when the settings section carries a gynAssistData doctorId above 0, which rewrites
        // it.
        if(data.has("id"))Settings.setChoosenPrefString(ctx, "DOCTORID", data.getString("id"));
        if(data.has("name"))Settings.setChoosenPrefString(ctx, "DOCTORNAME", data.getString("name"));
        if(data.has("open"))Settings.setChoosenPrefString(ctx, "DOCTORTIME", data.getString("open"));
        if(data.has("institute"))Settings.setChoosenPrefString(ctx, "DOCTORPLACE", data.getString("institute"));
    }

    /**
     * "userSaved" is a constant true. The fire date is the next period reminder time from
     * Settings.calculatePeriodNxtReminder, formatted by getDateTimeHM. That call is what makes
     * this method declare ParseException.
     */
    public static JSONObject getPeriodReminder(Context ctx) throws JSONException, ParseException {
        JSONObject pr = new JSONObject();
        pr.put("userSaved", true);
        pr.put("enabled", Settings.isMenstruationReminder(ctx));
        // Sent as a string. setPeriodReminder reads it back with Integer.valueOf.
        pr.put("remindDaysBefore", String.valueOf(Settings.getMenstruationReminderDays(ctx)));
        pr.put("fireDate", getDateTimeHM(ctx, Settings.calculatePeriodNxtReminder(ctx)));
        return pr;
    }

    /**
     * Days-before -1 and time 0 are the reset values. The original and last fire times are zeroed
     * too, so no earlier schedule remains.
     */
    private static void initPeriodReminder(Context ctx){
        Settings.setMenstruationReminder(ctx, false);
        Settings.setMenstruationReminderDays(ctx,-1);
        Settings.setMenstruationReminderTime(ctx, 0);
        Settings.setMenstruationOriginalTime(ctx,0L);
        Settings.setMenstruationReminderLstTime(ctx,0L);
    }

    /**
     * Everything hinges on "enabled". Once it is present, remindDaysBefore and fireDate are
     * required, and a missing one throws before the time is stored.
     */
    private static void setPeriodReminder(Context ctx, JSONObject data) throws JSONException {
        if(data.has("enabled")){
            Settings.setMenstruationReminder(ctx, data.getBoolean("enabled"));
            Settings.setMenstruationReminderDays(ctx,Integer.valueOf(data.getString("remindDaysBefore")));
            // Only the clock part of fireDate is kept. "yyyy-MM-dd HH:mm" splits at the space to
            // "HH:mm", and "08:30" becomes 8*60+30 = 510 minutes of the day. The date part is
            // thrown away, and a string with no space makes index [1] throw.
            String timeS = data.getString("fireDate").split(" ")[1];
            String[] hms = timeS.split(":");
            int time = Integer.parseInt(hms[0])*60+Integer.parseInt(hms[1]);
            Settings.setMenstruationReminderTime(ctx, time);
            // Zeroing both timestamps after an import starts the reminder schedule again from the
            // imported values. Every set method below does the same.
            Settings.setMenstruationOriginalTime(ctx,0L);
            Settings.setMenstruationReminderLstTime(ctx,0L);
        }
    }

    /**
     * The period is derived from the stored repetition index. Export looks it up with
     * values()[index] and sends the constant name without its FREQ_ prefix, in lower case. Import
     * uppercases it, adds FREQ_ back and stores toInteger().
     */
    public static JSONObject getCustomReminder(Context ctx) throws JSONException {
        JSONObject cr = new JSONObject();
        cr.put("userSaved", true);
        cr.put("enabled", Settings.isCustomReminder(ctx));
        cr.put("fireDate", getDateTimeHM(ctx, Settings.getCustomReminderTime(ctx)));
        cr.put("customNotificationName", Settings.getCustomReminderName(ctx));
        cr.put("note", Settings.getCustomReminderMsg(ctx));
        // An index outside ReminderFrequency.values() throws ArrayIndexOutOfBoundsException here.
        // getData does not catch that exception.
        cr.put("period", ReminderFrequency.values()[Settings.getCustomReminderRep(ctx)].name().replace("FREQ_","").toLowerCase());
        return cr;
    }

    private static void initCustomReminder(Context ctx){
        Settings.setCustomReminder(ctx, false);
        Settings.setCustomReminderTime(ctx, 0L);
        Settings.setCustomReminderName(ctx, "");
        Settings.setCustomReminderMsg(ctx, "");
        Settings.setCustomReminderRep(ctx, 0);
        Settings.setCustomReminderOriginalTime(ctx,0L);
        Settings.setCustomReminderLstTime(ctx,0L);
    }

    /**
     * Stores the enabled flag, the period and the parsed fireDate, then lets
     * Settings.getNxtCustomReminder project the next time from them. The name and note are stored
     * last.
     */
    private static void setCustomReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setCustomReminder(ctx, data.getBoolean("enabled"));
            // Enum.valueOf throws IllegalArgumentException for a period name with no matching
            // FREQ_ constant.
            Settings.setCustomReminderRep(ctx, ReminderFrequency.valueOf("FREQ_"+data.getString("period").toUpperCase()).toInteger());
            // The parsed fireDate must be stored before getNxtCustomReminder is called, because
            // the result is checked against now on the next lines.
            Settings.setCustomReminderTime(ctx,getCalendar(data.getString("fireDate")).getTimeInMillis());
            long next = Settings.getNxtCustomReminder(ctx);
            // A next time still in the past turns the reminder off and leaves the stored time at
            // the imported fireDate. Otherwise the projected time replaces it.
            if (next < System.currentTimeMillis())
                Settings.setCustomReminder(ctx, false);
            else
                Settings.setCustomReminderTime(ctx, next);
            Settings.setCustomReminderName(ctx, data.getString("customNotificationName"));
            Settings.setCustomReminderMsg(ctx, data.getString("note"));
            Settings.setCustomReminderOriginalTime(ctx,0L);
            Settings.setCustomReminderLstTime(ctx,0L);
        }
    }

    /**
     * "period" is always "daily", and setFibroidReminder never reads it. Start, end and next fire
     * times are each formatted with getDateTimeHM.
     */
    public static JSONObject getFibroidReminder(Context ctx) throws JSONException {
        JSONObject fr = new JSONObject();
        fr.put("userSaved", true);
        fr.put("enabled", Settings.isFibroidReminder(ctx));
        fr.put("fireDate", getDateTimeHM(ctx, Settings.getFibroidReminderNxtTime(ctx)));
        fr.put("startDate", getDateTimeHM(ctx, Settings.getFibroidReminderStart(ctx)));
        fr.put("endDate", getDateTimeHM(ctx, Settings.getFibroidReminderEnd(ctx)));
        fr.put("period", "daily");
        return fr;
    }

    private static void initFibroidReminder(Context ctx){
        Settings.setFibroidReminder(ctx, false);
        Settings.setFibroidReminderStart(ctx,0L);
        Settings.setFibroidReminderEnd(ctx,0L);
        Settings.setFibroidReminderTime(ctx, 0);
        Settings.setFibroidReminderNxtTime(ctx,0L);
        Settings.setFibroidReminderOriginalTime(ctx, 0L);
        Settings.setFibroidReminderLstTime(ctx, 0L);
    }

    /**
     * Stores the start and end dates, turns the reminder off when the end is already past, then
     * builds the first fire time from the start date plus the clock time of fireDate.
     */
    private static void setFibroidReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setFibroidReminder(ctx, data.getBoolean("enabled"));
            Settings.setFibroidReminderStart(ctx,getCalendar(data.getString("startDate")).getTimeInMillis());
            Settings.setFibroidReminderEnd(ctx,getCalendar(data.getString("endDate")).getTimeInMillis());
            // Disabling here does not stop the method. The time fields below are still written,
            // and the next-reminder check can also turn the reminder off.
            if(getCalendar(data.getString("endDate")).getTimeInMillis()<System.currentTimeMillis())
                Settings.setFibroidReminder(ctx, false);
            String timeS = data.getString("fireDate").split(" ")[1];
            String[] hms = timeS.split(":");
            // Same clock extraction as the period reminder: "21:15" gives 21*60+15 = 1275 minutes.
            int time = Integer.parseInt(hms[0])*60+Integer.parseInt(hms[1]);
            Settings.setFibroidReminderTime(ctx, time);
            // Adds minutes*60*1000 to the start instant. With 1275 minutes that is 76,500,000 ms.
            // The product is int arithmetic, and the largest value, 1439 minutes, gives
            // 86,340,000, which fits in an int.
            Settings.setFibroidReminderNxtTime(ctx,Settings.getFibroidReminderStart(ctx)+Settings.getFibroidReminderTime(ctx)*60*1000);
            // A result of 0 from Settings.getFibroidNxtReminder turns the reminder off and keeps
            // the seed time from the line above. Any other value replaces it.
            long next = Settings.getFibroidNxtReminder(ctx);
            if (next == 0L)
                Settings.setFibroidReminder(ctx, false);
            else
                Settings.setFibroidReminderNxtTime(ctx, next);
            Settings.setFibroidReminderOriginalTime(ctx, 0L);
            Settings.setFibroidReminderLstTime(ctx, 0L);
        }
    }

    /**
     * "period" is sent as the constant "yearly" and is not read back. The fire date is the stored
     * next exam time.
     */
    public static JSONObject getExamReminder(Context ctx) throws JSONException {
        JSONObject er = new JSONObject();
        er.put("userSaved", true);
        er.put("enabled", Settings.isExamReminder(ctx));
        er.put("remindDaysBefore", String.valueOf(Settings.getExamReminderBefore(ctx)));
        er.put("fireDate", getDateTimeHM(ctx, Settings.getExamReminderNext(ctx)));
        er.put("period", "yearly");
        return er;
    }

    private static void initExamReminder(Context ctx){
        Settings.setExamReminder(ctx, false);
        Settings.setExamReminderBefore(ctx, 0);
        Settings.setExamReminderNext(ctx,0L);
        Settings.setExamReminderOriginalTime(ctx,0L);
        Settings.setExamReminderLstTime(ctx,0L);
    }

    private static void setExamReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setExamReminder(ctx, data.getBoolean("enabled"));
            Settings.setExamReminderBefore(ctx, Integer.valueOf(data.getString("remindDaysBefore")));
            // The imported fireDate is stored first, then replaced by Settings.getExamNxtReminder.
            // The two calls must stay in this order for that call to run after the imported time
            // is in place.
            Settings.setExamReminderNext(ctx,getCalendar(data.getString("fireDate")).getTimeInMillis());
            Settings.setExamReminderNext(ctx, Settings.getExamNxtReminder(ctx));
            Settings.setExamReminderOriginalTime(ctx,0L);
            Settings.setExamReminderLstTime(ctx,0L);
        }
    }

    /**
     * Converts the stored pill position into a number within the box plus a phase flag from
     * getActPillType. For type 0, position 5 gives phase 0 and "6", and position 23 gives phase 1
     * and "3". setPillReminder reverses both cases.
     */
    public static JSONObject getPillReminder(Context ctx) throws JSONException {
        JSONObject pr = new JSONObject();
        pr.put("userSaved", true);
        int pillPos = Settings.getPillNum(ctx);
        int actPillType = getActPillType(Settings.getPillReminderType(ctx), pillPos);
        // Phase 0 counts from 1, so stored position p is sent as p+1. Phase 1 subtracts 20, so 23
        // becomes 3.
        if(actPillType<1)
            pr.put("actPillNumInBox", String.valueOf(pillPos+1));
        else
            pr.put("actPillNumInBox", String.valueOf(pillPos-20));
        pr.put("pillName", Settings.getPillReminderName(ctx));
        pr.put("enabled", Settings.isPillReminder(ctx));
        pr.put("pillType", String.valueOf(Settings.getPillReminderType(ctx)));
        // getActPillType is called again with the same arguments and returns the same value. It is
        // put as an int, while pillType goes out as a string. setPillReminder reads it with
        // getString, which accepts either.
        pr.put("actPillType", getActPillType(Settings.getPillReminderType(ctx), pillPos));
        pr.put("fireDate", getDateTimeHM(ctx, Settings.getPillReminderNxtTime(ctx)));
        return pr;
    }

    /**
     * Type -1 is the reset value. getActPillType returns 0 for it, so a reset reminder exports as
     * phase 0.
     */
    private static void initPillReminder(Context ctx){
        Settings.setPillReminder(ctx, false);
        Settings.setPillReminderPill(ctx, 0);
        Settings.setPillReminderName(ctx, "");
        Settings.setPillReminderType(ctx,-1);
        Settings.setPillReminderTime(ctx, 0);
        Settings.setPillReminderStartTime(ctx,0L);
        Settings.setPillReminderOriginalTime(ctx, 0L);
        Settings.setPillReminderLstTime(ctx, 0L);
    }

    /**
     * Restores the position, name, type and clock time, sets the next fire time to fireDate
     * itself, then works out a start date back from fireDate. The stored position is finally
     * forced to 1.
     */
    private static void setPillReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setPillReminder(ctx, data.getBoolean("enabled"));
            // Inverse of the export. Phase 0 with number 6 stores 5, and phase 1 with number 3
            // stores 23. getInt also accepts a numeric string such as "6".
            if(Integer.valueOf(data.getString("actPillType"))<1)
                Settings.setPillReminderPill(ctx,data.getInt("actPillNumInBox")-1);
            else
                Settings.setPillReminderPill(ctx,data.getInt("actPillNumInBox")+20);
            Settings.setPillReminderName(ctx, data.getString("pillName"));
            Settings.setPillReminderType(ctx, Integer.valueOf(data.getString("pillType")));
            String timeS = data.getString("fireDate").split(" ")[1];
            String[] hms = timeS.split(":");
            int time = Integer.parseInt(hms[0])*60+Integer.parseInt(hms[1]);
            Settings.setPillReminderTime(ctx, time);
            Settings.setPillReminderNxtTime(ctx,getCalendar(data.getString("fireDate")).getTimeInMillis());
            Calendar startDate = getCalendar(data.getString("fireDate"));
            // In phase 0 the start date moves back (stored position - 1) days. A stored 5 gives a
            // start four days before fireDate. In phase 1 it moves back a fixed 27 days.
            if(Integer.valueOf(data.getString("actPillType"))<1)
                startDate.add(Calendar.DAY_OF_YEAR,(Settings.getPillReminderPill(ctx)-1)*-1);
            else
                startDate.add(Calendar.DAY_OF_YEAR, -27);
            // The position is overwritten with 1 only after the start date has been computed from
            // it. Moving this line above the start-date calculation changes the result.
            Settings.setPillReminderPill(ctx,1);
            Settings.setPillReminderStartTime(ctx, startDate.getTimeInMillis());
            Settings.setPillReminderOriginalTime(ctx, 0L);
            Settings.setPillReminderLstTime(ctx, 0L);
        }
    }

    /**
     * Moves the next patch time back seven days for each step above 1. Type 3 gives a fireDate
     * fourteen days earlier, and types 0 and 1 leave it unchanged. setPatchReminder treats this
     * fireDate as the start with type 1.
     */
    public static JSONObject getPatchReminder(Context ctx) throws JSONException {
        JSONObject pr = new JSONObject();
        pr.put("userSaved", true);
        pr.put("enabled", Settings.isPatchReminder(ctx));
        long startDate = Settings.getPatchReminderNxtTime(ctx);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(startDate);
        int type = Settings.getPatchReminderNxtType(ctx);
        while(type>1){
            date.add(Calendar.DAY_OF_YEAR, -7);
            type--;
        }
        pr.put("fireDate", getDateTimeHM(ctx, date.getTimeInMillis()));
        pr.put("remindDaysBefore", String.valueOf(Settings.getPatchReminderBefore(ctx)));
        // Fixed cycle values sent as strings. setPatchReminder reads none of them back.
        pr.put("periodDaysOnRepeat","3");
        pr.put("periodDaysOff","7");
        pr.put("periodDaysOn","7");
        return pr;
    }

    private static void initPatchReminder(Context ctx){
        Settings.setPatchReminder(ctx, false);
        Settings.setPatchReminderStart(ctx, 0L);
        Settings.setPatchReminderBefore(ctx, 0);
        Settings.setPatchReminderNxtTime(ctx,0L);
        Settings.setPatchReminderNxtType(ctx,0);
        Settings.setPatchReminderLstTime(ctx,0L);
        Settings.setPatchReminderOriginalTime(ctx, 0L);
    }

    /**
     * Seeds start, type 1 and next time with the same fireDate, zeroes the last and original
     * times, and then replaces the next time with Settings.getPatchNxtReminder. Every field is
     * written before that call.
     */
    private static void setPatchReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setPatchReminder(ctx, data.getBoolean("enabled"));
            long time = getCalendar(data.getString("fireDate")).getTimeInMillis();
            Settings.setPatchReminderStart(ctx,time);
            Settings.setPatchReminderNxtType(ctx, 1);
            Settings.setPatchReminderNxtTime(ctx, time);
            Settings.setPatchReminderBefore(ctx, Integer.valueOf(data.getString("remindDaysBefore")));
            Settings.setPatchReminderLstTime(ctx, 0L);
            Settings.setPatchReminderOriginalTime(ctx, 0L);
            Settings.setPatchReminderNxtTime(ctx, Settings.getPatchNxtReminder(ctx));
        }
    }

    /**
     * "repetionWeeks" is a constant "12", sent for the other side and not read on import.
     */
    private static JSONObject getInjectionReminder(Context ctx) throws JSONException {
        JSONObject ir = new JSONObject();
        ir.put("userSaved", true);
        ir.put("enabled", Settings.isInjectionReminder(ctx));
        ir.put("fireDate", getDateTimeHM(ctx, Settings.getInjectionNxtReminder(ctx)));
        ir.put("remindDaysBefore", String.valueOf(Settings.getInjectionReminderBefore(ctx)));
        ir.put("repetionWeeks", "12");
        return ir;
    }

    private static void initInjectionReminder(Context ctx){
        Settings.setInjectionReminder(ctx, false);
        Settings.setInjectionReminderNext(ctx,0L);
        Settings.setInjectionReminderBefore(ctx, 0);
        Settings.setInjectionReminderLstTime(ctx,0L);
        Settings.setInjectionReminderOriginalTime(ctx, 0L);
    }

    /**
     * Uses the imported fireDate when it lies in the future. Otherwise the next time comes from
     * Settings.getInjectionNxtReminder.
     */
    private static void setInjectionReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setInjectionReminder(ctx, data.getBoolean("enabled"));
            long time = getCalendar(data.getString("fireDate")).getTimeInMillis();
            // When setData reaches this line, initInjectionReminder has just stored 0 as the next
            // time, and the imported value is written only on the next line.
            // getInjectionNxtReminder therefore runs on reset state.
            if(time<System.currentTimeMillis())
                time = Settings.getInjectionNxtReminder(ctx);
            Settings.setInjectionReminderNext(ctx,time);
            Settings.setInjectionReminderBefore(ctx, Integer.valueOf(data.getString("remindDaysBefore")));
            Settings.setInjectionReminderLstTime(ctx,0L);
            Settings.setInjectionReminderOriginalTime(ctx, 0L);
        }
    }

    /**
     * The fire date here is the stored ring start, not a computed next time. The 21-in and 7-out
     * day counts are fixed strings that are not read back.
     */
    private static JSONObject getRingReminder(Context ctx) throws JSONException {
        JSONObject rr = new JSONObject();
        rr.put("userSaved", true);
        rr.put("enabled", Settings.isRingReminder(ctx));
        rr.put("fireDate", getDateTimeHM(ctx, Settings.getRingReminderStart(ctx)));
        rr.put("remindDaysBefore",String.valueOf(Settings.getRingReminderBefore(ctx)));
        rr.put("periodDaysIn","21");
        rr.put("periodDaysOut","7");
        return rr;
    }

    private static void initRingReminder(Context ctx){
        Settings.setRingReminder(ctx, false);
        Settings.setRingReminderStart(ctx, 0L);
        Settings.setRingReminderBefore(ctx, 0);
        Settings.setRingReminderRange(ctx,0L);
        Settings.setRingReminderLstTime(ctx,0L);
        Settings.setRingReminderOriginalTime(ctx, 0L);
    }

    private static void setRingReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setRingReminder(ctx, data.getBoolean("enabled"));
            long time = getCalendar(data.getString("fireDate")).getTimeInMillis();
            Settings.setRingReminderStart(ctx,time);
            // getInt accepts the numeric string that getRingReminder writes, so "3" is read as 3.
            Settings.setRingReminderBefore(ctx, data.getInt("remindDaysBefore"));
            // 21 days is 1,814,400,000 ms. TimeUnit returns a long, so no int overflow happens.
            Settings.setRingReminderRange(ctx,TimeUnit.DAYS.toMillis(21));
            // A past start is moved forward by Settings.getRingNxtReminder once the range and
            // start are stored. A future start is kept as imported.
            if (time < System.currentTimeMillis())
                Settings.setRingReminderStart(ctx, Settings.getRingNxtReminder(ctx));
            Settings.setRingReminderLstTime(ctx,0L);
            Settings.setRingReminderOriginalTime(ctx, 0L);
        }
    }

    /**
     * Uses the same period encoding as the custom reminder: the repetition index becomes a FREQ_
     * constant name, without the prefix and in lower case.
     */
    private static JSONObject getPrescReminder(Context ctx) throws JSONException {
        JSONObject pr = new JSONObject();
        pr.put("userSaved", true);
        pr.put("enabled", Settings.isRecepieReminder(ctx));
        pr.put("fireDate", getDateTimeHM(ctx, Settings.getRecepieReminderTime(ctx)));
        pr.put("title", Settings.getRecepieReminderName(ctx));
        pr.put("note", Settings.getRecepieReminderMsg(ctx));
        pr.put("period", ReminderFrequency.values()[Settings.getRecepieReminderRep(ctx)].name().replace("FREQ_","").toLowerCase());
        return pr;
    }

    private static void initPrescReminder(Context ctx){
        Settings.setRecepieReminder(ctx, false);
        Settings.setRecepieReminderTime(ctx,0L);
        Settings.setRecepieReminderRep(ctx, 0);
        Settings.setRecepieReminderName(ctx, "");
        Settings.setRecepieReminderMsg(ctx, "");
        Settings.setRecepieReminderLstTime(ctx,0L);
        Settings.setRecepieReminderOriginalTime(ctx, 0L);
    }

    /**
     * Stores fireDate and period, then steps the time forward until it is no longer in the past.
     * After that the title and note are stored.
     */
    private static void setPrescReminder(Context ctx, JSONObject data) throws JSONException, ParseException {
        if(data.has("enabled")){
            Settings.setRecepieReminder(ctx, data.getBoolean("enabled"));
            long time = getCalendar(data.getString("fireDate")).getTimeInMillis();
            Settings.setRecepieReminderTime(ctx,time);
            Settings.setRecepieReminderRep(ctx, ReminderFrequency.valueOf("FREQ_" + data.getString("period").toUpperCase()).toInteger());
            // Each pass asks Settings.getRecepieNxtReminder for the next time and stores it. When
            // that call returns the time already stored, nothing can advance, so the reminder is
            // turned off and the loop ends instead of spinning forever. When the reminder is
            // disabled this way, the stored time remains in the past.
            while (time < System.currentTimeMillis()) {
                time = Settings.getRecepieNxtReminder(ctx);
                if (time == Settings.getRecepieReminderTime(ctx)) {
                    Settings.setRecepieReminder(ctx, false);
                    break;
                }
                Settings.setRecepieReminderTime(ctx, time);
            }
            Settings.setRecepieReminderName(ctx, data.getString("title"));
            Settings.setRecepieReminderMsg(ctx, data.getString("note"));
            Settings.setRecepieReminderLstTime(ctx,0L);
            Settings.setRecepieReminderOriginalTime(ctx, 0L);
        }
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added. January goes out as 1, matching the MM field
     * that getCalendar parses. The layout comes from a string resource, so it can follow the
     * device language, and it uses the default time zone.
     */
    public static String getDateTimeHM(Context ctx, long time) {
        Calendar uday = Calendar.getInstance();
        uday.setTimeInMillis(time);

        // Six values are passed in year, month, day, hour, minute, second order. The resource
        // decides how they are laid out.
        String dtt = String.format(ctx.getString(R.string.LD439), uday.get(Calendar.YEAR), uday.get(Calendar.MONTH) + 1, uday.get(Calendar.DAY_OF_MONTH), uday.get(Calendar.HOUR_OF_DAY), uday.get(Calendar.MINUTE), uday.get(Calendar.SECOND));
        // drop the trailing seconds
        dtt = dtt.substring(0, dtt.length() - 3);
        return dtt;
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter is shared between calls. parse
     * reads the leading match and ignores trailing text. Default lenient parsing rolls over
     * out-of-range fields, so month 13 becomes January of the next year. Text that does not match
     * throws ParseException.
     */
    public static Calendar getCalendar(String date) throws ParseException {
        Date t;
        Calendar uday = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        t = sdf.parse(date);
        uday.setTime(t);
        return uday;
    }

    /**
     * Produces one JSON object per database row, with five sub-objects for moods, pains, vaginal
     * symptoms, skin and bleeding. The symptom lists become one boolean per known enum value, and
     * enum-valued fields become their toInteger codes as strings.
     */
    public static JSONArray getCalendarEntries(Context ctx) throws JSONException {
        JSONArray array = new JSONArray();
        ArrayList<CalendarEntryModel> models = DbHelper.getEntriesWhere(ctx,"1");
        for(CalendarEntryModel item : models){
            JSONObject data = new JSONObject();
            data.put("userSaved",true);

            data.put("firstDay", item.getFirstday()==1);
            // The medicine is a single int per entry, so at most one of the five medicine booleans
            // is true.
            data.put("vaginalRing", item.getPill()== Pills.RING.toInteger());
            // The stored date gets " 0:00" appended to look like a date-time. setCalendarEntries
            // keeps only the text before the first space.
            data.put("date", item.getRegdate() + " 0:00");
            data.put("measuredOvulation", item.getOvulation()==1);
            data.put("intercourse", item.getIntercourse()==1);
            data.put("temperature", String.valueOf(item.getTemperature()));
            data.put("weight", String.valueOf(item.getWeight()));
            data.put("injection", item.getPill()==Pills.INJECTION.toInteger());
            data.put("patch", item.getPill()==Pills.PATCH.toInteger());
            data.put("pain", String.valueOf(item.getPain()));
            data.put("pill", item.getPill()==Pills.PILL.toInteger());
            data.put("fibroidPill", item.getPill()==Pills.FIBROID.toInteger());
            data.put("note", item.getCmt());
            data.put("otherMedicine", item.getOther_pill());

            // The JSON names do not always match the enums: FRET goes out as excitement, TENSION
            // as stress, HUNGRINESS as bulimia and FATIGUE as tiredness. setCalendarEntries uses
            // the same pairs.
            ArrayList<Moods> moods = item.getMoods();
            JSONObject moodSymptom = new JSONObject();
            moodSymptom.put("crying", moods.contains(Moods.CRYING));
            moodSymptom.put("excitement", moods.contains(Moods.FRET));
            moodSymptom.put("deconcentration", moods.contains(Moods.DECONCENTRATION));
            moodSymptom.put("depression", moods.contains(Moods.DEPRESSION));
            moodSymptom.put("lackOfApetite", moods.contains(Moods.LACK_OF_APETITE));
            moodSymptom.put("stress", moods.contains(Moods.TENSION));
            moodSymptom.put("irritability", moods.contains(Moods.IRRITABILITY));
            moodSymptom.put("nervousness", moods.contains(Moods.NERVOUSNESS));
            moodSymptom.put("bulimia", moods.contains(Moods.HUNGRINESS));
            moodSymptom.put("tiredness", moods.contains(Moods.FATIGUE));

            data.put("moodSymptom", moodSymptom);

            // Pairs to note: LOWER_ABDOMINAL_STRAIN is abdominalDistension, BREAST_STRAIN is
            // chestTightness and BREAST_PAIN is chestPain. Pain enum values missing from this list
            // are not exported.
            ArrayList<Pains> pains = item.getOtherSymptoms();
            JSONObject painSymptom = new JSONObject();
            painSymptom.put("abdominalDistension", pains.contains(Pains.LOWER_ABDOMINAL_STRAIN));
            painSymptom.put("nausea", pains.contains(Pains.NAUSEA));
            painSymptom.put("dizziness", pains.contains(Pains.DIZZYNESS));
            painSymptom.put("chestTightness", pains.contains(Pains.BREAST_STRAIN));
            painSymptom.put("hoove", pains.contains(Pains.HOOVE));
            painSymptom.put("chestPain", pains.contains(Pains.BREAST_PAIN));
            painSymptom.put("headache", pains.contains(Pains.HEADACHE));
            painSymptom.put("diarrhea", pains.contains(Pains.DIARRHEA));

            data.put("painSymptom", painSymptom);

            JSONObject vaginalSymptom = new JSONObject();
            vaginalSymptom.put("itchiness", item.getVaginalSymptoms().getItching()==1);
            vaginalSymptom.put("dryness", item.getVaginalSymptoms().getDryness()==1);
            vaginalSymptom.put("vaginalDischargeColor", String.valueOf(item.getFlowSymptoms().getFcolor().toInteger()));
            // A missing vaginal pain is sent as "0", while the discharge fields are dereferenced
            // without a null check.
            vaginalSymptom.put("vaginalPain", String.valueOf(item.getVaginalSymptoms().getVpain()==null?0:item.getVaginalSymptoms().getVpain().toInteger()));
            vaginalSymptom.put("vaginalDischargeAmount", String.valueOf(item.getFlowSymptoms().getAmount().toInteger()));
            vaginalSymptom.put("vaginalDischargeConsistence", String.valueOf(item.getFlowSymptoms().getConsistency().toInteger()));
            vaginalSymptom.put("infection", item.getVaginalSymptoms().getInfection()==1);
            vaginalSymptom.put("vaginalDischargeSmell", String.valueOf(item.getFlowSymptoms().getFsmell().toInteger()));

            data.put("vaginalSymptom", vaginalSymptom);

            ArrayList<SkinProblems> skinProblems = item.getSkinProblems();
            JSONObject dermatologicalSymptom = new JSONObject();
            dermatologicalSymptom.put("itch", skinProblems.contains(SkinProblems.ITCHYNESS));
            dermatologicalSymptom.put("greasyHair", skinProblems.contains(SkinProblems.OILY_HAIR));
            dermatologicalSymptom.put("oilySkin", skinProblems.contains(SkinProblems.OILY_SKIN));
            dermatologicalSymptom.put("acne", skinProblems.contains(SkinProblems.ACNE));

            data.put("dermatologicalSymptom", dermatologicalSymptom);

            JSONObject bleedingSymptom = new JSONObject();
            // A null bleed amount is sent as "-1", the marker that setCalendarEntries skips so
            // that null comes back as null.
            bleedingSymptom.put("bleedingAmount", String.valueOf(item.getBleed()==null? -1 :item.getBleed()));
            bleedingSymptom.put("clots", item.getClot()==1);
            ArrayList<String> assets = new ArrayList<>();
            for(Assets asset : item.getAssets()){
                assets.add(String.valueOf(asset.toInteger()));
            }
            // Asset codes are joined with "|", so assets coded 2 and 3 give "2|3", and no assets
            // give "".
            bleedingSymptom.put("bleedingTool", TextUtils.join("|", assets.toArray() ));
            bleedingSymptom.put("bleedingOdour", String.valueOf(item.getSmell()));
            bleedingSymptom.put("bleedingColor", String.valueOf(item.getColor()));
            bleedingSymptom.put("dataAdded",true);

            data.put("bleedingSymptom", bleedingSymptom);

            array.put(data);
        }
        return array;
    }

    /**
     * All entries are built in memory, then the old entries are deleted and the new ones written
     * in one addAll call. An exception on any entry stops the import before anything is deleted
     * or added.
     */
    private static void setCalendarEntries(Context ctx, JSONArray array) throws JSONException {
        ArrayList<CalendarEntryModel> models = new ArrayList<>();
        for(int i = 0;i<array.length();i++){
            JSONObject data = array.getJSONObject(i);
            CalendarEntryModel model = new CalendarEntryModel();
            // "2020-01-05 0:00" is stored as "2020-01-05". A date with no space is kept whole.
            model.setRegdate(data.getString("date").split(" ")[0]);

            if(data.has("firstDay"))
                model.setFirstday(data.getBoolean("firstDay")?1:0);

            // Each true medicine flag overwrites the one before it, in the order ring, fibroid,
            // pill, injection, patch. If several are true, the last of them in that order decides
            // the stored value.
            if(data.has("vaginalRing") && data.getBoolean("vaginalRing"))
                model.setPill(Pills.RING.toInteger());

            if(data.has("fibroidPill") && data.getBoolean("fibroidPill"))
                model.setPill(Pills.FIBROID.toInteger());

            if(data.has("pill") && data.getBoolean("pill"))
                model.setPill(Pills.PILL.toInteger());

            if(data.has("injection") && data.getBoolean("injection"))
                model.setPill(Pills.INJECTION.toInteger());

            if(data.has("patch") && data.getBoolean("patch"))
                model.setPill(Pills.PATCH.toInteger());

            if(data.has("otherMedicine"))
                model.setOther_pill(data.getString("otherMedicine"));

            if(data.has("measuredOvulation"))
                model.setOvulation(data.getBoolean("measuredOvulation")?1:0);

            if(data.has("intercourse"))
                model.setIntercourse(data.getBoolean("intercourse")?1:0);

            // Temperature and weight travel as strings. Text that is not a number makes the parse
            // throw and stops the import before any deletion.
            if(data.has("temperature"))
                model.setTemperature(Float.parseFloat(data.getString("temperature")));

            if(data.has("weight"))
                model.setWeight(Double.parseDouble(data.getString("weight")));

            // Zero or negative pain is not stored, so the model keeps its default.
            if(data.has("pain") && Integer.valueOf(data.getString("pain"))>0)
                model.setPain(Integer.valueOf(data.getString("pain")));

            if(data.has("note"))
                model.setCmt(data.getString("note"));

            // Each of the ten mood keys must be present once moodSymptom exists. The chosen enum
            // names are handed to setMoods as a JSONArray.
            if(data.has("moodSymptom")){
                JSONArray moods = new JSONArray();
                JSONObject mood = data.getJSONObject("moodSymptom");
                if(mood.getBoolean("crying"))
                    moods.put(Moods.CRYING.name());
                if(mood.getBoolean("excitement"))
                    moods.put(Moods.FRET.name());
                if(mood.getBoolean("deconcentration"))
                    moods.put(Moods.DECONCENTRATION.name());
                if(mood.getBoolean("depression"))
                    moods.put(Moods.DEPRESSION.name());
                if(mood.getBoolean("lackOfApetite"))
                    moods.put(Moods.LACK_OF_APETITE.name());
                if(mood.getBoolean("stress"))
                    moods.put(Moods.TENSION.name());
                if(mood.getBoolean("irritability"))
                    moods.put(Moods.IRRITABILITY.name());
                if(mood.getBoolean("nervousness"))
                    moods.put(Moods.NERVOUSNESS.name());
                if(mood.getBoolean("bulimia"))
                    moods.put(Moods.HUNGRINESS.name());
                if(mood.getBoolean("tiredness"))
                    moods.put(Moods.FATIGUE.name());
                model.setMoods(moods);
            }
            // Same pattern for pains: all eight keys are required, and the names are collected in
            // the export's order.
            if(data.has("painSymptom")){
                JSONArray pains = new JSONArray();
                JSONObject pain = data.getJSONObject("painSymptom");
                if(pain.getBoolean("abdominalDistension"))
                    pains.put(Pains.LOWER_ABDOMINAL_STRAIN.name());
                if(pain.getBoolean("nausea"))
                    pains.put(Pains.NAUSEA.name());
                if(pain.getBoolean("dizziness"))
                    pains.put(Pains.DIZZYNESS.name());
                if(pain.getBoolean("chestTightness"))
                    pains.put(Pains.BREAST_STRAIN.name());
                if(pain.getBoolean("hoove"))
                    pains.put(Pains.HOOVE.name());
                if(pain.getBoolean("chestPain"))
                    pains.put(Pains.BREAST_PAIN.name());
                if(pain.getBoolean("headache"))
                    pains.put(Pains.HEADACHE.name());
                if(pain.getBoolean("diarrhea"))
                    pains.put(Pains.DIARRHEA.name());
                model.setOtherSymptoms(pains);
            }

            // All four skin keys are required. Only true flags add their enum name.
            if(data.has("dermatologicalSymptom")){
                JSONArray symptoms = new JSONArray();
                JSONObject symptom = data.getJSONObject("dermatologicalSymptom");
                if(symptom.getBoolean("itch"))
                    symptoms.put(SkinProblems.ITCHYNESS.name());
                if(symptom.getBoolean("greasyHair"))
                    symptoms.put(SkinProblems.OILY_HAIR.name());
                if(symptom.getBoolean("oilySkin"))
                    symptoms.put(SkinProblems.OILY_SKIN.name());
                if(symptom.getBoolean("acne"))
                    symptoms.put(SkinProblems.ACNE.name());
                model.setSkinProblems(symptoms);
            }

            // A VaginalSymptom is created for the entry's date when the model has none, so the
            // later setters can rely on it being non-null.
            if(data.has("vaginalSymptom")){
                JSONObject vaginalSymptom = data.getJSONObject("vaginalSymptom");
                if(model.getVaginalSymptoms() == null)
                    model.setVaginalSymptoms(new VaginalSymptom(model.getRegdate()));
                if(vaginalSymptom.getBoolean("itchiness"))
                    model.getVaginalSymptoms().setItching(1);
                if(vaginalSymptom.getBoolean("dryness"))
                    model.getVaginalSymptoms().setDryness(1);
                if(vaginalSymptom.getBoolean("infection"))
                    model.getVaginalSymptoms().setInfection(1);
                // A FlowSymptom is created only when at least one discharge key is present.
                // Entries without any keep whatever getFlowSymptoms returned for a new model.
                if(vaginalSymptom.has("vaginalDischargeColor") || vaginalSymptom.has("vaginalDischargeAmount") || vaginalSymptom.has("vaginalDischargeConsistence") || vaginalSymptom.has("vaginalDischargeSmell")) {
                    if(model.getFlowSymptoms() == null) model.setFlowSymptoms(new FlowSymptom(model.getRegdate()));
                    if(vaginalSymptom.has("vaginalDischargeColor"))
                        model.getFlowSymptoms().setFcolor(FlowColor.values()[Integer.valueOf(vaginalSymptom.getString("vaginalDischargeColor"))]);
                    if(vaginalSymptom.has("vaginalDischargeAmount"))
                        model.getFlowSymptoms().setAmount(FlowAmmount.values()[Integer.valueOf(vaginalSymptom.getString("vaginalDischargeAmount"))]);
                    if(vaginalSymptom.has("vaginalDischargeConsistence"))
                        model.getFlowSymptoms().setConsistency(FlowConsistency.values()[Integer.valueOf(vaginalSymptom.getString("vaginalDischargeConsistence"))]);
                    if(vaginalSymptom.has("vaginalDischargeSmell"))
                        model.getFlowSymptoms().setFsmell(FlowOdour.values()[Integer.valueOf(vaginalSymptom.getString("vaginalDischargeSmell"))]);
                }
                if(vaginalSymptom.has("vaginalPain"))
                    model.getVaginalSymptoms().setVpain(VaginalPain.values()[Integer.valueOf(vaginalSymptom.getString("vaginalPain"))]);
            }

            if(data.has("bleedingSymptom")){
                JSONObject bleedingSymptom = data.getJSONObject("bleedingSymptom");
                // Empty and "-1" are skipped. Any other negative number is stored as null, and 0
                // or more is stored as given.
                if(bleedingSymptom.has("bleedingAmount") && !bleedingSymptom.getString("bleedingAmount").isEmpty() && !bleedingSymptom.getString("bleedingAmount").equals("-1")){
                    int bleed = Integer.valueOf(bleedingSymptom.getString("bleedingAmount"));
                    model.setBleed(bleed<0?null:bleed);
                }
                if(bleedingSymptom.has("clots") && bleedingSymptom.getBoolean("clots"))
                    model.setClot(1);
                // Codes are found by substring search in the whole joined text: "2|3" adds
                // SANITARY_PAD and TAMPON, in the fixed order pantyliner, pad, tampon, cone.
                if(bleedingSymptom.has("bleedingTool") && !bleedingSymptom.getString("bleedingTool").isEmpty()){
                    JSONArray assets = new JSONArray();
                    if(bleedingSymptom.getString("bleedingTool").contains("1"))
                        assets.put(Assets.PANTYLINER.name());
                    if(bleedingSymptom.getString("bleedingTool").contains("2"))
                        assets.put(Assets.SANITARY_PAD.name());
                    if(bleedingSymptom.getString("bleedingTool").contains("3"))
                        assets.put(Assets.TAMPON.name());
                    if(bleedingSymptom.getString("bleedingTool").contains("4"))
                        assets.put(Assets.CONE.name());
                    model.setAssets(assets);
                }
                // "0" and empty are skipped for odour and colour, so the model keeps its default
                // for them.
                if(bleedingSymptom.has("bleedingOdour") && !bleedingSymptom.getString("bleedingOdour").isEmpty() && !bleedingSymptom.getString("bleedingOdour").equals("0"))
                        model.setSmell(Integer.valueOf(bleedingSymptom.getString("bleedingOdour")));
                if(bleedingSymptom.has("bleedingColor") && !bleedingSymptom.getString("bleedingColor").isEmpty() && !bleedingSymptom.getString("bleedingColor").equals("0"))
                    model.setColor(Integer.valueOf(bleedingSymptom.getString("bleedingColor")));
            }

            models.add(model);
        }
        // Deletion happens only after the loop has built every model. addAll then writes the full
        // list in a single call.
        CalendarEntryModel.deleteAllData(ctx);
        CalendarEntryModel.addAll(ctx,models);
    }

    /**
     * Sections are applied in a fixed order: calendar entries, doctor, the nine reminders,
     * settings, then the reminder reset. An exception stops the import at that point. Earlier
     * sections stay imported, and later ones keep their old stored values.
     */
    public static void setData(Context ctx, JSONObject data) throws JSONException, ParseException {
        // setCalendarEntries deletes the existing entries once every entry has parsed, so a
        // payload that fails to parse keeps them.
        if(data.has("calendarentries"))
            setCalendarEntries(ctx, data.getJSONArray("calendarentries"));
        else
            CalendarEntryModel.deleteAllData(ctx);
        // Doctor fields are reset and then filled from drData. The settings step that follows
        // clears DOCTORID again unless gynAssistData restores it.
        initDrData(ctx);
        if(data.has("drData"))
            setDrData(ctx, data.getJSONObject("drData"));
        initPeriodReminder(ctx);
        if(data.has("periodReminder"))
            setPeriodReminder(ctx, data.getJSONObject("periodReminder"));
        initCustomReminder(ctx);
        if(data.has("customReminder"))
            setCustomReminder(ctx, data.getJSONObject("customReminder"));
        initFibroidReminder(ctx);
        if(data.has("fibroidReminder"))
            setFibroidReminder(ctx, data.getJSONObject("fibroidReminder"));
        initExamReminder(ctx);
        if(data.has("annualReminder"))
            setExamReminder(ctx, data.getJSONObject("annualReminder"));
        initPillReminder(ctx);
        if(data.has("pillReminder"))
            setPillReminder(ctx, data.getJSONObject("pillReminder"));
        initPatchReminder(ctx);
        if(data.has("patchReminder"))
            setPatchReminder(ctx, data.getJSONObject("patchReminder"));
        initInjectionReminder(ctx);
        if(data.has("injectionReminder"))
            setInjectionReminder(ctx, data.getJSONObject("injectionReminder"));
        initRingReminder(ctx);
        if(data.has("ringReminder"))
            setRingReminder(ctx, data.getJSONObject("ringReminder"));
        initPrescReminder(ctx);
        if(data.has("prescReminder"))
            setPrescReminder(ctx, data.getJSONObject("prescReminder"));
        // Settings run last among the sections. initSettings clears both DOCTORTYPE and DOCTORID,
        // including an id that setDrData wrote earlier.
        initSettings(ctx);
        if(data.has("settings"))
            setSettings(ctx,data.getJSONObject("settings"));
        // Runs only once every section has been written, so the reminder reset sees the imported
        // values. Any exception before this line skips it.
        Settings.resetReminders(ctx);
    }

    /**
     * Returns 1 when the position lies past the type's limit and 0 otherwise. The limit is 20 for
     * type 0 and 21 for type 1, and any other type gives 0. For example, (0, 21) gives 1 and (1,
     * 21) gives 0.
     */
    private static int getActPillType(int pillType, int actPill){
        if(pillType == 0){
            return actPill>20?1:0;
        }else if(pillType == 1){
            return actPill>21?1:0;
        }
        return 0;
    }
}
