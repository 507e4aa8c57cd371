/*
 * Turns nearby stations into home-list rows and manages each line's real-time buses. processLine
 * groups lines into rows, hasRealTimeInfo and sendFetchLineBroadcast decide whether and how a line
 * is fetched, requestCarRealTimeInfo asks the line's source, and unionRealTimeCar and
 * calculateCarRealTimeInfo fill gaps in the returned cars. The single shared instance holds a
 * cached copy of each line's latest buses and a loading status, both keyed by getUniqueKey,
 * guarded by the instance lock and reset by clearCache. getCarsNeedRealTimeInfo skips lines marked
 * LOADING, so a fetch must be marked LOADING to keep the same line from being handed out twice.
 */
package com.galbevio.icity.model;

import android.content.Intent;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioRealTimeResponse;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.SHBResponse;
import com.galbevio.icity.entity.XXGResponse;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the home list rows from the stations near the map centre and keeps the real-time buses
 * of each line, keyed by the line's unique key.
 */
public class CarManager {

    /**
     * Line type labels: a type starting with one of these is a bus, metro or DiDi line.
     */
    public static final String BUS = "公交";
    public static final String MERTRO = "地铁";
    public static final String DIDI = "滴滴";

    /**
     * Map key of the taxi row; processLine adds this row before any line, so when it is present it
     * comes first in the LinkedHashMap.
     */
    private static final String TAXI_ROW_KEY = "TAXI";

    /**
     * Assumed average bus speed, in metres per second (20 km/h), for estimated arrival times.
     */
    private static final double AVERAGE_BUS_SPEED = 20 / 3.6;

    /**
     * Per-line fetch state; a line with no entry reads NOT_START.
     */
    public enum LoadingStatus {
        NOT_START, LOADING, LOADED
    }

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static CarManager instance;

    /**
     * Copies of lines with their last buses, keyed by unique key; a later cacheRealTimeBuses for
     * the same key replaces the entry.
     */
    private final Map<String, ConnectingLine> realTimeCache = new HashMap<>();
    /**
     * Loading status per unique key; an absent key reads as NOT_START.
     */
    private final Map<String, LoadingStatus> loadStatus = new HashMap<>();

    /**
     * synchronized makes concurrent first calls share one instance instead of each creating its
     * own.
     */
    public static synchronized CarManager getInstance() {
        if (instance == null) {
            instance = new CarManager();
        }
        return instance;
    }

    /**
     * A prefix match, so any type label that begins with the bus label counts as bus.
     */
    public boolean isBus(String type) {
        return type != null && type.startsWith(BUS);
    }

    public boolean isMetro(String type) {
        return type != null && type.startsWith(MERTRO);
    }

    /**
     * Null-safe overload that checks the line's own bus type only, without the fallback to the
     * station type that processLine uses.
     */
    public boolean isMetro(ConnectingLine line) {
        return line != null && isMetro(line.getBus_type());
    }

    private boolean isDiDi(String type) {
        return type != null && type.startsWith(DIDI);
    }

    /**
     * Adds the taxi row when the config allows calling a taxi.
     */
    public static void addSpecialLines(Map<String, SelectableList<ConnectingLine>> lines) {
        // The taxi row holds a single ConnectingLineTaizhouTaxi, which hasRealTimeInfo keeps out
        // of real-time fetching.
        if (ICityConfigManager.getInstance().isCallTaxiAvailable()) {
            SelectableList<ConnectingLine> taxiRow = new SelectableList<>();
            ConnectingLineTaizhouTaxi taxi = new ConnectingLineTaizhouTaxi();
            taxi.setName("出租车");
            taxiRow.add(taxi);
            lines.put(TAXI_ROW_KEY, taxiRow);
        }
    }

