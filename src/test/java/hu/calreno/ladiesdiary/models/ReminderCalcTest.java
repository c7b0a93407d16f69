/*
 * Tests the reminder calculations in Settings. For each reminder type it stores start times,
 * intervals and last-fired times through the setters, then checks the computed next time. After
 * resetReminders it also checks the alarm scheduled under that type's request code. Times are
 * built with at and plusDays as whole minutes relative to now in the default zone. Several tests
 * show the same rule: the alarm for a lead time before an event is scheduled while that moment
 * lies ahead, and once it has passed, the event's own alarm is scheduled instead.
 */
package hu.calreno.ladiesdiary.models;

import static hu.calreno.ladiesdiary.Settings.*;
import static hu.calreno.ladiesdiary.enums.ReminderType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import hu.calreno.ladiesdiary.AppDriver;
import hu.calreno.ladiesdiary.enums.ReminderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Each reminder type's next-time rules and the alarm that resetReminders schedules for it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderCalcTest {

    /**
     * One day in milliseconds, used for durations such as the 21-day ring range; calendar-day
     * offsets use plusDays instead.
     */
    private static final long DAY = 86400000L;
    private final Context ctx = AppDriver.context();

    @Before
    public void freshDatabase() {
        DbHelper.closeConnection(ctx);
    }

    /** Scheduled alarms by reminder type (the request code). */
    static Map<Integer, Long> alarms(Context ctx) {
        // Maps each scheduled alarm's PendingIntent request code, which is the reminder type's
        // integer, to its trigger time; a later alarm with the same code replaces an earlier one
        // in the map.
        Map<Integer, Long> m = new HashMap<>();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            m.put(shadowOf(a.operation).getRequestCode(), a.triggerAtTime);
        }
        return m;
    }

    /** Resets the reminders; the alarm of type, or 0 when none. */
    private long alarm(ReminderType type) {
        // Reschedules everything first, so the result reflects the settings as just changed; 0
        // means no alarm was set with that code.
        resetReminders(ctx);
        return alarms(ctx).getOrDefault(type.toInteger(), 0L);
    }

    /** A whole minute, days from now, at hour:minute. */
    public static long at(int days, int hour, int minute) {
        // For example, at(3, 9, 15) is 9:15:00.000 three calendar days from now in the default
        // zone; seconds and milliseconds are zeroed so the value compares equal to computed
        // reminder times.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long plusDays(long t, int days) {
        // Adds calendar days, keeping the time of day even across a clock change, unlike adding
        // days × DAY.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    @Test
    public void periodReminder() throws Exception {
        // With no first day recorded there is no next period, shown as 0.
        assertEquals(0L, calculatePeriodNxtReminder(ctx));
        setPeriodlength(ctx, 28);
        setMenstruationReminderTime(ctx, 510);
        DataLayerTest.firstDay(ctx, DataLayerTest.day(-20));
        // A start 20 days back plus a 28-day cycle puts the next period 8 days ahead, at 510
        // minutes, i.e. 8:30.
        long next = at(8, 8, 30);
        assertEquals(next, calculatePeriodNxtReminder(ctx));
        setMenstruationReminder(ctx, true);
        setMenstruationReminderDays(ctx, 3);
        // A three-day lead gives day 8 − 3 = 5.
        assertEquals(at(5, 8, 30), alarm(CYCLE_REMINDER_BEFORE));
        // A lead that has already passed falls back to the day itself.
        setMenstruationReminderDays(ctx, 10);
        // Ten days before day 8 is two days past, so only the main alarm is set.
        assertEquals(next, alarm(CYCLE_REMINDER));
        assertFalse(alarms(ctx).containsKey(CYCLE_REMINDER_BEFORE.toInteger()));
        // Once it has fired, the period after is due.
        setMenstruationReminderLstTime(ctx, next);
        // Once the reminder on day 8 has fired, the next one is a cycle later: 8 + 28 = 36.
        assertEquals(at(36, 8, 30), calculatePeriodNxtReminder(ctx));
        // The length from the statistics replaces the configured one when asked for.
        setMenstruationReminderLstTime(ctx, 0L);
        // Starts at −80, −50 and −20 days give gaps of 30, so with the statistics switched on the
        // next period falls on −20 + 30 = day 10.
        DataLayerTest.firstDay(ctx, DataLayerTest.day(-50));
        DataLayerTest.firstDay(ctx, DataLayerTest.day(-80));
        setPeriodStat(ctx, true);
        assertEquals(at(10, 8, 30), calculatePeriodNxtReminder(ctx));
    }

    @Test
    public void pillReminder() {
        setPillReminderTime(ctx, -1);
        calculatePillNxtReminder(ctx);
        assertEquals(0L, getPillReminderNxtTime(ctx));
        setPillReminderTime(ctx, 23 * 60 + 59);
        calculatePillNxtReminder(ctx);
        // 23:59 today if that is still ahead, otherwise tomorrow.
        int d = at(0, 23, 59) > System.currentTimeMillis() ? 0 : 1;
        long next = at(d, 23, 59);
        assertEquals(next, getPillReminderNxtTime(ctx));
        // A pill time that has fired moves to the next day.
        setPillReminderLstTime(ctx, next);
        setPillReminder(ctx, true);
        assertEquals(at(d + 1, 23, 59), alarm(PILL_REMINDER));
        // The blister position runs on by the days since the start and wraps after the 28th.
        setPillReminderPill(ctx, 26);
        setPillReminderStartTime(ctx, at(-3, 12, 0));
        assertEquals(1, getPillNum(ctx));
        setPillReminderPill(ctx, 18);
        assertEquals(21, getPillNum(ctx));
    }

    @Test
    public void patchReminder() {
        setPatchReminderNxtType(ctx, 1);
        // Each step is one week and advances the type: from 10 days back the steps reach −3 (type
        // 2) and then +4 (type 3).
        setPatchReminderNxtTime(ctx, at(-10, 9, 0));
        assertEquals(at(4, 9, 0), getPatchNxtReminder(ctx));
        assertEquals(3, getPatchReminderNxtType(ctx));
        // Week 4 is the patch-free week, after which the cycle starts again with type 1.
        setPatchReminderNxtTime(ctx, at(-3, 9, 0));
        // One step on from type 3 gives the patch-free type 4 at day 4.
        assertEquals(at(4, 9, 0), getPatchNxtReminder(ctx));
        assertEquals(4, getPatchReminderNxtType(ctx));
        // Stepping from type 4 wraps the stored type back to 1, read here through the raw
        // preference key.
        setPatchReminderNxtTime(ctx, at(-3, 9, 0));
        getPatchNxtReminder(ctx);
        assertEquals(1, getChoosenPrefInt(ctx, "LADIESPATCHREMINDERNXTTYPE"));

        setPatchReminder(ctx, true);
        setPatchReminderNxtTime(ctx, at(4, 9, 0));
        // A two-day lead before day 4 falls on day 2; with no lead, the patch alarm itself is
        // scheduled at day 4.
        setPatchReminderBefore(ctx, 2);
        assertEquals(at(2, 9, 0), alarm(PATCH_REMINDER_BEFORE));
        setPatchReminderBefore(ctx, 0);
        assertEquals(at(4, 9, 0), alarm(PATCH_REMINDER));
    }

    @Test
    public void ringReminder() {
        long in = 21 * DAY;
        // Ring in for 21 days: the next event is the removal, and 7 ring-free days follow it.
        setRingReminderStart(ctx, at(-10, 20, 0));
        setRingReminderRange(ctx, in);
        assertEquals(at(11, 20, 0), getRingNxtReminder(ctx));
        assertEquals(7 * DAY, getChoosenPrefLong(ctx, "LADIESRINGREMINDERRANGE", 0L));
        // Both phases passed: the next insertion, with 21 days in after it.
        setRingReminderStart(ctx, at(-25, 20, 0));
        setRingReminderRange(ctx, in);
        assertEquals(at(3, 20, 0), getRingNxtReminder(ctx));
        assertEquals(in, getRingReminderRange(ctx));

        setRingReminder(ctx, true);
        setRingReminderStart(ctx, at(11, 20, 0));
        setRingReminderBefore(ctx, 2);
        assertEquals(at(9, 20, 0), alarm(RING_REMINDER_BEFORE));
        // A 12-day lead before day 11 is already past, so the ring alarm itself is scheduled.
        setRingReminderBefore(ctx, 12);
        assertEquals(at(11, 20, 0), alarm(RING_REMINDER));
    }

    @Test
    public void injectionReminder() {
        // Every 12 weeks: 100 days back gives 68 days ahead.
        setInjectionReminderNext(ctx, at(-100, 10, 0));
        // One 84-day step from −100 lands at −16, still past, so two steps are needed: −100 + 168
        // = day 68.
        long next = at(-100, 10, 0) + 2 * 84 * DAY;
        assertEquals(next, getInjectionNxtReminder(ctx));
        setInjectionReminderNext(ctx, next);
        setInjectionReminder(ctx, true);
        setInjectionReminderBefore(ctx, 14);
        assertEquals(plusDays(next, -14), alarm(INJECTION_REMINDER_BEFORE));
        // A 93-day lead before day 68 is past, so only the injection alarm remains.
        setInjectionReminderBefore(ctx, 93);
        assertEquals(next, alarm(INJECTION_REMINDER));
    }

    @Test
    public void annualExamReminder() {
        Calendar c = Calendar.getInstance();
        // Starts from yesterday at 11:00, two years back. Yearly steps pass one year back and
        // yesterday, and stop one year after yesterday, three years on from the stored time.
        c.setTimeInMillis(at(-1, 11, 0));
        c.add(Calendar.YEAR, -2);
        setExamReminderNext(ctx, c.getTimeInMillis());
        c.add(Calendar.YEAR, 3);
        long next = c.getTimeInMillis();
        assertEquals(next, getExamNxtReminder(ctx));

        setExamReminder(ctx, true);
        setExamReminderNext(ctx, next);
        setExamReminderBefore(ctx, 30);
        assertEquals(plusDays(next, -30), alarm(ANNUAL_EXAM_REMINDER_BEFORE));
        // An exam that has fired is moved on a year when the reminders are reset.
        setExamReminderNext(ctx, at(0, 0, 0));
        setExamReminderLstTime(ctx, at(0, 0, 1));
        setExamReminderBefore(ctx, 0);
        c.setTimeInMillis(at(0, 0, 0));
        c.add(Calendar.YEAR, 1);
        assertEquals(c.getTimeInMillis(), alarm(ANNUAL_EXAM_REMINDER));
    }

    @Test
    public void customAndPrescriptionRepeatTable() {
        // Repeat codes 0 to 6 mean none, daily, weekly, monthly, every 3 months, every 6 months
        // and yearly; for code 0, field 0 with step 0 leaves the time unchanged.
        int[] field = {0, Calendar.DAY_OF_YEAR, Calendar.DAY_OF_YEAR, Calendar.MONTH, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR};
        int[] step = {0, 1, 7, 1, 3, 6, 1};
        long past = at(-2, 7, 45);
        for (int rep = 0; rep <= 6; rep++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(past);
            c.add(field[rep], step[rep]);
            setRecepieReminderRep(ctx, rep);
            setRecepieReminderTime(ctx, past);
            // The prescription reminder takes exactly one step from a past time, even if the
            // result is still past: daily from two days back gives yesterday.
            assertEquals("rep " + rep, c.getTimeInMillis(), getRecepieNxtReminder(ctx));
            while (rep > 0 && c.getTimeInMillis() < System.currentTimeMillis()) c.add(field[rep], step[rep]);
            setCustomReminderRep(ctx, rep);
            setCustomReminderTime(ctx, past);
            assertEquals("rep " + rep, c.getTimeInMillis(), getNxtCustomReminder(ctx));
        }
        // Once fired, a weekly reminder moves on a week and a one-off one is switched off.
        long time = at(3, 7, 45);
        setCustomReminder(ctx, true);
        setCustomReminderRep(ctx, 2);
        setCustomReminderTime(ctx, time);
        setCustomReminderLstTime(ctx, time);
        // A weekly reminder that fired on day 3 is next due on day 10.
        assertEquals(at(10, 7, 45), alarm(CUSTOM_REMINDER));
        setCustomReminderRep(ctx, 0);
        setCustomReminderLstTime(ctx, at(10, 7, 45));
        // A one-off reminder that has fired gets no alarm, and its switch is turned off.
        assertEquals(0L, alarm(CUSTOM_REMINDER));
        assertFalse(isCustomReminder(ctx));
        setRecepieReminder(ctx, true);
        setRecepieReminderRep(ctx, 6);
        setRecepieReminderTime(ctx, time);
        setRecepieReminderLstTime(ctx, time);
        Calendar year = Calendar.getInstance();
        year.setTimeInMillis(time);
        year.add(Calendar.YEAR, 1);
        // A yearly reminder that fired on day 3 is next due a calendar year later.
        assertEquals(year.getTimeInMillis(), alarm(PRESCRIPTION_REMINDER));
    }

    @Test
    public void fibroidReminder() {
        long start = at(-2, 0, 0);
        setFibroidReminderStart(ctx, start);
        setFibroidReminderEnd(ctx, at(5, 23, 59));
        setFibroidReminderTime(ctx, 23 * 60 + 30);
        // Seeds the next dose as the course start plus 23:30 in milliseconds.
        setFibroidReminderNxtTime(ctx, start + (23 * 60 + 30) * 60 * 1000);
        // Doses fall daily at 23:30 within the course, so the next is today's if it is still
        // ahead, otherwise tomorrow's.
        int d = at(0, 23, 30) > System.currentTimeMillis() ? 0 : 1;
        long next = at(d, 23, 30);
        assertEquals(next, getFibroidNxtReminder(ctx));
        setFibroidReminder(ctx, true);
        setFibroidReminderNxtTime(ctx, next);
        assertEquals(next, alarm(FIBROID_REMINDER));
        // After a dose fired the next day's follows; past the end of the course none is left.
        setFibroidReminderLstTime(ctx, next);
        // After that dose has fired, the next day's dose follows.
        assertEquals(at(d + 1, 23, 30), alarm(FIBROID_REMINDER));
        setFibroidReminderEnd(ctx, at(-1, 23, 59));
        // With the end moved to yesterday no dose is left, shown as 0.
        assertEquals(0L, getFibroidNxtReminder(ctx));
        setFibroidReminderLstTime(ctx, at(d + 1, 23, 30));
        // Once a dose past the end has fired, no alarm is set and the reminder is switched off.
        assertEquals(0L, alarm(FIBROID_REMINDER));
        assertFalse(isFibroidReminder(ctx));
    }
}
