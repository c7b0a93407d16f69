package hu.calreno.ladiesdiary.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports whether the soft keyboard is open, measured at the next layout pass of rootView's
 * window. Each instance reports once and then stops listening, since CustomViewFlipper builds a
 * new one on every layout change.
 */
public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened();

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;

    /**
     * A null rootView reports nothing.
     */
    public KeyboardListener(View rootView) {
        this.rootView = rootView;
        if (rootView != null)
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    /**
     * The keyboard counts as open when the visible part of the window is more than 15% shorter
     * than the window, which leaves room for the status and navigation bars.
     */
    @Override
    public void onGlobalLayout() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int windowHeight = rootView.getRootView().getHeight();
        boolean opened = windowHeight - r.height() > windowHeight * 0.15;
        for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
            if (opened)
                listener.onSoftKeyboardOpened();
            else
                listener.onSoftKeyboardClosed();
        }
    }
}
