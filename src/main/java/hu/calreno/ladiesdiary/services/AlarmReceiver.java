/*
 * Schedules, cancels and delivers the app's exact reminder alarms. resetReminders reads each
 * reminder's on/off flag and time from Settings and passes a ReminderType and a trigger time to
 * loadReminders. loadReminders registers a broadcast PendingIntent whose request code is the
 * type's integer. When an alarm fires, onReceive forwards that integer to AlarmService.
 * cancelPeriodReminder rebuilds the same intents for every type to clear them, and a full
 * resetReminders calls it first; the alarmManager and pendingIntent fields are overwritten by each
 * call and carry nothing between calls.
 */
package hu.calreno.ladiesdiary.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.ReminderType;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";
    /**
     * Holds the last PendingIntent built by a cancel or schedule call; each method rebuilds it
     * before use.
     */
    PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    /**
     * Cancels the alarm of every ReminderType, including the BEFORE variants, because it loops
     * over all enum values. A PendingIntent matches a scheduled one by component, action and
     * request code, not by extras, so the missing remindertype extra does not stop the match.
     */
    public void cancelPeriodReminder(Context context) {
        Log.i(TAG, "cancelPeriodReminder");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            for (ReminderType type : ReminderType.values()) {
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                // must match the scheduled intent's action, otherwise the alarm is not found
                alarmIntent.setAction(context.getPackageName() + ".broadcast.notification");
                // The request code type.toInteger() separates one type's alarm from another's, so
                // it must equal the code used in loadReminders; only the flags differ by API
                // level.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getBroadcast(context, type.toInteger(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, type.toInteger(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Cancelling a PendingIntent with no alarm behind it does nothing, so including
                // types that were never scheduled is harmless.
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Reloads every enabled reminder, the same as passing null as the type.
     */
    public void resetReminders(final Context context) {
        resetReminders(context, null);
    }

    /**
     * Each type is handled in its own try block, so an exception in one Settings read is only
     * logged and the remaining types are still scheduled. A non-null reminderType limits
     * scheduling to the block whose condition names that type.
     */
    public void resetReminders(final Context context, final ReminderType reminderType) {
        // A full reload clears the alarms of all types first, so a type only fires again if its
        // block below reschedules it. A single type keeps the others, and its own alarm is
        // replaced when its block schedules it again.
        if (reminderType == null)
            cancelPeriodReminder(context);
        //gyógyszerre kell emlékeztető
        try {
            Log.i(TAG, "loadPillReminder");
            if (Settings.isPillReminder(context) && (reminderType == null || reminderType == ReminderType.PILL_REMINDER)) {
                // Settings.calculatePillNxtReminder runs before the next pill time is read on the
                // following line; keep the two calls in this order.
                Settings.calculatePillNxtReminder(context);
                loadReminders(context, ReminderType.PILL_REMINDER, Settings.getPillReminderNxtTime(context));
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.PILL_REMINDER.name() + ") " + e.getMessage());
        }
        //méheméleggyógyszerre
        try {
            Log.i(TAG, "loadFibroidReminder");
            if (Settings.isFibroidReminder(context) && (reminderType == null || reminderType == ReminderType.FIBROID_REMINDER)) {
                // Fibroid, custom and prescription reminders fire at the stored time as is, with
                // no days-before variant.
                loadReminders(context, ReminderType.FIBROID_REMINDER, Settings.getFibroidReminderNxtTime(context));
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.FIBROID_REMINDER.name() + ") " + e.getMessage());
        }
        //menstruációra kell emlékezetetni
        try {
            Log.i(TAG, "loadCycleReminder");
            if (Settings.isMenstruationReminder(context) && (reminderType == null || reminderType == ReminderType.CYCLE_REMINDER)) {
                Calendar calendar = Calendar.getInstance();
                // A result of zero or less means there is no next period date, and then nothing is
                // scheduled for the cycle.
                long menstruationDate = Settings.calculatePeriodNxtReminder(context);
                if (menstruationDate > 0) {
                    calendar.setTimeInMillis(menstruationDate);
                    int minusDays = Settings.getMenstruationReminderDays(context);
                    // The BEFORE alarm is used only when a positive lead is set and its moment is
                    // still ahead. Example: with the period 10 days away and 3 lead days, now is
                    // at or before date minus 3 days, so CYCLE_REMINDER_BEFORE fires 3 days early.
                    // With only 2 days to go, the test fails and CYCLE_REMINDER fires on the date
                    // itself.
                    if (minusDays > 0 && System.currentTimeMillis() <= calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(minusDays)) {
                        calendar.add(Calendar.DAY_OF_YEAR, minusDays * -1);
                        // Only one of the two cycle alarms is scheduled in a single reset.
                        loadReminders(context, ReminderType.CYCLE_REMINDER_BEFORE, calendar.getTimeInMillis());
                    } else {
                        loadReminders(context, ReminderType.CYCLE_REMINDER, calendar.getTimeInMillis());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.CYCLE_REMINDER.name() + ") " + e.getMessage());
        }
        //egyénire kell emlékeztető
        try {
            Log.i(TAG, "loadCustomReminder");
            if ((Settings.isCustomReminder(context)) && (reminderType == null || reminderType == ReminderType.CUSTOM_REMINDER)) {
                loadReminders(context, ReminderType.CUSTOM_REMINDER, Settings.getCustomReminderTime(context));
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.CUSTOM_REMINDER.name() + ") " + e.getMessage());
        }
        //gyűrű emlékezetetőre kell emlékzetetni
        try {
            Log.i(TAG, "loadRingReminder");
            if (Settings.isRingReminder(context) && (reminderType == null || reminderType == ReminderType.RING_REMINDER)) {
                Calendar calendar = Calendar.getInstance();
                // The ring, injection, patch and annual exam blocks repeat the cycle block's
                // lead-day rule with their own stored date and lead days. Unlike the cycle block,
                // the stored time is not checked for zero, so a time already past schedules an
                // alarm that AlarmManager fires at once.
                calendar.setTimeInMillis(Settings.getRingReminderStart(context));
                int days = Settings.getRingReminderBefore(context);

                if (days > 0 && System.currentTimeMillis() <= calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(days)) {
                    calendar.add(Calendar.DAY_OF_YEAR, days * -1);
                    loadReminders(context, ReminderType.RING_REMINDER_BEFORE, calendar.getTimeInMillis());
                } else {
                    loadReminders(context, ReminderType.RING_REMINDER, calendar.getTimeInMillis());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.RING_REMINDER.name() + ") " + e.getMessage());
        }
        //injekcióra kell emlékeztetni
        try {
            Log.i(TAG, "loadInjectionReminder");
            if (Settings.isInjectionReminder(context) && (reminderType == null || reminderType == ReminderType.INJECTION_REMINDER)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Settings.getInjectionReminderNext(context));
                int days = Settings.getInjectionReminderBefore(context);
                // Example: the next injection is 5 days away with a 7-day lead. Now is already
                // after date minus 7 days, so INJECTION_REMINDER fires at the injection time
                // itself.
                if (days > 0 && System.currentTimeMillis() <= calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(days)) {
                    calendar.add(Calendar.DAY_OF_YEAR, days * -1);
                    loadReminders(context, ReminderType.INJECTION_REMINDER_BEFORE, calendar.getTimeInMillis());
                } else {
                    loadReminders(context, ReminderType.INJECTION_REMINDER, calendar.getTimeInMillis());
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.INJECTION_REMINDER.name() + ") " + e.getMessage());
        }
        //tapaszra kell emlékeztetni
        try {
            Log.i(TAG, "loadPatchReminder");
            if (Settings.isPatchReminder(context) && (reminderType == null || reminderType == ReminderType.PATCH_REMINDER)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Settings.getPatchReminderNxtTime(context));
                int days = Settings.getPatchReminderBefore(context);
                if (days > 0 && System.currentTimeMillis() <= calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(days)) {
                    calendar.add(Calendar.DAY_OF_YEAR, days * -1);
                    loadReminders(context, ReminderType.PATCH_REMINDER_BEFORE, calendar.getTimeInMillis());
                } else {
                    loadReminders(context, ReminderType.PATCH_REMINDER, calendar.getTimeInMillis());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.PATCH_REMINDER.name() + ") " + e.getMessage());
        }
        //receptre kell emlékezetetni
        try {
            Log.i(TAG, "loadPrescriptionReminder");
            if (Settings.isRecepieReminder(context) && (reminderType == null || reminderType == ReminderType.PRESCRIPTION_REMINDER)) {
                loadReminders(context, ReminderType.PRESCRIPTION_REMINDER, Settings.getRecepieReminderTime(context));
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.PRESCRIPTION_REMINDER.name() + ") " + e.getMessage());
        }
        //szűrőre kell emlékeztetni
        try {
            Log.i(TAG, "loadAnnualExamReminder");
            if (Settings.isExamReminder(context) && (reminderType == null || reminderType == ReminderType.ANNUAL_EXAM_REMINDER)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Settings.getExamReminderNext(context));
                int days = Settings.getExamReminderBefore(context);
                // A lead of zero days always takes the else branch, which schedules
                // ANNUAL_EXAM_REMINDER at the exam time.
                if (days > 0 && System.currentTimeMillis() <= calendar.getTimeInMillis() - TimeUnit.DAYS.toMillis(days)) {
                    calendar.add(Calendar.DAY_OF_YEAR, days * -1);
                    loadReminders(context, ReminderType.ANNUAL_EXAM_REMINDER_BEFORE, calendar.getTimeInMillis());
                } else {
                    loadReminders(context, ReminderType.ANNUAL_EXAM_REMINDER, calendar.getTimeInMillis());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.ANNUAL_EXAM_REMINDER.name() + ") " + e.getMessage());
        }
        //adat vagy anomáliára kell emlékezetetni
        try {
            Log.i(TAG, "loadDataReminder");
            // The data reminder has no on/off setting of its own; it depends only on whether a
            // last data update time is stored.
            long dataUpdated = Settings.getDataUpdated(context);
            if (dataUpdated == 0) {
                //soha nem volt adatmegadás - nincs mit szedni, nem íratom ki
            } else if (reminderType == null || reminderType == ReminderType.DATA_REMINDER) {
                try {
                    // Fires seven days after the last update: 7 × 86,400,000 = 604,800,000 ms
                    // added to the stored time. Setting an alarm with an equal PendingIntent
                    // replaces the earlier one, so a newer update moves the reminder later.
                    loadReminders(context, ReminderType.DATA_REMINDER, dataUpdated + TimeUnit.DAYS.toMillis(7));
                } catch (Exception e) {
                    Log.d("error", e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadReminders: alarmtype(" + ReminderType.DATA_REMINDER.name() + ") " + e.getMessage());
        }
    }

    /**
     * Builds the same action and request code as cancelPeriodReminder, so a later cancel finds
     * this alarm, and a new alarm replaces any earlier one for the same type. FLAG_UPDATE_CURRENT
     * writes the new remindertype extra into an existing matching PendingIntent.
     */
    private void loadReminders(Context context, ReminderType reminderType, long milis) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setAction(context.getPackageName() + ".broadcast.notification");
            // onReceive reads this extra and passes it on to AlarmService.
            alarmIntent.putExtra("remindertype", reminderType.toInteger());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, reminderType.toInteger(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, reminderType.toInteger(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // An exact wall-clock alarm that wakes the device and may fire during Doze idle; a
                // time already past fires at once.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milis, pendingIntent);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, milis, pendingIntent);
            }
        }
    }

    /**
     * Runs when a scheduled alarm fires. WakeReminderIntentService.acquireStaticLock is called
     * before AlarmService is started. The remindertype extra defaults to 0 and 0 counts as absent,
     * so the service starts without the extra when none was sent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: received");
        WakeReminderIntentService.acquireStaticLock(context);
        Intent intentservice = new Intent(context, AlarmService.class);
        Log.i(TAG, "onReceive: intentextra " + intent.getIntExtra("remindertype", 0));
        if (intent.getIntExtra("remindertype", 0) != 0) {
            intentservice.putExtra("remindertype", intent.getIntExtra("remindertype", 0));
        }
        context.startService(intentservice);
    }
}
