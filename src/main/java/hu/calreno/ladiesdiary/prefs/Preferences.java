/*
 * Base for the option groups, whose subclasses declare String constants and fill the icon map.
 * Because icons and actions are static, constructing any subclass replaces the maps that every
 * instance returns, so getIcons reflects the last group built. The option methods reflect over the
 * runtime subclass's own fields and check each field name with Settings.isChoosenPref.
 */
package hu.calreno.ladiesdiary.prefs;

import android.content.Context;
import android.view.View;

import hu.calreno.ladiesdiary.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public abstract class Preferences {

    public static Map<String, Integer> icons;
    public static Map<String, View.OnClickListener> actions;

    public Map<String, Integer> getIcons() {
        return icons;
    }

    public Map<String, View.OnClickListener> getActions() {
        return actions;
    }

    public void setAction(String key, View.OnClickListener action) {
        actions.put(key, action);
    }

    public View.OnClickListener getAction(String key) {
        return actions.get(key);
    }

    public Integer countSelectedOptions(Context context) {
        int selectedCount = 0;
        // Adds one per declared field whose name Settings reports as chosen; for example, three
        // chosen keys in FunctionPreferences give 3.
        for (Field field : this.getClass().getDeclaredFields()) {
            selectedCount += (Settings.isChoosenPref(context,field.getName())) ? 1 : 0;
        }
        return selectedCount;
    }

    public ArrayList<String> getActiveOptions(Context context) {
        ArrayList<String> activeOptions = new ArrayList<>();

        for (Field field : this.getClass().getDeclaredFields()) {
            if (Settings.isChoosenPref(context,field.getName())) {
                activeOptions.add(field.getName());
            }

        }
        return activeOptions;
    }
}
