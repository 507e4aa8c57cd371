// Stand-in for the Baidu search SDK's PoiIndoorResult (the SDK is served by no registry): the
// stand-in makes no indoor searches, so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
