/*
 * Acts as the facade the app calls to reach its remote services: each public method obtains a new
 * Retrofit proxy, issues one blocking request and returns the parsed result. The backend, user,
 * news and check-in proxies come from the injected RestAdapter, while the two external real-time
 * bus sources and the Baidu geocoder each get an adapter built on the spot with a fixed endpoint.
 * Real-time cars from all three bus sources are tagged with their source, cleaned and merged into
 * CarManager, and the SHB and XXG paths also drop cars that have no terminal. Station and event
 * searches turn a centre and a radius in metres into coordinate deltas through CoordUtils. Only
 * the three station searches catch failures and return null; every other method lets exceptions
 * reach the caller.
 */
package com.galbevio.icity.core;

import com.galbevio.icity.apis.BaiduLBSService;
import com.galbevio.icity.apis.SHBService;
import com.galbevio.icity.apis.XXGService;
import com.galbevio.icity.apis.GalbevioService;
import com.galbevio.icity.entity.BaiduGeoResponse;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.EventAnnotationResponse;
import com.galbevio.icity.entity.EventBellResponse;
import com.galbevio.icity.entity.EventCellResponse;
import com.galbevio.icity.entity.EventDetailResponse;
import com.galbevio.icity.entity.EventLaunchResponse;
import com.galbevio.icity.entity.HeaderResponse;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.ResponseBody;
import com.galbevio.icity.entity.SHBResponse;
import com.galbevio.icity.entity.XXGResponse;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioBikeStationResponse;
import com.galbevio.icity.entity.GalbevioBusStationResponse;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.GalbevioParkingStationResponse;
import com.galbevio.icity.entity.GalbevioRealTimeResponse;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.util.CoordUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.SimpleXMLConverter;

public class BootstrapService {
    /**
     * Shared adapter for the backend, user, news and check-in proxies. The no-arg constructor
     * leaves it null, so those calls need the constructor that takes an adapter.
     */
    private RestAdapter restAdapter;

    public BootstrapService() {
    }

    public BootstrapService(RestAdapter restAdapter) {
        this.restAdapter = restAdapter;
    }

    /**
     * A proxy is created from restAdapter on every call, so all helpers built this way share that
     * adapter's configuration.
     */
    private UserService getUserService() {
        return getRestAdapter().create(UserService.class);
    }

    private NewsService getNewsService() {
        return getRestAdapter().create(NewsService.class);
    }

    private CheckInService getCheckInService() {
        return getRestAdapter().create(CheckInService.class);
    }

    private GalbevioService getGalbevioService() {
        return getRestAdapter().create(GalbevioService.class);
    }

