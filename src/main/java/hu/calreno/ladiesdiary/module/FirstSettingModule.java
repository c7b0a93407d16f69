package hu.calreno.ladiesdiary.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.CustomHeightSeekBar;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The first-use wizard that follows the welcome screen: FISRTSETTING02 to 06 set up the cycle and
 * the profile (cycle length, bleeding days and luteal phase, first day of the last period, units,
 * height), 07 to 09 choose the calendar functions, the medications and the reminders offered. An
 * upgrade to 2.0 enters at 07 (loadFirstSetting07). Each step's values are saved on next, as in the
 * settings wizard whose helpers (drawDates, changeMonth, changeYear, changeUnit and the value
 * fields) this class inherits. Done on 09 ends first use and hands over to nextModule.
 */
public class FirstSettingModule extends SettingsModule {
    private WeakReference<Module> nextModule = new WeakReference<>(null);

    public void setNextModule(Module nextModule) {
        this.nextModule = new WeakReference<>(nextModule);
    }

    private Context context;
    private CustomViewFlipper flipper;
    private ActionBar actionBar;

    /**
     * Registered while the first-day step is shown: at midnight the circle is redrawn, so the new
     * day is no longer refused as a future date. Null while nothing is registered.
     */
    private BroadcastReceiver receiver;

    /**
     * Contraceptive products exclude each other; each comes with the reminder preference that
     * offers its reminder. Same pairs as SettingsModule.loadMedicationSettings.
     */
    private static final String[] CONTRACEPTIVES = {"IC2_PILL", "IC3_PATCH", "IC4_INJECTION", "IC5_RING"};
    private static final String[] CONTRACEPTIVE_REMINDERS = {"IC5_PILLREMINDER", "IC6_PATCHREMINDER", "IC7_INJECTIONREMINDER", "IC8_RINGREMINDER"};
    private static final int[] CONTRACEPTIVE_IDS = {R.id.firstpill, R.id.firstpatch, R.id.firstinjection, R.id.firstring};

    public FirstSettingModule(Context context, CustomViewFlipper flipper, ActionBar actionBar) {
        super(context, flipper, actionBar);
        this.context = context;
        this.flipper = flipper;
        this.actionBar = actionBar;
    }

