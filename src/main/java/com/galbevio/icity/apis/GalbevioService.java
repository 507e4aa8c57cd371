/*
 * Declares the Retrofit 1 endpoints of the city transit backend: nearby bike, parking and bus
 * stations, station details, point-of-interest search, device registration, the city header,
 * real-time bus and tube arrivals, bus lines and five kinds of map events. Every method is
 * synchronous, so it blocks the calling thread and either returns the converted body or throws on
 * a network or conversion failure. Parameters are packed into the path as segments joined by '&',
 * and most paths end with the caller's identification string. BootstrapService builds the proxy
 * from its injected RestAdapter and wraps each call.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.EventAnnotationResponse;
import com.galbevio.icity.entity.EventBellResponse;
import com.galbevio.icity.entity.EventCellResponse;
import com.galbevio.icity.entity.EventDetailResponse;
import com.galbevio.icity.entity.EventLaunchResponse;
import com.galbevio.icity.entity.HeaderResponse;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.ResponseBody;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioBikeStationResponse;
import com.galbevio.icity.entity.GalbevioBusStationResponse;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.GalbevioParkingStationResponse;
import com.galbevio.icity.entity.GalbevioRealTimeResponse;

import java.util.HashMap;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface GalbevioService {

    @GET("/Bikes/Stations/{c_id}&{lat}&{lon}&{latd}&{lond}&{identification}")
    GalbevioBikeStationResponse bikeStations(@Path("c_id") int c_id,
                                           @Path("lat") double lat,
                                           @Path("lon") double lon,
                                           @Path("latd") String latd,
                                           @Path("lond") String lond,
                                           @Path("identification") String identification);

    /**
     * encode = false inserts id_list verbatim, so the commas joined by getBikesDetail stay literal
     * instead of becoming %2C. The body is read directly as a map keyed by string, with no wrapper
     * object.
     */
    @GET("/Bikes/Details/{c_id}&{id_list}&{identification}")
    HashMap<String, GalbevioBikeStation> bikesDetail(@Path("c_id") int c_id,
                                                   @Path(value = "id_list", encode = false) String id_list,
                                                   @Path("identification") String identification);

    /**
     * Same query shape as bikeStations but returns parking stations, and callers again pass the
     * deltas as strings.
     */
    @GET("/Parkings/Stations/{c_id}&{lat}&{lon}&{latd}&{lond}&{identification}")
    GalbevioParkingStationResponse parkingStations(@Path("c_id") int c_id,
                                                 @Path("lat") double lat,
                                                 @Path("lon") double lon,
                                                 @Path("latd") String latd,
                                                 @Path("lond") String lond,
                                                 @Path("identification") String identification);

    /**
     * Same query shape again; getBusStations derives latd and lond from a search radius in metres
     * before calling.
     */
    @GET("/Buses/Stations/{c_id}&{lat}&{lon}&{latd}&{lond}&{identification}")
    GalbevioBusStationResponse busStations(@Path("c_id") int c_id,
                                         @Path("lat") double lat,
                                         @Path("lon") double lon,
                                         @Path("latd") String latd,
                                         @Path("lond") String lond,
                                         @Path("identification") String identification);

    /**
     * Parking counterpart of bikesDetail: id_list is sent unencoded, and getParkDetail calls
     * cleanData on each returned station before handing the map on.
     */
    @GET("/Parkings/Details/{c_id}&{id_list}&{identification}")
    HashMap<String, GalbevioParkingStation> parkingDetail(@Path("c_id") int c_id,
                                                        @Path(value = "id_list", encode = false) String id_list,
                                                        @Path("identification") String identification);

    /**
     * poi_name is path-encoded, so spaces or non-ASCII keywords are percent-escaped inside their
     * path segment.
     */
    @GET("/Poi/Info/{c_id}&{poi_name}&{identification}")
    PoiSearchResult poi_search(@Path("c_id") int c_id,
                               @Path("poi_name") String poi_name,
                               @Path("identification") String identification);

    /**
     * Form-encoded POST: identification stays in the path, while device_name and version travel as
     * fields in the request body.
     */
    @FormUrlEncoded
    @POST("/Tokens/Registration/{identification}")
    ResponseBody register_device(@Path("identification") String identification,
                                 @Field("device_name") String device_name,
                                 @Field("version") String version);

    /**
     * Unlike the GET endpoints, c_id is sent in the form body here rather than in the path.
     */
    @FormUrlEncoded
    @POST("/Cities/Header/{identification}")
    HeaderResponse header(@Path("identification") String identification,
                          @Field("c_id") int c_id);

    /**
     * Same path as bus_time, but the body is converted into an untyped HashMap instead of
     * GalbevioRealTimeResponse.
     */
    @GET("/Buses/Time/{c_id}&{b_name}&{s_name}&{direction}&{identification}")
    HashMap time(@Path("c_id") int c_id,
                 @Path("b_name") String busname,
                 @Path("s_name") String station_name,
                 @Path("direction") int direction,
                 @Path("identification") String identification);


    /**
     * Typed counterpart of time on the same path. getGalbevioBusRealTime tags every returned car
     * as ICT and merges it into CarManager. direction is an int code here, whereas the SHB source
     * takes a boolean.
     */
    @GET("/Buses/Time/{city_id}&{bus_name}&{station_name}&{direction}&{identification}")
    GalbevioRealTimeResponse bus_time(@Path("city_id") int city_id,
                                    @Path("bus_name") String bus_name,
                                    @Path("station_name") String station_name,
                                    @Path("direction") int direction,
                                    @Path("identification") String identification);

    /**
     * Tube arrivals share the response type of bus_time, and the c_id segment is filled from the
     * parameter named city_id.
     */
    @GET("/Tubes/Time/{c_id}&{bus_name}&{station_name}&{direction}&{identification}")
    GalbevioRealTimeResponse tube_time(@Path("c_id") int city_id,
                                     @Path("bus_name") String bus_name,
                                     @Path("station_name") String station_name,
                                     @Path("direction") int direction,
                                     @Path("identification") String identification);

    /**
     * b_id is a long, so bus ids beyond the int range can be requested.
     */
    @GET("/Buses/Line/{c_id}&{b_id}&{identification}")
    BusLineResponse line(@Path("c_id") int c_id,
                         @Path("b_id") long b_id,
                         @Path("identification") String identification);

    /**
     * The literal segment after c_id selects the event kind; the five event methods differ only in
     * that segment and in their response type. Here the deltas are doubles that Retrofit turns
     * into text, rather than strings the caller has already formatted.
     */
    @GET("/Events/Details/{c_id}&event&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventDetailResponse requestEventDetail(@Path("c_id") int c_id,
                                           @Path("lat") double lat,
                                           @Path("lon") double lon,
                                           @Path("latd") double latd, @Path("lond") double lond,
                                           @Path("identification") String identification);

    /**
     * Same query with the launch segment, converted to EventLaunchResponse.
     */
    @GET("/Events/Details/{c_id}&launch&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventLaunchResponse requestEventLaunch(@Path("c_id") int c_id,
                                           @Path("lat") double lat,
                                           @Path("lon") double lon,
                                           @Path("latd") double latd, @Path("lond") double lond,
                                           @Path("identification") String identification);


    /**
     * Same query with the cell segment; BootstrapService passes the radius-derived deltas straight
     * through.
     */
    @GET("/Events/Details/{c_id}&cell&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventCellResponse requestEventCell(@Path("c_id") int c_id,
                                       @Path("lat") double lat,
                                       @Path("lon") double lon,
                                       @Path("latd") double latd, @Path("lond") double lond,
                                       @Path("identification") String identification);

    /**
     * Same query with the annotation segment, converted to EventAnnotationResponse.
     */
    @GET("/Events/Details/{c_id}&annotation&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventAnnotationResponse requestEventAnnotation(@Path("c_id") int c_id,
                                                   @Path("lat") double lat,
                                                   @Path("lon") double lon,
                                                   @Path("latd") double latd, @Path("lond") double lond,
                                                   @Path("identification") String identification);

    /**
     * Same query with the bell segment, converted to EventBellResponse.
     */
    @GET("/Events/Details/{c_id}&bell&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventBellResponse requestEventBell(@Path("c_id") int c_id,
                                       @Path("lat") double lat,
                                       @Path("lon") double lon,
                                       @Path("latd") double latd, @Path("lond") double lond,
                                       @Path("identification") String identification);


}
