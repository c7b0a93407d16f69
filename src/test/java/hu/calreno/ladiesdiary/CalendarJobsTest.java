/*
 * Drives MainActivity under Robolectric on a 400 by 1000 dp screen through consent, the
 * first-start wizard, the password screen, the main screen, the calendar grid, day editing, list
 * mode and both graphs, checking the screens reached, the stored values and the drawables shown.
 * AppDriver starts the app and taps views, while helpers here move the grid to a month, read cell
 * backgrounds by resource name, tap circular menu icons by preference key and turn wheel pickers.
 * Most tests first store data through Settings and CalendarEntryModel, then open the UI and assert
 * what it shows or saves. AsyncTasks run inline, and the static database connection is closed
 * before and after each test.
 */
package hu.calreno.ladiesdiary;

import static hu.calreno.ladiesdiary.AppDriver.context;
import static hu.calreno.ladiesdiary.AppDriver.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.helpers.WheelPickerDialog;
import hu.calreno.ladiesdiary.helpers.WheelPickerFloatDialog;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;
import hu.calreno.ladiesdiary.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Start, password, main screen, calendar, day-entry, list and graph jobs, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class CalendarJobsTest {

    /**
     * Month name resources indexed by Calendar.MONTH, where 0 is January; used for the grid title
     * and the list dates.
     */
    private static final int[] MONTHS = {R.string.JAN, R.string.FEB, R.string.MAR, R.string.APR, R.string.MAY,
            R.string.JUN, R.string.JUL, R.string.AUG, R.string.SEP, R.string.OCT, R.string.NOV, R.string.DEC};

    private AppDriver d;
    /** A day of the month the calendar grid shows. */
    private Calendar shown;

    @Before
    public void setUp() {
        // the database connection is static: drop one an earlier test class left open
        DbHelper.closeConnection(context());
        // the day cells are styled by AsyncTasks: run them at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Closing again after the test leaves no open connection for the next test class.
        DbHelper.closeConnection(context());
    }

    private static String s(int res, Object... args) {
        // Formats the resource with String.format in the default locale, as the app's texts are
        // compared against it.
        return String.format(context().getString(res), args);
    }

    private static String str(int res) {
        return context().getString(res);
    }

    private static Calendar today(int plusDays) {
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year, e.g. 30 January plus 3 days gives 2
        // February.
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c;
    }

    private static int y(Calendar c) { return c.get(Calendar.YEAR); }
    private static int m(Calendar c) { return c.get(Calendar.MONTH); }
    private static int dd(Calendar c) { return c.get(Calendar.DAY_OF_MONTH); }

    private void on(int screen) {
        assertEquals(id(screen), d.screen());
    }

    private void openCalendar() {
        d = AppDriver.start();
        // memory collected before the grid is drawn must not lose its year
        d.find(R.id.periodmenu).performClick();
        System.gc();
        AppDriver.idle();
        on(R.integer.CALENDARSCREEN);
        // shown tracks the month on screen for showMonthOf; the calendar opens at the current
        // month.
        shown = today(0);
    }

    /** Moves the grid to the month of c with the arrows and returns the position of its day. */
    private int showMonthOf(Calendar c) {
        // Months between the shown month and c: from November 2024 to February 2025 gives (2025 -
        // 2024) * 12 + 1 - 10 = 3 taps of the next arrow.
        int diff = (y(c) - y(shown)) * 12 + m(c) - m(shown);
        for (; diff > 0; diff--) d.tap(R.id.nextmonth);
        for (; diff < 0; diff++) d.tap(R.id.prevmonth);
        shown = c;
        // The title check proves the arrows landed on the wanted month.
        assertEquals(str(MONTHS[m(c)]) + " " + y(c), d.text(R.id.monthtitle));
        GridView grid = d.find(R.id.calendargrid);
        // The first item whose text equals the day number wins; the loop has no bound, so it
        // relies on that day being in the adapter.
        for (int i = 0; ; i++) {
            if (String.valueOf(dd(c)).equals(grid.getAdapter().getItem(i))) return i;
        }
    }

    /** Backgrounds of the shown cell of the day c: {day, circle behind it}. */
    private String[] cell(Calendar c) {
        int pos = showMonthOf(c);
        GridView grid = d.find(R.id.calendargrid);
        // The GridView only holds children for visible positions, so the adapter position is
        // shifted by the first visible one.
        View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        return new String[]{res(cell.findViewById(R.id.day).getBackground()), res(cell.findViewById(R.id.daybg).getBackground())};
    }

    private void tapDay(Calendar c) {
        int pos = showMonthOf(c);
        ((GridView) d.find(R.id.calendargrid)).performItemClick(null, pos, pos);
        AppDriver.idle();
    }

    private static String res(Drawable dr) {
        // Robolectric records the resource a drawable was made from; its entry name, such as
        // calendarcircleact, is what the tests compare, and null stands for no background.
        return dr == null ? null : context().getResources().getResourceEntryName(shadowOf(dr).getCreatedFromResId());
    }

    /** Taps the icon that the preference key draws on the shown circular menu. */
    private void tapIcon(String key) {
        ViewGroup menu = d.find(R.id.circularmenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            ImageView v = (ImageView) menu.getChildAt(i);
            // Icons are matched by the resource id of their drawable against the icon registered
            // for the key.
            if (shadowOf(v.getDrawable()).getCreatedFromResId() == Preferences.icons.get(key)) {
                v.performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no icon for " + key);
    }

    /** Taps a value, turns the wheel of the dialog that opens and taps Done. */
    private void pick(int view, int position) {
        d.tap(view);
        WheelPickerDialog p = (WheelPickerDialog) ShadowDialog.getLatestDialog();
        // Sets the wheel position directly; Done then stores the value and closes the dialog.
        p.getWpicker().setSelectedItemPosition(position);
        p.findViewById(R.id.done).performClick();
        AppDriver.idle();
    }

    private static void wheels(int first, int second) {
        WheelPickerFloatDialog p = (WheelPickerFloatDialog) ShadowDialog.getLatestDialog();
        // The two wheels are set by position: wheels(61, 5) on weight is read back as 61 and 5,
        // and wheels(3, 55) on temperature is shown as 36.55.
        p.setWpicker1(first);
        p.setWpicker2(second);
        p.findViewById(R.id.done).performClick();
        AppDriver.idle();
    }

    private void check(int... ids) {
        // Each click toggles its box, so ticking an already ticked box unticks it.
        for (int id : ids) ((CheckBox) d.find(id)).performClick();
        AppDriver.idle();
    }

    private boolean checked(int id) {
        return ((CheckBox) d.find(id)).isChecked();
    }

    /** Names of the ticked rows of the shown check list. */
    private ArrayList<String> ticked() {
        ListView list = d.find(R.id.symptomlist);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter instead of read from laid-out children, so
            // rows below the screen count too; idling after each lets work posted for the row
            // finish before its image is read.
            View row = list.getAdapter().getView(i, null, list);
            AppDriver.idle();
            // A row counts as ticked when its checkbox image comes from checked_circle.
            if ("checked_circle".equals(res(((ImageView) row.findViewById(R.id.checkbox)).getDrawable())))
                out.add(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
        return out;
    }

    private void tapRow(int position) {
        ((ListView) d.find(R.id.symptomlist)).performItemClick(null, position, position);
        AppDriver.idle();
    }

    @Test
    public void firstStartWizardThenMainScreenAndUpgradeWelcome() {
        d = AppDriver.start();
        on(R.integer.PRIVACYPOLICY);
        d.tap(R.id.agreeButton);
        on(R.integer.WELCOMESCREEN);
        d.tap(R.id.action01);
        on(R.integer.FISRTSETTING02SCREEN);
        ((SeekBar) d.find(R.id.cycleinput)).setProgress(9);
        assertEquals("30", d.text(R.id.cycledays));
        d.menu(R.id.action_next);
        on(R.integer.FISRTSETTING03SCREEN);
        // One tap on each button; the stored result is checked later as 6 drops and a luteal phase
        // of 13.
        d.tap(R.id.moredrop).tap(R.id.lessluteal).menu(R.id.action_next);
        on(R.integer.FISRTSETTING04SCREEN);
        ((ViewGroup) d.find(R.id.calendar)).getChildAt(dd(today(0)) - 1).performClick();
        d.menu(R.id.action_next);
        on(R.integer.FISRTSETTING05SCREEN);
        d.tap(R.id.ic_units);
        shadowOf(AppDriver.dialog()).clickOnItem(1);
        assertEquals(str(R.string.LD088), d.text(R.id.chunit));
        d.menu(R.id.action_next);
        on(R.integer.FISRTSETTING06SCREEN);
        ((SeekBar) d.find(R.id.heightlevel)).setProgress(15);
        d.menu(R.id.action_next);
        on(R.integer.FISRTSETTING07SCREEN);
        check(R.id.firstfamilyplanner);
        d.menu(R.id.action_next);
        on(R.integer.FISRTSETTING08SCREEN);
        check(R.id.firstpill);
        d.menu(R.id.action_next);
        on(R.integer.FISRTSETTING09SCREEN);
        // Choosing the pill in the previous step leaves its reminder ticked and the ring reminder
        // disabled.
        assertTrue(checked(R.id.firstpillreminder));
        assertFalse(d.find(R.id.firstringreminder).isEnabled());
        d.menu(R.id.action_done);

        on(R.integer.MAINSCREEN);
        assertEquals(s(R.string.LD022, 30), d.text(R.id.periodtime));
        assertEquals(6, Settings.getDrops(context()));
        assertEquals(13, Settings.getLuteal(context()));
        assertEquals(66 / 0.39, Settings.getHeight(context()), 1e-3);
        assertTrue(Settings.isChoosenPref(context(), "IC5_FAMILYPLANNER"));
        assertTrue(Settings.isChoosenPref(context(), "IC2_PILL"));

        // the next start goes straight to the main screen
        d.controller.pause().stop().destroy();
        d = AppDriver.start();
        on(R.integer.MAINSCREEN);

        // after an update from version 6 the 2.0 welcome leads through steps 07 to 09
        d.controller.pause().stop().destroy();
        // A stored version code of 6 makes the next start take the update path to the 2.0 welcome.
        context().getSharedPreferences("hu.calreno.ladiesdiary_preferences", 0).edit().putInt("LADIESVERSIONCODE", 6).commit();
        d = AppDriver.start();
        on(R.integer.WELCOMESCREEN);
        assertEquals(str(R.string.LD556), d.text(R.id.action01));
        d.tap(R.id.action01);
        on(R.integer.FISRTSETTING07SCREEN);
        assertTrue(checked(R.id.firstfamilyplanner));
        // Back from step 07 leads to the welcome screen, not the main one.
        d.back();
        on(R.integer.WELCOMESCREEN);
        // Steps 07, 08 and 09 then done; the stored version code then equals the current one.
        d.tap(R.id.action01).menu(R.id.action_next).menu(R.id.action_next).menu(R.id.action_done);
        on(R.integer.MAINSCREEN);
        assertEquals(Settings.getCurrentVersionCode(context()), Settings.getVersionCode(context()));
    }

    @Test
    public void consentScreenAtFirstStartUntilAgreed() {
        d = AppDriver.start();
        on(R.integer.PRIVACYPOLICY);
        assertEquals("file:///android_asset/privacypolicy/privacy_policy.html",
                shadowOf((WebView) d.find(R.id.webView1)).getLastLoadedUrl());
        // Disagreeing finishes the activity without storing consent.
        d.tap(R.id.disAgreeButton);
        assertTrue(d.activity.isFinishing());
        assertFalse(Settings.getChoosenPrefBool(context(), "hn_user_agreed_privacy_screen"));
        d.controller.pause().stop().destroy();

        // Consent was not stored, so the next start asks again.
        d = AppDriver.start();
        on(R.integer.PRIVACYPOLICY);
        d.tap(R.id.agreeButton);
        assertTrue(Settings.getChoosenPrefBool(context(), "hn_user_agreed_privacy_screen"));
        on(R.integer.WELCOMESCREEN);
        d.controller.pause().stop().destroy();

        // Consent is stored but the wizard is not done, so the start skips consent and opens at
        // the welcome screen.
        d = AppDriver.start();
        on(R.integer.WELCOMESCREEN);
        d.tap(R.id.action01);
        on(R.integer.FISRTSETTING02SCREEN);
    }

    @Test
    public void passwordAtStart() {
        AppDriver.pastFirstUse();
        Settings.setPassword(context(), "secret");
        d = AppDriver.start();
        on(R.integer.PASSWORD);
        // The check is case-sensitive: "Secret" is refused with LD255 and the password screen
        // stays.
        d.type(R.id.pwflogin, "Secret").tap(R.id.login);
        assertEquals(str(R.string.LD255), AppDriver.dialogMessage());
        on(R.integer.PASSWORD);
        d.type(R.id.pwflogin, "secret").tap(R.id.login);
        on(R.integer.MAINSCREEN);
    }

    @Test
    public void mainScreenCountdownReminderMenuAndTabs() {
        AppDriver.pastFirstUse();
        Calendar first = today(-3);
        // The cycle began three days ago, and with the default 28 days the countdown shows 28 - 3
        // = 25.
        CalendarEntryModel.addFirstDay(context(), y(first), m(first), dd(first));
        Calendar rem = today(2);
        // A reminder two days ahead at 9:05; its text holds the name, month name, day, hour and
        // minute.
        rem.set(Calendar.HOUR_OF_DAY, 9);
        rem.set(Calendar.MINUTE, 5);
        Settings.setCustomReminder(context(), true);
        Settings.setCustomReminderName(context(), "Doctor");
        Settings.setCustomReminderTime(context(), rem.getTimeInMillis());

        d = AppDriver.start();
        assertEquals(s(R.string.LD022, 25), d.text(R.id.periodtime));
        assertEquals(s(R.string.LD178, "Doctor", str(MONTHS[m(rem)]), dd(rem), 9, 5), d.text(R.id.remindertext));

        // the radial menu is open on load, closes and opens again
        assertEquals(View.VISIBLE, d.find(R.id.weightmenu).getVisibility());
        d.tap(R.id.mainmenuclose);
        // Five seconds of looper time let the closing animation end before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, d.find(R.id.weightmenu).getVisibility());
        d.tap(R.id.mainmenu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Each pair is a view to tap and the screen it must open; back must then return to the
        // main screen.
        int[][] routes = {{R.id.weightmenu, R.integer.WEIGHTSCREEN}, {R.id.periodmenu, R.integer.CALENDARSCREEN},
                {R.id.remindermenu, R.integer.REMINDERSCREEN}, {R.id.maintab02, R.integer.SETTINGSCREEN},
                {R.id.maintab03, R.integer.MORESCREEN}, {R.id.maintab04, R.integer.DRSCREEN}};
        for (int[] route : routes) {
            d.tap(route[0]);
            on(route[1]);
            d.back();
            on(R.integer.MAINSCREEN);
        }
    }

    @Test
    public void calendarMonthMarksRecordedAndPredictedDays() {
        AppDriver.pastFirstUse();
        Calendar first = today(-3);
        // The entry three days ago is the first day of the cycle that the grid predicts from.
        CalendarEntryModel.addBleedingData(context(), y(first), m(first), dd(first), 1, 2, 0, 0, 0, 0);
        openCalendar();

        // {day, circle}: today, the fourth day of the cycle, is a predicted bleeding day
        assertEquals(Arrays.asList("c0100000000", "calendarcircleact"), Arrays.asList(cell(today(0))));
        // yesterday, a day past with nothing recorded, is no predicted bleeding day
        assertNull(cell(today(-1))[0]);
        // the recorded first day with bleeding 2
        assertEquals(Arrays.asList("c2000000000", "calendarcirclefd"), Arrays.asList(cell(first)));
        // with 28 days and luteal 14, cycle day 14 is the ovulation, 12, 13 and 15 are fertile
        assertEquals("calendarcirclelut", cell(today(9))[1]);
        assertEquals(Arrays.asList("c0010000000", null), Arrays.asList(cell(today(11))));
        assertEquals("calendarcirclelut", cell(today(12))[1]);
        // the next period starts 28 days after the first day and lasts 5 days
        assertEquals("c0100000000", cell(today(25))[0]);
        assertEquals("c0100000000", cell(today(29))[0]);
        assertNull(cell(today(30))[0]);
        // Asked again after the grid moved on to later months, so moving back with the arrows must
        // still draw the first-day circle.
        assertEquals("calendarcirclefd", cell(first)[1]);
    }

    @Test
    public void everyDayEntryIsStoredAndShownAgain() {
        AppDriver.pastFirstUse();
        // Each key is switched on so its icon appears on the circular menus tapped below.
        for (String k : new String[]{"IC5_FAMILYPLANNER", "IC7_PAINANDSTRECH", "IC0_VAGINALPROBLEMS", "IC2_MOOD", "IC1_SKINPROBLEMS",
                "IC0_FIBROID", "IC2_PILL", "IC3_PATCH", "IC4_INJECTION", "IC5_RING", "IC1_OTHER"}) {
            Settings.setChoosenPrefBool(context(), k, true);
        }
        Calendar day = today(0);
        openCalendar();
        tapDay(day);
        on(R.integer.DAYEDITSCREEN);
        d.type(R.id.cmt, "note");
        tapIcon("IC4_WEIGHT");
        // Weight is set to wheel positions 61 and 5, read back at the end of the test.
        wheels(61, 5);

        tapIcon("IC6_BLEEDING");
        on(R.integer.DAYEDIT1SCREEN);
        check(R.id.bleedfirstday, R.id.bleedclot);
        pick(R.id.bleedamount, 2);
        pick(R.id.bleedcolour, 2);
        pick(R.id.bleedodour, 1);
        pick(R.id.bleedpain, 4);
        d.tap(R.id.bleedassets);
        // The third row of the aids list; reopened, only LD286 is ticked.
        tapRow(2);
        d.back().back();

        String[] lists = {"IC7_PAINANDSTRECH", "IC2_MOOD", "IC1_SKINPROBLEMS"};
        // Row tapped in each list, matched by index with the names checked after reopening.
        int[] rows = {1, 7, 0};
        for (int i = 0; i < lists.length; i++) {
            tapIcon(lists[i]);
            on(R.integer.LISTSCREEN);
            tapRow(rows[i]);
            d.back();
        }

        tapIcon("IC0_VAGINALPROBLEMS");
        pick(R.id.vpain, 2);
        check(R.id.dryness);
        d.tap(R.id.discharge);
        on(R.integer.DAYEDIT31SCREEN);
        pick(R.id.flowamount, 2);
        pick(R.id.flowconsistency, 1);
        pick(R.id.flowcolour, 3);
        pick(R.id.flowodour, 2);
        d.back().back();

        tapIcon("IC3_MEDICATION");
        on(R.integer.DAYEDIT4SCREEN);
        // Tapping a product stores its code at once, and tapping the selected one again clears it:
        // the ring twice gives 5 then 0.
        String[] products = {"IC0_FIBROID", "IC2_PILL", "IC3_PATCH", "IC4_INJECTION", "IC5_RING", "IC5_RING", "IC2_PILL"};
        int[] stored = {1, 2, 3, 4, 5, 0, 2};
        for (int i = 0; i < products.length; i++) {
            tapIcon(products[i]);
            assertEquals(stored[i], CalendarEntryModel.getPill(context(), y(day), m(day), dd(day)));
        }
        tapIcon("IC1_OTHER");
        // The other medicine's name is typed and saved, returning to the medication screen.
        d.type(R.id.otherpill, "Aspirin").menu(R.id.action_done);
        on(R.integer.DAYEDIT4SCREEN);
        d.back();

        tapIcon("IC5_FAMILYPLANNER");
        check(R.id.intercourse, R.id.ovulation);
        d.tap(R.id.temperature);
        // Temperature wheels 3 and 55, shown later as 36.55.
        wheels(3, 55);
        d.back().back();
        on(R.integer.CALENDARSCREEN);

        // reopened, the day shows everything
        tapDay(day);
        assertEquals("note", d.text(R.id.cmt));
        tapIcon("IC6_BLEEDING");
        assertTrue(checked(R.id.bleedfirstday) && checked(R.id.bleedclot));
        assertEquals(str(R.string.LD102) + ": " + str(R.string.LD114), d.text(R.id.bleedamount));
        assertEquals(str(R.string.LD104) + ": " + str(R.string.LD118), d.text(R.id.bleedcolour));
        assertEquals(str(R.string.LD312) + ": " + str(R.string.LD313), d.text(R.id.bleedodour));
        assertEquals(str(R.string.LD105) + " 4", d.text(R.id.bleedpain));
        d.tap(R.id.bleedassets);
        assertEquals(Arrays.asList(str(R.string.LD286)), ticked());
        d.back();
        // Unticking the first day is stored at once, so the database already holds 0.
        check(R.id.bleedfirstday);
        assertEquals(0, CalendarEntryModel.getFirstDay(context(), y(day), m(day), dd(day)));
        d.back();

        int[] names = {R.string.LD289, R.string.LD305, R.string.LD296};
        for (int i = 0; i < lists.length; i++) {
            tapIcon(lists[i]);
            assertEquals(Arrays.asList(str(names[i])), ticked());
            d.back();
        }

        tapIcon("IC0_VAGINALPROBLEMS");
        assertEquals(str(R.string.LD315) + ": " + str(R.string.LD327), d.text(R.id.vpain));
        assertTrue(checked(R.id.dryness) && !checked(R.id.infection));
        d.tap(R.id.discharge);
        assertEquals(str(R.string.LD320) + ": " + str(R.string.LD330), d.text(R.id.flowamount));
        assertEquals(str(R.string.LD321) + ": " + str(R.string.LD333), d.text(R.id.flowconsistency));
        assertEquals(str(R.string.LD322) + ": " + str(R.string.LD337), d.text(R.id.flowcolour));
        assertEquals(str(R.string.LD323) + ": " + str(R.string.LD341), d.text(R.id.flowodour));
        d.back().back();

        tapIcon("IC3_MEDICATION");
        assertEquals(str(R.string.LD095) + ": " + Pills.PILL.toString(context()) + "; " + str(R.string.LD352) + ": Aspirin",
                d.text(R.id.medstatus));
        d.back();

        tapIcon("IC5_FAMILYPLANNER");
        assertTrue(checked(R.id.intercourse) && checked(R.id.ovulation));
        assertEquals(str(R.string.LD344) + ": " + s(R.string.LD346, 36.55f), d.text(R.id.temperature));
        d.back();

        tapIcon("IC4_WEIGHT");
        WheelPickerFloatDialog w = (WheelPickerFloatDialog) ShadowDialog.getLatestDialog();
        assertEquals(61, w.getWpicker1().getCurrentItemPosition());
        assertEquals(5, w.getWpicker2().getCurrentItemPosition());
    }

    @Test
    public void listModeShowsTheRecordedDaysNewestFirst() {
        AppDriver.pastFirstUse();
        Calendar before = today(-1);
        Calendar day = today(0);
        // Yesterday gets bleeding and mood 7, today a note, so the list holds exactly two rows.
        CalendarEntryModel.addBleedingData(context(), y(before), m(before), dd(before), 1, 2, 0, 0, 0, 0);
        DbHelper.addMood(context(), y(before), m(before), dd(before), 7);
        CalendarEntryModel.addCmt(context(), y(day), m(day), dd(day), "note");
        openCalendar();
        d.tap(R.id.listmode);
        on(R.integer.CALENDARLISTMODESCREEN);

        ListView list = d.find(R.id.calendarlist);
        assertEquals(2, list.getAdapter().getCount());
        // The date line is LD135 with the year, the month name in lower case and the day, followed
        // by a colon.
        assertEquals(s(R.string.LD135, y(day), str(MONTHS[m(day)]).toLowerCase(), dd(day)) + ":",
                ((TextView) list.getChildAt(0).findViewById(R.id.date_text)).getText());
        assertEquals(Arrays.asList(str(R.string.LD162) + ": note"), rowLines(list.getChildAt(0)));
        // mood 7 is irritability
        assertEquals(Arrays.asList(str(R.string.LD214) + ": " + str(R.string.LD101) + ".; " + str(R.string.LD102) + ": " + str(R.string.LD114),
                str(R.string.LD310) + ": " + str(R.string.LD305)), rowLines(list.getChildAt(1)));
        // a scrolled-away row handed back for reuse shows its new position only
        View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals(s(R.string.LD135, y(day), str(MONTHS[m(day)]).toLowerCase(), dd(day)) + ":",
                ((TextView) reused.findViewById(R.id.date_text)).getText());
        assertEquals(Arrays.asList(str(R.string.LD162) + ": note"), rowLines(reused));
        d.back();
        on(R.integer.CALENDARSCREEN);
    }

    private static ArrayList<String> rowLines(View row) {
        ViewGroup lines = row.findViewById(R.id.itemcontentlist);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) out.add(((TextView) lines.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Shows the graph the calendar started while MainActivity stops, leaves it with up and brings
     * MainActivity back: onRestart, onStart, the result, onResume as on current Android, or the
     * result first as on older ones.
     */
    private CombinedData showGraph(Class<? extends Activity> graph, boolean resultFirst) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(d.activity).getNextStartedActivityForResult();
        // The calendar starts both graphs for a result with request code 9999.
        assertEquals(9999, started.requestCode);
        assertEquals(graph.getName(), started.intent.getComponent().getClassName());
        // Order as on the platform: the caller pauses, the graph is created and resumed, and only
        // then does the caller stop.
        d.controller.pause();
        ActivityController<? extends Activity> g = Robolectric.buildActivity(graph, started.intent).setup();
        d.controller.stop();
        // The chart's private data field is read by reflection to get the data the activity gave
        // it.
        Field f = BarLineChartBase.class.getDeclaredField("data");
        f.setAccessible(true);
        CombinedData data = (CombinedData) f.get((CombinedChart) g.get().findViewById(R.id.graphchart));
        // The home item must finish the graph activity.
        g.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(g.get().isFinishing());
        g.pause();
        // resultFirst delivers the cancelled result before onRestart, as older Android does;
        // otherwise it arrives after onStart.
        if (resultFirst) shadowOf(d.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        d.controller.restart();
        if (!resultFirst) shadowOf(d.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        d.controller.resume();
        // The graph is torn down only after the caller is resumed again.
        g.stop().destroy();
        AppDriver.idle();
        return data;
    }

    /** Whether the chart data has a bar (or a line point) at the value. */
    private static boolean hasY(CombinedData data, float value, boolean bar) {
        for (IDataSet<?> set : data.getDataSets()) {
            // The loop condition filters the sets: bar sets only when bar is true, other sets only
            // when false; each entry is compared within 1e-3.
            for (int i = 0; set instanceof IBarDataSet == bar && i < set.getEntryCount(); i++) {
                if (Math.abs(set.getEntryForIndex(i).getY() - value) < 1e-3) return true;
            }
        }
        return false;
    }

    @Test
    public void bothGraphsOpenFromTheCalendarWithTheDataAndReturnToIt() throws Exception {
        AppDriver.pastFirstUse();
        Calendar day = today(-1);
        // A bleeding entry yesterday with family planning data; the bleeding graph must show a bar
        // at 3 and a line point at 5 + 5 = 10.
        CalendarEntryModel.addBleedingData(context(), y(day), m(day), dd(day), 1, 3, 0, 1, 0, 5);
        ContentValues cv = new ContentValues();
        cv.put("intercourse", 1);
        cv.put("ovulation", 0);
        cv.put("temperature", 36.6f);
        CalendarEntryModel.addFamilyplanData(context(), y(day), m(day), dd(day), cv);
        openCalendar();

        // without the family planner the bleeding graph opens at once: a bar for the amount, the
        // pain drawn at pain + 5
        d.tap(R.id.graphs);
        CombinedData data = showGraph(GraphicalViewActivity.class, false);
        assertTrue(hasY(data, 3f, true) && hasY(data, 5f + 5, false));
        on(R.integer.CALENDARSCREEN);

        // With the family planner on, the graphs button opens a chooser menu instead of a graph.
        Settings.setChoosenPrefBool(context(), "IC5_FAMILYPLANNER", true);
        d.tap(R.id.graphs);
        on(R.integer.GRAPHICALVIEWS);
        // the close icon and both graphs, each graph at its own place on the ring
        ViewGroup menu = d.find(R.id.circularmenu);
        assertEquals(3, menu.getChildCount());
        // Different left margins show the two graph icons are placed apart on the ring.
        assertNotEquals(((RelativeLayout.LayoutParams) menu.getChildAt(1).getLayoutParams()).leftMargin,
                ((RelativeLayout.LayoutParams) menu.getChildAt(2).getLayoutParams()).leftMargin);
        tapIcon("IC0_FAMILYPLANNER");
        // temperatures are drawn at degrees - 29
        assertTrue(hasY(showGraph(GraphicalViewFamilyActivity.class, true), 36.6f - 29, false));
        on(R.integer.GRAPHICALVIEWS);
        d.back();
        on(R.integer.CALENDARSCREEN);
    }
}
