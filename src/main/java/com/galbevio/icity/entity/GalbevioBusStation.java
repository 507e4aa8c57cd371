/*
 * Serializable station record with a name, a type, connecting lines and per-stop positions, filled
 * through setters. getDisplayString summarises its lines and getAltLocationByStopId finds one
 * stop's position; toString returns the name, so the station prints as its name.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A bus or metro station near the map centre, with the lines that call at it. A station spans
 * several stops (one per side of the road); alt_locations gives each stop's position.
 */
public class GalbevioBusStation implements Serializable {

    String name;
    String station_type;
    /**
     * Lines calling here; may be null, which getDisplayString treats as no lines.
     */
    List<ConnectingLine> connecting_lines;
    List<AltLocation> alt_locations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStation_type() {
        return station_type;
    }

    public void setStation_type(String station_type) {
        this.station_type = station_type;
    }

    public List<ConnectingLine> getConnecting_lines() {
        return connecting_lines;
    }

    public void setConnecting_lines(List<ConnectingLine> connecting_lines) {
        this.connecting_lines = connecting_lines;
    }

    public List<AltLocation> getAlt_locations() {
        return alt_locations;
    }

    public void setAlt_locations(List<AltLocation> alt_locations) {
        this.alt_locations = alt_locations;
    }

    /**
     * The names of the lines calling here, each once, joined by ",".
     */
    public String getDisplayString() {
        // A list rather than a set keeps first-seen order while contains drops repeats: lines "1",
        // "2", "1" give "1,2"; null names are skipped, and no lines give "".
        List<String> names = new ArrayList<>();
        if (connecting_lines != null) {
            for (ConnectingLine line : connecting_lines) {
                if (line.getName() != null && !names.contains(line.getName())) {
                    names.add(line.getName());
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String lineName : names) {
            // A comma goes before every name except the first, so there is no trailing separator.
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(lineName);
        }
        return builder.toString();
    }

    /**
     * The position of the station's stop with this id. Never null: with no such stop the
     * result's location is null.
     */
    public static AltLocation getAltLocationByStopId(GalbevioBusStation station, long stopId) {
        // Linear search returning the first stop with a matching id; a null station or a null list
        // goes straight to the fallback.
        if (station != null && station.alt_locations != null) {
            for (AltLocation altLocation : station.alt_locations) {
                if (altLocation.getStop_id() == stopId) {
                    return altLocation;
                }
            }
        }
        // The fallback keeps the requested id and leaves location null, so callers must check the
        // location, not the result, before using a position.
        AltLocation none = new AltLocation();
        none.stop_id = stopId;
        return none;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class AltLocation implements Serializable {
        /**
         * The id matched by getAltLocationByStopId; 0 when unset.
         */
        long stop_id;
        /**
         * {latitude, longitude}
         */
        double[] location;

        public long getStop_id() {
            return stop_id;
        }

        public void setStop_id(long stop_id) {
            this.stop_id = stop_id;
        }

        public double[] getLocation() {
            return location;
        }

        public void setLocation(double[] location) {
            this.location = location;
        }
    }
}
