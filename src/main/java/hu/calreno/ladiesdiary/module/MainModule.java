/*
 * Builds the main screen each time loadFirstScreen runs. It records the version code and, on newer
 * Android, requests the exact-alarm and notification permissions. On API 31 and 32 it shows a
 * one-time dialog that opens this app's system settings page. It then switches the flipper to the
 * main screen child and fills in the earliest upcoming reminder and the days until or since the
 * expected period. The sibling modules are handed in through setters, and each tab or menu click
 * passes control to one of them by registering it with MainActivity.setCurrentModule and calling
 * its loadFirstScreen. A floating menu opens and closes through chains of view animations, and the
 * shared isanimation flag drops clicks while a chain is running.
 */
package hu.calreno.ladiesdiary.module;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.Banner;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * MainModule.
 *
 * On the main screen, you can quickly see how much time is left for the period and the next reminder.
 * Gives access to the settings, more and doctor screens, and to the weight, period and reminder screens.
 *
 */

public class MainModule implements Module {

    /**
     * Must be an AppCompatActivity instance, because loadFirstScreen casts it to both Activity and
     * AppCompatActivity to request permissions and to report the screen name.
     */
    private Context context;
    private CustomViewFlipper flipper;
    private ActionBar actionBar;
    /**
     * Shared guard for the open and close menu chains. It is set to true when either chain starts.
     * openMainMenu clears it when its last fade ends, and the close chain clears it when its final
     * scale-up begins.
     */
    boolean isanimation;
    /**
     * This field and the other module fields are filled only through their setters, and the click
     * listeners call them without null checks, so every module must be set before the user can
     * tap.
     */
    private Module drModule;
    private MoreModule moreModule;
    private Module settingsModule;

    public void setDrModule(Module drModule) {
        this.drModule = drModule;
    }

    public void setMoreModule(MoreModule moreModule) {
        this.moreModule = moreModule;
    }

    public void setSettingsModule(Module settingsModule) {
        this.settingsModule = settingsModule;
    }
    
    private CalendarModule calendarModule;

    public void setCalendarModule(CalendarModule calendarModule) {
        this.calendarModule = calendarModule;
    }
    
    private ReminderModule reminderModule;
    
    public void setReminderModule(ReminderModule reminderModule) {
        this.reminderModule = reminderModule;
    }


    public void setWeightModule(WeightModule weightModule) {
        this.weightModule = weightModule;
    }

    private WeightModule weightModule;

    /**
     * Only stores the references; views are not touched until loadFirstScreen runs.
     */
    public MainModule(Context context, CustomViewFlipper flipper, ActionBar actionBar) {
        this.context = context;
        this.flipper = flipper;
        this.actionBar = actionBar;
    }

