// Stand-in for the Baidu search SDK's PoiSearch (its servers can't be had): searches the stand-in
// data file. searchInCity finds the places of that city whose name holds the keyword, then the
// bus lines of that city whose name holds it (typed BUS_LINE, address = their stations).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.LocalSearchData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        // Every match goes into this one result, without the paging that the SDK's city search
        // applies.
        final PoiResult result = new PoiResult();
        // A null keyword, or a null city (which matches every city here), is accepted, whereas the
        // SDK's searchInCity throws IllegalArgumentException when either is null.
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        LocalSearchData data = LocalSearchData.get();
        if (!keyword.isEmpty()) {
            for (LocalSearchData.Place place : data.places) {
                if (LocalSearchData.sameCity(option.city, place.city) && place.name.contains(keyword)) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = place.name;
                    poi.address = place.address;
                    poi.city = place.city;
                    poi.location = place.location();
                    poi.type = PoiInfo.POITYPE.valueOf(place.type);
                    result.allPoi.add(poi);
                }
            }
            for (LocalSearchData.Line line : data.lines) {
                if (LocalSearchData.sameCity(option.city, line.city) && line.name.contains(keyword)) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = line.name;
                    poi.uid = line.uid;
                    poi.city = line.city;
                    poi.type = PoiInfo.POITYPE.BUS_LINE;
                    StringBuilder stations = new StringBuilder();
                    for (LocalSearchData.Station station : line.stations) {
                        stations.append(stations.length() == 0 ? "" : ";").append(station.name);
                    }
                    poi.address = stations.toString();
                    result.allPoi.add(poi);
                }
            }
        }
        if (result.allPoi.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        LocalSearchData.deliver(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
