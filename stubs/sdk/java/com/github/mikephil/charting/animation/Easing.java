// Stand-in for MPAndroidChart's Easing (the library is served by no registry): the stand-in chart
// does not animate, so the option is only a name.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
