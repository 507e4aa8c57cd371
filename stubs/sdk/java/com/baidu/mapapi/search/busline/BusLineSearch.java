// Stand-in for the Baidu search SDK's BusLineSearch (its servers can't be had): searchBusLine
// answers with the stand-in data file's line of that uid, or RESULT_NOT_FOUND (no stations).
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalSearchData;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusLineSearch {
    private OnGetBusLineSearchResultListener listener;

    private BusLineSearch() {
    }

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchBusLine(BusLineSearchOption option) {
        final BusLineResult result = new BusLineResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (LocalSearchData.Line line : LocalSearchData.get().lines) {
            // Only the uid is matched and the option's city is ignored, while the SDK's bus line
            // search also takes the city.
            if (line.uid.equals(option.uid)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.startTime = line.startTime;
                result.endTime = line.endTime;
                result.basePrice = line.price;
                result.stations = new ArrayList<>();
                for (LocalSearchData.Station station : line.stations) {
                    result.stations.add(new BusLineResult.BusStation(station.name, station.location()));
                }
                List<LatLng> path = new ArrayList<>();
                for (double[] point : line.path) {
                    path.add(new LatLng(point[0], point[1]));
                }
                result.steps = Collections.singletonList(new BusLineResult.BusStep(path));
            }
        }
        LocalSearchData.deliver(() -> {
            if (listener != null) {
                listener.onGetBusLineResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
