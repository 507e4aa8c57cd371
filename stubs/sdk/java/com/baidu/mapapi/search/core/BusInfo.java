// Stand-in for the Baidu search SDK's BusInfo (the SDK is served by no registry): the bus line a
// transit step rides.
package com.baidu.mapapi.search.core;

public class BusInfo {
    private final String name;

    public BusInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
