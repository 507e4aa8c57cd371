// Stand-in for MPAndroidChart's Highlight (the library is served by no registry): the stand-in
// chart highlights nothing; the type exists for PieChart.highlightValues.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
