/*
 * Runs the reminder section: a circular menu on a list screen opens nine detail screens inside a
 * shared CustomViewFlipper, and each detail screen edits one kind of reminder. Each loadReminderNN
 * method switches the flipper to its screen, copies the stored values from Settings into one group
 * of fields, and wires checkbox, date, clock and wheel dialogs that change only those fields. When
 * the done action arrives, onOptionsItemSelected checks the same fields for whichever screen is
 * shown. It either shows an alert for the first missing value, or saves the values, works out the
 * next firing time, logs an activation change, calls Settings.resetReminders and returns to the
 * list. The fields carry state from a load call to the later done action, so the matching load
 * must run first. Moving to the main, settings, more and dr modules goes through weak references
 * set by the four setters, and MainActivity.setCurrentModule is updated before the target module
 * loads its first screen.
 */
package hu.calreno.ladiesdiary.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.aigestudio.wheelpicker.WheelPicker;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.PlaySound;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.Banner;
import hu.calreno.ladiesdiary.helpers.CircularMenu;
import hu.calreno.ladiesdiary.helpers.ClockPickerDialog;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.helpers.WheelPickerDialog;
import hu.calreno.ladiesdiary.helpers.WheelPickerFloatDialog;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.prefs.ReminderPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The context passed in is cast to MainActivity, Activity and AppCompatActivity in many places, so
 * it must be that activity and not an application context. The activity routes menu, back and
 * first-screen calls to whichever Module is current, and this class answers them for every
 * reminder screen.
 */
public class ReminderModule implements Module {

    /**
     * The flipper is shared with the other modules. popView returns to the previous child,
     * popTillRoot clears back to the root, and getDisplayedChild is compared with the REMINDER
     * integer resources to tell which screen is showing.
     */
    private CustomViewFlipper flipper;
    private ActionBar actionBar;
    /**
     * A WeakReference does not keep its module reachable on its own, so get() returns a module
     * only while something else still holds it. The four setters must run before any navigation
     * that reads these references.
     */
    private WeakReference<Module> mainModule;
    private WeakReference<Module> settingsModule;
    private WeakReference<Module> moreModule;
    private WeakReference<Module> drModule;
    /**
     * Holds the labels of a 28-pill blister for the current pill type, rebuilt by loadReminder03
     * and indexed by prpill to show the selected pill.
     */
    final ArrayList<String> pillBlister = new ArrayList<>();
    Context context;
    /**
     * These hold the last wheel dialog opened, so the Done lambdas can read the picker position
     * through the field. Each picker click replaces the field with a new dialog.
     */
    private WheelPickerDialog dialog;
    private WheelPickerFloatDialog dialog_float;

    /**
     * Menstruation reminder state. mrtime is minutes since midnight (hour*60+minute), with 0
     * meaning not set. mrdays is the chosen picker position, which equals the number of days, and
     * -1 means not chosen.
     */
    boolean mr;
    int mrtime;
    int mrdays;

    /**
     * Fibroid medication reminder state. frstart is midnight of the start day and frend is 23:59
     * of the end day, both in epoch milliseconds with 0 meaning unset. frtime is minutes since
     * midnight.
     */
    boolean fr;
    int frfreq;
    long frstart, frend;
    int frtime;

    /**
     * Pill reminder state. prpill is a zero-based index into the 28-entry blister, prtype is a
     * position in the three-entry type list (negative is treated as 0 on save), and prtime is
     * minutes since midnight.
     */
    boolean pr;
    int prpill;
    int prtype;
    int prtime;

    /**
     * Custom reminder state. crrep is a position in the seven-entry repeat list, with -1 meaning
     * not chosen. crtime is the chosen date and time in epoch milliseconds, with 0 meaning not
     * chosen.
     */
    boolean cr;
    String crname;
    String crmsg;
    int crrep;
    long crtime;

    /**
     * Patch reminder state. patchrstart is the start of the current four-week cycle in epoch
     * milliseconds, and patchrbefore is a picker position from 0 to 6, with -1 meaning not chosen.
     */
    boolean patchr;
    long patchrstart;
    int patchrbefore, patchrputon, patchrwithout;

    /**
     * Ring reminder state. ringrstart is the chosen start date and time, and ringrbefore is a
     * picker position from 0 to 30, with -1 meaning not chosen.
     */
    boolean ringr;
    long ringrstart;
    int ringrbefore, ringrapplied, ringrwithout;

    /**
     * Injection reminder state. injrnext is the next injection date and time, and injrbefore is a
     * picker position from 0 to 93, with -1 meaning not chosen.
     */
    boolean injr;
    long injrnext;
    int injrbefore, injfreq;

    /**
     * Exam reminder state. examrnext is the next exam date and time, and examrbefore is a picker
     * position from 0 to 99, with -1 meaning not chosen.
     */
    boolean examr;
    long examrnext;
    int examrbefore;

    /**
     * Prescription reminder state, laid out like the custom reminder group. rrrep indexes the same
     * seven repeat labels, and rrtime is the first firing time.
     */
    boolean rr;
    String rrname;
    String rrmsg;
    int rrrep;
    long rrtime;

    /**
     * Kept as fields because the pill done handler checks their text to decide whether a pill and
     * a time were chosen. They are bound again on every loadReminder03 call.
     */
    TextView changeTime, changePill, changeType;

    /**
     * Shared by every ClockPickerDialog in this class. Hours are "00" to "23" (24 entries), and
     * minutes step by 15, giving only "00", "15", "30" and "45".
     */
    static final ArrayList<String> clockdialogHours = new ArrayList<>();
    static final ArrayList<String> clockdialogMinutes = new ArrayList<>();
    static {
        // Values below 10 get a leading zero, so 7 becomes "07". The minute loop advances by 15,
        // so it adds four entries and stops at 60.
        int i=0;
        while (i<24) {
            if (i<10) {
                clockdialogHours.add("0".concat(String.valueOf(i)));
            } else {
                clockdialogHours.add(String.valueOf(i));
            }
            i++;
        }
        i=0;
        while (i<60) {
            if (i<10) {
                clockdialogMinutes.add("0".concat(String.valueOf(i)));
            } else {
                clockdialogMinutes.add(String.valueOf(i));
            }
            i+=15;
        }
    }

    /**
     * Each setter wraps the module in a new WeakReference. setTabbar, loadFirstScreen and the back
     * paths call get() on these references and act on the result.
     */
    public void setDrModule(Module drModule) {
        this.drModule=new WeakReference<Module>(drModule);
    }
    public void setMoreModule(Module moreModule) {
        this.moreModule=new WeakReference<Module>(moreModule);
    }
    public void setSettingsModule(Module settingsModule) {
        this.settingsModule=new WeakReference<Module>(settingsModule);
    }
    public void setMainModule(Module mainModule) {
        this.mainModule=new WeakReference<Module>(mainModule);
    }

    /**
     * Only stores the collaborators. Nothing is drawn until loadFirstScreen or a loadReminderNN
     * method runs.
     */
    public ReminderModule(Context context, CustomViewFlipper flipper, ActionBar actionBar) {
        this.context = context;
        this.flipper = flipper;
        this.actionBar = actionBar;
    }

