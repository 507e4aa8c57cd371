// Stand-in for the Baidu location SDK's BDLocationListener (the SDK is served by no registry).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
