/*
 * Exercises the Settings, More and Doctor screens by tapping through MainActivity with AppDriver,
 * then checks both what is shown and what Settings, CalendarEntryModel and the preference classes
 * stored. Each test starts from pastFirstUse, and tearDown closes the database connection after
 * each test. The field d holds the running driver: settings() starts the app if no driver exists
 * yet and opens the second main tab and one of its icons. Small helpers format strings, read
 * stored booleans, pick dialog list items, find a drawn child by tag or drawable, and pop the next
 * started activity.
 */
package hu.calreno.ladiesdiary;

import static hu.calreno.ladiesdiary.AppDriver.context;
import static hu.calreno.ladiesdiary.AppDriver.dialogMessage;
import static hu.calreno.ladiesdiary.AppDriver.id;
import static hu.calreno.ladiesdiary.AppDriver.pressPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import hu.calreno.ladiesdiary.helpers.CircularMenu;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;
import hu.calreno.ladiesdiary.prefs.FunctionPreferences;
import hu.calreno.ladiesdiary.prefs.ReminderPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Settings, More and Doctor jobs, driven from MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreDoctorJobsTest {

    /**
     * Null until a test or settings() starts the app. Once set, later settings() calls reuse the
     * same activity.
     */
    private AppDriver d;

    @Before
    public void setUp() {
        AppDriver.pastFirstUse();
    }

    @After
    public void tearDown() {
        // Closes the connection DbHelper holds, so a connection opened during this test is not
        // carried into the next one.
        DbHelper.closeConnection(context());
    }

    private static String s(int res, Object... args) {
        // getString with arguments formats the resource string with them, e.g. LD089 with 5 and 6.
        return context().getString(res, args);
    }

    private static boolean pref(String key) {
        return Settings.getChoosenPrefBool(context(), key);
    }

    private void settings(int icon) {
        // Starts the app only once per test. After passwordSetChangeRemoveAndAskedAtStart assigns
        // a restarted driver to d, the next settings() call keeps that one.
        d = d == null ? AppDriver.start() : d;
        d.tap(R.id.maintab02).tap(icon);
    }

    private static void chooseItem(int index) {
        // Clicks the given row of the latest dialog's list, then idles so the click's handlers
        // have run before the caller asserts.
        shadowOf(AppDriver.dialog()).clickOnItem(index);
        AppDriver.idle();
    }

    /** The child of a drawn circle or circular menu with the given tag or icon. */
    private View child(int viewId, Object tag, int drawable) {
        // With a non-null tag, children are matched by equals on their tag, so an Integer tag such
        // as 1 only matches an Integer tag. Otherwise every child checked must be an ImageView,
        // matched by the resource id its drawable was created from. The first match wins, and no
        // match fails with both keys in the message.
        RelativeLayout root = d.find(viewId);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (tag != null ? tag.equals(v.getTag())
                    : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) return v;
        }
        throw new AssertionError("no child " + tag + "/" + drawable);
    }

    private Intent started() {
        // Pops the next activity this activity started, or null when there is none.
        return shadowOf(d.activity).getNextStartedActivity();
    }

    @Test
    public void passwordSetChangeRemoveAndAskedAtStart() {
        settings(R.id.ic_password);
        // Confirming with both password fields empty is refused with LD134.
        d.tap(R.id.pwcheck).menu(R.id.action_done);
        assertEquals(s(R.string.LD134), dialogMessage());
        // Mismatched entries show LD073 and stay on SETTINGS01SCREEN.
        d.type(R.id.pw, "abc").type(R.id.pw2, "abd").menu(R.id.action_done);
        assertEquals(s(R.string.LD073), dialogMessage());
        assertEquals(id(R.integer.SETTINGS01SCREEN), d.screen());
        // The first field still holds "abc", so only the second is retyped to match before the
        // password is accepted.
        d.type(R.id.pw2, "abc").menu(R.id.action_done);
        assertEquals(id(R.integer.SETTINGSCREEN), d.screen());
        // Setting a new password replaces the stored one and shows the LD481 toast.
        d.tap(R.id.ic_password).type(R.id.pw, "xyz").type(R.id.pw2, "xyz").menu(R.id.action_done);
        assertEquals("xyz", Settings.getPassword(context()));
        assertEquals(s(R.string.LD481), ShadowToast.getTextOfLatestToast());

        // A full teardown and fresh start makes the new activity ask for the stored password
        // first.
        d.controller.pause().stop().destroy();
        d = AppDriver.start();
        assertEquals(id(R.integer.PASSWORD), d.screen());
        // The old password is refused with LD255, and only "xyz" reaches the main screen.
        d.type(R.id.pwflogin, "abc").tap(R.id.login);
        assertEquals(s(R.string.LD255), dialogMessage());
        d.type(R.id.pwflogin, "xyz").tap(R.id.login);
        assertEquals(id(R.integer.MAINSCREEN), d.screen());

        settings(R.id.ic_password);
        // Toggling the check and confirming removes the password, which is then stored as an empty
        // string.
        d.tap(R.id.pwcheck).menu(R.id.action_done);
        assertEquals("", Settings.getPassword(context()));
    }

    @Test
    public void profileNameAndCheckedEmail() throws Exception {
        d = AppDriver.start();
        // Counted before the profile screen opens, so the last assertion can check that the screen
        // removed whatever layout listeners it added.
        int attached = layoutListeners(d.activity.viewFlipper);
        settings(R.id.ic_profile);
        // An email without a domain is refused with LD388, and nothing is saved, not even the
        // username.
        d.type(R.id.username, "Anna").type(R.id.email, "anna@").menu(R.id.action_done);
        assertEquals(s(R.string.LD388), dialogMessage());
        assertEquals("", Settings.getChoosenPrefString(context(), "USERDATA_USERNAME"));
        d.type(R.id.email, "anna@example.com").menu(R.id.action_done);
        assertEquals(id(R.integer.SETTINGSCREEN), d.screen());
        assertEquals("Anna", Settings.getChoosenPrefString(context(), "USERDATA_USERNAME"));
        assertEquals("anna@example.com", Settings.getChoosenPrefString(context(), "USERDATA_EMAIL"));
        // the closed profile screen leaves no keyboard listener on the flipper
        assertEquals(attached, layoutListeners(d.activity.viewFlipper));
    }

    /**
     * Reads View's private listener holder by reflection. A view that never registered a listener
     * has none, which counts as 0, and a missing list also counts as 0.
     */
    private static int layoutListeners(View v) throws Exception {
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object li = info.get(v);
        if (li == null) return 0;
        Field f = li.getClass().getDeclaredField("mOnLayoutChangeListeners");
        f.setAccessible(true);
        List<?> list = (List<?>) f.get(li);
        return list == null ? 0 : list.size();
    }

    @Test
    public void imperialUnitsShowOnWeightHeightAndBmi() {
        Calendar c = Calendar.getInstance();
        // Stores 60 kg for today and a 170 cm height before switching units.
        CalendarEntryModel.addWeight(context(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 60);
        Settings.setHeight(context(), 170);
        settings(R.id.ic_profile);
        d.tap(R.id.ic_units);
        // List item 1 selects unit 1, the imperial one.
        chooseItem(1);
        assertEquals(s(R.string.LD088), d.text(R.id.chunit));
        assertEquals(1, Settings.getUnit(context()));

        d.tap(R.id.ic_height);
        // 170 cm is shown by formatting LD089 with 5 and 6, i.e. 66 inches. Leaving stores 66 /
        // 0.39 ≈ 169.2 cm, so the metric value shifts on the round trip.
        assertEquals(s(R.string.LD089, 5, 6), d.text(R.id.height2));
        d.back();
        assertEquals(169.2f, Settings.getHeight(context()), 0.1f);

        d.tap(R.id.maintab01).tap(R.id.weightmenu);
        // The stored 60 kg is shown converted as 60 × 2.20462 ≈ 132.3.
        assertEquals(s(R.string.LD169, 60 * 2.20462262185), d.text(R.id.changeweight));
        d.menu(R.id.action_bmi);
        assertEquals(id(R.integer.BMISCREEN), d.screen());
        // The BMI uses the stored 169.2 cm height: 60 / (1.692 × 1.692) ≈ 20.96.
        assertEquals(s(R.string.LD139, 60 / (1.692f * 1.692f)), d.text(R.id.actbmi));
    }

    @Test
    public void heightIsStoredInCentimetres() {
        settings(R.id.ic_profile);
        d.tap(R.id.ic_height);
        // The slider starts by showing 130 cm, but backing out without a change leaves the stored
        // height at 0.
        assertEquals(s(R.string.LD090, 130), d.text(R.id.height2));
        d.back();
        assertEquals(0f, Settings.getHeight(context()), 0f);
        d.tap(R.id.ic_height);
        ((SeekBar) d.find(R.id.heightlevel)).setProgress(40);
        d.tap(R.id.moreheight2).back();
        // Back from the height screen returns to SETTINGS03SCREEN, the profile screen it was
        // opened from.
        assertEquals(id(R.integer.SETTINGS03SCREEN), d.screen());
        assertEquals(171f, Settings.getHeight(context()), 0f);
    }

    @Test
    public void cycleSettingsDriveThePrediction() {
        settings(R.id.ic_period);
        ((SeekBar) d.find(R.id.cycleinput)).setProgress(9);
        d.menu(R.id.action_next);
        assertEquals(30, Settings.getPeriodlength(context()));
        // drop07 stores 7 drop days, and one lessluteal step leaves a luteal length of 13.
        d.tap(R.id.drop07).tap(R.id.lessluteal).menu(R.id.action_next);
        assertEquals(7, Settings.getDrops(context()));
        assertEquals(13, Settings.getLuteal(context()));

        // A first day chosen from year item 2 is refused with LD194, the same message the weight
        // screen gives for a future day. Year item 1 with day 1 is accepted.
        d.tap(R.id.year);
        chooseItem(2);
        child(R.id.calendar, 1, 0).performClick();
        assertEquals(s(R.string.LD194), dialogMessage());
        d.tap(R.id.year);
        chooseItem(1);
        child(R.id.calendar, 1, 0).performClick();
        d.menu(R.id.action_next);
        assertEquals(id(R.integer.SETTINGSCREEN), d.screen());
        Calendar c = Calendar.getInstance();
        // The accepted first day is the 1st of the current month, stored as yyyy-MM-dd, e.g.
        // "2024-03-01" for month index 2.
        String first = String.format("%1$04d-%2$02d-01", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        assertEquals(first, CalendarEntryModel.getLastFirstDay(context()));

        d.tap(R.id.maintab01);
        // With a 30-day cycle from the 1st, the days left are 30 − (day of month − 1). On the 10th
        // that gives 30 − 9 = 21.
        int daysSince = c.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(s(R.string.LD022, 30 - daysSince), d.text(R.id.periodtime));
    }

    @Test
    public void cycleLengthFromStatistics() {
        Calendar c = Calendar.getInstance();
        // Three first days, each 32 days before the last and the newest one today, give two 32-day
        // gaps.
        for (int i = 0; i < 3; i++) {
            CalendarEntryModel.addFirstDay(context(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            c.add(Calendar.DAY_OF_YEAR, -32);
        }
        settings(R.id.ic_period);
        // Switching to statistics shows the measured 32-day cycle and disables the manual slider,
        // and that value is what gets stored.
        d.tap(R.id.cyclecheck01);
        assertEquals("32", d.text(R.id.cycledays));
        assertFalse(d.find(R.id.cycleinput).isEnabled());
        d.menu(R.id.action_next);
        assertEquals(32, Settings.getPeriodlength(context()));
        assertTrue(Settings.getPeriodStat(context()));
    }

    @Test
    public void calendarFunctionsAreTheDayEditorsMenu() {
        settings(R.id.ic_calendar);
        // function08 is tapped twice, which turns it back off, leaving the two options listed
        // below in that order.
        d.tap(R.id.function04).tap(R.id.function07).tap(R.id.function08).tap(R.id.function08);
        assertEquals(Arrays.asList("IC5_FAMILYPLANNER", "IC2_MOOD"),
                new FunctionPreferences().getActiveOptions(context()));
        RelativeLayout menu = new RelativeLayout(d.activity);
        // The day editor's circular menu is drawn from the same FunctionPreferences, so the chosen
        // options decide its children.
        new CircularMenu(d.activity).drawMenu(menu, new FunctionPreferences());
        assertEquals(5, menu.getChildCount());
    }

    @Test
    public void medicationsAreExclusive() {
        // The pill reminder flag is turned on first, so the test can show that choosing injection
        // clears it.
        Settings.setPillReminder(context(), true);
        settings(R.id.ic_medication);
        // Each chosen medication also turns on its matching reminder preference.
        d.tap(R.id.function01).tap(R.id.function05).tap(R.id.function06);
        assertTrue(pref("IC2_PILL") && pref("IC5_PILLREMINDER") && pref("IC0_FIBROID")
                && pref("IC2_FIBROIDREMINDER") && pref("IC1_OTHER"));
        // Injection excludes the pill: turning it on clears the pill, its reminder and the
        // Settings flag. Tapping it again clears injection and its reminder.
        d.tap(R.id.function03);
        assertFalse(pref("IC2_PILL") || pref("IC5_PILLREMINDER") || Settings.isPillReminder(context()));
        assertTrue(pref("IC4_INJECTION") && pref("IC7_INJECTIONREMINDER"));
        d.tap(R.id.function03);
        assertFalse(pref("IC4_INJECTION") || pref("IC7_INJECTIONREMINDER"));
    }

    @Test
    public void reminderTypesNeedTheirMedication() {
        // The pill reminder is preset while IC2_PILL is off, and opening the reminder screen
        // clears it.
        Settings.setChoosenPrefBool(context(), "IC5_RING", true);
        Settings.setChoosenPrefBool(context(), "IC5_PILLREMINDER", true);
        settings(R.id.ic_reminder);
        assertFalse(pref("IC5_PILLREMINDER"));
        d.tap(R.id.function07).tap(R.id.function09);
        assertEquals(Arrays.asList("IC8_RINGREMINDER", "IC1_RECEPIEREMINDER"),
                new ReminderPreferences().getActiveOptions(context()));
        // Reminders whose medication is off answer with a dialog: LD563 for function08, and LD391
        // for function04. LD391's positive button leads to the medication screen.
        d.tap(R.id.function08);
        assertEquals(s(R.string.LD563), dialogMessage());
        d.tap(R.id.function04);
        assertEquals(s(R.string.LD391), dialogMessage());
        pressPositive();
        assertEquals(id(R.integer.SETTINGS06SCREEN), d.screen());
        // Choosing function01 on the medication screen and going back returns to the reminder
        // screen, where the pill reminder is now on and the ring reminder off.
        d.tap(R.id.function01).back();
        assertEquals(id(R.integer.SETTINGS07SCREEN), d.screen());
        assertTrue(pref("IC5_PILLREMINDER") && !pref("IC8_RINGREMINDER"));
        // opened from the root afterwards, the medication screen goes back to the root
        d.back();
        // Opened from the settings root this time, the medication screen's back goes to the root,
        // not to the reminder screen.
        d.tap(R.id.ic_medication).back();
        assertEquals(id(R.integer.SETTINGSCREEN), d.screen());
    }

    @Test
    public void deleteAllDataEmptiesTheCalendar() {
        Calendar c = Calendar.getInstance();
        // A period start, a weight and a stored first day are added so that deleting has something
        // to clear in each place.
        CalendarEntryModel.addFirstDay(context(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        CalendarEntryModel.addWeight(context(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 60);
        Settings.setFirstDay(context(), c.getTimeInMillis());
        settings(R.id.ic_data);
        d.tap(R.id.delete);
        assertEquals(s(R.string.LD083), dialogMessage());
        pressPositive();
        assertTrue(CalendarEntryModel.getAll(context()).isEmpty());
        // The stored first day is reset to 0, and the main tab then shows no period text.
        assertEquals(0, Settings.getFirstDay(context()));
        d.back().tap(R.id.maintab01);
        assertEquals("", d.text(R.id.periodtime));
    }

    @Test
    public void moreScreenLinksAndPages() {
        d = AppDriver.start();
        d.tap(R.id.maintab03);
        // The More tab's circular menu holds ImageViews, so its items are found by drawable rather
        // than by tag.
        child(R.id.circularmenu, null, R.drawable.more_rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + context().getPackageName()), started().getData());
        child(R.id.circularmenu, null, R.drawable.more_share).performClick();
        // Sharing goes through a chooser, and the ACTION_SEND intent is its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + context().getPackageName()));
        child(R.id.circularmenu, null, R.drawable.more_readmore).performClick();
        assertEquals(Uri.parse(s(R.string.LD181)), started().getData());

        child(R.id.circularmenu, null, R.drawable.more_help).performClick();
        assertEquals(id(R.integer.HELPSCREEN), d.screen());
        // The help page is loaded with loadDataWithBaseURL, so its HTML is read back from the
        // shadow WebView.
        String help = shadowOf((WebView) d.find(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(help, help.contains("Version 2.0 (build 7)"));
        d.back();
        child(R.id.circularmenu, null, R.drawable.more_privacyp).performClick();
        assertEquals(id(R.integer.BLANKPAGESCREEN), d.screen());
        assertTrue(shadowOf((WebView) d.find(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("Privacy policy"));

        // Without a store app, rating falls back to the web page.
        d.back();
        // With checkActivities on, Robolectric refuses starts that no activity resolves, so the
        // market link fails. Only the http store link, registered here for a browser, can start,
        // which is the fallback the assertion expects.
        shadowOf(d.activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context().getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(web, browser);
        child(R.id.circularmenu, null, R.drawable.more_rate).performClick();
        assertEquals(web.getData(), started().getData());
    }

    @Test
    public void doctorCardEditDeleteAndSend() throws Exception {
        // Months are zero-based here, so month 2 becomes 2024-03 in the exported CSV.
        CalendarEntryModel.addWeight(context(), 2024, 2, 5, 60);
        // The quotes in the note check CSV escaping: each quote is doubled inside a quoted field.
        CalendarEntryModel.addCmt(context(), 2024, 2, 6, "a \"big\" note");
        d = AppDriver.start();
        d.tap(R.id.maintab04);
        assertEquals(s(R.string.LD440), d.text(R.id.drname));
        // An incomplete mail address is refused with LD388, and the name is not saved either.
        d.tap(R.id.dataedit).type(R.id.drname, "Dr Who").type(R.id.drmail, "who@").menu(R.id.action_done);
        assertEquals(s(R.string.LD388), dialogMessage());
        assertEquals("", Settings.getChoosenPrefString(context(), "DOCTORNAME"));
        d.type(R.id.drmail, "who@example.com").menu(R.id.action_done);
        assertEquals(id(R.integer.DRSCREEN), d.screen());
        assertEquals("Dr Who", d.text(R.id.drname));

        d.tap(R.id.datasend);
        assertEquals(s(R.string.LD513), dialogMessage());
        pressPositive();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("who@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The CSV is shared through a content URI whose authority is the package name plus
        // ".utils.genericfileprovider". Its path maps the cache's PersonData folder to
        // person_data.
        assertEquals(context().getPackageName() + ".utils.genericfileprovider", uri.getAuthority());
        assertEquals("/person_data/diary_data.csv", uri.getPath());
        // The file is decoded as Windows-1250. Fields are quoted and separated by semicolons, and
        // lines end in CRLF.
        String csv = new String(Files.readAllBytes(new File(context().getCacheDir(), "PersonData/diary_data.csv").toPath()),
                "Windows-1250");
        assertTrue(csv, csv.contains("\"2024-03-05\";") && csv.contains("\"60.0 kg\"")
                && csv.contains("\"2024-03-06\";") && csv.contains("\"a \"\"big\"\" note\"\r\n"));

        // Purging after the LD455 confirmation resets the name label to LD440 and clears the
        // stored mail.
        d.tap(R.id.datapurge);
        assertEquals(s(R.string.LD455), dialogMessage());
        pressPositive();
        assertEquals(s(R.string.LD440), d.text(R.id.drname));
        assertEquals("", Settings.getChoosenPrefString(context(), "DOCTORMAIL"));
    }
}
