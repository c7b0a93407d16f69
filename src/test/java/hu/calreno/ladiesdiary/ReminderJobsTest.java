/*
 * Drives the app's reminder screens through AppDriver, then checks what reaches Robolectric's
 * shadow AlarmManager and NotificationManager. The helpers form a chain: openReminder or pick
 * chooses a hub icon, wheel, clock, date and dateTime fill in the dialog opened last, and done
 * saves. After that, alarm finds the scheduled alarm by request code, fire delivers it and runs
 * AlarmService by hand, notification reads what was posted, and open feeds the resulting intent
 * back to the activity. Settings and CalendarEntryModel are written directly to seed data or to
 * force a later branch. Expected times are built from the current clock with day().
 */
package hu.calreno.ladiesdiary;

import static hu.calreno.ladiesdiary.AppDriver.context;
import static hu.calreno.ladiesdiary.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aigestudio.wheelpicker.WheelPicker;

import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.ReminderType;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.services.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

/**
 * Reminder jobs driven from MainActivity: set on the reminder screen, alarm scheduled, alarm fired
 * through AlarmReceiver and AlarmService, notification shown and opened in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * Assigned in openHub, so every helper that uses app needs openHub or openReminder to have run
     * first in the test.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        // Set before any screen schedules anything, so the shadow reports that exact alarms may be
        // scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppDriver.pastFirstUse();
    }

    private void openHub() {
        app = AppDriver.start();
        app.tap(R.id.remindermenu);
    }

    /**
     * Matches each child by the resource id its drawable was created from, and casts every child
     * of the menu to ImageView. Returns null when the icon is absent, which tests use to assert
     * that a reminder type is hidden.
     */
    private ImageView hubIcon(int drawable) {
        ViewGroup menu = app.find(R.id.circularmenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            ImageView v = (ImageView) menu.getChildAt(i);
            if (shadowOf(v.getDrawable()).getCreatedFromResId() == drawable) return v;
        }
        return null;
    }

    private void openReminder(int drawable) {
        openHub();
        pick(drawable);
    }

    private void pick(int drawable) {
        // Throws NullPointerException if the icon is not on the hub, so a hidden type fails here
        // rather than at a later assertion.
        hubIcon(drawable).performClick();
        idle();
    }

    /**
     * Each tap that opens a picker creates a new dialog, so the newest dialog is the one that tap
     * just opened.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the single wheel of the open picker to position, then taps its done. */
    private static void wheel(int position) {
        Dialog d = latest();
        ((WheelPicker) d.findViewById(R.id.wpicker)).setSelectedItemPosition(position);
        d.findViewById(R.id.done).performClick();
        // Running the looper lets the dialog's result reach the screen before the next step reads
        // it.
        idle();
    }

    /** Sets the clock picker to hour and minute position (quarter hours) and taps done. */
    private static void clock(int hour, int quarter) {
        // The minute wheel counts quarter hours, so positions 0 to 3 mean :00, :15, :30 and :45.
        // For example, clock(8, 2) sets 8:30 and clock(23, 3) sets 23:45.
        Dialog d = latest();
        ((WheelPicker) d.findViewById(R.id.hour)).setSelectedItemPosition(hour);
        ((WheelPicker) d.findViewById(R.id.minute)).setSelectedItemPosition(quarter);
        d.findViewById(R.id.done).performClick();
        idle();
    }

    private static void date(Calendar c) {
        // The cast fails unless the tap just before opened a DatePickerDialog.
        DatePickerDialog d = (DatePickerDialog) latest();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // updateDate only moves the picker. The positive button is what hands the date to the app.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void done() {
        app.menu(R.id.action_done);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ReminderType type) {
        // Each reminder's PendingIntent carries its type's integer as request code, so that code
        // identifies the alarm. Returns null when no alarm of that type is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == type.toInteger()) return a;
        }
        return null;
    }

    /** Fires the alarm and runs the AlarmService that AlarmReceiver starts. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm a) {
        // fireAlarm only sends the broadcast. The service that AlarmReceiver starts is not run by
        // Robolectric on its own, so runService builds and runs it.
        alarms().fireAlarm(a);
        runService();
    }

    private static void runService() {
        idle();
        // Taking the next started service consumes it, so each fire handles exactly one service
        // start.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("AlarmReceiver started no service", service);
        // handleIntent runs the service's work synchronously on the test thread, so its alarms and
        // notifications exist once this returns.
        Robolectric.buildIntentService(AlarmService.class, service).create().handleIntent();
        idle();
    }

    private static Notification notification(ReminderType type) {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted with the type's integer as id. The result is null when nothing
        // of that type was posted.
        return shadowOf(nm).getNotification(type.toInteger());
    }

    /** Taps the notification: its intent reaches the running activity, which resumes. */
    private void open(Notification n) {
        // The saved intent is the one the content PendingIntent wraps, which stands in for the
        // system launching it on a tap.
        open(shadowOf(n.contentIntent).getSavedIntent());
    }

    private void open(Intent i) {
        // The intent goes to the existing activity rather than a new one, and the resume
        // afterwards is when the reminder dialog appears.
        app.controller.newIntent(i);
        app.controller.resume();
        idle();
    }

    private static String s(int res) {
        return context().getString(res);
    }

    /**
     * Example: day(-1, 10) is yesterday at 10:00:00.000. Zeroing minutes, seconds and milliseconds
     * lets it equal alarm trigger times exactly.
     */
    private static Calendar day(int offset, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Picks a date, then the hour on the clock picker that follows it. */
    private static void dateTime(Calendar c) {
        date(c);
        // The minute is always set to position 0, so dateTime picks whole hours only.
        clock(c.get(Calendar.HOUR_OF_DAY), 0);
    }

    private static void assertAt(Calendar expected, ShadowAlarmManager.ScheduledAlarm a) {
        assertNotNull("no alarm", a);
        // Compared as Date values so that a failure prints readable times rather than millisecond
        // counts.
        assertEquals(expected.getTime(), new java.util.Date(a.triggerAtTime));
    }

    /** Fires the alarm with the app off screen; returns the notification of that type. */
    private Notification fireAway(ReminderType type) {
        // Pausing first makes the service post a notification. fibroidReminderDailyHandledInApp
        // shows that without the pause the activity is handed the reminder instead.
        app.controller.pause();
        fire(alarm(type));
        return notification(type);
    }

    private static void assertNote(Notification n, String title, String text) {
        assertNotNull("no notification", n);
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** The reminder dialog that the app shows for an intent it received. */
    private static void assertShown(String title, String text) {
        AlertDialog d = AppDriver.dialog();
        assertTrue(d.isShowing());
        assertEquals(title, String.valueOf(shadowOf(d).getTitle()));
        assertEquals(text, String.valueOf(shadowOf(d).getMessage()));
    }

    private static Calendar firstDay(int offset) {
        // Records the first day of a period at midnight, offset days from today, and returns that
        // day for building due dates.
        Calendar first = day(offset, 0);
        CalendarEntryModel.addFirstDay(context(), first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
        return first;
    }

    @Test
    public void hubListsAllowedTypesAndChoosesSound() {
        // The pill type appears on the hub only with this flag set. The fibroid flag stays unset,
        // so its icon must be missing.
        Settings.setChoosenPrefBool(context(), "IC5_PILLREMINDER", true);
        // The media info provider gives every sound a length so that preparing it succeeds. The
        // create listener keeps the shadow of the player that the preview makes.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        openHub();
        assertEquals(AppDriver.id(R.integer.REMINDERSCREEN), app.screen());
        assertNotNull(hubIcon(R.drawable.reminders_menstruation));
        assertNotNull(hubIcon(R.drawable.reminders_own));
        assertNotNull(hubIcon(R.drawable.reminders_szurovizsgalat));
        assertNotNull(hubIcon(R.drawable.reminders_ccpill));
        assertNull(hubIcon(R.drawable.reminders_fibmed));
        assertEquals(s(R.string.LD217) + ": " + s(R.string.LD397), app.text(R.id.ringtone));

        app.tap(R.id.ringtone);
        // Choosing list item 2 is checked below to store ringtone 2 and to start playing
        // R.raw.sound3.
        shadowOf(AppDriver.dialog()).clickOnItem(2);
        idle();
        assertEquals(2, Settings.getRingtone(context()));
        assertEquals(s(R.string.LD217) + ": " + s(R.string.LD399), app.text(R.id.ringtone));
        assertEquals(R.raw.sound3, played[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
    }

    @Test
    public void periodReminderDaysBefore() {
        // Worked example: the period started 10 days ago, the cycle is 28 days and the lead is 3
        // days. That gives 25 days on, which is 15 days from today, at 8:30 from clock(8, 2).
        Calendar due = firstDay(-10);
        due.add(Calendar.DAY_OF_YEAR, 28 - 3);
        due.set(Calendar.HOUR_OF_DAY, 8);
        due.set(Calendar.MINUTE, 30);
        openReminder(R.drawable.reminders_menstruation);
        app.tap(R.id.remindercheck).tap(R.id.changeday);
        wheel(3);
        app.tap(R.id.changetime);
        clock(8, 2);
        done();
        assertEquals(AppDriver.id(R.integer.REMINDERSCREEN), app.screen());
        assertAt(due, alarm(ReminderType.CYCLE_REMINDER_BEFORE));

        Notification n = fireAway(ReminderType.CYCLE_REMINDER_BEFORE);
        assertNote(n, s(R.string.LD195), String.format(s(R.string.LD196), 3));
        // Delivered before its time (the clock stands still here), it arms the same early time again.
        assertAt(due, alarm(ReminderType.CYCLE_REMINDER_BEFORE));
        // From Android 8 the channel's sound plays: the notification asks for it on its channel.
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()).getImportance());
        open(n);
        assertShown(s(R.string.LD195), String.format(s(R.string.LD196), 3));

        // With the period due in 2 days the early notice goes off after its time; it arms the day itself.
        Settings.setPeriodlength(context(), 12);
        fireAway(ReminderType.CYCLE_REMINDER_BEFORE);
        due.add(Calendar.DAY_OF_YEAR, 12 - 25);
        assertAt(due, alarm(ReminderType.CYCLE_REMINDER));
    }

    @Test
    public void periodReminderOnTheDay() {
        // The period started yesterday, so it falls 27 days from now at 9:00. Wheel position 0
        // means no lead, so no early alarm is expected.
        Calendar due = firstDay(-1);
        due.add(Calendar.DAY_OF_YEAR, 28);
        due.set(Calendar.HOUR_OF_DAY, 9);
        openReminder(R.drawable.reminders_menstruation);
        app.tap(R.id.remindercheck).tap(R.id.changeday);
        wheel(0);
        app.tap(R.id.changetime);
        clock(9, 0);
        done();
        assertAt(due, alarm(ReminderType.CYCLE_REMINDER));
        assertNull(alarm(ReminderType.CYCLE_REMINDER_BEFORE));
        assertNote(fireAway(ReminderType.CYCLE_REMINDER), s(R.string.LD195), s(R.string.LD197));
    }

    /** The app is on screen when the alarm fires: it is handed the reminder instead of a notification. */
    @Test
    public void fibroidReminderDailyHandledInApp() {
        Settings.setChoosenPrefBool(context(), "IC2_FIBROIDREMINDER", true);
        openReminder(R.drawable.reminders_fibmed);
        app.tap(R.id.remindercheck).tap(R.id.fibrem01);
        // The window runs from two days ago to ten days ahead. The daily time is 23:45, today or
        // tomorrow.
        date(day(-2, 0));
        app.tap(R.id.fibrem02);
        date(day(10, 0));
        app.tap(R.id.fibrem04);
        clock(23, 3);
        done();
        Calendar next = day(0, 23);
        next.set(Calendar.MINUTE, 45);
        // If 23:45 has already passed today, the next alarm is tomorrow's.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_YEAR, 1);
        assertAt(next, alarm(ReminderType.FIBROID_REMINDER));
        assertEquals(next.getTimeInMillis(), Settings.getFibroidReminderNxtTime(context()));

        // The activity is still resumed here, so the alarm starts the activity with the type in
        // "REMINDERTYPE" instead of posting a notification.
        fire(alarm(ReminderType.FIBROID_REMINDER));
        assertNull(notification(ReminderType.FIBROID_REMINDER));
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReminderType.FIBROID_REMINDER.toInteger(), handed.getIntExtra("REMINDERTYPE", 0));
        // Pausing first keeps the lifecycle valid for the resume that open performs.
        app.controller.pause();
        open(handed);
        assertShown(s(R.string.LD199), s(R.string.LD198));
    }

    @Test
    public void pillReminderAtItsTime() {
        Settings.setChoosenPrefBool(context(), "IC5_PILLREMINDER", true);
        openReminder(R.drawable.reminders_ccpill);
        app.tap(R.id.remindercheck).tap(R.id.pillrem01);
        wheel(0);
        app.tap(R.id.pillrem02);
        Dialog d = latest();
        ((WheelPicker) d.findViewById(R.id.wpicker1)).setSelectedItemPosition(2);
        ((WheelPicker) d.findViewById(R.id.wpicker2)).setSelectedItemPosition(1);
        d.findViewById(R.id.done).performClick();
        idle();
        assertEquals(String.format(s(R.string.LD068), 3), app.text(R.id.pillrem02));
        app.tap(R.id.pillrem03);
        clock(7, 0);
        done();
        // The stored pill value and type come from the two wheel positions chosen above, not from
        // any value typed in.
        assertEquals(23, Settings.getPillReminderPill(context()));
        assertEquals(0, Settings.getPillReminderType(context()));
        Calendar next = day(0, 7);
        // Rolls to tomorrow when 7:00 has already passed today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_YEAR, 1);
        assertAt(next, alarm(ReminderType.PILL_REMINDER));
        assertNote(fireAway(ReminderType.PILL_REMINDER), s(R.string.LD203), s(R.string.LD204));
        assertTrue(Settings.getPillReminderLstTime(context()) > 0);
        // the delivered alarm arms the next pill time by itself
        assertAt(next, alarm(ReminderType.PILL_REMINDER));
    }

    @Test
    public void customReminderWithTitleMessageRepeat() {
        openReminder(R.drawable.reminders_own);
        app.tap(R.id.remindercheck).type(R.id.ownrem01, "Vitamins").type(R.id.ownrem02, "Take one").tap(R.id.ownrem03);
        wheel(2);
        app.tap(R.id.ownrem04);
        // The date is picked first because its dialog leads on to the clock. The start is
        // yesterday at 10:30.
        date(day(-1, 10));
        clock(10, 2);
        // the clock opens again at the time already chosen
        app.tap(R.id.ownrem04);
        date(day(-1, 10));
        // Reopening shows the previous choice, quarter 2, before it is changed to 10:00.
        assertEquals(2, ((WheelPicker) latest().findViewById(R.id.minute)).getCurrentItemPosition());
        clock(10, 0);
        done();
        // Start yesterday at 10:00 with repeat position 2. The expected time is seven days after
        // the start, which is six days from today.
        assertAt(day(6, 10), alarm(ReminderType.CUSTOM_REMINDER));
        Notification n = fireAway(ReminderType.CUSTOM_REMINDER);
        assertNote(n, "Vitamins", "Take one");
        assertAt(day(6, 10), alarm(ReminderType.CUSTOM_REMINDER));
        open(n);
        assertShown("Vitamins", "Take one");
    }

    @Test
    public void patchReminderWeeklyChange() {
        Settings.setChoosenPrefBool(context(), "IC6_PATCHREMINDER", true);
        openReminder(R.drawable.reminders_tapasz_aktiv);
        app.tap(R.id.remindercheck).tap(R.id.patchrem01);
        // The patch was applied 10 days ago at 9:00, so the change is due in 4 days. Wheel
        // position 1 is a 1-day lead, which gives day 3.
        dateTime(day(-10, 9));
        app.tap(R.id.patchrem02);
        wheel(1);
        done();
        assertEquals(3, Settings.getPatchReminderNxtType(context()));
        assertAt(day(3, 9), alarm(ReminderType.PATCH_REMINDER_BEFORE));
        // A lead longer than the days left: the early notice goes off after its time and arms the day itself.
        Settings.setPatchReminderBefore(context(), 5);
        assertNote(fireAway(ReminderType.PATCH_REMINDER_BEFORE), s(R.string.LD406), s(R.string.LD408));
        assertAt(day(4, 9), alarm(ReminderType.PATCH_REMINDER));
    }

    /** A patch-free week is announced; a patch already recorded on the day rolls on silently. */
    @Test
    public void patchFreeWeekAndRecordedPatch() {
        Settings.setChoosenPrefBool(context(), "IC6_PATCHREMINDER", true);
        openReminder(R.drawable.reminders_tapasz_aktiv);
        app.tap(R.id.remindercheck).tap(R.id.patchrem01);
        // The patch was applied 16 days ago, so the patch-free week is due in 5 days at 9:00.
        // Wheel position 0 means no lead, so the day alarm is armed directly.
        dateTime(day(-16, 9));
        app.tap(R.id.patchrem02);
        wheel(0);
        done();
        assertEquals(4, Settings.getPatchReminderNxtType(context()));
        assertAt(day(5, 9), alarm(ReminderType.PATCH_REMINDER));
        assertNote(fireAway(ReminderType.PATCH_REMINDER), s(R.string.LD406), s(R.string.LD409));

        Calendar today = Calendar.getInstance();
        // Records a patch for today, so the next firing finds the day already covered.
        CalendarEntryModel.addPill(context(), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 1);
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clearing notifications and moving the next time back to yesterday at 9:00 sets up the
        // firing so the absence of a notification can be checked. One week on from yesterday is
        // day 6.
        Settings.setPatchReminderNxtTime(context(), day(-1, 9).getTimeInMillis());
        fire(alarm(ReminderType.PATCH_REMINDER));
        assertNull(notification(ReminderType.PATCH_REMINDER));
        assertAt(day(6, 9), alarm(ReminderType.PATCH_REMINDER));
    }

    @Test
    public void ringReminder() {
        Settings.setChoosenPrefBool(context(), "IC8_RINGREMINDER", true);
        openReminder(R.drawable.reminders_huvelygyuru_aktiv);
        app.tap(R.id.remindercheck).tap(R.id.ringrem01);
        // The ring is due in 5 days at 20:00. Wheel position 2 is a 2-day lead, which gives day 3.
        dateTime(day(5, 20));
        app.tap(R.id.ringrem02);
        wheel(2);
        done();
        assertAt(day(3, 20), alarm(ReminderType.RING_REMINDER_BEFORE));
        // A 6-day lead is longer than the 5 days left, so the notice arms the ring day itself. The
        // lead is reset to 2 for the next part.
        Settings.setRingReminderBefore(context(), 6);
        assertNote(fireAway(ReminderType.RING_REMINDER_BEFORE), s(R.string.LD402), "Time to insert a new ring.");
        assertAt(day(5, 20), alarm(ReminderType.RING_REMINDER));
        Settings.setRingReminderBefore(context(), 2);

        // A ring inserted today and recorded in the calendar: the next notice is its removal, 21 days on.
        app.controller.resume();
        pick(R.drawable.reminders_huvelygyuru_aktiv);
        app.tap(R.id.ringrem01);
        dateTime(day(0, 0));
        done();
        Calendar today = day(0, 0);
        // Records the ring for today. Firing then arms its removal 21 days on, less the 2-day
        // lead, which is day 19 at 0:00.
        CalendarEntryModel.addPill(context(), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), Pills.RING.toInteger());
        fire(alarm(ReminderType.RING_REMINDER));
        assertAt(day(19, 0), alarm(ReminderType.RING_REMINDER_BEFORE));
        // on that day no ring is recorded yet
        CalendarEntryModel.addPill(context(), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0);
        assertNote(fireAway(ReminderType.RING_REMINDER_BEFORE), s(R.string.LD402), "Time to remove your ring.");
    }

    @Test
    public void injectionReminderEveryTwelveWeeks() {
        Settings.setChoosenPrefBool(context(), "IC7_INJECTIONREMINDER", true);
        openReminder(R.drawable.reminders_injekcio_aktiv);
        app.tap(R.id.remindercheck).tap(R.id.injrem01);
        // The last injection was 80 days ago. Twelve weeks is 84 days, so it is due on day 4 at
        // 9:00, and the 2-day lead gives day 2.
        dateTime(day(-80, 9));
        app.tap(R.id.injrem02);
        wheel(2);
        done();
        assertAt(day(2, 9), alarm(ReminderType.INJECTION_REMINDER_BEFORE));
        // A 5-day lead against 4 days left arms the injection day itself.
        Settings.setInjectionReminderBefore(context(), 5);
        assertNote(fireAway(ReminderType.INJECTION_REMINDER_BEFORE), s(R.string.LD379), s(R.string.LD410));
        assertAt(day(4, 9), alarm(ReminderType.INJECTION_REMINDER));
    }

    @Test
    public void annualExamReminder() {
        openReminder(R.drawable.reminders_szurovizsgalat);
        app.tap(R.id.remindercheck).tap(R.id.examrem01);
        // The exam was one year before day 5, so it is due on day 5 at 11:00, and the 2-day lead
        // gives day 3.
        Calendar lastYear = day(5, 11);
        lastYear.add(Calendar.YEAR, -1);
        dateTime(lastYear);
        app.tap(R.id.examrem02);
        wheel(2);
        done();
        assertAt(day(3, 11), alarm(ReminderType.ANNUAL_EXAM_REMINDER_BEFORE));
        assertNote(fireAway(ReminderType.ANNUAL_EXAM_REMINDER_BEFORE), s(R.string.LD380), s(R.string.LD425));
    }

    @Test
    public void prescriptionReminder() {
        Settings.setChoosenPrefBool(context(), "IC1_RECEPIEREMINDER", true);
        openReminder(R.drawable.reminders_recept_aktiv);
        app.tap(R.id.remindercheck).type(R.id.recepierem01, "Pill box").type(R.id.recepierem02, "Ask the doctor").tap(R.id.recepierem03);
        wheel(3);
        app.tap(R.id.recepierem04);
        // The start is yesterday at 10:00 with repeat position 3. The expected alarm is one
        // calendar month after the start.
        Calendar when = day(-1, 10);
        dateTime(when);
        done();
        when.add(Calendar.MONTH, 1);
        assertAt(when, alarm(ReminderType.PRESCRIPTION_REMINDER));
        assertNote(fireAway(ReminderType.PRESCRIPTION_REMINDER), s(R.string.LD381), "Pill box");
    }

    @Test
    public void dataNudgeAfterSevenDays() {
        openHub();
        firstDay(-3);
        // Recording the first day updated the data stamp. The nudge is armed exactly seven days
        // after it.
        long updated = Settings.getDataUpdated(context());
        assertEquals(updated + java.util.concurrent.TimeUnit.DAYS.toMillis(7), alarm(ReminderType.DATA_REMINDER).triggerAtTime);
        Notification n = fireAway(ReminderType.DATA_REMINDER);
        assertNote(n, s(R.string.LD431), s(R.string.LD432));
        // its time has passed: arming it again would make it go off again at once
        assertNull(alarm(ReminderType.DATA_REMINDER));
        open(n);
        assertShown(s(R.string.LD431), s(R.string.LD432));
    }

    /** Done with a missing field shows that screen's alert, stores nothing and stays on the screen. */
    @Test
    public void doneWithoutTimeOrDateAlertsAndStoresNothing() {
        firstDay(-5);
        openReminder(R.drawable.reminders_menstruation);
        app.tap(R.id.remindercheck).tap(R.id.changeday);
        wheel(2);
        // The lead day is chosen but no time is, so saving must be refused.
        done();
        assertEquals(s(R.string.LD464), AppDriver.dialogMessage());
        assertEquals(AppDriver.id(R.integer.REMINDER01SCREEN), app.screen());
        assertEquals(false, Settings.isMenstruationReminder(context()));
        assertNull(alarm(ReminderType.CYCLE_REMINDER_BEFORE));

        app.back();
        pick(R.drawable.reminders_own);
        app.tap(R.id.remindercheck).type(R.id.ownrem01, "A").type(R.id.ownrem02, "B").tap(R.id.ownrem03);
        // The repeat is chosen but no date is.
        wheel(1);
        done();
        assertEquals(s(R.string.LD559), AppDriver.dialogMessage());
        assertEquals(false, Settings.isCustomReminder(context()));

        app.back();
        pick(R.drawable.reminders_szurovizsgalat);
        app.tap(R.id.remindercheck);
        // Only the checkbox is ticked: neither the date nor the lead is chosen.
        done();
        assertEquals(s(R.string.LD465), AppDriver.dialogMessage());
        assertEquals(false, Settings.isExamReminder(context()));
    }

    /** The fibroid medication and contraceptive reminders exclude each other. */
    @Test
    public void fibroidAndContraceptiveExcludeEachOther() {
        Settings.setChoosenPrefBool(context(), "IC2_FIBROIDREMINDER", true);
        Settings.setChoosenPrefBool(context(), "IC5_PILLREMINDER", true);
        // An active fibroid reminder, from tomorrow to 9 days ahead, makes ticking the pill
        // reminder raise an alert and leave the box unchecked.
        Settings.setFibroidReminder(context(), true);
        Settings.setFibroidReminderNxtTime(context(), day(1, 8).getTimeInMillis());
        Settings.setFibroidReminderEnd(context(), day(9, 8).getTimeInMillis());
        openReminder(R.drawable.reminders_ccpill);
        app.tap(R.id.remindercheck);
        assertEquals(s(R.string.LD434), AppDriver.dialogMessage());
        assertEquals(false, ((android.widget.CheckBox) app.find(R.id.remindercheck)).isChecked());

        Settings.setFibroidReminder(context(), false);
        // The roles are reversed: an active pill reminder blocks the fibroid one.
        Settings.setPillReminder(context(), true);
        app.back();
        pick(R.drawable.reminders_fibmed);
        app.tap(R.id.remindercheck);
        assertEquals(s(R.string.LD435), AppDriver.dialogMessage());
        assertEquals(false, ((android.widget.CheckBox) app.find(R.id.remindercheck)).isChecked());
    }

    /** Saving a reminder switched off cancels its alarm. */
    @Test
    public void switchedOffReminderIsCancelled() {
        openReminder(R.drawable.reminders_own);
        app.tap(R.id.remindercheck).type(R.id.ownrem01, "A").type(R.id.ownrem02, "B").tap(R.id.ownrem03);
        wheel(0);
        app.tap(R.id.ownrem04);
        dateTime(day(2, 10));
        done();
        assertAt(day(2, 10), alarm(ReminderType.CUSTOM_REMINDER));
        // Reopening the screen and unticking its checkbox, then saving, must remove the armed
        // alarm and the stored flag.
        pick(R.drawable.reminders_own);
        app.tap(R.id.remindercheck);
        done();
        assertNull(alarm(ReminderType.CUSTOM_REMINDER));
        assertEquals(false, Settings.isCustomReminder(context()));
    }
}
