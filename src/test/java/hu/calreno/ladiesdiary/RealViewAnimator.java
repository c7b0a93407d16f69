package hu.calreno.ladiesdiary;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps a child index of its own, which the real removeViewAt never
 * updates; this shadow implements nothing, so the framework's ViewAnimator runs as on a device.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
