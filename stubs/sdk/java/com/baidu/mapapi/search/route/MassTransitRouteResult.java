// Stand-in for the Baidu search SDK's MassTransitRouteResult (the SDK is served by no registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteResult extends SearchResult {
    final List<MassTransitRouteLine> routeLines = new ArrayList<>();

    public List<MassTransitRouteLine> getRouteLines() {
        return routeLines;
    }

    @Override
    public String toString() {
        return "MassTransitRouteResult{error=" + error + ", routeLines=" + routeLines.size() + "}";
    }
}
