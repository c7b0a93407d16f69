/*
 * Maps the two graph option keys to their drawables in the shared static icon map and starts an
 * empty action map; field names equal key values.
 */
package hu.calreno.ladiesdiary.prefs;

import hu.calreno.ladiesdiary.R;

import java.util.HashMap;

public class GrapihicalViewsPreferences extends Preferences {

    public static final String IC1_BLEEDING_PAIN = "IC1_BLEEDING_PAIN";
    public static final String IC0_FAMILYPLANNER = "IC0_FAMILYPLANNER";

    public GrapihicalViewsPreferences() {
        icons = new HashMap<>();
        icons.put(IC1_BLEEDING_PAIN, R.drawable.graph_sel_verzes);
        icons.put(IC0_FAMILYPLANNER, R.drawable.graph_sel_csaladtervezes);
        actions = new HashMap<>();
    }

}
