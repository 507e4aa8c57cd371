/*
 * Holds one bus line's route: terminus names, first and last run times, fares, an ordered stop
 * list and a list of route points. Instances come either from BusLineResponse.toBusLineInfo, which
 * clones a shared info object for each direction, or from fromBaiduLineResult, which copies a
 * Baidu BusLineResult into the same fields. Both paths end by calling formatAllTimeString, which
 * rewrites the four time strings through CarManager.formatTimeString. Station and Step both expose
 * their coordinates through Locationable.
 */
package com.galbevio.icity.entity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.galbevio.icity.model.CarManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Route data for one bus line, either from this app's own server (Galbevio) or converted from a
 * Baidu map search. It is Cloneable so that BusLineResponse can build one copy per direction from
 * a shared info block.
 */
public class BusLineInfo implements Serializable, Cloneable {
    /**
     * BusLineResponse.toBusLineInfo sets Galbevio explicitly on each clone, so a Baidu value on
     * its shared info never carries over.
     */
    public enum SourceType {
        Galbevio,Baidu
    }


    private String arrival_station;

    private String departure_start_time;
    private String departure_end_time;


    private String arrival_start_time;

    private String arrival_end_time;

    private String departure_station;

    private String basic_price;

    private String max_price;

    /**
     * Ordered stops of the line; fromBaiduLineResult numbers them from 1 in each Station's idx.
     */
    List<Station> station_list;

    /**
     * Route points rather than one entry per stop: fromBaiduLineResult puts every waypoint of
     * every Baidu step into this one flat list.
     */
    List<Step> step_list;

    String real_time;

    private String type;

    private String id;

    /**
     * Objects default to the Galbevio source. Only fromBaiduLineResult switches a line to Baidu.
     */
    private SourceType sourceType = SourceType.Galbevio;


    public String getArrival_station() {
        return arrival_station;
    }

    public void setArrival_station(String arrival_station) {
        this.arrival_station = arrival_station;
    }

    public String getDeparture_start_time() {
        return departure_start_time;
    }

    public void setDeparture_start_time(String departure_start_time) {
        this.departure_start_time = departure_start_time;
    }

    public String getDeparture_end_time() {
        return departure_end_time;
    }

    public void setDeparture_end_time(String departure_end_time) {
        this.departure_end_time = departure_end_time;
    }

    public String getArrival_start_time() {
        return arrival_start_time;
    }

    public void setArrival_start_time(String arrival_start_time) {
        this.arrival_start_time = arrival_start_time;
    }

    public String getArrival_end_time() {
        return arrival_end_time;
    }

    public void setArrival_end_time(String arrival_end_time) {
        this.arrival_end_time = arrival_end_time;
    }

    public String getDeparture_station() {
        return departure_station;
    }

    public void setDeparture_station(String departure_station) {
        this.departure_station = departure_station;
    }

    public String getBasic_price() {
        return basic_price;
    }

    public void setBasic_price(String basic_price) {
        this.basic_price = basic_price;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }



    public List<Station> getStation_list() {
        return station_list;
    }

    public void setStation_list(List<Station> station_list) {
        this.station_list = station_list;
    }

    public List<Step> getStep_list() {
        return step_list;
    }

    public void setStep_list(List<Step> step_list) {
        this.step_list = step_list;
    }

    public String getReal_time() {
        return real_time;
    }

    public void setReal_time(String real_time) {
        this.real_time = real_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }


