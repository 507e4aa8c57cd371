// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is served by no registry): the
// stand-in map, location and search need no set-up, so there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
