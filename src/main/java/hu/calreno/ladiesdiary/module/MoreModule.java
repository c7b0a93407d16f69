/*
 * Runs the "more" part of the app inside a shared CustomViewFlipper. loadFirstScreen draws a
 * circular menu whose entries rate or share the app, open a web page, or move to the help or
 * privacy screens, and loadHelpScreen and loadPrivacyScreen fill a WebView from bundled assets.
 * Each loader sets the action bar title, records a screen view, attaches a banner and rewires the
 * tab bar through setTabbar. The main, settings and dr modules are set through the setters and are
 * later handed control through MainActivity.setCurrentModule, so those setters must run before any
 * tab, close or back action.
 */
package hu.calreno.ladiesdiary.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.Banner;
import hu.calreno.ladiesdiary.helpers.CircularMenu;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;
import hu.calreno.ladiesdiary.prefs.MorePreferences;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class MoreModule implements Module {
    /**
     * These peers are reached from tabs and back actions. They are held weakly, so get() yields
     * null once nothing else keeps the peer alive.
     */
    private WeakReference<Module> mainModule;
    private WeakReference<Module> drModule;
    private WeakReference<Module> settingsModule;

    public void setDrModule(Module drModule) {
        this.drModule = new WeakReference<>(drModule);
    }

    public void setSettingsModule(Module settingsModule) {
        this.settingsModule = new WeakReference<>(settingsModule);
    }

    public void setMainModule(Module mainModule) {
        this.mainModule = new WeakReference<>(mainModule);
    }

    private Context context;
    private CustomViewFlipper flipper;
    private ActionBar actionBar;

    /**
     * The context is cast to Activity and MainActivity by the screen loaders, so it must be the
     * MainActivity instance.
     */
    public MoreModule(Context context, CustomViewFlipper flipper, ActionBar actionBar) {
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
        // This module enables the up arrow only on its help and privacy screens. This branch steps
        // back from either one: it sets the reverse slide animations before popView and then
        // rebuilds the more screen.
        if (item.getItemId() == android.R.id.home) {
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            flipper.popView();
            loadFirstScreen();
        }
        return true;
    }

    @Override
    public boolean goBack() {
        // On the more screen itself, back leaves the module: MainActivity's current module is
        // switched first, and then the main module rebuilds its screen. From help or privacy, one
        // view is popped and the more screen is redrawn. True is returned in both branches.
        if (flipper.getDisplayedChild() == context.getResources().getInteger(R.integer.MORESCREEN)) {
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
        // Each call rebuilds the whole screen: it selects the more child, resets the custom action
        // bar and reattaches every listener. It runs again each time the user comes back from help
        // or privacy.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.MORESCREEN));
        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView textview = (TextView) ((MainActivity) context).findViewById(R.id.title_text);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textview.getLayoutParams();
        // Only this screen zeroes the title margins explicitly; the help and privacy loaders leave
        // the title with whatever margins it already has.
        param.setMargins(0, 0, 0, 0);
        textview.setLayoutParams(param);
        textview.setText(context.getString(R.string.LD151));
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        // The more screen is the module's top level, so the up arrow is turned off here; the help
        // and privacy loaders turn it back on.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD246));
        Settings.flurryScreenView(context.getString(R.string.LD246));
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_LADYS_DIARY_MORE_MAIN));
        setTabbar(flipper);
        CircularMenu cm = new CircularMenu(context);
        MorePreferences mp = new MorePreferences();
        // The five keys set to true here are the same keys that get actions below. XCLOSE gets an
        // action but no preference call.
        Settings.setChoosenPrefBool(context, "IC0_RATE", true);
        Settings.setChoosenPrefBool(context, "IC1_SHARE", true);
        Settings.setChoosenPrefBool(context, "IC2_PRIVACYPOLICY", true);
        Settings.setChoosenPrefBool(context, "IC3_HELP", true);
        Settings.setChoosenPrefBool(context, "IC4_READMORE", true);
        cm.setMenuclose(false);
        // Close returns to the main module with the backward slide, in the same order as the back
        // branch of goBack.
        mp.setAction("XCLOSE", v -> {
            MainActivity.setCurrentModule(mainModule.get());
            flipper.setInAnimation(context, R.anim.in_from_left);
            flipper.setOutAnimation(context, R.anim.out_to_right);
            flipper.popView();
            mainModule.get().loadFirstScreen();
        });
        mp.setAction("IC0_RATE", v -> {
            Settings.trackerSendEvent("rate", "click", "", 1L);
            Settings.flurryLogEvent("rate_click", "rate", "click", "", 1L);
            // Opens the app's store page through the market URI scheme. If no installed activity
            // handles that intent, the ActivityNotFoundException branch opens the store's web page
            // for the same package name instead.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + context.getPackageName())));
            }
        });
        mp.setAction("IC1_SHARE", v -> {
            Settings.trackerSendEvent("share", "click", "", 1L);
            Settings.flurryLogEvent("share_click", "share", "click", "", 1L);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Shares the store web link for this package as plain text, through a chooser with an
            // empty title.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
                    + context.getPackageName());
            context.startActivity(Intent.createChooser(sendIntent,""));
        });
        mp.setAction("IC3_HELP", v -> {
            // Forward slide animations are set before loading, so help and privacy enter from the
            // right; the up action in onOptionsItemSelected sets the reverse pair.
            flipper.setInAnimation(context, R.anim.in_from_right);
            flipper.setOutAnimation(context, R.anim.out_to_left);
            loadHelpScreen();
        });
        mp.setAction("IC2_PRIVACYPOLICY", v -> {
            flipper.setInAnimation(context, R.anim.in_from_right);
            flipper.setOutAnimation(context, R.anim.out_to_left);
            loadPrivacyScreen();
        });
        mp.setAction("IC4_READMORE", v -> {
            Settings.trackerSendEvent("read_more", "click", "", 1L);
            Settings.flurryLogEvent("read_more_click", "read_more", "click", "", 1L);
            Uri uri = Uri.parse(context.getString(R.string.LD181));
            Intent readMoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(readMoreIntent);
        });
        // The menu is drawn last, after every action is registered, into the circularmenu layout
        // of the view the flipper now shows.
        cm.drawMenu((RelativeLayout) flipper.getCurrentView().findViewById(R.id.circularmenu), mp);
    }

    public void loadHelpScreen() {
        // Uses the same header setup as the more screen but enables the up arrow, then fills the
        // WebView from the help asset named by the LD544 string.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.HELPSCREEN));
        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView textview = (TextView) ((MainActivity) context).findViewById(R.id.title_text);
        textview.setText(context.getString(R.string.LD152));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD245));
        Settings.flurryScreenView(context.getString(R.string.LD245));
        setTabbar(flipper);
        try {
            String l_version;
            int l_build;
            // The version name and version code come from the package of the view's own context,
            // and they replace the $version$ and $build$ placeholders in the HTML.
            PackageInfo l_package  = flipper.getCurrentView().getContext().getPackageManager().getPackageInfo(flipper.getCurrentView().getContext().getPackageName(), 0);
            l_version = l_package.versionName;
            l_build = l_package.versionCode;

            WebView wb = flipper.getCurrentView().findViewById(R.id.webView1);
            String helpFileName = flipper.getCurrentView().getContext().getString(R.string.LD544);
            wb.setBackgroundColor(0);
            InputStream input = flipper.getCurrentView().getResources().getAssets().open("help/" + helpFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder sBuf = new StringBuilder();
            String line;
            // readLine strips line terminators, and this loop does not add them back, so the page
            // arrives as one line; for example, the lines "<p>a" and "b</p>" become "<p>ab</p>".
            while ((line = reader.readLine()) != null) {
                sBuf.append(line);
            }
            reader.close();
            line = sBuf.toString();
            // Using the help asset folder as the base URL lets relative links and images in the
            // page resolve against other help assets.
            wb.loadDataWithBaseURL("file:///android_asset/help/", line.replace("$version$", l_version).replace("$build$", String.valueOf(l_build)), "text/html; charset=utf-8", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_LADYS_DIARY_MORE_HELP));
    }

    /**
     * Wires the four tab images of the current flipper view. Tabs 1, 2 and 4 clear the settings
     * module's go-back target, switch the current module, drop animations so the switch is
     * instant, pop the flipper to its root and load that module's first screen. Tab 3 belongs to
     * this module and is shown as active. settingsModule must hold a SettingsModule, because every
     * handler casts it.
     */
    private void setTabbar(CustomViewFlipper flipper) {
        ImageView maintab01 = flipper.getCurrentView().findViewById(R.id.maintab01);
        ImageView maintab02 = flipper.getCurrentView().findViewById(R.id.maintab02);
        ImageView maintab03 = flipper.getCurrentView().findViewById(R.id.maintab03);
        ImageView maintab04 = flipper.getCurrentView().findViewById(R.id.maintab04);
        maintab01.setOnClickListener(v -> {
            ((SettingsModule)settingsModule.get()).setGobackto(null);
            MainActivity.setCurrentModule(mainModule.get());
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            flipper.popTillRoot();
            mainModule.get().loadFirstScreen();
        });
        maintab02.setOnClickListener(v -> {
            ((SettingsModule)settingsModule.get()).setGobackto(null);
            MainActivity.setCurrentModule(settingsModule.get());
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            flipper.popTillRoot();
            settingsModule.get().loadFirstScreen();
        });
        maintab03.setImageResource(R.drawable.more_active);
        maintab03.setOnClickListener(v -> {
            // Tapping the active tab acts only from help or privacy, where it pops one view and
            // redraws the more screen; on the more screen itself it does nothing.
            if (flipper.getDisplayedChild() != context.getResources().getInteger(R.integer.MORESCREEN)) {
                ((SettingsModule)settingsModule.get()).setGobackto(null);
                flipper.popView();
                loadFirstScreen();
            }
        });
        maintab04.setOnClickListener(v -> {
            ((SettingsModule)settingsModule.get()).setGobackto(null);
            MainActivity.setCurrentModule(drModule.get());
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            flipper.popTillRoot();
            drModule.get().loadFirstScreen();
        });

    }

    public void loadPrivacyScreen() {
        // The policy is shown on the generic blank page child. Its webView1 receives the asset
        // named by LD541, the same file name that PrivacyPolicyModule loads by URL.
        flipper.setDisplayedChild(context.getResources().getInteger(R.integer.BLANKPAGESCREEN));
        actionBar.show();
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView textview = (TextView) ((MainActivity) context).findViewById(R.id.title_text);
        textview.setText(context.getString(R.string.LD153));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((Activity) context).invalidateOptionsMenu();
        Settings.trackerSetScreenName((Activity) context, context.getString(R.string.LD244));
        Settings.flurryScreenView(context.getString(R.string.LD244));
        setTabbar(flipper);
        WebView wv = flipper.getCurrentView().findViewById(R.id.webView1);
        String policyFileName = flipper.getCurrentView().getContext().getString(R.string.LD541);

        try {
            final InputStream inputS = context.getAssets().open("privacypolicy/" + policyFileName);
            // This reader decodes with the platform default charset, while the help loader names
            // UTF-8 explicitly.
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputS));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = inputReader.readLine()) != null) {
                buffer.append(line);
                // Unlike the help loader, this one keeps line breaks as CRLF. It passes no base
                // URL, so relative references in the policy are not resolved against the asset
                // folder.
                buffer.append("\r\n");
            }
            inputReader.close();
            wv.loadDataWithBaseURL(null, buffer.toString(), "text/html", "utf-8", null);
            wv.setBackgroundColor(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Banner.Companion.setAdView(context, flipper.getCurrentView().findViewById(R.id.bannerplace), context.getString(R.string.BANNER_LADYS_DIARY_MORE_PRIVACY));
    }
}
