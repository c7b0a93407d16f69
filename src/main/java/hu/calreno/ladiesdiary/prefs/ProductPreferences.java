/*
 * Maps the six product keys to drawables in the shared static icon map and starts an empty action
 * map. The entries are inserted in IC number order, but a HashMap keeps no order, so callers
 * cannot rely on iteration order; each key's value equals its field name.
 */
package hu.calreno.ladiesdiary.prefs;

import hu.calreno.ladiesdiary.R;

import java.util.HashMap;

public class ProductPreferences extends Preferences {

    public static final String IC0_FIBROID = "IC0_FIBROID";
    public static final String IC2_PILL = "IC2_PILL";
    public static final String IC3_PATCH = "IC3_PATCH";
    public static final String IC4_INJECTION = "IC4_INJECTION";
    public static final String IC5_RING = "IC5_RING";
    public static final String IC1_OTHER = "IC1_OTHER";

    public ProductPreferences() {
        icons = new HashMap<>();
        icons.put(IC0_FIBROID, R.drawable.reminders_fibmed);
        icons.put(IC1_OTHER, R.drawable.calendar_daily_view_medications_egyeb_aktiv);
        icons.put(IC2_PILL, R.drawable.reminders_ccpill);
        icons.put(IC3_PATCH, R.drawable.reminders_tapasz_aktiv);
        icons.put(IC4_INJECTION, R.drawable.reminders_injekcio_aktiv);
        icons.put(IC5_RING, R.drawable.reminders_huvelygyuru_aktiv);
        actions = new HashMap<>();
    }

}
