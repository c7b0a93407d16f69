package hu.calreno.ladiesdiary.module;

import android.view.View;
import android.widget.ImageView;

/**
 * Click handler holding icons and a value fixed at construction. It forwards them, with the
 * clicked view, to MainModule.
 */
public final class MainModuleClickListener implements View.OnClickListener {
    public final MainModule mainModule;
    public final ImageView firstIcon;
    public final long longValue;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    public final ImageView fourthIcon;
    public final ImageView fifthIcon;

    public MainModuleClickListener(MainModule mainModule, ImageView firstIcon, long longValue, ImageView secondIcon, ImageView thirdIcon, ImageView fourthIcon, ImageView fifthIcon) {
        this.mainModule = mainModule;
        this.firstIcon = firstIcon;
        this.longValue = longValue;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.fourthIcon = fourthIcon;
        this.fifthIcon = fifthIcon;
    }

    @Override
    public final void onClick(View view) {
        // Arguments must stay in the parameter order of the MainModule method.
        mainModule.openMainMenu(this.firstIcon, this.longValue, this.secondIcon, this.thirdIcon, this.fourthIcon, this.fifthIcon, view);
    }
}
