/*
 * Describes one bus line at one stop and carries the data shown beside it: the station, the
 * distance, line details and live buses. from() builds a copy without the direction-dependent
 * parts. getUniqueKey turns line, name, direction and stop into a string key. isRunning compares
 * the device's local time with the service hours.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.model.Scoreable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * One line calling at a station, as listed in a station's connecting_lines, with the distance in
 * metres from the searched centre to its stop. Gson fills the JSON fields; CarManager.processLine
 * sets the station, and the real-time fetch sets the line info and the buses.
 */
public class ConnectingLine implements Serializable, Scoreable {

    public static final String NOT_RUNNING = "未运营";

    /**
     * Field names mirror the snake_case JSON keys; renaming one stops Gson from filling it unless
     * a naming policy or annotation maps it.
     */
    long id;
    String name;
    String bus_type;
    /**
     * Negative until known: LineDetailActivity then makes one page per direction of the line.
     */
    int direction = -1;
    String departure;
    String terminal;
    String start_time;
    String end_time;
    int station_index;
    long stop_id;

    GalbevioBusStation station;
    double distanceToCenter;
    BusLineInfo busLineInfo;
    List<RealTimeBus> realTimeBuses;

    public ConnectingLine() {
    }

    /**
     * A copy sharing the station; the line info and real-time buses, which depend on the
     * direction, are left out.
     */
    public static ConnectingLine from(ConnectingLine line) {
        // Fields are copied one by one; the station is the same object in both, so changes to it
        // show through the copy, while busLineInfo and realTimeBuses stay null.
        ConnectingLine copy = new ConnectingLine();
        copy.id = line.id;
        copy.name = line.name;
        copy.bus_type = line.bus_type;
        copy.direction = line.direction;
        copy.departure = line.departure;
        copy.terminal = line.terminal;
        copy.start_time = line.start_time;
        copy.end_time = line.end_time;
        copy.station_index = line.station_index;
        copy.stop_id = line.stop_id;
        copy.station = line.station;
        copy.distanceToCenter = line.distanceToCenter;
        return copy;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBus_type() {
        return bus_type;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStation_index() {
        return station_index;
    }

    public void setStation_index(int station_index) {
        this.station_index = station_index;
    }

    public long getStop_id() {
        return stop_id;
    }

    public void setStop_id(long stop_id) {
        this.stop_id = stop_id;
    }

    public GalbevioBusStation getStation() {
        return station;
    }

    public void setStation(GalbevioBusStation station) {
        this.station = station;
    }

    public double getDistanceToCenter() {
        return distanceToCenter;
    }

    public void setDistanceToCenter(double distanceToCenter) {
        this.distanceToCenter = distanceToCenter;
    }

    public BusLineInfo getBusLineInfo() {
        return busLineInfo;
    }

    public void setBusLineInfo(BusLineInfo busLineInfo) {
        this.busLineInfo = busLineInfo;
    }

    public List<RealTimeBus> getRealTimeBuses() {
        return realTimeBuses;
    }

    public void setRealTimeBuses(List<RealTimeBus> realTimeBuses) {
        this.realTimeBuses = realTimeBuses;
    }

    /**
     * The same line, direction and stop give the same key, also after a Serializable round trip.
     */
    public String getUniqueKey() {
        // Example: id 12, name K1, direction 0 and stop 34 give 12_K1_0_34; an unknown direction
        // gives 12_K1_-1_34, and a null name appears as the text null.
        return id + "_" + name + "_" + direction + "_" + stop_id;
    }

    /**
     * Whether now lies within the service hours start_time to end_time ("HH:mm"); an end before
     * the start runs past midnight. Missing or unreadable hours count as running.
     */
    public boolean isRunning() {
        int start = minutesOfDay(start_time);
        int end = minutesOfDay(end_time);
        if (start < 0 || end < 0) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        // Minutes since local midnight from the device clock, with seconds ignored, so an end of
        // 22:30 still counts as running at 22:30:59.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Same-day window, for example 05:30 to 22:00 is 330 to 1320, with both ends included.
        if (start <= end) {
            return now >= start && now <= end;
        }
        // Window across midnight, for example 22:00 to 02:00 is 1320 to 120: at 23:30 (1410) the
        // first test holds, at 01:00 (60) the second holds, and at 12:00 (720) neither does.
        return now >= start || now <= end;
    }

    /**
     * "05:30" gives 330; anything else gives -1.
     */
    private static int minutesOfDay(String time) {
        // The pattern accepts one or two hour digits and an optional seconds part, which is
        // dropped; it does not check ranges, so 25:99 gives 1599.
        if (time == null || !time.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
            return -1;
        }
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Line rows keep the order CarManager.processLine gives them (nearest first).
     */
    @Override
    public int getCompareScore() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConnectingLine{" + name + "@" + terminal + "@" + direction + "}";
    }
}
