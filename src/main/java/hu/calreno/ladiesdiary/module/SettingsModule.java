/*
 * Runs the settings screens on one shared CustomViewFlipper. Each load method switches the flipper
 * to a screen id read from integer resources, rebuilds the custom action bar, reports the screen
 * to analytics, rewires the tab bar and binds that screen's widgets to stored preferences.
 * onOptionsItemSelected and goBack then act on whichever child is displayed: they save that
 * screen's values and move to the next or previous screen, or hand control to the main, calendar,
 * dr or more module. Picked values live in fields (height, cdays, dropcount, luteal, cday, cmon,
 * cyear) until the action that saves them runs. gobackto records a screen in another module to
 * return to, and is cleared whenever control leaves for that module.
 */
package hu.calreno.ladiesdiary.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.Banner;
import hu.calreno.ladiesdiary.helpers.CustomHeightSeekBar;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.helpers.DriveHelper;
import hu.calreno.ladiesdiary.helpers.Helper;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.prefs.FunctionPreferences;
import hu.calreno.ladiesdiary.prefs.ProductPreferences;
import hu.calreno.ladiesdiary.prefs.ReminderPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every method reads its widgets through flipper.getCurrentView(), so each lookup must come after
 * the setDisplayedChild call that makes its screen current; otherwise the views of the previous
 * screen would be found or the lookup would return null.
 */
public class SettingsModule implements Module {

	/**
	 * Cast to Activity and MainActivity in many places (action bar title, invalidateOptionsMenu,
	 * export, import), so it must be the hosting MainActivity and not an application context.
	 */
	private Context context;
	private ActionBar actionBar;
	/**
	 * Screens are picked by the integer resource ids and unwound with popView or popTillRoot; when
	 * control leaves for another module, the animations are set to null first so the hand-off
	 * shows no slide.
	 */
	private CustomViewFlipper flipper;
	
	/**
	 * Sibling modules held weakly. The matching setter must be called before the tab bar or a back
	 * path runs, because those paths call get() and use the result directly without a null check.
	 */
	private WeakReference<Module> mainModule;
	private WeakReference<Module> calendarModule;
	private WeakReference<Module> drModule;
	private WeakReference<Module> moreModule;
	
	/**
	 * Screen id in another module, or a settings screen, to return to once this screen is done;
	 * null stands for the settings root, which getGobackto reports as -1.
	 */
	private Integer gobackto;
	
	/**
	 * Toggle states for the calendar, medication and reminder screens. Each is set from stored
	 * options when its screen loads and flipped by the icon listener, which also writes the
	 * matching preference key at the same time.
	 */
	boolean familyPlannerActive = false;
	boolean painAndStrainActive = false;
	boolean vaginalSymptomsActive = false;
	boolean moodSymptomsActive = false;
	boolean skinSymptomsActive = false;
	boolean pillActive = false;
	boolean patchActive = false;
	boolean injectionActive = false;
	boolean ringActive = false;
	boolean fibroidActive = false;
	boolean otherMedicationActive = false;
	boolean pillReminderActive = false;
	boolean patchReminderActive = false;
	boolean injectionReminderActive = false;
	boolean ringReminderActive = false;
	boolean fibroidReminderActive = false;
	boolean prescriptionReminderActive = false;
	
	/**
	 * Profile values read when the profile screen loads; the done action compares the edited text
	 * against the stored preference, not against these fields.
	 */
	String userdata_username = "";
	String userdata_useremail = "";
	
	/**
	 * Working values for the bleeding-days step; onOptionsItemSelected saves them from these
	 * fields, so the screen's buttons must keep them current.
	 */
	int dropcount,luteal;
	/**
	 * Height in the unit shown on the height screen (inches when unit is 1), written by its slider
	 * listener and converted back and stored by goBack.
	 */
	float height;
	/**
	 * Cycle length in days; the cycle slider holds it as progress, cdays minus 21.
	 */
	int cdays;
	/**
	 * Day, month and year picked on the first-day step. cday -1 means no day is picked, and in
	 * that case the next action saves nothing. cmon follows Calendar.MONTH numbering, from 0 to
	 * 11.
	 */
	int cday,cmon,cyear;
	/**
	 * Slider of the cycle length step, stored by loadCycle01 and passed to onClickStatistics.
	 */
	SeekBar cycle = null;
	/**
	 * Labels shared between the loaders and the picker dialogs. A dialog's which index is read
	 * back from the same array, so months must follow Calendar.MONTH order and years must hold the
	 * three values that were listed.
	 */
	String months[] = new String[12];
	String years[] = new String[3];
	
	/**
	 * Stores the collaborators only; the sibling modules come later through the setters and must
	 * be set before any navigation uses them.
	 */
	public SettingsModule(
			final Context context,
			final CustomViewFlipper flipper,
			final ActionBar actionBar
	) {
		this.context = context;
		this.flipper = flipper;
		this.actionBar = actionBar;
	}
	
	public void setDrModule(Module module) {
		this.drModule = new WeakReference<>(module);
	}
	
	public void setMoreModule(Module module) {
		this.moreModule = new WeakReference<>(module);
	}
	
	public void setMainModule(Module module) {
		this.mainModule = new WeakReference<>(module);
	}
	
	public void setCalendarModule(Module module) {
		this.calendarModule = new WeakReference<>(module);
	}
	