    /**
     * SHB gets its own adapter: a fixed endpoint, a User-Agent header that the interceptor adds to
     * every request, and SimpleXMLConverter because its responses are parsed as XML. A new adapter
     * is built on each call, so nothing is reused between requests.
     */
    private SHBService getSHBService() {
        return new RestAdapter.Builder()
                .setEndpoint(Constants.Http.URL_SHB)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", "ShJtMap/10 CFNetwork/758.2.8 Darwin/15.0.0");
                    }
                })
                .setConverter(new SimpleXMLConverter())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(SHBService.class);
    }

    /**
     * The XXG and Baidu adapters use the default converter and FULL logging, which writes request
     * and response headers and bodies to the log.
     */
    private XXGService getXXGService() {
        return new RestAdapter.Builder()
                .setEndpoint(Constants.Http.URL_XXG)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(XXGService.class);
    }

    private BaiduLBSService getBaiduLBSService() {
        return new RestAdapter.Builder()
                .setEndpoint(Constants.Http.URL_BAIDU_LBS)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(BaiduLBSService.class);
    }

    private RestAdapter getRestAdapter() {
        return restAdapter;
    }


    /**
     * Each list getter unwraps the results list from its service's wrapper object.
     */
    public List<News> getNews() {
        return getNewsService().getNews().getResults();
    }

    public List<User> getUsers() {
        return getUserService().getUsers().getResults();
    }

    public List<CheckIn> getCheckIns() {
        return getCheckInService().getCheckIns().getResults();
    }

    public User authenticate(String email, String password) {
        return getUserService().authenticate(email, password);
    }

    public ResponseBody registerDevice(String identification, String device_name, String version) {
        return getGalbevioService().register_device(identification, device_name, version);
    }

    /**
     * 通过经纬度获取位置名称
     */
    @Deprecated
    public BaiduGeoResponse geocoder(double lat, double lng) {
        // Baidu expects the location as "lat,lng", latitude first; for 31.2 and 121.5 this builds
        // "31.2,121.5" using Java's default double formatting.
        String location = lat + "," + lng;
        String ak = Constants.LBS.SERVER_AK;
        String output = "json";

        return getBaiduLBSService().geocoder(ak, location, output);
    }

    /**
     * searchingRegionInMetre is turned into two deltas by CoordUtils, and String.valueOf keeps the
     * full double text, so 0.0045 becomes "0.0045". Any failure, including a network error, is
     * printed and null is returned, so callers must check for null.
     */
    public GalbevioBusStationResponse getBusStations(int cid, double lat, double lng, int searchingRegionInMetre, String identification) {
        double[] deltas = CoordUtils.getRangeWithCenterAndRadius(lat, lng, searchingRegionInMetre);
        String latD = String.valueOf(deltas[0]);
        String lngD = String.valueOf(deltas[1]);

        GalbevioBusStationResponse stations = null;
        try {
            stations = getGalbevioService().busStations(cid, lat, lng, latD, lngD, identification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stations;
    }

    /**
     * Untyped variant: the body arrives as a raw HashMap, and exceptions are not caught here.
     */
    public HashMap getBusTime(int cid, String busName, String stationName, int direction, String identification) {
        return getGalbevioService().time(cid, busName, stationName, direction, identification);
    }

    public BusLineResponse getBusLine(int cityId, long busId, String identification) {
        return getGalbevioService().line(cityId, busId, identification);
    }

    public HeaderResponse getHeader(String identification, int cityId) {
        return getGalbevioService().header(identification, cityId);
    }

    /**
     * 从SHB接口获取实时公交，只保留有终点站的车辆
     */
    public SHBResponse shb(boolean direction, String lineid, int stationIndex) {
        // A null line id returns null before any request is built.
        if (lineid == null) {
            return null;
        }
        // A random UUID with its dashes stripped, 32 hex characters, is sent as the my parameter,
        // so each request carries a new value.
        String my = UUID.randomUUID().toString().replaceAll("-", "");
        // Formats the current time to minute precision in the default time zone, with the date and
        // the hour run together without a separator.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
        String timeStamp = sdf.format(new Date());
        SHBResponse response = getSHBService().shb(direction, lineid, my, stationIndex, timeStamp);
        // Guards against an empty body or a body without a cars list; in either case the response
        // is returned unchanged.
        if (response != null && response.getCars() != null) {
            // An explicit iterator lets cars be removed while looping; removing through the list
            // inside a for-each would throw ConcurrentModificationException.
            Iterator<RealTimeBus> itr = response.getCars().iterator();
            while (itr.hasNext()) {
                RealTimeBus car = itr.next();
                // The source is set and the data cleaned before the terminal check, so the check
                // sees the cleaned values.
                car.setSourceType(BusRealTimeProvider.RealTimeInterfaceType.SHB);
                car.cleanData();
                // A car whose terminal is null or the text "null" is removed from the response and
                // never reaches CarManager; every other car is merged.
                if (car.getTerminal() == null || car.getTerminal().equals("null")) {
                    itr.remove();
                } else {
                    CarManager.unionRealTimeCar(car);
                }
            }
        }
        return response;
    }

    public XXGResponse xxg(int direction, String lineid, String lineName, String stopid) {
        // XXG needs all three identifiers, and if any of them is null the method returns null
        // without making a request.
        if (lineid == null || lineName == null || stopid == null) {
            return null;
        }

        // Filtering mirrors shb: cars are tagged XXG and cleaned, then dropped when the terminal
        // is missing or "null" and otherwise merged into CarManager.
        XXGResponse response = getXXGService().xxg(direction, lineid, lineName, stopid);
        if (response != null && response.getCars() != null) {
            Iterator<RealTimeBus> itr = response.getCars().iterator();
            while (itr.hasNext()) {
                RealTimeBus car = itr.next();
                car.setSourceType(BusRealTimeProvider.RealTimeInterfaceType.XXG);
                car.cleanData();
                if (car.getTerminal() == null || car.getTerminal().equals("null")) {
                    itr.remove();
                } else {
                    CarManager.unionRealTimeCar(car);
                }
            }
        }
        return response;
    }

    public GalbevioRealTimeResponse getGalbevioBusRealTime(int city_id, String bus_name, String station_name, int direction, String identification) {
        // Unlike shb and xxg, no car is filtered out: every car in info is tagged ICT, cleaned and
        // merged, and the list keeps all of them.
        GalbevioRealTimeResponse response = getGalbevioService().bus_time(city_id, bus_name, station_name, direction, identification);
        if (response != null && response.getInfo() != null) {
            for (RealTimeBus car : response.getInfo()) {
                car.setSourceType(BusRealTimeProvider.RealTimeInterfaceType.ICT);
                car.cleanData();
                CarManager.unionRealTimeCar(car);
            }
        }
        return response;
    }

    /**
     * latD and lngD arrive already formatted; failures are printed and yield null.
     */
    public GalbevioBikeStationResponse getBikeStations(int cid, double lat, double lng, String latD, String lngD, String identification) {
        GalbevioBikeStationResponse stations = null;
        try {
            stations = getGalbevioService().bikeStations(cid, lat, lng, latD, lngD, identification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stations;
    }

    /**
     * ids 以逗号拼接后作为 id 列表请求
     */
    public HashMap<String, GalbevioBikeStation> getBikesDetail(int cid, String identification, List<String> ids) {
        // A null or empty id list returns null without a request, so callers cannot tell it apart
        // from an absent body.
        if (ids == null || ids.size() == 0) return null;

        // Joins the ids with commas and then drops the trailing one: ["12", "7"] builds "12,7,"
        // and becomes "12,7".
        StringBuffer idlist = new StringBuffer();
        for (String id : ids) {
            idlist.append(id);
            idlist.append(",");
        }
        if (idlist.length() > 0) {
            idlist.deleteCharAt(idlist.length() - 1);
        }
        return getGalbevioService().bikesDetail(cid, idlist.toString(), identification);
    }

    /**
     * 获取停车场信息
     */
    public GalbevioParkingStationResponse getParkingStations(int cid, double lat, double lng, String latD, String lngD, String identification) {

        // Same null-on-failure contract as getBikeStations.
        GalbevioParkingStationResponse stations = null;
        try {
            stations = getGalbevioService().parkingStations(cid, lat, lng, latD, lngD, identification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stations;
    }

    /**
     * Builds the id list the same way as getBikesDetail. It then calls cleanData on every returned
     * station in place, so the map handed back holds cleaned entries; a null or empty map is
     * returned as it is.
     */
    public HashMap<String, GalbevioParkingStation> getParkDetail(int cid, String identification, List<String> ids) {
        if (ids == null || ids.size() == 0) return null;

        StringBuffer idlist = new StringBuffer();
        for (String id : ids) {
            idlist.append(id);
            idlist.append(",");
        }
        if (idlist.length() > 0) {
            idlist.deleteCharAt(idlist.length() - 1);
        }
        HashMap<String, GalbevioParkingStation> response = getGalbevioService().parkingDetail(cid, idlist.toString(), identification);
        if (response != null && !response.isEmpty()) {
            Iterator<String> keyItr = response.keySet().iterator();
            while (keyItr.hasNext()) {
                String key = keyItr.next();
                GalbevioParkingStation station = response.get(key);
                station.cleanData();
            }
        }
        return response;
    }

    /**
     * The keyword goes into the path and is percent-encoded by Retrofit.
     */
    public PoiSearchResult poiSearch(int cid, String keyword, String identification) {
        return getGalbevioService().poi_search(cid, keyword, identification);
    }

    /**
     * The event requests pass the radius-derived deltas as doubles. No exceptions are caught, so
     * network failures reach the caller.
     */
    public EventCellResponse requestEventCell(int cid, double lat, double lng, int searchingRegionInMetre, String identification) {
        double[] deltas = CoordUtils.getRangeWithCenterAndRadius(lat, lng, searchingRegionInMetre);

        return getGalbevioService().requestEventCell(cid, lat, lng, deltas[0], deltas[1], identification);
    }


    public EventAnnotationResponse requestEventAnnotation(int cid, double lat, double lng, int searchingRegionInMetre, String identification) {
        double[] deltas = CoordUtils.getRangeWithCenterAndRadius(lat, lng, searchingRegionInMetre);
        double latd = deltas[0];
        double lngd = deltas[1];

        return getGalbevioService().requestEventAnnotation(cid, lat, lng, latd, lngd, identification);
    }

    public EventBellResponse requestEventBell(int cid, double lat, double lng, int searchingRegionInMetre, String identification) {
        double[] deltas = CoordUtils.getRangeWithCenterAndRadius(lat, lng, searchingRegionInMetre);
        double latd = deltas[0];
        double lngd = deltas[1];

        return getGalbevioService().requestEventBell(cid, lat, lng, latd, lngd, identification);
    }

    public EventDetailResponse requestEventDetail(int cid, double lat, double lng, int searchingRegionInMetre, String identification) {
        double[] deltas = CoordUtils.getRangeWithCenterAndRadius(lat, lng, searchingRegionInMetre);
        double latd = deltas[0];
        double lngd = deltas[1];

        return getGalbevioService().requestEventDetail(cid, lat, lng, latd, lngd, identification);
    }

    public EventLaunchResponse requestEventLaunch(int cid, double lat, double lng, int searchingRegionInMetre, String identification) {
        double[] deltas = CoordUtils.getRangeWithCenterAndRadius(lat, lng, searchingRegionInMetre);
        double latd = deltas[0];
        double lngd = deltas[1];

        return getGalbevioService().requestEventLaunch(cid, lat, lng, latd, lngd, identification);
    }

}
