// Stand-in for MPAndroidChart's PieEntry (the library is served by no registry): one slice value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(value);
    }
}
