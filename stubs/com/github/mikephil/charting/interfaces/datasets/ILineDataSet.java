// Stand-in for MPAndroidChart's ILineDataSet: the type of line data sets in LineData.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
