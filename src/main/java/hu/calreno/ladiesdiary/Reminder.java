package hu.calreno.ladiesdiary;

import android.content.Intent;

/**
 * Implemented by the screens that AlarmService starts while they are visible. The intent carries
 * the REMINDERTYPE and PILLTIME extras of the reminder that fired.
 */
public interface Reminder {

    void loadReminders(Intent intent);
}