    /**
     * Load screen. The screen design is set by the flipper.
     * Requests the needed permissions and, on some Android versions, shows the hibernation pop-up window once.
     *
     */
    @Override
    public void loadFirstScreen() {
        Settings.setVersionCode(context);
        // SDK_INT above 30 means API 31 and later. The result of the request is delivered to the
        // activity under request code MainActivity.SCHEDULE_EXACT_ALARM.
        if (Build.VERSION.SDK_INT > 30 && context.checkSelfPermission(Manifest.permission.SCHEDULE_EXACT_ALARM) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity)context, new String[]{Manifest.permission.SCHEDULE_EXACT_ALARM},MainActivity.SCHEDULE_EXACT_ALARM);
        }
        // SDK_INT above 32 means API 33 and later, where posting notifications needs a runtime
        // grant.
        if (Build.VERSION.SDK_INT > 32 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity)context, new String[]{Manifest.permission.POST_NOTIFICATIONS},MainActivity.REQUEST_POST_NOTIFICATION);
        }
        
        // The dialog appears only on API 31 and 32 and only while the HIBERNATION_POPUP preference
        // is false. Because the preference is written as soon as the dialog is shown, and not when
        // OK is tapped, the dialog appears at most once even if the app is closed before the tap.
        if (!Settings.getChoosenPrefBool(context,"HIBERNATION_POPUP") && Build.VERSION.SDK_INT > 30 && Build.VERSION.SDK_INT <= 32) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.LD564)
                    .setPositiveButton(R.string.LD072, (dialog, id) -> {
                        // User clicked OK button
                        dialog.dismiss();

                        // Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent with a package: URI
                        // for this app, so the system opens this app's own details page.
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",  context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    });
            // Not cancelable, so the dialog can only be left through the OK button.
            builder.setCancelable(false);
            // The dialog is kept in MainActivity's static popupdialog field, where the activity
            // can reach it.
            MainActivity.popupdialog = builder.create();
            MainActivity.popupdialog.show();

            Settings.setChoosenPrefBool(context,"HIBERNATION_POPUP",true);
        }


        // FIRST SCREEN
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.MAINSCREEN));

        // These animations are set after setDisplayedChild, so they do not affect the switch to
        // the main screen. They apply to the next flipper change, such as opening the weight,
        // period or reminder screen. The tab listeners below clear them to null first.
        flipper.setInAnimation(context, R.anim.in_from_right);
        flipper.setOutAnimation(context, R.anim.out_to_left);

        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);

        // Both tracking helpers receive the same LD243 string as the screen name.
        Settings.trackerSetScreenName((Activity)context, context.getString(R.string.LD243));
        Settings.flurryScreenView(context.getString(R.string.LD243));

        // banner, ha kell
        Banner.Companion.setAdView(context,flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_MAINSCREEN));

        // Every lookup uses flipper.getCurrentView(), which is the main screen only because
        // setDisplayedChild has just selected it.
        TextView tv = flipper.getCurrentView().findViewById(R.id.periodtime);
        ImageView mainmenu = flipper.getCurrentView().findViewById(R.id.mainmenu);
        ImageView mainmenuclose = flipper.getCurrentView().findViewById(R.id.mainmenuclose);
        ImageView weightmenu = flipper.getCurrentView().findViewById(R.id.weightmenu);
        ImageView periodmenu = flipper.getCurrentView().findViewById(R.id.periodmenu);
        ImageView remindermenu = flipper.getCurrentView().findViewById(R.id.remindermenu);
        ImageView periodicon = flipper.getCurrentView().findViewById(R.id.periodicon);
        LinearLayout periodlayout = flipper.getCurrentView().findViewById(R.id.periodlayout);
        TextView remindertext = flipper.getCurrentView().findViewById(R.id.remindertext);
        ImageView reminderico = flipper.getCurrentView().findViewById(R.id.remindericon);

        // The reminder row is computed only when at least one of the eight reminder types is
        // enabled; otherwise the text and icon are hidden in the else branch.
        if (Settings.isCustomReminder(context) || Settings.isFibroidReminder(context) || Settings.isPillReminder(context)
                || Settings.isPatchReminder(context) || Settings.isInjectionReminder(context) || Settings.isRingReminder(context)
                || Settings.isExamReminder(context) || Settings.isRecepieReminder(context))
        {

            // Runs before any of the stored reminder times below are read.
            Settings.calculatePillNxtReminder(context);

            // Twelve localized month names, indexed by Calendar.MONTH, which runs from 0 for
            // January to 11 for December.
            String strmonths[] = {context.getString(R.string.JAN),context.getString(R.string.FEB),
                    context.getString(R.string.MAR),context.getString(R.string.APR),
                    context.getString(R.string.MAY),context.getString(R.string.JUN),
                    context.getString(R.string.JUL),context.getString(R.string.AUG),
                    context.getString(R.string.SEP),context.getString(R.string.OCT),
                    context.getString(R.string.NOV),context.getString(R.string.DEC),};

            // the earliest upcoming reminder wins
            long timeinmilis = 0;
            // Holds the label of the reminder picked so far; it stays empty while timeinmilis is
            // 0.
            String remtext = "";
            Calendar last = Calendar.getInstance();
            Calendar nxt = Calendar.getInstance();

            last.setTimeInMillis(Settings.getCustomReminderLstTime(context));
            nxt.setTimeInMillis(Settings.getCustomReminderTime(context));
            // The custom reminder is checked first, so no comparison is needed because timeinmilis
            // is still 0. Only a time still in the future counts.
            if (Settings.isCustomReminder(context) && System.currentTimeMillis() < nxt.getTimeInMillis()) {
                remtext = Settings.getCustomReminderName(context);
                timeinmilis = nxt.getTimeInMillis();
            }

            last.setTimeInMillis(Settings.getExamReminderLstTime(context));
            nxt.setTimeInMillis(Settings.getExamReminderNext(context));
            // Each later block takes over when its time is in the future and either nothing has
            // been chosen yet (0) or its time is at or before the current pick. For example, a
            // custom reminder at 10:00 tomorrow loses to an exam at 09:00 tomorrow. Because the
            // test is >=, a pill reminder at that same 09:00 would then replace the exam.
            if (Settings.isExamReminder(context) &&
                    System.currentTimeMillis() < nxt.getTimeInMillis() &&
                    (timeinmilis >= nxt.getTimeInMillis() || timeinmilis == 0)) {
                remtext = context.getString(R.string.LD015);
                timeinmilis = nxt.getTimeInMillis();
            }

            last.setTimeInMillis(Settings.getRecepieReminderLstTime(context));
            nxt.setTimeInMillis(Settings.getRecepieReminderTime(context));
            if (Settings.isRecepieReminder(context) &&
                    System.currentTimeMillis() < nxt.getTimeInMillis() &&
                    (timeinmilis >= nxt.getTimeInMillis() || timeinmilis == 0)) {
                remtext = context.getString(R.string.LD016);
                timeinmilis = nxt.getTimeInMillis();
            }

            last.setTimeInMillis(Settings.getFibroidReminderLstTime(context));
            nxt.setTimeInMillis(Settings.getFibroidReminderNxtTime(context));
            if (Settings.isFibroidReminder(context) &&
                    System.currentTimeMillis() < nxt.getTimeInMillis() &&
                    (timeinmilis >= nxt.getTimeInMillis() || timeinmilis == 0)) {
                remtext = context.getString(R.string.LD190);
                timeinmilis = nxt.getTimeInMillis();
            }

            last.setTimeInMillis(Settings.getInjectionReminderLstTime(context));
            nxt.setTimeInMillis(Settings.getInjectionNxtReminder(context));
            if (Settings.isInjectionReminder(context) &&
                    System.currentTimeMillis() < nxt.getTimeInMillis() &&
                    (timeinmilis >= nxt.getTimeInMillis() || timeinmilis == 0)) {
                remtext = context.getString(R.string.LD349);
                timeinmilis = nxt.getTimeInMillis();
            }

            last.setTimeInMillis(Settings.getRingReminderLstTime(context));
            // For the ring reminder, the compared time comes from getRingReminderStart.
            nxt.setTimeInMillis(Settings.getRingReminderStart(context));
            if (Settings.isRingReminder(context) &&
                    System.currentTimeMillis() < nxt.getTimeInMillis() &&
                    (timeinmilis >= nxt.getTimeInMillis() || timeinmilis == 0)) {
                remtext = context.getString(R.string.LD350);
                timeinmilis = nxt.getTimeInMillis();
            }

            last.setTimeInMillis(Settings.getPatchReminderLstTime(context));
            nxt.setTimeInMillis(Settings.getPatchReminderNxtTime(context));
            if (Settings.isPatchReminder(context) &&
                    System.currentTimeMillis() < nxt.getTimeInMillis() &&
                    (timeinmilis >= nxt.getTimeInMillis() || timeinmilis == 0)) {
                remtext = context.getString(R.string.LD348);
                timeinmilis = nxt.getTimeInMillis();
            }

            last.setTimeInMillis(Settings.getPillReminderLstTime(context));
            nxt.setTimeInMillis(Settings.getPillReminderNxtTime(context));
            if (Settings.isPillReminder(context) &&
                    System.currentTimeMillis() < nxt.getTimeInMillis() &&
                    (timeinmilis >= nxt.getTimeInMillis() || timeinmilis == 0)) {
                remtext = context.getString(R.string.LD191);
                timeinmilis = nxt.getTimeInMillis();
            }

            // timeinmilis is still 0 when every enabled reminder time is already past, so the row
            // is hidden.
            if (timeinmilis > 0) {
                remindertext.setVisibility(View.VISIBLE);
                reminderico.setVisibility(View.VISIBLE);

                Calendar reminderTime = Calendar.getInstance();
                reminderTime.setTimeInMillis(timeinmilis);

                // The LD178 format receives, in order, the label, the month name, the day of
                // month, the 24-hour hour and the minute, all in the device's default time zone.
                remindertext.setText(String.format(context.getString(R.string.LD178),remtext,strmonths[reminderTime.get(Calendar.MONTH)],
                        reminderTime.get(Calendar.DAY_OF_MONTH),
                        reminderTime.get(Calendar.HOUR_OF_DAY),
                        reminderTime.get(Calendar.MINUTE)));
            } else {
                remindertext.setVisibility(View.GONE);
                reminderico.setVisibility(View.GONE);
            }

        } else {
            // No reminder type is enabled.
            remindertext.setVisibility(View.GONE);
            reminderico.setVisibility(View.GONE);
        }

        ImageView maintab01 = flipper.getCurrentView().findViewById(R.id.maintab01);
        ImageView maintab02 = flipper.getCurrentView().findViewById(R.id.maintab02);
        ImageView maintab03 = flipper.getCurrentView().findViewById(R.id.maintab03);
        ImageView maintab04 = flipper.getCurrentView().findViewById(R.id.maintab04);
        // Highlights the first tab as the current one.
        maintab01.setImageResource(R.drawable.menu_active);
        // Tab switches clear the flipper animations, so the next screen replaces this one without
        // the slide. The target module is registered as current before its screen loads.
        maintab02.setOnClickListener(view -> {
            MainActivity.setCurrentModule(settingsModule);
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            settingsModule.loadFirstScreen();
        });
        maintab03.setOnClickListener(view -> {
            MainActivity.setCurrentModule(moreModule);
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            moreModule.loadFirstScreen();
        });
        maintab04.setOnClickListener(view -> {
            MainActivity.setCurrentModule(drModule);
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            drModule.loadFirstScreen();
        });

        // Read once and shared by every menu animation below; ViewPropertyAnimator takes it as
        // milliseconds.
        int animdur = context.getResources().getInteger(R.integer.menuanimdur);

        // The weight, period and reminder entries leave the flipper animations set above in place,
        // so their screens slide in from the right.
        weightmenu.setOnClickListener(view -> {
            MainActivity.setCurrentModule(weightModule);
            weightModule.loadFirstScreen();
        });

        remindermenu.setOnClickListener(view -> {
            MainActivity.setCurrentModule(reminderModule);
            reminderModule.loadFirstScreen();
        });

        periodmenu.setOnClickListener(view -> {
            MainActivity.setCurrentModule(calendarModule);
            calendarModule.loadFirstScreen();
        });

        // Resets the menu to its closed state on every load: the flag is cleared, the menu button
        // and period block are shown fully opaque, and the close button and items are hidden. The
        // views persist in the flipper between loads and could keep the state of an earlier
        // animation.
        isanimation = false;
        mainmenu.setVisibility(View.VISIBLE);
        periodlayout.setVisibility(View.VISIBLE);

        mainmenu.setAlpha(1f);
        periodlayout.setAlpha(1f);

        mainmenuclose.setVisibility(View.GONE);
        weightmenu.setVisibility(View.GONE);
        periodmenu.setVisibility(View.GONE);
        remindermenu.setVisibility(View.GONE);


        // opens the menu: hides the menu button, then shows the close button and fades in the menu items
        mainmenu.setOnClickListener(view -> openMainMenu(mainmenu, animdur, mainmenuclose, weightmenu, periodmenu, remindermenu, view));
        // Runs openMainMenu straight away, so the menu starts opening as soon as the screen loads.
        // The guard lets it through because isanimation was just cleared.
        mainmenu.callOnClick();

        // closes the menu: fades out the menu items, hides the close button, then brings back the menu button
        mainmenuclose.setOnClickListener(view -> {

            // Ignores the tap while an open or close chain is still running.
            if (isanimation) {
                return;
            } else {
                isanimation = true;
            }

            // The menu button is made visible but is still at scale 0 from opening, so it stays
            // unseen until the final scale-up below.
            mainmenu.setVisibility(View.VISIBLE);

            // The three items fade out together with the same duration. Only remindermenu carries
            // a listener, so the next step waits for its fade to end.
            weightmenu.animate().alpha(0f).setDuration(animdur);
            periodmenu.animate().alpha(0f).setDuration(animdur);
            remindermenu.animate().alpha(0f).setDuration(animdur).setDuration(animdur).setListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // No duration is set here, so the close button shrinks with the
                            // animator's default duration. Each step calls setListener, which
                            // replaces any listener left on that view by the opening chain.
                            mainmenuclose.animate().scaleX(0f).scaleY(0f).rotation(180f).setListener(
                                    new Animator.AnimatorListener(){
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                            // The items are set to GONE only once they are
                                            // transparent, so they stop taking space and taps.
                                            mainmenuclose.setVisibility(View.GONE);
                                            weightmenu.setVisibility(View.GONE);
                                            periodmenu.setVisibility(View.GONE);
                                            remindermenu.setVisibility(View.GONE);

                                            // Restores the menu button from the scale 0 and
                                            // 180-degree rotation left by openMainMenu.
                                            mainmenu.animate().scaleX(1f).scaleY(1f).rotation(0f).setDuration(animdur).setListener(
                                                    new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                            // The flag is cleared when the scale-up starts
                                                            // rather than when it ends, so a tap on the menu
                                                            // button during this last step already reopens the
                                                            // menu.
                                                            isanimation = false;
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {


                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    }
                                            );

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    }
                            );

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }
            );


        });

        // If the returned string is missing or does not parse as yyyy-MM-dd, the exception is
        // caught below. The text then stays empty and the icon stays hidden, as set just before
        // the try.
        String firstdate = CalendarEntryModel.getLastFirstDay(context);
        // Uses the default locale and time zone, so the parsed date is local midnight of the first
        // day.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        tv.setText("");
        periodicon.setVisibility(View.GONE);
        try {
            // Starts from the configured period length and replaces it with the statistics-based
            // length when getPeriodStat is true.
            int target_len = Settings.getPeriodlength(context);
            // Be kell kérni a periódushossz számolást
            if (Settings.getPeriodStat(context)) {
                target_len = CalendarEntryModel.getPeriodLengthFromStat(context);
            }
            Date dateobj = df.parse(firstdate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateobj);

            // Counts whole days since local midnight of the first day; integer division drops the
            // remainder. For example, 3 days and 5 hours gives 3. With a target of 28, that shows
            // 25 through LD022. A difference of exactly 28 shows LD193, and 30 shows LD092 with 2.
            long diffDays = (Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis()) / (24 * 60 * 60 * 1000);
            if (diffDays < (long) target_len) {
                tv.setText(String.format(context.getResources().getString(R.string.LD022), (target_len - diffDays)));
            } else if (diffDays == (long) target_len) {
                tv.setText(context.getResources().getString(R.string.LD193));
            } else {
                tv.setText(String.format(context.getResources().getString(R.string.LD092), (diffDays - ((long) target_len))));
            }
            // Reached only when the parse and the calculation both succeed.
            periodicon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        // The main screen has no action bar. Other modules' screens set their own.
        actionBar.hide();
    }

    /**
     * Opens the menu in a chain. The menu button spins to 180 degrees and shrinks to 0, then it is
     * set to GONE and the close button spins back to 0 and grows to full size. Next the three
     * items fade in, and only then is isanimation cleared. The starting values set at the end of
     * the method are applied synchronously, before the first animation frame plays, so the chain
     * starts from them.
     */
    void openMainMenu(ImageView mainmenu, long animdur, ImageView mainmenuclose, ImageView weightmenu, ImageView periodmenu, ImageView remindermenu, View view) {
        if (isanimation) {
            return;
        } else {
            isanimation = true;
        }

        // The button may still be visible from the reset in loadFirstScreen or from the close
        // chain; this only makes sure it is shown.
        mainmenu.setVisibility(View.VISIBLE);
        mainmenu.animate().rotation(180f).scaleX(0f).scaleY(0f).setDuration(animdur).setListener(
                new  Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden once it has shrunk to nothing, so it no longer takes space or
                        // taps.
                        mainmenu.setVisibility(View.GONE);

                        mainmenuclose.animate().rotation(0f).scaleX(1f).scaleY(1f).setDuration(animdur).setListener(
                                new Animator.AnimatorListener(){
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The three fades share animdur; only remindermenu's
                                        // listener ends the chain.
                                        weightmenu.animate().alpha(1f).setDuration(animdur);
                                        periodmenu.animate().alpha(1f).setDuration(animdur);
                                        remindermenu.animate().alpha(1f).setDuration(animdur).setListener(
                                                new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        isanimation = false;
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {

                                                    }
                                                }
                                        );
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }
                        );
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        // The close button starts at scale 0 and rotated 180 degrees, and the items start fully
        // transparent, so they become visible without being seen until their animations reach
        // them.
        mainmenuclose.setScaleX(0f);
        mainmenuclose.setScaleY(0f);
        mainmenuclose.setRotation(180f);
        weightmenu.setAlpha(0f);
        periodmenu.setAlpha(0f);
        remindermenu.setAlpha(0f);

        mainmenuclose.setVisibility(View.VISIBLE);
        weightmenu.setVisibility(View.VISIBLE);
        periodmenu.setVisibility(View.VISIBLE);
        remindermenu.setVisibility(View.VISIBLE);

    }

    /**
     * Returns false, so this module does not handle the back action itself.
     */
    @Override
    public boolean goBack() {
        return false;
    }

    /**
     * Inflates no items and returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        return true;
    }

    /**
     * Returns true for any item without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }


}