	/**
	 * Handles the home, next and done items for whichever settings screen is shown. It always
	 * returns true, so the item counts as handled even on screens where no branch matched, such as
	 * the info item.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		// The keyboard is hidden first so it does not stay over the screen that the flipper moves
		// to next.
		View focused = flipper.getCurrentView();
		if (focused != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
		
		// The up arrow goes through goBack with the slide-right animation, so it follows the same
		// per-screen rules as back.
		if(item.getItemId()==android.R.id.home) {
	    	flipper.setInAnimation(context, R.anim.in_from_left);
			flipper.setOutAnimation(context, R.anim.out_to_right);
			goBack();
		}
		
		
		// Next drives the cycle wizard 04 → 042 → 043. The checks run from the last step backwards
		// on purpose: each branch loads the following screen, so checking 043 before 042 before 04
		// keeps one tap from falling through into the next step's save.
		if(item.getItemId()==R.id.action_next	) {
	    	flipper.setInAnimation(context, R.anim.in_from_right);
			flipper.setOutAnimation(context, R.anim.out_to_left);
			if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS043SCREEN)) {
				
				// cday stays -1 when no day was tapped in drawDates; then the stored first day is
				// left alone and only the navigation below runs.
				if(cday != -1) {
					// Régi adat törlése
					if(Settings.getFirstDay(context) != 0) {
						// The old first-day entry is deleted before the new one is added, so the
						// calendar keeps a single first day; a stored 0 means none exists, as
						// after the delete-all action.
						Calendar com = Calendar.getInstance();
						com.setTimeInMillis(Settings.getFirstDay(context));
						CalendarEntryModel.deleteFirstDay(this.context, com.get(Calendar.YEAR), com.get(Calendar.MONTH), com.get(Calendar.DAY_OF_MONTH));
					}
					
					//Adat mentese
					Calendar com = Calendar.getInstance();
					// Only year, month and day are set, so the saved millis keep the current time
					// of day. Example: picking 5 in March of the current year stores 5 March at
					// the moment of saving.
					com.set(Calendar.YEAR, cyear);
					com.set(Calendar.MONTH, cmon);
					com.set(Calendar.DAY_OF_MONTH, cday);
					Settings.setFirstDay(context,com.getTimeInMillis());
					CalendarEntryModel.addFirstDay(context, cyear, cmon, cday);
					
					//Tracker
					Settings.trackerSendEvent("settings_first_day_of_last_period", "save", "", 1);
					Settings.flurryLogEvent("settings_first_day_of_last_period_save", "settings_first_day_of_last_period", "save", "", 1);
				}
				// When the first-day step was opened from the calendar's DAYEDIT5SCREEN, control
				// returns there with no animation. gobackto is cleared and the flipper unwound to
				// its root before the calendar module loads that screen.
				if(getGobackto()==context.getResources().getInteger(R.integer.DAYEDIT5SCREEN)) {
					//Dinamikus menö seegitségével kiválaszná a calendar első screenjét
					MainActivity.setCurrentModule(calendarModule.get());
					// Animations are set to null before the module switch, so the hand-off shows
					// no slide.
					flipper.setInAnimation(null);
    				flipper.setOutAnimation(null);
					setGobackto(null);
    				flipper.popTillRoot();
					((CalendarModule)calendarModule.get()).loadDayEdit5();
					
				} else {
					//Vissza a first screenre
					flipper.popTillRoot();
					loadFirstScreen();
				}
			}
			// Saves the bleeding-days step. The buttons on that screen keep luteal between 10 and
			// 18, and dropcount is the count of the last tapped drop.
			if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS042SCREEN)) {
				//adat mentese
				Settings.setDrops(context, dropcount);
				Settings.setLuteal(context, luteal);
    			//Tracker
				Settings.trackerSendEvent("settings_days_with_bleeding", "save", "", 1);
				Settings.flurryLogEvent("settings_days_with_bleeding_save", "settings_days_with_bleeding", "save", "", 1);
				loadCycle03();
			}
			// Saves the cycle length from cdays. When the statistics box is checked, cdays already
			// holds the length from CalendarEntryModel that onClickStatistics set.
			if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS04SCREEN)) {
				//adat mentese
				Settings.setPeriodlength(context, cdays);
				// The checkbox is read before loadCycle02 switches screens, because afterwards
				// getCurrentView would return the next step.
				CheckBox stat = (CheckBox) flipper.getCurrentView().findViewById(R.id.cyclecheck01);
				Settings.setPeriodStat(context, stat.isChecked());
    			//Tracker
    			Settings.trackerSendEvent("settings_length_of_period", "save", "", 1);
    			Settings.flurryLogEvent("settings_length_of_period_save", "settings_length_of_period", "save", "", 1);
				loadCycle02();
			}
		}
		
		
		// Done finishes the profile, data and password screens, and slides them out to the right
		// like a back step.
		if(item.getItemId()==R.id.action_done) {
	    	flipper.setInAnimation(context, R.anim.in_from_left);
			flipper.setOutAnimation(context, R.anim.out_to_right);
			if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS03SCREEN)) {
				EditText username = (EditText) flipper.getCurrentView().findViewById(R.id.username);
				EditText useremail = (EditText) flipper.getCurrentView().findViewById(R.id.email);
				// An empty e-mail is accepted. A non-empty one must pass isValidEmailAddress;
				// otherwise the dialog is shown, nothing is stored and the profile stays open.
				if (!useremail.getText().toString().isEmpty() && !Settings.isValidEmailAddress(useremail.getText().toString())) {
					// Setting alert dialog message
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setMessage(R.string.LD388).setNegativeButton(R.string.LD072, (dialog, id) -> {});
					AlertDialog alertlevel = alertDialog.create();
					alertlevel.show();
				} else {
					//user adatok rögzítése
					if(!Settings.getChoosenPrefString(context, "USERDATA_USERNAME").equals(username.getText().toString())) {
						Settings.trackerSendEvent("settings_profile_name", "save", "", 1);
						Settings.flurryLogEvent("settings_profile_name_save", "settings_profile_name", "save", "", 1);
					}
					if(!Settings.getChoosenPrefString(context, "USERDATA_EMAIL").equals(useremail.getText().toString())) {
						Settings.trackerSendEvent("settings_profile_email", "save", "", 1);
						Settings.flurryLogEvent("settings_profile_email_save", "settings_profile_email", "save", "", 1);
					}
					// Both values are written only after the checks above, which send their
					// analytics event only for a field whose text differs from the stored
					// preference.
					Settings.setChoosenPrefString(context, "USERDATA_USERNAME",username.getText().toString());
					Settings.setChoosenPrefString(context, "USERDATA_EMAIL",useremail.getText().toString());
					
					// -1 means no outside caller, so the profile pops back to the settings root.
					// DRSCREEN returns to the dr module. Any other value saves but leaves the
					// screen as it is.
					if(getGobackto()==-1) {
						//Vissza a first screenre
						flipper.popView();
						loadFirstScreen();
					} else {
						if(getGobackto()==context.getResources().getInteger(R.integer.DRSCREEN)) {
							//Dinamikus menö seegitségével kiválaszná a drmainscreent
							MainActivity.setCurrentModule(drModule.get());
							flipper.setInAnimation(null);
		    				flipper.setOutAnimation(null);
							setGobackto(null);
		    				flipper.popTillRoot();
							drModule.get().loadFirstScreen();
						}
					}
				}
			}
			// The data screen has nothing to save on done, because its actions take effect as they
			// are tapped.
			if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS02SCREEN)) {
				//Vissza a first screenre
				flipper.popView();
				loadFirstScreen();
			}
			// savePassword returns false after it shows a validation dialog, which keeps the
			// password screen open for another try.
			if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS01SCREEN)) {
				if(savePassword()) {
					//Vissza a first screenre
					flipper.popView();
					loadFirstScreen();
				}
			}
			
		}
		
	    return true;
	    
	}

	/**
	 * Inflates one menu per displayed screen. Profile and password share menu_first_setting_done,
	 * data gets menu_bmi with an info action, the root, calendar, medication, reminder and height
	 * screens get menu_nomenu, and the cycle steps and any other screen fall back to menu_main.
	 * The menu chosen must carry the item ids that onOptionsItemSelected checks for that screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu,final MenuInflater inflater) {
		if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGSCREEN)) {
			inflater.inflate(R.menu.menu_nomenu, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS03SCREEN)) {
			inflater.inflate(R.menu.menu_first_setting_done, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS01SCREEN)) {
			inflater.inflate(R.menu.menu_first_setting_done, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS02SCREEN)) {
			inflater.inflate(R.menu.menu_bmi, menu);
			// The listener returns false, so the click is not consumed here. It still reaches
			// onOptionsItemSelected, which only hides the keyboard for this id.
			menu.findItem(R.id.action_info).setOnMenuItemClickListener(
		    		item -> {
		    			Settings.showInfo(this.context, R.drawable.settings_data_management_info);
		    			return false;
					}
		    );
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS04SCREEN)) {
			inflater.inflate(R.menu.menu_main, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS05SCREEN)) {
			inflater.inflate(R.menu.menu_nomenu, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS06SCREEN)) {
			inflater.inflate(R.menu.menu_nomenu, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS07SCREEN)) {
			inflater.inflate(R.menu.menu_nomenu, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS031SCREEN)) {
			inflater.inflate(R.menu.menu_nomenu, menu);
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS042SCREEN)) {
			inflater.inflate(R.menu.menu_main, menu);
		} else {
			inflater.inflate(R.menu.menu_main, menu);
		}
		return true;
	} 
	
	/**
	 * Steps back from the displayed screen. Most screens pop one view and reload the settings
	 * root. Screens opened from another module return there when gobackto names it, and the height
	 * screen saves on the way out. It always returns true.
	 */
	@Override
	public boolean goBack() {
		boolean back=true;
		// From the settings root, back leaves for the main module and pops this screen.
		if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGSCREEN)) {
			MainActivity.setCurrentModule(mainModule.get());
			flipper.popView();
			mainModule.get().loadFirstScreen();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGSCREEN)) {
			flipper.popView();
			mainModule.get().loadFirstScreen();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS01SCREEN)) {
			//Vissza a first screenre
			flipper.popView();
			loadFirstScreen();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS02SCREEN)) {
			// gobackto equal to MAINSCREEN sends the data screen back to the main module, with no
			// animation and the flipper unwound to its root. Otherwise it pops to the settings
			// root.
			if (getGobackto()==context.getResources().getInteger(R.integer.MAINSCREEN)) {
				//Dinamikus menö seegitségével kiválaszná a main first screent
				MainActivity.setCurrentModule(mainModule.get());
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				setGobackto(null);
				flipper.popTillRoot();
				mainModule.get().loadFirstScreen();
			} else {
				//Vissza a first screenre
				flipper.popView();
				loadFirstScreen();
			}
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS03SCREEN)) {
			// Same rule as done on the profile: -1 returns to the settings root, DRSCREEN to the
			// dr module, and any other value does nothing.
			if(getGobackto()==-1) {
				//Vissza a first screenre
				flipper.popView();
				loadFirstScreen();
			} else {
				if (getGobackto()==context.getResources().getInteger(R.integer.DRSCREEN)) {
					//Dinamikus menö seegitségével kiválaszná a drmainscreen
					MainActivity.setCurrentModule(drModule.get());
					flipper.setInAnimation(null);
					flipper.setOutAnimation(null);
					setGobackto(null);
					flipper.popTillRoot();
					drModule.get().loadFirstScreen();
				}
			}
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS031SCREEN)) {
			// Leaving the height screen saves it. With unit 1 the slider worked in inches, so
			// height is divided by 0.39 back to the stored unit: 66 inches is stored as about
			// 169.2. A height of 0 stays 0.
			if (Settings.getUnit(context) == 1) {
				height = (float) (height / 0.39);
			}
			// The event is sent only when the converted value differs from the stored one; the
			// value is saved either way.
			if (Settings.getHeight(context)!=height) {
				//Tracker
				Settings.trackerSendEvent("settings_profile_height", "save", "", 1);
				Settings.flurryLogEvent("settings_profile_height_save", "settings_profile_height", "save", "", 1);
			}
			Settings.setHeight(this.context, height);
			// Height is a sub-screen of the profile, so back reloads the profile and not the
			// settings root.
			flipper.popView();
			loadProfile();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS04SCREEN)) {
			//Vissza a first screenre
			flipper.popView();
			loadFirstScreen();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS05SCREEN)) {
			//Vissza a first screenre
			flipper.popView();
			loadFirstScreen();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS06SCREEN)) {
			// The medication screen can be opened from the settings root (-1), the calendar's
			// DAYEDITSCREEN and the reminder screen (SETTINGS07SCREEN, set by the pill reminder
			// dialog). Each value goes back to its own caller, clearing gobackto on the way; any
			// other value does nothing.
			if (getGobackto()==-1) {
				//Vissza a first screenre
				flipper.popView();
				loadFirstScreen();
			} else if (getGobackto()==context.getResources().getInteger(R.integer.DAYEDITSCREEN)) {
				//Dinamikus menö seegitségével kiválaszná a daymaineditscreen
				MainActivity.setCurrentModule(calendarModule.get());
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				setGobackto(null);
				flipper.popView();
				((CalendarModule)calendarModule.get()).loadDayEdit();
			} else if (getGobackto()==context.getResources().getInteger(R.integer.SETTINGS07SCREEN)) {
				//A reminder beállítások screenre
				setGobackto(null);
				flipper.popView();
				loadReminderSettings();
			}
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS07SCREEN)) {
			//Vissza a first screenre
			flipper.popView();
			loadFirstScreen();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS042SCREEN)) {
			// Back from the bleeding-days step reloads the cycle length step from storage, which
			// the next action had saved on the way in.
			flipper.popView();
			loadCycle01();
		} else if (flipper.getDisplayedChild()==context.getResources().getInteger(R.integer.SETTINGS043SCREEN)) {
			// The first-day step returns to the calendar's DAYEDIT5SCREEN when opened from there.
			// Otherwise it goes back to the bleeding-days step, and the picked day stays unsaved.
			if(getGobackto()==context.getResources().getInteger(R.integer.DAYEDIT5SCREEN)) {
				//Dinamikus menö seegitségével kiválaszná a calendar első screenjét
				MainActivity.setCurrentModule(calendarModule.get());
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				setGobackto(null);
				flipper.popTillRoot();
				((CalendarModule)calendarModule.get()).loadDayEdit5();
			} else {
				//Vissza a last periodstnetingre
				flipper.popView();
				loadCycle02();
			}
			
		}
		return back;
	}
	
	/**
	 * Shows the settings root: the action bar without the up arrow, a screen report, the banner,
	 * the tab bar and one listener per icon. It ends by invalidating the options menu so
	 * onCreateOptionsMenu runs again for this screen.
	 */
	@Override
	public void loadFirstScreen() {
		flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGSCREEN));
		
		actionBar.show();
		// setCustomView must run before the title lookup below, because title_text lives in the
		// inflated action_bar layout and is found through the activity.
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		LinearLayout.LayoutParams paramsabs = (LinearLayout.LayoutParams )abs_title.getLayoutParams();
		paramsabs.setMargins(0,0, 0, 0);
		abs_title.setLayoutParams(paramsabs);
		abs_title.setText(context.getString(R.string.LD145));
		actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD520));
		Settings.flurryScreenView(context.getString(R.string.LD520));
		
		//Banner
		Banner.Companion.setAdView(this.context, flipper.getCurrentView().findViewById(R.id.bannerplace), this.context.getString(R.string.BANNER_SETTINGS_MAIN));
		
		//tabbar
		setTabbar(flipper);
		
		//First settings
		ImageView ic_password = (ImageView)flipper.getCurrentView().findViewById(R.id.ic_password);
		ImageView ic_data = (ImageView)flipper.getCurrentView().findViewById(R.id.ic_data);
		ImageView ic_profile = (ImageView)flipper.getCurrentView().findViewById(R.id.ic_profile);
		ImageView ic_period = (ImageView)flipper.getCurrentView().findViewById(R.id.ic_period);
		ImageView ic_calendar = (ImageView)flipper.getCurrentView().findViewById(R.id.ic_calendar);
		ImageView ic_reminder = (ImageView)flipper.getCurrentView().findViewById(R.id.ic_reminder);
		ImageView ic_medication = (ImageView)flipper.getCurrentView().findViewById(R.id.ic_medication);
		
		//Calendar setting
		ic_calendar.setOnClickListener(v -> {
			// Calendar, reminder, medication, cycle and profile screens slide in from the right.
			// Their animations are set here, while loadPasswordScreen and loadDataScreen set the
			// same animations themselves.
			flipper.setInAnimation(this.context, R.anim.in_from_right);
			flipper.setOutAnimation(this.context, R.anim.out_to_left);
			loadCalendarSettings();
		});
		
		//Reminder settings
		ic_reminder.setOnClickListener(v -> {
			flipper.setInAnimation(this.context, R.anim.in_from_right);
			flipper.setOutAnimation(this.context, R.anim.out_to_left);
			loadReminderSettings();
		});
		
		//Medication settings
		ic_medication.setOnClickListener(v -> {
			flipper.setInAnimation(this.context, R.anim.in_from_right);
			flipper.setOutAnimation(this.context, R.anim.out_to_left);
			loadMedicationSettings();
		});
		
		//Period length&count settings
		ic_period.setOnClickListener(v -> {
			flipper.setInAnimation(this.context, R.anim.in_from_right);
			flipper.setOutAnimation(this.context, R.anim.out_to_left);
			loadCycle01();
		});
		
		//Profile settings
		ic_profile.setOnClickListener(v -> {
			flipper.setInAnimation(this.context, R.anim.in_from_right);
			flipper.setOutAnimation(this.context, R.anim.out_to_left);
			loadProfile();
		});
		
		//Password settings
		ic_password.setOnClickListener(v -> loadPasswordScreen());
		
		//Data management settings
		ic_data.setOnClickListener(v -> loadDataScreen());
		
	}
	
	/**
	 * Wires the four tab icons of the current screen. It must run on every load, because the tabs
	 * are looked up in getCurrentView and each screen has its own. Leaving for another module
	 * clears gobackto, removes the animations and unwinds the flipper to its root before that
	 * module loads its first screen.
	 */
	private void setTabbar(CustomViewFlipper flipper) {
		
	    ImageView maintab01 = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab01);
	    ImageView maintab02 = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab02);
	    ImageView maintab03 = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab03);
	    ImageView maintab04 = (ImageView) flipper.getCurrentView().findViewById(R.id.maintab04);
	    
	    // Home tab
	    maintab01.setOnClickListener(view -> {
	    	setGobackto(null);
			MainActivity.setCurrentModule(mainModule.get());
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			flipper.popTillRoot();
			mainModule.get().loadFirstScreen();
	    });
	    
	    // Settings tab
	    maintab02.setImageResource(R.drawable.settings_active);
	    maintab02.setOnClickListener(view -> {
	    	if (flipper.getDisplayedChild() != context.getResources().getInteger(R.integer.SETTINGSCREEN)) {
	    		setGobackto(null);
				while (flipper.getChildCount() > 2) {
					flipper.popView();
				}
				loadFirstScreen();
	    	}
		});
	    
	    // More tab
	    maintab03.setOnClickListener(view -> {
	    	setGobackto(null);
			MainActivity.setCurrentModule(moreModule.get());
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			flipper.popTillRoot();
			moreModule.get().loadFirstScreen();
	    });
	    
	    // Dr tab
	    maintab04.setOnClickListener(view -> {
	    	setGobackto(null);
			//Dinamikus menö seegitségével kiválaszná a drmainscreent
			MainActivity.setCurrentModule(drModule.get());
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			flipper.popTillRoot();
			drModule.get().loadFirstScreen();
	    });
	    
	}

	/**
	 * Validates and stores the password screen. An unchecked box clears the password and returns
	 * true. A checked box needs a non-empty pw equal to pw2; otherwise an alert is shown and false
	 * is returned. On success the password is stored and true is returned.
	 */
	protected boolean savePassword() {
    	
    	EditText pw = (EditText) flipper.getCurrentView().findViewById(R.id.pw);
    	EditText pw2 = (EditText) flipper.getCurrentView().findViewById(R.id.pw2);
    	CheckBox pwcheck = (CheckBox)  flipper.getCurrentView().findViewById(R.id.pwcheck);
    	
    	// The keyboard is hidden before any alert or toast, so it does not cover them.
    	InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(pw.getWindowToken(), 0);
	    
    	// true when a password is stored before this save; it decides which analytics event, if
    	// any, is sent.
    	boolean turnon = !Settings.getPassword(this.context).isEmpty();
    	
    	if (!pwcheck.isChecked()) {
        	Settings.setPassword(this.context, "");

			//Tracker
        	if (turnon) {
        		// Sent with value -1, and only when a password had been stored.
        		Settings.trackerSendEvent("password", "activate", "", -1);
        		Settings.flurryLogEvent("password_activate", "password", "activate", "", -1);
        	}
        	
        	return true;
    	} else {
        	if (pw.getText().toString().isEmpty()) {
        		Settings.alertDialog(this.context, R.string.LD134, (dialog, id) -> {});
        	} else if (!pw.getText().toString().equals(pw2.getText().toString())) {
        		Settings.alertDialog(this.context, R.string.LD073, (dialog, id) -> {});
        	} else {
        		
        		// A stored password that differs from the new one counts as a change. No stored
        		// password counts as activation. Re-entering the same password shows the
        		// activation toast but sends no event, because turnon is true.
        		if (!Settings.getPassword(context).isEmpty() && !Settings.getPassword(context).equals(pw.getText().toString())) {
                	//Tracker
            		Settings.trackerSendEvent("password", "change", "", 1);
            		Settings.flurryLogEvent("password_change", "password", "change", "", 1);
                	Toast toast = Toast.makeText(this.context, R.string.LD481, Toast.LENGTH_LONG);
            		toast.show();
        		} else {
	        		if (!turnon) {
	                	//Tracker
	            		Settings.trackerSendEvent("password", "activate", "", 1);
	            		Settings.flurryLogEvent("password_activate", "password", "activate", "", 1);
	        		}
	        		Toast toast = Toast.makeText(this.context, R.string.LD480, Toast.LENGTH_LONG);
	        		toast.show();
        		}
        		// Reached by both success branches, so the new text is stored whichever toast was
        		// shown.
        		Settings.setPassword(this.context, pw.getText().toString());
            	return true;
        	}
        	// Only reached after one of the two validation alerts.
        	return false;
    	}
		
	}

	/**
	 * Shows the password screen with the box checked when a password is stored. Both fields start
	 * empty, so the stored password is never shown and a kept or changed password must be typed
	 * twice.
	 */
	public void loadPasswordScreen() {
		flipper.setInAnimation(this.context, R.anim.in_from_right);
		flipper.setOutAnimation(this.context, R.anim.out_to_left);
    	flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS01SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		LinearLayout.LayoutParams paramsabs = (LinearLayout.LayoutParams )abs_title.getLayoutParams();
		paramsabs.setMargins(0,0, 0, 0);
		abs_title.setLayoutParams(paramsabs);
		abs_title.setText(context.getString(R.string.LD150));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD228));
		Settings.flurryScreenView(context.getString(R.string.LD228));
		
		//Tab
		setTabbar(flipper);
    	
        //Banner
        Banner.Companion.setAdView(this.context, flipper.getCurrentView().findViewById(R.id.bannerplace), this.context.getString(R.string.BANNER_SETTINGS_PASSWORD));
        
        //Set data
    	EditText pw = (EditText) flipper.getCurrentView().findViewById(R.id.pw);
    	EditText pw2 = (EditText) flipper.getCurrentView().findViewById(R.id.pw2);
    	CheckBox pwcheck = (CheckBox)  flipper.getCurrentView().findViewById(R.id.pwcheck);
    	pwcheck.setChecked(!Settings.getPassword(this.context).isEmpty());
    	pw.setText("");
    	pw2.setText("");
    	
    	// Clear effect
		View.OnFocusChangeListener clearer = (v, hasFocus) -> {
		    if (!hasFocus) {
		    	Settings.hideKeyboard(this.context, v);
		    } else {
		    	Settings.showKeyboard(this.context, v);
		    }
		};
    	// The same focus listener serves both fields: gaining focus shows the keyboard and losing
    	// it hides it.
    	pw.setOnFocusChangeListener(clearer);
    	pw2.setOnFocusChangeListener(clearer);
	}
	
	/**
	 * Shows the data management screen and wires its six controls. Export and import to a file or
	 * to Drive first check the network and ask for confirmation. Delete asks for confirmation.
	 * Autosave stores its state on each click.
	 */
	public void loadDataScreen() {
		
		flipper.setInAnimation(this.context, R.anim.in_from_right);
		flipper.setOutAnimation(this.context, R.anim.out_to_left);
    	flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS02SCREEN));
		
    	actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		abs_title.setText(context.getString(R.string.LD149));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD227));
		Settings.flurryScreenView(context.getString(R.string.LD227));
		
		//Tab
		setTabbar(flipper);
    	
        //Banner
        Banner.Companion.setAdView(this.context, flipper.getCurrentView().findViewById(R.id.bannerplace), this.context.getString(R.string.BANNER_SETTINGS_DATA_MANAGEMENT));
        
        TextView export = (TextView) flipper.getCurrentView().findViewById(R.id.export);
        TextView drive_export = (TextView) flipper.getCurrentView().findViewById(R.id.exportdrive);
        TextView drive_import = (TextView) flipper.getCurrentView().findViewById(R.id.imprtdrive);
        TextView imprt = (TextView) flipper.getCurrentView().findViewById(R.id.imprt);
        CheckBox autosave = (CheckBox) flipper.getCurrentView().findViewById(R.id.autosave);
        // The checkbox is set from the AUTOSAVE preference before its listener is added, so
        // loading does not trigger the listener.
        autosave.setChecked(Settings.getChoosenPrefBool(this.context, "AUTOSAVE"));
        TextView delete = (TextView) flipper.getCurrentView().findViewById(R.id.delete);
        
        //Export fájlba
        export.setOnClickListener(view -> {
        	// Each export and import checks the network first and, when offline, only shows a
        	// notice with an OK button. When online, the action runs only after YES in a
        	// confirmation dialog.
        	if (!Helper.isNetworkConnected(this.context)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            alertDialog.setTitle(this.context.getString(R.string.LD173));
	            alertDialog.setMessage(this.context.getString(R.string.LD254));
	            alertDialog.setPositiveButton(this.context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
	            alertDialog.create().show();
			} else {
        	
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            // On YES the event is sent and MainActivity performs the file export; this module
	            // does not track its result.
	            alertDialog.setTitle(R.string.LD077)
	            			.setMessage(R.string.LD081)
	            			.setNegativeButton(R.string.NO, (dialog, id) -> {})
	            			.setPositiveButton(R.string.YES, (dialog, id) -> {
								//Tracker
								Settings.trackerSendEvent("data", "export", "", 1);
								Settings.flurryLogEvent("data_export", "data", "export", "", 1);
								
								((MainActivity)SettingsModule.this.context).dropboxExport();
							});
	            AlertDialog alert = alertDialog.create();
	            alert.show();
			}
        });
        
        //import fájlból
        imprt.setOnClickListener(view -> {
        	if (!Helper.isNetworkConnected(this.context)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            alertDialog.setTitle(this.context.getString(R.string.LD176));
	            alertDialog.setMessage(this.context.getString(R.string.LD254));
	            alertDialog.setPositiveButton(this.context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
	            alertDialog.create().show();
			} else {
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            alertDialog.setTitle(R.string.LD078)
	            			.setMessage(R.string.LD082)
	            			.setNegativeButton(R.string.NO, (dialog, id) -> {
							})
	            			.setPositiveButton(R.string.YES, (dialog, id) -> {
								//Tracker
								Settings.trackerSendEvent("data", "import", "", 1);
								Settings.flurryLogEvent("data_import", "data", "import", "", 1);
								
								((MainActivity)SettingsModule.this.context).dropboxImport();
							});
	            AlertDialog alert = alertDialog.create();
	            alert.show();
			}
            
        });
        
        //Delete all data
        delete.setOnClickListener(view -> {
        	// Setting dialog message
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
            // Delete also sets the stored first day to 0, which every getFirstDay check in this
            // class reads as no first day.
            alertDialog.setMessage(R.string.LD083)
            			.setNegativeButton(R.string.NO, (dialog, id) -> {
						})
            			.setPositiveButton(R.string.YES, (dialog, id) -> {
							CalendarEntryModel.deleteAllData(this.context);
							Settings.setFirstDay(SettingsModule.this.context, 0);
							//Tracker
				    		Settings.trackerSendEvent("data", "delete", "", 1);
							Settings.flurryLogEvent("data_delete", "data", "delete", "", 1);
							Toast toast = Toast.makeText(SettingsModule.this.context, R.string.LD483, Toast.LENGTH_LONG);
							toast.show();
						});
            AlertDialog alert = alertDialog.create();
            alert.show();
            
        });
        
        
        // autosave
        autosave.setOnClickListener(view -> {
        	// The preference is written on every click before any dialog, so unchecking turns
        	// autosave off at once and sends its event with value -1.
        	Settings.setChoosenPrefBool(SettingsModule.this.context, "AUTOSAVE", autosave.isChecked());
        	if(autosave.isChecked()) {
        		// Setting dialog message
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsModule.this.context);
	            alertDialog.setMessage(R.string.LD555)
	            			.setPositiveButton(R.string.LD072, (dialog, id) -> {
								//Tracker
								Settings.trackerSendEvent("data", "auto_export", "", 1);
								Settings.flurryLogEvent("data_export", "data", "auto_export", "", 1);
								DriveHelper.signIn(SettingsModule.this.context, MainActivity.REQUEST_CODE_DRIVE_SIGNIN);
								dialog.dismiss();
							});
            	AlertDialog alert = alertDialog.create();
            	// The dialog is not cancelable, so after autosave is turned on the only way out is
            	// the button, which starts DriveHelper sign-in with REQUEST_CODE_DRIVE_SIGNIN.
            	alert.setCancelable(false);
            	alert.show();
        	} else {
        		//Tracker
				Settings.trackerSendEvent("data", "auto_export", "", -1);
				Settings.flurryLogEvent("data_export", "data", "auto_export", "", -1);
        	}
        });
        
        // Export Drive-ba
	    drive_export.setOnClickListener(view -> {
	    	if (!Helper.isNetworkConnected(this.context)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            alertDialog.setTitle(this.context.getString(R.string.LD173));
	            alertDialog.setMessage(this.context.getString(R.string.LD254));
	            alertDialog.setPositiveButton(this.context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
	            alertDialog.create().show();
			} else {
	        	// Drive export and import differ from the file ones only in how YES ends: each
	        	// starts DriveHelper.signIn with its own request code instead of calling
	        	// MainActivity.
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            alertDialog.setTitle(R.string.LD550)
	            			.setMessage(R.string.LD081)
	            			.setNegativeButton(R.string.NO, (dialog, id) -> {})
	            			.setPositiveButton(R.string.YES, (dialog, id) -> {
								//Tracker
								Settings.trackerSendEvent("data", "drive_export", "", 1);
								Settings.flurryLogEvent("data_export", "data", "drive_export", "", 1);
								
								DriveHelper.signIn(SettingsModule.this.context, MainActivity.REQUEST_CODE_DRIVE_EXPORT_DATA);
							});
	            AlertDialog alert = alertDialog.create();
	            alert.show();
			}
    	});
        
        
        //import Drive-ból
        drive_import.setOnClickListener(view -> {
        	if (!Helper.isNetworkConnected(this.context)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            alertDialog.setTitle(this.context.getString(R.string.LD176));
	            alertDialog.setMessage(this.context.getString(R.string.LD254));
	            alertDialog.setPositiveButton(this.context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
	            alertDialog.create().show();
			} else {
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	            alertDialog.setTitle(R.string.LD551)
	            			.setMessage(R.string.LD082)
	            			.setNegativeButton(R.string.NO, (dialog, id) -> {})
	            			.setPositiveButton(R.string.YES, (dialog, id) -> {
								//Tracker
								Settings.trackerSendEvent("data", "drive_import", "", 1);
								Settings.flurryLogEvent("data_import", "data", "drive_import", "", 1);
								
								DriveHelper.signIn(SettingsModule.this.context, MainActivity.REQUEST_CODE_DRIVE_IMPORT_DATA);
							});
	            AlertDialog alert = alertDialog.create();
	            alert.show();
			}
        });
		
		
	}
	
	/**
	 * Lists the two unit names. The listener's which index is the value that Settings.setUnit
	 * stores, so the two items must stay in the same order as the items array in loadProfile that
	 * labels the unit.
	 */
	protected void changeUnit(DialogInterface.OnClickListener onc) {
		
		final CharSequence[] items = {
				this.context.getString(R.string.LD087),
				this.context.getString(R.string.LD088),
			};
		
		// Preparing alertdialog to read values (list)
		AlertDialog.Builder alertlevel = new AlertDialog.Builder(this.context);;
		
		alertlevel.setItems(items, onc)
		// Negative GO BACK button
		.setNegativeButton(R.string.LD028, (dialog, id) -> {});
		
		AlertDialog alert = alertlevel.create();
		
		alert.show();
		
	}
	
	/**
	 * Shows the profile: name and e-mail from preferences, the unit label, and rows that open the
	 * height screen and the unit picker. Edits are stored only by done in onOptionsItemSelected.
	 */
	protected void loadProfile() {
		flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS03SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		LinearLayout.LayoutParams paramsabs = (LinearLayout.LayoutParams )abs_title.getLayoutParams();
		paramsabs.setMargins(0,0, 0, 0);
		abs_title.setLayoutParams(paramsabs);
		abs_title.setText(context.getString(R.string.LD146));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD248));
		Settings.flurryScreenView(context.getString(R.string.LD248));
		
		setTabbar(flipper);
		
		ImageView moreinfo = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
		moreinfo.setOnClickListener(view -> {
			// The info image is found by name, the lowercased screen-name string plus _info, as a
			// drawable in this package; getIdentifier returns 0 when no such drawable exists.
			Settings.showInfo(this.context, this.context.getResources().getIdentifier(this.context.getString(R.string.LD248).toLowerCase() + "_info", "drawable", this.context.getPackageName()));
		});
		
        EditText username = (EditText) flipper.getCurrentView().findViewById(R.id.username);
        EditText useremail = (EditText) flipper.getCurrentView().findViewById(R.id.email);
        userdata_username = Settings.getChoosenPrefString(this.context, "USERDATA_USERNAME");
        userdata_useremail = Settings.getChoosenPrefString(this.context, "USERDATA_EMAIL");
        
        username.setText(userdata_username);
        useremail.setText(userdata_useremail);
        
        // Clear effect
		View.OnFocusChangeListener clearer = (v, hasFocus) -> {
		    if (!hasFocus) {
		    	Settings.hideKeyboard(this.context, v);
		    } else {
		    	Settings.showKeyboard(this.context, v);
		    }
		};
    	username.setOnFocusChangeListener(clearer);
    	useremail.setOnFocusChangeListener(clearer);
        
        final String items[] = {
				this.context.getString(R.string.LD087),
				this.context.getString(R.string.LD088),	
			};
        
        // Set units 
        final TextView chunit = (TextView) flipper.getCurrentView().findViewById(R.id.chunit);
        // getUnit is used as an index into items, so it must be 0 or 1; unit 1 is the one
        // loadHeight shows in feet and inches.
        chunit.setText(items[Settings.getUnit(this.context)]);

		//Handle clicks
		LinearLayout ic_height = (LinearLayout) flipper.getCurrentView().findViewById(R.id.ic_height);
		LinearLayout ic_units = (LinearLayout) flipper.getCurrentView().findViewById(R.id.ic_units);
		
		//Height
		ic_height.setOnClickListener(view -> {
			loadHeight();
		});

		//Units
		ic_units.setOnClickListener(view -> changeUnit((dialog, which) -> {
			// A picked unit is stored at once and the row is relabelled; the height screen reads
			// the unit when it next loads.
			Settings.setUnit(this.context, which);
			//Tracker
			Settings.trackerSendEvent("unit", "change", items[which], 1);
			Settings.flurryLogEvent("unit_change", "unit", "change", items[which], 1);
			
			chunit.setText(items[which]);
		}));
		
	}
	
	/**
	 * Shows the height slider in the stored unit. The slider reaches height only through its
	 * listener, which turns progress into a value in the shown unit: unit 1 covers 51 to 86 inches
	 * (max 35) and the other unit 130 to 220 (max 90). goBack converts the result back and saves
	 * it.
	 */
	protected void loadHeight() {
		flipper.setInAnimation(this.context, R.anim.in_from_right);
		flipper.setOutAnimation(this.context, R.anim.out_to_left);
		flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS031SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		abs_title.setText(context.getString(R.string.LD147));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//tabbar
		setTabbar(flipper);
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD223));
		Settings.flurryScreenView(context.getString(R.string.LD223));
		
    	// unit is captured once, so the listener keeps using the unit in force when the screen
    	// opened.
    	final int unit = Settings.getUnit(this.context);
		height = Settings.getHeight(this.context);
		
		ImageView moreinfo = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
		moreinfo.setOnClickListener(view -> {
			Settings.showInfo(this.context, this.context.getResources().getIdentifier(this.context.getString(R.string.LD223).toLowerCase() + "_info", "drawable", this.context.getPackageName()));
		});
		
		ImageView lessheight2 = (ImageView) flipper.getCurrentView().findViewById(R.id.lessheight2);
		ImageView moreheight2 = (ImageView) flipper.getCurrentView().findViewById(R.id.moreheight2);
		final TextView height2 = (TextView) flipper.getCurrentView().findViewById(R.id.height2);
		final CustomHeightSeekBar heightlevel = (CustomHeightSeekBar) flipper.getCurrentView().findViewById(R.id.heightlevel);
		
		// 0 means no height is stored. The label then shows the bottom of the range, 4 and 3 (51
		// inches) or 130, because the slider may not call the listener.
		if (height == 0){
			if (unit == 1) {
				height2.setText(String.format(SettingsModule.this.context.getString(R.string.LD089),4,3));
			} else {
				height2.setText(String.format(SettingsModule.this.context.getString(R.string.LD090),130));
			}
		}
		
		// The listener is registered before the initial setProgress below, so that call already
		// fills the label and height whenever the progress changes.
		heightlevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener () {		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				//Imperial
				if (unit == 1) {
					// Example: progress 14 gives 65 inches, shown as floor(65 / 12) = 5 feet and
					// 65 % 12 = 5 inches.
					height = progress+51;
					int feet = (int) Math.floor(height / 12);
					int inches = Math.round(height % 12);
					height2.setText(String.format(SettingsModule.this.context.getString(R.string.LD089),feet,inches));
				} else {
					// Example: progress 40 gives 170, shown rounded.
					height = progress+130;
					height2.setText(String.format(SettingsModule.this.context.getString(R.string.LD090),Math.round(height)));
				}
			}
		});
		
		float startheight = height;

		//Imperial
		if (unit == 1) {
			// The stored height is turned into inches before the slider is set: 170 becomes 66.3,
			// rounded to 66, so progress is 15 and the listener shows 5 feet 6.
			startheight = (float) (height * 0.39);
			height = (float) (height * 0.39);
			heightlevel.setMax(35);
			heightlevel.setProgress(Math.round(startheight)-51);
		} else {
			heightlevel.setMax(90);
			heightlevel.setProgress(Math.round(startheight)-130);
		}
		
		// With no stored height the computed progress is negative and the slider sits at its
		// minimum. The listener may then have written 51 or 130 into height, so height is reset to
		// 0, which keeps goBack from saving a height the user never chose. The minus and plus
		// buttons below move the slider one step within its range.
		if (startheight == 0 ) {
			height = 0;
		}

		
		// Minus button
		lessheight2.setOnClickListener(view -> heightlevel.setProgress(heightlevel.getProgress()-1));

		//Plus button
		moreheight2.setOnClickListener(view -> heightlevel.setProgress(heightlevel.getProgress()+1));
		
	}
	
	/**
	 * Shows the cycle length step. The slider's progress is the length minus 21, so a stored 28
	 * sets progress 7. The statistics box can replace the value with one computed from stored
	 * entries and lock the slider.
	 */
	protected void loadCycle01() {
		flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS04SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		LinearLayout.LayoutParams paramsabs = (LinearLayout.LayoutParams )abs_title.getLayoutParams();
		paramsabs.setMargins(0,0, 0, 0);
		abs_title.setLayoutParams(paramsabs);
		abs_title.setText(context.getString(R.string.LD148));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD224));
		Settings.flurryScreenView(context.getString(R.string.LD224));
		
		//tabbar
		setTabbar(flipper);
		
		//Load
		ImageView action_info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
		CheckBox stat = (CheckBox) flipper.getCurrentView().findViewById(R.id.cyclecheck01);
		// The box is set from the stored flag before onClickStatistics reads it below.
		stat.setChecked(Settings.getPeriodStat(this.context));

		action_info.setOnClickListener(view -> {
			Settings.showInfo(this.context, this.context.getResources().getIdentifier(this.context.getString(R.string.LD224).toLowerCase() + "_info", "drawable", this.context.getPackageName()));
		});
		
		cycle = (SeekBar) flipper.getCurrentView().findViewById(R.id.cycleinput);
		TextView cycledays = (TextView) flipper.getCurrentView().findViewById(R.id.cycledays);
		
		//Mentettérték
		cdays = Settings.getPeriodlength(this.context);
		cycledays.setText(String.valueOf(cdays));
		// Set before the slider listener exists, so the label is written by hand on the line
		// above.
		cycle.setProgress(cdays-21);
		
		
		// onClickStatistics runs on each tap and also once straight after this, so a stored
		// checked state is applied before any tap.
		stat.setOnClickListener(v -> {
			onClickStatistics(SettingsModule.this.context,v, cycle,cycledays);
		});
		
		// Kiszámolás
		onClickStatistics(SettingsModule.this.context,stat, cycle,cycledays);
		
		cycle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener () {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				cycledays.setText(String.valueOf(progress+21));
				// Example: progress 9 shows and keeps 30; while the box is checked the slider is
				// disabled and this cannot run from a drag.
				cdays=progress+21;
			}
		});
		
	}
	
	
	/**
	 * Called with the checkbox itself as v. Checking it overwrites cdays, the label and the slider
	 * with the length from CalendarEntryModel.getPeriodLengthFromStat and disables the slider.
	 * Unchecking only re-enables the slider, and cdays keeps the computed value until the slider
	 * moves.
	 */
	protected void onClickStatistics(Context context,View v, SeekBar cycleBar,TextView cycledays) {
		CheckBox cb = (CheckBox) v;
		if(cb.isChecked()) {
			cdays = CalendarEntryModel.getPeriodLengthFromStat(context);
			cycledays.setText(String.valueOf(cdays));
			// If the computed length is below 21 the progress is negative and the slider sits at
			// its minimum, while cdays and the label keep the computed value.
			cycleBar.setProgress(cdays-21);
			cycleBar.setEnabled(false);
		} else {
			cycleBar.setEnabled(true);
		}
		
	}

	/**
	 * Shows the bleeding-days step: a luteal value between 10 and 18 with plus and minus buttons,
	 * and a row of 20 drops whose tapped position sets dropcount. Rows of extra drops are revealed
	 * on demand, or at once when the saved count needs them.
	 */
	protected void loadCycle02() {
		flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS042SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		LinearLayout.LayoutParams paramsabs = (LinearLayout.LayoutParams )abs_title.getLayoutParams();
		paramsabs.setMargins(0,0, 0, 0);
		abs_title.setLayoutParams(paramsabs);
		abs_title.setText(context.getString(R.string.LD148));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD225));
		Settings.flurryScreenView(context.getString(R.string.LD225));
		
		//tabbar
		setTabbar(flipper);
		
		//Load // A save során kell
		dropcount = Settings.getDrops(this.context);
		// Both values are loaded into fields because the next action saves from the fields, not
		// from the views.
		luteal = Settings.getLuteal(this.context);
		
		final TextView drops = (TextView) flipper.getCurrentView().findViewById(R.id.drops);
		final TextView lutealT = (TextView) flipper.getCurrentView().findViewById(R.id.luteal);;
		final ImageView addmore = (ImageView) flipper.getCurrentView().findViewById(R.id.addmore);
		final ImageView addmore2 = (ImageView) flipper.getCurrentView().findViewById(R.id.addmore2);
		final LinearLayout moredrops = (LinearLayout) flipper.getCurrentView().findViewById(R.id.moredrops);
		final LinearLayout moredrops2 = (LinearLayout) flipper.getCurrentView().findViewById(R.id.moredrops2);
		final ImageView moreluteal = (ImageView) flipper.getCurrentView().findViewById(R.id.moreluteal);
		final ImageView lessluteal = (ImageView) flipper.getCurrentView().findViewById(R.id.lessluteal);
		final ImageView action_info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);

		
		//Load luteal
		moreluteal.setOnClickListener(v -> {
			luteal++;
			// Clamped after the step, so a press at 18 stays 18; the minus button below clamps at
			// 10 the same way.
			if(luteal>18) {
				luteal=18;
			}
			lutealT.setText(String.format(SettingsModule.this.context.getString(R.string.LD157),luteal));
			
		});
		
		lessluteal.setOnClickListener(v -> {
			luteal--;
			if(luteal<10) {
				luteal=10;
			}
			lutealT.setText(String.format(SettingsModule.this.context.getString(R.string.LD157),luteal));
		});

		// Shows the loaded value before any press.
		lutealT.setText(String.format(SettingsModule.this.context.getString(R.string.LD157),luteal));
		
		
		
		action_info.setOnClickListener(v -> {
			Settings.showInfo(SettingsModule.this.context, SettingsModule.this.context.getResources().getIdentifier(SettingsModule.this.context.getString(R.string.LD225).toLowerCase() + "_info", "drawable", SettingsModule.this.context.getPackageName()));
		});
		
		
		// All extra rows start hidden. addmore reveals the second row and swaps itself for
		// addmore2, which reveals the third.
		moredrops.setVisibility(View.GONE);
		addmore.setVisibility(View.VISIBLE);
		addmore2.setVisibility(View.GONE);
		moredrops2.setVisibility(View.GONE);

    	   addmore.setOnClickListener(view -> {
    		   moredrops.setVisibility(View.VISIBLE);
    		   addmore.setVisibility(View.GONE);
    		   addmore2.setVisibility(View.VISIBLE);
		   });
    	   
    	   addmore2.setOnClickListener(view -> {
    		   moredrops2.setVisibility(View.VISIBLE);
    		   addmore2.setVisibility(View.GONE);
	   });
		
		
		// On click event for drops
		int[] ids = {
				R.id.drop01,
				R.id.drop02,
				R.id.drop03,
				R.id.drop04,
				R.id.drop05,
				R.id.drop06,
				R.id.drop07,
				R.id.drop08,
				R.id.drop09,
				R.id.drop10,
				R.id.drop11,
				R.id.drop12,
				R.id.drop13,
				R.id.drop14,
				R.id.drop15,
				R.id.drop16,
				R.id.drop17,
				R.id.drop18,
				R.id.drop19,
				R.id.drop20
	    };
		
			// Each drop's tag must hold its count as a number string. A tap sets dropcount to that
			// number and redraws all 20 drops: positions up to it use ic_drop1 and the rest
			// ic_drop2. Example: tag "7" fills drops 1 to 7 and empties 8 to 20.
			View.OnClickListener click = view -> {
				int tappedCount = Integer.valueOf((String)view.getTag());
				dropcount = tappedCount;
				drops.setText(String.valueOf((String)view.getTag()));
				
				for (int i = 0; i < tappedCount; i++) {
					final ImageView drop = (ImageView)flipper.getCurrentView().findViewById(ids[i]);
					drop.setImageResource(R.drawable.ic_drop1);
				}
				
				for (int i = tappedCount; i <= 19; i++) {
					final ImageView drop = (ImageView)flipper.getCurrentView().findViewById(ids[i]);
					drop.setImageResource(R.drawable.ic_drop2);
				}
				
				
			};
			
    	    // The first drawing repeats the click logic for the saved dropcount, which must lie
    	    // between 0 and 20 because it indexes ids.
    	    drops.setText(String.valueOf(dropcount));
			for (int i = 0; i < dropcount; i++) {
				final ImageView drop = (ImageView)flipper.getCurrentView().findViewById(ids[i]);
				drop.setImageResource(R.drawable.ic_drop1);
			}
			
			for (int i = dropcount; i <= 19; i++) {
				final ImageView drop = (ImageView)flipper.getCurrentView().findViewById(ids[i]);
				drop.setImageResource(R.drawable.ic_drop2);
			}
		
		for (int i = 0; i < 20; i++) {
			final ImageView drop = (ImageView)flipper.getCurrentView().findViewById(ids[i]);
			drop.setOnClickListener(click);;
		}
		
		// These calls come after the addmore listeners are set, so they really reveal the rows:
		// more than 10 drops opens the second row, more than 15 also the third.
		if (dropcount > 10) {
			addmore.callOnClick();
		}
		
		if (dropcount > 15) {
			addmore2.callOnClick();
		}
	}
	
	/**
	 * Lays out the days of one month as numbered circles on a ring. It resets cday and marks the
	 * saved first day if that day falls in this month. year -1 means the current month. cmon and
	 * cyear are set from the month actually drawn and are used by the save in
	 * onOptionsItemSelected.
	 */
	protected void drawDates(final RelativeLayout calendar,final int year, final int month) {
		// Old day views are removed, so a month change does not stack two rings.
		calendar.removeAllViews();
		//calculate sizes
        WindowManager wm = (WindowManager) this.context.getSystemService(this.context.WINDOW_SERVICE);
        int width=0;
        //get the x-value in the middle
        if (Build.VERSION.SDK_INT >= 30) {
        	// From API 30 the width is the window bounds minus the left and right system-bar
        	// insets; older versions use the display width.
        	Insets systemBarInsets=wm.getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
   			width=wm.getCurrentWindowMetrics().getBounds().width()-systemBarInsets.left-systemBarInsets.right;
        } else { 
	        Display display = wm.getDefaultDisplay();
	        Point size = new Point();
	        display.getSize(size);
	        width = size.x;
        }
        
        // Size of each day circle, used for its width and height and to centre it on its point.
        float r_size = this.context.getResources().getDimension(R.dimen.calendar_size);
        
        //display array in the middle, radius 4/5 of the half width
        
        Calendar gcal;
        //set basic calendar instance to get day array
        gcal = Calendar.getInstance();
        // gcal keeps the current time of day, which the tap listener relies on when it compares
        // the tapped day with now.
        if (year!=-1) {
        	//set monty and year if showed previously
        	gcal.set(year, month, 1);
        }
        // Read back from gcal, so with year -1 these become today's month and year.
        cmon = gcal.get(Calendar.MONTH);
        cyear = gcal.get(Calendar.YEAR);
      //calc array size
        int days = gcal.getActualMaximum(Calendar.DAY_OF_MONTH);
        //calc circle parameters
        int radius = (width/2)*4/5;//small radius
        View.OnClickListener click = view -> {
			// previousCday keeps the previous pick so it can be restored when a future date is rejected.
			// gcal's day is set to the tapped day and compared with now. gcal keeps the time of
			// day at which drawDates ran, so today itself passes.
			int previousCday = cday;
			cday = (Integer)view.getTag();
			Calendar com = Calendar.getInstance();
			gcal.set(Calendar.DAY_OF_MONTH, cday);
			if (com.getTimeInMillis() >= gcal.getTimeInMillis()) {
				// On an accepted day every child of the ring goes back to circlebg before the
				// tapped one is marked, so only one day looks picked.
				for (int i = 0; i < calendar.getChildCount(); i++) {
					TextView dday = (TextView)calendar.getChildAt(i);
					dday.setBackgroundResource(R.drawable.circlebg);
				}
				((TextView)view).setBackgroundResource(R.drawable.ic_cycle_first);
			} else {
				// A future day shows the notice and cday is restored, so the next save uses the
				// earlier pick or nothing.
				AlertDialog.Builder alertlevel = new AlertDialog.Builder(this.context);
				// Setting alert dialog message
				alertlevel.setMessage(R.string.LD194).setNegativeButton(R.string.LD072, (dialog, id) -> {});
				alertlevel.create().show();
				cday = previousCday;
				
			}
		};
		//calculate and draw numbers
        cday=-1;
        // The saved first day is marked only when its year and month match the drawn ones;
        // otherwise cday stays -1 from the line above, and a day picked in another month is
        // dropped.
        Calendar com = Calendar.getInstance();
        if(Settings.getFirstDay(this.context) != 0) {
				com.setTimeInMillis(Settings.getFirstDay(this.context));
				if (com.get(Calendar.YEAR) == cyear && com.get(Calendar.MONTH) == cmon) {
					cday = com.get(Calendar.DAY_OF_MONTH);
				}
		}
        for (int counter=1;counter<=days;counter++) {
        	
        	//get the position where has to be placed
        	double x = ((double)(Math.round(width/2.0+radius * Math.cos(2*Math.PI*(counter-1)/days-Math.PI/2))) );
        	double y = ((double)(Math.round(width/2.0+radius * Math.sin(2*Math.PI*(counter-1)/days-Math.PI/2))));
        	
            TextView tv = new TextView(this.context);
            tv.setText(String.valueOf(counter));
            tv.setVisibility(View.VISIBLE);
         // Sets the LayoutParams of the TextView,and add to the RelativeLayout
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int) r_size, (int) r_size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Half the circle size is subtracted from both margins so each view is centred on its
            // point.
            lp.setMargins((int)x-(int)(r_size/2), (int)y-(int)(r_size/2), 0, 0);
            tv.setLayoutParams(lp);
            if (cday == counter) {
            	tv.setBackgroundResource(R.drawable.ic_cycle_first);
            } else {
            	tv.setBackgroundResource(R.drawable.circlebg);
            }
            tv.setGravity(Gravity.CENTER);
            // The tag carries the day number that the click listener reads back as an Integer.
            tv.setTag(counter);
            tv.setOnClickListener(click);
            calendar.addView(tv);
         }
		
	}
	
	/**
	 * Fills months in Calendar.MONTH order and lists them; the picked index goes to the listener,
	 * which uses it directly as the month.
	 */
	protected void changeMonth(DialogInterface.OnClickListener onl) {
		
		months[0] = this.context.getString(R.string.JAN);
		months[1] = this.context.getString(R.string.FEB);
		months[2] = this.context.getString(R.string.MAR);
		months[3] = this.context.getString(R.string.APR);
		months[4] = this.context.getString(R.string.MAY);
		months[5] = this.context.getString(R.string.JUN);
		months[6] = this.context.getString(R.string.JUL);
		months[7] = this.context.getString(R.string.AUG);
		months[8] = this.context.getString(R.string.SEP);
		months[9] = this.context.getString(R.string.OCT);
		months[10] = this.context.getString(R.string.NOV);
		months[11] = this.context.getString(R.string.DEC);
				
				
		// Preparing alertdialog to read values (list)
		AlertDialog.Builder alertlevel = new AlertDialog.Builder(this.context);;
				
		alertlevel.setItems(months, onl)
					// Negative GO BACK button
					.setNegativeButton(R.string.LD028, (dialog, id) -> {});
				
		AlertDialog alert = alertlevel.create();
				
		alert.show();
				
		
	}
	
