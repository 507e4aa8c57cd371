// Stand-in for the Baidu map SDK's MapPoi (the SDK is served by no registry): the stand-in map
// shows no base-map places, so none is ever made.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
