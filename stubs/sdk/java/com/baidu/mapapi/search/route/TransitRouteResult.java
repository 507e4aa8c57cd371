// Stand-in for the Baidu search SDK's TransitRouteResult (the SDK is served by no registry): the stand-in makes
// no such search, so none is ever made.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
