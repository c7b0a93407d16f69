/*
 * Tests the calendar storage layer. Static helpers write day entries through CalendarEntryModel
 * and DbHelper using zero-based months, and the tests read them back as entry models, date lists,
 * mood lists and gynaecologist JSON. Other tests record first days and check the cycle length and
 * the projected period starts derived from them, run DayDataTask to see which backgrounds a
 * calendar cell receives, and count chart labels across a clock change. ReminderCalcTest uses the
 * firstDay and day helpers and IOSdataStructureTest uses recordFullDay to build their data.
 */
package hu.calreno.ladiesdiary.models;

import static hu.calreno.ladiesdiary.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.calreno.ladiesdiary.AppDriver;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import hu.calreno.ladiesdiary.enums.VaginalPain;
import hu.calreno.ladiesdiary.utils.DayDataTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

/** The calendar data as the day editor writes it, and the cycle predictions built on it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context ctx = AppDriver.context();

    @Before
    public void freshDatabase() {
        DbHelper.closeConnection(ctx);
    }

    /**
     * Formats as yyyy-MM-dd with the month made one-based: a 2024 Calendar with MONTH 2 and day 10
     * gives "2024-03-10", the form the model's first-day getters return.
     */
    static String ymd(Calendar c) {
        return String.format("%1$04d-%2$02d-%3$02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Today moved by days, or another day when given. */
    static Calendar day(int days, Calendar... from) {
        // Clones so the caller's Calendar is left unchanged; with no argument it starts from the
        // current time.
        Calendar r = (Calendar) (from.length > 0 ? from[0] : Calendar.getInstance()).clone();
        // Adding to DAY_OF_YEAR lets Calendar roll over month and year ends, so day(-70) lands in
        // an earlier month.
        r.add(Calendar.DAY_OF_YEAR, days);
        return r;
    }

    static void firstDay(Context ctx, Calendar c) {
        // Passes Calendar.MONTH as it is, zero-based, which is what the model's add methods take.
        CalendarEntryModel.addFirstDay(ctx, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Every family-plan row written here has intercourse set to 1; only the ovulation flag and the
     * temperature vary.
     */
    static void familyPlan(Context ctx, int y, int m, int d, int ovulation, float temperature) {
        ContentValues fp = new ContentValues();
        fp.put("intercourse", 1);
        fp.put("ovulation", ovulation);
        fp.put("temperature", temperature);
        CalendarEntryModel.addFamilyplanData(ctx, y, m, d, fp);
    }

    /** Writes one day of every kind of entry, as the day editor's screens do (month zero-based). */
    public static void recordFullDay(Context ctx, int y, int m, int d) {
        CalendarEntryModel.addWeight(ctx, y, m, d, 61.5);
        // The read-back test expects this single call to give the entry first day 1, bleeding 3
        // and pain 4.
        CalendarEntryModel.addBleedingData(ctx, y, m, d, 1, 3, 1, 2, 1, 4);
        CalendarEntryModel.addPill(ctx, y, m, d, Pills.PATCH.toInteger());
        CalendarEntryModel.addOtherPill(ctx, y, m, d, "vitamin");
        CalendarEntryModel.addCmt(ctx, y, m, d, "note's text");
        // Ovulation is 0 here; the cell test passes 1 to record a measured ovulation. The 36.6
        // reappears as 366 in the gynaecologist JSON.
        familyPlan(ctx, y, m, d, 0, 36.6f);
        // Two moods on one day are stored as separate values, and the test compares them as a set.
        DbHelper.addMood(ctx, y, m, d, Moods.CRYING.toInteger());
        DbHelper.addMood(ctx, y, m, d, Moods.TENSION.toInteger());
        DbHelper.addPain(ctx, y, m, d, Pains.HEADACHE.toInteger());
        DbHelper.addSkinProblem(ctx, y, m, d, SkinProblems.ACNE.toInteger());
        DbHelper.addAsset(ctx, y, m, d, Assets.TAMPON.toInteger());
        ContentValues v = new ContentValues();
        v.put(DbHelper.VAGINAL_SYMPTOM_PAIN, VaginalPain.PUDENDAL.toInteger());
        v.put(DbHelper.VAGINAL_SYMPTOM_INFECTION, 1);
        v.put(DbHelper.VAGINAL_SYMPTOM_DRYNESS, 0);
        v.put(DbHelper.VAGINAL_SYMPTOM_ITCHING, 1);
        DbHelper.addVaginalProblem(ctx, y, m, d, v);
        ContentValues f = new ContentValues();
        f.put(DbHelper.FLOW_SYMPTOM_AMOUNT, 2);
        f.put(DbHelper.FLOW_SYMPTOM_CONSISTENCY, 1);
        f.put(DbHelper.FLOW_SYMPTOM_COLOR, 4);
        f.put(DbHelper.FLOW_SYMPTOM_SMELL, 2);
        DbHelper.addFlowProblem(ctx, y, m, d, f);
    }

    @Test
    public void dayEntriesAreRecordedAndReadBack() throws Exception {
        recordFullDay(ctx, 2024, 2, 10);

        CalendarEntryModel e = CalendarEntryModel.getEntry(ctx, 2024, 2, 10);
        assertEquals(1, e.getFirstday());
        assertEquals(Integer.valueOf(3), e.getBleed());
        assertEquals(4, e.getPain());
        assertEquals(Pills.PATCH.toInteger().intValue(), e.getPill());
        assertEquals("vitamin", e.getOther_pill());
        assertEquals("note's text", e.getCmt());
        assertEquals(61.5, e.getWeight(), 0.001);
        assertEquals(36.6f, e.getTemperature(), 0.001f);
        assertEquals(1, CalendarEntryModel.getSmell(ctx, 2024, 2, 10));
        // a day with only a product recorded is listed too
        DbHelper.addAsset(ctx, 2024, 2, 8, Assets.CONE.toInteger());
        // Newest day first: the full day comes before the day two days earlier, which has only a
        // product recorded.
        assertEquals(Arrays.asList("2024-03-10", "2024-03-08"), CalendarEntryModel.getAllDates(ctx, ""));
        // Compared as sets because the order in which the moods come back is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(Moods.CRYING.toInteger(), Moods.TENSION.toInteger())), new HashSet<>(DbHelper.getMoods(ctx, 2024, 2, 10)));

        // The where clause "1" matches every row; element 0 is expected to be the full day.
        CalendarEntryModel all = DbHelper.getEntriesWhere(ctx, "1").get(0);
        assertEquals("2024-03-10", all.getRegdate());
        assertTrue(all.getOtherSymptoms().contains(Pains.HEADACHE));
        assertTrue(all.getAssets().contains(Assets.TAMPON));
        assertEquals(VaginalPain.PUDENDAL, all.getVaginalSymptoms().getVpain());
        assertEquals(4, all.getFlowSymptoms().getFcolor().toInteger().intValue());
        // The gynaecologist's JSON sends the temperature in tenths of a degree.
        assertEquals(366, all.getJSONforGyn(ctx, all).getInt("temperature"));

        // Each write stamps the data time, and the data reminder follows it by a week.
        assertEquals(getDataUpdated(ctx) + 7 * 86400000L, (long) ReminderCalcTest.alarms(ctx).get(10));

        DbHelper.removeMood(ctx, 2024, 2, 10, Moods.CRYING.toInteger());
        // Removing one mood leaves the other in place.
        assertEquals(Arrays.asList(Moods.TENSION.toInteger()), DbHelper.getMoods(ctx, 2024, 2, 10));
        // rewriting the row for a weight or the first-day flag keeps the rest of the day
        CalendarEntryModel.addWeight(ctx, 2024, 2, 10, 62);
        CalendarEntryModel.addFirstDay(ctx, 2024, 2, 10);
        CalendarEntryModel.deleteFirstDay(ctx, 2024, 2, 10);
        // Once the only first day is deleted, getLastFirstDay returns an empty string rather than
        // null.
        assertEquals("", CalendarEntryModel.getLastFirstDay(ctx));
        assertEquals(62, CalendarEntryModel.getEntry(ctx, 2024, 2, 10).getWeight(), 0.001);
        assertEquals(1, CalendarEntryModel.getSmell(ctx, 2024, 2, 10));
    }

    @Test
    public void firstDaysGiveCycleLengthAndProjectedPeriods() {
        setPeriodlength(ctx, 28);
        // The first recorded start lies 70 days back, two and a half cycles of 28 days.
        Calendar first = day(-70);
        firstDay(ctx, first);
        assertEquals(ymd(first), CalendarEntryModel.getLastFirstDay(ctx));
        // Fewer than three first days: the configured length.
        assertEquals(28, CalendarEntryModel.getPeriodLengthFromStat(ctx));
        // The recorded start is projected forward in whole cycles up to the asked day.
        assertEquals(ymd(day(56, first)), CalendarEntryModel.getPrevFirstDay(ctx, ymd(day(0))));
        // getPrevFirstDayFrom returns the recorded start itself. getPrevFirstDay steps it on by 2
        // × 28 = 56 days, because a third step would land 14 days after today.
        assertEquals(ymd(first), CalendarEntryModel.getPrevFirstDayFrom(ctx, ymd(day(0))));

        Calendar third = day(62, first);
        // The starts now lie 0, 30 and 62 days after the first, so the gaps are 30 and 32 days,
        // and their mean of 31 replaces the configured 28.
        firstDay(ctx, day(30, first));
        firstDay(ctx, third);
        assertEquals(ymd(third), CalendarEntryModel.getLastFirstDay(ctx));
        assertEquals(ymd(first), CalendarEntryModel.getFirstFirstDay(ctx));
        assertEquals(31, CalendarEntryModel.getPeriodLengthFromStat(ctx));
    }

    @Test
    public void calendarCellsMarkPredictedBleedingFertileOvulationAndLateDays() throws Exception {
        setPeriodlength(ctx, 28);
        setDrops(ctx, 5);
        setLuteal(ctx, 14);
        // One recorded start 30 days back; with a 28-day cycle the next start was due two days
        // ago.
        Calendar first = day(-30);
        firstDay(ctx, first);
        String last = CalendarEntryModel.getLastFirstDay(ctx);

        assertEquals(R.drawable.calendarcirclefd, cell(first, last)[0]);
        // Day 28 of the cycle lies two days back: a period that did not come is marked late.
        assertEquals(R.drawable.calendarcirclelate, cell(day(28, first), last)[0]);
        // Day 28 + 14 is the predicted ovulation, 28 + 13 a fertile day.
        int[] ovulation = cell(day(42, first), last);
        assertEquals(0, ovulation[0]);
        assertEquals("c0010000000", ctx.getResources().getResourceEntryName(ovulation[1]));
        assertEquals(R.drawable.calendarcirclelut, cell(day(41, first), last)[0]);
        // Days 56 to 60 are the next predicted bleeding, day 61 is not.
        assertEquals("c0100000000", ctx.getResources().getResourceEntryName(cell(day(60, first), last)[1]));
        assertEquals(0, cell(day(61, first), last)[1]);
        // A measured ovulation replaces the prediction within the recorded cycle.
        assertEquals(R.drawable.calendarcirclelut, cell(day(12, first), last)[0]);
        Calendar measured = day(16, first);
        familyPlan(ctx, measured.get(Calendar.YEAR), measured.get(Calendar.MONTH), measured.get(Calendar.DAY_OF_MONTH), 1, 0f);
        // With ovulation measured on day 16, the fertile mark moves with it: day 12 loses it and
        // day 15 gets it.
        assertEquals(0, cell(day(12, first), last)[0]);
        assertEquals(R.drawable.calendarcirclelut, cell(day(15, first), last)[0]);
    }

    @Test
    public void chartLabelsCoverEveryDayAcrossAClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // Fixes a zone that has a daylight-saving change inside the data range; the finally block
        // restores the previous default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
        try {
            // 1 March to 15 April, over the clock change of 31 March: 46 days, as the data has
            CalendarEntryModel.addBleedingData(ctx, 2024, 2, 1, 1, 2, 0, 0, 0, 0);
            CalendarEntryModel.addBleedingData(ctx, 2024, 3, 15, 1, 2, 0, 0, 0, 0);
            // 31 days of March plus 15 of April; the 23-hour day of the clock change must neither
            // drop a label nor add one.
            assertEquals(46, CalendarEntryModel.getMonthlyEntriesXLabels(ctx, 1).length);
            assertEquals(46, CalendarEntryModel.getMonthlyTempEntriesXLabels(ctx, 1).length);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Runs the grid's cell task; returns the circle's and the day's background resource ids. */
    private int[] cell(Calendar c, String last) throws Exception {
        LinearLayout bg = new LinearLayout(ctx);
        TextView day = new TextView(ctx);
        DayDataTask task = new DayDataTask(ctx, c.get(Calendar.YEAR), c.get(Calendar.MONTH), String.valueOf(c.get(Calendar.DAY_OF_MONTH)), bg, day);
        // The task gets every entry (where clause "1"), the last first day and the period length,
        // the inputs from which it chooses the backgrounds.
        task.setAll_datas_model(DbHelper.getHashEntriesWhere(ctx, "1"));
        task.setLast(last);
        task.setPl(getPeriodlength(ctx));
        task.execute();
        // get blocks until the background work has returned; AppDriver.idle is then called before
        // the backgrounds are read.
        task.get();
        AppDriver.idle();
        return new int[]{resId(bg.getBackground()), resId(day.getBackground())};
    }

    private static int resId(Drawable d) {
        // A view with no background gives 0. Otherwise it gives the resource id Robolectric
        // recorded when the drawable was created, which the tests compare with R.drawable ids or
        // resource entry names.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }
}
