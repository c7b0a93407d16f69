// Stand-in for MPAndroidChart's Legend: only its enabled flag is kept; the stand-in charts draw no
// legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
