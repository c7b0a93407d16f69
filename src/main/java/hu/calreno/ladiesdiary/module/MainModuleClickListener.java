/*
 * Adapts a view click to MainModule.openMainMenu. The constructor captures the module, the menu
 * image views and an animation duration, and each click passes them all to that method, with the
 * clicked view as the last argument.
 */
package hu.calreno.ladiesdiary.module;

import android.view.View;
import android.widget.ImageView;

public final class MainModuleClickListener implements View.OnClickListener {
    public final MainModule mainModule;
    public final ImageView mainMenu;
    public final long animDuration;
    public final ImageView mainMenuClose;
    public final ImageView weightMenu;
    public final ImageView periodMenu;
    public final ImageView reminderMenu;

    /**
     * Stores the references for the listener's lifetime; nothing is copied or checked for null
     * here.
     */
    public MainModuleClickListener(MainModule mainModule, ImageView mainMenu, long animDuration, ImageView mainMenuClose, ImageView weightMenu, ImageView periodMenu, ImageView reminderMenu) {
        this.mainModule = mainModule;
        this.mainMenu = mainMenu;
        this.animDuration = animDuration;
        this.mainMenuClose = mainMenuClose;
        this.weightMenu = weightMenu;
        this.periodMenu = periodMenu;
        this.reminderMenu = reminderMenu;
    }

    @Override
    public final void onClick(View view) {
        mainModule.openMainMenu(this.mainMenu, this.animDuration, this.mainMenuClose, this.weightMenu, this.periodMenu, this.reminderMenu, view);
    }
}
