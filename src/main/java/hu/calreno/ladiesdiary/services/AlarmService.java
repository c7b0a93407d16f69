/*
 * Runs when a scheduled reminder wakes the app. doReminderWork compares the integer reminder type
 * against each ReminderType in turn and, for a match, builds a title and a message and hands them
 * to sendNotification. Ring, injection and patch reminders first look up the calendar entry for
 * today or for a stored original day. When that entry has a nonzero pill value, they move their
 * schedule forward and send no notification. Each type's block has its own try/catch, so a failure
 * in one only logs it. sendNotification either brings a visible activity forward or posts a
 * notification keyed by the reminder type.
 */
package hu.calreno.ladiesdiary.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import hu.calreno.ladiesdiary.GraphicalViewActivity;
import hu.calreno.ladiesdiary.GraphicalViewFamilyActivity;
import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.PlaySound;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.enums.ReminderType;
import hu.calreno.ladiesdiary.helpers.NotificationHelper;
import hu.calreno.ladiesdiary.models.DbHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Handles one scheduled reminder intent. It reads the "remindertype" extra, checks that reminder's
 * on/off setting, shows the notification and records when it fired. A reminder that records it,
 * and an early notice (period, ring, patch, injection), then arm their next time through
 * Settings.resetReminders.
 */
public class AlarmService extends WakeReminderIntentService {

    public static final String TAG = "AlarmService";
    NotificationCompat.Builder builder;
    /**
     * Reassigned from the system service on every sendNotification call, just before it is used.
     */
    private NotificationManager mNotificationManager;

    public AlarmService() {
        super("AlarmService");
    }

