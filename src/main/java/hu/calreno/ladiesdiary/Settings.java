package hu.calreno.ladiesdiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import hu.calreno.ladiesdiary.enums.ReminderType;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.module.CalendarModule;
import hu.calreno.ladiesdiary.module.Module;
import hu.calreno.ladiesdiary.services.AlarmReceiver;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Application settings kept in one SharedPreferences file, the reminder calculations built on
 * them, and small helpers shared by the modules (analytics, dialogs, keyboard).
 *
 * Times are epoch milliseconds, times of day are minutes after midnight (510 = 08:30) and
 * "before" values are whole days. Setters have no side effects: callers run resetReminders
 * themselves once they have saved everything.
 */
public final class Settings {

    /**
     * The one preference file. Other code reads some keys directly through getChoosenPref*, so a
     * typed accessor and the generic one must use the same key and the same value type.
     */
    private static final String PREFS_NAME = "hu.calreno.ladiesdiary_preferences";

    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final long RING_IN_MILLIS = TimeUnit.DAYS.toMillis(21);
    private static final long RING_OUT_MILLIS = TimeUnit.DAYS.toMillis(7);

    private static volatile boolean mainActivityIsOnScreen = false;
    private static volatile boolean graphActivityIsOnScreen = false;
    private static volatile boolean graphFamilyActivityIsOnScreen = false;

    private static FirebaseAnalytics tracker;
    private static WeakReference<CalendarModule> calendarModule;

    private Settings() {
    }

    // ---------------------------------------------------------------------------------------
    // Generic preference store
    // ---------------------------------------------------------------------------------------

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getChoosenPrefBool(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setChoosenPrefBool(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Never null: callers call isEmpty() or equals() on the result.
     */
    public static String getChoosenPrefString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setChoosenPrefString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getChoosenPrefInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static long getChoosenPrefLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    /**
     * Whether the option named by key is chosen; the prefs classes pass their field names.
     */
    public static boolean isChoosenPref(Context context, String key) {
        return getChoosenPrefBool(context, key);
    }

    private static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    private static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key) {
        return getChoosenPrefLong(context, key, 0L);
    }

    private static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    // ---------------------------------------------------------------------------------------
    // User and application settings
    // ---------------------------------------------------------------------------------------

    /**
     * Height in centimetres; 0 means not set.
     */
    public static float getHeight(Context context) {
        return getPrefs(context).getFloat("LADIESHEIGHT", 0f);
    }

    public static void setHeight(Context context, float height) {
        getPrefs(context).edit().putFloat("LADIESHEIGHT", height).apply();
    }

    /**
     * 0 metric (kg, cm, °C), 1 imperial (lb, in, °F).
     */
    public static int getUnit(Context context) {
        return getInt(context, "LADIESUNIT", 0);
    }

    public static void setUnit(Context context, int unit) {
        setInt(context, "LADIESUNIT", unit);
    }

    /**
     * Number of bleeding days of a period.
     */
    public static int getDrops(Context context) {
        return getInt(context, "LADIESDROPS", 5);
    }

    public static void setDrops(Context context, int drops) {
        setInt(context, "LADIESDROPS", drops);
    }

    public static int getLuteal(Context context) {
        return getInt(context, "LADIESLUTEAL", 14);
    }

    public static void setLuteal(Context context, int luteal) {
        setInt(context, "LADIESLUTEAL", luteal);
    }

    /**
     * Cycle length in days. It must stay positive: callers loop and take a modulus with it.
     */
    public static int getPeriodlength(Context context) {
        return getInt(context, "LADIESPERIODLENGTH", 28);
    }

    public static void setPeriodlength(Context context, int days) {
        setInt(context, "LADIESPERIODLENGTH", days);
    }

    /**
     * True when the cycle length is taken from the recorded periods instead of getPeriodlength.
     */
    public static boolean getPeriodStat(Context context) {
        return getChoosenPrefBool(context, "LADIESPERIODSTAT");
    }

    public static void setPeriodStat(Context context, boolean fromStatistics) {
        setChoosenPrefBool(context, "LADIESPERIODSTAT", fromStatistics);
    }

    /**
     * First day of the last period as picked in the settings; 0 means not set.
     */
    public static long getFirstDay(Context context) {
        return getLong(context, "LADIESFIRSTDAY");
    }

    public static void setFirstDay(Context context, long time) {
        setLong(context, "LADIESFIRSTDAY", time);
    }

    /**
     * Position of the chosen sound in the ringtone list.
     */
    public static int getRingtone(Context context) {
        return getInt(context, "LADIESRINGTONE", 0);
    }

    public static void setRingtone(Context context, int ringtone) {
        setInt(context, "LADIESRINGTONE", ringtone);
    }

    /**
     * "" means the app is not locked.
     */
    public static String getPassword(Context context) {
        return getChoosenPrefString(context, "LADIESPASSWORD");
    }

    public static void setPassword(Context context, String password) {
        setChoosenPrefString(context, "LADIESPASSWORD", password);
    }

    /**
     * Version code stored at the last main screen load; 0 when none was stored yet.
     */
    public static int getVersionCode(Context context) {
        return getInt(context, "LADIESVERSIONCODE", 0);
    }

    public static void setVersionCode(Context context) {
        setInt(context, "LADIESVERSIONCODE", getCurrentVersionCode(context));
    }

    /**
     * Version code of the installed app, or 0 when it cannot be read.
     */
    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True until the first setting flow has been completed.
     */
    public static boolean getFirstUse(Context context) {
        return getPrefs(context).getBoolean("LADIESFIRSTUSE", true);
    }

    public static void setFirstUse(Context context, boolean firstUse) {
        setChoosenPrefBool(context, "LADIESFIRSTUSE", firstUse);
    }

    /**
     * Time of the last calendar data change; 0 means data was never entered.
     */
    public static long getDataUpdated(Context context) {
        return getLong(context, "LADIESDATAUPDATED");
    }

    public static void setDataUpdated(Context context) {
        setLong(context, "LADIESDATAUPDATED", System.currentTimeMillis());
    }

    // ---------------------------------------------------------------------------------------
    // Menstruation reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isMenstruationReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESMENSREMINDER");
    }

