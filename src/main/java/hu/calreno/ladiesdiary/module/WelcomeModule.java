/*
 * Shows the welcome screen as a full-screen step with the action bar hidden; its one action01 text
 * view moves on to the module set through setNextModule. loadFirstScreen records a screen view and
 * leaves the label untouched. loadWelcomeScren2_0 reuses the same child with the LD556 label,
 * records no screen view and calls FirstSettingModule.loadFirstSetting07 instead of the next
 * module's first screen.
 */
package hu.calreno.ladiesdiary.module;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;

import java.lang.ref.WeakReference;

public class WelcomeModule implements Module {
    private WeakReference<Module> nextModule;

    public void setNextModule(Module nextModule) {
        this.nextModule = new WeakReference<>(nextModule);
    }

    private Context context;
    private CustomViewFlipper flipper;
    private ActionBar actionBar;

    public WelcomeModule(Context context, CustomViewFlipper flipper, ActionBar actionBar) {
        this.context = context;
        this.flipper = flipper;
        this.actionBar = actionBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public boolean goBack() {
        // Returns false in every case, as PrivacyPolicyModule does, while MoreModule returns true.
        return false;
    }

    @Override
    public void loadFirstScreen() {
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.WELCOMESCREEN));
            TextView action01 = (TextView) flipper.getCurrentView().findViewById(R.id.action01);
            action01.setOnClickListener(v -> {
                // MainActivity's current module is updated before the next module draws its
                // screen, the same order used for each hand-over in these modules.
                MainActivity.setCurrentModule(nextModule.get());
                nextModule.get().loadFirstScreen();
            });
        actionBar.hide();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD485));
        Settings.flurryScreenView(context.getString(R.string.LD485));
    }

    public void loadWelcomeScren2_0() {
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.WELCOMESCREEN));
        TextView action01 = (TextView) flipper.getCurrentView().findViewById(R.id.action01);
        // loadFirstScreen never sets this text, so once this label is applied it stays on the view
        // if loadFirstScreen later shows the same child.
        action01.setText(R.string.LD556);
        action01.setOnClickListener(v -> {
            MainActivity.setCurrentModule(nextModule.get());
            ((FirstSettingModule)nextModule.get()).loadFirstSetting07();
        });
        actionBar.hide();
    }
}
