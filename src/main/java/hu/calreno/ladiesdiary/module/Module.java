package hu.calreno.ladiesdiary.module;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Interface with JAVA methods to act in a concrete modul (module).
 *
 */

public interface Module {

    /**
     * Loading the module panel - text setting, button click assignment, etc
     */
    void loadFirstScreen();


    /**
     * Motion: "Return" key, back arrow
     */
    boolean goBack();

    /**
     * Menu item generation in the colorful top bar
     * @param menu menu to fill
     * @param inflater inflater
     */
    boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater);

    /**
     * Menu item selection effect
     * @param item calling menu item
     */
    boolean onOptionsItemSelected(MenuItem item);
}
