// Stand-in for MPAndroidChart's ViewPortHandler: the stand-in charts lay themselves out, so this only
// fills the parameter of IValueFormatter.getFormattedValue.
package com.github.mikephil.charting.utils;

public final class ViewPortHandler {
}
