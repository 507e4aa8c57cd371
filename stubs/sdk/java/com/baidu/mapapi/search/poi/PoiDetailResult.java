// Stand-in for the Baidu search SDK's PoiDetailResult (the SDK is served by no registry): the
// stand-in makes no detail searches, so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
