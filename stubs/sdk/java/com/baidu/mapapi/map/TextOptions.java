// Stand-in for the Baidu map SDK's TextOptions (the SDK is served by no registry).
package com.baidu.mapapi.map;

import android.graphics.Color;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    int fontColor = Color.BLACK;
    int fontSize = 12;
    String text;
    LatLng position;

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
