// Stand-in for the Baidu map SDK's OverlayOptions (the SDK is served by no registry): the base of
// the option builders; BaiduMap.addOverlay turns one into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;

    Overlay newOverlay() {
        return new Overlay(this, null);
    }
}
