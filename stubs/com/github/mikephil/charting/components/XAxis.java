// Stand-in for MPAndroidChart's XAxis: the horizontal axis, always drawn at the bottom (the only
// position the app asks for).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