    /**
     * Each reminder block is a separate if, tested in order against the same alarmtype. A block
     * runs only when the type matches and, for every type except DATA_REMINDER, the matching
     * Settings switch is on. A disabled reminder therefore passes through every block and does
     * nothing.
     */
    @Override
    void doReminderWork(Intent intent) {
        // A missing extra yields 0, which is then compared against every type like any other
        // value.
        int alarmtype = intent.getIntExtra("remindertype", 0);

        Log.i(TAG, "doReminderWork: service working");
        Log.i(TAG, "doReminderWork: intentextra "+String.valueOf(alarmtype));


        // The data reminder is the only type shown without checking a setting. It also neither
        // records a fired time nor calls resetReminders.
        if (alarmtype == ReminderType.DATA_REMINDER.toInteger()) {
            try {
                sendNotification(getBaseContext().getString(R.string.LD431), getBaseContext().getString(R.string.LD432), alarmtype);
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.DATA_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //pill reminder
        if (alarmtype == ReminderType.PILL_REMINDER.toInteger() && Settings.isPillReminder(getBaseContext())) {
            // Steps run in order: notification, then last-fired time, then rescheduling. If
            // sendNotification throws, the catch skips the other two, so no fired time is saved
            // for that attempt.
            try {
                sendNotification(getBaseContext().getString(R.string.LD203), getBaseContext().getString(R.string.LD204), alarmtype);
                Settings.setPillReminderLstTime(getBaseContext(), System.currentTimeMillis());
                Settings.resetReminders(getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.PILL_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //fibroid reminder
        if (alarmtype == ReminderType.FIBROID_REMINDER.toInteger() && Settings.isFibroidReminder(getBaseContext())) {
            try {
                sendNotification(getBaseContext().getString(R.string.LD199), getBaseContext().getString(R.string.LD198), alarmtype);
                Settings.setFibroidReminderLstTime(getBaseContext(), System.currentTimeMillis());
                Settings.resetReminders(getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.FIBROID_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //menstruation reminder before

        long nxtPeriodReminderTime = 0;
        // The next period reminder time is computed for every incoming type, not only the period
        // one. A ParseException leaves it at 0.
        try {
            nxtPeriodReminderTime = Settings.calculatePeriodNxtReminder(getBaseContext());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A computed time of 0 suppresses the early period notice even when the type and the
        // setting both match.
        if (alarmtype == ReminderType.CYCLE_REMINDER_BEFORE.toInteger() && Settings.isMenstruationReminder(getBaseContext()) && nxtPeriodReminderTime != 0) {
            try {
                // The configured days-before count is filled into the LD196 text through
                // String.format. Unlike the day-of reminder below, this early notice stores no
                // last-fired time.
                String msg = String.format(getBaseContext().getString(R.string.LD196), Settings.getMenstruationReminderDays(getBaseContext()));
                sendNotification(getBaseContext().getString(R.string.LD195), msg, alarmtype);
                Settings.resetReminders(getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.CYCLE_REMINDER_BEFORE.name()+") "+e.getMessage() );
            }
        }

        //menstruation reminder (day)
        if (alarmtype == ReminderType.CYCLE_REMINDER.toInteger() && Settings.isMenstruationReminder(getBaseContext())) {
            try {
                String msg = getBaseContext().getString(R.string.LD197);
                sendNotification(getBaseContext().getString(R.string.LD195), msg, alarmtype);
                // Only the day-of period reminder records a last-fired time before re-arming.
                Settings.setMenstruationReminderLstTime(getBaseContext(), System.currentTimeMillis());
                Settings.resetReminders(getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.CYCLE_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //custom reminder

        if (alarmtype == ReminderType.CUSTOM_REMINDER.toInteger() && Settings.isCustomReminder(getBaseContext())) {
            try {
                // Both the title and the body come from user settings rather than string
                // resources.
                sendNotification(Settings.getCustomReminderName(getBaseContext()), Settings.getCustomReminderMsg(getBaseContext()), alarmtype);
                Settings.setCustomReminderLstTime(getBaseContext(), System.currentTimeMillis());
                Settings.resetReminders(getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.CUSTOM_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //ring reminder

        if ((alarmtype == ReminderType.RING_REMINDER.toInteger() || alarmtype == ReminderType.RING_REMINDER_BEFORE.toInteger()) && Settings.isRingReminder(getBaseContext())) {
            try {
                Calendar c = Calendar.getInstance();
                ContentValues entry;
                // A stored original time of 0 means none is set. The lookup then uses today's
                // date; otherwise it uses the calendar day of that stored instant.
                long originalMilis = Settings.getRingReminderOriginalTime(getBaseContext());

                if (originalMilis == 0) {
                    // The where clause matches regdate as a zero-padded year-month-day string.
                    // Calendar.MONTH counts from 0, hence the +1, so a month index of 0 is written
                    // as 01.
                    entry = DbHelper.getEntryFrom(getBaseContext(), "calendarentry_view", "regdate=\"" + String.format("%1$04d-%2$02d-%3$02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) + "\"");
                } else {
                    Calendar originalCalendar = Calendar.getInstance();
                    originalCalendar.setTimeInMillis(originalMilis);
                    entry = DbHelper.getEntryFrom(getBaseContext(), "calendarentry_view", "regdate=\"" + String.format("%1$04d-%2$02d-%3$02d", originalCalendar.get(Calendar.YEAR), originalCalendar.get(Calendar.MONTH) + 1, originalCalendar.get(Calendar.DAY_OF_MONTH)) + "\"");
                }

                //reminder reset data
                if (entry.getAsInteger("pill") != null && entry.getAsInteger("pill") != 0) {
                    // When the looked-up day has a nonzero pill value, no notification is sent.
                    // Instead the original time is cleared, the fired time recorded and the start
                    // moved before rescheduling.
                    if (originalMilis != 0) {
                        Settings.setRingReminderStart(getBaseContext(), originalMilis);
                    }
                    Settings.setRingReminderOriginalTime(getBaseContext(), 0);
                    Settings.setRingReminderLstTime(getBaseContext(), System.currentTimeMillis());
                    // This second setRingReminderStart call replaces any value written just above.
                    // getRingNxtReminder is evaluated after that write and after the original time
                    // was reset to 0.
                    Settings.setRingReminderStart(getBaseContext(), Settings.getRingNxtReminder(getBaseContext()));
                    Settings.resetReminders(getBaseContext());
                } else {
                    //remind first or second
                    int detailNumber = 0;
                    // The range is compared in milliseconds. Exactly 21 days (21 × 86,400,000 =
                    // 1,814,400,000 ms) selects LD403; any other value selects LD404.
                    long ringDayRange = Settings.getRingReminderRange(getBaseContext());
                    if (TimeUnit.DAYS.toMillis(21) == ringDayRange) {
                        detailNumber = R.string.LD403;
                    } else {
                        detailNumber = R.string.LD404;
                    }
                    sendNotification(getBaseContext().getString(R.string.LD402), getBaseContext().getString(detailNumber), alarmtype);
                    Settings.setRingReminderLstTime(getBaseContext(), System.currentTimeMillis());
                    // When no entry is logged, only the BEFORE variant calls resetReminders. The
                    // day-of variant just notifies and records the time.
                    if (alarmtype == ReminderType.RING_REMINDER_BEFORE.toInteger())
                        Settings.resetReminders(getBaseContext());
                }
            } catch (Exception e) {
                // Both ring variants log under the RING_REMINDER name.
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.RING_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //injection reminder

        if ((alarmtype == ReminderType.INJECTION_REMINDER.toInteger() || alarmtype == ReminderType.INJECTION_REMINDER_BEFORE.toInteger()) && Settings.isInjectionReminder(getBaseContext())) {
            try {
                Calendar c = Calendar.getInstance();
                ContentValues entry;
                // Same lookup as the ring reminder: an original time of 0 means today, otherwise
                // the day of the stored instant.
                long originalMilis = Settings.getInjectionReminderOriginalTime(getBaseContext());
                if (originalMilis == 0) {
                    entry = DbHelper.getEntryFrom(getBaseContext(), "calendarentry_view",
                            "regdate=\"" + String.format("%1$04d-%2$02d-%3$02d",
                                    c.get(Calendar.YEAR),
                                    c.get(Calendar.MONTH) + 1,
                                    c.get(Calendar.DAY_OF_MONTH)) + "\"");
                } else {
                    Calendar originalCalendar = Calendar.getInstance();
                    originalCalendar.setTimeInMillis(originalMilis);
                    entry = DbHelper.getEntryFrom(getBaseContext(), "calendarentry_view",
                            "regdate=\"" + String.format("%1$04d-%2$02d-%3$02d",
                                    originalCalendar.get(Calendar.YEAR),
                                    originalCalendar.get(Calendar.MONTH) + 1,
                                    originalCalendar.get(Calendar.DAY_OF_MONTH)) + "\"");
                }
                //is pill register

                if (entry.getAsInteger("pill") != null && entry.getAsInteger("pill") != 0) {
                    // As in the ring branch, the next time may be written twice, and the
                    // getInjectionNxtReminder value is the one left stored.
                    if (originalMilis != 0)
                        Settings.setInjectionReminderNext(getBaseContext(), originalMilis);
                    Settings.setInjectionReminderOriginalTime(getBaseContext(), 0);
                    Settings.setInjectionReminderLstTime(getBaseContext(), System.currentTimeMillis()); // save last reminder time
                    Settings.setInjectionReminderNext(getBaseContext(), Settings.getInjectionNxtReminder(getBaseContext()));
                    Settings.resetReminders(getBaseContext());
                } else {
                    // Both injection variants show the same LD379/LD410 text.
                    sendNotification(getBaseContext().getString(R.string.LD379), getBaseContext().getString(R.string.LD410), alarmtype);
                    Settings.setInjectionReminderLstTime(getBaseContext(), System.currentTimeMillis()); // save last reminder time
                    // With no logged entry, only INJECTION_REMINDER_BEFORE re-arms the reminders
                    // here.
                    if (alarmtype == ReminderType.INJECTION_REMINDER_BEFORE.toInteger())
                        Settings.resetReminders(getBaseContext());
                }

            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.INJECTION_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //patch reminder

        if ((alarmtype == ReminderType.PATCH_REMINDER.toInteger() || alarmtype == ReminderType.PATCH_REMINDER_BEFORE.toInteger()) && Settings.isPatchReminder(getBaseContext())) {
            try {
                Calendar c = Calendar.getInstance();
                ContentValues entry;
                // Same original-time-or-today lookup as the ring and injection branches.
                long originalMilis = Settings.getPatchReminderOriginalTime(getBaseContext());
                if (originalMilis == 0) {
                    entry = DbHelper.getEntryFrom(getBaseContext(), "calendarentry_view",
                            "regdate=\"" + String.format("%1$04d-%2$02d-%3$02d",
                                    c.get(Calendar.YEAR),
                                    c.get(Calendar.MONTH) + 1,
                                    c.get(Calendar.DAY_OF_MONTH)) + "\"");
                } else {
                    Calendar originalCalendar = Calendar.getInstance();
                    originalCalendar.setTimeInMillis(originalMilis);
                    entry = DbHelper.getEntryFrom(getBaseContext(), "calendarentry_view",
                            "regdate=\"" + String.format("%1$04d-%2$02d-%3$02d",
                                    originalCalendar.get(Calendar.YEAR),
                                    originalCalendar.get(Calendar.MONTH) + 1,
                                    originalCalendar.get(Calendar.DAY_OF_MONTH)) + "\"");
                }
                //is pill register

                if (entry.getAsInteger("pill") != null && entry.getAsInteger("pill") != 0) {
                    // The next patch time is written from the original instant, then overwritten
                    // with getPatchNxtReminder after the original time is cleared.
                    if (originalMilis != 0)
                        Settings.setPatchReminderNxtTime(getBaseContext(),originalMilis);
                    Settings.setPatchReminderOriginalTime(getBaseContext(),0);
                    Settings.setPatchReminderLstTime(getBaseContext(), System.currentTimeMillis()); // save last reminder time
                    Settings.setPatchReminderNxtTime(getBaseContext(), Settings.getPatchNxtReminder(getBaseContext()));
                    Settings.resetReminders(getBaseContext());
                } else {
                    // Values 2 and 3 share a message. Anything outside 1–4 leaves messageId at 0,
                    // which is no resource id, so getString throws. The catch then logs it and no
                    // notification is shown.
                    int patchWeek = Settings.getChoosenPrefInt(getBaseContext(),"LADIESPATCHREMINDERNXTTYPE");
                    int messageId = 0;
                    switch (patchWeek)  {
                        case 1:
                            messageId = R.string.LD407;
                            break;
                        case 3:
                        case 2:
                            messageId = R.string.LD408;
                            break;
                        case 4:
                            messageId = R.string.LD409;
                            break;
                    }
                    sendNotification(getBaseContext().getString(R.string.LD406), getString(messageId), alarmtype);
                    Settings.setPatchReminderLstTime(getBaseContext(), System.currentTimeMillis()); // save last reminder time
                    // As with ring and injection, only the BEFORE variant calls resetReminders
                    // when no entry is logged.
                    if (alarmtype == ReminderType.PATCH_REMINDER_BEFORE.toInteger())
                        Settings.resetReminders(getBaseContext());
                }
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.PATCH_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //annual exam reminder

        if ((alarmtype == ReminderType.ANNUAL_EXAM_REMINDER.toInteger() || alarmtype == ReminderType.ANNUAL_EXAM_REMINDER_BEFORE.toInteger())  && Settings.isExamReminder(getBaseContext())) {
            // There is no calendar lookup here, so both exam variants always notify, record the
            // time and re-arm.
            try {
                sendNotification(getBaseContext().getString(R.string.LD380), getBaseContext().getString(R.string.LD425), alarmtype);
                Settings.setExamReminderLstTime(getBaseContext(), System.currentTimeMillis());
                Settings.resetReminders(getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.ANNUAL_EXAM_REMINDER.name()+") "+e.getMessage() );
            }
        }

        //prescription reminder
        if (alarmtype == ReminderType.PRESCRIPTION_REMINDER.toInteger() && Settings.isRecepieReminder(getBaseContext())) {
            try {
                // Here the fired time is stored and the reminders re-armed before the
                // notification. A failing sendNotification therefore still leaves the schedule
                // moved on.
                Settings.setRecepieReminderLstTime(getBaseContext(), System.currentTimeMillis());
                Settings.resetReminders(getBaseContext());
                sendNotification(getBaseContext().getString(R.string.LD381), Settings.getRecepieReminderName(getBaseContext()), alarmtype);
            } catch (Exception e) {
                Log.e(TAG, "doReminderWork: alarmtype("+ReminderType.PRESCRIPTION_REMINDER.name()+") "+e.getMessage() );
            }
        }

    }

    /**
     * If MainActivity, the graph view or the family graph view is flagged as on screen, the method
     * launches that activity with the reminder type and current time as extras. It then returns
     * without posting anything. Otherwise it posts a notification whose tap opens MainActivity
     * with the same extras.
     */
    private void sendNotification(String title, String msg, int alarmtype) {

        // Keeps the low 28 bits of the clock, giving a non-negative int used as the PendingIntent
        // request code. Notifications built at different milliseconds therefore get separate
        // PendingIntents; codes repeat only every 2^28 ms, about 3.1 days.
        int notificationCode = (int) (System.currentTimeMillis() & 0xfffffff);
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from a service context. SINGLE_TOP lets a
        // MainActivity already on top receive the intent instead of a new instance being created.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainActivityIntent.putExtra("REMINDERTYPE", alarmtype);
        // PILLTIME carries the instant the reminder fired, in milliseconds.
        mainActivityIntent.putExtra("PILLTIME", Calendar.getInstance().getTimeInMillis());

        // The on-screen flags are checked in the order main, graph, family; the first true one
        // wins.
        if (Settings.isMainActivityIsOnScreen()) {
            startActivity(mainActivityIntent);
            return;
        } else if (Settings.isGraphActivityIsOnScreen()) {
            Intent graphIntent = new Intent(this, GraphicalViewActivity.class);
            graphIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            graphIntent.putExtra("REMINDERTYPE", alarmtype);
            graphIntent.putExtra("PILLTIME", Calendar.getInstance().getTimeInMillis());
            startActivity(graphIntent);
            return;
        } else if (Settings.isGraphFamilyActivityIsOnScreen()) {
            Intent graphFamily = new Intent(this, GraphicalViewFamilyActivity.class);
            graphFamily.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            graphFamily.putExtra("REMINDERTYPE", alarmtype);
            graphFamily.putExtra("PILLTIME", Calendar.getInstance().getTimeInMillis());
            startActivity(graphFamily);
            return;
        }

        PendingIntent contentIntent;
        // From API 23 the PendingIntent is immutable. Older versions lack that flag and get a
        // one-shot PendingIntent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(this, notificationCode, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, notificationCode, mainActivityIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        //If Android Lollipop upper
        int icon = R.mipmap.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.mipmap.ic_launcher2;
        }
        
        RingtoneManager ringtoneManager = new RingtoneManager(getBaseContext());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Uri soundUri;

        try {
            // The chosen ringtone setting is mapped to a raw resource name and turned into an
            // android.resource URI of the form package/raw/name.
            String ringtoneFile = getBaseContext().getPackageName()+"/raw/"+PlaySound.loadSoundResources(PlaySound.getSoundName(Settings.getRingtone(getBaseContext()),getBaseContext()),getBaseContext());
            soundUri = Uri.parse("android.resource://"+ringtoneFile);
        } catch (Exception e) {
            // Any exception in that lookup falls back to the system default notification sound.
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, a notification needs its channel to exist, so the channel is
            // created under the same id the builder uses. There the channel's settings, rather
            // than the sound, vibration, light and priority set below, decide how it alerts.
            NotificationHelper.createChannel(this, "holgynaptar_notifications", "Emlékeztetők");
        }

        // The vibrate pattern waits 1 s, vibrates 1 s, then pauses 1 s. The light blinks blue 3 s
        // on, 3 s off. BigTextStyle lets a long message expand.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "holgynaptar_notifications")
                .setSmallIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setLights(Color.BLUE, 3000, 3000)
                .setSound(soundUri)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        //setup click intent
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The reminder type doubles as the notification id. A newer reminder of the same type
        // replaces one still shown, while different types stack.
        mNotificationManager.notify(alarmtype, notification);
    }
}
