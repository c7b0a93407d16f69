/*
 * Maps the five keys to drawables in the shared static icon map and starts an empty action map.
 * Callers fill that action map through setAction with a click listener per key, and each key's
 * value equals its field name.
 */
package hu.calreno.ladiesdiary.prefs;

import hu.calreno.ladiesdiary.R;

import java.util.HashMap;

public class MorePreferences extends Preferences {
    public static final String IC0_RATE = "IC0_RATE";
    public static final String IC1_SHARE = "IC1_SHARE";
    public static final String IC2_PRIVACYPOLICY = "IC2_PRIVACYPOLICY";
    public static final String IC3_HELP = "IC3_HELP";
    public static final String IC4_READMORE = "IC4_READMORE";

    public MorePreferences() {
        icons = new HashMap<>();
        icons.put(IC0_RATE, R.drawable.more_rate);
        icons.put(IC1_SHARE, R.drawable.more_share);
        icons.put(IC2_PRIVACYPOLICY, R.drawable.more_privacyp);
        icons.put(IC3_HELP, R.drawable.more_help);
        icons.put(IC4_READMORE, R.drawable.more_readmore);
        actions = new HashMap<>();
    }
}
