/*
 * Fills the calendar database with day entries, sets the user settings and switches on all nine
 * reminders through the Settings setters, then exports everything with IOSdataStructure.getData
 * and checks the JSON's top-level keys and a sample of its values. The test then clears the
 * database and the default shared preferences, imports the exported text with setData and exports
 * again. The two exports must print identically, so any field that the import drops or alters
 * fails the test. DbHelper.closeConnection runs before each test method.
 */
package hu.calreno.ladiesdiary.helpers;

import static hu.calreno.ladiesdiary.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import hu.calreno.ladiesdiary.AppDriver;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DataLayerTest;
import hu.calreno.ladiesdiary.models.DbHelper;
import hu.calreno.ladiesdiary.models.ReminderCalcTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The backup JSON: all data, settings and reminders out, and the same back in. */
@RunWith(RobolectricTestRunner.class)
public class IOSdataStructureTest {

    private final Context ctx = AppDriver.context();

    @Before
    public void freshDatabase() {
        DbHelper.closeConnection(ctx);
    }

    @Test
    public void everythingGoesOutAndComesBackTheSame() throws Exception {
        // Day entries of every kind, on four days.
        DataLayerTest.recordFullDay(ctx, 2024, 2, 10);
        // Months are zero-based here, so this is the day after the full day recorded just above,
        // and month 3 below is the month after it.
        CalendarEntryModel.addPill(ctx, 2024, 2, 11, Pills.RING.toInteger());
        CalendarEntryModel.addBleedingData(ctx, 2024, 2, 11, 0, 0, 0, 0, 0, 0);
        CalendarEntryModel.addFirstDay(ctx, 2024, 3, 8);
        CalendarEntryModel.addCmt(ctx, 2024, 3, 9, "second");

        // Settings.
        setUnit(ctx, 1);
        setHeight(ctx, 168.5f);
        setLuteal(ctx, 12);
        setPeriodlength(ctx, 30);
        setDrops(ctx, 6);
        setPeriodStat(ctx, true);
        setChoosenPrefString(ctx, "USERDATA_EMAIL", "a@b.hu");
        setChoosenPrefString(ctx, "USERDATA_USERNAME", "Anna");
        setChoosenPrefString(ctx, "DOCTORTYPE", "gyn");
        setChoosenPrefString(ctx, "DOCTORID", "42");
        // Each doctor key stores its own name in lower case, e.g. "DOCTORNAME" holds "doctorname",
        // so two fields swapped during import would show up in the final comparison.
        for (String dr : new String[]{"DOCTORNAME", "DOCTORMAIL", "DOCTORPHONE", "DOCTORTIME", "DOCTORPLACE"}) {
            setChoosenPrefString(ctx, dr, dr.toLowerCase());
        }
        // Fourteen preference flags, all set true, and each must come back with the same value.
        for (String flag : new String[]{"IC0_FIBROID", "IC1_OTHER", "IC3_PATCH", "IC2_FIBROIDREMINDER", "IC5_PILLREMINDER",
                "IC6_PATCHREMINDER", "IC7_INJECTIONREMINDER", "IC8_RINGREMINDER", "IC1_RECEPIEREMINDER", "IC2_MOOD",
                "IC1_SKINPROBLEMS", "IC5_FAMILYPLANNER", "IC7_PAINANDSTRECH", "IC0_VAGINALPROBLEMS"}) {
            setChoosenPrefBool(ctx, flag, true);
        }

        // All nine reminders on.
        setMenstruationReminder(ctx, true);
        setMenstruationReminderDays(ctx, 2);
        // Reminder times of day are minutes after midnight: 510 is 8 × 60 + 30, i.e. 8:30.
        setMenstruationReminderTime(ctx, 510);
        setCustomReminder(ctx, true);
        setCustomReminderName(ctx, "Vitamins");
        setCustomReminderMsg(ctx, "Take one");
        setCustomReminderRep(ctx, 2);
        setCustomReminderTime(ctx, ReminderCalcTest.at(3, 9, 15));
        long fibStart = ReminderCalcTest.at(-2, 0, 0);
        setFibroidReminder(ctx, true);
        setFibroidReminderStart(ctx, fibStart);
        setFibroidReminderEnd(ctx, ReminderCalcTest.at(20, 23, 59));
        setFibroidReminderTime(ctx, 23 * 60 + 45);
        // Seeds the next fibroid dose as the start day plus 23:45 in milliseconds: (23 × 60 + 45)
        // × 60 × 1000 = 85,500,000.
        setFibroidReminderNxtTime(ctx, fibStart + (23 * 60 + 45) * 60 * 1000);
        // Replaces the seed with the time getFibroidNxtReminder derives from it, so the exported
        // value is the one the reminder rules produce.
        setFibroidReminderNxtTime(ctx, getFibroidNxtReminder(ctx));
        setExamReminder(ctx, true);
        setExamReminderNext(ctx, ReminderCalcTest.at(40, 10, 0));
        setExamReminderBefore(ctx, 7);
        setPillReminder(ctx, true);
        setPillReminderType(ctx, 0);
        setPillReminderPill(ctx, 4);
        setPillReminderName(ctx, "Pilly");
        setPillReminderTime(ctx, 23 * 60 + 59);
        setPillReminderStartTime(ctx, System.currentTimeMillis());
        // Computes and stores the next pill time from the time of day and start just set; the pill
        // reminder test reads this value back with getPillReminderNxtTime.
        calculatePillNxtReminder(ctx);
        setPatchReminder(ctx, true);
        setPatchReminderNxtTime(ctx, ReminderCalcTest.at(3, 9, 0));
        setPatchReminderNxtType(ctx, 3);
        setPatchReminderBefore(ctx, 1);
        setInjectionReminder(ctx, true);
        setInjectionReminderNext(ctx, ReminderCalcTest.at(50, 8, 0));
        setInjectionReminderBefore(ctx, 5);
        setRingReminder(ctx, true);
        setRingReminderStart(ctx, ReminderCalcTest.at(6, 20, 0));
        // The ring range is a duration in milliseconds, 21 days here; the last assertion checks
        // this exact value after the import.
        setRingReminderRange(ctx, TimeUnit.DAYS.toMillis(21));
        setRingReminderBefore(ctx, 1);
        setRecepieReminder(ctx, true);
        setRecepieReminderName(ctx, "Recipe");
        setRecepieReminderMsg(ctx, "Ask the doctor");
        setRecepieReminderRep(ctx, 3);
        setRecepieReminderTime(ctx, ReminderCalcTest.at(9, 18, 30));

        JSONObject out = IOSdataStructure.getData(ctx);
        // The twelve top-level sections the export must contain: the doctor data, the nine
        // reminders, the calendar entries and the settings.
        for (String key : new String[]{"drData", "periodReminder", "customReminder", "fibroidReminder", "annualReminder",
                "pillReminder", "patchReminder", "injectionReminder", "ringReminder", "prescReminder", "calendarentries", "settings"}) {
            assertTrue(key, out.has(key));
        }
        // One array element per recorded day: the full day, the day after it and the two days in
        // the following month.
        assertEquals(3 + 1, out.getJSONArray("calendarentries").length());
        // Index 3 is expected to hold the full day; its date string carries the one-based month
        // and a time of 0:00.
        JSONObject day = out.getJSONArray("calendarentries").getJSONObject(3);
        assertEquals("2024-03-10 0:00", day.getString("date"));
        // The patch flag comes from the PATCH pill stored by recordFullDay.
        assertTrue(day.getBoolean("patch"));
        assertEquals("3", day.getJSONObject("bleedingSymptom").getString("bleedingAmount"));
        assertEquals("3", day.getJSONObject("bleedingSymptom").getString("bleedingTool"));
        assertTrue(day.getJSONObject("moodSymptom").getBoolean("stress"));
        JSONObject settings = out.getJSONObject("settings");
        assertEquals("42", settings.getJSONObject("gynAssistData").getString("doctorId"));
        // setUnit(ctx, 1) above makes the export report a non-metric unit.
        assertFalse(settings.getJSONObject("appOptions").getBoolean("isMetric"));
        assertEquals("2", settings.getJSONObject("medicineSettigns").getString("userMedicineType"));
        // The weight comes from the day entry written by recordFullDay (61.5), while the height is
        // the 168.5 setting.
        assertEquals("61.5", settings.getJSONObject("userData").getString("weight"));
        assertEquals("168.5", settings.getJSONObject("userData").getString("height"));
        assertEquals("30", settings.getJSONObject("cycleData").getString("length"));
        assertEquals("5", out.getJSONObject("pillReminder").getString("actPillNumInBox"));
        // Repeat code 3 is the monthly step, the same code that adds one Calendar.MONTH in
        // ReminderCalcTest's repeat table.
        assertEquals("monthly", out.getJSONObject("prescReminder").getString("period"));

        // Wipe everything, then import.
        CalendarEntryModel.deleteAllData(ctx);
        // commit writes synchronously, so the import below starts from no stored preferences at
        // all.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        // Proves the wipe reached the reminder flags, so the final comparison can only pass if
        // setData restores them.
        assertFalse(isRingReminder(ctx));
        // Parses the export's text again, so the import works from serialized JSON rather than
        // from the exported object.
        IOSdataStructure.setData(ctx, new JSONObject(out.toString()));
        // The indented text of the second export must equal the first, so every exported field
        // must come back unchanged.
        assertEquals(out.toString(2), IOSdataStructure.getData(ctx).toString(2));
        assertEquals(TimeUnit.DAYS.toMillis(21), getRingReminderRange(ctx));
    }
}
