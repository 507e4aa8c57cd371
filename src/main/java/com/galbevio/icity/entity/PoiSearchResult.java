/*
 * Holds the lines and stations found for a keyword, each list null until set; the nested PoiLine
 * is Serializable while the outer result is not.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Lines and stations matching a search keyword.
 */
public class PoiSearchResult {

    List<PoiLine> lines;
    List<GalbevioBusStation> stations;

    public List<PoiLine> getLines() {
        return lines;
    }

    public void setLines(List<PoiLine> lines) {
        this.lines = lines;
    }

    public List<GalbevioBusStation> getStations() {
        return stations;
    }

    public void setStations(List<GalbevioBusStation> stations) {
        this.stations = stations;
    }

    /**
     * A matching line with id, name, type and line info; because it is Serializable, its info
     * object must be too for Java serialization to succeed.
     */
    public static class PoiLine implements Serializable {
        long id;
        String name;
        String type;
        BusLineInfo info;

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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public BusLineInfo getInfo() {
            return info;
        }

        public void setInfo(BusLineInfo info) {
            this.info = info;
        }
    }
}
