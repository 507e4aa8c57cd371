// Part of the stand-in for the Baidu search SDK (the SDK's servers can't be had): reads the one
// data file baidu-search-data.json (places and bus lines in 台州市 and 上海市) from the class path
// and hands results to the main thread, as the SDK's searches answer asynchronously.
package com.baidu.mapapi.search.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LocalSearchData {
    private static LocalSearchData data;

    public List<Place> places = new ArrayList<>();
    public List<Line> lines = new ArrayList<>();

    public static class Place {
        public String name, address, city, district, street, streetNumber, type;
        public double lat, lng;

        public LatLng location() {
            return new LatLng(lat, lng);
        }
    }

    public static class Station {
        public String name;
        public double lat, lng;

        public LatLng location() {
            return new LatLng(lat, lng);
        }
    }

    public static class Line {
        public String uid, name, city, startTime, endTime;
        public int price;
        public List<Station> stations = new ArrayList<>();
        public List<double[]> path = new ArrayList<>();
    }

    public static synchronized LocalSearchData get() {
        if (data == null) {
            try (InputStream in = LocalSearchData.class.getClassLoader().getResourceAsStream("baidu-search-data.json")) {
                data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), LocalSearchData.class);
            } catch (Exception e) {
                throw new IllegalStateException("baidu-search-data.json unreadable", e);
            }
        }
        return data;
    }

    /** Runs the delivery on the main thread, after the caller returns. */
    public static void deliver(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }

    /** "台州" and "台州市" name the same city; a null city matches every city. */
    public static boolean sameCity(String query, String city) {
        return query == null || strip(query).equals(strip(city));
    }

    private static String strip(String city) {
        return city != null && city.endsWith("市") ? city.substring(0, city.length() - 1) : String.valueOf(city);
    }
}
