/*
 * Runs the app's single activity. One CustomViewFlipper holds every screen, and Module objects
 * fill and switch its children, while the static currentModule receives menu, back and reminder
 * calls. onStart builds the flipper, creates the modules and links them to each other; onStop
 * unlinks and drops them all, so each visible span works on a fresh set. Diary data is backed up
 * to Dropbox and Google Drive as JSON from IOSdataStructure and restored, with older CSV and JSON
 * exports tried when the current file cannot be fetched. Dropbox linking resumes in onResume
 * through the dropbox field, and Drive sign-in results arrive in onActivityResult.
 */
package hu.calreno.ladiesdiary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.Auth;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.files.FileMetadata;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hu.calreno.ladiesdiary.enums.FlowAmmount;
import hu.calreno.ladiesdiary.enums.FlowColor;
import hu.calreno.ladiesdiary.enums.FlowConsistency;
import hu.calreno.ladiesdiary.enums.FlowOdour;
import hu.calreno.ladiesdiary.enums.VaginalPain;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.helpers.DriveHelper;
import hu.calreno.ladiesdiary.helpers.DriveServiceHelper;
import hu.calreno.ladiesdiary.helpers.Helper;
import hu.calreno.ladiesdiary.helpers.IOSdataStructure;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;
import hu.calreno.ladiesdiary.models.FlowSymptom;
import hu.calreno.ladiesdiary.models.VaginalSymptom;
import hu.calreno.ladiesdiary.module.CalendarModule;
import hu.calreno.ladiesdiary.module.DrModule;
import hu.calreno.ladiesdiary.module.FirstSettingModule;
import hu.calreno.ladiesdiary.module.MainModule;
import hu.calreno.ladiesdiary.module.Module;
import hu.calreno.ladiesdiary.module.MoreModule;
import hu.calreno.ladiesdiary.module.ReminderModule;
import hu.calreno.ladiesdiary.module.SettingsModule;
import hu.calreno.ladiesdiary.module.WeightModule;
import hu.calreno.ladiesdiary.module.PrivacyPolicyModule;
import hu.calreno.ladiesdiary.module.WelcomeModule;
import hu.calreno.ladiesdiary.utils.DropboxClientFactory;
import hu.calreno.ladiesdiary.utils.DropboxRequestConfigFactory;
import hu.calreno.ladiesdiary.utils.ExportDataTask;
import hu.calreno.ladiesdiary.utils.ImportDataTask;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Reminder {
    protected static final int REQUEST_CODE_OPEN_ITEM = 1;
    /**
     * Module that onCreateOptionsMenu, onOptionsItemSelected, onBackPressed and loadReminders
     * forward to; static, so any code can switch it through setCurrentModule. onStop sets it to
     * null, and the menu and back handlers guard against that until loadFirstView or a correct
     * password assigns one again.
     */
    protected static Module currentModule;
    /**
     * Set on every onStart and handed to Settings as its tracker.
     */
    protected static FirebaseAnalytics analytics;
    /**
     * Each Drive request code picks the branch of onActivityResult that runs after Google sign-in
     * returns: export with result dialogs, import, or the silent autosave export.
     */
    public static final int REQUEST_CODE_DRIVE_EXPORT_DATA = 1111;
    public static final int REQUEST_CODE_DRIVE_IMPORT_DATA = 1112;
    public static final int REQUEST_CODE_DRIVE_SIGNIN = 1114;
    public static final int REQUEST_CODE_DRIVE_EXPORT_DATA_AUTOSAVE = 1113;
    private final String CSV_DIR = "";
    protected CustomViewFlipper viewFlipper;
    protected MainModule mainModule;
    protected DrModule drModule;
    protected WeightModule weightModule;
    protected WelcomeModule welcomeModule;
    protected PrivacyPolicyModule privacyPolicyModule;
    protected CalendarModule calendarModule;
    protected SettingsModule settingsModule;
    protected MoreModule moreModule;
    protected FirstSettingModule firstSettingModule;
    protected ReminderModule reminderModule;
    /**
     * Pending Dropbox action across the OAuth round trip: 1 export, 2 import, 0 none. It is set
     * just before the login flow starts and consumed by initAndLoadData once onResume finds a
     * credential, which then resets it to 0.
     */
    protected int dropbox = 0;
    /**
     * Success and error dialogs of the latest export or import, rebuilt before each run and shown
     * from its callbacks; static so the callbacks and onPause reach the same instances. The
     * permission handler also stores its one-time settings prompt in popupdialog.
     */
    public static AlertDialog popupdialog;
    public static AlertDialog errorpopup;
    /**
     * Set when the graphical view returns with request code 9999; loadFirstView then rebuilds the
     * calendar instead of the usual start screen and clears it.
     */
    boolean graphRet;
    /**
     * Set when Dropbox linking starts or a Dropbox result arrives; loadFirstView then rebuilds the
     * settings data screen and clears it.
     */
    boolean dropRet;
    /**
     * Both permission codes make onRequestPermissionsResult call Settings.resetReminders; only the
     * notification code can show the app-settings prompt.
     */
    public static final int REQUEST_POST_NOTIFICATION = 256;
    public static final int SCHEDULE_EXACT_ALARM = 257;

    /**
     * Lets any code, the modules included, choose which module receives menu, back and reminder
     * calls.
     */
    public static void setCurrentModule(Module currentModule) {
        MainActivity.currentModule = currentModule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics custom keys carry the stored username and email, read from preferences
        // before any layout is set.
        FirebaseCrashlytics.getInstance().setCustomKey("userdata_username", Settings.getChoosenPrefString(this, "USERDATA_USERNAME"));
        FirebaseCrashlytics.getInstance().setCustomKey("userdata_email", Settings.getChoosenPrefString(this, "USERDATA_EMAIL"));

        // onStart replaces this content with activity_main on every start, and that layout holds
        // the flipper.
        setContentView(R.layout.main);

        graphRet = false;
        dropRet = false;
        // Installs the global font interceptor; it acts on views inflated through the context
        // wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("SourceSansPro-Light.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Sign in to Google Drive so the data can be saved automatically
        if (Settings.getChoosenPrefBool(this, "AUTOSAVE")) {
            // The sign-in result comes back to onActivityResult under the autosave code, which
            // exports without success or error dialogs.
            DriveHelper.signIn(this, REQUEST_CODE_DRIVE_EXPORT_DATA_AUTOSAVE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes every inflation through ViewPump, so the interceptor
        // set up in onCreate can apply the default font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Layout, flipper and modules are rebuilt here because onStop removes the views and drops
        // the flipper and every module. The flipper must exist before initModules, since each
        // module constructor receives it.
        setContentView(R.layout.activity_main);
        initViewFlipper();
        initModules();

        // The tracker is set before loadFirstView because the screens it opens report their names
        // through Settings, as loadPassword does.
        analytics = FirebaseAnalytics.getInstance(this);
        Settings.setTracker(analytics);
        // Flurry is built on every start with verbose logging and the key from the FLURRY_APIKEY
        // string.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withLogLevel(Log.VERBOSE)
                .build(this, this.getString(R.string.FLURRY_APIKEY));
        loadFirstView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the new reminder and message extras
        // instead of those of the launching intent.
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored credential means Dropbox is already linked. Without one, Auth may hold one just
        // returned by the login started in dropboxExport or dropboxImport; it is saved as its
        // serialized text. Either way initAndLoadData builds the client and runs any pending
        // action.
        SharedPreferences prefs = getSharedPreferences("dropbox", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("credential", null);
        if (accessToken == null) {
            DbxCredential cred = Auth.getDbxCredential();
            if (cred != null) {
                String accessSecret = cred.toString();
                prefs.edit().putString("credential", accessSecret).apply();
                initAndLoadData(cred);
            }
        } else {
            try {
                DbxCredential cr = DbxCredential.Reader.readFully(accessToken);
                initAndLoadData(cr);
            } catch (
                    JsonReadException e) {
                // Stored text that no longer parses throws here, ending the resume with an
                // unchecked exception rather than starting a new link.
                throw new IllegalStateException("Credential data corrupted: " + e.getMessage());
            }
        }
        // The Dropbox user id goes into the same preferences, written only when Auth reports one
        // that differs from the stored value.
        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
        // Settings learns that the activity is visible and which calendar module is live; onPause
        // clears the visibility flag.
        Settings.setMainActivityIsOnScreen(true);
        Settings.setCalendarModule(calendarModule);
        loadReminders(getIntent());
        // Removing the extra after handling keeps the same reminder from being processed again
        // when this intent is read on a later resume.
        getIntent().removeExtra("REMINDERTYPE");
        // A "message" extra is shown as an alert, with "hiddenmsg" as an optional link opened from
        // it; showIntentMessageInAlertView swaps in an empty intent only when that link is usable.
        if (getIntent().getStringExtra("message") != null) {
            String message = getIntent().getStringExtra("message");
            String hiddenMessage = getIntent().getStringExtra("hiddenmsg");
            Log.d("IntentMessages", "message: " + message + " hiddenMessage: " + hiddenMessage);
            if (message != null)
                showIntentMessageInAlertView(message, hiddenMessage);
        }
    }

    /**
     * Builds the shared Dropbox client from the credential, then runs the export or import that
     * was waiting on the login; with dropbox at 0 it only builds the client.
     */
    private void initAndLoadData(DbxCredential cred) {
        DropboxClientFactory.init(cred);
        if (dropbox == 1) {
            dropboxExport();
        } else if (dropbox == 2) {
            dropboxImport();
        }
        dropbox = 0;
    }

    /**
     * Passes the intent and the current module to Settings.reminder; while the password screen
     * shows, that module can still be null.
     */
    public void loadReminders(Intent intent) {
        Settings.reminder(this, intent, currentModule);
    }

    /**
     * Shows the password screen without changing currentModule, so until a correct password is
     * entered the menu and back handlers see whatever module was current before, which is null
     * after onStop.
     */
    protected void loadPassword() {

        // The PASSWORD integer resource is the flipper child index of the password screen.
        this.viewFlipper.setDisplayedChild(this.getResources().getInteger(R.integer.PASSWORD));
        Settings.trackerSetScreenName(this, getString(R.string.LD247));
        Settings.flurryScreenView(getString(R.string.LD247));
        this.viewFlipper.getCurrentView().findViewById(R.id.login).setOnClickListener(v -> {

            String pw = ((EditText) this.viewFlipper.getCurrentView().findViewById(R.id.pwflogin)).getText().toString();
            // Plain string equality with the stored password: a match makes mainModule current and
            // loads its first screen, a mismatch shows an alert whose one button only closes it.
            if (pw.equals(Settings.getPassword(this))) {
                currentModule = MainActivity.this.mainModule;
                MainActivity.this.mainModule.loadFirstScreen();
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setMessage(R.string.LD255)
                        .setNegativeButton(R.string.LD072, (dialog, which) -> {
                        });
                AlertDialog alert = build.create();
                alert.show();
            }
        });
    }

    /**
     * Chooses the start screen. First use or a raised version code goes through the welcome flow
     * unless a password is set; first use starts on the consent screen until the user agrees. A
     * set password always shows the password screen first. After an activity result, the
     * graphical calendar or the settings data screen is rebuilt instead.
     */
    protected void loadFirstView() {
        if (Settings.getFirstUse(this) || Settings.getVersionCode(this) < Settings.getCurrentVersionCode(this)) {
            if (Settings.getPassword(this).isEmpty()) {
                // welcomeModule stays current unless a branch below replaces it; the 2.0 welcome
                // screen keeps it.
                currentModule = this.welcomeModule;

                if (Settings.getFirstUse(this) == true) {
                    // On first use the consent screen comes first until the
                    // hn_user_agreed_privacy_screen preference is true; privacyPolicyModule then
                    // hands over to welcomeModule through the chain built in initModules.
                    if (!Settings.getChoosenPrefBool(this, "hn_user_agreed_privacy_screen")) {
                        currentModule = this.privacyPolicyModule;
                        privacyPolicyModule.loadFirstScreen();
                    } else {
                        welcomeModule.loadFirstScreen();
                    }
                } //--- Go to the new 2.0 welcome screen only if the stored version code of the locale is older
                else
                    if ((getString(R.string.locale).equals("en") && Settings.getVersionCode(this) < 7)
                            || (getString(R.string.locale).equals("de") && Settings.getVersionCode(this) < 8)
                            || (getString(R.string.locale).equals("es") && Settings.getVersionCode(this) < 11)) {
                        // Reached on a later start with a raised version code. Example: locale
                        // "de" with stored code 7 gives 7 < 8 and shows this screen; "de" with
                        // stored code 9, or a locale other than the three listed, goes to the main
                        // screen.
                        welcomeModule.loadWelcomeScren2_0();
                    } else {
                        currentModule = this.mainModule;
                        mainModule.loadFirstScreen();
                    }
            } else {
                // A set password takes precedence over the welcome flow, even after a version
                // upgrade.
                loadPassword();
            }
        } else {
            if (graphRet) {
                currentModule = this.calendarModule;

                // Request code 9999 removed every view, so the main screen is inflated as the
                // first child and MAINSCREEN recorded in displayedChild before the calendar is
                // placed on top; the list is created when the flipper has none.
                LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (this.viewFlipper.displayedChild == null)
                    this.viewFlipper.displayedChild = new ArrayList();
                this.viewFlipper.addView(li.inflate(R.layout.main, null));
                this.viewFlipper.displayedChild.add(this.getResources().getInteger(R.integer.MAINSCREEN));

                // With IC5_FAMILYPLANNER chosen, the calendar layout is inflated here and drawn by
                // loadGraphicalViews; otherwise loadFirstScreen builds the calendar screen itself.
                if (Settings.isChoosenPref(this, "IC5_FAMILYPLANNER")) {
                    this.viewFlipper.addView(li.inflate(R.layout.calendar, null));
                    this.viewFlipper.displayedChild.add(
                            this.getResources().getInteger(R.integer.CALENDARSCREEN));
                    calendarModule.loadGraphicalViews();
                } else {
                    calendarModule.loadFirstScreen();
                }
                // Cleared so the next start takes the normal path.
                graphRet = false;
            } else if (dropRet) {
                // Same main-then-child stacking as the calendar branch, with the settings layout
                // on top and its data screen loaded; dropRet is cleared afterwards.
                LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (this.viewFlipper.displayedChild == null)
                    this.viewFlipper.displayedChild = new ArrayList();
                this.viewFlipper.addView(li.inflate(R.layout.main, null));
                this.viewFlipper.displayedChild.add(this.getResources().getInteger(R.integer.MAINSCREEN));
                this.viewFlipper.addView(li.inflate(R.layout.settings, null));
                this.viewFlipper.displayedChild.add(this.getResources().getInteger(R.integer.SETTINGSCREEN));
                currentModule = this.settingsModule;
                ((SettingsModule) currentModule).loadDataScreen();
                dropRet = false;
            } else {


                // Normal start: the main screen, or the password screen when a password is set.
                if (Settings.getPassword(this).isEmpty()) {
                    currentModule = this.mainModule;
                    mainModule.loadFirstScreen();
                } else {
                    loadPassword();
                }
            }
        }
    }

    /**
     * Creates every module over the same activity, flipper and action bar, then sets their
     * cross-references; onStop repeats each of these setter calls with null. The first-use chain
     * runs privacy policy, welcome, first settings, then main.
     */
    protected void initModules() {
        this.welcomeModule = new WelcomeModule(this, this.viewFlipper, this.getSupportActionBar());
        this.privacyPolicyModule = new PrivacyPolicyModule(this, this.viewFlipper, this.getSupportActionBar());
        this.firstSettingModule = new FirstSettingModule(this, this.viewFlipper, this.getSupportActionBar());
        this.mainModule = new MainModule(this, this.viewFlipper, this.getSupportActionBar());
        this.weightModule = new WeightModule(this, this.viewFlipper, this.getSupportActionBar());
        this.reminderModule = new ReminderModule(this, this.viewFlipper, this.getSupportActionBar());
        this.calendarModule = new CalendarModule(this, this.viewFlipper, this.getSupportActionBar());
        this.settingsModule = new SettingsModule(this, this.viewFlipper, this.getSupportActionBar());
        this.moreModule = new MoreModule(this, this.viewFlipper, this.getSupportActionBar());
        this.drModule = new DrModule(this, this.viewFlipper, this.getSupportActionBar());

        //REFERENCE eltárolt referenciák bontása vagy létrehozása
        this.settingsModule.setMainModule(mainModule);
        this.settingsModule.setMoreModule(moreModule);
        this.settingsModule.setDrModule(drModule);
        this.settingsModule.setCalendarModule(calendarModule);

        this.privacyPolicyModule.setNextModule(welcomeModule);
        this.welcomeModule.setNextModule(firstSettingModule);
        this.firstSettingModule.setNextModule(mainModule);

        // mainModule gets references to the six screen modules it can reach: weight, reminder,
        // calendar, settings, more and the Dr module.
        this.mainModule.setWeightModule(this.weightModule);
        this.mainModule.setReminderModule(this.reminderModule);
        this.mainModule.setCalendarModule(this.calendarModule);
        this.mainModule.setSettingsModule(this.settingsModule);
        this.mainModule.setMoreModule(this.moreModule);
        this.mainModule.setDrModule(this.drModule);

        this.moreModule.setMainModule(this.mainModule);
        this.moreModule.setSettingsModule(this.settingsModule);
        this.moreModule.setDrModule(this.drModule);


        this.weightModule.setMainModule(mainModule);
        this.weightModule.setSettingsModule(settingsModule);
        this.weightModule.setMoreModule(moreModule);
        this.weightModule.setDrModule(drModule);


        this.reminderModule.setMainModule(this.mainModule);

        this.reminderModule.setSettingsModule(this.settingsModule);
        this.reminderModule.setMoreModule(this.moreModule);
        this.reminderModule.setDrModule(this.drModule);

        this.calendarModule.setMainModule(this.mainModule);

        this.calendarModule.setSettingsModule(this.settingsModule);
        this.calendarModule.setMoreModule(this.moreModule);
        this.calendarModule.setDrModule(this.drModule);
        this.drModule.setMainModule(mainModule);
        this.drModule.setMoreModule(moreModule);
        this.drModule.setSettingsModule(settingsModule);
    }


    /**
     * Every setter called in initModules is repeated here with null, the dialogs of the reminder
     * and calendar modules are closed, and all modules and the flipper are dropped; onStart
     * rebuilds them. A reference added in initModules without its null call here would outlive
     * this teardown.
     */
    protected void onStop() {
        super.onStop();
        //REFERENCE hivatkozások bontása
        this.settingsModule.setMainModule(null);
        this.settingsModule.setMoreModule(null);
        this.settingsModule.setDrModule(null);
        this.settingsModule.setCalendarModule(null);


        this.privacyPolicyModule.setNextModule(null);
        this.welcomeModule.setNextModule(null);
        this.firstSettingModule.setNextModule(null);

        this.mainModule.setWeightModule(null);
        this.mainModule.setReminderModule(null);
        this.mainModule.setCalendarModule(null);
        this.mainModule.setSettingsModule(null);
        this.mainModule.setMoreModule(null);
        this.mainModule.setDrModule(null);

        this.moreModule.setMainModule(null);
        this.moreModule.setSettingsModule(null);
        this.moreModule.setDrModule(null);

        this.weightModule.setMainModule(null);
        this.weightModule.setSettingsModule(null);

        this.weightModule.setMoreModule(null);
        this.weightModule.setDrModule(null);

        this.reminderModule.setMainModule(null);
        this.reminderModule.setSettingsModule(null);
        this.reminderModule.setMoreModule(null);
        // Open dialogs are dismissed and cleared while the module is still referenced, since
        // nothing can reach them once it is dropped.
        if (reminderModule.getDialog() != null) {
            reminderModule.getDialog().dismiss();
            reminderModule.setDialog(null);
        }
        if (reminderModule.getDialog_float() != null) {
            reminderModule.getDialog_float().dismiss();
            reminderModule.setDialog_float(null);
        }
        this.reminderModule.setDrModule(null);

        this.calendarModule.setMainModule(null);

        this.calendarModule.setSettingsModule(null);
        this.calendarModule.setMoreModule(null);
        if (calendarModule.getDialog() != null) {
            calendarModule.getDialog().dismiss();
            calendarModule.setDialog(null);
        }
        if (calendarModule.getDialog_float() != null) {
            calendarModule.getDialog_float().dismiss();
            calendarModule.setDialog_float(null);
        }
        this.calendarModule.setDrModule(null);
        this.drModule.setMainModule(null);
        this.drModule.setMoreModule(null);
        this.drModule.setSettingsModule(null);

        this.calendarModule = null;
        currentModule = null;
        // The receiver is unregistered while firstSettingModule is still referenced, just before
        // the reference is cleared.
        this.firstSettingModule.unregisterreceiver();
        this.firstSettingModule = null;
        this.mainModule = null;
        this.moreModule = null;
        this.reminderModule = null;
        this.settingsModule = null;
        this.weightModule = null;
        this.welcomeModule = null;
        this.drModule = null;

        // Views are detached before the flipper reference is dropped; the database connection is
        // closed last.
        this.viewFlipper.removeAllViews();
        this.viewFlipper = null;
        DbHelper.closeConnection(this);
    }


    /**
     * With no in and out animations, setDisplayedChild switches screens instantly.
     */
    protected void initViewFlipper() {
        this.viewFlipper = (CustomViewFlipper) this.findViewById(R.id.viewFlipper);
        this.viewFlipper.setInAnimation(null);
        this.viewFlipper.setOutAnimation(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // currentModule is null after onStop and on the password screen; the NullPointerException
        // is caught and false is returned, so no menu is shown.
        try {
            return currentModule.onCreateOptionsMenu(menu, this.getMenuInflater());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The module reports whether it handled the item; with no module nothing is handled.
        if (this.currentModule != null)
            return currentModule.onOptionsItemSelected(item);
        return false;
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_POST_NOTIFICATION) {

            // The app-details prompt shows at most once: HIBERNATION_POPUP is set as soon as it is
            // shown, whatever the grant result. Its only button closes it and opens the system
            // settings page for this package.
            if (!Settings.getChoosenPrefBool(MainActivity.this, "HIBERNATION_POPUP")) {
                // Point the user to the app details settings, only once
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.LD559)
                        .setPositiveButton(R.string.LD072, (dialogInterface, id) -> {
                            dialogInterface.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(),
                                    null);
                            intent.setData(uri);
                            startActivity(intent);
                        });
                builder.setCancelable(false);
                popupdialog = builder.create();
                popupdialog.show();

                Settings.setChoosenPrefBool(MainActivity.this, "HIBERNATION_POPUP", true);
            }
        }

        // After either permission result the reminders are reset through Settings.
        if (Arrays.asList(REQUEST_POST_NOTIFICATION, SCHEDULE_EXACT_ALARM).contains(requestCode))
            Settings.resetReminders(this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three Drive branches build the same client: an OAuth2 credential for the signed-in
        // account with the drive.file and drive.appdata scopes, a Drive service named after the
        // app, and a DriveServiceHelper. resultCode is not checked for export, and a cancelled or
        // failed sign-in fails the task, so its failure listener shows the alert.
        if (requestCode == REQUEST_CODE_DRIVE_EXPORT_DATA) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            getAccountTask.addOnSuccessListener(googleAccount -> {
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.appdata"}));
                credential.setSelectedAccount(googleAccount.getAccount());
                Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                DriveServiceHelper helper = new DriveServiceHelper(googleDriveService);
                driveExportV2(helper, true);
            }).addOnFailureListener(e -> {
                Settings.alertDialog(this, R.string.LD552, (dialog, which) -> {
                });
            });
        }

        // The autosave export runs without result dialogs; on sign-in failure the alert's button
        // turns AUTOSAVE off and unticks the autosave checkbox when it is on screen.
        if (requestCode == REQUEST_CODE_DRIVE_EXPORT_DATA_AUTOSAVE) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            getAccountTask.addOnSuccessListener(googleAccount -> {
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.appdata"}));
                credential.setSelectedAccount(googleAccount.getAccount());
                Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                DriveServiceHelper helper = new DriveServiceHelper(googleDriveService);
                driveExportV2(helper, false);
            }).addOnFailureListener(e -> Settings.alertDialog(this, R.string.LD552, (dialog, which) -> {
                Settings.setChoosenPrefBool(this, "AUTOSAVE", false);
                CheckBox box = findViewById(R.id.autosave);
                if (box != null)
                    box.setChecked(false);
            }));
        }
        // Import needs both RESULT_OK and result data; otherwise nothing happens.
        if (requestCode == REQUEST_CODE_DRIVE_IMPORT_DATA
                && resultCode == RESULT_OK) {
            if (data != null) {
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                getAccountTask.addOnSuccessListener(googleAccount -> {
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.appdata"}));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                            .setApplicationName(getString(R.string.app_name))
                            .build();
                    DriveServiceHelper helper = new DriveServiceHelper(googleDriveService);
                    driveImportV2(helper);
                }).addOnFailureListener(e -> {
                    Settings.alertDialog(this, R.string.LD552, (dialog, which) -> {
                    });
                });
            }
        }
        // 9999 marks a return from the graphical view, and loadFirstView then reopens the
        // calendar: in the next onStart, or at once when onStart has already run (current
        // Android delivers the result after onStart).
        if (requestCode == 9999) {
            graphRet = true;
            if (viewFlipper != null) {
                // Views are removed first because loadFirstView adds the main screen and the
                // calendar again.
                viewFlipper.removeAllViews();
                loadFirstView();
            }
        }
        // Request codes 1 and 2 stand for Dropbox export and import: on RESULT_OK the matching
        // action runs. dropRet is set either way, so the next loadFirstView rebuilds the settings
        // data screen.
        if (requestCode == 1 || requestCode == 2) {
            dropRet = true;
            if (resultCode == RESULT_OK) {
                if (requestCode == 1)
                    dropboxExport();
                else
                    dropboxImport();
            } else {
                Log.d("DROPBOX", "Link failed or was cancelled by the user.");
            }
        }
    }

    /**
     * Checks only that a serialized credential is stored, not that it is still accepted.
     */
    private boolean hasToken() {
        SharedPreferences prefs = getSharedPreferences("dropbox", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("credential", null);
        return accessToken != null;
    }

    /**
     * Eight settings joined by seven tabs, in the order importUserData reads p[0] to p[7], with no
     * line ending.
     */
    protected String getUserSettingsInCSV() {
        String csv = "";
        csv += Settings.getHeight(this) + "\t";
        csv += Settings.getPeriodlength(this) + "\t";
        csv += Settings.getUnit(this) + "\t";
        csv += Settings.getDrops(this) + "\t";
        csv += (Settings.getPeriodStat(this)) + "\t";
        csv += Settings.getLuteal(this) + "\t";
        csv += Settings.getFirstDay(this) + "\t";
        csv += Settings.getRingtone(this);

        return csv;
    }

    /**
     * One row per stored entry: 26 tab-separated fields in the order importCalendarData reads p[0]
     * to p[25], each row ending in "\r\n".
     */
    protected String getCalendarDataInCSV() {

        StringBuilder csv = new StringBuilder();

        List<CalendarEntryModel> records = DbHelper.getEntriesWhere(this, "1");
        for (CalendarEntryModel record : records) {
            csv.append(record.getRegdate());
            csv.append("\t");
            csv.append(record.getWeight());
            csv.append("\t");
            csv.append(record.getFirstday());
            csv.append("\t");
            csv.append(record.getPill());
            csv.append("\t");
            // CRLF in a comment becomes LF and tabs become spaces, so comment text can neither
            // start a new row nor shift the fields after it.
            csv.append((record.getCmt().replace("\r\n", "\n")).replace("\t", " "));
            csv.append("\t");
            csv.append(record.getBleed());
            csv.append("\t");
            csv.append(record.getClot());
            csv.append("\t");
            csv.append(record.getColor());
            csv.append("\t");
            csv.append(record.getPain());
            csv.append("\t");
            csv.append(record.getSmell());
            csv.append("\t");
            csv.append(record.getOther_pill());
            csv.append("\t");
            csv.append(record.getIntercourse());
            csv.append("\t");
            csv.append(record.getOvulation());
            csv.append("\t");
            csv.append(record.getTemperature());
            csv.append("\t");
            csv.append(record.getOtherSymptoms());
            csv.append("\t");
            csv.append(record.getMoods());
            csv.append("\t");
            csv.append(record.getSkinProblems());
            csv.append("\t");
            csv.append(record.getAssets());

            csv.append("\t");
            csv.append(record.getFlowSymptoms().getAmount());
            csv.append("\t");
            csv.append(record.getFlowSymptoms().getConsistency());
            csv.append("\t");
            csv.append(record.getFlowSymptoms().getFcolor());
            csv.append("\t");
            csv.append(record.getFlowSymptoms().getFsmell());

            csv.append("\t");
            csv.append(record.getVaginalSymptoms().getVpain());
            csv.append("\t");
            csv.append(record.getVaginalSymptoms().getInfection());
            csv.append("\t");
            csv.append(record.getVaginalSymptoms().getDryness());
            csv.append("\t");
            csv.append(record.getVaginalSymptoms().getItching());

            csv.append("\r\n");
        }
        return csv.toString();
    }

    /**
     * With a stored credential, uploads the JSON from IOSdataStructure.getData as LadysDiary.json
     * behind a spinner the user cannot cancel. Without one, it records export as pending and
     * starts the Dropbox OAuth PKCE login; onResume then finds the new credential and
     * initAndLoadData calls this method again.
     */
    public void dropboxExport() {
        if (hasToken()) {
            Log.d("DROPBOX", "Already have an account linked.");
            try {
                final ProgressDialog pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setIndeterminate(true);
                pd.setMessage(this.getString(R.string.LD077));
                pd.setCancelable(false);
                pd.setProgress(0);
                pd.show();

                // Both result dialogs are built before the task starts, so the callbacks only show
                // them, on the UI thread.
                AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
                messageBuilder.setTitle(this.getString(R.string.LD173));
                messageBuilder.setMessage(this.getString(R.string.LD174));
                messageBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                popupdialog = messageBuilder.create();
                messageBuilder = new AlertDialog.Builder(this);
                messageBuilder.setTitle(this.getString(R.string.LD390));
                messageBuilder.setMessage(this.getString(R.string.LD518));
                messageBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                errorpopup = messageBuilder.create();

                new ExportDataTask(this, DropboxClientFactory.getClient(), new ExportDataTask.Callback() {

                    @Override
                    public void onUploadComplete(FileMetadata result) {
                        pd.setProgress(100);
                        pd.dismiss();
                        runOnUiThread(() -> popupdialog.show());
                    }

                    @Override
                    public void onError(Exception e) {
                        pd.dismiss();
                        runOnUiThread(() -> errorpopup.show());
                    }
                }).execute(IOSdataStructure.getData(this).toString(), "", "LadysDiary.json");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dropRet = true;
            dropbox = 1;
            // The app key is the DBX_ID string with its "db-" prefix removed; the empty list
            // passes no extra scopes.
            Auth.startOAuth2PKCE(this, this.getString(R.string.DBX_ID).replace("db-",""), DropboxRequestConfigFactory.getRequestConfig(), Arrays.asList());
        }
    }

    /**
     * Restores from Dropbox. It fetches LadysDiary.json for IOSdataStructure; if that fetch fails
     * it fetches the settings file ladysexp2.csv, and on success the calendar file ladysexp1.csv;
     * if the settings fetch fails it fetches ladiesdiary_entries.json as an array of entries.
     * Without a credential it marks import as pending and starts the login, as dropboxExport does.
     */
    public void dropboxImport() {
        if (hasToken()) {
            Log.d("DROPBOX", "Already have an account linked.");
            try {
                // The import's spinner and dialogs replace any left in the static fields by an
                // earlier run.
                final ProgressDialog pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setIndeterminate(true);
                pd.setMessage(this.getString(R.string.LD078));
                pd.setCancelable(false);
                pd.setProgress(0);
                pd.show();
                AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
                messageBuilder.setTitle(this.getString(R.string.LD176));
                messageBuilder.setMessage(this.getString(R.string.LD177));
                messageBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                popupdialog = messageBuilder.create();
                messageBuilder = new AlertDialog.Builder(this);
                messageBuilder.setTitle(this.getString(R.string.LD390));
                messageBuilder.setMessage(this.getString(R.string.LD524));
                messageBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                errorpopup = messageBuilder.create();

                // One-element arrays let the nested anonymous callbacks store results, since
                // captured locals must be effectively final.
                final String[] calendarCsv = {new String()};
                final String[] userCsv = {new String()};

                new ImportDataTask(this, DropboxClientFactory.getClient(), new ImportDataTask.Callback() {
                    @Override
                    public void onImportComplete(Context context, String result) {
                        //--- import IOS json data
                        try {
                            // A text that is not a JSON object, or a ParseException from setData,
                            // records the exception and shows the error dialog; a downloaded but
                            // unreadable file does not lead to the older formats.
                            IOSdataStructure.setData(context, new JSONObject(result));
                            pd.setProgress(100);
                            pd.dismiss();
                            runOnUiThread(() -> popupdialog.show());
                        } catch (JSONException e) {
                            if (e.getMessage() != null)
                                FirebaseCrashlytics.getInstance().recordException(e);
                            pd.dismiss();
                            runOnUiThread(() -> errorpopup.show());
                            e.printStackTrace();
                        } catch (ParseException e) {
                            if (e.getMessage() != null)
                                FirebaseCrashlytics.getInstance().recordException(e);
                            pd.dismiss();
                            runOnUiThread(() -> errorpopup.show());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        //--- if IOS import failed, try to import android version1 export
                        new ImportDataTask(MainActivity.this, DropboxClientFactory.getClient(), new ImportDataTask.Callback() {
                            @Override
                            public void onImportComplete(Context context, String result) {
                                //--- import version1 exported user data
                                userCsv[0] = result;
                                // The spinner is indeterminate, so progress values set on it are
                                // not displayed.
                                pd.setProgress(20);
                                //--- import version1 exported android calendar data
                                new ImportDataTask(context, DropboxClientFactory.getClient(), new ImportDataTask.Callback() {
                                    @Override
                                    public void onImportComplete(Context context, String result) {
                                        calendarCsv[0] = result;
                                        // Calendar rows are added before the settings are applied;
                                        // importUserData ignores a settings text that does not
                                        // split into exactly eight fields.
                                        importCalendarData(calendarCsv[0]);
                                        importUserData(userCsv[0]);
                                        pd.setProgress(100);
                                        pd.dismiss();
                                        runOnUiThread(() -> popupdialog.show());

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // If the calendar file cannot be fetched, the settings
                                        // already held in userCsv are not applied.
                                        if (e.getMessage() != null)
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        pd.dismiss();
                                        runOnUiThread(() -> errorpopup.show());
                                    }
                                }).execute("", "ladysexp1.csv");
                            }

                            @Override
                            public void onError(Exception e) {
                                //---if android CSV import fails, import android version2 json exported data
                                new ImportDataTask(MainActivity.this, DropboxClientFactory.getClient(), new ImportDataTask.Callback() {
                                    // Last fallback: each array element is read with
                                    // DbHelper.parseOldJSONexport.
                                    @Override
                                    public void onImportComplete(Context context, String result) {
                                        try {
                                            JSONArray json = new JSONArray(result);
                                            ArrayList<CalendarEntryModel> es = new ArrayList<CalendarEntryModel>();
                                            // Existing entries are deleted only after the whole
                                            // array has parsed. Entries that fail to parse, such
                                            // as one missing a key, are skipped, so the store then
                                            // holds just the readable ones.
                                            for (int z = 0; z < json.length(); z++) {
                                                try {
                                                    es.add(DbHelper.parseOldJSONexport(json.getJSONObject(z)));
                                                    Log.d("DROPBOX", "A RECORD IMPORTED");
                                                } catch (JSONException | RuntimeException ex) {
                                                    Log.d("Entry import", "Failed");
                                                    ex.getLocalizedMessage();
                                                }

                                            }
                                            // With an array in which no entry could be read, the
                                            // stored entries are still deleted and nothing is
                                            // added, leaving the store empty.
                                            CalendarEntryModel.deleteAllData(context);
                                            CalendarEntryModel.addAll(context, es);
                                            pd.setProgress(100);
                                            pd.dismiss();
                                            runOnUiThread(() -> popupdialog.show());
                                        } catch (JSONException e) {
                                            if (e.getMessage() != null)
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            pd.dismiss();
                                            runOnUiThread(() -> errorpopup.show());
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        if (e.getMessage() != null)
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        pd.dismiss();
                                        runOnUiThread(() -> errorpopup.show());
                                    }
                                }).execute("", "ladiesdiary_entries.json");
                            }
                        }).execute("", "ladysexp2.csv");
                    }
                }).execute("", "LadysDiary.json");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dropbox = 2;
            dropRet = true;
            Auth.startOAuth2PKCE(this, this.getString(R.string.DBX_ID).replace("db-",""), DropboxRequestConfigFactory.getRequestConfig(), Arrays.asList());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static dialogs are dismissed so none stays attached to a window that is going away.
        if (popupdialog != null)
            popupdialog.dismiss();
        if (errorpopup != null)
            errorpopup.dismiss();
        Settings.setMainActivityIsOnScreen(false);
    }

    @Override
    public void onBackPressed() {
        // goBack returns true when the module handled the press; with no module, or an unhandled
        // press, the default behaviour runs.
        if (currentModule == null || !currentModule.goBack())
            super.onBackPressed();
    }


    /**
     * Shows a pushed message whose OK button opens hiddenMessage as a link when it is non-empty
     * and not "none". Only then does the dialog get a second button that just closes it, and the
     * activity's intent is replaced with an empty one so the message does not come back on the
     * next resume.
     */
    public void showIntentMessageInAlertView(String message, final String hiddenMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // The accept is reported to both Flurry and the analytics tracker through Settings
            // before the link opens.
            if (hiddenMessage != null && !hiddenMessage.isEmpty() && !hiddenMessage.equals("none")) {
                dialog.dismiss();
                Settings.flurryLogEvent("Accept remote message", "fromAlert", "YES", "", 1);
                Settings.trackerSendEvent("Accept remote message", "fromAlert", "YES", 1);

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(hiddenMessage));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, only the URI and the BROWSABLE category
                // choose the app that opens it.
                i.setComponent(null);
                i.setSelector(null);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // NEW_TASK is required because the start goes through the base context, not the
                // activity; NO_HISTORY keeps the opened screen out of the back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // A link no installed app can open is only logged.
                    getBaseContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("HN ERROR", "Hiddenmessage Activity not found");
                }
            }
        });
        if (hiddenMessage != null && !hiddenMessage.isEmpty() && !hiddenMessage.equals("none")) {
            alertDialog.setNegativeButton(R.string.LD028, null);
            MainActivity.this.setIntent(new Intent());
        }

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Applies a settings text in the layout of getUserSettingsInCSV. Anything but exactly eight
     * tab-separated fields is ignored; a number that fails to parse throws NumberFormatException
     * after the earlier fields are already stored. Example: "165.0\t28\t0\t5\ttrue\t14\t2\t3\n"
     * sets height 165.0 through ringtone 3, once the trailing "\n" is stripped from the last
     * field.
     */
    public void importUserData(String s) {
        String[] p = s.split("\t");
        if (p.length == 8) {
            Settings.setHeight(this, Float.valueOf(p[0]));
            Settings.setPeriodlength(this, Integer.valueOf(p[1]));
            Settings.setUnit(this, Integer.valueOf(p[2]));
            Settings.setDrops(this, Integer.valueOf(p[3]));
            Settings.setPeriodStat(this, Boolean.valueOf(p[4]));
            Settings.setLuteal(this, Integer.valueOf(p[5]));
            Settings.setFirstDay(this, Long.valueOf(p[6]));
            Settings.setRingtone(this, Integer.valueOf(p[7].replace("\r\n", "").replace("\n", "")));

            Log.d("DROPBOX", "PREFS IMPORTED");
        }
    }


    /**
     * Parses rows written by getCalendarDataInCSV. Splitting on "\r\n" plus a date consumes the
     * date of every row but the first, so the dates that start a row are collected separately and
     * matched by position, and p[0] is never read. Example: "2020-01-02\t55.0\t…\r\n2020-01-03\t56.0\t…"
     * gives entries "2020-01-02\t55.0\t…" and "\t56.0\t…", with dates [2020-01-02, 2020-01-03]. An
     * empty file has no row.
     */
    public void importCalendarData(String s) {
        ArrayList<CalendarEntryModel> es = new ArrayList<CalendarEntryModel>();
        String[] entries = s.split("\r\n\\d{4}-\\d{2}-\\d{2}");
        Pattern pattern = Pattern.compile("(?:^|\r\n)(\\d{4}-\\d{2}-\\d{2})");
        Matcher matcher = pattern.matcher(s);
        ArrayList<String> dates = new ArrayList<String>();
        while (matcher.find()) {
            dates.add(matcher.group(1));
        }
        // c always equals i, so dates.get(c) is the date of the row being read.
        int c = -1;
        for (int i = 0; i < dates.size(); i++) {
            String[] p = entries[i].split("\t");
            c++;
            CalendarEntryModel e = new CalendarEntryModel();
            e.setRegdate(dates.get(c));
            // p[1] to p[8] are required: a missing one throws ArrayIndexOutOfBoundsException and a
            // bad number NumberFormatException, neither caught here, so the method ends before
            // addAll and nothing from the text is saved.
            e.setWeight(Double.valueOf(p[1]));
            e.setFirstday(Integer.valueOf(p[2]));
            e.setPill(Integer.valueOf(p[3]));
            e.setCmt(p[4]);
            if (!p[5].equals("null"))       //--- a literal null leaves the bleed value unset
                e.setBleed(Integer.valueOf(p[5]));
            e.setClot(Integer.valueOf(p[6]));
            e.setColor(Integer.valueOf(p[7]));
            e.setPain(Integer.valueOf(p[8]));

            // From p[9] on, fields are optional: a shorter row stops at the first missing index
            // and keeps what is already set. Example: a row of 14 fields sets smell through
            // temperature, then p[14] is out of range and the symptom arrays, flow and vaginal
            // symptoms stay unset. A bad JSON array is printed and the entry is still added.
            try {
                e.setSmell(Integer.valueOf(p[9]));
                if (!p[10].equals("null")) {
                    e.setOther_pill(p[10]);
                } else {
                    e.setOther_pill(null);
                }
                e.setIntercourse(Integer.valueOf(p[11]));
                e.setOvulation(Integer.valueOf(p[12]));
                e.setTemperature(Float.valueOf(p[13]));
                e.setOtherSymptoms(new JSONArray(p[14]));
                e.setMoods(new JSONArray(p[15]));
                e.setSkinProblems(new JSONArray(p[16]));
                e.setAssets(new JSONArray(p[17]));
                // Flow and vaginal values go through enum valueOf on the stored names; an unknown
                // name throws IllegalArgumentException, which these catches do not cover. The last
                // row keeps its final "\r\n" because the split only cuts where a date follows, so
                // it is removed from p[25].
                e.setFlowSymptoms(new FlowSymptom(dates.get(c), FlowAmmount.valueOf(p[18]), FlowConsistency.valueOf(p[19]), FlowColor.valueOf(p[20]), FlowOdour.valueOf(p[21])));
                e.setVaginalSymptoms(new VaginalSymptom(dates.get(c), VaginalPain.valueOf(p[22]), Integer.valueOf(p[23]), Integer.valueOf(p[24]), Integer.valueOf(p[25].replace("\r\n", ""))));
            } catch (IndexOutOfBoundsException e1) {
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            es.add(e);
            Log.d("DROPBOX", "A RECORD IMPORTED");
        }
        // All rows are saved together after every row has been read; no deleteAllData call
        // precedes this, unlike the JSON-array fallback.
        CalendarEntryModel.addAll(this, es);
    }

    /**
     * Reads the first file that getJSONfile lists and hands its text to IOSdataStructure.setData
     * behind a spinner. With no helper or no network it returns without any dialog; an empty
     * listing, a failed read or text that does not parse dismisses the spinner and shows the error
     * dialog.
     */
    public void driveImportV2(DriveServiceHelper helper) {

        if (helper != null && Helper.isNetworkConnected(this)) {
            final AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
            messageBuilder.setTitle(this.getString(R.string.LD176));
            messageBuilder.setMessage(this.getString(R.string.LD177));
            messageBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            popupdialog = messageBuilder.create();

            final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
            errorBuilder.setTitle(this.getString(R.string.LD390));
            errorBuilder.setMessage(this.getString(R.string.LD524));
            errorBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            errorpopup = errorBuilder.create();

            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(this.getString(R.string.LD551));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.show();
            helper.getJSONfile().addOnSuccessListener(list -> {
                if (list.getFiles().size() > 0) {
                    helper.readFile(list.getFiles().get(0).getId()).addOnSuccessListener(result -> {
                        // readFile yields a pair whose second element is the file text.
                        String content = result.second;
                        try {
                            IOSdataStructure.setData(this, new JSONObject(content));
                            dialog.setProgress(100);
                            dialog.dismiss();
                            runOnUiThread(() -> popupdialog.show());
                        } catch (JSONException e) {
                            if (e.getMessage() != null)
                                FirebaseCrashlytics.getInstance().recordException(e);
                            dialog.dismiss();
                            runOnUiThread(() -> errorpopup.show());
                        } catch (ParseException e) {
                            if (e.getMessage() != null)
                                FirebaseCrashlytics.getInstance().recordException(e);
                            dialog.dismiss();
                            runOnUiThread(() -> errorpopup.show());
                        }
                    }).addOnFailureListener(e -> {
                        if (e.getMessage() != null)
                            FirebaseCrashlytics.getInstance().recordException(e);
                        dialog.dismiss();
                        runOnUiThread(() -> errorpopup.show());
                    });
                } else {
                    FirebaseCrashlytics.getInstance().log("no such file");
                    dialog.dismiss();
                    runOnUiThread(() -> errorpopup.show());
                }

            }).addOnFailureListener(e -> {
                if (e.getMessage() != null)
                    FirebaseCrashlytics.getInstance().recordException(e);
                dialog.dismiss();
                runOnUiThread(() -> errorpopup.show());
            });
        }
    }

    /**
     * Replaces the stored backup: the first listed file is deleted and a new one created from
     * IOSdataStructure.getData, or one is just created when the listing is empty. message false,
     * as in autosave, suppresses both result dialogs; a failed listing is only recorded in
     * Crashlytics. No spinner is shown, and without helper or network nothing happens.
     */
    public void driveExportV2(DriveServiceHelper helper, boolean message) {
        if (helper != null && Helper.isNetworkConnected(this)) {

            final AlertDialog.Builder messageBuilder = new AlertDialog.Builder(this);
            messageBuilder.setTitle(this.getString(R.string.LD173));
            messageBuilder.setMessage(this.getString(R.string.LD174));
            messageBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            popupdialog = messageBuilder.create();

            final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
            errorBuilder.setTitle(this.getString(R.string.LD390));
            errorBuilder.setMessage(this.getString(R.string.LD518));
            errorBuilder.setPositiveButton(this.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            errorpopup = errorBuilder.create();

            helper.getJSONfile().addOnSuccessListener(list -> {
                if (list.getFiles().size() > 0) {
                    // Only the first listed file is deleted; the new file is created only after
                    // that delete succeeds.
                    helper.delete(list.getFiles().get(0).getId()).addOnSuccessListener(sd -> {
                        // Activity-scoped listeners are removed when the activity stops, so a
                        // result arriving after onStop shows no dialog.
                        helper.createFile(ByteArrayContent.fromString("application/json", IOSdataStructure.getData(this).toString())).addOnSuccessListener(this, s -> {
                            if (message)
                                runOnUiThread(() -> popupdialog.show());
                        }).addOnFailureListener(this, e -> {
                            if (e.getMessage() != null)
                                FirebaseCrashlytics.getInstance().recordException(e);
                            if (message)
                                runOnUiThread(() -> errorpopup.show());
                        });
                    });
                } else {
                    helper.createFile(ByteArrayContent.fromString("application/json", IOSdataStructure.getData(this).toString())).addOnSuccessListener(this, s -> {
                        if (message)
                            runOnUiThread(() -> popupdialog.show());
                    }).addOnFailureListener(this, e -> {
                        if (e.getMessage() != null)
                            FirebaseCrashlytics.getInstance().recordException(e);
                        if (message)
                            runOnUiThread(() -> errorpopup.show());
                    });
                }

            }).addOnFailureListener(e -> {
                if (e.getMessage() != null)
                    FirebaseCrashlytics.getInstance().recordException(e);
            });
        }
    }
}