/**
 * Refills years around today's year before listing them, so onYearPicked, which reads
 * years[which], gets a year from this list even though loadCycle03 filled the array around the
 * saved first day.
 */
protected void changeYear(DialogInterface.OnClickListener onl) {
		
		Calendar c = Calendar.getInstance();
		
		years[0] = String.valueOf(c.get(Calendar.YEAR)-1);
		years[1] = String.valueOf(c.get(Calendar.YEAR));
		years[2] = String.valueOf(c.get(Calendar.YEAR)+1);
				
		// Preparing alertdialog to read values (list)
		AlertDialog.Builder alertlevel = new AlertDialog.Builder(this.context);;
				
		alertlevel.setItems(years, onl)
					// Negative GO BACK button
					.setNegativeButton(R.string.LD028, (dialog, id) -> {});
				
		AlertDialog alert = alertlevel.create();
				
		alert.show();
				
		
	}

	/**
	 * Shows the first-day step. It opens on the saved first day's month, or today's month when
	 * none is saved, and redraws the ring through drawDates whenever the month or year changes.
	 */
	protected void loadCycle03() {
	flipper.setDisplayedChild(context.getResources().getInteger(R.integer.SETTINGS043SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		LinearLayout.LayoutParams paramsabs = (LinearLayout.LayoutParams )abs_title.getLayoutParams();
		paramsabs.setMargins(0,0, 0, 0);
		abs_title.setLayoutParams(paramsabs);
		abs_title.setText(context.getString(R.string.LD148));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		// Cleared so a pick from an earlier visit is not saved by mistake; drawDates resets it
		// again.
		cday = -1;
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD226));
		Settings.flurryScreenView(context.getString(R.string.LD226));
		
		//tabbar
		setTabbar(flipper);
		
		//Calc date today
		Calendar gcal = Calendar.getInstance();
		// gcal starts at now and moves to the saved first day when one exists, so the picker opens
		// on that month.
		if(Settings.getFirstDay(this.context) != 0) {
			gcal.setTimeInMillis(Settings.getFirstDay(this.context));
		}
		
		//Set year-month array
		years[0] = String.valueOf(gcal.get(Calendar.YEAR)-1);
		// These year labels are replaced by changeYear before its list is shown.
		years[1] = String.valueOf(gcal.get(Calendar.YEAR));
		years[2] = String.valueOf(gcal.get(Calendar.YEAR)+1);
		
		months[0] = this.context.getString(R.string.JAN);
		months[1] = this.context.getString(R.string.FEB);
		months[2] = this.context.getString(R.string.MAR);
		months[3] = this.context.getString(R.string.APR);
		months[4] = this.context.getString(R.string.MAY);
		months[5] = this.context.getString(R.string.JUN);
		months[6] = this.context.getString(R.string.JUL);
		months[7] = this.context.getString(R.string.AUG);
		months[8] = this.context.getString(R.string.SEP);
		months[9] = this.context.getString(R.string.OCT);
		months[10] = this.context.getString(R.string.NOV);
		months[11] = this.context.getString(R.string.DEC);
		
		
		//Calendar with date 
		final RelativeLayout calendar = (RelativeLayout) flipper.getCurrentView().findViewById(R.id.calendar);
		final TextView month = (TextView) flipper.getCurrentView().findViewById(R.id.month);
		final TextView year = (TextView) flipper.getCurrentView().findViewById(R.id.year);
		final ImageView action_info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
		
		action_info.setOnClickListener(v -> {
			Settings.showInfo(SettingsModule.this.context, SettingsModule.this.context.getResources().getIdentifier(SettingsModule.this.context.getString(R.string.LD226).toLowerCase() + "_info", "drawable", SettingsModule.this.context.getPackageName()));
		});
		

		month.setText(months[gcal.get(Calendar.MONTH)]);
		// cmon and cyear are set before the listeners and the first drawDates call, which read
		// them.
		cmon = gcal.get(Calendar.MONTH);
		year.setText(String.valueOf(gcal.get(Calendar.YEAR)));
		cyear = gcal.get(Calendar.YEAR);
		
		// A month pick keeps the year and redraws; a year pick keeps the month and redraws. Either
		// redraw clears cday unless the saved first day lies in the new month.
		DialogInterface.OnClickListener onMonthPicked = (dialog, which) -> {
			cmon = which;
			month.setText(months[which]);
			drawDates(calendar,cyear, cmon);
		};
		
		DialogInterface.OnClickListener onYearPicked = (dialog, which) -> {
			// The picked label is parsed back into cyear, so years must hold plain numbers.
			cyear = Integer.valueOf(years[which]);
			year.setText(years[which]);
			drawDates(calendar,cyear, cmon);
			
			
		};
		
	// Month changer	
		month.setOnClickListener(v -> changeMonth(onMonthPicked));
		
		year.setOnClickListener(v -> changeYear(onYearPicked));
		
		
		drawDates(calendar,cyear, cmon);
		
	
		
	}
	
	/**
	 * Shows the calendar option toggles. Icons 4 to 8 each flip their field, swap their image
	 * between the aktiv and inaktiv drawables and store the matching IC key at once. Analytics
	 * events are sent only when a toggle is turned on. Icons 1 to 3 have empty listeners.
	 */
	protected void loadCalendarSettings() {
		
		flipper.setDisplayedChild(this.context.getResources().getInteger(R.integer.SETTINGS05SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		abs_title.setText(context.getString(R.string.LD280));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD503));
		Settings.flurryScreenView(context.getString(R.string.LD503));
		
		//tabbar
		setTabbar(flipper);
		
		ImageView action_info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);

		
		
		action_info.setOnClickListener(v -> {
			Settings.showInfo(SettingsModule.this.context, SettingsModule.this.context.getResources().getIdentifier(SettingsModule.this.context.getString(R.string.LD503).toLowerCase() + "_info", "drawable", SettingsModule.this.context.getPackageName()));
		});
		
		FunctionPreferences fp = new FunctionPreferences();
		// Read once per load; it only seeds the fields and images below.
		ArrayList<String> activeoptions = fp.getActiveOptions(this.context);
		
    	ImageView choosenfunction1 = (ImageView) flipper.getCurrentView().findViewById(R.id.function01);
    	ImageView choosenfunction2 = (ImageView) flipper.getCurrentView().findViewById(R.id.function02);
    	ImageView choosenfunction3 = (ImageView) flipper.getCurrentView().findViewById(R.id.function03);
    	ImageView choosenfunction4 = (ImageView) flipper.getCurrentView().findViewById(R.id.function04);
    	ImageView choosenfunction5 = (ImageView) flipper.getCurrentView().findViewById(R.id.function05);
    	ImageView choosenfunction6 = (ImageView) flipper.getCurrentView().findViewById(R.id.function06);
    	ImageView choosenfunction7 = (ImageView) flipper.getCurrentView().findViewById(R.id.function07);
    	ImageView choosenfunction8 = (ImageView) flipper.getCurrentView().findViewById(R.id.function08);

    	
    	choosenfunction1.setOnClickListener(view -> {
    		//Utolso gomb csak
    	});
    	
    	choosenfunction2.setOnClickListener(view -> {
    	   //Utolso gomb csak
    	});
    	
    	choosenfunction3.setOnClickListener(view -> {
    	   //Utolso gomb csak
    	});
    	
    	choosenfunction4.setOnClickListener(view -> {
    		//family planner
    		if(familyPlannerActive) {
    			// The listener reads the field at tap time, so the state seeded below after
    			// registration still decides the first tap.
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_csaladtervezes_inaktiv);
    			familyPlannerActive=false;
			    Settings.setChoosenPrefBool(this.context ,"IC5_FAMILYPLANNER", false);
    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_csaladtervezes_aktiv);
    			familyPlannerActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC5_FAMILYPLANNER", true);
				//Tracker
				Settings.trackerSendEvent("settings_calendar", "save", "familyplanner", 1);
				Settings.flurryLogEvent("settings_calendar_save", "settings_calendar", "save", "familyplanner", 1);;
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC5_FAMILYPLANNER")) {
    		// Only turns a field on. The key checked here must be the same string that the
    		// listener writes, and the same pattern repeats for each option below.
    		choosenfunction4.setImageResource(R.drawable.calendar_daily_view_csaladtervezes_aktiv);
    		familyPlannerActive = true;
    	}
	    
    	choosenfunction5.setOnClickListener(view -> {
    		//pain and strain
    		if(painAndStrainActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_fesf_inaktiv);
				painAndStrainActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC7_PAINANDSTRECH", false);
	
    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_fesf_aktiv);
				painAndStrainActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC7_PAINANDSTRECH", true);
				//Tracker
				Settings.trackerSendEvent("settings_calendar", "save", "pain_and_strain_symptoms", 1);
				Settings.flurryLogEvent("settings_calendar_save", "settings_calendar", "save", "pain_and_strain_symptoms", 1);;
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC7_PAINANDSTRECH")) {
    		choosenfunction5.setImageResource(R.drawable.calendar_daily_view_fesf_aktiv);
    		painAndStrainActive = true;
    	}
    	
    	// IC0 Vaginal Symptoms
    	choosenfunction6.setOnClickListener(view -> {
    		if(vaginalSymptomsActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_huvelyipanasz_inaktiv);
				vaginalSymptomsActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC0_VAGINALPROBLEMS", false);
    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_huvelyipanasz_aktiv);
				vaginalSymptomsActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC0_VAGINALPROBLEMS", true);
				//Tracker
				Settings.trackerSendEvent("settings_calendar", "save", "vaginal_symptoms", 1);
				Settings.flurryLogEvent("settings_calendar_save", "settings_calendar", "save", "vaginal_symptoms", 1);
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC0_VAGINALPROBLEMS")) {
    		choosenfunction6.setImageResource(R.drawable.calendar_daily_view_huvelyipanasz_aktiv);
    		vaginalSymptomsActive = true;
    	}
    	
    	// IC2 MOOD Symptoms
    	choosenfunction7.setOnClickListener(view -> {
    		//Kedvtelenség / rossz kedv / feszültség
    		if(moodSymptomsActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_hangulat_inaktiv);
				moodSymptomsActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC2_MOOD", false);
    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_hangulat_aktiv);
				moodSymptomsActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC2_MOOD", true);
				//Tracker
				Settings.trackerSendEvent("settings_calendar", "save", "mood_symptoms", 1);
				Settings.flurryLogEvent("settings_calendar_save", "settings_calendar", "save", "mood_symptoms", 1);
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC2_MOOD")) {
    		choosenfunction7.setImageResource(R.drawable.calendar_daily_view_hangulat_aktiv);
    		moodSymptomsActive = true;
    	}
    	
    	// IC1 SKIN Symptoms
    	choosenfunction8.setOnClickListener(view -> {
    		//ekcéma / viszkető bőr / pattanások
    		if(skinSymptomsActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_borgyogy_inaktiv);
				skinSymptomsActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC1_SKINPROBLEMS", false);
    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_borgyogy_aktiv);
				skinSymptomsActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC1_SKINPROBLEMS", true);
				//Tracker
				Settings.trackerSendEvent("settings_calendar", "save", "skin_symptoms", 1);
				Settings.flurryLogEvent("settings_calendar_save", "settings_calendar", "save", "skin_symptoms", 1);
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC1_SKINPROBLEMS")) {
    		choosenfunction8.setImageResource(R.drawable.calendar_daily_view_borgyogy_aktiv);
    		skinSymptomsActive = true;
    	}
    	
	}
	
	/**
	 * Shows the medication toggles. Pill, patch, injection and ring are exclusive: turning one on
	 * switches the other three off, clears their product and reminder keys and turns its own
	 * reminder key on. Fibroid and other are independent, and fibroid's reminder key follows its
	 * product key. Turning a product off also clears its reminder.
	 */
	protected void loadMedicationSettings() {
		
		flipper.setDisplayedChild(this.context.getResources().getInteger(R.integer.SETTINGS06SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		abs_title.setText(context.getString(R.string.LD281));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD502));
		Settings.flurryScreenView(context.getString(R.string.LD502));
		
		//tabbar
		setTabbar(flipper);
		
		ImageView action_info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
		
		action_info.setOnClickListener(v -> {
			Settings.showInfo(SettingsModule.this.context, SettingsModule.this.context.getResources().getIdentifier(SettingsModule.this.context.getString(R.string.LD502).toLowerCase() + "_info", "drawable", SettingsModule.this.context.getPackageName()));
		});
		
		
		
		ProductPreferences pp = new ProductPreferences();
		// Read once when the screen loads; it seeds the fields and images after each listener is
		// set.
		ArrayList<String> activeoptions = pp.getActiveOptions(this.context);
		
		ImageView pill = (ImageView) flipper.getCurrentView().findViewById(R.id.function01);
    	ImageView patch = (ImageView) flipper.getCurrentView().findViewById(R.id.function02);
    	ImageView injection = (ImageView) flipper.getCurrentView().findViewById(R.id.function03);
    	ImageView ring = (ImageView) flipper.getCurrentView().findViewById(R.id.function04);
    	ImageView fibroid = (ImageView) flipper.getCurrentView().findViewById(R.id.function05);
    	ImageView other= (ImageView) flipper.getCurrentView().findViewById(R.id.function06);

    	
    	// IC2 Pill
    	pill.setOnClickListener(view -> {
    		if(pillActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_ccpill_inaktiv);
				pillActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC2_PILL", false);
				// Turning the pill off clears its reminder key and also the reminder through
				// setPillReminder.
				Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", false);
				Settings.setPillReminder(this.context, false);
    	   } else {
    		   //Set all other to false

				ImageView icon = (ImageView) view;
					// The other three icons are repainted too, since they are on screen and would
					// otherwise still show as active.
					icon.setImageResource(R.drawable.reminders_ccpill);
    	    		patch.setImageResource(R.drawable.reminders_tapasz_inaktiv);
    	    	   	injection.setImageResource(R.drawable.reminders_injekcio_inaktiv);
    	    	   	ring.setImageResource(R.drawable.reminders_huvelygyuru_inaktiv);
    	    	 	
    	    	 	ringActive = false;
    					injectionActive = false;
    					patchActive = false;
    			    	Settings.setChoosenPrefBool(this.context ,"IC3_PATCH", false);
    			    	Settings.setChoosenPrefBool(this.context ,"IC4_INJECTION", false);
    					Settings.setChoosenPrefBool(this.context ,"IC5_RING", false);
    	 	
    					pillActive = true;
    				    Settings.setChoosenPrefBool(this.context ,"IC2_PILL", true);
    					//Tracker
    					Settings.trackerSendEvent("settings_medications", "save", "pill", 1);
    					Settings.flurryLogEvent("settings_medications_save", "settings_medications", "save", "pill", 1);
    				    // Only the pill's reminder key is turned on here; the reminders of the
    				    // other three are switched off both as keys and through their Settings
    				    // setters.
    				    Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", true);
    					//Tracker
    					Settings.trackerSendEvent("settings_reminders", "save", "pill", 1);
    					Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "pill", 1);
    				    Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", false);
    				    Settings.setPatchReminder(this.context, false);
    				    Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", false);
    				    Settings.setInjectionReminder(this.context, false);
    				    Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", false);
    				    Settings.setRingReminder(this.context, false);


    			}
    	});
    	
    	
      	// ha aktív
    	if (activeoptions.contains("IC2_PILL")) {
    		pill.setImageResource(R.drawable.reminders_ccpill);
    		pillActive = true;
    	}
    	
    	// IC3 Patch
    	patch.setOnClickListener(view -> {
    		if(patchActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_tapasz_inaktiv);
				patchActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC3_PATCH", false);
				Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", false);
				Settings.setPatchReminder(this.context, false);

    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_tapasz_aktiv);
    			
    	    	   // The same exclusive switch as the pill, mirrored for the patch: the other
    	    	   // three products and their reminders go off and IC6_PATCHREMINDER goes on.
    	    	   pill.setImageResource(R.drawable.reminders_ccpill_inaktiv);
    	    	   	injection.setImageResource(R.drawable.reminders_injekcio_inaktiv);
    	    	   	ring.setImageResource(R.drawable.reminders_huvelygyuru_inaktiv);
    	    	   	ringActive = false;
    	    	   
    	    	   	injectionActive = false;
    			   pillActive = false;
    			    Settings.setChoosenPrefBool(this.context ,"IC2_PILL", false);
    	
    			    Settings.setChoosenPrefBool(this.context ,"IC4_INJECTION", false);
					Settings.setChoosenPrefBool(this.context ,"IC5_RING", false);
    	    	   
    			patchActive = true;
    			  Settings.setChoosenPrefBool(this.context ,"IC3_PATCH", true);
				Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", true);
				    Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", false);
						Settings.setPillReminder(this.context, false);
				    Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", false);
				    Settings.setInjectionReminder(this.context, false);
				    Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", false);
				    Settings.setRingReminder(this.context, false);

				//Tracker
				Settings.trackerSendEvent("settings_medications", "save", "patch", 1);
				Settings.flurryLogEvent("settings_medications_save", "settings_medications", "save", "patch", 1);

				Settings.trackerSendEvent("settings_reminders", "save", "patch", 1);
				Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "patch", 1);

			}
    	});
    	
    	
      	// ha aktív
    	if (activeoptions.contains("IC3_PATCH")) {
    		patch.setImageResource(R.drawable.reminders_tapasz_aktiv);
    		patchActive = true;
    	}
    	
    	// IC4 Injection
    	injection.setOnClickListener(view -> {
    		if(injectionActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_injekcio_inaktiv);
				injectionActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC4_INJECTION", false);
				Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", false);
				Settings.setInjectionReminder(this.context, false);

    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_injekcio_aktiv);
    			
    	    	   // The same exclusive switch for the injection; IC7_INJECTIONREMINDER goes on
    	    	   // and the other three reminders go off.
    	    	   pill.setImageResource(R.drawable.reminders_ccpill_inaktiv);
    	    	   patch.setImageResource(R.drawable.reminders_tapasz_inaktiv);
    	    	   ring.setImageResource(R.drawable.reminders_huvelygyuru_inaktiv);
    	    	   ringActive = false;
    	    	   
    	    	   injectionActive = false;
    	    	   patchActive = false;
    			   pillActive = false;
    			    Settings.setChoosenPrefBool(this.context ,"IC2_PILL", false);
    			    Settings.setChoosenPrefBool(this.context ,"IC3_PATCH", false);
					 Settings.setChoosenPrefBool(this.context ,"IC5_RING", false);
    			    injectionActive = true;
    				Settings.setChoosenPrefBool(this.context ,"IC4_INJECTION", true);
    				//Tracker
    				Settings.trackerSendEvent("settings_medications", "save", "injection", 1);
    				Settings.flurryLogEvent("settings_medications_save", "settings_medications", "save", "injection", 1);
				    Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", true);
					//Tracker
					Settings.trackerSendEvent("settings_reminders", "save", "injection", 1);
					Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "injection", 1);
				    Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", false);
				    Settings.setPatchReminder(this.context, false);
				    Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", false);
						Settings.setPillReminder(this.context, false);
				    Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", false);
				    Settings.setRingReminder(this.context, false);
			}
    	});
    	
    	
      	// ha aktív
    	if (activeoptions.contains("IC4_INJECTION")) {
    		injection.setImageResource(R.drawable.reminders_injekcio_aktiv);
    		injectionActive = true;
    	}
    	
    	// IC5 Ring
    	ring.setOnClickListener(view -> {
    		if(ringActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_huvelygyuru_inaktiv);
				ringActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC5_RING", false);
				Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", false);
				Settings.setRingReminder(this.context, false);

			} else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_huvelygyuru_aktiv);
    			
    	    	   // The same exclusive switch for the ring; IC8_RINGREMINDER goes on and the
    	    	   // other three reminders go off.
    	    	   pill.setImageResource(R.drawable.reminders_ccpill_inaktiv);
    	    	   patch.setImageResource(R.drawable.reminders_tapasz_inaktiv);
    	    	   injection.setImageResource(R.drawable.reminders_injekcio_inaktiv);
    	    	 
    	    	   	injectionActive = false;
    	    	   	patchActive = false;
    			    pillActive = false;
    			    Settings.setChoosenPrefBool(this.context ,"IC2_PILL", false);
    			    Settings.setChoosenPrefBool(this.context ,"IC3_PATCH", false);
    			    Settings.setChoosenPrefBool(this.context ,"IC4_INJECTION", false);
   	    	   
    			ringActive = true;
				Settings.setChoosenPrefBool(this.context ,"IC5_RING", true);
				Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", true);
				Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", false);
				Settings.setPatchReminder(this.context, false);
				Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", false);
				Settings.setPillReminder(this.context, false);
				Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", false);
				Settings.setInjectionReminder(this.context, false);


			//Tracker
				Settings.trackerSendEvent("settings_medications", "save", "ring", 1);
				Settings.flurryLogEvent("settings_medications_save", "settings_medications", "save", "ring", 1);

				Settings.trackerSendEvent("settings_reminders", "save", "ring", 1);
				Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "ring", 1);
			}
    	});
    	
    	
      	// ha aktív
    	if (activeoptions.contains("IC5_RING")) {
    		ring.setImageResource(R.drawable.reminders_huvelygyuru_aktiv);
    		ringActive = true;
    	}
    	
    	// IC0 Fibroid
    	fibroid.setOnClickListener(view -> {
    		if(fibroidActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_fibmed_inaktiv);
				fibroidActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC0_FIBROID", false);
				Settings.setChoosenPrefBool(this.context ,"IC2_FIBROIDREMINDER", false);
				Settings.setFibroidReminder(this.context, false);

    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.reminders_fibmed);
				// Fibroid does not touch the four exclusive products; turning it on also turns on
				// IC2_FIBROIDREMINDER.
				fibroidActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC0_FIBROID", true);
			    Settings.setChoosenPrefBool(this.context ,"IC2_FIBROIDREMINDER", true);
				//Tracker
				Settings.trackerSendEvent("settings_medications", "save", "fibroid", 1);
				Settings.flurryLogEvent("settings_medications_save", "settings_medications", "save", "fibroid", 1);
				Settings.trackerSendEvent("settings_reminders", "save", "fibroid", 1);
				Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "fibroid", 1);
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC0_FIBROID")) {
    		fibroid.setImageResource(R.drawable.reminders_fibmed);
    		fibroidActive = true;
    	}
    	
    	// IC1 Other
    	other.setOnClickListener(view -> {
    		// Other has no reminder key, so only IC1_OTHER changes.
    		if(otherMedicationActive) {
    			ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_medications_egyeb_inaktiv);
				otherMedicationActive=false;
				Settings.setChoosenPrefBool(this.context ,"IC1_OTHER", false);
    			
    	   } else {
    	    	ImageView icon = (ImageView) view;
				icon.setImageResource(R.drawable.calendar_daily_view_medications_egyeb_aktiv);
				otherMedicationActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC1_OTHER", true);
				//Tracker
				Settings.trackerSendEvent("settings_medications", "save", "other", 1);
				Settings.flurryLogEvent("settings_medications_save", "settings_medications", "save", "other", 1);
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC1_OTHER")) {
    		other.setImageResource(R.drawable.calendar_daily_view_medications_egyeb_aktiv);
    		otherMedicationActive = true;
    	}
	}
	
	/**
	 * Shows the reminder toggles. A product reminder can be turned on only when its product key
	 * was active when this screen loaded; otherwise a dialog offers the medication screen. On
	 * load, a reminder key without its product is written false. The prescription reminder depends
	 * on no product.
	 */
	protected void loadReminderSettings() {
		
		flipper.setDisplayedChild(this.context.getResources().getInteger(R.integer.SETTINGS07SCREEN));
		
		actionBar.show();
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView abs_title = ((MainActivity) this.context).findViewById(R.id.title_text);
		abs_title.setText(context.getString(R.string.LD282));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		((Activity)this.context).invalidateOptionsMenu();
		
		//Tracker
		Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD504));
		Settings.flurryScreenView(context.getString(R.string.LD504));
		
		//tabbar
		setTabbar(flipper);
		
		ImageView action_info = (ImageView) flipper.getCurrentView().findViewById(R.id.action_info);
		
		action_info.setOnClickListener(v -> {
			Settings.showInfo(SettingsModule.this.context, SettingsModule.this.context.getResources().getIdentifier(SettingsModule.this.context.getString(R.string.LD504).toLowerCase() + "_info", "drawable", SettingsModule.this.context.getPackageName()));
		});
		
		ProductPreferences pp = new ProductPreferences();
		ArrayList<String> activeoptions = pp.getActiveOptions(this.context);
		
		ReminderPreferences rp = new ReminderPreferences();
		// Both lists are read once, so a product turned on in the medication screen counts only
		// after this screen loads again.
		ArrayList<String> activereminders = rp.getActiveOptions(this.context);
		
		
    	ImageView choosenfunction1 = (ImageView) flipper.getCurrentView().findViewById(R.id.function01);
    	ImageView choosenfunction2 = (ImageView) flipper.getCurrentView().findViewById(R.id.function02);
    	ImageView choosenfunction3 = (ImageView) flipper.getCurrentView().findViewById(R.id.function03);
    	ImageView choosenfunction4 = (ImageView) flipper.getCurrentView().findViewById(R.id.function04);
    	ImageView choosenfunction5 = (ImageView) flipper.getCurrentView().findViewById(R.id.function05);
    	ImageView choosenfunction6 = (ImageView) flipper.getCurrentView().findViewById(R.id.function06);
    	ImageView choosenfunction7 = (ImageView) flipper.getCurrentView().findViewById(R.id.function07);
    	ImageView choosenfunction8 = (ImageView) flipper.getCurrentView().findViewById(R.id.function08);
    	ImageView choosenfunction9 = (ImageView) flipper.getCurrentView().findViewById(R.id.function09);

		
    	
    	choosenfunction1.setOnClickListener(view -> {
    		//Utolso gomb csak
    	});
    	
    	choosenfunction2.setOnClickListener(view -> {
    	   //Utolso gomb csak
    	});
    	
    	choosenfunction3.setOnClickListener(view -> {
    	   //Utolso gomb csak
    	});
    	
    	choosenfunction4.setOnClickListener(view -> {
    		//pill reminder
    		if(pillReminderActive) {
    			// Turning a reminder off clears its key and also the reminder through its Settings
    			// setter; turning one on writes only the key.
    			ImageView icon = (ImageView) view;
    			icon.setImageResource(R.drawable.reminders_ccpill_inaktiv);
    			pillReminderActive=false;
    			Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", false);
    			Settings.setPillReminder(this.context, false);
    			
    	   } else {
				//figyelmeztetés, ha nincs a termékek között
				if (activeoptions.contains("IC2_PILL")) {
    	    	ImageView icon = (ImageView) view;
    	    	icon.setImageResource(R.drawable.reminders_ccpill);
				pillReminderActive = true;
			    Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", true);
				//Tracker
				Settings.trackerSendEvent("settings_reminders", "save", "pill", 1);
				Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "pill", 1);
				} else {
					AlertDialog.Builder alertwindow = new AlertDialog.Builder(this.context);
					alertwindow.setMessage(R.string.LD391);
					alertwindow.setPositiveButton(R.string.LD072, (dialog, id) -> {
						flipper.setInAnimation(null);
						flipper.setOutAnimation(null);
			    		// The pill dialog sets gobackto to this screen and pops the current view
			    		// before it opens medications, so back from there returns here through
			    		// goBack's SETTINGS07SCREEN branch.
			    		setGobackto(this.context.getResources().getInteger(R.integer.SETTINGS07SCREEN));
						flipper.popView();
						loadMedicationSettings();
					});

					alertwindow.setNegativeButton(R.string.LD028, (dialog, id) -> Log.d("cancel","mégse"));

					alertwindow.show();
				}
			}
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC2_PILL") && activereminders.contains("IC5_PILLREMINDER")) {
    		// A reminder shows as active only when both its product key and its reminder key are
    		// present; otherwise the key is written false and removed from the local list.
    		choosenfunction4.setImageResource(R.drawable.reminders_ccpill);
    		pillReminderActive = true;
    	} else {
    		choosenfunction4.setImageResource(R.drawable.reminders_ccpill_inaktiv);
		    Settings.setChoosenPrefBool(this.context ,"IC5_PILLREMINDER", false);
    		activereminders.remove("IC5_PILLREMINDER");
    		pillReminderActive = false;
    	}
    	
    	
    	
    	// IC6 Patch
		choosenfunction5.setOnClickListener(view -> {
			//Patch
    		if(patchReminderActive) {

    			ImageView icon = (ImageView) view;
    			icon.setImageResource(R.drawable.reminders_tapasz_inaktiv);
    			patchReminderActive=false;
    			Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", false);
    			Settings.setPatchReminder(this.context, false);
    			
    	   } else {
				//figyelmeztetés, ha nincs a termékek között
				if (activeoptions.contains("IC3_PATCH")) {

    		    	ImageView icon = (ImageView) view;
    	    			icon.setImageResource(R.drawable.reminders_tapasz_aktiv);
    	    			patchReminderActive = true;
    				    Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", true);
    					//Tracker
    					Settings.trackerSendEvent("settings_reminders", "save", "patch", 1);
    					Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "patch", 1);
				} else {
					AlertDialog.Builder alertwindow = new AlertDialog.Builder(this.context);
					alertwindow.setMessage(R.string.LD391);
					// This dialog opens medications without setting gobackto or popping, so goBack
					// there follows whatever gobackto already holds; injection and ring do the
					// same.
					alertwindow.setPositiveButton(R.string.LD072, (dialog, id) -> loadMedicationSettings());
    				alertwindow.setNegativeButton(R.string.LD028, (dialog, id) -> {});
    				alertwindow.show();
					}


    	   }
    	});
    	
      	// ha aktív
    	if (activeoptions.contains("IC3_PATCH") && activereminders.contains("IC6_PATCHREMINDER")) {
    		choosenfunction5.setImageResource(R.drawable.reminders_tapasz_aktiv);
    		patchReminderActive = true;
    	} else {
    		choosenfunction5.setImageResource(R.drawable.reminders_tapasz_inaktiv);
		    Settings.setChoosenPrefBool(this.context ,"IC6_PATCHREMINDER", false);
    		activereminders.remove("IC6_PATCHREMINDER");
    		patchReminderActive = false;
    	}
    	
    	// IC7 Injection
		choosenfunction6.setOnClickListener(view -> {
    		if(injectionReminderActive) {
    			ImageView icon = (ImageView) view;
    			icon.setImageResource(R.drawable.reminders_injekcio_inaktiv);
    			injectionReminderActive=false;
    			Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", false);
    			Settings.setInjectionReminder(this.context, false);

    	   } else {
				//figyelmeztetés, ha nincs a termékek között
				if (activeoptions.contains("IC4_INJECTION")) {

    	    	ImageView icon = (ImageView) view;
    	    			icon.setImageResource(R.drawable.reminders_injekcio_aktiv);
    	    			injectionReminderActive = true;
    				    Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", true);
						//Tracker
						Settings.trackerSendEvent("settings_reminders", "save", "injection", 1);
						Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "injection", 1);
    			} else {
					AlertDialog.Builder alertwindow = new AlertDialog.Builder(this.context);
					alertwindow.setMessage(R.string.LD391);
					alertwindow.setPositiveButton(R.string.LD072, (dialog, id) -> loadMedicationSettings());
    				alertwindow.setNegativeButton(R.string.LD028, (dialog, id) -> {});
    				alertwindow.show();
    			}
    	   }
    	});
    	
    	//ha aktív
    	if (activeoptions.contains("IC4_INJECTION") && activereminders.contains("IC7_INJECTIONREMINDER")) {
    		choosenfunction6.setImageResource(R.drawable.reminders_injekcio_aktiv);
    		injectionReminderActive = true;
    	} else {
    		choosenfunction6.setImageResource(R.drawable.reminders_injekcio_inaktiv);
		    Settings.setChoosenPrefBool(this.context ,"IC7_INJECTIONREMINDER", false);
    		activereminders.remove("IC7_INJECTIONREMINDER");
    		injectionReminderActive = false;
    	}
    	
    	// IC8 Ring
		choosenfunction7.setOnClickListener(view -> {
    		if(ringReminderActive) {
    			ImageView icon = (ImageView) view;
    			icon.setImageResource(R.drawable.reminders_huvelygyuru_inaktiv);
    			ringReminderActive=false;
    			Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", false);
    			Settings.setRingReminder(this.context, false);

    	   } else {
				//figyelmeztetés, ha nincs a termékek között
				if (activeoptions.contains("IC5_RING")) {

    		    	ImageView icon = (ImageView) view;
    	    			icon.setImageResource(R.drawable.reminders_huvelygyuru_aktiv);
    	    			ringReminderActive = true;
    				    Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", true);
						//Tracker
						Settings.trackerSendEvent("settings_reminders", "save", "ring", 1);
						Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "ring", 1);
    			} else {
					AlertDialog.Builder alertwindow = new AlertDialog.Builder(this.context);
					alertwindow.setMessage(R.string.LD391);
					alertwindow.setPositiveButton(R.string.LD072, (dialog, id) -> loadMedicationSettings());
    				alertwindow.setNegativeButton(R.string.LD028, (dialog, id) -> {});
    				alertwindow.show();
    				}


    	   }
    	});
    	
    	//ha aktív
    	if (activeoptions.contains("IC5_RING") && activereminders.contains("IC8_RINGREMINDER")) {
    		choosenfunction7.setImageResource(R.drawable.reminders_huvelygyuru_aktiv);
    		ringReminderActive = true;
    	} else {
    		choosenfunction7.setImageResource(R.drawable.reminders_huvelygyuru_inaktiv);
		    Settings.setChoosenPrefBool(this.context ,"IC8_RINGREMINDER", false);
    		activereminders.remove("IC8_RINGREMINDER");
    		ringReminderActive = false;
    	}
    	
    	// IC Fibroid
    	choosenfunction8.setOnClickListener(view -> {
    		if(fibroidReminderActive) {
    			ImageView icon = (ImageView) view;
    			icon.setImageResource(R.drawable.reminders_fibmed_inaktiv);
    			fibroidReminderActive=false;
    			Settings.setChoosenPrefBool(this.context ,"IC2_FIBROIDREMINDER", false);
                Settings.setFibroidReminder(this.context, false);

	    	   } else {
	    		   //figyelmeztetés, ha nincs a termékek között
		           if (activeoptions.contains("IC0_FIBROID")) {

	    		    	ImageView icon = (ImageView) view;
	    	    			icon.setImageResource(R.drawable.reminders_fibmed);
	    	    			fibroidReminderActive = true;
	    				    Settings.setChoosenPrefBool(this.context ,"IC2_FIBROIDREMINDER", true);
							//Tracker
							Settings.trackerSendEvent("settings_reminders", "save", "fibroid", 1);
							Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "fibroid", 1);
	    			} else {
                        AlertDialog.Builder alertwindow = new AlertDialog.Builder(this.context);
                        // Same flow as the patch dialog, with its own message LD563.
                        alertwindow.setMessage(R.string.LD563);
                        alertwindow.setPositiveButton(R.string.LD072, (dialog, id) -> loadMedicationSettings());
                        alertwindow.setNegativeButton(R.string.LD028, (dialog, id) -> {});
                        alertwindow.show();
                    }


	    	   }
	    	});
	    	
	    	//ha aktív
	    	if (activeoptions.contains("IC0_FIBROID") && activereminders.contains("IC2_FIBROIDREMINDER")) {
	    		choosenfunction8.setImageResource(R.drawable.reminders_fibmed);
	    		fibroidReminderActive = true;
	    	} else {
	    		choosenfunction8.setImageResource(R.drawable.reminders_fibmed_inaktiv);
		    Settings.setChoosenPrefBool(this.context ,"IC2_FIBROIDREMINDER", false);
	    		activereminders.remove("IC2_FIBROIDREMINDER");
	    		fibroidReminderActive = false;
	    	}
	    	
	    	// IC1 Recepie
	    	choosenfunction9.setOnClickListener(view -> {
	    		if(prescriptionReminderActive) {
	    			ImageView icon = (ImageView) view;
	    			icon.setImageResource(R.drawable.reminders_recept_inaktiv);
	    			prescriptionReminderActive=false;
	    			Settings.setChoosenPrefBool(this.context ,"IC1_RECEPIEREMINDER", false);
                // Turning prescription off clears its key and setRecepieReminder.
                Settings.setRecepieReminder(this.context, false);

    	   } else {

    		    	// No product check is made, so this reminder can always be turned on.
    		    	ImageView icon = (ImageView) view;
    	    			icon.setImageResource(R.drawable.reminders_recept_aktiv);
    	    			prescriptionReminderActive = true;
    				    Settings.setChoosenPrefBool(this.context ,"IC1_RECEPIEREMINDER", true);
					//Tracker
					Settings.trackerSendEvent("settings_reminders", "save", "prescription", 1);
					Settings.flurryLogEvent("settings_reminders_save", "settings_reminders", "save", "prescription", 1);
    			

	    	   }
	    	});
	    	
	    	
	      	// ha aktív
	    	if (activereminders.contains("IC1_RECEPIEREMINDER")) {
	    		// The prescription reminder's state comes from activereminders alone; unlike the
	    		// others, its key is never forced false on load.
	    		choosenfunction9.setImageResource(R.drawable.reminders_recept_aktiv);
	    		prescriptionReminderActive = true;
	    	}
	}

	/**
	 * Maps null to -1 so callers can compare the result with an int resource id without unboxing
	 * null; -1 must therefore never be a real screen id.
	 */
	public Integer getGobackto() {
		return gobackto == null ? -1 : gobackto;
	}

	/**
	 * Passing null sends the next done or back step to the settings root.
	 */
	public void setGobackto(Integer gobackto) {
		this.gobackto = gobackto;
	}
	
	

}
