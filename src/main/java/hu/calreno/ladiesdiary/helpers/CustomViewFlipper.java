/*
 * Runs a stack of app screens inside a ViewFlipper. Each setDisplayedChild call takes a screen id,
 * inflates that screen's layout, appends it as the newest child and shows it, while the
 * displayedChild list keeps the ids in push order. popView, popTillRoot and removeViewAt unwind
 * the stack from the other end: they detach listeners, bitmaps and adapters from the removed
 * screen and drop its keyboard layout listener. The remove flag ties the two paths together:
 * removeViewAt sets it before the base removal, so a setDisplayedChild call that reaches this
 * class during removal only clears the flag and requests garbage collection. Each new screen also
 * writes its name to Crashlytics under the "User path" key.
 */
package hu.calreno.ladiesdiary.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hu.calreno.ladiesdiary.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The int passed to setDisplayedChild is a screen id, never a child position. It only selects
 * which layout to inflate, and the newest child is the one shown, so child position i pairs with
 * displayedChild entry i.
 */
public class CustomViewFlipper extends ViewFlipper
{
    /**
     * Kept from construction because every navigation call uses it to get the inflater service and
     * to read the screen-id integer resources.
     */
    Context context;
    /**
     * Log tag used by removeViewAt when detaching a listener fails.
     */
    private static final String TAG = CustomViewFlipper.class.getName();