    /**
     * Builds a Baidu-sourced line. Stations and steps stay null when Baidu returns no list for
     * them, and the terminus names are set only for two or more stations.
     */
    public static BusLineInfo fromBaiduLineResult(BusLineResult result) {
        BusLineInfo busLine = new BusLineInfo();
        busLine.setSourceType(SourceType.Baidu);

        // Baidu's end time fills arrival_start_time and its start time fills departure_start_time,
        // while both end-time fields stay null. A missing time becomes an empty string before
        // formatting.
        busLine.arrival_start_time=result.getEndTime()==null?"":result.getEndTime().toString();
        busLine.departure_start_time=result.getStartTime()==null?"":result.getStartTime().toString();
        busLine.setBasic_price(String.valueOf(result.getBasePrice()));
        List<BusLineResult.BusStation> stations = result.getStations();
        if (stations != null ) {
            List<BusLineInfo.Station> galbevioStations = new ArrayList<Station>();
            for (BusLineResult.BusStation station : stations) {
                BusLineInfo.Station galbevioStation = new BusLineInfo.Station();
                galbevioStation.stop_name = station.getTitle();
                // Uses the list size before the add, so the first station gets 1 and the third
                // gets 3.
                galbevioStation.idx = galbevioStations.size() + 1;
                galbevioStation.latitude = station.getLocation().latitude;
                galbevioStation.longitude = station.getLocation().longitude;
                galbevioStations.add(galbevioStation);
            }
            busLine.setStation_list(galbevioStations);
        }

        List<BusLineResult.BusStep> steps = result.getSteps();
        if (steps != null ) {
            ArrayList<BusLineInfo.Step> galbevioSteps = new ArrayList<Step>();
            for (BusLineResult.BusStep step : steps) {
                // Steps are not kept as separate segments: a step with three waypoints adds three
                // Step objects in order.
                for (LatLng ll : step.getWayPoints()) {
                    galbevioSteps.add(new BusLineInfo.Step(ll.latitude, ll.longitude));
                }
            }
            busLine.setStep_list(galbevioSteps);
        }
        // With fewer than two stations both terminus names stay null, and toString then prints
        // "null -> null".
        if (result.getStations() != null && result.getStations().size() >= 2) {
            busLine.setDeparture_station(result.getStations().get(0).getTitle());
            busLine.setArrival_station(result.getStations().get(result.getStations().size()-1).getTitle());
        }
        // Runs after every time field is assigned, so the formatter sees the final strings.
        busLine.formatAllTimeString();
        return busLine;
    }




    /**
     * One point on the route's path. The constructor is package-private, so new points are created
     * only from inside this package.
     */
    public static class Step implements Locationable, Serializable {
        public double latitude;
        public double longitude;

        Step(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }


        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

    }


    /**
     * Rewrites each of the four time fields in place with the formatted result, including fields
     * that are still null or empty.
     */
    public void formatAllTimeString(){
        setDeparture_start_time(CarManager.formatTimeString(getDeparture_start_time()));
        setDeparture_end_time(CarManager.formatTimeString(getDeparture_end_time()));
        setArrival_start_time(CarManager.formatTimeString(getArrival_start_time()));
        setArrival_end_time(CarManager.formatTimeString(getArrival_end_time()));
    }

    /**
     * One stop on the line. Only latitude and longitude are returned through Locationable.
     */
    public static class Station implements Locationable,Serializable {

        public String stopid;
        public long stop_id;
        public String stop_name;

        public double latitude;
        public double longitude;

        /**
         * Stored separately from latitude and longitude; getLatitude and getLongitude never return
         * these values.
         */
        public double gps_latitude;
        public double gps_longitude;

        public int distanceToSp;

        /**
         * Starts at -1 until something assigns an index.
         */
        public int stepIndex = -1;

        public int idx;

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return stop_name;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Object.clone makes a shallow copy, so both lists are shared with the original until a setter
     * replaces them, as toBusLineInfo does.
     */
    @Override
    public BusLineInfo clone() throws CloneNotSupportedException {
        return (BusLineInfo) super.clone();
    }

    /**
     * StringBuffer appends a null name as the text "null".
     */
    public String toString(){
        StringBuffer s = new StringBuffer();
        s.append(getDeparture_station());
        s.append(" -> ");
        s.append(getArrival_station());
        return s.toString();
    }
}
