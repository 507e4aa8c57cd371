// Stand-in for the Baidu search SDK's OnGetBusLineSearchResultListener (the SDK is served by no
// registry).
package com.baidu.mapapi.search.busline;

public interface OnGetBusLineSearchResultListener {
    void onGetBusLineResult(BusLineResult result);
}
