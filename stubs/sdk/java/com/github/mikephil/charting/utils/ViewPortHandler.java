// Stand-in for MPAndroidChart's ViewPortHandler (the library is served by no registry): passed to
// value formatters only.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
