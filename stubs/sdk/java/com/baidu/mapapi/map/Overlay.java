// Stand-in for the Baidu map SDK's Overlay (the SDK is served by no registry): something added to
// a BaiduMap, drawn by the stand-in MapView from its options.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    final OverlayOptions options;
    private final Bundle extraInfo;
    BaiduMap map;

    Overlay(OverlayOptions options, Bundle extraInfo) {
        this.options = options;
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