    /**
     * One row per line name, nearest station first: the special rows, then each line of the
     * stations whose kind (bus, metro, DiDi) is switched on, at most
     * GalbevioSettings.MAX_COUNT_IN_ONE_LINE alternatives a row. Each line gets its station.
     */
    public Map<String, SelectableList<ConnectingLine>> processLine(List<GalbevioBusStation> stations) {
        // Insertion order is kept, so the taxi row comes first and the other rows follow in order
        // of their nearest line.
        Map<String, SelectableList<ConnectingLine>> rows = new LinkedHashMap<>();
        addSpecialLines(rows);
        // With no stations the map holds only the taxi row, or nothing when taxis are off.
        if (stations == null) {
            return rows;
        }
        boolean busEnable = GalbevioSettings.isBusEnable();
        boolean metroEnable = GalbevioSettings.isMetroEnable();
        // DiDi needs both the user setting and the remote config, while bus and metro need only
        // the setting.
        boolean diDiEnable = GalbevioSettings.isDiDiEnable() && ICityConfigManager.getInstance().isDiDiAvailable();

        List<ConnectingLine> lines = new ArrayList<>();
        for (GalbevioBusStation station : stations) {
            if (station == null || station.getConnecting_lines() == null) {
                continue;
            }
            for (ConnectingLine line : station.getConnecting_lines()) {
                // A line without its own type falls back to the station's type, so the untyped
                // lines of a metro station are filtered as metro.
                String type = line.getBus_type() != null ? line.getBus_type() : station.getStation_type();
                // A type matching none of the three prefixes is kept whatever the settings; lines
                // with no name are dropped because the name is the row key.
                if (line.getName() == null
                        || (isMetro(type) && !metroEnable)
                        || (isDiDi(type) && !diDiEnable)
                        || (isBus(type) && !busEnable)) {
                    continue;
                }
                // This changes the line objects held by the station; if the same object is listed
                // under two stations, the last one set wins.
                line.setStation(station);
                lines.add(line);
            }
        }
        // Nearest first; Collections.sort is stable, so lines at equal distance keep their station
        // order.
        Collections.sort(lines, new Comparator<ConnectingLine>() {
            @Override
            public int compare(ConnectingLine lhs, ConnectingLine rhs) {
                return Double.compare(lhs.getDistanceToCenter(), rhs.getDistanceToCenter());
            }
        });
        // Because lines arrive nearest first, each row's first entry is its nearest alternative.
        for (ConnectingLine line : lines) {
            SelectableList<ConnectingLine> row = rows.get(line.getName());
            if (row == null) {
                row = new SelectableList<>();
                rows.put(line.getName(), row);
            }
            // Example: with a cap of 3 and one line name seen at four stations, the three nearest
            // distinct unique keys fill the row and the fourth is dropped; a repeat of a key
            // already in the row is dropped too.
            if (row.size() < GalbevioSettings.MAX_COUNT_IN_ONE_LINE && !containsLine(row, line)) {
                row.add(line);
            }
        }
        return rows;
    }

