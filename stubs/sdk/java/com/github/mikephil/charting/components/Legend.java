// Stand-in for MPAndroidChart's Legend (the library is served by no registry): the stand-in chart
// draws no legend; it keeps the flag it is given.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