    /**
     * Handles the info, home and done actions for the list and the nine detail screens. Each
     * branch compares the displayed child with a screen integer, so the result depends on which
     * screen is showing when the item arrives. Every path returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sets the backward slide before any pop, so the pops below animate from the left.
        flipper.setInAnimation(context, R.anim.in_from_left);
        flipper.setOutAnimation(context, R.anim.out_to_right);
        View currentView = flipper.getCurrentView();
        // Hides the soft keyboard from the current view first, because the custom and prescription
        // screens have text fields that may still hold focus.
        if (currentView != null) {
            final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
        switch (item.getItemId()) {
            case R.id.action_info:{
                // The drawable name is built from the LD238 string lowercased plus "_info".
                // getIdentifier returns 0 when no drawable of that name exists, and that 0 is
                // passed to Settings.showInfo as is.
                int resId = context.getResources().getIdentifier(context.getString(R.string.LD238).toLowerCase()+"_info", "drawable", context.getPackageName());
                Settings.showInfo(context,resId);
                break;
            }
            case android.R.id.home:{
                // On the list screen, home hands control back to the main module and reloads its
                // first screen. The current module must be switched before the pop so later
                // callbacks reach the main module.
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDERSCREEN)) {
                    MainActivity.setCurrentModule(mainModule.get());
                    flipper.popView();
                    mainModule.get().loadFirstScreen();
                }
                // From any detail screen, home pops back and rebuilds the list through
                // loadFirstScreen, which also resets the title and the menu. Edits made on the
                // detail screen are dropped because nothing is written to Settings.
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER01SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER02SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER03SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER04SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER05SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER06SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER07SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER08SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER09SCREEN)) {
                    flipper.popView();
                    loadFirstScreen();
                }
                break;
            }
            case R.id.action_done:{
                // Custom reminder done. Name and message are read from the EditTexts only here,
                // because no text listener keeps crname and crmsg current while typing.
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER04SCREEN)) {
                    EditText nm = (EditText) flipper.getCurrentView().findViewById(R.id.ownrem01);
                    EditText mg = (EditText) flipper.getCurrentView().findViewById(R.id.ownrem02);
                    crname = nm.getText().toString();
                    crmsg = mg.getText().toString();
                    // Saving is allowed when the reminder is off, or when it is on with a name, a
                    // message, a non-zero time and a repeat position. For example, cr=true with
                    // crrep=-1 fails and falls into the alerts below.
                    if ((cr && !crname.isEmpty() && !crmsg.isEmpty() && crtime != 0 && crrep != -1) || !cr) {
                        // The stored flag is read before the setters overwrite it, so the
                        // analytics event fires only on a real change: +1 when off becomes on, -1
                        // when on becomes off.
                        Boolean refCustom = Settings.getChoosenPrefBool(context, "LADIESCUSTOMREMINDER");
                        Settings.setCustomReminder(context, cr);
                        Settings.setCustomReminderName(context, crname);
                        Settings.setCustomReminderRep(context, crrep);
                        Settings.setCustomReminderMsg(context, crmsg);
                        Settings.setCustomReminderTime(context, crtime);
                        if (cr) {
                                if (!refCustom) {
                                    Settings.trackerSendEvent("own_reminder", "activate", "", 1L);
                                    Settings.flurryLogEvent("own_reminder_activate", "own_reminder", "activate", "", 1L);
                                }
                                // The last-fired time is cleared before
                                // Settings.getNxtCustomReminder runs, and its result replaces the
                                // chosen time stored just above, so the saved time is the one that
                                // call works out.
                                Settings.setCustomReminderLstTime(context, 0L);
                                long r = Settings.getNxtCustomReminder(context);
                                Settings.setCustomReminderTime(context, r);
                            } else {
                                if (refCustom) {
                                    Settings.trackerSendEvent("own_reminder", "activate", "", -1L);
                                    Settings.flurryLogEvent("own_reminder_activate", "own_reminder", "activate", "", -1L);
                                }
                            }
                        // Every save path ends the same way: reset the scheduled reminders, pop
                        // the detail screen and rebuild the list.
                        Settings.resetReminders(context);
                        flipper.popView();
                        loadFirstScreen();
                    } else {
                        // Only the first failing check produces an alert, in the order name,
                        // message, repeat, time. A reminder missing both name and time reports
                        // only the name.
                        if (crname.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD473)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (crmsg.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD474)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (crrep == -1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD463)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (crtime == 0L) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD559)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER02SCREEN)) {
                    // The expression is true only when fr is set and a value is missing or the
                    // range is reversed, since the !fr term cannot hold together with the trailing
                    // fr. An unchecked reminder always saves.
                    if ((!fr || frtime == 0 || frstart == 0L || frend == 0L || (frstart>frend)) && fr) {
                        // Alerts go in the order start, end, reversed range, time. Because frstart
                        // is midnight and frend is 23:59, choosing the same day for both passes
                        // the frstart>frend test.
                        if (frstart == 0L) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD467)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (frend == 0L) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD468)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (frstart > frend) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD469)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (frtime == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD464)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        Boolean refFibro = Settings.getChoosenPrefBool(context, "LADIESFIBREMINDER");
                        // If the end date is already past, the reminder is saved as off. The
                        // deactivation event below then fires when it was stored as on.
                        if (System.currentTimeMillis()>frend) {
                            fr = false;
                        }
                        Settings.setFibroidReminder(context,fr);
                        Settings.setFibroidReminderStart(context,frstart);
                        Settings.setFibroidReminderEnd(context,frend);
                        Settings.setFibroidReminderTime(context, frtime);
                        if (fr) {
                            Settings.setFibroidReminderOriginalTime(context, 0L);
                            // Stores a seed of start plus the time of day in milliseconds, then
                            // replaces it with Settings.getFibroidNxtReminder. For frtime=480
                            // (08:00) the seed is frstart+28,800,000. Keep the seed before the
                            // call and the original time cleared first.
                            Settings.setFibroidReminderNxtTime(context, (frstart + (frtime*60*1000)));
                            Settings.setFibroidReminderNxtTime(context, Settings.getFibroidNxtReminder(context));
                            Settings.setFibroidReminderLstTime(context, 0L);
                            if (!refFibro) {
                                Settings.trackerSendEvent("medication_reminder", "activate", "", 1L);
                                Settings.flurryLogEvent("medication_reminder_activate", "medication_reminder", "activate", "", 1L);
                            }
                        }  else {
                            if (refFibro) {
                                Settings.trackerSendEvent("medication_reminder", "activate", "", -1L);
                                Settings.flurryLogEvent("medication_reminder_activate", "medication_reminder", "activate", "", -1L);
                            }
                        }
                        Settings.resetReminders(context);
                        flipper.popView();
                        loadFirstScreen();
                    }
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER01SCREEN)) {
                    // Enabling needs a time, a days-before choice and a recorded first day from
                    // CalendarEntryModel. An empty last first day blocks saving even when mr is
                    // true and both pickers are set.
                    if ((mr && mrtime != 0 && mrdays != -1 && !CalendarEntryModel.getLastFirstDay(context).isEmpty()) || !mr) {
                        Boolean refMens = Settings.getChoosenPrefBool(context, "LADIESMENSREMINDER");
                        Settings.setMenstruationReminder(context, mr);
                        Settings.setMenstruationReminderDays(context, mrdays);
                        Settings.setMenstruationReminderTime(context, mrtime);
                        if (mr) {
                            Settings.setMenstruationReminderLstTime(context, 0L);
                            if (!refMens) {
                                Settings.trackerSendEvent("period_reminder", "activate", "", 1L);
                                Settings.flurryLogEvent("period_reminder_activate", "period_reminder", "activate", "", 1L);
                            }
                        } else {
                            if (refMens) {
                                Settings.trackerSendEvent("period_reminder", "activate", "", -1L);
                                Settings.flurryLogEvent("period_reminder_activate", "period_reminder", "activate", "", -1L);
                            }
                        }
                        Settings.resetReminders(context);
                        flipper.popView();
                        loadFirstScreen();
                    } else {
                        // The missing calendar entry is reported first, then days before, then the
                        // time. mrdays=0 is a valid choice, the first picker entry, and passes.
                        if (CalendarEntryModel.getLastFirstDay(context).isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.LD538)
                                    .setNegativeButton(R.string.LD072, (dialog, id) -> {
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (mrdays == -1){
                            Settings.alertDialog(context,R.string.LD466,(dialog, id) -> {});
                        } else if (mrtime == 0) {
                            Settings.alertDialog(context,R.string.LD464,(dialog, id) -> {});
                        }
                    }
                }
                if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER03SCREEN)) {
                    // Only an enabled reminder is checked, and only by the text of the pill and
                    // time views. If both are empty, only the pill alert shows.
                    if (pr && (changeTime.getText().toString().isEmpty() || changePill.getText().toString().isEmpty())) {
                        if (changePill.getText().toString().isEmpty()) {
                            Settings.alertDialog(context, R.string.LD428, (dialog, id) -> {
                            });
                        } else if (changeTime.getText().toString().isEmpty()) {
                            Settings.alertDialog(context, R.string.LD429, (dialog, id) -> {
                            });
                        }
                    } else {
                        Boolean refPill = Settings.getChoosenPrefBool(context, "LADIESPILLREMINDER");
                        Settings.setPillReminder(context, pr);
                        Settings.setPillReminderPill(context, prpill);
                        Settings.setPillReminderTime(context,prtime);
                        // A negative type is stored as 0, the first entry, matching how
                        // loadReminder03 and the pill dialog treat an unset type.
                        Settings.setPillReminderType(context,(prtype<0) ? 0 : prtype);
                        if (pr) {
                            // Enabling stamps the start as now and clears the original and last
                            // times before Settings.calculatePillNxtReminder runs, so that
                            // calculation starts from today.
                            Settings.setPillReminderStartTime(context, Calendar.getInstance().getTimeInMillis());
                            Settings.setPillReminderOriginalTime(context,0L);
                            Settings.setPillReminderLstTime(context,0L);
                            Settings.calculatePillNxtReminder(context);
                            if (!refPill) {
                                Settings.trackerSendEvent("pill_reminder", "activate", "", 1L);
                                Settings.flurryLogEvent("pill_reminder_activate", "pill_reminder", "activate", "", 1L);
                            }
                        }  else {
                            if (refPill) {
                                Settings.trackerSendEvent("pill_reminder", "activate", "", -1L);
                                Settings.flurryLogEvent("pill_reminder_activate", "pill_reminder", "activate", "", -1L);
                            }
                        }
                        Settings.resetReminders(context);
                        flipper.popView();
                        loadFirstScreen();
                    }
                }

            }
        }
        // Patch reminder done. Enabling needs a start and a days-before choice.
        if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER05SCREEN)) {
            if ((patchr && patchrstart != 0L && patchrbefore != -1) ||  !patchr) {
                Boolean refPatch = Settings.getChoosenPrefBool(context, "LADIESPATCHREMINDER");
                Settings.setPatchReminder(context, patchr);
                // Unlike the other screens, the start and days-before values are written only when
                // set, so saving while off with empty fields keeps the earlier stored values.
                if (patchrstart != 0L) {
                    Settings.setPatchReminderStart(context,patchrstart);
                }
                if (patchrbefore != -1) {
                    Settings.setPatchReminderBefore(context,patchrbefore);
                }
                if (patchr) {
                    Settings.setPatchReminderLstTime(context, 0L);
                    Settings.setPatchReminderOriginalTime(context, 0L);
                    // The loop steps the start forward one week at a time until it is not in the
                    // past, cycling i through 1 to 4. Example: a start 10 days ago moves two weeks
                    // to 4 days ahead, with i=3. A future start leaves i=1.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(patchrstart);
                    // step week by week into the future; the patch type cycles through 1..4
                    int i = 1;
                    while (c.getTimeInMillis()<System.currentTimeMillis()) {
                        c.add(Calendar.DAY_OF_YEAR, 7);
                        i++;
                        if (i > 4) {
                            i = 1;
                        }
                    }
                    Settings.setPatchReminderNxtType(context, i);
                    Settings.setPatchReminderNxtTime(context, c.getTimeInMillis());
                    if (!refPatch) {
                        Settings.trackerSendEvent("patch_reminder", "activate", "", 1L);
                        Settings.flurryLogEvent("patch_reminder_activate", "patch_reminder", "activate", "", 1L);
                    }
                } else {
                    if (refPatch) {
                        Settings.trackerSendEvent("patch_reminder", "activate", "", -1L);
                        Settings.flurryLogEvent("patch_reminder_activate", "patch_reminder", "activate", "", -1L);
                    }
                }
                Settings.resetReminders(context);
                flipper.popView();
                loadFirstScreen();
            } else {
                if (patchrstart==0L) {
                    Settings.alertDialog(context,R.string.LD472,(dialog, id) -> {});
                } else if (patchrbefore==-1) {
                    Settings.alertDialog(context,R.string.LD466,(dialog, id) -> {});
                }
            }
        }
        if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER06SCREEN)) {
            // Ring reminder done. All three values are written even when off, so an empty start of
            // 0 and a days-before of -1 can be stored.
            if ((ringr && ringrstart != 0L && ringrbefore != -1) ||  !ringr) {
                Boolean refring = Settings.getChoosenPrefBool(context, "LADIESRINGREMINDER");
                Settings.setRingReminder(context, ringr);
                Settings.setRingReminderStart(context,ringrstart);
                Settings.setRingReminderBefore(context,ringrbefore);
                if (ringr) {
                    Settings.setRingReminderLstTime(context, 0L);
                    Settings.setRingReminderOriginalTime(context, 0L);
                    // The range is stored as 21 days, 1,814,400,000 ms. loadReminder06 compares
                    // the stored range with one week when it shows the start.
                    Settings.setRingReminderRange(context, TimeUnit.DAYS.toMillis(21));
                    if (!refring) {
                        Settings.trackerSendEvent("ring_reminder", "activate", "", 1L);
                        Settings.flurryLogEvent("ring_reminder_activate", "ring_reminder", "activate", "", 1L);
                    }
                } else {
                    if (refring) {
                        Settings.trackerSendEvent("ring_reminder", "activate", "", -1L);
                        Settings.flurryLogEvent("ring_reminder_activate", "ring_reminder", "activate", "", -1L);
                    }
                }
                Settings.resetReminders(context);
                flipper.popView();
                loadFirstScreen();
            } else {
                if (ringrstart==0L) {
                    Settings.alertDialog(context,R.string.LD471,(dialog, id) -> {});
                } else if (ringrbefore==-1) {
                    Settings.alertDialog(context,R.string.LD466,(dialog, id) -> {});
                }
            }
        }
        if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER07SCREEN)) {
            // Injection reminder done. Enabling needs a next date and a days-before choice.
            if ((injr && injrnext != 0L && injrbefore != -1) ||  !injr) {
                Boolean refinj = Settings.getChoosenPrefBool(context, "LADIESINJREMINDER");
                Settings.setInjectionReminder(context, injr);
                Settings.setInjectionReminderNext(context,injrnext);
                Settings.setInjectionReminderBefore(context,injrbefore);
                if (injr) {
                    Settings.setInjectionReminderLstTime(context, 0L);
                    Settings.setInjectionReminderOriginalTime(context, 0L);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(injrnext);
                    // The next date moves forward in steps of 3×28 days, 7,257,600,000 ms, until
                    // it is not in the past. A date 100 days ago moves two steps, to 68 days
                    // ahead.
                    while (c.getTimeInMillis()<System.currentTimeMillis()) {
                        c.setTimeInMillis(c.getTimeInMillis()+(3*(4*7*24*60*60*1000L)));
                    }
                    Settings.setInjectionReminderNext(context, c.getTimeInMillis());
                    if (!refinj) {
                        Settings.trackerSendEvent("injection_reminder", "activate", "", 1L);
                        Settings.flurryLogEvent("injection_reminder_activate", "injection_reminder", "activate", "", 1L);
                    }
                } else {
                    if (refinj) {
                        Settings.trackerSendEvent("injection_reminder", "activate", "", -1L);
                        Settings.flurryLogEvent("injection_reminder_activate", "injection_reminder", "activate", "", -1L);
                    }
                }
                Settings.resetReminders(context);
                flipper.popView();
                loadFirstScreen();
            } else {
                if (injrnext == 0L) {
                    Settings.alertDialog(context,R.string.LD470,(dialog, id) -> {});
                } else if (injrbefore == -1) {
                    Settings.alertDialog(context,R.string.LD466,(dialog, id) -> {});
                }
            }
        }
        if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER08SCREEN)) {
            // Exam reminder done. The next date is stored once as picked and then, when enabled,
            // replaced by the advanced value below.
            if ((examr && examrnext != 0L && examrbefore != -1) ||  !examr) {
                Boolean refexam = Settings.getChoosenPrefBool(context, "LADIESEXAMREMINDER");
                Settings.setExamReminder(context, examr);
                Settings.setExamReminderNext(context,examrnext);
                Settings.setExamReminderOriginalTime(context,0L);
                Settings.setExamReminderBefore(context,examrbefore);
                if (examr) {
                    Settings.setExamReminderLstTime(context, 0L);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(examrnext);
                    // Calendar.add of one year keeps the month and day, so a past exam date moves
                    // to the same day in the first year that is not past.
                    while (c.getTimeInMillis()<System.currentTimeMillis()) {
                        c.add(Calendar.YEAR,1);
                    }
                    Settings.setExamReminderNext(context, c.getTimeInMillis());
                    Settings.setExamReminderOriginalTime(context, 0L);
                    if (!refexam) {
                        Settings.trackerSendEvent("annual_check_reminder", "activate", "", 1L);
                        Settings.flurryLogEvent("annual_check_reminder_activate", "annual_check_reminder", "activate", "", 1L);
                    }
                } else {
                    if (refexam) {
                        Settings.trackerSendEvent("annual_check_reminder", "activate", "", -1L);
                        Settings.flurryLogEvent("annual_check_reminder_activate", "annual_check_reminder", "activate", "", -1L);
                    }
                }
                Settings.resetReminders(context);
                flipper.popView();
                loadFirstScreen();
            } else {
                if (examrnext == 0L) {
                    Settings.alertDialog(context,R.string.LD465,(dialog, id) -> {});
                } else if (examrbefore == -1) {
                    Settings.alertDialog(context,R.string.LD466,(dialog, id) -> {});
                }
            }
        }
        if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.REMINDER09SCREEN)) {
            // Prescription reminder done. As on the custom screen, name and message are read from
            // the fields now, not from the loaded values.
            EditText nm = (EditText) flipper.getCurrentView().findViewById(R.id.recepierem01);
            EditText mg = (EditText) flipper.getCurrentView().findViewById(R.id.recepierem02);
            rrname = nm.getText().toString();
            rrmsg = mg.getText().toString();
            // Same rule as the custom reminder: an off reminder always saves, and an on one needs
            // a time, a name, a message and a repeat position.
            if ((rr && rrtime != 0 && !rrname.isEmpty() && !rrmsg.isEmpty() && rrrep!=-1) || !rr) {
                Boolean refrec = Settings.getChoosenPrefBool(context, "LADIESRECEPIEREMINDER");
                Settings.setRecepieReminder(context,rr);
                Settings.setRecepieReminderName(context,rrname);
                Settings.setRecepieReminderMsg(context,rrmsg);
                Settings.setRecepieReminderRep(context,rrrep);
                Settings.setRecepieReminderTime(context,rrtime);
                if (rr) {
                    Settings.setRecepieReminderLstTime(context, 0L);
                    Settings.setRecepieReminderOriginalTime(context, 0L);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(rrtime);
                    // Only repeat positions 1 to 6 roll the time forward through
                    // Settings.addRepeat until it is not in the past. Position 0 keeps the picked
                    // time even if it is past.
                    if (rrrep>0 && rrrep<7) {
                        while (c.getTimeInMillis() < System.currentTimeMillis()) {
                            Settings.addRepeat(c, rrrep);
                        }
                    }
                    Settings.setRecepieReminderTime(context, c.getTimeInMillis());
                    if (!refrec) {
                        Settings.trackerSendEvent("prescription_reminder", "activate", "", 1L);
                        Settings.flurryLogEvent("prescription_reminder_activate", "prescription_reminder", "activate", "", 1L);
                    }
                } else {
                    if (refrec) {
                        Settings.trackerSendEvent("prescription_reminder", "activate", "", -1L);
                        Settings.flurryLogEvent("prescription_reminder_activate", "prescription_reminder", "activate", "", -1L);
                    }
                }
                Settings.resetReminders(context);
                flipper.popView();
                loadFirstScreen();
            } else {
                // The alerts follow the custom screen's order, name, message, repeat, time, and
                // reuse the same strings.
                if (rrname.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.LD473)
                            .setNegativeButton(R.string.LD072, (dialog, id) -> {
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (rrmsg.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.LD474)
                            .setNegativeButton(R.string.LD072, (dialog, id) -> {
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (rrrep == -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.LD463)
                            .setNegativeButton(R.string.LD072, (dialog, id) -> {
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (rrtime == 0L) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.LD559)
                            .setNegativeButton(R.string.LD072, (dialog, id) -> {
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
        // Returns true for every item, so the action counts as handled here, including ids that
        // matched no branch.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER01SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER02SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER03SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER04SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER05SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER06SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER07SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER08SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDER09SCREEN)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else {
            inflater.inflate(R.menu.menu_reminders, menu);
        }
        return true;
    }

    @Override
    public boolean goBack() {
            if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.REMINDERSCREEN)) {
                MainActivity.setCurrentModule(mainModule.get());
                flipper.popView();
                mainModule.get().loadFirstScreen();
            } else {
                flipper.popView();
                loadFirstScreen();
            }
            return true;
    }

    @Override
    public void loadFirstScreen() {

        // Shows the list screen. It resets the action bar title and back arrow, reports the screen
        // name, asks for missing permissions, then draws the circular menu and the ringtone row.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDERSCREEN));

        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD140));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD238));
        Settings.flurryScreenView(context.getString(R.string.LD238));
        // SDK_INT above R means API 31 and up, where exact alarms need SCHEDULE_EXACT_ALARM. Above
        // S_V2 means API 33 and up, where notifications need POST_NOTIFICATIONS. Each request runs
        // only while its permission is not granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (context.checkSelfPermission(Manifest.permission.SCHEDULE_EXACT_ALARM)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((AppCompatActivity)context,
                        new String[]{Manifest.permission.SCHEDULE_EXACT_ALARM},
                        MainActivity.SCHEDULE_EXACT_ALARM);
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((AppCompatActivity)context,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        MainActivity.REQUEST_POST_NOTIFICATION);
            }
        }

        // setTabbar must run on the list view so its tab icons get listeners, just as every detail
        // screen calls it on its own view.
        setTabbar(flipper);
        CircularMenu m = new CircularMenu(context);
        ReminderPreferences p = new ReminderPreferences();
        // Each circular menu key maps to the load method of one detail screen. The keys are passed
        // to ReminderPreferences as they stand, and the mapping is not numeric: IC5 opens the pill
        // screen (03) and IC3 the custom screen (04).
        p.setAction("IC4_CYCLEREMINDER", view -> loadReminder01());
        p.setAction("IC2_FIBROIDREMINDER", view -> loadReminder02());
        p.setAction("IC6_PATCHREMINDER", view -> loadReminder05());
        p.setAction("IC8_RINGREMINDER", view -> loadReminder06());
        p.setAction("IC7_INJECTIONREMINDER", view -> loadReminder07());
        p.setAction("IC0_EXAMREMINDER", view -> loadReminder08());
        p.setAction("IC1_RECEPIEREMINDER", view -> loadReminder09());
        p.setAction("IC5_PILLREMINDER", view -> loadReminder03());
        p.setAction("IC3_CUSTOMREMINDER", view -> loadReminder04());
        m.setMenuclose(true);
        // The close entry leaves the reminder section with the backward slide and hands control to
        // the main module, like home on the list screen.
        p.setAction("XCLOSE", view -> {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            MainActivity.setCurrentModule(mainModule.get());
            flipper.popView();
            mainModule.get().loadFirstScreen();
        });
        final RelativeLayout l = (RelativeLayout) flipper.getCurrentView().findViewById(R.id.circularmenu);
        m.drawMenu(l, p);
        // If the stored ringtone lookup throws, the label falls back to an empty name and still
        // shows the LD217 prefix.
        final TextView choosenRingtoneValue = (TextView) flipper.getCurrentView().findViewById(R.id.ringtone);
        String current = "";
        try {
            int refringtone = Settings.getRingtone(context);
            current = PlaySound.getSoundName(refringtone, context);
        } catch (Exception ignored) {}
        choosenRingtoneValue.setText(context.getString(R.string.LD217).concat(": ".concat(current)));
        choosenRingtoneValue.setOnClickListener(v -> changeRingtone(choosenRingtoneValue));
    }

    private void setTabbar(CustomViewFlipper viewFlipper) {
        // Each of the four tab icons clears the settings module's goback target, makes the target
        // module current, turns off animations, pops to the root and loads the target's first
        // screen. The first tab is drawn as active here.
        ImageView iv1 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab01);
        ImageView iv2 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab02);
        ImageView iv3 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab03);
        ImageView iv4 = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.maintab04);
        iv1.setImageResource(R.drawable.menu_active);
        // The first tab leads to the main module. settingsModule.get() is cast to SettingsModule
        // on every tab, so it must hold a SettingsModule.
        iv1.setOnClickListener(v -> {
            ((SettingsModule)settingsModule.get()).setGobackto(null);
            Module main = mainModule.get();
            MainActivity.setCurrentModule(main);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.popTillRoot();
            main.loadFirstScreen();
        });
        iv2.setOnClickListener(v -> {
            ((SettingsModule)settingsModule.get()).setGobackto(null);
            Module settings = settingsModule.get();
            MainActivity.setCurrentModule(settings);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.popTillRoot();
            settings.loadFirstScreen();
        });
        iv3.setOnClickListener(v -> {
            ((SettingsModule)settingsModule.get()).setGobackto(null);
            Module more = moreModule.get();
            MainActivity.setCurrentModule(more);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.popTillRoot();
            more.loadFirstScreen();
        });
        iv4.setOnClickListener(v -> {
            ((SettingsModule)settingsModule.get()).setGobackto(null);
            Module dr = drModule.get();
            MainActivity.setCurrentModule(dr);
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.popTillRoot();
            dr.loadFirstScreen();
        });
    }

    /**
     * Months passed in and received are zero-based as in Calendar, which is why every display
     * below adds 1 to mm.
     */
    protected void changeDate(DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        DatePickerDialog d = new DatePickerDialog(context,listener,year,month,day);
        d.show();
    }

