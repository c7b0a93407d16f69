/*
 * Shows the privacy consent screen as a full-screen step with the action bar hidden. The policy
 * asset is loaded into a WebView by URL. Agreeing stores a flag and hands control to the module
 * given through setNextModule, and disagreeing finishes the activity. setNextModule must therefore
 * be called before the agree button can be tapped.
 */
package hu.calreno.ladiesdiary.module;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.helpers.CustomViewFlipper;

import java.lang.ref.WeakReference;

public class PrivacyPolicyModule implements Module{
	private WeakReference<Module> nextModule;
	
	public void setNextModule(Module nextModule) {
		this.nextModule = new WeakReference<Module>(nextModule);
	}
	
	private Context context;
	private CustomViewFlipper flipper;
	private ActionBar actionBar;
	
	public PrivacyPolicyModule(Context context, CustomViewFlipper flipper, ActionBar actionBar) {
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
		// Returns false in every case, whereas MoreModule returns true from its goBack.
		return false;
	}

	@Override
	public void loadFirstScreen() {
		flipper.setDisplayedChild(context.getResources().getInteger(R.integer.PRIVACYPOLICY));
		Button agreePrivacy = (Button)flipper.getCurrentView().findViewById(R.id.agreeButton);
		Button disagreePrivacy = (Button)flipper.getCurrentView().findViewById(R.id.disAgreeButton);
		WebView web = (WebView)flipper.getCurrentView().findViewById(R.id.webView1);
		agreePrivacy.setOnClickListener((view) -> {
			// This is the only place the flag is set to true; the disagree button writes nothing
			// before finishing the activity.
			Settings.setChoosenPrefBool(context, "hn_user_agreed_privacy_screen", true);
			MainActivity.setCurrentModule(nextModule.get());
			nextModule.get().loadFirstScreen();
		});
		disagreePrivacy.setOnClickListener((view) -> ((MainActivity)context).finish());
		web.loadUrl("file:///android_asset/privacypolicy/" + flipper.getCurrentView().getContext().getString(R.string.LD541));
		actionBar.hide();		
	}
}