    /**
     * Compares by unique key rather than by identity, so different objects with equal keys count
     * as one.
     */
    private static boolean containsLine(List<ConnectingLine> row, ConnectingLine line) {
        for (ConnectingLine other : row) {
            if (other.getUniqueKey().equals(line.getUniqueKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Real-time data is shown while it is switched on, for lines whose type has a real-time
     * source.
     */
    public boolean hasRealTimeInfo(ConnectingLine line) {
        // The taxi check comes first, so taxis never reach the provider lookup; a line whose type
        // has no interface gives false even with real-time switched on.
        return line != null && !(line instanceof ConnectingLineTaizhouTaxi)
                && GalbevioSettings.isRealTimeEnable()
                && BusRealTimeProvider.getInstance().getInterfaceByCarType(line.getBus_type()) != null;
    }

    /**
     * The given lines, each unique key once, leaving out those being loaded.
     */
    public synchronized List<ConnectingLine> getCarsNeedRealTimeInfo(List<ConnectingLine> lines) {
        List<ConnectingLine> result = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (ConnectingLine line : lines) {
            String key = line.getUniqueKey();
            // NOT_START and LOADED lines are both returned; only a line in progress is held back.
            // Example: keys A, A, B with B LOADING give just the first A.
            if (!keys.contains(key) && getRealTimeLoadStatus(line) != LoadingStatus.LOADING) {
                keys.add(key);
                result.add(line);
            }
        }
        return result;
    }

    /**
     * Asks the line type's real-time source (SHB, XXG or the own server) for the buses coming to
     * the line's station, tags each with the line and stores the list on the line. Returns null,
     * leaving the line as it was, when the type has no source or the source gives no answer.
     */
    public static List<RealTimeBus> requestCarRealTimeInfo(ConnectingLine line, BootstrapService service) {
        // Static and given the service as a parameter, so it needs no shared instance and neither
        // caches nor changes any loading status.
        BusRealTimeProvider.RealTimeInterfaceType type = BusRealTimeProvider.getInstance().getInterfaceByCarType(line.getBus_type());
        if (type == null) {
            return null;
        }
        List<RealTimeBus> cars = null;
        switch (type) {
            case SHB:
                // SHB takes the direction as a boolean that is true only when direction is 1, plus
                // the line id as text and the station index.
                SHBResponse shbResponse = service.shb(line.getDirection() == 1, String.valueOf(line.getId()), line.getStation_index());
                cars = shbResponse == null ? null : shbResponse.getCars();
                break;
            case XXG:
                // XXG takes the direction as a number, the line id and name, and the stop id as
                // text.
                XXGResponse xxgResponse = service.xxg(line.getDirection(), String.valueOf(line.getId()), line.getName(), String.valueOf(line.getStop_id()));
                cars = xxgResponse == null ? null : xxgResponse.getCars();
                break;
            case ICT:
                // The own server is sent an identification built by GalbevioEncrypt from the
                // device token and fixed flags; the station is given by name rather than by index.
                String identification = GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(),
                        GalbevioEncrypt.Numberflag.NoPhone, GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                // A line never given a station, as processLine does, sends a null station name.
                String stationName = line.getStation() == null ? null : line.getStation().getName();
                GalbevioRealTimeResponse response = service.getGalbevioBusRealTime(GalbevioSettings.getCurrentCityId(),
                        line.getName(), stationName, line.getDirection(), identification);
                cars = response == null ? null : response.getInfo();
                break;
        }
        // A null answer or a missing list leaves the line's previous buses in place; an empty list
        // is not null and replaces them with no buses.
        if (cars == null) {
            return null;
        }
        // Each car then refers back to its line.
        for (RealTimeBus car : cars) {
            car.setLine(line);
        }
        // The list is stored on the caller's line as well as returned.
        line.setRealTimeBuses(cars);
        return cars;
    }

    /**
     * SHB names a bus by its vehicle and the other sources by its plate; each car gets both so
     * that reminders can follow it by plate whatever its source.
     */
    public static void unionRealTimeCar(RealTimeBus car) {
        // When both are set, or both are null, the car is left unchanged.
        if (car.getPlate() == null) {
            car.setPlate(car.getVehicle());
        } else if (car.getVehicle() == null) {
            car.setVehicle(car.getPlate());
        }
    }

    /**
     * For each car that has a position but lacks its stops, distance or time to the line's
     * station: takes the line stop nearest to the car and fills the missing values from the
     * stops between it and the station, and the time from an average bus speed. Cars past the
     * station, and lines without stops, are left as they are.
     */
    public static void calculateCarRealTimeInfo(List<RealTimeBus> cars, BusLineInfo busLineInfo, ConnectingLine line, GalbevioCity city) {
        if (cars == null || busLineInfo == null || line == null || GalbevioUtils.isEmpty(busLineInfo.getStation_list())) {
            return;
        }
        List<BusLineInfo.Station> stops = busLineInfo.getStation_list();
        // station_index counts from 1, so index 1 is the first stop in the list; an index of 0 or
        // past the end returns with nothing changed.
        int target = line.getStation_index() - 1;
        if (target < 0 || target >= stops.size()) {
            return;
        }
        for (RealTimeBus car : cars) {
            // A car without a position cannot be matched to a stop, and a car already holding all
            // three values needs no estimate.
            if (!car.hasLocation() || (car.hasTime() && car.hasStopDistance() && car.hasDistance())) {
                continue;
            }
            double lat = car.getLatitude();
            double lng = car.getLongitude();
            // Linear scan for the stop closest to the car; ties keep the earlier stop because only
            // a strictly smaller distance replaces it.
            int nearest = 0;
            for (int i = 1; i < stops.size(); i++) {
                if (distance(lat, lng, stops.get(i)) < distance(lat, lng, stops.get(nearest))) {
                    nearest = i;
                }
            }
            // A nearest stop after the target means the car has passed the station.
            if (nearest > target) {
                continue;
            }
            // Distance runs from the car to its nearest stop, then stop to stop along the list up
            // to the target. Example: target 5, nearest 2, the car 150 m from stop 2 and legs 2-3,
            // 3-4, 4-5 of 400 m each give 1350 m and 3 stops.
            double metres = distance(lat, lng, stops.get(nearest));
            for (int i = nearest; i < target; i++) {
                BusLineInfo.Station next = stops.get(i + 1);
                metres += distance(stops.get(i).getLatitude(), stops.get(i).getLongitude(), next);
            }
            if (!car.hasStopDistance()) {
                // Stored as text; a nearest stop equal to the target gives "0".
                car.setStopdis(String.valueOf(target - nearest));
            }
            if (!car.hasDistance()) {
                // Truncated to whole metres.
                car.setDistance(String.valueOf((int) metres));
            }
            if (!car.hasTime()) {
                // Seconds at the assumed speed: 1350 m at about 5.56 m/s gives "243".
                car.setTime(String.valueOf((int) (metres / AVERAGE_BUS_SPEED)));
            }
        }
    }

    /**
     * Great-circle distance in metres.
     */
    private static double distance(double lat, double lng, BusLineInfo.Station stop) {
        // Haversine formula on a sphere of mean Earth radius; a step of 0.001 degree of latitude
        // gives about 111 m.
        double earthRadius = 6371000;
        double dLat = Math.toRadians(stop.getLatitude() - lat);
        double dLng = Math.toRadians(stop.getLongitude() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(stop.getLatitude()))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) keeps rounding error from pushing asin past 1, which would give NaN.
        return 2 * earthRadius * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Keeps a copy of the line with its current buses.
     */
    public synchronized void cacheRealTimeBuses(ConnectingLine line) {
        // Stores the result of ConnectingLine.from with the line's current line info and buses set
        // on it, under the line's unique key; a later call for the same key replaces it.
        ConnectingLine cached = ConnectingLine.from(line);
        cached.setBusLineInfo(line.getBusLineInfo());
        cached.setRealTimeBuses(line.getRealTimeBuses());
        realTimeCache.put(line.getUniqueKey(), cached);
    }

    /**
     * The cached copy of the line, or null.
     */
    public synchronized ConnectingLine getCachedRealTimeBuses(ConnectingLine line) {
        // Looked up by unique key, so any line object with the same key finds the copy.
        return realTimeCache.get(line.getUniqueKey());
    }

    /**
     * Clears both maps together, so every line reads NOT_START again and has no cached buses.
     */
    public synchronized void clearCache() {
        realTimeCache.clear();
        loadStatus.clear();
    }

    public synchronized void setRealTimeLoadStatus(ConnectingLine line, LoadingStatus status) {
        loadStatus.put(line.getUniqueKey(), status);
    }

    public synchronized LoadingStatus getRealTimeLoadStatus(ConnectingLine line) {
        LoadingStatus status = loadStatus.get(line.getUniqueKey());
        // A line never seen reads as not started.
        return status == null ? LoadingStatus.NOT_START : status;
    }

    /**
     * Asks the home screen to fetch this line's buses; a line without real-time data is marked
     * loaded instead.
     */
    public void sendFetchLineBroadcast(ConnectingLine line) {
        // Lines without real-time data are marked LOADED, and no broadcast goes out for them.
        if (!hasRealTimeInfo(line)) {
            setRealTimeLoadStatus(line, LoadingStatus.LOADED);
            return;
        }
        Intent intent = new Intent(HomePageActivity.FETCH_ONE_LINE_ACTION);
        // Limiting the intent to the app's own package keeps the broadcast from reaching other
        // apps.
        intent.setPackage(BootstrapApplication.getInstance().getPackageName());
        // The line travels as an intent extra under FETCH_ONE_LINE_TAG.
        intent.putExtra(HomePageActivity.FETCH_ONE_LINE_TAG, line);
        BootstrapApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Reduces a time text to "HH:mm": "5:30", "05:30:00" and a date text holding 05:30 all give
     * "05:30", and "0530" too. Other text, null included, is returned as it is.
     */
    public static String formatTimeString(String time) {
        if (time == null) {
            return null;
        }
        // The first h:mm or hh:mm anywhere in the text wins and anything after it is dropped:
        // "05:30:00" yields hours 05 and minutes 30.
        Matcher matcher = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(time);
        if (matcher.find()) {
            // Parsing the hours pads a single digit to two: "5:30" gives "05:30".
            return String.format("%02d:%s", Integer.parseInt(matcher.group(1)), matcher.group(2));
        }
        // Only text of exactly four digits is split in the middle; "530" or "05300" is returned
        // unchanged.
        if (time.matches("\\d{4}")) {
            return time.substring(0, 2) + ":" + time.substring(2);
        }
        return time;
    }
}