    public CustomViewFlipper(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * This is the constructor Android layout inflation calls when the flipper is declared in XML.
     * It stores the context in the same way as the one-argument form.
     */
    public CustomViewFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Stack of screen ids in push order. Entry i belongs to child i, and removeViewAt relies on
     * that when it removes both with one index. It stays null until the first setDisplayedChild
     * call, and it is public, so other code can read or change it directly.
     */
    public ArrayList<Integer> displayedChild;

    /**
     * Returns the screen id on top of the stack, not a child position as the base ViewAnimator
     * does, and -1 when the list is null or empty. Example: after MAINSCREEN and then
     * SETTINGSCREEN are pushed, it returns the SETTINGSCREEN resource value.
     */
    public int getDisplayedChild()
    {
        if(displayedChild!=null && displayedChild.size()>0)
            return displayedChild.get(displayedChild.size()-1);
        else
            return -1;
    }
    /**
     * Set by removeViewAt before the base removal runs. While it is true, the next
     * setDisplayedChild call pushes and inflates nothing; it only clears the flag and asks for
     * garbage collection.
     */
    boolean remove = false;
    /**
     * Pushes the screen named by whichChild, unless the flag is set. It inflates the layout whose
     * integer resource equals whichChild, appends it as a child, records the id, optionally
     * attaches a keyboard layout listener, and then shows the last child.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        if(!remove)
        {
            // Inflation happens only when the stack is empty or the id differs from the top entry.
            // Asking for the current top again goes straight to showing the last child, so the
            // same screen is never stacked twice in a row. The -1 test short-circuits before
            // displayedChild.get, which also covers a null list.
            if(getDisplayedChild()==-1 || whichChild!=displayedChild.get(displayedChild.size()-1))
            {
                boolean addlistener = false;
                // The inflater is fetched on every call from the stored context.
                LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View myView= null;
                // Each block compares whichChild with an integer resource. These are plain ifs,
                // not else-ifs, so every comparison runs; if two resources shared a value, the
                // later block's layout and key would win. Inflating with a null root means the
                // root's layout_ attributes are not applied, and addView later gives the view the
                // flipper's default layout params.
                if (whichChild == context.getResources().getInteger(R.integer.WELCOMESCREEN)) {
                    // setCustomKey overwrites the same key on every screen change, so a crash
                    // report carries only the name of the last screen entered.
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","welcome");
                    myView = factory.inflate(R.layout.welcome,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING02SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting02");
                    myView = factory.inflate(R.layout.firstsetting02,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING03SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting03");
                    myView = factory.inflate(R.layout.firstsetting03,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING04SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting04");
                    myView = factory.inflate(R.layout.firstsetting04,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING05SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting05");
                    myView = factory.inflate(R.layout.firstsetting05,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING06SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting06");
                    myView = factory.inflate(R.layout.firstsetting06,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING07SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting07");
                    myView = factory.inflate(R.layout.firstsetting07,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.MAINSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","main");
                    myView = factory.inflate(R.layout.main,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.WEIGHTSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","weight");
                    myView = factory.inflate(R.layout.weight,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.BMISCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","bmi");
                    myView = factory.inflate(R.layout.bmi,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDERSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminders");
                    myView = factory.inflate(R.layout.reminders,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.CALENDARSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","calendar");
                    myView = factory.inflate(R.layout.calendar,null
                    );
                }
                // addlistener marks screens that get the keyboard toolbar handling. The reminder,
                // settings01, settings03, dayedit, dayedit1 and doctor-edit blocks set it as well.
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER01SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder01");
                    myView = factory.inflate(R.layout.reminder01,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER02SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder02");
                    myView = factory.inflate(R.layout.reminder02,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER03SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder03");
                    myView = factory.inflate(R.layout.reminder03,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER04SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder04");
                    myView = factory.inflate(R.layout.reminder04,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings");
                    myView = factory.inflate(R.layout.settings,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.MORESCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","more");
                    myView = factory.inflate(R.layout.more,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.BLANKPAGESCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","blankpage");
                    myView = factory.inflate(R.layout.blankpage,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS01SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings01");
                    myView = factory.inflate(R.layout.settings01,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS02SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings02");
                    myView = factory.inflate(R.layout.settings02,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS03SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings03");
                    myView = factory.inflate(R.layout.settings03,null
                    );
                    addlistener=true;
                }
                // This id uses the settings041 layout and key name.
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS04SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings041");
                    myView = factory.inflate(R.layout.settings041,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS031SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings031");
                    myView = factory.inflate(R.layout.settings031,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS042SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings042");
                    myView = factory.inflate(R.layout.settings042,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS043SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings043");
                    myView = factory.inflate(R.layout.settings043,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDITSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit");
                    myView = factory.inflate(R.layout.dayedit,null
                    );
                    addlistener = true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDIT1SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit1");
                    myView = factory.inflate(R.layout.dayedit1,null
                    );
                    addlistener = true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDIT2SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit2");
                    myView = factory.inflate(R.layout.dayedit2,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDIT3SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit3");
                    myView = factory.inflate(R.layout.dayedit3,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDIT31SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit31");
                    myView = factory.inflate(R.layout.dayedit31,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.PASSWORD)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","password");
                    myView = factory.inflate(R.layout.password,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING08SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting08");
                    myView = factory.inflate(R.layout.firstsetting08,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.FISRTSETTING09SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","firstsetting09");
                    myView = factory.inflate(R.layout.firstsetting09,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS05SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings05");
                    myView = factory.inflate(R.layout.settings05,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS06SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings06");
                    myView = factory.inflate(R.layout.settings06,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.SETTINGS07SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","settings07");
                    myView = factory.inflate(R.layout.settings07,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.LISTSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","list_activity");
                    myView = factory.inflate(R.layout.list_activity,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDIT4SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit4");
                    myView = factory.inflate(R.layout.dayedit4,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDIT41SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit41");
                    myView = factory.inflate(R.layout.dayedit41,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DAYEDIT5SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","dayedit5");
                    myView = factory.inflate(R.layout.dayedit5,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.CALENDARLISTMODESCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","calendarlistmode");
                    myView = factory.inflate(R.layout.calendarlistmode,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER05SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder05");
                    myView = factory.inflate(R.layout.reminder05,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER06SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder06");
                    myView = factory.inflate(R.layout.reminder06,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER07SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder07");
                    myView = factory.inflate(R.layout.reminder07,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER08SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder08");
                    myView = factory.inflate(R.layout.reminder08,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.REMINDER09SCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","reminder09");
                    myView = factory.inflate(R.layout.reminder09,null
                    );
                    addlistener=true;
                }
                if (whichChild == context.getResources().getInteger(R.integer.GRAPHICALVIEWS)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","graphical_views");
                    myView = factory.inflate(R.layout.graphical_views,null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DRSCREEN)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","mydoctor");
                    myView = factory.inflate(R.layout.mydoctor, null
                    );
                }
                if (whichChild == context.getResources().getInteger(R.integer.DRSCREENEDIT)) {
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","mydoctor_edit");
                    myView = factory.inflate(R.layout.mydoctor_edit, null
                    );
                    addlistener=true;
                }
                if(whichChild == context.getResources().getInteger(R.integer.PRIVACYPOLICY)){
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","activity_privacy_policy");
                    myView = factory.inflate(R.layout.activity_privacy_policy,null
                    );
                }
                if(whichChild == context.getResources().getInteger(R.integer.HELPSCREEN)){
                    FirebaseCrashlytics.getInstance().setCustomKey("User path","helppage");
                    myView = factory.inflate(R.layout.helppage,null
                    );
                }

                // The stack is created lazily on the first navigation.
                if(displayedChild==null)
                    displayedChild = new ArrayList<>();
                // A view is added only when one of the blocks above matched.
                if(myView!=null) {
                    // The banner placeholder, if the layout has one, starts hidden and painted in
                    // the background color. removeViewAt does the same and also empties it.
                    ViewGroup bannerplace = myView.findViewById(R.id.bannerplace);
                    if(bannerplace!=null) {
                        bannerplace.setVisibility(View.GONE);
                        bannerplace.setBackgroundColor(ContextCompat.getColor(myView.getContext(), R.color.background));
                    }
                    // addView appends at the end, so this screen becomes the highest child index,
                    // which the final super call selects.
                    addView(myView);
                }

                // The listener map is also created lazily here.
                if(listeners==null)
                    listeners = new HashMap<>();

                // The id is pushed after addView, so the last stack entry lines up with the last
                // child.
                displayedChild.add(whichChild);
                // The listener is attached to the flipper itself, not to the inflated screen, so
                // it fires on any layout change of the flipper while it stays registered. It is
                // stored under the screen id so that removeViewAt can detach it.
                if (addlistener) {
                    try {
                        // Hides the bottom toolbar while the soft keyboard is open and restores it afterwards
                        listeners.put(whichChild, new View.OnLayoutChangeListener() {
                            // These fields belong to the one layout listener object and are shared
                            // by every keyboard callback it creates. marginbottom carries the
                            // sibling's bottom margin from open to close, displaychild remembers
                            // whose toolbar was hidden, and visible keeps repeated opens from
                            // acting twice.
                            int marginbottom = 0;
                            int displaychild = 0;
                            boolean visible = false;
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                                // A new KeyboardListener and callback are built on every layout
                                // pass of the flipper, bound to whichever view is current at that
                                // moment, and all of them share the fields above.
                                KeyboardListener mKeyboardListener = new KeyboardListener(getCurrentView());
                                mKeyboardListener.addSoftKeyboardStateListener(new KeyboardListener.SoftKeyboardStateListener() {
                                    @Override
                                    public void onSoftKeyboardOpened() {
                                        // A failing cast, such as a toolbar that is not a
                                        // LinearLayout or parent params without margins, ends in
                                        // the empty catch. visible then keeps its earlier value.
                                        try {
                                            // Only the first open since the last close acts.
                                            if (!visible) {
                                                LinearLayout toolbar_bottom = getCurrentView().findViewById(R.id.toolbar_bottom);
                                                if (toolbar_bottom != null) {
                                                    // The top child's position is recorded so the close
                                                    // handler can restore that same child's toolbar
                                                    // through getChildAt, even if the current view has
                                                    // changed in between.
                                                    displaychild = displayedChild.size() - 1;
                                                    toolbar_bottom.setVisibility(View.GONE);
                                                    // Takes the sibling just before the toolbar in the
                                                    // same parent. If the toolbar is its parent's first
                                                    // child, the index is -1, getChildAt returns null,
                                                    // the instanceof test fails and no margin changes.
                                                    int viewpos = ((ViewGroup) toolbar_bottom.getParent()).indexOfChild(toolbar_bottom);
                                                    View parent = ((ViewGroup) toolbar_bottom.getParent()).getChildAt(viewpos - 1);
                                                    if (parent instanceof LinearLayout || parent instanceof RelativeLayout || parent instanceof ScrollView) {
                                                        ViewGroup viewGroup = (ViewGroup) parent;
                                                        MarginLayoutParams params = (MarginLayoutParams) viewGroup.getLayoutParams();
                                                        // Example: a sibling with bottomMargin 56 has 56
                                                        // saved here and is set to 0 while the toolbar is
                                                        // hidden. The close handler puts 56 back.
                                                        marginbottom = params.bottomMargin;
                                                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
                                                        viewGroup.setLayoutParams(params);
                                                        viewGroup.invalidate();
                                                    }
                                                }
                                                // This is set even when no toolbar was found, so the
                                                // next close runs once and clears it.
                                                visible = true;
                                            }
                                        }catch (Exception ignored){}
                                    }

                                    @Override
                                    public void onSoftKeyboardClosed() {
                                        try {
                                            // The null check covers the recorded child having been
                                            // popped since the keyboard opened.
                                            if (visible && getChildAt(displaychild) != null) {
                                                LinearLayout toolbar_bottom = getChildAt(displaychild).findViewById(R.id.toolbar_bottom);
                                                if (toolbar_bottom != null) {
                                                    toolbar_bottom.setVisibility(View.VISIBLE);
                                                    int viewpos = ((ViewGroup) toolbar_bottom.getParent()).indexOfChild(toolbar_bottom);
                                                    View parent = ((ViewGroup) toolbar_bottom.getParent()).getChildAt(viewpos - 1);
                                                    if (parent instanceof LinearLayout || parent instanceof RelativeLayout || parent instanceof ScrollView) {
                                                        ViewGroup viewGroup = (ViewGroup) parent;
                                                        MarginLayoutParams params = (MarginLayoutParams) viewGroup.getLayoutParams();
                                                        // Restores the saved margin, then resets the saved
                                                        // value to 0 for the next open and close cycle.
                                                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, marginbottom);
                                                        viewGroup.setLayoutParams(params);
                                                        viewGroup.invalidate();
                                                        marginbottom = 0;
                                                    }
                                                }
                                                visible = false;
                                            }
                                        }catch (Exception ignored){}
                                    }
                                });
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}
                    // Registers the stored listener for this screen on the flipper.
                    addOnLayoutChangeListener(listeners.get(whichChild));
                }
            }
            // Shows the newest child at index childCount-1, both for a newly pushed screen and for
            // a repeated request of the top screen. whichChild is never used as an index here.
            super.setDisplayedChild(getChildCount()-1);

        }
        else {
            // Consumes the flag set by removeViewAt. The two calls that follow only request
            // garbage collection, and the runtime may ignore them.
            remove = false;
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Maps a screen id to the layout listener registered for it, so removal can detach that
     * listener from the flipper.
     */
    HashMap<Integer, OnLayoutChangeListener> listeners;

    /**
     * index is both a child position and a stack position. The child there must exist and be a
     * ViewGroup, because of the cast and the findViewById call on it. Cleanup of the child's views
     * comes first, then the listener and stack entry, and the base removal comes last.
     */
    @Override
    public void removeViewAt(int index) {
        // Set before anything else, so any setDisplayedChild call made during the base removal
        // only clears the flag instead of pushing a screen.
        remove = true;

        View removedChild = getChildAt(index);

        // Flattens the removed screen into one list for the cleanup loop. Groups can appear
        // several times in it (see getAllChildren), and a repeat just sets the same fields to null
        // again.
        ArrayList<View> allChildren = getAllChildren((ViewGroup) removedChild);
        for(int i=0; i<allChildren.size();i++){
            View kids = allChildren.get(i);
            // Each recognised kind of view gets its listeners, bitmap or adapter set to null. The
            // checks are not exclusive, so a view matching several types is cleared for each.
            if(kids instanceof ImageView){
                ImageView mimageView = (ImageView) kids;
                mimageView.setOnClickListener(null);
                mimageView.setImageBitmap(null);
            }
            if(kids instanceof EditText){
                EditText mEditText = (EditText) kids;
                mEditText.setOnFocusChangeListener(null);
                mEditText.setOnTouchListener(null);
            }
            if(kids instanceof GridView){
                GridView mGridView = (GridView) kids;
                mGridView.setAdapter(null);
                mGridView.setOnItemClickListener(null);
            }
            // The ad view loses its listener and all of its child views.
            if(kids instanceof AdManagerAdView){
                AdManagerAdView mAdManagerAdView = (AdManagerAdView) kids;
                mAdManagerAdView.setAdListener(null);
                mAdManagerAdView.removeAllViews();
            }
            if(kids instanceof CustomHeightSeekBar){
                CustomHeightSeekBar customHeightSeekBar = (CustomHeightSeekBar) kids;
                customHeightSeekBar.setOnSeekBarChangeListener(null);
            }
        }
        // The removed screen's banner placeholder is hidden, recoloured and emptied.
        ViewGroup bannerplace = removedChild.findViewById(R.id.bannerplace);
        if(bannerplace!=null) {
            bannerplace.setVisibility(View.GONE);
            bannerplace.setBackgroundColor(ContextCompat.getColor(removedChild.getContext(), R.color.background));
            bannerplace.removeAllViews();
        }
        try {
            // Reads the screen id at this position before the list entry is dropped below, so this
            // must stay first. The Integer key makes HashMap remove by key, and the screen's
            // keyboard listener is detached from the flipper. A null map or a bad position is only
            // logged.
            removeOnLayoutChangeListener(listeners.remove(displayedChild.get(index)));
        } catch (Exception e) {
            Log.e(TAG, "removeViewAt: "+e.getLocalizedMessage());
        }
        // index is an int, so ArrayList.remove(int) removes by position, unlike the map removal
        // above, which uses the Integer screen id as a key.
        displayedChild.remove(index);
        // The base removal runs only after the stack entry is gone, so the stack and the children
        // match again when it returns.
        super.removeViewAt(index);
        // With no child left the base class reselects nothing, so the flag is consumed here.
        if (getChildCount() == 0)
            remove = false;

    }

    /**
     * Removes the top screen, which is the last child. At least one child must exist; with none,
     * the index is -1 and removeViewAt has no child to clean up.
     */
    public void popView()
    {
        removeViewAt(getChildCount()-1);
    }

    /**
     * Pops screens until only the first one pushed is left. With zero or one child it does
     * nothing. Each pop goes through the same flag and cleanup path as popView.
     */
    public void popTillRoot()
    {
        while (getChildCount()>1)
        {
            popView();
        }
    }

    /**
     * Clears only the id stack before the base call. The per-view cleanup and the listener map
     * handled in removeViewAt are not touched here, and displayedChild must already exist, so
     * setDisplayedChild has to have run once.
     */
    @Override
    public void removeAllViews() {
        displayedChild.clear();
        super.removeAllViews();
    }
    /**
     * Returns a non-group view as a one-item list. For a group, each child contributes the group
     * itself followed by the child's own flattened list. Example: group G with leaves A and B
     * gives [G, A, G, B]. A group with no children gives an empty list and so does not appear
     * itself.
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            // Built per child, so the parent is listed once for every child it has.
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

}