    public static void setMenstruationReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESMENSREMINDER", on);
    }

    /**
     * Days before the expected period for the early notice; 0 on the day, -1 not chosen.
     */
    public static int getMenstruationReminderDays(Context context) {
        return getInt(context, "LADIESMENSREMINDERDAYS", 0);
    }

    public static void setMenstruationReminderDays(Context context, int days) {
        setInt(context, "LADIESMENSREMINDERDAYS", days);
    }

    public static int getMenstruationReminderTime(Context context) {
        return getInt(context, "LADIESMENSREMINDERTIME", 0);
    }

    public static void setMenstruationReminderTime(Context context, int minutes) {
        setInt(context, "LADIESMENSREMINDERTIME", minutes);
    }

    private static long getMenstruationReminderLstTime(Context context) {
        return getLong(context, "LADIESMENSREMINDERLSTTIME");
    }

    public static void setMenstruationReminderLstTime(Context context, long time) {
        setLong(context, "LADIESMENSREMINDERLSTTIME", time);
    }

    public static void setMenstruationOriginalTime(Context context, long time) {
        setLong(context, "LADIESMENSREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Custom reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isCustomReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESCUSTOMREMINDER");
    }

    public static void setCustomReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESCUSTOMREMINDER", on);
    }

    public static String getCustomReminderName(Context context) {
        return getChoosenPrefString(context, "LADIESCUSTOMREMINDERNAME");
    }

    public static void setCustomReminderName(Context context, String name) {
        setChoosenPrefString(context, "LADIESCUSTOMREMINDERNAME", name);
    }

    public static String getCustomReminderMsg(Context context) {
        return getChoosenPrefString(context, "LADIESCUSTOMREMINDERMSG");
    }

    public static void setCustomReminderMsg(Context context, String msg) {
        setChoosenPrefString(context, "LADIESCUSTOMREMINDERMSG", msg);
    }

    /**
     * Repeat code, the value of ReminderFrequency (0 never .. 6 yearly).
     */
    public static int getCustomReminderRep(Context context) {
        return getInt(context, "LADIESCUSTOMREMINDERREP", 0);
    }

    public static void setCustomReminderRep(Context context, int rep) {
        setInt(context, "LADIESCUSTOMREMINDERREP", rep);
    }

    public static long getCustomReminderTime(Context context) {
        return getLong(context, "LADIESCUSTOMREMINDERTIME");
    }

    public static void setCustomReminderTime(Context context, long time) {
        setLong(context, "LADIESCUSTOMREMINDERTIME", time);
    }

    public static long getCustomReminderLstTime(Context context) {
        return getLong(context, "LADIESCUSTOMREMINDERLSTTIME");
    }

    public static void setCustomReminderLstTime(Context context, long time) {
        setLong(context, "LADIESCUSTOMREMINDERLSTTIME", time);
    }

    public static void setCustomReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESCUSTOMREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Fibroid medication reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isFibroidReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESFIBREMINDER");
    }

    public static void setFibroidReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESFIBREMINDER", on);
    }

    public static long getFibroidReminderStart(Context context) {
        return getLong(context, "LADIESFIBREMINDERSTART");
    }

    public static void setFibroidReminderStart(Context context, long time) {
        setLong(context, "LADIESFIBREMINDERSTART", time);
    }

    public static long getFibroidReminderEnd(Context context) {
        return getLong(context, "LADIESFIBREMINDEREND");
    }

    public static void setFibroidReminderEnd(Context context, long time) {
        setLong(context, "LADIESFIBREMINDEREND", time);
    }

    public static int getFibroidReminderFreq(Context context) {
        return getInt(context, "LADIESFIBREMINDERFREQ", 0);
    }

    public static int getFibroidReminderTime(Context context) {
        return getInt(context, "LADIESFIBREMINDERTIME", 0);
    }

    public static void setFibroidReminderTime(Context context, int minutes) {
        setInt(context, "LADIESFIBREMINDERTIME", minutes);
    }

    public static long getFibroidReminderNxtTime(Context context) {
        return getLong(context, "LADIESFIBREMINDERNXTTIME");
    }

    public static void setFibroidReminderNxtTime(Context context, long time) {
        setLong(context, "LADIESFIBREMINDERNXTTIME", time);
    }

    public static long getFibroidReminderLstTime(Context context) {
        return getLong(context, "LADIESFIBREMINDERLSTTIME");
    }

    public static void setFibroidReminderLstTime(Context context, long time) {
        setLong(context, "LADIESFIBREMINDERLSTTIME", time);
    }

    public static void setFibroidReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESFIBREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Contraceptive pill reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isPillReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESPILLREMINDER");
    }

    public static void setPillReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESPILLREMINDER", on);
    }

    /**
     * 0-based blister position (0..27) at PillReminderStartTime.
     */
    public static int getPillReminderPill(Context context) {
        return getInt(context, "LADIESPILLREMINDERPILL", 0);
    }

    public static void setPillReminderPill(Context context, int position) {
        setInt(context, "LADIESPILLREMINDERPILL", position);
    }

    /**
     * Blister layout: 0 = 21+7, 1 = 22+6, 2 = 28; negative when not chosen.
     */
    public static int getPillReminderType(Context context) {
        return getInt(context, "LADIESPILLREMINDERTYPE", -1);
    }

    public static void setPillReminderType(Context context, int type) {
        setInt(context, "LADIESPILLREMINDERTYPE", type);
    }

    /**
     * Daily pill time in minutes after midnight; -1 means no time.
     */
    public static int getPillReminderTime(Context context) {
        return getInt(context, "LADIESPILLREMINDERTIME", -1);
    }

    public static void setPillReminderTime(Context context, int minutes) {
        setInt(context, "LADIESPILLREMINDERTIME", minutes);
    }

    private static long getPillReminderStartTime(Context context) {
        return getLong(context, "LADIESPILLREMINDERSTARTTIME");
    }

    public static void setPillReminderStartTime(Context context, long time) {
        setLong(context, "LADIESPILLREMINDERSTARTTIME", time);
    }

    public static long getPillReminderNxtTime(Context context) {
        return getLong(context, "LADIESPILLREMINDERNXTTIME");
    }

    public static void setPillReminderNxtTime(Context context, long time) {
        setLong(context, "LADIESPILLREMINDERNXTTIME", time);
    }

    public static long getPillReminderLstTime(Context context) {
        return getLong(context, "LADIESPILLREMINDERLSTTIME");
    }

    public static void setPillReminderLstTime(Context context, long time) {
        setLong(context, "LADIESPILLREMINDERLSTTIME", time);
    }

    public static void setPillReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESPILLREMINDERORIGINALTIME", time);
    }

    public static String getPillReminderName(Context context) {
        return getChoosenPrefString(context, "LADIESPILLREMINDERNAME");
    }

    public static void setPillReminderName(Context context, String name) {
        setChoosenPrefString(context, "LADIESPILLREMINDERNAME", name);
    }

    // ---------------------------------------------------------------------------------------
    // Patch reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isPatchReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESPATCHREMINDER");
    }

    public static void setPatchReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESPATCHREMINDER", on);
    }

    public static long getPatchReminderStart(Context context) {
        return getLong(context, "LADIESPATCHREMINDERSTART");
    }

    public static void setPatchReminderStart(Context context, long time) {
        setLong(context, "LADIESPATCHREMINDERSTART", time);
    }

    public static int getPatchReminderBefore(Context context) {
        return getInt(context, "LADIESPATCHREMINDERBEFORE", 0);
    }

    public static void setPatchReminderBefore(Context context, int days) {
        setInt(context, "LADIESPATCHREMINDERBEFORE", days);
    }

    public static long getPatchReminderNxtTime(Context context) {
        return getLong(context, "LADIESPATCHREMINDERNXTTIME");
    }

    public static void setPatchReminderNxtTime(Context context, long time) {
        setLong(context, "LADIESPATCHREMINDERNXTTIME", time);
    }

    /**
     * Week of the four-week patch cycle of the next event: 1 first patch, 2 and 3 change,
     * 4 patch-free week. AlarmService reads this key directly.
     */
    public static int getPatchReminderNxtType(Context context) {
        return getChoosenPrefInt(context, "LADIESPATCHREMINDERNXTTYPE");
    }

    public static void setPatchReminderNxtType(Context context, int type) {
        setInt(context, "LADIESPATCHREMINDERNXTTYPE", type);
    }

    public static long getPatchReminderLstTime(Context context) {
        return getLong(context, "LADIESPATCHREMINDERLSTTIME");
    }

    public static void setPatchReminderLstTime(Context context, long time) {
        setLong(context, "LADIESPATCHREMINDERLSTTIME", time);
    }

    public static long getPatchReminderOriginalTime(Context context) {
        return getLong(context, "LADIESPATCHREMINDERORIGINALTIME");
    }

    public static void setPatchReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESPATCHREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Vaginal ring reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isRingReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESRINGREMINDER");
    }

    public static void setRingReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESRINGREMINDER", on);
    }

    /**
     * Time of the next ring event: insertion while the range is 21 days, removal while it is 7.
     */
    public static long getRingReminderStart(Context context) {
        return getLong(context, "LADIESRINGREMINDERSTART");
    }

    public static void setRingReminderStart(Context context, long time) {
        setLong(context, "LADIESRINGREMINDERSTART", time);
    }

    public static int getRingReminderBefore(Context context) {
        return getInt(context, "LADIESRINGREMINDERBEFORE", 0);
    }

    public static void setRingReminderBefore(Context context, int days) {
        setInt(context, "LADIESRINGREMINDERBEFORE", days);
    }

    /**
     * Length in milliseconds of the phase that begins at RingReminderStart. ReminderModule reads
     * this key directly.
     */
    public static long getRingReminderRange(Context context) {
        return getChoosenPrefLong(context, "LADIESRINGREMINDERRANGE", 0L);
    }

    public static void setRingReminderRange(Context context, long range) {
        setLong(context, "LADIESRINGREMINDERRANGE", range);
    }

    public static long getRingReminderLstTime(Context context) {
        return getLong(context, "LADIESRINGREMINDERLSTTIME");
    }

    public static void setRingReminderLstTime(Context context, long time) {
        setLong(context, "LADIESRINGREMINDERLSTTIME", time);
    }

    public static long getRingReminderOriginalTime(Context context) {
        return getLong(context, "LADIESRINGREMINDERORIGINALTIME");
    }

    public static void setRingReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESRINGREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Injection reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isInjectionReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESINJREMINDER");
    }

    public static void setInjectionReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESINJREMINDER", on);
    }

    public static long getInjectionReminderNext(Context context) {
        return getLong(context, "LADIESINJREMINDERNEXT");
    }

    public static void setInjectionReminderNext(Context context, long time) {
        setLong(context, "LADIESINJREMINDERNEXT", time);
    }

    public static int getInjectionReminderBefore(Context context) {
        return getInt(context, "LADIESINJREMINDERBEFORE", 0);
    }

    public static void setInjectionReminderBefore(Context context, int days) {
        setInt(context, "LADIESINJREMINDERBEFORE", days);
    }

    public static long getInjectionReminderLstTime(Context context) {
        return getLong(context, "LADIESINJREMINDERLSTTIME");
    }

    public static void setInjectionReminderLstTime(Context context, long time) {
        setLong(context, "LADIESINJREMINDERLSTTIME", time);
    }

    public static long getInjectionReminderOriginalTime(Context context) {
        return getLong(context, "LADIESINJREMINDERORIGINALTIME");
    }

    public static void setInjectionReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESINJREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Annual exam reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isExamReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESEXAMREMINDER");
    }

    public static void setExamReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESEXAMREMINDER", on);
    }

    public static long getExamReminderNext(Context context) {
        return getLong(context, "LADIESEXAMREMINDERNEXT");
    }

    public static void setExamReminderNext(Context context, long time) {
        setLong(context, "LADIESEXAMREMINDERNEXT", time);
    }

    public static int getExamReminderBefore(Context context) {
        return getInt(context, "LADIESEXAMREMINDERBEFORE", 0);
    }

    public static void setExamReminderBefore(Context context, int days) {
        setInt(context, "LADIESEXAMREMINDERBEFORE", days);
    }

    public static long getExamReminderLstTime(Context context) {
        return getLong(context, "LADIESEXAMREMINDERLSTTIME");
    }

    public static void setExamReminderLstTime(Context context, long time) {
        setLong(context, "LADIESEXAMREMINDERLSTTIME", time);
    }

    public static void setExamReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESEXAMREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Prescription reminder
    // ---------------------------------------------------------------------------------------

    public static boolean isRecepieReminder(Context context) {
        return getChoosenPrefBool(context, "LADIESRECEPIEREMINDER");
    }

    public static void setRecepieReminder(Context context, boolean on) {
        setChoosenPrefBool(context, "LADIESRECEPIEREMINDER", on);
    }

    public static String getRecepieReminderName(Context context) {
        return getChoosenPrefString(context, "LADIESRECEPIEREMINDERNAME");
    }

    public static void setRecepieReminderName(Context context, String name) {
        setChoosenPrefString(context, "LADIESRECEPIEREMINDERNAME", name);
    }

    public static String getRecepieReminderMsg(Context context) {
        return getChoosenPrefString(context, "LADIESRECEPIEREMINDERMSG");
    }

    public static void setRecepieReminderMsg(Context context, String msg) {
        setChoosenPrefString(context, "LADIESRECEPIEREMINDERMSG", msg);
    }

    /**
     * Repeat code, the value of ReminderFrequency (0 never .. 6 yearly).
     */
    public static int getRecepieReminderRep(Context context) {
        return getInt(context, "LADIESRECEPIEREMINDERREP", 0);
    }

    public static void setRecepieReminderRep(Context context, int rep) {
        setInt(context, "LADIESRECEPIEREMINDERREP", rep);
    }

    public static long getRecepieReminderTime(Context context) {
        return getLong(context, "LADIESRECEPIEREMINDERTIME");
    }

    public static void setRecepieReminderTime(Context context, long time) {
        setLong(context, "LADIESRECEPIEREMINDERTIME", time);
    }

    public static long getRecepieReminderLstTime(Context context) {
        return getLong(context, "LADIESRECEPIEREMINDERLSTTIME");
    }

    public static void setRecepieReminderLstTime(Context context, long time) {
        setLong(context, "LADIESRECEPIEREMINDERLSTTIME", time);
    }

    public static void setRecepieReminderOriginalTime(Context context, long time) {
        setLong(context, "LADIESRECEPIEREMINDERORIGINALTIME", time);
    }

    // ---------------------------------------------------------------------------------------
    // Reminder calculations. They work from the stored values and never call resetReminders,
    // since AlarmReceiver calls some of them while resetting.
    // ---------------------------------------------------------------------------------------

    /**
     * Expected start of the next period at the menstruation reminder's time of day, or 0 when no
     * first day is recorded. The cycle length is chosen as on the main screen. A period whose
     * reminder has already fired is moved on by one more cycle.
     */
    public static long calculatePeriodNxtReminder(Context context) throws ParseException {
        String lastFirstDay = CalendarEntryModel.getLastFirstDay(context);
        if (lastFirstDay.isEmpty()) {
            return 0;
        }
        int length = getPeriodlength(context);
        if (getPeriodStat(context)) {
            length = CalendarEntryModel.getPeriodLengthFromStat(context);
        }
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(lastFirstDay);
        int time = getMenstruationReminderTime(context);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, length);
        c.set(Calendar.HOUR_OF_DAY, time / 60);
        c.set(Calendar.MINUTE, time % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long lastFired = getMenstruationReminderLstTime(context);
        while (length > 0 && c.getTimeInMillis() <= lastFired) {
            c.add(Calendar.DAY_OF_YEAR, length);
        }
        return c.getTimeInMillis();
    }

    /**
     * Stores the next daily pill time: today or a later day at the pill time, after now and after
     * the last time the reminder fired. Nothing is stored while no pill time is set.
     */
    public static void calculatePillNxtReminder(Context context) {
        int time = getPillReminderTime(context);
        if (time < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long lastFired = getPillReminderLstTime(context);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, time / 60);
        c.set(Calendar.MINUTE, time % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.getTimeInMillis() <= now || c.getTimeInMillis() <= lastFired) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        setPillReminderNxtTime(context, c.getTimeInMillis());
    }

    /**
     * Today's 0-based blister position (0..27): the stored position plus the whole days passed
     * since PillReminderStartTime.
     */
    public static int getPillNum(Context context) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(getPillReminderStartTime(context));
        int position = (getPillReminderPill(context) + daysBetween(start, Calendar.getInstance())) % 28;
        if (position < 0) {
            position += 28;
        }
        return position;
    }

    /**
     * First occurrence of the custom reminder that is neither past nor already fired. A
     * non-repeating reminder keeps its time, so a past one stays in the past.
     */
    public static long getNxtCustomReminder(Context context) {
        int rep = getCustomReminderRep(context);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getCustomReminderTime(context));
        if (rep < 1 || rep > 6) {
            return c.getTimeInMillis();
        }
        long lastFired = getCustomReminderLstTime(context);
        while (c.getTimeInMillis() < System.currentTimeMillis() || c.getTimeInMillis() <= lastFired) {
            addRepeat(c, rep);
        }
        return c.getTimeInMillis();
    }

    /**
     * The stored prescription time moved on by one repeat step; unchanged when it does not repeat,
     * which is how callers tell that no next occurrence exists.
     */
    public static long getRecepieNxtReminder(Context context) {
        int rep = getRecepieReminderRep(context);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getRecepieReminderTime(context));
        if (rep >= 1 && rep <= 6) {
            addRepeat(c, rep);
        }
        return c.getTimeInMillis();
    }

    /**
     * Next daily dose after now and after the last fired one, starting from the stored next time
     * (or the start day at the dose time). 0 when the course has ended.
     */
    public static long getFibroidNxtReminder(Context context) {
        Calendar c = Calendar.getInstance();
        long next = getFibroidReminderNxtTime(context);
        if (next == 0L) {
            next = getFibroidReminderStart(context) + getFibroidReminderTime(context) * 60 * 1000L;
        }
        c.setTimeInMillis(next);
        long lastFired = getFibroidReminderLstTime(context);
        while (c.getTimeInMillis() <= System.currentTimeMillis() || c.getTimeInMillis() <= lastFired) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        if (c.getTimeInMillis() > getFibroidReminderEnd(context)) {
            return 0L;
        }
        return c.getTimeInMillis();
    }

    /**
     * The stored exam date moved on by whole years until it is in the future.
     */
    public static long getExamNxtReminder(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getExamReminderNext(context));
        while (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    /**
     * The stored injection date moved on in steps of 3 * 4 weeks until it is in the future.
     */
    public static long getInjectionNxtReminder(Context context) {
        long next = getInjectionReminderNext(context);
        while (next < System.currentTimeMillis()) {
            next += 3 * (4 * 7 * DAY_MILLIS);
        }
        return next;
    }

    /**
     * The stored patch time moved on week by week until it is in the future. The patch type
     * cycles 1..4 with each week and is stored here, since callers store only the time.
     */
    public static long getPatchNxtReminder(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getPatchReminderNxtTime(context));
        int type = Math.max(1, getPatchReminderNxtType(context));
        while (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_YEAR, 7);
            type = type % 4 + 1;
        }
        setPatchReminderNxtType(context, type);
        return c.getTimeInMillis();
    }

    /**
     * The next ring event after the stored one: 21 days in, then 7 days out, until it is in the
     * future. The range of the phase that begins there is stored here, since callers store only
     * the time.
     */
    public static long getRingNxtReminder(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getRingReminderStart(context));
        long range = getRingReminderRange(context);
        if (range == 0L) {
            range = RING_IN_MILLIS;
        }
        do {
            c.add(Calendar.DAY_OF_YEAR, (int) TimeUnit.MILLISECONDS.toDays(range));
            range = (range == RING_IN_MILLIS) ? RING_OUT_MILLIS : RING_IN_MILLIS;
        } while (c.getTimeInMillis() < System.currentTimeMillis());
        setRingReminderRange(context, range);
        return c.getTimeInMillis();
    }

    /**
     * True while any contraceptive reminder is on.
     */
    public static boolean isContreceptiveActive(Context context) {
        return isPillReminder(context) || isPatchReminder(context) || isRingReminder(context)
                || isInjectionReminder(context);
    }

    /**
     * Repeat code to step, as on the reminder screens: 1 one day, 2 seven days, 3 one month,
     * 4 three months, 5 six months, 6 one year.
     */
    public static void addRepeat(Calendar c, int rep) {
        switch (rep) {
            case 1:
                c.add(Calendar.DAY_OF_YEAR, 1);
                break;
            case 2:
                c.add(Calendar.DAY_OF_YEAR, 7);
                break;
            case 3:
                c.add(Calendar.MONTH, 1);
                break;
            case 4:
                c.add(Calendar.MONTH, 3);
                break;
            case 5:
                c.add(Calendar.MONTH, 6);
                break;
            case 6:
                c.add(Calendar.YEAR, 1);
                break;
        }
    }

    /**
     * Whole calendar days from the day of from to the day of to. Rounding absorbs 23- and 25-hour
     * days at daylight-saving changes.
     */
    private static int daysBetween(Calendar from, Calendar to) {
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    // ---------------------------------------------------------------------------------------
    // Scheduling and reminders shown in the app
    // ---------------------------------------------------------------------------------------

    /**
     * Reschedules every enabled reminder through AlarmReceiver. AlarmReceiver schedules the stored
     * times of the custom, prescription, fibroid and exam reminders, so one that has already fired
     * is first moved on to its next occurrence, or switched off when it has none.
     */
    public static void resetReminders(Context context) {
        if (isCustomReminder(context) && getCustomReminderTime(context) <= getCustomReminderLstTime(context)) {
            long next = getNxtCustomReminder(context);
            if (next <= getCustomReminderLstTime(context)) {
                setCustomReminder(context, false);
            } else {
                setCustomReminderTime(context, next);
            }
        }
        if (isRecepieReminder(context) && getRecepieReminderTime(context) <= getRecepieReminderLstTime(context)) {
            long time = getRecepieReminderTime(context);
            while (time <= getRecepieReminderLstTime(context) || time < System.currentTimeMillis()) {
                time = getRecepieNxtReminder(context);
                if (time == getRecepieReminderTime(context)) {
                    setRecepieReminder(context, false);
                    break;
                }
                setRecepieReminderTime(context, time);
            }
        }
        if (isFibroidReminder(context) && getFibroidReminderNxtTime(context) <= getFibroidReminderLstTime(context)) {
            long next = getFibroidNxtReminder(context);
            if (next == 0L) {
                setFibroidReminder(context, false);
            } else {
                setFibroidReminderNxtTime(context, next);
            }
        }
        if (isExamReminder(context) && getExamReminderNext(context) <= getExamReminderLstTime(context)) {
            setExamReminderNext(context, getExamNxtReminder(context));
        }
        new AlarmReceiver().resetReminders(context);
    }

    /**
     * Shows a reminder that AlarmService handed to the screen on top instead of posting a
     * notification (or that the user opened from its notification), with the notification's texts.
     * Intents without a "REMINDERTYPE" extra are ignored.
     */
    public static void reminder(Context context, Intent intent, Module currentModule) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("REMINDERTYPE", 0);
        String title;
        String msg;
        if (type == ReminderType.CUSTOM_REMINDER.toInteger()) {
            title = getCustomReminderName(context);
            msg = getCustomReminderMsg(context);
        } else if (type == ReminderType.CYCLE_REMINDER.toInteger()) {
            title = context.getString(R.string.LD195);
            msg = context.getString(R.string.LD197);
        } else if (type == ReminderType.CYCLE_REMINDER_BEFORE.toInteger()) {
            title = context.getString(R.string.LD195);
            msg = String.format(context.getString(R.string.LD196), getMenstruationReminderDays(context));
        } else if (type == ReminderType.FIBROID_REMINDER.toInteger()) {
            title = context.getString(R.string.LD199);
            msg = context.getString(R.string.LD198);
        } else if (type == ReminderType.PILL_REMINDER.toInteger()) {
            title = context.getString(R.string.LD203);
            msg = context.getString(R.string.LD204);
        } else if (type == ReminderType.PATCH_REMINDER.toInteger() || type == ReminderType.PATCH_REMINDER_BEFORE.toInteger()) {
            int patchWeek = getPatchReminderNxtType(context);
            if (patchWeek < 1 || patchWeek > 4) {
                return;
            }
            title = context.getString(R.string.LD406);
            msg = context.getString(patchWeek == 1 ? R.string.LD407 : (patchWeek == 4 ? R.string.LD409 : R.string.LD408));
        } else if (type == ReminderType.RING_REMINDER.toInteger() || type == ReminderType.RING_REMINDER_BEFORE.toInteger()) {
            title = context.getString(R.string.LD402);
            msg = context.getString(getRingReminderRange(context) == RING_IN_MILLIS ? R.string.LD403 : R.string.LD404);
        } else if (type == ReminderType.INJECTION_REMINDER.toInteger() || type == ReminderType.INJECTION_REMINDER_BEFORE.toInteger()) {
            title = context.getString(R.string.LD379);
            msg = context.getString(R.string.LD410);
        } else if (type == ReminderType.ANNUAL_EXAM_REMINDER.toInteger() || type == ReminderType.ANNUAL_EXAM_REMINDER_BEFORE.toInteger()) {
            title = context.getString(R.string.LD380);
            msg = context.getString(R.string.LD425);
        } else if (type == ReminderType.PRESCRIPTION_REMINDER.toInteger()) {
            title = context.getString(R.string.LD381);
            msg = getRecepieReminderName(context);
        } else if (type == ReminderType.DATA_REMINDER.toInteger()) {
            title = context.getString(R.string.LD431);
            msg = context.getString(R.string.LD432);
        } else {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.LD072, (dialog, which) -> {
                })
                .create()
                .show();
    }

    /**
     * Keeps the live calendar module; held weakly because MainActivity drops its modules in onStop.
     */
    public static void setCalendarModule(CalendarModule calendarModule) {
        Settings.calendarModule = new WeakReference<>(calendarModule);
    }

    // ---------------------------------------------------------------------------------------
    // Which activity is on screen (not persisted). AlarmService shows a reminder through the
    // visible one instead of posting a notification.
    // ---------------------------------------------------------------------------------------

    public static void setMainActivityIsOnScreen(boolean onScreen) {
        mainActivityIsOnScreen = onScreen;
    }

    public static boolean isMainActivityIsOnScreen() {
        return mainActivityIsOnScreen;
    }

    public static void setGraphActivityIsOnScreen(boolean onScreen) {
        graphActivityIsOnScreen = onScreen;
    }

    public static boolean isGraphActivityIsOnScreen() {
        return graphActivityIsOnScreen;
    }

    public static void setGraphFamilyActivityIsOnScreen(boolean onScreen) {
        graphFamilyActivityIsOnScreen = onScreen;
    }

    public static boolean isGraphFamilyActivityIsOnScreen() {
        return graphFamilyActivityIsOnScreen;
    }

    // ---------------------------------------------------------------------------------------
    // Analytics
    // ---------------------------------------------------------------------------------------

    public static void setTracker(FirebaseAnalytics tracker) {
        Settings.tracker = tracker;
    }

    /**
     * Sends a category/action/label/value event as the event category_action. Firebase event
     * names allow only letters, digits and underscores, up to 40 characters.
     */
    public static void trackerSendEvent(String category, String action, String label, long value) {
        if (tracker == null) {
            return;
        }
        String name = (category + "_" + action).replaceAll("[^A-Za-z0-9_]", "_");
        if (name.length() > 40) {
            name = name.substring(0, 40);
        }
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        tracker.logEvent(name, bundle);
    }

    /**
     * Logs a screen view: the event and parameter names are the values of Firebase's
     * Event.SCREEN_VIEW, Param.SCREEN_NAME and Param.SCREEN_CLASS.
     */
    public static void trackerSetScreenName(Activity activity, String screenName) {
        if (tracker == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString("screen_class", activity.getClass().getSimpleName());
        tracker.logEvent("screen_view", bundle);
    }

    public static void flurryLogEvent(String eventName, String category, String action, String label, long value) {
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("action", action);
        params.put("label", label);
        params.put("value", String.valueOf(value));
        FlurryAgent.logEvent(eventName, params);
    }

    public static void flurryScreenView(String screenName) {
        FlurryAgent.logEvent(screenName);
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs, keyboard and validation
    // ---------------------------------------------------------------------------------------

    /**
     * A message with one OK button that runs listener.
     */
    public static void alertDialog(Context context, int messageResId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setNegativeButton(R.string.LD072, listener)
                .create()
                .show();
    }

    /**
     * Shows a screen's help picture; a tap or back closes it. 0 (no such picture) shows nothing.
     */
    public static void showInfo(Context context, int drawableResId) {
        if (drawableResId == 0) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setImageResource(drawableResId);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
