// Stand-in for the Baidu search SDK's TrainInfo (the SDK is served by no registry): the stand-in
// data holds no trains, so no step carries one.
package com.baidu.mapapi.search.core;

public class TrainInfo {
    private final String name;

    public TrainInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