    class MyPicker implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        }
    }

    /**
     * Opens a two-wheel dialog for the pill: wheel 2 picks the group, wheel 1 the pill number
     * inside it. prpill maps to (group, position) by type: type 0 is 21 active pills plus 7, type
     * 1 is 22 plus 6, type 2 is 28 in one group. Any other type gives one "0" entry and no groups.
     */
    protected void changePillBlister(TextView textView, int type) {
        int start,end, pillPosition, groupPosition;
        // Example for type 0: prpill=23 is past 20, so group 1 and position 2, the third entry of
        // 1..7, shown as pill 3. prpill=4 stays in group 0 at position 4, shown as 5.
        if (type==0) {
            if (prpill>20) {
                pillPosition=prpill-21;
                start=1; end=7;
                groupPosition=1;
            } else {
                pillPosition=prpill;
                start=1;end=21;
                groupPosition=0;
            }
        } else if (type==1) {
            if (prpill>21) {
                pillPosition=prpill-22;
                start=1; end=6;
                groupPosition=1;
            } else {
                pillPosition=prpill;
                start=1; end=22;
                groupPosition=0;
            }
        } else if (type==2) {
            pillPosition=prpill;
            start=1; end=28;
            groupPosition=0;
        } else {
            pillPosition=0;
            start=0; end=0;
            groupPosition = 0;
        }
        ArrayList <String> pickerValues = new ArrayList<>();
        ArrayList <String> groupValues = new ArrayList<>();
        // groupPosition is recomputed here with the same thresholds. The group list has two entries for types
        // 0 and 1 and one for type 2.
        if (type==0) {
            groupValues.add(context.getString(R.string.LD257));
            groupValues.add(context.getString(R.string.LD258));
            groupPosition = (prpill>20) ? 1 : 0;
        } else if (type==1) {
            groupValues.add(context.getString(R.string.LD257));
            groupValues.add(context.getString(R.string.LD258));
            groupPosition = (prpill>21) ? 1 : 0;
        } else if (type==2) {
            groupValues.add(context.getString(R.string.LD257));
        }
        Integer ip;
        // Wheel 1 starts with the numbers start..end of the initial group, for example "1" to "21"
        // for type 0 group 0.
        for (ip = start; ip<=end; ip++) {
            pickerValues.add(ip.toString());
        }
        // The wheel listener refills pickerValues in place, so the Done handler reads the list that
        // matches the visible wheel.

        dialog_float = new WheelPickerFloatDialog(context,context.getString(R.string.LD039),pickerValues, groupValues , context.getString(R.string.LD521));
        // The initial positions come from prpill, so reopening the dialog shows the stored pill.
        dialog_float.setWpicker1(pillPosition);
        dialog_float.setWpicker2(groupPosition);
        dialog_float.getWpicker2().setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Group 0 gets 1..21 for type 0 or 1..22 otherwise, and group 1 gets 1..7 for type
                // 0 or 1..6 otherwise. Type 2 has a single group, so only the first case applies.
                int start,end;
                if (dialog_float.getWpicker2().getCurrentItemPosition()==0) {
                    start=1;end=(type==0) ? 21 : 22;
                } else if (dialog_float.getWpicker2().getCurrentItemPosition()==1) {
                    start=1;end=(type==0) ? 7 : 6;
                } else {
                    start=0;end=0;
                }
                Integer ip;
                ArrayList <String> newValues = new ArrayList<>();
                // removeAll on itself empties the list. newValues is kept apart for setData while
                // pickerValues keeps its identity for the Done lambda.
                pickerValues.removeAll(pickerValues);
                for (ip = start; ip<=end; ip++) {
                    newValues.add(ip.toString());
                    pickerValues.add(ip.toString());
                }
                dialog_float.getWpicker1().setData(newValues);
                dialog_float.setWpicker1(0);
                dialog_float.getWpicker1().computeScroll();
                dialog_float.getWpicker1().invalidate();
                // the first wheel is replaced by a fresh picker holding the new range
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.LEFT_OF, R.id.decimalsign);
                p.addRule(RelativeLayout.BELOW, R.id.header);
                // The replacement picker copies the old wheel's layout rules, alignment, text
                // size, padding and colours, and takes the id wpicker1, because the Done handler
                // finds wheel 1 by that id rather than through getWpicker1.
                WheelPicker picker = new WheelPicker(context);
                picker.setVisibleItemCount(3);
                picker.setData(newValues);
                picker.setSelectedItemPosition(0);
                picker.setRight(dialog_float.getWpicker1().getRight());
                picker.setLeft(dialog_float.getWpicker1().getLeft());
                picker.setItemAlign(dialog_float.getWpicker1().getItemAlign());
                picker.setItemTextSize(dialog_float.getWpicker1().getItemTextSize());
                picker.setPadding(dialog_float.getWpicker1().getPaddingLeft(),dialog_float.getWpicker1().getPaddingTop(), dialog_float.getWpicker1().getPaddingRight(),dialog_float.getWpicker1().getPaddingBottom());
                picker.setItemTextColor(dialog_float.getWpicker1().getItemTextColor());
                picker.setSelectedItemTextColor(dialog_float.getWpicker1().getSelectedItemTextColor());
                picker.setId(R.id.wpicker1);
                ((ViewGroup) dialog_float.findViewById(R.id.wpicker1).getParent()).addView(picker, p);
                ((ViewGroup) dialog_float.findViewById(R.id.wpicker1).getParent()).removeView(dialog_float.findViewById(R.id.wpicker1));
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        dialog_float.setDone(v -> {
            // pillNumber is the number shown on wheel 1, not its position, so it starts at 1.
            int pillNumber = Integer.parseInt(pickerValues.get(((WheelPicker)dialog_float.findViewById(R.id.wpicker1)).getCurrentItemPosition()));
            // Converting back: in group 1 the stored index is the number plus 20 (type 0) or 21
            // (type 1), so pill 3 of the second group in type 0 gives prpill=23. In group 0 it is
            // the number minus 1, so pill 5 gives 4.
            int selectedGroup = dialog_float.getWpicker2().getCurrentItemPosition();
            if (type==0) {
                if (selectedGroup==1) {
                    textView.setText(String.format(context.getString(R.string.LD068),pillNumber));
                    prpill=pillNumber+20;
                } else {
                    textView.setText(String.format(context.getString(R.string.LD067),pillNumber));
                    prpill = pillNumber-1;
                }
            } else if (type==1) {
                if (selectedGroup==1) {
                    textView.setText(String.format(context.getString(R.string.LD068),pillNumber));
                    prpill=pillNumber+21;
                } else {
                    textView.setText(String.format(context.getString(R.string.LD067),pillNumber));
                    prpill = pillNumber-1;
                }
            } else if (type==2) {
                textView.setText(String.format(context.getString(R.string.LD067),pillNumber));
                prpill = pillNumber-1;
            }
            dialog_float.dismiss();
        });
        dialog_float.show();
    }

    /**
     * Offers 31 entries, for day counts 0 to 30 formatted with LD031. The caller's listener
     * receives the clicked position, which equals the count.
     */
    protected void changeDay(DialogInterface.OnClickListener listener) {
        String[] pickerValues = new String[31];
        for (int i=0; i<31; i++) {
            pickerValues[i] = String.format(context.getString(R.string.LD031),i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(pickerValues, listener).setNegativeButton(R.string.LD028, (dialog, id) -> {
        });
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Menstruation screen. Stored values are loaded into mr, mrdays and mrtime after the flipper
     * switches, so the views looked up below belong to this screen.
     */
    protected void loadReminder01() {

        LayoutInflater inflater = (LayoutInflater) flipper.getCurrentView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER01SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity) context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD141));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();

        setTabbar(flipper);
        mr = Settings.isMenstruationReminder(context);
        mrdays = Settings.getMenstruationReminderDays(context);
        mrtime = Settings.getMenstruationReminderTime(context);

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD242));
        Settings.flurryScreenView(context.getString(R.string.LD242));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_MENSTRUATION));
        final TextView changetime = (TextView) flipper.getCurrentView().findViewById(R.id.changetime);
        final TextView changeday = (TextView) flipper.getCurrentView().findViewById(R.id.changeday);
        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        // Integer division does the hour: mrtime=495 gives 495/60=8 and 495%60=15, shown as
        // "08:15". Math.round gets an int already divided, so it changes nothing.
        if (mrtime!=0) {
            changetime.setText(String.format("%1$02d:%2$02d",Math.round(mrtime/60), mrtime%60));
        } else {
            changetime.setText("");
        }
        reminderCheck.setChecked(mr);
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> mr = isChecked);
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(view -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD242).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
        ((Activity) context).invalidateOptionsMenu();
        // Position 0 is LD376 and positions 1 to 35 are day counts, so a picker position can be
        // stored directly as mrdays.
        final ArrayList <String> pickerValues2 = new ArrayList<>();
        pickerValues2.add(context.getString(R.string.LD376));
        for (int i=1; i<=35; i++) {
            pickerValues2.add(String.format(context.getString(R.string.LD031),i));
        }
        // The shown text follows the stored days: a positive count shows that count, 0 with a time
        // set shows the first entry LD376, and anything else is treated as unset and becomes -1 so
        // validation asks for it.
        if (mrdays>0) {
            changeday.setText(String.format(context.getString(R.string.LD031),mrdays));
        } else if (mrdays==0 && mrtime != 0) {
            changeday.setText(context.getString(R.string.LD376));
        } else {
            mrdays = -1;
            changeday.setText("");
        }
        changeday.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD034), pickerValues2);
            // The wheel opens at the stored count only when it is above 0. Otherwise it opens at
            // the first entry.
            if (mrdays > 0) {
                dialog.getWpicker().setSelectedItemPosition(mrdays);
            }
            dialog.setDone(view -> {
                changeday.setText(pickerValues2.get(dialog.getWpicker().getCurrentItemPosition()));
                mrdays = dialog.getWpicker().getCurrentItemPosition();
                dialog.dismiss();
            });
            dialog.show();
        });
        changetime.setOnClickListener(v -> {
            // The clock dialog opens at 00:00 and not at the stored time. The minutes offered are
            // multiples of 15, so mrtime always ends in 0, 15, 30 or 45 minutes.
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD032),clockdialogHours, clockdialogMinutes,0,0);
            d.setDone(view -> {
                changetime.setText(String.format("%1$02d:%2$02d",d.getSelectedHour(),d.getSelectedMinute()));
                mrtime=(d.getSelectedHour()*60)+d.getSelectedMinute();
                d.dismiss();
            });
            d.show();
        });
    }

    /**
     * Fibroid medication screen, with start date, end date and time of day. The values go into fr,
     * frstart, frend and frtime and are checked on done.
     */
    protected void loadReminder02() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER02SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD142));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();

        setTabbar(flipper);
        fr = Settings.isFibroidReminder(context);
        frstart = Settings.getFibroidReminderStart(context);
        frend = Settings.getFibroidReminderEnd(context);
        frfreq = Settings.getFibroidReminderFreq(context);
        frtime = Settings.getFibroidReminderTime(context);

        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        final TextView changetime = (TextView) flipper.getCurrentView().findViewById(R.id.fibrem04);
        final TextView change3 = (TextView) flipper.getCurrentView().findViewById(R.id.fibrem03);
        final TextView fibrem01 = (TextView) flipper.getCurrentView().findViewById(R.id.fibrem01);
        final TextView fibrem02 = (TextView) flipper.getCurrentView().findViewById(R.id.fibrem02);

        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD241));
        Settings.flurryScreenView(context.getString(R.string.LD241));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_FIBROID_MEDICATION));
        reminderCheck.setChecked(fr);
        // The reminder cannot be switched on while Settings.isContreceptiveActive is true. In that
        // case it shows an alert and unchecks the box, and fr keeps its old value.
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !Settings.isContreceptiveActive(context)) {
                fr = isChecked;
            } else if (isChecked) {
                Settings.alertDialog(context,R.string.LD435,(dialog, id) -> {});
                reminderCheck.setChecked(false);
            } else {
                fr = isChecked;
            }
        });
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(view -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD241).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
        Calendar cal = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();
        // An unset date of 0 shows empty text while cal keeps today, so the date picker then opens
        // at today.
        if (frstart != 0L) {
            cal.setTimeInMillis(frstart);
            fibrem01.setText(String.format(context.getString(R.string.LD024), cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH)));
        } else {
            fibrem01.setText("");
        }
        if (frend != 0L) {
            cal1.setTimeInMillis(frend);
            fibrem02.setText(String.format(context.getString(R.string.LD024), cal1.get(Calendar.YEAR), (cal1.get(Calendar.MONTH)+1), cal1.get(Calendar.DAY_OF_MONTH)));
        } else {
            fibrem02.setText("");
        }
        if (frtime!=0) {
            changetime.setText(String.format("%1$02d:%2$02d",Math.round(frtime/60), frtime%60));
        } else {
            changetime.setText("");
        }
        // The start is set to 00:00:00.000 of the picked day, which makes frstart the earliest
        // instant of that date.
        fibrem01.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            cal.set(Calendar.YEAR, yyyy);
            cal.set(Calendar.MONTH, mm);
            cal.set(Calendar.DAY_OF_MONTH,dd);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            frstart = cal.getTimeInMillis();
            fibrem01.setText(String.format(context.getString(R.string.LD024), yyyy, mm+1, dd));
        }, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)));
        // The end is set to 23:59:00 of the picked day, so a range of one day passes the
        // start-before-end check on done.
        fibrem02.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            cal1.set(Calendar.YEAR, yyyy);
            cal1.set(Calendar.MONTH, mm);
            cal1.set(Calendar.DAY_OF_MONTH,dd);
            cal1.set(Calendar.HOUR_OF_DAY,23);
            cal1.set(Calendar.MINUTE,59);
            cal1.set(Calendar.SECOND,0);
            cal1.set(Calendar.MILLISECOND,0);
            frend = cal1.getTimeInMillis();
            fibrem02.setText(String.format(context.getString(R.string.LD024), yyyy, mm+1, dd));
        }, cal1.get(Calendar.YEAR),cal1.get(Calendar.MONTH),cal1.get(Calendar.DAY_OF_MONTH)));
        changetime.setOnClickListener(v -> {
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD032),clockdialogHours, clockdialogMinutes,0,0);
            d.setDone(view -> {
                frtime=(d.getSelectedHour()*60)+d.getSelectedMinute();
                changetime.setText(String.format("%1$02d:%2$02d",d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        });
    }

    /**
     * Pill reminder screen. While the reminder is on, prpill comes from Settings.getPillNum, the
     * current pill. Otherwise it comes from the stored pill.
     */
    protected void loadReminder03() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER03SCREEN));
        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        changeTime = (TextView) flipper.getCurrentView().findViewById(R.id.pillrem03);
        changeType = (TextView) flipper.getCurrentView().findViewById(R.id.pillrem01);
        changePill = (TextView) flipper.getCurrentView().findViewById(R.id.pillrem02);
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(v -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD240).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });

        pr = Settings.isPillReminder(context);
        prtype = Settings.getPillReminderType(context);
        prtime = Settings.getPillReminderTime(context);
        if (pr) {
            prpill = Settings.getPillNum(context);
        } else {
            prpill = Settings.getPillReminderPill(context);
        }
        // The blister labels for each type use the same split as changePillBlister. Type 0 gives
        // "1".."21" with LD067 then "1".."7" with LD068, so index 23 reads as the third pill of
        // the second group.
        pillBlister.clear();
        if (prtype==0) {
            for (int i=0; i<21; i++) {
                pillBlister.add(String.format(context.getString(R.string.LD067), i+1));
            }
            for (int i=21; i<28; i++) {
                pillBlister.add(String.format(context.getString(R.string.LD068), (i-20)));
            }
        } else if (prtype==1) {
            for (int i=0; i<22; i++) {
                pillBlister.add(String.format(context.getString(R.string.LD067), i+1));
            }
            for (int i=22; i<28; i++) {
                pillBlister.add(String.format(context.getString(R.string.LD068), (i-21)));
            }
        } else if (prtype==2) {
            for (int i=0; i<28; i++) {
                pillBlister.add(String.format(context.getString(R.string.LD067), i+1));
            }
        }
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD143));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();
        reminderCheck.setChecked(pr);
        // The pill reminder cannot be switched on while the fibroid reminder is stored as on. The
        // patch, ring and injection screens use the same check and message.
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !Settings.isFibroidReminder(context)) {
                pr = isChecked;
            } else if (isChecked) {
                Settings.alertDialog(context,R.string.LD434,(dialog, id) -> {});
                reminderCheck.setChecked(false);
            } else {
                pr = isChecked;
            }
        });
        setTabbar(flipper);

        final ArrayList <String> pickerValues3 = new ArrayList<>();
        pickerValues3.add(context.getString(R.string.LD063));
        pickerValues3.add(context.getString(R.string.LD064));
        pickerValues3.add(context.getString(R.string.LD065));
        // A negative type opens the blister dialog as type 0, the same default used when saving.
        changePill.setOnClickListener(v -> {
            if (prtype>=0) {
                changePillBlister(changePill, prtype);
            } else {
                changePillBlister(changePill, 0);
            }
        });
        // The chosen type is read from the wheel found by id. Changing the type here does not
        // rebuild pillBlister or clear prpill.
        changeType.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD038), pickerValues3);
            dialog.setWpicker((prtype<0) ? 0 : prtype);
            dialog.setDone(view -> {
                prtype = ((WheelPicker)dialog.findViewById(R.id.wpicker)).getCurrentItemPosition();
                changeType.setText(pickerValues3.get(prtype));
                dialog.dismiss();
            });
            dialog.show();
        });
        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD240));
        Settings.flurryScreenView(context.getString(R.string.LD240));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_CONTRACEPTIVE_PILL));

        RelativeLayout layout1 = (RelativeLayout) flipper.getCurrentView().findViewById(R.id.bg);
        if (layout1!=null) {
            layout1.setOnClickListener(v -> {
                final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(layout1.getWindowToken(), 0);
            });
        }
        changeTime.setOnClickListener(v -> {
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD032),clockdialogHours, clockdialogMinutes,0,0);
            d.setDone(view -> {
                prtime=(d.getSelectedHour()*60)+d.getSelectedMinute();
                changeTime.setText(String.format("%1$02d:%2$02d",d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        });
        // The stored pill is shown only when prpill is not negative and the blister list has
        // entries, which it does only for types 0 to 2.
        if (prpill>-1 && pillBlister.size() > 0) {
            changePill.setText(pillBlister.get(prpill));
        }
        if (prtime>-1) {
            changeTime.setText(String.format("%1$02d:%2$02d",Math.round(prtime/60), prtime%60));
        }
        // The type label first falls back to the first entry, then shows the stored type when it
        // is not negative.
        changeType.setText(pickerValues3.get(0));
        if (prtype>-1) {
            changeType.setText(pickerValues3.get(prtype));
        }
    }

    /**
     * Custom reminder screen with name, message, repeat and date-time. Name and message are taken
     * from the edit texts on done, while repeat and time go through cr, crrep and crtime.
     */
    protected void loadReminder04() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER04SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD144));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();
        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        EditText reminderName = (EditText) flipper.getCurrentView().findViewById(R.id.ownrem01);
        EditText reminderMsg = (EditText) flipper.getCurrentView().findViewById(R.id.ownrem02);
        TextView reminderRepeat = (TextView) flipper.getCurrentView().findViewById(R.id.ownrem03);
        TextView reminderDate = (TextView) flipper.getCurrentView().findViewById(R.id.ownrem04);
        // Shows the keyboard when a text field gains focus and hides it when focus leaves, for
        // both the name and message fields.
        View.OnFocusChangeListener contentListener = (v, hasFocus) -> {
            if (!hasFocus) {
                Settings.hideKeyboard(context, v);
            } else {
                Settings.showKeyboard(context,v);
            }
        };
        reminderName.setOnFocusChangeListener(contentListener);
        reminderMsg.setOnFocusChangeListener(contentListener);
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(v -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD239).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
        final Calendar now = Calendar.getInstance();
        // Seven repeat labels. A repeat position is stored as the index into this list, and the
        // prescription screen builds the same list.
        final ArrayList <String> pickerValues = new ArrayList<>();
        pickerValues.add(context.getString(R.string.LD058));
        pickerValues.add(context.getString(R.string.LD059));
        pickerValues.add(context.getString(R.string.LD060));
        pickerValues.add(context.getString(R.string.LD061));
        pickerValues.add(context.getString(R.string.LD384));
        pickerValues.add(context.getString(R.string.LD385));
        pickerValues.add(context.getString(R.string.LD062));
        cr = Settings.isCustomReminder(context);
        crname = Settings.getCustomReminderName(context);
        crmsg = Settings.getCustomReminderMsg(context);
        crrep = Settings.getCustomReminderRep(context);
        crtime = Settings.getCustomReminderTime(context);
        // A repeat without a time counts as unset. If crtime is 0, crrep becomes -1 and done asks
        // for the repeat first.
        if (crrep<0 || crtime==0) {
            crrep = -1;
            reminderRepeat.setText("");
        } else {
            reminderRepeat.setText(pickerValues.get(crrep));
        }
        Calendar updateDate = Calendar.getInstance();
        updateDate.setTimeInMillis(crtime);
        reminderCheck.setChecked(cr);
        reminderName.setText(crname);
        reminderMsg.setText(crmsg);
        if (crtime != 0L) {
            reminderDate.setText(String.format(context.getString(R.string.LD382),updateDate.get(Calendar.YEAR), (updateDate.get(Calendar.MONTH)+1), updateDate.get(Calendar.DAY_OF_MONTH),updateDate.get(Calendar.HOUR_OF_DAY),updateDate.get(Calendar.MINUTE)));
        } else {
            reminderDate.setText("");
        }
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> cr = isChecked);
        setTabbar(flipper);
        // The wheel opens at the stored repeat only when it is above 0, and Done stores the picked
        // position directly.
        reminderRepeat.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD044), pickerValues);
            if (crrep>0) {
                dialog.getWpicker().setSelectedItemPosition(crrep);
            }
            dialog.setDone(view -> {
                reminderRepeat.setText(pickerValues.get(dialog.getWpicker().getCurrentItemPosition()));
                crrep = dialog.getWpicker().getCurrentItemPosition();
                dialog.dismiss();
            });
            dialog.show();
        });
        // Picking a reminder moment takes two steps: the date picker opens at today, then a clock
        // dialog opens at the hour and minute of the earlier value. crtime is set only when the
        // clock dialog's Done runs.
        reminderDate.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD369),clockdialogHours, clockdialogMinutes,updateDate.get(Calendar.HOUR_OF_DAY),updateDate.get(Calendar.MINUTE));
            d.setDone(view -> {
                updateDate.set(yyyy, mm, dd,d.getSelectedHour(),d.getSelectedMinute());
                crtime=updateDate.getTimeInMillis();
                reminderDate.setText(String.format(context.getString(R.string.LD382),yyyy, mm+1, dd,d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        }, now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH)));

        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD239));
        Settings.flurryScreenView(context.getString(R.string.LD239));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_CUSTOM_REMINDER));

    }

    /**
     * Patch reminder screen. Unlike the other date screens, the shown start comes from the stored
     * next patch time and type, not from the stored start.
     */
    protected void loadReminder05() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER05SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD377));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();

        setTabbar(flipper);
        patchr = Settings.isPatchReminder(context);
        patchrstart = Settings.getPatchReminderStart(context);
        patchrbefore = Settings.getPatchReminderBefore(context);
        // These two preferences are loaded into fields here but not shown or saved on this screen.
        patchrputon = Settings.getChoosenPrefInt(context, "LADIESPATCHREMINDERPUTON");
        patchrwithout = Settings.getChoosenPrefInt(context, "LADIESPATCHREMINDERWITHOUTPATCH");
        // Steps back seven days for each type above 1 to get the cycle start. A next time on day X
        // with type 3 gives X minus 14 days, the reverse of the forward walk in the done handler.
        long nxt = Settings.getPatchReminderNxtTime(context);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nxt);
        int i = Settings.getPatchReminderNxtType(context);
        while (i>1) {
            c.add(Calendar.DAY_OF_YEAR,-7);
            i--;
        }
        patchrstart = c.getTimeInMillis();

        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        final TextView patchrem01 = (TextView) flipper.getCurrentView().findViewById(R.id.patchrem01);
        final TextView patchrem02 = (TextView) flipper.getCurrentView().findViewById(R.id.patchrem02);

        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD497));
        Settings.flurryScreenView(context.getString(R.string.LD497));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_PATCH_REMINDER));
        reminderCheck.setChecked(patchr);
        // Blocked while the fibroid reminder is on, with the same alert as the pill screen.
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !Settings.isFibroidReminder(context)) {
                patchr = isChecked;
            } else if (isChecked) {
                Settings.alertDialog(context,R.string.LD434,(dialog, id) -> {});
                reminderCheck.setChecked(false);
            } else {
                patchr = isChecked;
            }
        });
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(view -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD497).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        if (patchrstart != 0L) {
            cal.setTimeInMillis(patchrstart);
            patchrem01.setText(String.format(context.getString(R.string.LD382), cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)));
        } else {
            patchrem01.setText("");
        }
        // The start is first stored at midnight of the picked day, then refined by the clock
        // dialog. If that dialog is closed without Done, the 00:00 value stays.
        patchrem01.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            cal.set(Calendar.YEAR, yyyy);
            cal.set(Calendar.MONTH, mm);
            cal.set(Calendar.DAY_OF_MONTH,dd);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            patchrstart = cal.getTimeInMillis();
            patchrem01.setText(String.format(context.getString(R.string.LD024), yyyy, mm+1, dd));
            patchrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,0,0));
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD364),clockdialogHours, clockdialogMinutes,0,0);
            d.setDone(view -> {
                cal.set(yyyy,mm,dd,d.getSelectedHour(),d.getSelectedMinute());
                patchrstart = cal.getTimeInMillis();
                patchrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        }, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)));
        // Days-before choices are positions 0 to 6: LD376 first, then counts 1 to 6.
        final ArrayList <String> pickerValues2 = new ArrayList<>();
        pickerValues2.add(context.getString(R.string.LD376));
        for (int j=1; j<7; j++) {
            pickerValues2.add(String.format(context.getString(R.string.LD031),j));
        }
        // The shown days-before value follows the same three cases as the menstruation screen,
        // keyed on the start instead of a time.
        if (patchrbefore>0) {
            patchrem02.setText(String.format(context.getString(R.string.LD031),patchrbefore));
        } else if (patchrbefore==0 && patchrstart != 0L) {
            patchrem02.setText(context.getString(R.string.LD376));
        } else {
            patchrbefore = -1;
            patchrem02.setText("");
        }
        patchrem02.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD034), pickerValues2);
            if (patchrbefore > 0) {
                dialog.getWpicker().setSelectedItemPosition(patchrbefore);
            }
            dialog.setDone(view -> {
                patchrem02.setText(pickerValues2.get(dialog.getWpicker().getCurrentItemPosition()));
                patchrbefore = dialog.getWpicker().getCurrentItemPosition();
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    /**
     * Ring reminder screen, built like the patch screen but with up to 30 days before and the
     * start taken from the stored start.
     */
    protected void loadReminder06() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER06SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD378));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();

        setTabbar(flipper);
        ringr = Settings.isRingReminder(context);
        ringrstart = Settings.getRingReminderStart(context);
        ringrbefore = Settings.getRingReminderBefore(context);
        ringrapplied = Settings.getChoosenPrefInt(context, "LADIESRINGREMINDERAPPLIED");
        ringrwithout = Settings.getChoosenPrefInt(context, "LADIESRINGREMINDERWITHOUT");
        // When the stored range equals exactly one week, 604,800,000 ms, the shown start is moved
        // one week later. The done handler always stores a 21-day range, so after a save this
        // shift does not apply.
        if (Settings.getChoosenPrefLong(context,"LADIESRINGREMINDERRANGE",0L)==(7*24*60*60*1000)) {
            ringrstart += 7*24*60*60*1000;
        }

        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        final TextView ringrem01 = (TextView) flipper.getCurrentView().findViewById(R.id.ringrem01);
        final TextView ringrem02 = (TextView) flipper.getCurrentView().findViewById(R.id.ringrem02);

        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD498));
        Settings.flurryScreenView(context.getString(R.string.LD498));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_RING_REMINDER));
        reminderCheck.setChecked(ringr);
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !Settings.isFibroidReminder(context)) {
                ringr = isChecked;
            } else if (isChecked) {
                Settings.alertDialog(context,R.string.LD434,(dialog, id) -> {});
                reminderCheck.setChecked(false);
            } else {
                ringr = isChecked;
            }
        });
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(view -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD498).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        if (ringrstart != 0L) {
            cal.setTimeInMillis(ringrstart);
            ringrem01.setText(String.format(context.getString(R.string.LD382), cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)));
        } else {
            ringrem01.setText("");
        }
        ringrem01.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            cal.set(Calendar.YEAR, yyyy);
            cal.set(Calendar.MONTH, mm);
            cal.set(Calendar.DAY_OF_MONTH,dd);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            ringrstart = cal.getTimeInMillis();
            ringrem01.setText(String.format(context.getString(R.string.LD024), yyyy, mm+1, dd));
            ringrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,0,0));
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD369),clockdialogHours, clockdialogMinutes,0,0);
            d.setDone(view -> {
                cal.set(yyyy,mm,dd,d.getSelectedHour(),d.getSelectedMinute());
                ringrstart = cal.getTimeInMillis();
                ringrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        }, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)));
        // Positions 0 to 30: LD376 first, then counts 1 to 30.
        final ArrayList <String> pickerValues2 = new ArrayList<>();
        pickerValues2.add(context.getString(R.string.LD376));
        for (int j=1; j<31; j++) {
            pickerValues2.add(String.format(context.getString(R.string.LD031),j));
        }
        if (ringrbefore>0) {
            ringrem02.setText(String.format(context.getString(R.string.LD031),ringrbefore));
        } else if (ringrbefore==0 && ringrstart != 0L) {
            ringrem02.setText(context.getString(R.string.LD376));
        } else {
            ringrbefore = -1;
            ringrem02.setText("");
        }
        ringrem02.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD034), pickerValues2);
            if (ringrbefore > 0) {
                dialog.getWpicker().setSelectedItemPosition(ringrbefore);
            }
            dialog.setDone(view -> {
                ringrem02.setText(pickerValues2.get(dialog.getWpicker().getCurrentItemPosition()));
                ringrbefore = dialog.getWpicker().getCurrentItemPosition();
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    /**
     * Injection reminder screen. The picked date is the next injection, and done advances it in
     * 84-day steps past today.
     */
    protected void loadReminder07() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER07SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD379));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();

        setTabbar(flipper);
        injr = Settings.isInjectionReminder(context);
        injrnext = Settings.getInjectionReminderNext(context);
        injrbefore = Settings.getInjectionReminderBefore(context);
        // The frequency preference is loaded into injfreq but is not used in the done handler's
        // 84-day stepping.
        injfreq = Settings.getChoosenPrefInt(context, "LADIESINJREMINDERFREQ");

        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        final TextView injrem01 = (TextView) flipper.getCurrentView().findViewById(R.id.injrem01);
        final TextView injrem02 = (TextView) flipper.getCurrentView().findViewById(R.id.injrem02);

        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD499));
        Settings.flurryScreenView(context.getString(R.string.LD499));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_INJECTION_REMINDER));
        reminderCheck.setChecked(injr);
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !Settings.isFibroidReminder(context)) {
                injr = isChecked;
            } else if (isChecked) {
                Settings.alertDialog(context,R.string.LD434,(dialog, id) -> {});
                reminderCheck.setChecked(false);
            } else {
                injr = isChecked;
            }
        });
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(view -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD499).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        if (injrnext != 0L) {
            cal.setTimeInMillis(injrnext);
            injrem01.setText(String.format(context.getString(R.string.LD382), cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)));
        } else {
            injrem01.setText("");
        }
        // As on the patch screen, a midnight value is stored first and replaced if the clock
        // dialog's Done runs.
        injrem01.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            cal.set(Calendar.YEAR, yyyy);
            cal.set(Calendar.MONTH, mm);
            cal.set(Calendar.DAY_OF_MONTH,dd);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            injrnext = cal.getTimeInMillis();
            injrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,0,0));
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD373),clockdialogHours, clockdialogMinutes,0,0);
            d.setDone(view -> {
                cal.set(yyyy,mm,dd,d.getSelectedHour(),d.getSelectedMinute());
                injrnext = cal.getTimeInMillis();
                injrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        }, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)));
        // Positions 0 to 93: LD376 first, then counts 1 to 93.
        final ArrayList <String> pickerValues2 = new ArrayList<>();
        pickerValues2.add(context.getString(R.string.LD376));
        for (int j=1; j<94; j++) {
            pickerValues2.add(String.format(context.getString(R.string.LD031),j));
        }
        injrem02.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD034), pickerValues2);
            if (injrbefore > 0) {
                dialog.getWpicker().setSelectedItemPosition(injrbefore);
            }
            dialog.setDone(view -> {
                injrem02.setText(pickerValues2.get(dialog.getWpicker().getCurrentItemPosition()));
                injrbefore = dialog.getWpicker().getCurrentItemPosition();
                dialog.dismiss();
            });
            dialog.show();
        });
        // Runs after the listener is attached. An unset or inconsistent value becomes -1, so the
        // done check asks for it.
        if (injrbefore>0) {
            injrem02.setText(String.format(context.getString(R.string.LD031),injrbefore));
        } else if (injrbefore==0 && injrnext != 0L) {
            injrem02.setText(context.getString(R.string.LD376));
        } else {
            injrbefore = -1;
            injrem02.setText("");
        }
    }

    /**
     * Annual exam reminder screen. The picked date is moved forward a year at a time on done until
     * it is no longer past.
     */
    protected void loadReminder08() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER08SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD380));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();

        setTabbar(flipper);
        examr = Settings.isExamReminder(context);
        examrnext = Settings.getExamReminderNext(context);
        examrbefore = Settings.getExamReminderBefore(context);

        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        final TextView examrem01 = (TextView) flipper.getCurrentView().findViewById(R.id.examrem01);
        final TextView examrem02 = (TextView) flipper.getCurrentView().findViewById(R.id.examrem02);

        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD500));
        Settings.flurryScreenView(context.getString(R.string.LD500));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_EXAM_REMINDER));
        reminderCheck.setChecked(examr);
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> examr = isChecked);
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(view -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD500).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        if (examrnext != 0L) {
            cal.setTimeInMillis(examrnext);
            examrem01.setText(String.format(context.getString(R.string.LD382), cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)));
        } else {
            examrem01.setText("");
        }
        // The date is stored at midnight first and refined by the clock dialog's Done. The exam
        // time is taken from that dialog.
        examrem01.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            cal.set(Calendar.YEAR, yyyy);
            cal.set(Calendar.MONTH, mm);
            cal.set(Calendar.DAY_OF_MONTH,dd);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            examrnext = cal.getTimeInMillis();
            examrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,0,0));
            examrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,0,0));
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD375),clockdialogHours, clockdialogMinutes,0,0);
            d.setDone(view -> {
                cal.set(yyyy,mm,dd,d.getSelectedHour(),d.getSelectedMinute());
                examrnext = cal.getTimeInMillis();
                examrem01.setText(String.format(context.getString(R.string.LD382), yyyy, mm+1, dd,d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        }, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)));
        // Positions 0 to 99: LD376 first, then counts 1 to 99.
        final ArrayList <String> pickerValues2 = new ArrayList<>();
        pickerValues2.add(context.getString(R.string.LD376));
        for (int j=1; j<100; j++) {
            pickerValues2.add(String.format(context.getString(R.string.LD031),j));
        }
        if (examrbefore>0) {
            examrem02.setText(String.format(context.getString(R.string.LD031),examrbefore));
        } else if (examrbefore==0 && examrnext != 0L) {
            examrem02.setText(context.getString(R.string.LD376));
        } else {
            examrbefore = -1;
            examrem02.setText("");
        }
        examrem02.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD034), pickerValues2);
            if (examrbefore > 0) {
                dialog.getWpicker().setSelectedItemPosition(examrbefore);
            }
            dialog.setDone(view -> {
                examrem02.setText(pickerValues2.get(dialog.getWpicker().getCurrentItemPosition()));
                examrbefore = dialog.getWpicker().getCurrentItemPosition();
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    /**
     * Prescription reminder screen, built like the custom reminder screen but writing the rr
     * fields and the Recepie settings.
     */
    protected void loadReminder09() {

        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.REMINDER09SCREEN));
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView tv1 = (TextView) ((MainActivity)context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tv1.setLayoutParams(params);
        tv1.setText(context.getString(R.string.LD381));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();
        final CheckBox reminderCheck = (CheckBox) flipper.getCurrentView().findViewById(R.id.remindercheck);
        EditText reminderName = (EditText) flipper.getCurrentView().findViewById(R.id.recepierem01);
        EditText reminderMsg = (EditText) flipper.getCurrentView().findViewById(R.id.recepierem02);
        TextView reminderRepeat = (TextView) flipper.getCurrentView().findViewById(R.id.recepierem03);
        TextView reminderDate = (TextView) flipper.getCurrentView().findViewById(R.id.recepierem04);
        View.OnFocusChangeListener contentListener = (v, hasFocus) -> {
            if (!hasFocus) {
                Settings.hideKeyboard(context, v);
            } else {
                Settings.showKeyboard(context,v);
            }
        };
        reminderName.setOnFocusChangeListener(contentListener);
        reminderMsg.setOnFocusChangeListener(contentListener);
        final Calendar now = Calendar.getInstance();
        final ArrayList <String> pickerValues = new ArrayList<>();
        pickerValues.add(context.getString(R.string.LD058));
        pickerValues.add(context.getString(R.string.LD059));
        pickerValues.add(context.getString(R.string.LD060));
        pickerValues.add(context.getString(R.string.LD061));
        pickerValues.add(context.getString(R.string.LD384));
        pickerValues.add(context.getString(R.string.LD385));
        pickerValues.add(context.getString(R.string.LD062));
        rr = Settings.isRecepieReminder(context);
        rrname = Settings.getRecepieReminderName(context);
        rrmsg = Settings.getRecepieReminderMsg(context);
        rrrep = Settings.getRecepieReminderRep(context);
        rrtime = Settings.getRecepieReminderTime(context);
        Calendar updateDate = Calendar.getInstance();
        updateDate.setTimeInMillis(rrtime);

        reminderCheck.setChecked(rr);
        reminderName.setText(rrname);
        reminderMsg.setText(rrmsg);
        if (rrtime != 0L) {
            reminderDate.setText(String.format(context.getString(R.string.LD382),updateDate.get(Calendar.YEAR), (updateDate.get(Calendar.MONTH)+1), updateDate.get(Calendar.DAY_OF_MONTH),updateDate.get(Calendar.HOUR_OF_DAY),updateDate.get(Calendar.MINUTE)));
        } else {
            reminderDate.setText("");
        }
        reminderCheck.setOnCheckedChangeListener((buttonView, isChecked) -> rr = isChecked);
        setTabbar(flipper);
        // A positive repeat shows its label, and 0 shows the first label only when a time is set.
        // Otherwise the repeat is treated as unset and becomes -1.
        if (rrrep>0) {
            reminderRepeat.setText(pickerValues.get(rrrep));
        } else if (rrrep==0 && rrtime != 0) {
            reminderRepeat.setText(pickerValues.get(rrrep));
        } else {
            rrrep = -1;
            reminderRepeat.setText("");
        }
        reminderRepeat.setOnClickListener(v -> {
            dialog = new WheelPickerDialog(context, context.getString(R.string.LD044), pickerValues);
            if (rrrep>0) {
                dialog.getWpicker().setSelectedItemPosition(rrrep);
            }
            dialog.setDone(view -> {
                reminderRepeat.setText(pickerValues.get(dialog.getWpicker().getCurrentItemPosition()));
                rrrep = dialog.getWpicker().getCurrentItemPosition();
                dialog.dismiss();
            });
            dialog.show();
        });
        // Same two-step date then clock choice as the custom screen. The clock dialog opens at the
        // earlier time's hour and minute.
        reminderDate.setOnClickListener(v -> changeDate((datePicker, yyyy, mm, dd) -> {
            ClockPickerDialog d = new ClockPickerDialog(context, context.getString(R.string.LD369),clockdialogHours, clockdialogMinutes,updateDate.get(Calendar.HOUR_OF_DAY),updateDate.get(Calendar.MINUTE));
            d.setDone(view -> {
                updateDate.set(yyyy, mm, dd,d.getSelectedHour(),d.getSelectedMinute());
                rrtime=updateDate.getTimeInMillis();
                reminderDate.setText(String.format(context.getString(R.string.LD382),yyyy, mm+1, dd,d.getSelectedHour(),d.getSelectedMinute()));
                d.dismiss();
            });
            d.show();
        }, now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH)));

        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD501));
        Settings.flurryScreenView(context.getString(R.string.LD501));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_REMINDERS_PRESCRIPTION_REMINDER));
        ImageView info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
        info.setOnClickListener(view -> {
            int resId = context.getResources().getIdentifier(context.getString(R.string.LD501).toLowerCase()+"_info", "drawable", context.getPackageName());
            Settings.showInfo(context,resId);
        });
    }

    /**
     * Offers five sound names. The clicked index is stored with Settings.setRingtone, the label is
     * updated, and the sound is loaded by its display name and played at once as a preview.
     */
    protected void changeRingtone(TextView view) {
        String[] pickerValues5 = new String[5];
        pickerValues5[0] = context.getString(R.string.LD397);
        pickerValues5[1] = context.getString(R.string.LD398);
        pickerValues5[2] = context.getString(R.string.LD399);
        pickerValues5[3] = context.getString(R.string.LD400);
        pickerValues5[4] = context.getString(R.string.LD401);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.LD215).setItems(pickerValues5, (dialog, item) -> {
            view.setText(context.getString(R.string.LD217).concat(": ".concat(pickerValues5[item])));
            Settings.setRingtone(context,item);
            PlaySound.play((MainActivity)context,PlaySound.loadSoundResources(pickerValues5[item],(MainActivity)context));
        }).setNegativeButton(R.string.LD028, (dialog, id) -> {});
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Accessors for the last wheel dialog opened. Each picker click in the load methods replaces
     * this value, so it refers only to the most recent dialog.
     */
    public WheelPickerDialog getDialog() {
        return dialog;
    }

    public void setDialog(WheelPickerDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Accessors for the pill dialog that changePillBlister creates. Its wheel listener and Done
     * handler read this same field, so setting it while that dialog is open changes which dialog
     * they act on.
     */
    public WheelPickerFloatDialog getDialog_float() {
        return dialog_float;
    }

    public void setDialog_float(WheelPickerFloatDialog dialog_float) {
        this.dialog_float = dialog_float;
    }
}
