/*
 * Defines the eight daily-view option keys and maps each one to its drawable in the shared icon
 * map of Preferences. The action map starts empty, and callers fill it through setAction. Each
 * constant's value equals its field name, which Preferences relies on when it checks options by
 * field name.
 */
package hu.calreno.ladiesdiary.prefs;

import hu.calreno.ladiesdiary.R;

import java.util.HashMap;

public class FunctionPreferences extends Preferences {

    public static final String IC6_BLEEDING = "IC6_BLEEDING";
    public static final String IC4_WEIGHT = "IC4_WEIGHT";
    public static final String IC3_MEDICATION = "IC3_MEDICATION";
    public static final String IC5_FAMILYPLANNER = "IC5_FAMILYPLANNER";
    public static final String IC7_PAINANDSTRECH = "IC7_PAINANDSTRECH";
    public static final String IC0_VAGINALPROBLEMS = "IC0_VAGINALPROBLEMS";
    public static final String IC2_MOOD = "IC2_MOOD";
    public static final String IC1_SKINPROBLEMS = "IC1_SKINPROBLEMS";

    public FunctionPreferences() {
        // This assigns the static map, so building this object replaces the icons set by any other
        // Preferences subclass.
        icons = new HashMap<>();
        icons.put(IC6_BLEEDING, R.drawable.calendar_daily_view_bleeding);
        icons.put(IC4_WEIGHT, R.drawable.calendar_daily_view_weight);
        icons.put(IC3_MEDICATION, R.drawable.calendar_daily_view_medications);
        icons.put(IC5_FAMILYPLANNER, R.drawable.calendar_daily_view_csaladtervezes_aktiv);
        icons.put(IC7_PAINANDSTRECH, R.drawable.calendar_daily_view_fesf_aktiv);
        icons.put(IC0_VAGINALPROBLEMS, R.drawable.calendar_daily_view_huvelyipanasz_aktiv);
        icons.put(IC2_MOOD, R.drawable.calendar_daily_view_hangulat_aktiv);
        icons.put(IC1_SKINPROBLEMS, R.drawable.calendar_daily_view_borgyogy_aktiv);
        actions = new HashMap<>();
    }

}