    private int screen(int id) {
        return context.getResources().getInteger(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int top = flipper.getDisplayedChild();
        if (top == screen(R.integer.FISRTSETTING09SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (top == screen(R.integer.WELCOMESCREEN)) {
            inflater.inflate(R.menu.menu_nomenu, menu);
        } else {
            inflater.inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        // The step is read once, so one tap saves and advances exactly one step.
        int top = flipper.getDisplayedChild();
        if (item.getItemId() == R.id.action_next) {
            flipper.setInAnimation(context, R.anim.in_from_right);
            flipper.setOutAnimation(context, R.anim.out_to_left);
            if (top == screen(R.integer.FISRTSETTING02SCREEN)) {
                Settings.setPeriodlength(context, cdays);
                loadFirstSetting03();
            } else if (top == screen(R.integer.FISRTSETTING03SCREEN)) {
                Settings.setDrops(context, dropcount);
                Settings.setLuteal(context, luteal);
                loadFirstSetting04();
            } else if (top == screen(R.integer.FISRTSETTING04SCREEN)) {
                unregisterreceiver();
                // Nothing is saved while no day is picked on the circle.
                if (cday != -1) {
                    if (Settings.getFirstDay(context) != 0) {
                        Calendar com = Calendar.getInstance();
                        com.setTimeInMillis(Settings.getFirstDay(context));
                        CalendarEntryModel.deleteFirstDay(context, com.get(Calendar.YEAR), com.get(Calendar.MONTH), com.get(Calendar.DAY_OF_MONTH));
                    }
                    Calendar com = Calendar.getInstance();
                    com.set(Calendar.YEAR, cyear);
                    com.set(Calendar.MONTH, cmon);
                    com.set(Calendar.DAY_OF_MONTH, cday);
                    Settings.setFirstDay(context, com.getTimeInMillis());
                    CalendarEntryModel.addFirstDay(context, cyear, cmon, cday);
                }
                loadFirstSetting05();
            } else if (top == screen(R.integer.FISRTSETTING05SCREEN)) {
                // The unit is stored as soon as it is picked.
                loadFirstSetting06();
            } else if (top == screen(R.integer.FISRTSETTING06SCREEN)) {
                // Height is stored in centimetres; the imperial bar works in inches.
                if (Settings.getUnit(context) == 1) {
                    height = (float) (height / 0.39);
                }
                Settings.setHeight(context, height);
                loadFirstSetting07();
            } else if (top == screen(R.integer.FISRTSETTING07SCREEN)) {
                loadFirstSetting08();
            } else if (top == screen(R.integer.FISRTSETTING08SCREEN)) {
                loadFirstSetting09();
            }
        }
        if (item.getItemId() == R.id.action_done && top == screen(R.integer.FISRTSETTING09SCREEN)) {
            unregisterreceiver();
            Settings.setFirstUse(context, false);
            // [WELCOME] stays the root, and the next module pushes its screen over it.
            MainActivity.setCurrentModule(nextModule.get());
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            flipper.popTillRoot();
            nextModule.get().loadFirstScreen();
        }
        return true;
    }

    /**
     * Back returns to the previous step without saving the shown one. From the step the wizard was
     * entered at (the only one above the welcome screen) the welcome screen is shown again, whose
     * button still leads here; on the welcome screen the activity's own back applies.
     */
    @Override
    public boolean goBack() {
        int top = flipper.getDisplayedChild();
        if (top == screen(R.integer.WELCOMESCREEN) || top == -1) {
            return false;
        }
        unregisterreceiver();
        flipper.setInAnimation(context, R.anim.in_from_left);
        flipper.setOutAnimation(context, R.anim.out_to_right);
        flipper.popView();
        if (flipper.getDisplayedChild() == screen(R.integer.WELCOMESCREEN)) {
            flipper.setDisplayedChild(screen(R.integer.WELCOMESCREEN));
            actionBar.hide();
            ((Activity) context).invalidateOptionsMenu();
        } else if (top == screen(R.integer.FISRTSETTING03SCREEN)) {
            loadFirstSetting02();
        } else if (top == screen(R.integer.FISRTSETTING04SCREEN)) {
            loadFirstSetting03();
        } else if (top == screen(R.integer.FISRTSETTING05SCREEN)) {
            loadFirstSetting04();
        } else if (top == screen(R.integer.FISRTSETTING06SCREEN)) {
            loadFirstSetting05();
        } else if (top == screen(R.integer.FISRTSETTING07SCREEN)) {
            loadFirstSetting06();
        } else if (top == screen(R.integer.FISRTSETTING08SCREEN)) {
            loadFirstSetting07();
        } else if (top == screen(R.integer.FISRTSETTING09SCREEN)) {
            loadFirstSetting08();
        }
        return true;
    }

    @Override
    public void loadFirstScreen() {
        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        loadFirstSetting02();
    }

    /**
     * Unregisters the receiver of the first-day step. Called on every MainActivity.onStop, also when
     * nothing is registered, and may run more than once.
     */
    public void unregisterreceiver() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Already unregistered.
            }
            receiver = null;
        }
    }

    /**
     * Shows the step (pushed, or re-shown when it is already on top) with the action bar that
     * WelcomeModule hid.
     */
    private void showStep(int screenId, int title, int trackerName) {
        flipper.setDisplayedChild(screen(screenId));

        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView abs_title = ((MainActivity) context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams paramsabs = (LinearLayout.LayoutParams) abs_title.getLayoutParams();
        paramsabs.setMargins(0, 0, 0, 0);
        abs_title.setLayoutParams(paramsabs);
        abs_title.setText(context.getString(title));
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();

        Settings.trackerSetScreenName((Activity) context, context.getString(trackerName));
        Settings.flurryScreenView(context.getString(trackerName));
    }

    /**
     * Cycle length, 21 to 45 days: progress 0 means 21 days, as on the settings screen.
     */
    void loadFirstSetting02() {
        showStep(R.integer.FISRTSETTING02SCREEN, R.string.LD148, R.string.first_setting_02_screen);

        SeekBar cycle = (SeekBar) flipper.getCurrentView().findViewById(R.id.cycleinput);
        TextView cycledays = (TextView) flipper.getCurrentView().findViewById(R.id.cycledays);

        cdays = Settings.getPeriodlength(context);
        cycledays.setText(String.valueOf(cdays));
        cycle.setOnSeekBarChangeListener(null);
        cycle.setProgress(cdays - 21);
        cycle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cdays = progress + 21;
                cycledays.setText(String.valueOf(cdays));
            }
        });
    }

    /**
     * Bleeding days (1 to 20) and luteal phase (10 to 18 days, as on the settings screen).
     */
    void loadFirstSetting03() {
        showStep(R.integer.FISRTSETTING03SCREEN, R.string.LD148, R.string.first_setting_03_screen);

        dropcount = Settings.getDrops(context);
        luteal = Settings.getLuteal(context);

        TextView drops = (TextView) flipper.getCurrentView().findViewById(R.id.drops);
        TextView lutealT = (TextView) flipper.getCurrentView().findViewById(R.id.luteal);

        drops.setText(String.valueOf(dropcount));
        lutealT.setText(String.format(context.getString(R.string.LD157), luteal));

        flipper.getCurrentView().findViewById(R.id.lessdrop).setOnClickListener(v -> {
            dropcount = Math.max(1, dropcount - 1);
            drops.setText(String.valueOf(dropcount));
        });
        flipper.getCurrentView().findViewById(R.id.moredrop).setOnClickListener(v -> {
            dropcount = Math.min(20, dropcount + 1);
            drops.setText(String.valueOf(dropcount));
        });
        flipper.getCurrentView().findViewById(R.id.lessluteal).setOnClickListener(v -> {
            luteal = Math.max(10, luteal - 1);
            lutealT.setText(String.format(context.getString(R.string.LD157), luteal));
        });
        flipper.getCurrentView().findViewById(R.id.moreluteal).setOnClickListener(v -> {
            luteal = Math.min(18, luteal + 1);
            lutealT.setText(String.format(context.getString(R.string.LD157), luteal));
        });
    }

    /**
     * First day of the last period on the settings wizard's circle of days (drawDates). cday is -1
     * until a day is picked.
     */
    void loadFirstSetting04() {
        showStep(R.integer.FISRTSETTING04SCREEN, R.string.LD148, R.string.first_setting_04_screen);

        cday = -1;
        Calendar gcal = Calendar.getInstance();
        if (Settings.getFirstDay(context) != 0) {
            gcal.setTimeInMillis(Settings.getFirstDay(context));
        }
        cmon = gcal.get(Calendar.MONTH);
        cyear = gcal.get(Calendar.YEAR);

        final RelativeLayout calendar = (RelativeLayout) flipper.getCurrentView().findViewById(R.id.calendar);
        final TextView month = (TextView) flipper.getCurrentView().findViewById(R.id.month);
        final TextView year = (TextView) flipper.getCurrentView().findViewById(R.id.year);

        int[] monthNames = {R.string.JAN, R.string.FEB, R.string.MAR, R.string.APR, R.string.MAY, R.string.JUN,
                R.string.JUL, R.string.AUG, R.string.SEP, R.string.OCT, R.string.NOV, R.string.DEC};
        month.setText(monthNames[cmon]);
        year.setText(String.valueOf(cyear));

        // changeMonth and changeYear fill the months and years arrays just before showing them.
        DialogInterface.OnClickListener onMonthPicked = (dialog, which) -> {
            cmon = which;
            month.setText(months[which]);
            drawDates(calendar, cyear, cmon);
        };
        DialogInterface.OnClickListener onYearPicked = (dialog, which) -> {
            cyear = Integer.valueOf(years[which]);
            year.setText(years[which]);
            drawDates(calendar, cyear, cmon);
        };
        month.setOnClickListener(v -> changeMonth(onMonthPicked));
        year.setOnClickListener(v -> changeYear(onYearPicked));

        drawDates(calendar, cyear, cmon);

        unregisterreceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                drawDates(calendar, cyear, cmon);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Units: the picked list index is stored at once (0 metric, 1 imperial).
     */
    void loadFirstSetting05() {
        showStep(R.integer.FISRTSETTING05SCREEN, R.string.first_setting_units, R.string.first_setting_05_screen);

        final String[] items = {
                context.getString(R.string.LD087),
                context.getString(R.string.LD088),
        };
        final TextView chunit = (TextView) flipper.getCurrentView().findViewById(R.id.chunit);
        chunit.setText(items[Settings.getUnit(context)]);

        flipper.getCurrentView().findViewById(R.id.ic_units).setOnClickListener(view -> changeUnit((dialog, which) -> {
            Settings.setUnit(context, which);
            chunit.setText(items[which]);
        }));
    }

    /**
     * Height on the settings screen's scale: 130 to 220 cm, or 51 to 86 in when imperial. height
     * keeps the shown value (0 while unset) until next stores it.
     */
    void loadFirstSetting06() {
        showStep(R.integer.FISRTSETTING06SCREEN, R.string.LD147, R.string.first_setting_06_screen);

        final int unit = Settings.getUnit(context);
        height = Settings.getHeight(context);

        final TextView height2 = (TextView) flipper.getCurrentView().findViewById(R.id.height2);
        final CustomHeightSeekBar heightlevel = (CustomHeightSeekBar) flipper.getCurrentView().findViewById(R.id.heightlevel);

        if (unit == 1) {
            height2.setText(String.format(context.getString(R.string.LD089), 4, 3));
        } else {
            height2.setText(String.format(context.getString(R.string.LD090), 130));
        }

        heightlevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (unit == 1) {
                    height = progress + 51;
                    height2.setText(String.format(context.getString(R.string.LD089), (int) Math.floor(height / 12), Math.round(height % 12)));
                } else {
                    height = progress + 130;
                    height2.setText(String.format(context.getString(R.string.LD090), Math.round(height)));
                }
            }
        });

        float startheight = height;
        if (unit == 1) {
            startheight = (float) (height * 0.39);
            height = startheight;
            heightlevel.setMax(35);
            heightlevel.setProgress(Math.round(startheight) - 51);
        } else {
            heightlevel.setMax(90);
            heightlevel.setProgress(Math.round(startheight) - 130);
        }
        // An unset height stays 0 unless the bar is moved.
        if (startheight == 0) {
            height = 0;
        }

        flipper.getCurrentView().findViewById(R.id.lessheight2).setOnClickListener(view -> heightlevel.setProgress(heightlevel.getProgress() - 1));
        flipper.getCurrentView().findViewById(R.id.moreheight2).setOnClickListener(view -> heightlevel.setProgress(heightlevel.getProgress() + 1));
    }

    /**
     * Calendar functions offered in the day editor. Each box writes its preference at once.
     * Also the entry point of the 2.0 upgrade (WelcomeModule.loadWelcomeScren2_0).
     */
    public void loadFirstSetting07() {
        showStep(R.integer.FISRTSETTING07SCREEN, R.string.LD280, R.string.first_setting_07_screen);

        bindChoice(R.id.firstfamilyplanner, "IC5_FAMILYPLANNER");
        bindChoice(R.id.firstpainandstrech, "IC7_PAINANDSTRECH");
        bindChoice(R.id.firstvaginalproblems, "IC0_VAGINALPROBLEMS");
        bindChoice(R.id.firstmood, "IC2_MOOD");
        bindChoice(R.id.firstskinproblems, "IC1_SKINPROBLEMS");
    }

    private void bindChoice(int id, String key) {
        CheckBox box = (CheckBox) flipper.getCurrentView().findViewById(id);
        box.setOnCheckedChangeListener(null);
        box.setChecked(Settings.isChoosenPref(context, key));
        box.setOnCheckedChangeListener((buttonView, isChecked) -> Settings.setChoosenPrefBool(context, key, isChecked));
    }

    /**
     * Medications, with the rules of the medication settings: pill, patch, injection and ring
     * exclude each other; choosing one offers its reminder and switches the other three and their
     * reminders off; removing one removes its reminder. Fibroid medication brings its reminder too;
     * other medication has none.
     */
    void loadFirstSetting08() {
        showStep(R.integer.FISRTSETTING08SCREEN, R.string.LD281, R.string.first_setting_08_screen);

        for (int i = 0; i < CONTRACEPTIVES.length; i++) {
            final int index = i;
            CheckBox box = (CheckBox) flipper.getCurrentView().findViewById(CONTRACEPTIVE_IDS[i]);
            box.setOnCheckedChangeListener(null);
            box.setChecked(Settings.isChoosenPref(context, CONTRACEPTIVES[i]));
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    for (int j = 0; j < CONTRACEPTIVES.length; j++) {
                        if (j != index) {
                            ((CheckBox) flipper.getCurrentView().findViewById(CONTRACEPTIVE_IDS[j])).setChecked(false);
                            setContraceptive(j, false);
                        }
                    }
                }
                setContraceptive(index, isChecked);
            });
        }

        CheckBox fibroid = (CheckBox) flipper.getCurrentView().findViewById(R.id.firstfibroid);
        fibroid.setOnCheckedChangeListener(null);
        fibroid.setChecked(Settings.isChoosenPref(context, "IC0_FIBROID"));
        fibroid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Settings.setChoosenPrefBool(context, "IC0_FIBROID", isChecked);
            Settings.setChoosenPrefBool(context, "IC2_FIBROIDREMINDER", isChecked);
            if (!isChecked) {
                Settings.setFibroidReminder(context, false);
            }
        });

        bindChoice(R.id.firstother, "IC1_OTHER");
    }

    /**
     * Chooses or removes one contraceptive with the reminder preference that goes with it. Removing
     * also switches its reminder off.
     */
    private void setContraceptive(int index, boolean on) {
        Settings.setChoosenPrefBool(context, CONTRACEPTIVES[index], on);
        Settings.setChoosenPrefBool(context, CONTRACEPTIVE_REMINDERS[index], on);
        if (!on) {
            setReminder(CONTRACEPTIVE_REMINDERS[index], false);
        }
    }

    private void setReminder(String key, boolean on) {
        if (key.equals("IC5_PILLREMINDER")) {
            Settings.setPillReminder(context, on);
        } else if (key.equals("IC6_PATCHREMINDER")) {
            Settings.setPatchReminder(context, on);
        } else if (key.equals("IC7_INJECTIONREMINDER")) {
            Settings.setInjectionReminder(context, on);
        } else if (key.equals("IC8_RINGREMINDER")) {
            Settings.setRingReminder(context, on);
        } else if (key.equals("IC2_FIBROIDREMINDER")) {
            Settings.setFibroidReminder(context, on);
        } else if (key.equals("IC1_RECEPIEREMINDER")) {
            Settings.setRecepieReminder(context, on);
        }
    }

    /**
     * Reminders offered in the reminder menu. A product's reminder can be chosen only when the
     * product was chosen on the previous step (as the reminder settings require); the prescription
     * reminder needs none. Removing one switches that reminder off.
     */
    void loadFirstSetting09() {
        showStep(R.integer.FISRTSETTING09SCREEN, R.string.LD282, R.string.first_setting_09_screen);

        bindReminder(R.id.firstpillreminder, "IC5_PILLREMINDER", "IC2_PILL");
        bindReminder(R.id.firstpatchreminder, "IC6_PATCHREMINDER", "IC3_PATCH");
        bindReminder(R.id.firstinjectionreminder, "IC7_INJECTIONREMINDER", "IC4_INJECTION");
        bindReminder(R.id.firstringreminder, "IC8_RINGREMINDER", "IC5_RING");
        bindReminder(R.id.firstfibroidreminder, "IC2_FIBROIDREMINDER", "IC0_FIBROID");
        bindReminder(R.id.firstrecepiereminder, "IC1_RECEPIEREMINDER", null);
    }

    private void bindReminder(int id, String key, String product) {
        CheckBox box = (CheckBox) flipper.getCurrentView().findViewById(id);
        boolean available = product == null || Settings.isChoosenPref(context, product);
        if (!available) {
            Settings.setChoosenPrefBool(context, key, false);
        }
        box.setOnCheckedChangeListener(null);
        box.setEnabled(available);
        box.setChecked(available && Settings.isChoosenPref(context, key));
        box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Settings.setChoosenPrefBool(context, key, isChecked);
            if (!isChecked) {
                setReminder(key, false);
            }
        });
    }
}
