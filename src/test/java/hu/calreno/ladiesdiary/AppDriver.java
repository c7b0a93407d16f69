/*
 * Every action ends by idling the main looper, so work the app posted has run before the test
 * reads the screen. find looks in the shown flipper page first and then in the whole activity. The
 * dialog helpers act on the latest AlertDialog that Robolectric has recorded.
 */
package hu.calreno.ladiesdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives MainActivity as a user would under Robolectric: starts it, taps views of the shown screen,
 * types, presses back and answers dialogs. Shared by the job tests.
 */
public class AppDriver {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the first-settings flow as done, so the app starts on the main screen. */
    public static void pastFirstUse() {
        Settings.setFirstUse(context(), false);
        Settings.setVersionCode(context());
    }

    public static AppDriver start() {
        // setup takes the activity through create, start and resume until it is visible, and only
        // then is the looper idled.
        AppDriver d = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        return d;
    }

    public static void idle() {
        // Runs the tasks already queued on the main looper, such as posted listeners and redraws,
        // so their effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int id(int integerRes) {
        return context().getResources().getInteger(integerRes);
    }

    /** The screen id (R.integer value) on top of the flipper. */
    public int screen() {
        // The flipper reports the shown screen's id, so compare the result with id(R.integer...)
        // values, not with child positions.
        return activity.viewFlipper.getDisplayedChild();
    }

    public View view() {
        return activity.viewFlipper.getCurrentView();
    }

    public <T extends View> T find(int id) {
        T v = view().findViewById(id);
        // Views outside the flipper, such as the action bar's title_text, are found only through
        // the activity.
        if (v == null) v = activity.findViewById(id);
        if (v == null) throw new AssertionError("no view " + context().getResources().getResourceEntryName(id));
        return v;
    }

    public AppDriver tap(int id) {
        View v = find(id);
        if (!v.performClick()) v.callOnClick();
        idle();
        return this;
    }

    public AppDriver type(int id, String text) {
        EditText e = find(id);
        e.setText(text);
        idle();
        return this;
    }

    public String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    public AppDriver back() {
        activity.onBackPressed();
        idle();
        return this;
    }

    /** Taps an action-bar item (menu item or the home arrow). */
    public AppDriver menu(int itemId) {
        android.view.Menu m = shadowOf(activity).getOptionsMenu();
        // A menu item of the inflated options menu is fired through the menu. Any other item, such
        // as android.R.id.home, gets a fake item that is passed straight to onOptionsItemSelected.
        if (m != null && m.findItem(itemId) != null) {
            m.performIdentifierAction(itemId, 0);
        } else {
            activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        }
        idle();
        return this;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String dialogMessage() {
        AlertDialog d = dialog();
        // Null when no dialog has been shown yet, so a test can check that none appeared.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    public static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    public static void pressPositive() {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
