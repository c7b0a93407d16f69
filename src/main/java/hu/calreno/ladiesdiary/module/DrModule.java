/*
 * Shows and edits a doctor's contact card inside a shared view flipper, and mails the user's diary
 * entries to that doctor as a CSV file. loadFirstScreen shows the read-only card and
 * loadEditDoctor shows the edit form. Both switch the flipper to their child index, rebuild the
 * action bar, attach this object as listener and fill the fields through inicDoctorInfos from
 * string preferences under the DOCTOR* keys. The action bar's done item saves the form, while
 * goBack and the home item pop back to the card. The bottom tabs hand control to sibling modules
 * held by weak references. Sending writes a semicolon-separated file built by generateCSVdata into
 * the cache directory and offers it to a mail chooser through a FileProvider URI.
 */
package hu.calreno.ladiesdiary.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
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
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A single instance is the click listener for the card buttons and all four tabs, and the focus
 * listener for the edit fields, so onClick and onFocusChange dispatch by view id rather than by
 * screen.
 */
public class DrModule implements Module, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Must be the hosting activity: the code casts it to MainActivity, Activity and
     * AppCompatActivity to find views, refresh the menu, request permissions and start the
     * chooser.
     */
    private Context context;
    /**
     * The displayed child index of this flipper is the only screen state; goBack,
     * onCreateOptionsMenu and the done and tab handlers all branch on it.
     */
    private CustomViewFlipper flipper;
    private ActionBar actionBar;

    /**
     * The three setters must be called before goBack or the tab clicks, because those paths call
     * get() on these references without checking them.
     */
    private WeakReference<Module> settingsModule;
    private WeakReference<Module> mainModule;
    private WeakReference<Module> moreModule;

    /**
     * Assigned only in loadEditDoctor, so the done handler reads the form's fields only after the
     * edit screen has been loaded at least once.
     */
    EditText drname, drplace, drphone, drtime, drmail;

    /**
     * Only stores the shared objects; no views are looked up until one of the load methods runs.
     */
    public DrModule(Context mainContext, CustomViewFlipper mainFlipper, ActionBar mainActionBar) {
        context = mainContext;
        flipper = mainFlipper;
        actionBar = mainActionBar;
    }

    public void setSettingsModule(Module sm) {
        settingsModule = new WeakReference<>(sm);
    }

    public void setMainModule(Module sm) {
        mainModule = new WeakReference<>(sm);
    }

    public void setMoreModule(Module sm) {
        moreModule = new WeakReference<>(sm);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow pops one level with a right-sliding animation and reloads the card,
            // leaving the form without saving it.
            case android.R.id.home:
                Settings.hideKeyboard(context, flipper.getCurrentView());
                flipper.setInAnimation(context, R.anim.in_from_left);
                flipper.setOutAnimation(context, R.anim.out_to_right);
                flipper.popView();
                loadFirstScreen();
                break;
        }

        // The two switches are independent, but the ids differ, so at most one branch acts for a
        // given item.
        switch (item.getItemId()) {
            case R.id.action_done:
                // Done only acts while the edit form is displayed; on other screens the item is
                // ignored.
                if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DRSCREENEDIT)) {
                    // An empty address is accepted, but a non-empty one must pass the validator:
                    // "abc" shows the alert and keeps the form open, while "" saves and closes it.
                    if (!drmail.getText().toString().isEmpty() && !Settings.isValidEmailAddress(drmail.getText().toString())) {
                        Settings.alertDialog(context, R.string.LD388, (dialog, which) -> {
                        });
                    } else {
                        // All five values are written before popping, so the inicDoctorInfos call
                        // made by loadFirstScreen reads the new values.
                        Settings.setChoosenPrefString(context, "DOCTORNAME", drname.getText().toString());
                        Settings.setChoosenPrefString(context, "DOCTORPLACE", drplace.getText().toString());
                        Settings.setChoosenPrefString(context, "DOCTORPHONE", drphone.getText().toString());
                        Settings.setChoosenPrefString(context, "DOCTORTIME", drtime.getText().toString());
                        Settings.setChoosenPrefString(context, "DOCTORMAIL", drmail.getText().toString());
                        // The keyboard is hidden while the form is still the current view, since
                        // the pop changes what getCurrentView returns.
                        Settings.hideKeyboard(context, flipper.getCurrentView());
                        flipper.setInAnimation(context, R.anim.in_from_left);
                        flipper.setOutAnimation(context, R.anim.out_to_right);
                        flipper.popView();
                        loadFirstScreen();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean goBack() {
        // From the edit form, back slides to the card without saving.
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DRSCREENEDIT)) {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            flipper.popView();
            loadFirstScreen();
        } else if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DRSCREEN)) {
            flipper.popView();
            MainActivity.setCurrentModule(mainModule.get());
            mainModule.get().loadFirstScreen();
        } else {
            flipper.popView();
            loadFirstScreen();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DRSCREENEDIT)) {
            inflater.inflate(R.menu.menu_first_setting_done, menu);
        } else {
            inflater.inflate(R.menu.menu_nomenu, menu);
        }
        return true;
    }

    @Override
    public void loadFirstScreen() {
        // The child is switched first because every later lookup goes through getCurrentView.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DRSCREEN));

        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The title lives in the activity's custom action bar layout set just above, so it is
        // looked up through the activity rather than the flipper.
        TextView title = ((MainActivity) context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        // Clears any margins the title may carry, so it sits the same way on both screens.
        params.setMargins(0, 0, 0, 0);
        title.setLayoutParams(params);
        title.setText(context.getString(R.string.LD444));

        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        // Unlike loadEditDoctor, the up arrow is off here, so the home case in
        // onOptionsItemSelected only fires from the form.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        ((Activity) context).invalidateOptionsMenu();

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD505));
        Settings.flurryScreenView(context.getString(R.string.LD505));
        // Places a banner into the card's bannerplace view using the card's own banner id string.
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_DRSCREEN));
        TextView editdata = flipper.getCurrentView().findViewById(R.id.dataedit);
        TextView purgedata = flipper.getCurrentView().findViewById(R.id.datapurge);
        TextView senddata = flipper.getCurrentView().findViewById(R.id.datasend);

        editdata.setOnClickListener(this);
        purgedata.setOnClickListener(this);
        senddata.setOnClickListener(this);

        // The card's fields are not EditText, so inicDoctorInfos fills empty values with
        // placeholder texts instead of blanks.
        inicDoctorInfos(flipper.getCurrentView());


        ImageView datatab01 = flipper.getCurrentView().findViewById(R.id.maintab01);
        ImageView datatab02 = flipper.getCurrentView().findViewById(R.id.maintab02);
        ImageView datatab03 = flipper.getCurrentView().findViewById(R.id.maintab03);
        ImageView datatab04 = flipper.getCurrentView().findViewById(R.id.maintab04);

        datatab01.setOnClickListener(this);
        datatab02.setOnClickListener(this);
        datatab03.setOnClickListener(this);
        datatab04.setOnClickListener(this);

        // Marks the fourth tab as the active one, since this module owns that tab.
        datatab04.setImageResource(R.drawable.drnevjegy_aktiv);
    }

    /**
     * Shows the edit form, keeps its five fields in the class fields for the done handler and
     * enables the up arrow.
     */
    public void loadEditDoctor() {
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.DRSCREENEDIT));

        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView title = ((MainActivity) context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        title.setLayoutParams(params);
        title.setText(context.getString(R.string.LD444));

        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ((Activity) context).invalidateOptionsMenu();

        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD506));
        Settings.flurryScreenView(context.getString(R.string.LD506));

        drname = flipper.getCurrentView().findViewById(R.id.drname);
        drplace = flipper.getCurrentView().findViewById(R.id.drplace);
        drphone = flipper.getCurrentView().findViewById(R.id.drphone);
        drtime = flipper.getCurrentView().findViewById(R.id.drtime);
        drmail = flipper.getCurrentView().findViewById(R.id.drmail);

        // Focus listeners make the soft keyboard follow focus between the five fields, as handled
        // in onFocusChange.
        drname.setOnFocusChangeListener(this);
        drplace.setOnFocusChangeListener(this);
        drphone.setOnFocusChangeListener(this);
        drtime.setOnFocusChangeListener(this);
        drmail.setOnFocusChangeListener(this);

        // Here the fields are EditText, so missing values become empty text rather than
        // placeholder labels.
        inicDoctorInfos(flipper.getCurrentView());


        ImageView datatab01 = flipper.getCurrentView().findViewById(R.id.maintab01);
        ImageView datatab02 = flipper.getCurrentView().findViewById(R.id.maintab02);
        ImageView datatab03 = flipper.getCurrentView().findViewById(R.id.maintab03);
        ImageView datatab04 = flipper.getCurrentView().findViewById(R.id.maintab04);

        datatab01.setOnClickListener(this);
        datatab02.setOnClickListener(this);
        datatab03.setOnClickListener(this);
        datatab04.setOnClickListener(this);

        datatab04.setImageResource(R.drawable.drnevjegy_aktiv);
    }

    /**
     * Fills the same five ids on either screen; the locals are typed TextView, which also fits
     * EditText. For each field a stored non-empty value wins, otherwise the card shows a
     * placeholder resource and the form shows an empty string.
     */
    public void inicDoctorInfos(View view) {
        TextView drname = view.findViewById(R.id.drname);
        TextView drplace = view.findViewById(R.id.drplace);
        TextView drphone = view.findViewById(R.id.drphone);
        TextView drtime = view.findViewById(R.id.drtime);
        TextView drmail = view.findViewById(R.id.drmail);

        // Unlike the other four keys, DOCTORNAME has no "null" check, so a stored "null" is shown
        // as text.
        if (!Settings.getChoosenPrefString(context, "DOCTORNAME").isEmpty()) {
            drname.setText(Settings.getChoosenPrefString(context, "DOCTORNAME"));
        } else if (!(view.findViewById(R.id.drname) instanceof EditText)) {
            drname.setText(R.string.LD440);
        } else {
            drname.setText("");
        }

        // A stored literal "null" is treated as missing on both screens: it fails the first test
        // and also the second, so the field is blanked. With "" instead, the card shows the
        // placeholder and the form is blank.
        if (!Settings.getChoosenPrefString(context, "DOCTORPLACE").isEmpty() && !Settings.getChoosenPrefString(context, "DOCTORPLACE").equals("null")) {
            drplace.setText(Settings.getChoosenPrefString(context, "DOCTORPLACE"));
        } else if (!(view.findViewById(R.id.drplace) instanceof EditText) && !Settings.getChoosenPrefString(context, "DOCTORPLACE").equals("null")) {
            drplace.setText(R.string.LD441);
        } else {
            drplace.setText("");
        }

        if (!Settings.getChoosenPrefString(context, "DOCTORPHONE").isEmpty() && !Settings.getChoosenPrefString(context, "DOCTORPHONE").equals("null")) {
            drphone.setText(Settings.getChoosenPrefString(context, "DOCTORPHONE"));
        } else if (!(view.findViewById(R.id.drphone) instanceof EditText) && !Settings.getChoosenPrefString(context, "DOCTORPHONE").equals("null")) {
            drphone.setText(R.string.LD442);
        } else {
            drphone.setText("");
        }

        if (!Settings.getChoosenPrefString(context, "DOCTORTIME").isEmpty() && !Settings.getChoosenPrefString(context, "DOCTORTIME").equals("null")) {
            drtime.setText(Settings.getChoosenPrefString(context, "DOCTORTIME"));
        } else if (!(view.findViewById(R.id.drtime) instanceof EditText) && !Settings.getChoosenPrefString(context, "DOCTORTIME").equals("null")) {
            drtime.setText(R.string.LD443);
        } else {
            drtime.setText("");
        }

        if (!Settings.getChoosenPrefString(context, "DOCTORMAIL").isEmpty() && !Settings.getChoosenPrefString(context, "DOCTORMAIL").equals("null")) {
            drmail.setText(Settings.getChoosenPrefString(context, "DOCTORMAIL"));
        } else if (!(view.findViewById(R.id.drmail) instanceof EditText) && !Settings.getChoosenPrefString(context, "DOCTORMAIL").equals("null")) {
            drmail.setText(R.string.LD387);
        } else {
            drmail.setText("");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The left-sliding animation is set before loadEditDoctor switches the child, so the
            // form enters from the right.
            case R.id.dataedit:
                flipper.setInAnimation(context, R.anim.in_from_right);
                flipper.setOutAnimation(context, R.anim.out_to_left);
                Settings.trackerSendEvent("drscreen_edit_data", "click", "", (long) 1); // nevjegy szerkesztése -  DR szerkesztése
                Settings.flurryLogEvent("drscreen_edit_data_click", "drscreen_edit_data", "click", "", (long) 1);
                loadEditDoctor();
                break;
            // Asks for confirmation first; choosing no dismisses the dialog and changes nothing.
            case R.id.datapurge:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.LD455);
                builder.setPositiveButton(R.string.YES, (dialog, which) -> {
                    // Clears seven keys, including DOCTORTYPE and DOCTORID, which this class does
                    // not otherwise read, then refills the card so the placeholders appear at
                    // once.
                    Settings.setChoosenPrefString(context, "DOCTORTYPE", "");
                    Settings.setChoosenPrefString(context, "DOCTORID", "");
                    Settings.setChoosenPrefString(context, "DOCTORNAME", "");
                    Settings.setChoosenPrefString(context, "DOCTORPLACE", "");
                    Settings.setChoosenPrefString(context, "DOCTORPHONE", "");
                    Settings.setChoosenPrefString(context, "DOCTORTIME", "");
                    Settings.setChoosenPrefString(context, "DOCTORMAIL", "");
                    inicDoctorInfos(flipper.getCurrentView());
                    Settings.trackerSendEvent("drscreen_delete_data", "click", "", (long) 1); // nevjegy adatainak törlése -  DR törlése gomb
                    Settings.flurryLogEvent("drscreen_delete_data_click", "drscreen_delete_data", "click", "", (long) 1);
                });
                builder.setNegativeButton(R.string.NO, (dialog, which) -> {
                });
                builder.show();
                break;
            case R.id.datasend:
                // On API 23 and later, the storage permission is requested with request code 128
                // when missing, but the confirmation dialog below is shown right away whatever the
                // answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                128);
                    }
                }

                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setMessage(context.getString(R.string.LD513));
                // Only the positive button logs the event and builds the mail; the negative button
                // just closes the dialog.
                builder1.setPositiveButton(R.string.LD072, (dialog, which) -> {
                    Settings.trackerSendEvent("drscreen_send_data", "click", "", (long) 1); // adatainak küldése -  DR küldése gomb
                    Settings.flurryLogEvent("drscreen_send_data_click", "drscreen_send_data", "click", "", (long) 1);
                    callMailIntent();
                });
                builder1.setNegativeButton(R.string.LD028, (dialog, which) -> {
                });
                builder1.show();
                break;
            // The three cross-module tabs share one pattern: hide the keyboard, make the target
            // current, drop animations, unwind the flipper to its root, then load the target's
            // first screen.
            case R.id.maintab01:
                Settings.hideKeyboard(context, flipper.getCurrentView());
                MainActivity.setCurrentModule(mainModule.get());
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.popTillRoot();
                mainModule.get().loadFirstScreen();
                break;
            case R.id.maintab02:
                Settings.hideKeyboard(context, flipper.getCurrentView());
                MainActivity.setCurrentModule(settingsModule.get());
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.popTillRoot();
                settingsModule.get().loadFirstScreen();
                break;
            case R.id.maintab03:
                Settings.hideKeyboard(context, flipper.getCurrentView());
                MainActivity.setCurrentModule(moreModule.get());
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                flipper.popTillRoot();
                moreModule.get().loadFirstScreen();
                break;
            // This module's own tab acts only on the edit form, where goBack returns to the card;
            // on the card it does nothing.
            case R.id.maintab04:
                if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.DRSCREENEDIT)) {
                    Settings.hideKeyboard(context, flipper.getCurrentView());
                    goBack();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            Settings.hideKeyboard(context, v);
        } else {
            Settings.showKeyboard(context, v);
        }
    }

    /**
     * Builds a send intent addressed to the stored DOCTORMAIL, writes the CSV attachment and opens
     * a chooser. The chooser is started even if writing or URI creation throws, in which case the
     * intent lacks the attachment and body text.
     */
    private void callMailIntent() {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/html");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Settings.getChoosenPrefString(context, "DOCTORMAIL")});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.LD476));
        // Lets the app picked in the chooser read the attached content URI.
        mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            File cacheDir = context.getCacheDir();

            FileOutputStream fOut = null;
            File nomefile = null;

            // The file is written only when the app cache directory is writable; mkdirs is fine
            // when PersonData already exists.
            if (cacheDir.canWrite()) {
                File dirname = new File(cacheDir.getAbsolutePath() + "/PersonData");
                dirname.mkdirs();

                // The file name comes from a string resource plus ".csv", so each send replaces
                // the previous file of that name.
                nomefile = new File(dirname, context.getResources().getString(R.string.LD477) + ".csv");
                try {
                    fOut = new FileOutputStream(nomefile);
                    // Loads the entries DbHelper returns for the condition "1" and encodes the
                    // text as Windows-1250 rather than UTF-8.
                    ArrayList<CalendarEntryModel> activityLists = DbHelper.getEntriesWhere(context, "1");
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "Windows-1250");
                    myOutWriter.write(generateCSVdata(activityLists));
                    // Closing the writer flushes the encoded text to the file; the stream close
                    // that follows is a separate, second close.
                    myOutWriter.close();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // The authority is the package name plus ".utils.genericfileprovider" and must match a
            // FileProvider declared with that authority, or getUriForFile throws and the outer
            // catch logs it.
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".utils.genericfileprovider", nomefile);

            mailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The body text fills the resource's format placeholders with the doctor's name and
            // then the stored user name, in that order.
            mailIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getResources().getString(R.string.LD475), Settings.getChoosenPrefString(context, "DOCTORNAME"), Settings.getChoosenPrefString(context, "USERDATA_USERNAME")));
        } catch (Exception e) {
            Log.d("error", e.getMessage());
        }


        ((Activity) context).startActivity(Intent.createChooser(mailIntent, context.getResources().getString(R.string.LD478)));
    }

    /**
     * Turns the entries into one CSV text: a header of ten quoted labels, then one row per entry
     * with ten matching cells. The cells are date, menstruation, other symptoms, vaginal and flow
     * symptoms, skin, moods, pills, weight, intercourse, ovulation and temperature, and comment.
     * Cells are separated by ";" and rows end in CRLF.
     */
    private String generateCSVdata(ArrayList<CalendarEntryModel> activityLists) {
        StringBuilder text = new StringBuilder();

        text.append("\""
                + context.getString(R.string.LD479) + "\";\""
                + context.getString(R.string.LD214) + "\";\""
                + context.getString(R.string.LD309) + "\";\""
                + context.getString(R.string.LD324) + "\";\""
                + context.getString(R.string.LD311) + "\";\""
                + context.getString(R.string.LD310) + "\";\""
                + context.getString(R.string.LD095) + "\";\""
                + context.getString(R.string.LD093) + "\";\""
                + context.getString(R.string.LD345) + "\";\""
                + context.getString(R.string.LD162) + "\"\r\n"
        );

        // One list of row cells and one reused list of items per cell are built for each entry; an
        // empty group still adds "" so the columns stay aligned with the header.
        for (CalendarEntryModel actList : activityLists) {
            ArrayList<String> sorocska = new ArrayList<>();

            //1. dátum
            String[] strgdate = actList.getRegdate().split("-");
            // regdate must split on "-" into at least three numeric parts, passed in order to the
            // date format; parseInt drops leading zeros, so "07" becomes 7.
            String datum = String.format(context.getString(R.string.LD024), Integer.parseInt(strgdate[0]), Integer.parseInt(strgdate[1]), Integer.parseInt(strgdate[2]));
            sorocska.add(datum);

            //2. első nap
            ArrayList<String> menstruation = new ArrayList<>();
            if (actList.getFirstday() == 1) {
                menstruation.add(context.getString(R.string.LD101) + ".");
            }

            //3. vérzés mennyisége
            if (actList.getBleed() != null) {
                // Bleed is nullable and is used directly as an ordinal, so a value of 0 still
                // prints BleedingAmmount.values()[0].
                menstruation.add(context.getString(R.string.LD102) + ": " + BleedingAmmount.values()[actList.getBleed()].toString(context));
            }

            //4. alvadékosság
            if (actList.getClot() == 1) {
                menstruation.add(context.getString(R.string.LD103));
            }

            //5. menstruáció szinje
            if (actList.getColor() != 0) {
                // Color and smell treat 0 as unset, so their ordinal 0 is never printed, unlike
                // bleed.
                menstruation.add(context.getString(R.string.LD104) + ": " + BleedingColor.values()[actList.getColor()].toString(context));
            }

            //6. illat
            if (actList.getSmell() != 0) {
                menstruation.add(context.getString(R.string.LD312) + ": " + BleedingOdour.values()[actList.getSmell()].toString(context));
            }

            //7. használt eszközök
            if (!actList.getAssets().isEmpty()) {
                String h_string = context.getString(R.string.LD283) + ": ";

                ArrayList<String> h_list = new ArrayList<>();

                for (Assets h_sajat : actList.getAssets()) {
                    h_list.add(h_sajat.toString(context));
                }

                String korlat = ", ";

                h_string += TextUtils.join(korlat, h_list);

                menstruation.add(h_string);
            }

            //8. fájdalom
            if (actList.getPain() > 0) {
                // Pain is printed as its raw number after the label, and only when it is greater
                // than zero.
                menstruation.add(context.getString(R.string.LD105) + " " + actList.getPain());
            }

            if (!menstruation.isEmpty()) {
                sorocska.add(TextUtils.join("; ", menstruation));
            } else {
                sorocska.add("");
            }

            // The item list is reused for the next cell, so it must be cleared after each join or
            // earlier items would repeat.
            menstruation.clear();

            //9. Bármelyik más tünet
            if (!actList.getOtherSymptoms().isEmpty()) {
                for (Pains other : actList.getOtherSymptoms()) {
                    menstruation.add(other.toString(context));
                }
            }

            if (!menstruation.isEmpty()) {
                sorocska.add(TextUtils.join("; ", menstruation));
            } else {
                sorocska.add("");
            }

            menstruation.clear();

            //10. hüvelyi fájdalom
            if (actList.getVaginalSymptoms().getVpain() != VaginalPain.NONE) {
                menstruation.add(context.getString(R.string.LD315) + ": " + actList.getVaginalSymptoms().getVpain().toString(context));
            }

            //11. hüvelyi fertőzés
            if (actList.getVaginalSymptoms().getInfection() != 0) {
                menstruation.add(context.getString(R.string.LD316));
            }

            //12. folyás
            if (actList.getFlowSymptoms().getAmount() != FlowAmmount.NONE || actList.getFlowSymptoms().getConsistency() != FlowConsistency.NONE || actList.getFlowSymptoms().getFcolor() != FlowColor.NONE || actList.getFlowSymptoms().getFsmell() != FlowOdour.NONE) {
                String f_string = context.getString(R.string.LD317) + ": ";

                ArrayList<String> f_list = new ArrayList<>();

                if (actList.getFlowSymptoms().getAmount() != FlowAmmount.NONE) {
                    f_list.add(context.getString(R.string.LD320) + ": " + actList.getFlowSymptoms().getAmount().toString(context));
                }
                if (actList.getFlowSymptoms().getConsistency() != FlowConsistency.NONE) {
                    f_list.add(context.getString(R.string.LD321) + ": " + actList.getFlowSymptoms().getConsistency().toString(context));
                }
                if (actList.getFlowSymptoms().getFcolor() != FlowColor.NONE) {
                    f_list.add(context.getString(R.string.LD322) + ": " + actList.getFlowSymptoms().getFcolor().toString(context));
                }
                if (actList.getFlowSymptoms().getFsmell() != FlowOdour.NONE) {
                    f_list.add(context.getString(R.string.LD323) + ": " + actList.getFlowSymptoms().getFsmell().toString(context));
                }

                String korlat = "; ";

                f_string += TextUtils.join(korlat, f_list);

                menstruation.add(f_string);
            }

            //13. száraz
            if (actList.getVaginalSymptoms().getDryness() != 0) {
                menstruation.add(context.getString(R.string.LD318));
            }

            //14. viszketés
            if (actList.getVaginalSymptoms().getItching() != 0) {
                menstruation.add(context.getString(R.string.LD319));
            }

            if (!menstruation.isEmpty()) {
                sorocska.add(TextUtils.join("; ", menstruation));
            } else {
                sorocska.add("");
            }

            menstruation.clear();

            //15. bőrproblémák
            if (!actList.getSkinProblems().isEmpty()) {
                for (SkinProblems skin : actList.getSkinProblems()) {
                    menstruation.add(skin.toString(context));
                }
            }

            if (!menstruation.isEmpty()) {
                sorocska.add(TextUtils.join("; ", menstruation));
            } else {
                sorocska.add("");
            }

            menstruation.clear();

            //16. hangulat
            if (!actList.getMoods().isEmpty()) {
                for (Moods mood : actList.getMoods()) {
                    menstruation.add(mood.toString(context));
                }
            }

            if (!menstruation.isEmpty()) {
                sorocska.add(TextUtils.join("; ", menstruation));
            } else {
                sorocska.add("");
            }

            menstruation.clear();

            //17. tabletta
            if (actList.getPill() != 0) {
                // Pill is stored one-based, with 0 meaning none: a value of 1 prints
                // Pills.values()[0].
                menstruation.add(Pills.values()[actList.getPill() - 1].toString(context));
            }
            // A free-text pill name is added after its label next to any listed pill, in the same
            // cell.
            if (actList.getOther_pill() != null && !actList.getOther_pill().isEmpty()) {
                String pillstring;
                if (!actList.getOther_pill().isEmpty()) {
                    pillstring = context.getString(R.string.LD352) + ": " + actList.getOther_pill();
                } else {
                    pillstring = context.getString(R.string.LD352);
                }
                menstruation.add(pillstring);
            }

            if (!menstruation.isEmpty()) {
                sorocska.add(TextUtils.join("; ", menstruation));
            } else {
                sorocska.add("");
            }

            menstruation.clear();

            //18. súly
            if (actList.getWeight() != 0) {
                // Unit 0 prints the stored weight with one format; any other unit multiplies by
                // the kilogram-to-pound factor, so 60 prints as about 132.28 with the other
                // format.
                if (Settings.getUnit(context) == 0) {
                    sorocska.add(String.format(context.getString(R.string.LD026), actList.getWeight()));
                } else {
                    sorocska.add(String.format(context.getString(R.string.LD169), actList.getWeight() * 2.20462262185));
                }
            } else {
                sorocska.add("");
            }

            menstruation.clear();

            //19. szex
            if (actList.getIntercourse() != 0) {
                menstruation.add(context.getString(R.string.LD342));
            }
            //20. ovuláció
            if (actList.getOvulation() != 0) {
                menstruation.add(context.getString(R.string.LD343));
            }
            //21. bazális testhőmérséklet
            if (actList.getTemperature() != 0) {
                // With unit 0 the temperature is printed as stored; otherwise it is converted as
                // Celsius to Fahrenheit, so 36.5 becomes 36.5 * 1.8 + 32 = 97.7.
                if (Settings.getUnit(context) == 0) {
                    menstruation.add(context.getString(R.string.LD344) + ": " + String.format(context.getString(R.string.LD346), actList.getTemperature()));
                } else {
                    menstruation.add(context.getString(R.string.LD344) + ": " + String.format(context.getString(R.string.LD558), actList.getTemperature() * 1.8f + 32f));
                }
            }
            if (!menstruation.isEmpty()) {
                sorocska.add(TextUtils.join("; ", menstruation));
            } else {
                sorocska.add("");
            }

            menstruation.clear();

            //22. megjegyzés
            sorocska.add(actList.getCmt());

            //23. sorba fűzés
            if (!sorocska.isEmpty()) {
                // Each cell is wrapped in quotes, with its own quotes doubled, and the cells are
                // joined by ";". For example, cells a and b give "a";"b" followed by CRLF.
                for (int i = 0; i < sorocska.size(); i++)
                    sorocska.set(i, String.valueOf(sorocska.get(i)).replace("\"", "\"\""));
                // Each finished row has exactly ten cells, matching the ten header labels written
                // before the loop.
                text.append("\"" + TextUtils.join("\";\"", sorocska) + "\"\r\n");
            }

        }
        // With no entries, the result is just the header line.
        return text.toString();
    }
}
