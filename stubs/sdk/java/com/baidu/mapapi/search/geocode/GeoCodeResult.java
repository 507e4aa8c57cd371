// Stand-in for the Baidu search SDK's GeoCodeResult (the SDK is served by no registry): the
// stand-in makes no forward geocoding, so none is ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
