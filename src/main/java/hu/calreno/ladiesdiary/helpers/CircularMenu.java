/*
 * Lays out a ring of clickable icons inside a RelativeLayout: one icon per field of a preferences
 * object that the user has chosen, plus the fields each preferences type always shows. drawMenu
 * reads the preferences class by reflection twice. The first pass counts the icons and detects the
 * family-planner field. The second places each icon at an angle around the centre, taking its
 * image from getIcons and its click listener from getAction by field name. The centre close icon
 * appears only if setMenuclose(true) was called before drawMenu.
 */
package hu.calreno.ladiesdiary.helpers;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.Settings;
import hu.calreno.ladiesdiary.prefs.FunctionPreferences;
import hu.calreno.ladiesdiary.prefs.GrapihicalViewsPreferences;
import hu.calreno.ladiesdiary.prefs.Preferences;
import hu.calreno.ladiesdiary.prefs.ReminderPreferences;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public class CircularMenu {

    /**
     * Held weakly so the menu does not keep the Context alive; every use calls get() again rather
     * than caching the result.
     */
    final WeakReference<Context> context;
    /**
     * Starts false, so no close icon is drawn until setMenuclose(true) is called.
     */
    private boolean menuclose;

    public CircularMenu(Context contex) {
        context = new WeakReference<>(contex);
    }

    /**
     * Clears root and rebuilds it from scratch, so repeated calls never stack icons. preferences
     * must be a Preferences instance, because its icon map and its click actions are both read
     * through that cast. Icons are placed by top-left margins, so root's top-left corner is taken
     * as the corner of the square that holds the circle.
     */
    public void drawMenu(RelativeLayout root, Object preferences) {
        root.removeAllViews();
        WindowManager wm = (WindowManager) context.get().getSystemService(Context.WINDOW_SERVICE);
        // diameter is the shorter side of the usable window, so the circle fits in either
        // orientation.
        int diameter = 0;

        // From Android R onward, the current window bounds minus the system bar insets are used;
        // older versions use the default display's size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsets insets = wm.getCurrentWindowMetrics().getWindowInsets();
            final Insets systemBarsInsets = insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            diameter = Math.min(wm.getCurrentWindowMetrics().getBounds().width()
                    - systemBarsInsets.left - systemBarsInsets.right,
                    wm.getCurrentWindowMetrics().getBounds().height()
                    - systemBarsInsets.top - systemBarsInsets.bottom);
        } else {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            diameter = Math.min(size.x, size.y);
        }

        boolean familyplanner = false;
        float iconsize = context.get().getResources().getDimension(R.dimen.icon_size);
        float xiconsize;
        // First pass: counting the icons up front fixes the angular step before any icon is
        // placed.
        Field[] fields = preferences.getClass().getDeclaredFields();
        int numberOfBtns = 0;
        for (Field f : fields) {
            // familyplanner is set only when a FunctionPreferences class declares
            // IC5_FAMILYPLANNER; it only shifts the 5- and 7-icon layouts.
            if (preferences instanceof FunctionPreferences)
                if (f.getName().equals("IC5_FAMILYPLANNER"))
                    familyplanner = true;
            // The bleeding graph is drawn whether or not it is chosen, so it is always counted.
            if (Settings.isChoosenPref(context.get(), f.getName())
                    || preferences instanceof GrapihicalViewsPreferences && f.getName().equals("IC1_BLEEDING_PAIN"))
                numberOfBtns++;
        }
        // Both of these types draw three fields unconditionally in the second pass, so three is
        // added here without checking the user's choices.
        if (preferences instanceof FunctionPreferences || preferences instanceof ReminderPreferences)
            numberOfBtns += 3;

        // Integer arithmetic: for a 1080-pixel diameter, 540*4 = 2160 and 2160/6 = 360, so icon
        // centres sit two thirds of the way from the centre to the edge.
        int ringRadius = (diameter/2) * 4/6;

        // The smaller icon size is used only when more than seven icons must fit and the short
        // side is 480 pixels or less.
        if (numberOfBtns > 7) {
            if (diameter <= 480)
                iconsize = context.get().getResources().getDimension(R.dimen.icon_size_small);
        }

        // The close icon takes the circle's centre, so it is skipped when a single icon would
        // occupy that spot.
        if (numberOfBtns > 1 && menuclose) {
            xiconsize = context.get().getResources().getDimension(R.dimen.xicon_size);
            double radiusF = diameter / 2.0;
            int cX = (int) Math.round(radiusF);
            int cY = (int) Math.round(radiusF);
            ImageView imageView = new ImageView(context.get());
            imageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) xiconsize, (int) xiconsize);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Each margin is the centre coordinate minus half the icon size, which centres the
            // image on (cX, cY).
            params.setMargins(cX-(int) ((double) xiconsize/2), cY-(int) ((double) xiconsize/2), 0, 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.ic_xclose);
            imageView.setOnClickListener(((Preferences) preferences).getAction("XCLOSE"));
            root.addView(imageView);
        }

        try {
            Map<String, Integer> iconMap = ((Preferences) preferences).getIcons();
            Field[] f = preferences.getClass().getDeclaredFields();
            // i is the 1-based slot on the ring; it advances only for drawn icons and is stored as
            // each view's tag.
            int i = 1;
            // Icons follow the order getDeclaredFields returns, so that order decides which icon
            // lands in which slot.
            for (Field fe : f) {
                if (Settings.isChoosenPref(context.get(), fe.getName()) ||
                        (preferences instanceof FunctionPreferences) &&
                         (fe.getName().equals("IC6_BLEEDING") ||
                        fe.getName().equals("IC4_WEIGHT") ||
                        fe.getName().equals("IC3_MEDICATION"))||
                        (preferences instanceof ReminderPreferences) &&
                         (fe.getName().equals("IC3_CUSTOMREMINDER") ||
                          fe.getName().equals("IC4_CYCLEREMINDER") ||
                          fe.getName().equals("IC0_EXAMREMINDER"))||
                        (preferences instanceof GrapihicalViewsPreferences) &&
                         (fe.getName().equals("IC1_BLEEDING_PAIN"))) {
                    Log.d("INFO circular menu:", (i) + ". " + fe.getName());
                    // Default placement: the angle grows with i, and because screen y points down,
                    // positive angles run clockwise from the 3 o'clock position.
                    double angle = ((double) i) * 2.0 * Math.PI / (double) numberOfBtns;
                    double radiusF = diameter / 2.0;
                    int cX = (int) Math.round(radiusF + ringRadius * Math.cos(angle));
                    int cY = (int) Math.round(radiusF + ringRadius * Math.sin(angle));

                    // These per-count offsets rotate the whole ring. For 3 icons, i = 1 gives
                    // 2π·0.75/3 = π/2, directly below the centre. For 4 icons, i - 1 puts the
                    // first icon at angle 0, to the right. Counts of 2, 6 and above 8 keep the
                    // default angles.
                    if (numberOfBtns == 1) {
                        cX = (int) Math.round(radiusF);
                        cY = (int) Math.round(radiusF);
                    } else if (numberOfBtns == 3) {
                        cX = (int) Math.round(radiusF + ringRadius * Math.cos(2.0 * Math.PI * (i - 0.25) / (double) numberOfBtns));
                        cY = (int) Math.round(radiusF + ringRadius * Math.sin(2.0 * Math.PI * (i - 0.25) / (double) numberOfBtns));
                    } else if (numberOfBtns == 4) {
                        cX = (int) Math.round(radiusF + ringRadius * Math.cos(2.0 * Math.PI * (i - 1) / (double) numberOfBtns));
                        cY = (int) Math.round(radiusF + ringRadius * Math.sin(2.0 * Math.PI * (i - 1) / (double) numberOfBtns));
                    } else if (numberOfBtns == 5) {
                        // With the family planner present, the offset is one full step larger (i -
                        // 1.25 instead of i - 0.25), moving every icon back by one slot.
                        if (familyplanner) {
                            cX = (int) Math.round(radiusF + ringRadius * Math.cos(2.0 * Math.PI * (i - 1.25) / (double) numberOfBtns));
                            cY = (int) Math.round(radiusF + ringRadius * Math.sin(2.0 * Math.PI * (i - 1.25) / (double) numberOfBtns));
                        } else {
                            cX = (int) Math.round(radiusF + ringRadius * Math.cos(2.0 * Math.PI * (i - 0.25) / (double) numberOfBtns));
                            cY = (int) Math.round(radiusF + ringRadius * Math.sin(2.0 * Math.PI * (i - 0.25) / (double) numberOfBtns));
                        }
                    } else if (numberOfBtns == 7) {
                        if (familyplanner) {
                            cX = (int) Math.round(radiusF + ringRadius * Math.cos(2.0 * Math.PI * (i - 0.75) / (double) numberOfBtns));
                            cY = (int) Math.round(radiusF + ringRadius * Math.sin(2.0 * Math.PI * (i - 0.75) / (double) numberOfBtns));
                        } else {
                            cX = (int) Math.round(radiusF + ringRadius * Math.cos(2.0 * Math.PI * (i + 0.25) / (double) numberOfBtns));
                            cY = (int) Math.round(radiusF + ringRadius * Math.sin(2.0 * Math.PI * (i + 0.25) / (double) numberOfBtns));
                        }
                    } else if (numberOfBtns == 8) {
                        cX = (int) Math.round(radiusF + ringRadius * Math.cos(2.0 * Math.PI * (i - 0.5) / (double) numberOfBtns));
                        cY = (int) Math.round(radiusF + ringRadius * Math.sin(2.0 * Math.PI * (i - 0.5) / (double) numberOfBtns));
                    }

                    ImageView imageView = new ImageView(context.get());
                    imageView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) iconsize, (int) iconsize);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.setMargins(cX-(int) ((double) iconsize/2), cY-(int) ((double) iconsize/2), 0, 0);
                    imageView.setLayoutParams(params);
                    // iconMap needs an entry for every drawn field name; a missing one unboxes
                    // null and throws, which the catch below absorbs.
                    imageView.setImageResource(iconMap.get(fe.getName()));
                    imageView.setTag(i);
                    imageView.setOnClickListener(((Preferences) preferences).getAction(fe.getName()));
                    root.addView(imageView);
                    i++;
                }
            }
        } catch (Exception e) {
            // drawing silently stops at the first failure
        }
    }

    /**
     * Affects only the next drawMenu call; icons already drawn are not changed.
     */
    public void setMenuclose(boolean menuclose) {
        this.menuclose = menuclose;
    }
}
