/*
 * Maps the nine reminder keys to drawables in the shared static icon map and starts an empty
 * action map. Each key's value equals its field name, so getActiveOptions returns these same
 * strings for the keys Settings marks as chosen. The pill, fibroid, patch, injection and ring
 * icons are the same drawables that ProductPreferences uses.
 */
package hu.calreno.ladiesdiary.prefs;

import hu.calreno.ladiesdiary.R;

import java.util.HashMap;

public class ReminderPreferences extends Preferences {

    public static final String IC4_CYCLEREMINDER = "IC4_CYCLEREMINDER";
    public static final String IC3_CUSTOMREMINDER = "IC3_CUSTOMREMINDER";
    public static final String IC0_EXAMREMINDER = "IC0_EXAMREMINDER";
    public static final String IC5_PILLREMINDER = "IC5_PILLREMINDER";
    public static final String IC6_PATCHREMINDER = "IC6_PATCHREMINDER";
    public static final String IC7_INJECTIONREMINDER = "IC7_INJECTIONREMINDER";
    public static final String IC8_RINGREMINDER = "IC8_RINGREMINDER";
    public static final String IC2_FIBROIDREMINDER = "IC2_FIBROIDREMINDER";
    public static final String IC1_RECEPIEREMINDER = "IC1_RECEPIEREMINDER";

    public ReminderPreferences() {
        icons = new HashMap<>();
        icons.put(IC4_CYCLEREMINDER, R.drawable.reminders_menstruation);
        icons.put(IC3_CUSTOMREMINDER, R.drawable.reminders_own);
        icons.put(IC0_EXAMREMINDER, R.drawable.reminders_szurovizsgalat);
        icons.put(IC5_PILLREMINDER, R.drawable.reminders_ccpill);
        icons.put(IC6_PATCHREMINDER, R.drawable.reminders_tapasz_aktiv);
        icons.put(IC7_INJECTIONREMINDER, R.drawable.reminders_injekcio_aktiv);
        icons.put(IC8_RINGREMINDER, R.drawable.reminders_huvelygyuru_aktiv);
        icons.put(IC2_FIBROIDREMINDER, R.drawable.reminders_fibmed);
        icons.put(IC1_RECEPIEREMINDER, R.drawable.reminders_recept_aktiv);
        // This replaces the shared action map, which drops listeners set through any earlier
        // Preferences instance.
        actions = new HashMap<>();
    }

}
