/*
 * Runs the calendar part of the app on the shared CustomViewFlipper. Each load method first
 * switches the flipper to one screen, then sets the action bar, analytics, banner and tab bar, and
 * then wires that screen's widgets. The edited date lives in the year, month and day fields, which
 * a grid tap sets, so the day editor and every function screen it opens read and write the same
 * day. forward() sets the slide-in animations before a load. goBack() pops the flipper and reloads
 * the parent screen, chosen by which child was displayed. Sibling modules are reached through weak
 * references filled by the setters.
 */
package hu.calreno.ladiesdiary.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import hu.calreno.ladiesdiary.GraphicalViewActivity;
import hu.calreno.ladiesdiary.GraphicalViewFamilyActivity;
import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.adapters.CalendarAdapter;
import hu.calreno.ladiesdiary.adapters.CalendarListAdapter;
import hu.calreno.ladiesdiary.adapters.ListAdapter;
import hu.calreno.ladiesdiary.enums.Assets;
import hu.calreno.ladiesdiary.enums.BleedingAmmount;
import hu.calreno.ladiesdiary.enums.BleedingColor;
import hu.calreno.ladiesdiary.enums.BleedingOdour;
import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;
import hu.calreno.ladiesdiary.enums.Moods;
import hu.calreno.ladiesdiary.enums.Pains;
import hu.calreno.ladiesdiary.enums.Pills;
import hu.calreno.ladiesdiary.enums.SkinProblems;
import hu.calreno.ladiesdiary.enums.VaginalPain;
import hu.calreno.ladiesdiary.helpers.Banner;
import hu.calreno.ladiesdiary.helpers.CircularMenu;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.helpers.WheelPickerDialog;
import hu.calreno.ladiesdiary.helpers.WheelPickerFloatDialog;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.CalendarListItem;
import hu.calreno.ladiesdiary.models.DbHelper;
import hu.calreno.ladiesdiary.prefs.FunctionPreferences;
import hu.calreno.ladiesdiary.prefs.GrapihicalViewsPreferences;
import hu.calreno.ladiesdiary.prefs.ProductPreferences;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Drives the calendar screens on the shared flipper: the month grid, the list of all recorded
 * days, the graph chooser, the day editor with its function screens and the symptom check lists.
 * Every value is written to the database as soon as it is picked, except the two free texts (the
 * day's note and the other medication), which are saved when their screen is left or done.
 */
public class CalendarModule implements Module {

    /**
     * Cast to Activity and to MainActivity below, so the module only works when built with the
     * MainActivity instance.
     */
    private Context context;
    /**
     * setActionBar replaces its custom view and options on every screen change.
     */
    private ActionBar actionBar;
    /**
     * Every load method reads its widgets from flipper.getCurrentView() after setDisplayedChild,
     * so the switch has to come before any lookup.
     */
    private CustomViewFlipper flipper;
    /**
     * Sibling modules are held weakly and dereferenced with get() without a null check, like in
     * the other modules.
     */
    private WeakReference<Module> mainModule = new WeakReference<>(null);
    /**
     * Cast to SettingsModule in the tab bar and in the medication and first-day handlers, so only
     * a SettingsModule may be set here.
     */
    private WeakReference<Module> settingsModule = new WeakReference<>(null);
    private WeakReference<Module> moreModule = new WeakReference<>(null);
    private WeakReference<Module> drModule = new WeakReference<>(null);
    /**
     * The last wheel dialogs opened, so MainActivity.onStop can dismiss them.
     */
    private WheelPickerDialog dialog;
    /**
     * Shared by the temperature and weight pickers, so each opening replaces it and only the
     * latest one is held.
     */
    private WheelPickerFloatDialog dialog_float;

    /**
     * The month shown on the grid. cmonth is zero-based, as in Calendar.
     */
    int cyear, cmonth;
    /**
     * The day being edited, kept here because loadDayEdit and the sub-screen loaders take no
     * parameters. month is zero-based.
     */
    int year, month, day;
    /**
     * CalendarAdapter holds these only through weak references, so the module keeps them strongly
     * for as long as the grid shows them.
     */
    private HashMap<String, CalendarEntryModel> allDatas;
    /**
     * The newest first day of a period, handed to the adapter together with the oldest one below.
     */
    private String lastFirstDay;
    private String firstFirstDay;
    /**
     * Either the length from the statistics or the configured one, chosen by
     * Settings.getPeriodStat.
     */
    private Integer periodLength;
    /**
     * Also read by the grid click handler to turn a position into a day number, so it must stay
     * the list the current adapter was built with.
     */
    private ArrayList<String> cells;
    /**
     * Replaced on every refresh, one adapter per shown month.
     */
    private CalendarAdapter calendarAdapter;

    /**
     * Bleeding values of the edited day, loaded by loadDayEdit1. bleedAmount is null when no
     * amount is recorded.
     */
    int bleedFirstday, bleedClot, bleedColor, bleedSmell, bleedPain;
    /**
     * An Integer, because null is a valid stored amount: indexOf(null) on the amount id list finds
     * the entry whose id is null.
     */
    Integer bleedAmount;

    /**
     * Which check list the list screen shows: a FunctionPreferences key, or ASSETS for the
     * hygiene products opened from the bleeding screen.
     */
    String listKey;
    /**
     * This is not a FunctionPreferences key, so loadList falls to its last branch for it, and
     * goBack checks it to return to the bleeding screen instead of the day editor.
     */
    static final String ASSETS = "ASSETS";

    /**
     * Opens the grid on the current month. The edited day stays 0 until a grid cell is tapped.
     */
    public CalendarModule(Context context, CustomViewFlipper flipper, ActionBar actionBar) {
        this.context = context;
        this.flipper = flipper;
        this.actionBar = actionBar;
        Calendar c = Calendar.getInstance();
        cyear = c.get(Calendar.YEAR);
        cmonth = c.get(Calendar.MONTH);
    }

    /**
     * Each setter only wraps the module in a new weak reference, so this module does not keep its
     * siblings alive.
     */
    public void setMainModule(Module mainModule) {
        this.mainModule = new WeakReference<>(mainModule);
    }

    public void setSettingsModule(Module settingsModule) {
        this.settingsModule = new WeakReference<>(settingsModule);
    }

    public void setMoreModule(Module moreModule) {
        this.moreModule = new WeakReference<>(moreModule);
    }

    public void setDrModule(Module drModule) {
        this.drModule = new WeakReference<>(drModule);
    }

    public WheelPickerDialog getDialog() {
        return dialog;
    }

    public void setDialog(WheelPickerDialog dialog) {
        this.dialog = dialog;
    }

    public WheelPickerFloatDialog getDialog_float() {
        return dialog_float;
    }

    public void setDialog_float(WheelPickerFloatDialog dialog_float) {
        this.dialog_float = dialog_float;
    }

    /**
     * Hides the keyboard first so it does not stay up over the screen that replaces the text
     * field. Returns true for every item, so items not handled here are consumed as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Settings.hideKeyboard(context, flipper.getCurrentView());
        // The home arrow behaves exactly like the back key, through goBack.
        if (item.getItemId() == android.R.id.home) {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            goBack();
        }
        // Both Done branches use the backward animation because they leave the current screen.
        if (item.getItemId() == R.id.action_done) {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            // saveCmt runs before popView because it reads the note from the current view and does
            // nothing unless the day editor is displayed.
            if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DAYEDITSCREEN)) {
                saveCmt();
                flipper.popView();
                loadFirstScreen();
            } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DAYEDIT41SCREEN)) {
                // An empty name removes the other medication of the day.
                EditText otherpill = (EditText) flipper.getCurrentView().findViewById(R.id.otherpill);
                // Trimmed, so a name made only of spaces counts as empty and deletes the entry.
                String name = otherpill.getText().toString().trim();
                if (name.isEmpty())
                    CalendarEntryModel.deleteOtherPill(context, year, month, day);
                else
                    CalendarEntryModel.addOtherPill(context, year, month, day, name);
                // The medication screen is reloaded after the save, so its status text shows the
                // new name.
                flipper.popView();
                loadDayEdit4();
            }
        }
        return true;
    }

    /**
     * setActionBar calls invalidateOptionsMenu, so this runs again after each screen change and
     * the menu follows the displayed screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the two screens with a free text get the Done item.
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DAYEDITSCREEN)
                || flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DAYEDIT41SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else {
            inflater.inflate(R.menu.menu_nomenu, menu);
        }
        return true;
    }

    /**
     * From the calendar back to the main module, from the day editor, the list mode, the graph
     * chooser and the first-day screen back to the calendar, and from a function screen back to
     * the screen it was opened from.
     */
    @Override
    public boolean goBack() {
        // The displayed child index is compared with the screen numbers kept in integer resources.
        int top = flipper.getDisplayedChild();
        // The current module is switched to the main one before popping, so later key events go to
        // it.
        if (top == context.getResources().getInteger(R.integer.CALENDARSCREEN)) {
            MainActivity.setCurrentModule(mainModule.get());
            flipper.popView();
            mainModule.get().loadFirstScreen();
        } else if (top == context.getResources().getInteger(R.integer.DAYEDITSCREEN)) {
            saveCmt();
            flipper.popView();
            loadFirstScreen();
        } else if (top == context.getResources().getInteger(R.integer.CALENDARLISTMODESCREEN)
                || top == context.getResources().getInteger(R.integer.GRAPHICALVIEWS)
                || top == context.getResources().getInteger(R.integer.DAYEDIT5SCREEN)) {
            // These three screens sit directly over the grid, so popping and reloading the grid is
            // enough.
            flipper.popView();
            loadFirstScreen();
        } else if (top == context.getResources().getInteger(R.integer.DAYEDIT1SCREEN)
                || top == context.getResources().getInteger(R.integer.DAYEDIT2SCREEN)
                || top == context.getResources().getInteger(R.integer.DAYEDIT3SCREEN)
                || top == context.getResources().getInteger(R.integer.DAYEDIT4SCREEN)) {
            // All four function screens are opened from the day editor. Reloading it also reads
            // the note back from the database.
            flipper.popView();
            loadDayEdit();
        } else if (top == context.getResources().getInteger(R.integer.DAYEDIT31SCREEN)) {
            // The discharge screen is opened from the vaginal symptoms screen.
            flipper.popView();
            loadDayEdit3();
        } else if (top == context.getResources().getInteger(R.integer.DAYEDIT41SCREEN)) {
            // Back discards an edited name, because only Done stores the other medication.
            flipper.popView();
            loadDayEdit4();
        } else if (top == context.getResources().getInteger(R.integer.LISTSCREEN)) {
            // The list screen is shared, so listKey, set by loadList, decides which screen opened
            // it.
            flipper.popView();
            if (ASSETS.equals(listKey))
                loadDayEdit1();
            else
                loadDayEdit();
        } else {
            // No screen of this module is shown. Back then behaves as on the main screen.
            MainActivity.setCurrentModule(mainModule.get());
            // false tells the caller that back was not handled by this module.
            return false;
        }
        return true;
    }

    /**
     * Shows the month grid of cyear and cmonth.
     */
    @Override
    public void loadFirstScreen() {
        // Switches the flipper first, because every lookup below goes through getCurrentView.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.CALENDARSCREEN));
        setActionBar(context.getString(R.string.lay_calendar));

        // Screen tracking and the banner are redone on every load, so each return to the grid
        // counts as a new view.
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_main));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_main));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_MAIN));
        setTabbar(flipper);

        TextView prev = (TextView) flipper.getCurrentView().findViewById(R.id.prevmonth);
        TextView next = (TextView) flipper.getCurrentView().findViewById(R.id.nextmonth);
        TextView listmode = (TextView) flipper.getCurrentView().findViewById(R.id.listmode);
        TextView graphs = (TextView) flipper.getCurrentView().findViewById(R.id.graphs);
        TextView lastperiod = (TextView) flipper.getCurrentView().findViewById(R.id.lastperiod);
        GridView grid = (GridView) flipper.getCurrentView().findViewById(R.id.calendargrid);

        // Steps one month back and wraps: cmonth 0 becomes 11 and cyear drops by one.
        prev.setOnClickListener(v -> {
            cmonth--;
            if (cmonth < 0) {
                cmonth = 11;
                cyear--;
            }
            // refreshCalendar also reloads the database data, so each month change queries all
            // entries again.
            refreshCalendar();
        });
        // Steps one month forward and wraps: cmonth 11 becomes 0 and cyear grows by one.
        next.setOnClickListener(v -> {
            cmonth++;
            if (cmonth > 11) {
                cmonth = 0;
                cyear++;
            }
            refreshCalendar();
        });
        // Opens the list of all recorded days over the grid.
        listmode.setOnClickListener(v -> {
            flipper.setInAnimation(context, R.anim.in_from_right);
            flipper.setOutAnimation(context, R.anim.out_to_left);
            loadListMode();
        });
        // Without the family planner there is only the bleeding graph, so it opens directly.
        graphs.setOnClickListener(v -> {
            // Only the family planner choice decides whether the chooser screen or the bleeding
            // graph activity opens.
            if (Settings.isChoosenPref(context, "IC5_FAMILYPLANNER")) {
                flipper.setInAnimation(context, R.anim.in_from_right);
                flipper.setOutAnimation(context, R.anim.out_to_left);
                loadGraphicalViews();
            } else {
                ((Activity) context).startActivityForResult(new Intent(context, GraphicalViewActivity.class), 9999);
            }
        });
        // Opens the first-day screen over the grid.
        lastperiod.setOnClickListener(v -> {
            flipper.setInAnimation(context, R.anim.in_from_right);
            flipper.setOutAnimation(context, R.anim.out_to_left);
            loadDayEdit5();
        });
        // Positions map straight into cells, so the seven weekday names take positions 0 to 6.
        grid.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Guards against a position beyond the built cells.
            if (position >= cells.size())
                return;
            int d;
            try {
                // Only the day numbers parse, so blanks and weekday names are ignored.
                d = Integer.parseInt(cells.get(position));
            } catch (NumberFormatException e) {
                // Weekday names and the blank cells before day 1 are not days.
                return;
            }
            // Days after today cannot be edited, as in the other date pickers of the app.
            Calendar picked = Calendar.getInstance();
            // Uses midnight of the tapped day. Today's cell therefore passes, since its midnight
            // is earlier than now, while tomorrow's midnight is later and is refused.
            picked.set(cyear, cmonth, d, 0, 0, 0);
            if (picked.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                // The alert's listener does nothing, so the grid simply stays as it is.
                Settings.alertDialog(context, R.string.LD194, (dialog, which) -> {
                });
                return;
            }
            // Copies the shown month into the edited date before loadDayEdit reads it. month stays
            // zero-based.
            year = cyear;
            month = cmonth;
            day = d;
            flipper.setInAnimation(context, R.anim.in_from_right);
            flipper.setOutAnimation(context, R.anim.out_to_left);
            loadDayEdit();
        });
        // Runs after the listeners are set. A later refresh only replaces the adapter, so the
        // listeners stay bound.
        refreshCalendar();
    }

    /**
     * Rebuilds the month title and the grid. The cells are the weekday names from Monday, one
     * blank per weekday before day 1, then "1" to the last day, which is the count
     * CalendarAdapter.getCount expects.
     */
    protected void refreshCalendar() {
        // Both views are looked up on the current view, so this only works while the grid screen
        // is displayed.
        TextView monthtitle = (TextView) flipper.getCurrentView().findViewById(R.id.monthtitle);
        GridView grid = (GridView) flipper.getCurrentView().findViewById(R.id.calendargrid);
        // getMonthName takes the zero-based cmonth directly.
        monthtitle.setText(getMonthName(cmonth) + " " + cyear);

        cells = new ArrayList<>();
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7 with an empty entry at
        // 0, so the order array picks Monday first.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int w : order) {
            cells.add(weekdays[w]);
        }
        Calendar c = Calendar.getInstance();
        // Sets day 1 of the shown month, keeping the time of day. DAY_OF_WEEK and getActualMaximum
        // are read from this instance.
        c.set(cyear, cmonth, 1);
        // Monday gives no blank and Sunday six.
        int blanks = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // For example, a month starting on Wednesday has DAY_OF_WEEK 4, so (4 + 5) % 7 gives 2
        // blanks, for Monday and Tuesday.
        for (int i = 0; i < blanks; i++) {
            cells.add("");
        }
        // getActualMaximum gives the real length of the month, including 29 in a leap February. A
        // 31-day month starting on Wednesday gives 7 + 2 + 31 = 40 cells.
        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            cells.add(String.valueOf(i));
        }

        // Reloaded on every refresh, so values edited on the day screens show when the grid comes
        // back.
        allDatas = DbHelper.getHashEntriesWhere(context, null);
        lastFirstDay = CalendarEntryModel.getLastFirstDay(context);
        firstFirstDay = CalendarEntryModel.getFirstFirstDay(context);
        // Same rule as the main screen countdown. It is used as a modulus, so it has to be above 0.
        periodLength = Settings.getPeriodStat(context) ? CalendarEntryModel.getPeriodLengthFromStat(context) : Settings.getPeriodlength(context);

        // The adapter gets cyear and cmonth to place the entries, plus the first days and period
        // length set just below.
        calendarAdapter = new CalendarAdapter(context, cells, cyear, cmonth);
        calendarAdapter.setAll_datas_model(allDatas);
        calendarAdapter.setLast(lastFirstDay);
        calendarAdapter.setFirstday(firstFirstDay);
        calendarAdapter.setPl(periodLength);
        // Setting a new adapter redraws the grid with the new cells.
        grid.setAdapter(calendarAdapter);
    }

    /**
     * Shows every recorded day, newest first, with its description lines.
     */
    protected void loadListMode() {
        // Switches to the list screen before its widgets are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.CALENDARLISTMODESCREEN));
        setActionBar(context.getString(R.string.calendar_list_title));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_list));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_list));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_LIST));
        setTabbar(flipper);

        // Built from the database each time the screen is opened, so it reflects every earlier
        // save.
        ArrayList<CalendarListItem> items = new ArrayList<>();
        // getEntriesWhere fills every list and symptom object, which getNiceDescription reads
        // without null checks. Days left with nothing to describe are not listed.
        for (CalendarEntryModel entry : DbHelper.getEntriesWhere(context, null)) {
            // Each entry gives its own description lines, which become one row.
            ArrayList<String> info = CalendarEntryModel.getNiceDescription(context, entry);
            if (!info.isEmpty())
                items.add(new CalendarListItem(entry.getRegdate(), info));
        }
        // Looked up on the list screen, which is displayed by now.
        ListView list = (ListView) flipper.getCurrentView().findViewById(R.id.calendarlist);
        // CalendarListAdapter fills a row only when it inflates it, so its rows must not be
        // recycled; a view type to ignore keeps ListView from handing them back.
        list.setAdapter(new CalendarListAdapter(context, R.layout.calendar_list_item, items) {
            @Override
            public int getItemViewType(int position) {
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
        });
    }

    /**
     * Shows the graph chooser over the calendar. MainActivity also calls this when it returns from
     * a graph with the family planner chosen.
     */
    public void loadGraphicalViews() {
        // Switches to the chooser screen before the menu container is looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.GRAPHICALVIEWS));
        setActionBar(context.getString(R.string.calendar_graphs_title));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_graphs));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_graphs));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_GRAPHS));
        setTabbar(flipper);

        // CircularMenu counts the family graph through its chosen preference, so its key is written
        // before drawing. The bleeding graph is always there.
        Settings.setChoosenPrefBool(context, "IC0_FAMILYPLANNER", Settings.isChoosenPref(context, "IC5_FAMILYPLANNER"));
        // The menu is rebuilt on every load, so it follows the current family planner choice.
        CircularMenu cm = new CircularMenu(context);
        // Each action is bound to a preference key; keys without an action are not wired here.
        GrapihicalViewsPreferences gp = new GrapihicalViewsPreferences();
        // MainActivity sets graphRet for request code 9999 and rebuilds this screen on return.
        gp.setAction("IC1_BLEEDING_PAIN", v -> ((Activity) context).startActivityForResult(new Intent(context, GraphicalViewActivity.class), 9999));
        // Both graph activities use request code 9999, which MainActivity handles on return.
        gp.setAction("IC0_FAMILYPLANNER", v -> ((Activity) context).startActivityForResult(new Intent(context, GraphicalViewFamilyActivity.class), 9999));
        cm.setMenuclose(true);
        // Close reuses goBack, which pops the chooser and reloads the grid.
        gp.setAction("XCLOSE", v -> {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            goBack();
        });
        // Drawn after all actions are set, so each drawn item has its handler.
        cm.drawMenu((RelativeLayout) flipper.getCurrentView().findViewById(R.id.circularmenu), gp);
    }

    /**
     * Shows the day editor of year, month and day: the function menu and the day's note. Also
     * called by SettingsModule after the medication settings opened from here are left.
     */
    public void loadDayEdit() {
        // Switches to the day editor before the note field and menu container are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDITSCREEN));
        // month is zero-based, so one is added for the title.
        setActionBar(String.format(context.getString(R.string.LD024), year, month + 1, day));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_day));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_day));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        // Filled from the database on each load, so it shows the last saved note and not earlier
        // unsaved text.
        EditText cmt = (EditText) flipper.getCurrentView().findViewById(R.id.cmt);
        // A stored null is shown as empty. saveCmt normalises the same way, so an untouched empty
        // note is not written.
        String stored = CalendarEntryModel.getCmt(context, year, month, day);
        cmt.setText(stored == null ? "" : stored);
        // Shows the keyboard while the note has focus and hides it when the focus leaves.
        cmt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Settings.hideKeyboard(context, v);
            } else {
                Settings.showKeyboard(context, v);
            }
        });

        // The three fixed functions are always drawn; the others only when chosen in the calendar
        // settings. The note is saved before another screen covers this one.
        CircularMenu m = new CircularMenu(context);
        // The product keys chosen in the settings are also what decides, below, whether medication
        // can be recorded.
        FunctionPreferences p = new FunctionPreferences();
        p.setAction("IC6_BLEEDING", v -> {
            saveCmt();
            forward();
            loadDayEdit1();
        });
        // The weight dialog opens over the day editor without leaving it, so it needs neither a
        // note save nor an animation.
        p.setAction("IC4_WEIGHT", v -> loadWeightPicker());
        p.setAction("IC3_MEDICATION", v -> {
            saveCmt();
            // With no product chosen there is nothing to record. The medication settings are
            // opened over this screen, so their back path returns here through loadDayEdit.
            if (new ProductPreferences().getActiveOptions(context).isEmpty()) {
                AlertDialog.Builder alertwindow = new AlertDialog.Builder(context);
                alertwindow.setMessage(R.string.LD391);
                // The go-back target is set before switching modules, so leaving the medication
                // settings returns to this day editor.
                alertwindow.setPositiveButton(R.string.LD072, (dialog, id) -> {
                    ((SettingsModule) settingsModule.get()).setGobackto(context.getResources().getInteger(R.integer.DAYEDITSCREEN));
                    MainActivity.setCurrentModule(settingsModule.get());
                    forward();
                    ((SettingsModule) settingsModule.get()).loadMedicationSettings();
                });
                // Cancelling leaves the day editor as it is.
                alertwindow.setNegativeButton(R.string.LD028, (dialog, id) -> {
                });
                alertwindow.show();
            } else {
                // At least one product is chosen, so the medication screen opens.
                forward();
                loadDayEdit4();
            }
        });
        // Each function that opens another screen saves the note first, because the note is read
        // from the screen being covered.
        p.setAction("IC5_FAMILYPLANNER", v -> {
            saveCmt();
            forward();
            loadDayEdit2();
        });
        p.setAction("IC0_VAGINALPROBLEMS", v -> {
            saveCmt();
            forward();
            loadDayEdit3();
        });
        // The key passed to loadList also picks the title, the items and the stored selection of
        // the list screen.
        p.setAction("IC7_PAINANDSTRECH", v -> {
            saveCmt();
            forward();
            loadList("IC7_PAINANDSTRECH");
        });
        p.setAction("IC2_MOOD", v -> {
            saveCmt();
            forward();
            loadList("IC2_MOOD");
        });
        p.setAction("IC1_SKINPROBLEMS", v -> {
            saveCmt();
            forward();
            loadList("IC1_SKINPROBLEMS");
        });
        // Close on this menu behaves like back, which saves the note and returns to the grid.
        m.setMenuclose(true);
        p.setAction("XCLOSE", v -> {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            goBack();
        });
        // Drawn after all actions are set, so each drawn function has its handler.
        m.drawMenu((RelativeLayout) flipper.getCurrentView().findViewById(R.id.circularmenu), p);
    }

    /**
     * Bleeding of the day: first day, amount, clots, colour, odour, pain level and the products
     * used.
     */
    protected void loadDayEdit1() {
        // Switches to the bleeding screen before its widgets are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDIT1SCREEN));
        setActionBar(context.getString(R.string.LD214));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_bleeding));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_bleeding));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        // Loaded into fields because each control changes one value, while saveBleeding writes all
        // six together.
        bleedFirstday = CalendarEntryModel.getFirstDay(context, year, month, day);
        bleedAmount = CalendarEntryModel.getAmount(context, year, month, day);
        bleedClot = CalendarEntryModel.getClot(context, year, month, day);
        bleedColor = CalendarEntryModel.getColour(context, year, month, day);
        bleedSmell = CalendarEntryModel.getSmell(context, year, month, day);
        bleedPain = CalendarEntryModel.getPain(context, year, month, day);

        // Each control below is set from the loaded fields before its listener is attached.
        CheckBox firstday = (CheckBox) flipper.getCurrentView().findViewById(R.id.bleedfirstday);
        CheckBox clot = (CheckBox) flipper.getCurrentView().findViewById(R.id.bleedclot);
        TextView amount = (TextView) flipper.getCurrentView().findViewById(R.id.bleedamount);
        TextView color = (TextView) flipper.getCurrentView().findViewById(R.id.bleedcolour);
        TextView smell = (TextView) flipper.getCurrentView().findViewById(R.id.bleedodour);
        TextView pain = (TextView) flipper.getCurrentView().findViewById(R.id.bleedpain);
        TextView assets = (TextView) flipper.getCurrentView().findViewById(R.id.bleedassets);

        // The listeners are removed while the boxes are set, so loading writes nothing.
        firstday.setOnCheckedChangeListener(null);
        // A stored 1 means checked; any other value leaves the box clear.
        firstday.setChecked(bleedFirstday == 1);
        // Each change updates its field and then saves the full bleeding record.
        firstday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            bleedFirstday = isChecked ? 1 : 0;
            saveBleeding();
        });
        clot.setOnCheckedChangeListener(null);
        clot.setChecked(bleedClot == 1);
        clot.setOnCheckedChangeListener((buttonView, isChecked) -> {
            bleedClot = isChecked ? 1 : 0;
            saveBleeding();
        });

        // BleedingAmmount.NONE has a null id, which stores the amount as not recorded.
        int amountPos = BleedingAmmount.getIntegerArrayList().indexOf(bleedAmount);
        // The position found in the id list is used in getArrayList, so both lists must share one
        // order.
        amount.setText(context.getString(R.string.LD102) + ": " + BleedingAmmount.getArrayList().get(amountPos).toString(context));
        // The position is computed when the view is tapped, so the wheel opens on the latest
        // picked value rather than the loaded one.
        amount.setOnClickListener(v -> pickValue(R.string.LD102, BleedingAmmount.getStringArrayList(context),
                BleedingAmmount.getIntegerArrayList().indexOf(bleedAmount), position -> {
                    // Turns the wheel position back into the stored id.
                    bleedAmount = BleedingAmmount.getArrayList().get(position).toInteger();
                    amount.setText(context.getString(R.string.LD102) + ": " + BleedingAmmount.getArrayList().get(position).toString(context));
                    saveBleeding();
                }));

        // Colour follows the same rule as the amount: id to position for display, position to id
        // on pick.
        color.setText(context.getString(R.string.LD104) + ": " + BleedingColor.getArrayList().get(BleedingColor.getIntegerArrayList().indexOf(bleedColor)).toString(context));
        color.setOnClickListener(v -> pickValue(R.string.LD104, BleedingColor.getStringArrayList(context),
                BleedingColor.getIntegerArrayList().indexOf(bleedColor), position -> {
                    bleedColor = BleedingColor.getArrayList().get(position).toInteger();
                    color.setText(context.getString(R.string.LD104) + ": " + BleedingColor.getArrayList().get(position).toString(context));
                    saveBleeding();
                }));

        // Odour works the same way as colour.
        smell.setText(context.getString(R.string.LD312) + ": " + BleedingOdour.getArrayList().get(BleedingOdour.getIntegerArrayList().indexOf(bleedSmell)).toString(context));
        smell.setOnClickListener(v -> pickValue(R.string.LD312, BleedingOdour.getStringArrayList(context),
                BleedingOdour.getIntegerArrayList().indexOf(bleedSmell), position -> {
                    bleedSmell = BleedingOdour.getArrayList().get(position).toInteger();
                    smell.setText(context.getString(R.string.LD312) + ": " + BleedingOdour.getArrayList().get(position).toString(context));
                    saveBleeding();
                }));

        // Pain level 0 to 10, where the position is the level.
        ArrayList<String> levels = new ArrayList<>();
        // Eleven entries, 0 to 10, so a position is also the level.
        for (int i = 0; i <= 10; i++) {
            levels.add(String.valueOf(i));
        }
        pain.setText(context.getString(R.string.LD105) + " " + bleedPain);
        // bleedPain is passed as the wheel position, which holds because index equals level.
        pain.setOnClickListener(v -> pickValue(R.string.LD105, levels, bleedPain, position -> {
            bleedPain = position;
            pain.setText(context.getString(R.string.LD105) + " " + bleedPain);
            saveBleeding();
        }));

        // The product list replaces this screen; goBack returns here because listKey is ASSETS.
        assets.setOnClickListener(v -> {
            forward();
            loadList(ASSETS);
        });
    }

    /**
     * Writes all six values every time, so one control's change keeps the others as loaded or last
     * picked.
     */
    protected void saveBleeding() {
        CalendarEntryModel.addBleedingData(context, year, month, day, bleedFirstday, bleedAmount, bleedClot, bleedColor, bleedSmell, bleedPain);
    }

    /**
     * Family planning of the day: intercourse, measured ovulation and basal temperature. The
     * temperature is stored in Celsius and shown in Fahrenheit for the imperial unit.
     */
    protected void loadDayEdit2() {
        // Switches to the family planning screen before its widgets are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDIT2SCREEN));
        setActionBar(context.getString(R.string.LD345));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_familyplan));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_familyplan));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        CheckBox intercourse = (CheckBox) flipper.getCurrentView().findViewById(R.id.intercourse);
        CheckBox ovulation = (CheckBox) flipper.getCurrentView().findViewById(R.id.ovulation);
        TextView temperature = (TextView) flipper.getCurrentView().findViewById(R.id.temperature);

        intercourse.setOnCheckedChangeListener(null);
        // Stored 1 means checked.
        intercourse.setChecked(CalendarEntryModel.getIntField(context, year, month, day, "intercourse") == 1);
        // Reads the temperature from the database at tap time, so a value saved by the picker
        // since the load is kept.
        intercourse.setOnCheckedChangeListener((buttonView, isChecked) -> saveFamilyplan(isChecked, ovulation.isChecked(),
                CalendarEntryModel.getFloatField(context, year, month, day, "temperature")));

        ovulation.setOnCheckedChangeListener(null);
        // Set with the listener removed, so loading clears no other ovulation.
        ovulation.setChecked(CalendarEntryModel.getIntField(context, year, month, day, "ovulation") == 1);
        ovulation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The grid uses one measured ovulation per cycle, so another one in this cycle is
            // cleared. The cycle runs from the first day on or before this day to the next one.
            if (isChecked) {
                // The edited day as a date text, the form the cycle lookups below take. month is
                // shifted to one-based.
                String date = String.format(context.getString(R.string.LD437), year, month + 1, day);
                // An empty result means no earlier first day, so there is no cycle to search and
                // nothing is cleared.
                String from = CalendarEntryModel.getPrevFirstDayFrom(context, date);
                if (!from.isEmpty()) {
                    // The search runs from that first day to the last day of the period.
                    String other = DbHelper.getOvulationForThisPeriod(context, date, from, CalendarEntryModel.getPeriodLastDayFrom(context, date));
                    if (other != null)
                        CalendarEntryModel.deleteOvulation(context, other);
                }
            }
            // Saves all three family planning values together, with the box states read from the
            // views.
            saveFamilyplan(intercourse.isChecked(), isChecked, CalendarEntryModel.getFloatField(context, year, month, day, "temperature"));
        });

        // The stored value is in Celsius; setTemperatureText converts it for display.
        setTemperatureText(temperature, CalendarEntryModel.getFloatField(context, year, month, day, "temperature"));
        temperature.setOnClickListener(v -> loadTemperaturePicker(temperature, intercourse, ovulation));
    }

    /**
     * Each call rewrites the whole family planning record for the edited day.
     */
    protected void saveFamilyplan(boolean intercourse, boolean ovulation, float temperature) {
        // All three keys are written, since a missing key would be stored as the text null.
        ContentValues cv = new ContentValues();
        cv.put("intercourse", intercourse ? 1 : 0);
        cv.put("ovulation", ovulation ? 1 : 0);
        cv.put("temperature", temperature);
        CalendarEntryModel.addFamilyplanData(context, year, month, day, cv);
    }

    /**
     * 0 means no temperature recorded. Otherwise imperial shows Fahrenheit, for example 36.6
     * becomes 36.6 × 1.8 + 32 = 97.88.
     */
    protected void setTemperatureText(TextView temperature, float celsius) {
        if (celsius == 0)
            temperature.setText(context.getString(R.string.LD344) + ": " + context.getString(R.string.LD116));
        else if (Settings.getUnit(context) == 1)
            temperature.setText(context.getString(R.string.LD344) + ": " + String.format(context.getString(R.string.LD558), (celsius * 1.8f) + 32.0f));
        else
            temperature.setText(context.getString(R.string.LD344) + ": " + String.format(context.getString(R.string.LD346), celsius));
    }

    /**
     * Two wheels for the whole degrees and the hundredths. The first entry of the first wheel
     * clears the temperature.
     */
    protected void loadTemperaturePicker(final TextView temperature, final CheckBox intercourse, final CheckBox ovulation) {
        // Unit 1 is the imperial setting, as in setTemperatureText.
        final boolean fahrenheit = Settings.getUnit(context) == 1;
        // Celsius gives 34 to 42, nine whole degrees, and Fahrenheit gives 93 to 108, sixteen.
        // Each wheel has one more entry for the clearing dash.
        final int min = fahrenheit ? 93 : 34;
        final int max = fahrenheit ? 108 : 42;
        ArrayList<String> degrees = new ArrayList<>();
        // Position 0 is the dash, so whole degree positions start at 1.
        degrees.add("-");
        for (int i = min; i <= max; i++) {
            degrees.add(String.valueOf(i));
        }
        ArrayList<String> hundredths = new ArrayList<>();
        for (int i = 0; i <= 99; i++) {
            // Two digits, so 5 shows as 05 and reads as five hundredths.
            hundredths.add(String.format("%02d", i));
        }

        // Converted to the shown unit first, so the wheels open on the value as displayed.
        float shown = CalendarEntryModel.getFloatField(context, year, month, day, "temperature");
        if (shown != 0 && fahrenheit)
            shown = (shown * 1.8f) + 32.0f;
        // The rounding can reach 100 when the fraction is above 0.995; it is then carried, so
        // 36.996 opens as 37.00.
        int whole = (int) shown;
        int fraction = Math.round((shown - whole) * 100);
        if (fraction > 99) {
            whole++;
            fraction = 0;
        }
        int pos1 = 0;
        // For example, 36 °C gives 36 − 34 + 1 = 3, the item after "-", "34" and "35". A value
        // outside the range opens on the dash.
        if (shown != 0 && whole >= min && whole <= max)
            pos1 = whole - min + 1;

        dialog_float = new WheelPickerFloatDialog(context, context.getString(R.string.LD344), degrees, hundredths, context.getString(R.string.LD393));
        dialog_float.setWpicker1(pos1);
        // When the wheel opens on the dash, the hundredths start at 00.
        dialog_float.setWpicker2(pos1 == 0 ? 0 : fraction);
        // Captured locally, so the done handler keeps reading this dialog even after the field is
        // replaced.
        final WheelPickerFloatDialog pDialog = dialog_float;
        pDialog.setDone(v -> {
            // Position 0, the dash, leaves the value at 0, which clears the temperature.
            int degreePosition = pDialog.getWpicker1().getCurrentItemPosition();
            float value = 0;
            if (degreePosition > 0) {
                // For example, positions 3 and 55 in Celsius give 34 + 3 − 1 + 0.55 = 36.55.
                value = (min + degreePosition - 1) + pDialog.getWpicker2().getCurrentItemPosition() / 100f;
                // Stored in Celsius.
                if (fahrenheit)
                    value = (value - 32.0f) / 1.8f;
            }
            // The box states are read from the views, so a change made since the load is kept.
            saveFamilyplan(intercourse.isChecked(), ovulation.isChecked(), value);
            // The label is refreshed from the saved Celsius value.
            setTemperatureText(temperature, value);
            pDialog.dismiss();
        });
        pDialog.show();
    }

    /**
     * Vaginal symptoms of the day: pain, infection, dryness and itching. The discharge has its
     * own screen.
     */
    protected void loadDayEdit3() {
        // Switches to the vaginal symptoms screen before its widgets are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDIT3SCREEN));
        setActionBar(context.getString(R.string.LD324));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_vaginal));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_vaginal));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        // A key missing from the row means NULL, read as 0.
        final ContentValues cv = new ContentValues();
        // The stored row of the edited day; its values are copied into cv below.
        ContentValues stored = DbHelper.getEntryFrom(context, year, month, day, DbHelper.TABLE_VAGINAL_SYMPTOM);
        for (String key : new String[]{DbHelper.VAGINAL_SYMPTOM_PAIN, DbHelper.VAGINAL_SYMPTOM_INFECTION, DbHelper.VAGINAL_SYMPTOM_DRYNESS, DbHelper.VAGINAL_SYMPTOM_ITCHING}) {
            // All four keys are filled, so every save writes the full set and the checks can unbox
            // safely.
            cv.put(key, stored.getAsInteger(key) == null ? 0 : stored.getAsInteger(key));
        }

        TextView vpain = (TextView) flipper.getCurrentView().findViewById(R.id.vpain);
        CheckBox infection = (CheckBox) flipper.getCurrentView().findViewById(R.id.infection);
        CheckBox dryness = (CheckBox) flipper.getCurrentView().findViewById(R.id.dryness);
        CheckBox itching = (CheckBox) flipper.getCurrentView().findViewById(R.id.itching);
        TextView discharge = (TextView) flipper.getCurrentView().findViewById(R.id.discharge);

        // The stored pain id is mapped to its position in the list order, as on the bleeding
        // screen.
        int painPos = VaginalPain.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.VAGINAL_SYMPTOM_PAIN));
        vpain.setText(context.getString(R.string.LD315) + ": " + VaginalPain.getArrayList().get(painPos).toString(context));
        vpain.setOnClickListener(v -> pickValue(R.string.LD315, VaginalPain.getStringArrayList(context),
                VaginalPain.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.VAGINAL_SYMPTOM_PAIN)), position -> {
                    // Updates the shared cv, so the next checkbox save also carries this pain.
                    cv.put(DbHelper.VAGINAL_SYMPTOM_PAIN, VaginalPain.getArrayList().get(position).toInteger());
                    vpain.setText(context.getString(R.string.LD315) + ": " + VaginalPain.getArrayList().get(position).toString(context));
                    // Saves all four vaginal values together from cv.
                    DbHelper.addVaginalProblem(context, year, month, day, cv);
                }));

        // The three boxes share cv with the pain control.
        setSymptomCheck(infection, cv, DbHelper.VAGINAL_SYMPTOM_INFECTION);
        setSymptomCheck(dryness, cv, DbHelper.VAGINAL_SYMPTOM_DRYNESS);
        setSymptomCheck(itching, cv, DbHelper.VAGINAL_SYMPTOM_ITCHING);

        discharge.setOnClickListener(v -> {
            forward();
            loadDayEdit31();
        });
    }

    /**
     * Shared cv, so each box saves the current state of the other symptoms too.
     */
    protected void setSymptomCheck(CheckBox box, final ContentValues cv, final String key) {
        box.setOnCheckedChangeListener(null);
        // Set with the listener removed, so loading writes nothing.
        box.setChecked(cv.getAsInteger(key) == 1);
        box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cv.put(key, isChecked ? 1 : 0);
            DbHelper.addVaginalProblem(context, year, month, day, cv);
        });
    }

    /**
     * Vaginal discharge of the day: amount, consistency, colour and odour.
     */
    protected void loadDayEdit31() {
        // Switches to the discharge screen before its widgets are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDIT31SCREEN));
        setActionBar(context.getString(R.string.LD317));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_discharge));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_discharge));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        final ContentValues cv = new ContentValues();
        ContentValues stored = DbHelper.getEntryFrom(context, year, month, day, DbHelper.TABLE_FLOW_SYMPTOM);
        for (String key : new String[]{DbHelper.FLOW_SYMPTOM_AMOUNT, DbHelper.FLOW_SYMPTOM_CONSISTENCY, DbHelper.FLOW_SYMPTOM_COLOR, DbHelper.FLOW_SYMPTOM_SMELL}) {
            // All four discharge keys are filled with 0 when missing, so each save writes the full
            // set.
            cv.put(key, stored.getAsInteger(key) == null ? 0 : stored.getAsInteger(key));
        }

        final TextView amount = (TextView) flipper.getCurrentView().findViewById(R.id.flowamount);
        final TextView consistency = (TextView) flipper.getCurrentView().findViewById(R.id.flowconsistency);
        final TextView color = (TextView) flipper.getCurrentView().findViewById(R.id.flowcolour);
        final TextView smell = (TextView) flipper.getCurrentView().findViewById(R.id.flowodour);

        // Each stored id is shown by its position in the list order.
        amount.setText(context.getString(R.string.LD320) + ": " + FlowAmmount.getArrayList().get(FlowAmmount.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_AMOUNT))).toString(context));
        amount.setOnClickListener(v -> pickValue(R.string.LD320, FlowAmmount.getStringArrayList(context),
                FlowAmmount.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_AMOUNT)), position -> {
                    cv.put(DbHelper.FLOW_SYMPTOM_AMOUNT, FlowAmmount.getArrayList().get(position).toInteger());
                    amount.setText(context.getString(R.string.LD320) + ": " + FlowAmmount.getArrayList().get(position).toString(context));
                    // Every discharge control saves the whole cv, keeping the other three values.
                    DbHelper.addFlowProblem(context, year, month, day, cv);
                }));

        consistency.setText(context.getString(R.string.LD321) + ": " + FlowConsistency.getArrayList().get(FlowConsistency.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_CONSISTENCY))).toString(context));
        consistency.setOnClickListener(v -> pickValue(R.string.LD321, FlowConsistency.getStringArrayList(context),
                FlowConsistency.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_CONSISTENCY)), position -> {
                    cv.put(DbHelper.FLOW_SYMPTOM_CONSISTENCY, FlowConsistency.getArrayList().get(position).toInteger());
                    consistency.setText(context.getString(R.string.LD321) + ": " + FlowConsistency.getArrayList().get(position).toString(context));
                    DbHelper.addFlowProblem(context, year, month, day, cv);
                }));

        color.setText(context.getString(R.string.LD322) + ": " + FlowColor.getArrayList().get(FlowColor.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_COLOR))).toString(context));
        color.setOnClickListener(v -> pickValue(R.string.LD322, FlowColor.getStringArrayList(context),
                FlowColor.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_COLOR)), position -> {
                    cv.put(DbHelper.FLOW_SYMPTOM_COLOR, FlowColor.getArrayList().get(position).toInteger());
                    color.setText(context.getString(R.string.LD322) + ": " + FlowColor.getArrayList().get(position).toString(context));
                    DbHelper.addFlowProblem(context, year, month, day, cv);
                }));

        smell.setText(context.getString(R.string.LD323) + ": " + FlowOdour.getArrayList().get(FlowOdour.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_SMELL))).toString(context));
        smell.setOnClickListener(v -> pickValue(R.string.LD323, FlowOdour.getStringArrayList(context),
                FlowOdour.getIntegerArrayList().indexOf(cv.getAsInteger(DbHelper.FLOW_SYMPTOM_SMELL)), position -> {
                    cv.put(DbHelper.FLOW_SYMPTOM_SMELL, FlowOdour.getArrayList().get(position).toInteger());
                    smell.setText(context.getString(R.string.LD323) + ": " + FlowOdour.getArrayList().get(position).toString(context));
                    DbHelper.addFlowProblem(context, year, month, day, cv);
                }));
    }

    /**
     * Medication of the day: one product from those chosen in the medication settings, and a
     * free-text other medication. Tapping the recorded product again removes it.
     */
    protected void loadDayEdit4() {
        // Switches to the medication screen before its widgets are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDIT4SCREEN));
        setActionBar(context.getString(R.string.LD095));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_medication));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_medication));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        final TextView status = (TextView) flipper.getCurrentView().findViewById(R.id.medstatus);
        // Filled from the database, so it shows both the recorded product and the other
        // medication.
        setMedicationText(status);

        // Only products chosen in the settings are expected on the menu; the day editor blocks
        // this screen when none is chosen.
        CircularMenu m = new CircularMenu(context);
        ProductPreferences p = new ProductPreferences();
        // Each product tap toggles that product for the edited day and refreshes the status.
        p.setAction("IC0_FIBROID", v -> togglePill(Pills.FIBROID, status));
        p.setAction("IC2_PILL", v -> togglePill(Pills.PILL, status));
        p.setAction("IC3_PATCH", v -> togglePill(Pills.PATCH, status));
        p.setAction("IC4_INJECTION", v -> togglePill(Pills.INJECTION, status));
        p.setAction("IC5_RING", v -> togglePill(Pills.RING, status));
        // The other medication is a free text on its own screen.
        p.setAction("IC1_OTHER", v -> {
            forward();
            loadDayEdit41();
        });
        m.drawMenu((RelativeLayout) flipper.getCurrentView().findViewById(R.id.circularmenu), p);
    }

    /**
     * Tapping the recorded product clears it; tapping any other product records that one.
     */
    protected void togglePill(Pills pill, TextView status) {
        // deletePill XORs with the stored value, which gives 0 when the same product is stored.
        if (CalendarEntryModel.getPill(context, year, month, day) == pill.toInteger())
            CalendarEntryModel.deletePill(context, year, month, day, pill.toInteger());
        else
            CalendarEntryModel.addPill(context, year, month, day, pill.toInteger());
        // Reads back from the database, so the label shows what was actually stored.
        setMedicationText(status);
    }

    /**
     * Builds the label from the stored product name and the other medication, joined with "; ", or
     * shows the empty text when both are missing.
     */
    protected void setMedicationText(TextView status) {
        ArrayList<String> names = new ArrayList<>();
        int pill = CalendarEntryModel.getPill(context, year, month, day);
        // Adds the name of each Pills value whose id equals the stored one.
        for (Pills p : Pills.values()) {
            if (p.toInteger() == pill)
                names.add(p.toString(context));
        }
        String other = CalendarEntryModel.getOtherPill(context, year, month, day);
        // null means no other medication, so nothing is added.
        if (other != null)
            names.add(context.getString(R.string.LD352) + ": " + other);
        if (names.isEmpty())
            names.add(context.getString(R.string.LD116));
        // For example, a pill and another medication give two parts joined by "; ".
        status.setText(context.getString(R.string.LD095) + ": " + TextUtils.join("; ", names));
    }

    /**
     * Name of the other medication taken that day, saved by Done.
     */
    protected void loadDayEdit41() {
        // Switches to the text screen before the field is looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDIT41SCREEN));
        setActionBar(context.getString(R.string.LD352));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_othermedication));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_othermedication));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        EditText otherpill = (EditText) flipper.getCurrentView().findViewById(R.id.otherpill);
        String stored = CalendarEntryModel.getOtherPill(context, year, month, day);
        // A stored null is shown as empty, matching the Done branch, which deletes on empty.
        otherpill.setText(stored == null ? "" : stored);
        // Shows the keyboard while the field has focus and hides it when the focus leaves.
        otherpill.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Settings.hideKeyboard(context, v);
            } else {
                Settings.showKeyboard(context, v);
            }
        });
    }

    /**
     * The first day of the last period, which is changed in the cycle settings' first-day picker.
     * SettingsModule returns here from that picker after popping the flipper to its root, so this
     * screen sets itself up completely.
     */
    public void loadDayEdit5() {
        // Switches to the first-day screen before its widgets are looked up.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DAYEDIT5SCREEN));
        setActionBar(context.getString(R.string.LD101));

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_firstday));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_firstday));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_MAIN));
        setTabbar(flipper);

        TextView lastfirstday = (TextView) flipper.getCurrentView().findViewById(R.id.lastfirstday);
        TextView change = (TextView) flipper.getCurrentView().findViewById(R.id.changefirstday);
        // A null calendar means no first day is known, so the empty text is shown.
        Calendar last = CalendarEntryModel.getDayCalendar(CalendarEntryModel.getLastFirstDay(context));
        if (last == null)
            lastfirstday.setText(context.getString(R.string.LD116));
        else
            lastfirstday.setText(String.format(context.getString(R.string.LD024), last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, last.get(Calendar.DAY_OF_MONTH)));

        // Both exits of the picker come back through loadDayEdit5 for this target.
        change.setOnClickListener(v -> {
            ((SettingsModule) settingsModule.get()).setGobackto(context.getResources().getInteger(R.integer.DAYEDIT5SCREEN));
            // The go-back target is set before the module switch, so the picker knows where to
            // return.
            MainActivity.setCurrentModule(settingsModule.get());
            // The picker slides in over this screen.
            forward();
            ((SettingsModule) settingsModule.get()).loadCycle03();
        });
    }

    /**
     * Check list of pains, moods, skin problems or hygiene products of the edited day. A tap
     * toggles the item in the database at once.
     */
    protected void loadList(String key) {
        // Set first, because goBack reads it to choose the way back from the list.
        listKey = key;
        // Switches to the list screen before it is looked up below.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.LISTSCREEN));

        // Raw type, because it holds one of four enum lists.
        ArrayList items;
        final ArrayList<Integer> selected;
        // Each branch picks the title, the items and the stored selection of the edited day.
        if ("IC7_PAINANDSTRECH".equals(key)) {
            setActionBar(context.getString(R.string.LD309));
            items = Pains.getArrayList();
            selected = DbHelper.getPains(context, year, month, day);
        } else if ("IC2_MOOD".equals(key)) {
            setActionBar(context.getString(R.string.LD310));
            items = Moods.getArrayList();
            selected = DbHelper.getMoods(context, year, month, day);
        } else if ("IC1_SKINPROBLEMS".equals(key)) {
            setActionBar(context.getString(R.string.LD311));
            items = SkinProblems.getArrayList();
            selected = DbHelper.getSkinProblems(context, year, month, day);
        } else {
            setActionBar(context.getString(R.string.LD283));
            items = Assets.getArrayList();
            selected = DbHelper.getAssets(context, year, month, day);
        }

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.calendar_tracker_symptoms));
        Settings.flurryScreenView(context.getString(R.string.calendar_tracker_symptoms));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_CALENDAR_DAY));
        setTabbar(flipper);

        // Looked up after the switch, on the list screen.
        final ListView list = (ListView) flipper.getCurrentView().findViewById(R.id.symptomlist);
        // The adapter gets the selected list itself, so the handler's changes show after
        // notifyDataSetChanged.
        final ListAdapter adapter = new ListAdapter(context, R.layout.list_item_check, items, selected);
        list.setAdapter(adapter);
        // Each tap flips one item in memory and in the database.
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The ids are the enums' toInteger values, which ListAdapter matches.
            Integer itemId;
            // The item's class decides which id and which table are used.
            Object item = items.get(position);
            if (item instanceof Pains)
                itemId = ((Pains) item).toInteger();
            else if (item instanceof Moods)
                itemId = ((Moods) item).toInteger();
            else if (item instanceof SkinProblems)
                itemId = ((SkinProblems) item).toInteger();
            else
                itemId = ((Assets) item).toInteger();
            // itemId is an Integer, so selected.remove removes by value; with an int it would
            // remove by index.
            boolean remove = selected.contains(itemId);
            if (remove)
                selected.remove(itemId);
            else
                selected.add(itemId);
            // The same class test picks the add or remove call of the matching table.
            if (item instanceof Pains) {
                if (remove) DbHelper.removePain(context, year, month, day, itemId);
                else DbHelper.addPain(context, year, month, day, itemId);
            } else if (item instanceof Moods) {
                if (remove) DbHelper.removeMood(context, year, month, day, itemId);
                else DbHelper.addMood(context, year, month, day, itemId);
            } else if (item instanceof SkinProblems) {
                if (remove) DbHelper.removeSkinProblem(context, year, month, day, itemId);
                else DbHelper.addSkinProblem(context, year, month, day, itemId);
            } else {
                if (remove) DbHelper.removeAsset(context, year, month, day, itemId);
                else DbHelper.addAsset(context, year, month, day, itemId);
            }
            // Redraws the checks from the updated selected list.
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Weight of the edited day, with the same wheels as the weight screen. The value is stored in
     * kilograms.
     */
    protected void loadWeightPicker() {
        // Unit 1 is the imperial setting, shown in pounds.
        final int unit = Settings.getUnit(context);
        // The day's weight, or the last one recorded, or about 60 kg.
        double w = CalendarEntryModel.getWeight(context, year, month, day);
        // 0 means no weight for this day, so the last recorded weight is used.
        if (w == 0)
            w = CalendarEntryModel.getLastWeight(context);
        // Converted to pounds for the wheels; for example, 60 kg becomes 132.28, which opens as
        // 132 and 3.
        if (unit == 1)
            w = w * 2.20462262185;
        int iSelected = (int) w;
        // The rounding can reach 10, for example 62.96 gives 10 tenths; it is carried, so the
        // wheels open on 63 and 0.
        int iDecSelected = (int) Math.round((w - iSelected) * 10);
        if (iDecSelected > 9) {
            iSelected++;
            iDecSelected = 0;
        }
        // A whole part of 0 means no weight was found, so it opens on 60.0 kg or 132.3 lb.
        if (iSelected == 0) {
            iSelected = unit == 1 ? 132 : 60;
            iDecSelected = unit == 1 ? 3 : 0;
        }

        // Index equals value on both wheels.
        ArrayList<String> wvalues = new ArrayList<>();
        // 401 entries, 0 to 400, so the position is the whole part.
        for (int i = 0; i <= 400; i++) {
            wvalues.add(String.valueOf(i));
        }
        ArrayList<String> wDecvalues = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            wDecvalues.add(String.valueOf(i));
        }

        // Replaces dialog_float, so the last picker opened is the one held.
        dialog_float = new WheelPickerFloatDialog(context, context.getString(R.string.LD542), wvalues, wDecvalues, context.getString(R.string.LD393));
        // Index equals value, so the whole part is used directly as the position.
        dialog_float.setWpicker1(iSelected);
        dialog_float.setWpicker2(iDecSelected);
        // Captured locally, so the done handler keeps reading this dialog even after the field is
        // replaced.
        final WheelPickerFloatDialog pDialog = dialog_float;
        pDialog.setDone(v -> {
            // For example, positions 62 and 5 give 62.5.
            double weight = pDialog.getWpicker1().getCurrentItemPosition() + pDialog.getWpicker2().getCurrentItemPosition() / 10.0;
            // Pounds are converted back to kilograms, for example 150.0 lb gives about 68.04 kg; 0
            // stays 0.
            if (unit == 1 && weight > 0)
                weight = weight / 2.20462262185;
            // Saved in kilograms for the edited day.
            CalendarEntryModel.addWeight(context, year, month, day, weight);
            pDialog.dismiss();
        });
        pDialog.show();
    }

    /**
     * Receives the chosen wheel position; each caller maps it to its own value.
     */
    interface OnPicked {
        void picked(int position);
    }

    /**
     * Opens a one-wheel dialog on values with position preselected, and hands the chosen position
     * to onPicked.
     */
    protected void pickValue(int title, ArrayList<String> values, int position, final OnPicked onPicked) {
        // Replaces the field, so only the last one-wheel dialog is held.
        dialog = new WheelPickerDialog(context, context.getString(title), values);
        // Only a positive position is applied, so 0, or -1 when the value is not found, leaves the
        // wheel on its default item.
        if (position > 0)
            dialog.getWpicker().setSelectedItemPosition(position);
        // Captured locally, so the done handler keeps reading this dialog even after the field is
        // replaced.
        final WheelPickerDialog pDialog = dialog;
        pDialog.setDone(v -> {
            // The callback runs before the dismiss, with the position the wheel shows at that
            // moment.
            onPicked.picked(pDialog.getWpicker().getCurrentItemPosition());
            pDialog.dismiss();
        });
        pDialog.show();
    }

    /**
     * Saves the note of the day editor when it differs from the stored one. An empty note is
     * stored as NULL.
     */
    protected void saveCmt() {
        // Does nothing unless the day editor is displayed, since the note field is looked up on
        // the current view; callers therefore call it before leaving.
        if (flipper.getDisplayedChild() != context.getResources().getInteger(R.integer.DAYEDITSCREEN))
            return;
        EditText cmt = (EditText) flipper.getCurrentView().findViewById(R.id.cmt);
        String stored = CalendarEntryModel.getCmt(context, year, month, day);
        String text = cmt.getText().toString();
        // Compared with the same null-to-empty rule as the load, so an unchanged note is not
        // written.
        if (!text.equals(stored == null ? "" : stored))
            CalendarEntryModel.addCmt(context, year, month, day, text);
    }

    /**
     * Only sets the animations; the load the caller runs next does the switch.
     */
    protected void forward() {
        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
    }

    /**
     * Runs on every screen load: shows the bar, sets the custom title layout and the back arrow,
     * and rebuilds the options menu.
     */
    protected void setActionBar(String title) {
        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The title view lives in the activity's action bar layout, not in the flipper.
        TextView abtitle = (TextView) ((MainActivity) context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) abtitle.getLayoutParams();
        // Margins are reset to 0 on every call, so the title has none.
        params.setMargins(0, 0, 0, 0);
        abtitle.setLayoutParams(params);
        abtitle.setText(title);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setHomeButtonEnabled(true);
        // Enables the home arrow handled by onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();
    }

    /**
     * m must be 0 to 11; the wrap in the month arrows keeps cmonth in that range.
     */
    protected String getMonthName(int m) {
        int[] months = {R.string.JAN, R.string.FEB, R.string.MAR, R.string.APR, R.string.MAY, R.string.JUN,
                R.string.JUL, R.string.AUG, R.string.SEP, R.string.OCT, R.string.NOV, R.string.DEC};
        return context.getString(months[m]);
    }

    /**
     * Each tab clears the settings module's go-back target, makes its module current, pops to the
     * root without animation and loads that module's first screen. The calendar is reached from
     * the main screen, so the main tab is shown active.
     */
    private void setTabbar(CustomViewFlipper viewFlipper) {
        // The tab views are looked up on the current screen, so each screen of this module must
        // contain them.
        ImageView iv1 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab01);
        ImageView iv2 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab02);
        ImageView iv3 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab03);
        ImageView iv4 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab04);
        // Only the main tab gets the active image here.
        iv1.setImageResource(R.drawable.menu_active);
        iv1.setOnClickListener(v -> {
            ((SettingsModule) settingsModule.get()).setGobackto(null);
            // Each tab switches the current module before popping, so later keys go to the new
            // module.
            Module main = mainModule.get();
            MainActivity.setCurrentModule(main);
            // Animations are cleared so the jump to the root does not slide.
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            // Pops to the root before the target module loads its first screen.
            viewFlipper.popTillRoot();
            main.loadFirstScreen();
        });
        iv2.setOnClickListener(v -> {
            ((SettingsModule) settingsModule.get()).setGobackto(null);
            Module settings = settingsModule.get();
            MainActivity.setCurrentModule(settings);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.popTillRoot();
            settings.loadFirstScreen();
        });
        iv3.setOnClickListener(v -> {
            ((SettingsModule) settingsModule.get()).setGobackto(null);
            Module more = moreModule.get();
            MainActivity.setCurrentModule(more);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.popTillRoot();
            more.loadFirstScreen();
        });
        iv4.setOnClickListener(v -> {
            ((SettingsModule) settingsModule.get()).setGobackto(null);
            Module dr = drModule.get();
            MainActivity.setCurrentModule(dr);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.popTillRoot();
            dr.loadFirstScreen();
        });
    }
}
