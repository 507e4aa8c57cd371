// Stand-in for the Baidu search SDK's RoutePlanSearch (its servers can't be had).
// walkingSearch: one straight walking line; distance = great-circle metres, duration at 1.2 m/s.
// masstransitSearch: for each line of the stand-in data file whose station nearest the start and
// station nearest the end both lie within 1000 m, in riding order: walk, ride (at 20 km/h along
// the line's path), walk; quickest first; RESULT_NOT_FOUND when no line fits.
package com.baidu.mapapi.search.route;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalSearchData;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.MassTransitRouteLine.TransitStep.StepVehicleInfoType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Both searches build their whole result at once on the calling thread and always return true,
 * handing the listener call to LocalSearchData.deliver even when the result holds
 * RESULT_NOT_FOUND; the real SDK instead sends the request to Baidu's servers. The walking step's
 * heading is one of eight names in HEADINGS, chosen by rounding the bearing to the nearest 45°: a
 * bearing of 100° gives 100 / 45 ≈ 2.2, which rounds to index 2. A transit route's price is the
 * line's stored price, and its stop count is the alighting index minus the boarding index.
 */
public class RoutePlanSearch {
    private static final double WALK_SPEED = 1.2;
    private static final double BUS_SPEED = 20 / 3.6;
    private static final double NEAR_STATION_M = 1000;
    private static final String[] HEADINGS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            LatLng a = option.from.location;
            LatLng b = option.to.location;
            int distance = (int) Math.round(LocalSearchData.distance(a, b));
            int bearing = (int) Math.round((bearing(a, b) + 360) % 360);
            String heading = HEADINGS[(int) Math.round(bearing / 45.0) % 8];
            LatLng middle = new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(Arrays.asList(a, middle, b), bearing,
                    "从起点向" + heading + "步行" + distance + "米,到达终点", "从起点向" + heading + "出发",
                    "步行" + distance + "米,到达终点");
            result.routeLines.add(new WalkingRouteLine(distance, walkSeconds(distance),
                    new ArrayList<>(Collections.singletonList(step))));
        }
        LocalSearchData.deliver(() -> {
            if (listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean masstransitSearch(MassTransitRoutePlanOption option) {
        final MassTransitRouteResult result = new MassTransitRouteResult();
        if (option.from != null && option.to != null && option.from.location != null && option.to.location != null) {
            for (LocalSearchData.Line line : LocalSearchData.get().lines) {
                MassTransitRouteLine route = ride(line, option.from.location, option.to.location);
                if (route != null) {
                    result.routeLines.add(route);
                }
            }
        }
        Collections.sort(result.routeLines, (x, y) -> Integer.compare(x.getDuration(), y.getDuration()));
        if (result.routeLines.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        LocalSearchData.deliver(() -> {
            if (listener != null) {
                listener.onGetMassTransitRouteResult(result);
            }
        });
        return true;
    }

    private static MassTransitRouteLine ride(LocalSearchData.Line line, LatLng start, LatLng end) {
        int board = nearest(line.stations, start);
        int alight = nearest(line.stations, end);
        if (board < 0 || alight <= board) {
            return null;
        }
        LocalSearchData.Station from = line.stations.get(board);
        LocalSearchData.Station to = line.stations.get(alight);
        int walkIn = (int) Math.round(LocalSearchData.distance(start, from.location()));
        int walkOut = (int) Math.round(LocalSearchData.distance(to.location(), end));
        if (walkIn > NEAR_STATION_M || walkOut > NEAR_STATION_M) {
            return null;
        }
        List<LatLng> path = new ArrayList<>();
        for (double[] point : line.path) {
            path.add(new LatLng(point[0], point[1]));
        }
        int pathFrom = nearestPoint(path, from.location());
        int pathTo = nearestPoint(path, to.location());
        List<LatLng> rideWay = new ArrayList<>();
        rideWay.add(from.location());
        if (pathFrom <= pathTo) {
            rideWay.addAll(path.subList(pathFrom, pathTo + 1));
        }
        rideWay.add(to.location());
        double rideMetres = 0;
        for (int i = 1; i < rideWay.size(); i++) {
            rideMetres += LocalSearchData.distance(rideWay.get(i - 1), rideWay.get(i));
        }
        int rideDistance = (int) Math.round(rideMetres);
        int rideDuration = (int) Math.round(rideMetres / BUS_SPEED);

        List<List<TransitStep>> legs = new ArrayList<>();
        legs.add(leg(new TransitStep(StepVehicleInfoType.ESTEP_WALK, walkSeconds(walkIn), null,
                "步行" + walkIn + "米,到达" + from.name, new ArrayList<>(Arrays.asList(start, from.location())))));
        legs.add(leg(new TransitStep(StepVehicleInfoType.ESTEP_BUS, rideDuration, line.name,
                "乘坐" + line.name + ",经过" + (alight - board) + "站,到达" + to.name, rideWay)));
        legs.add(leg(new TransitStep(StepVehicleInfoType.ESTEP_WALK, walkSeconds(walkOut), null,
                "步行" + walkOut + "米,到达终点", new ArrayList<>(Arrays.asList(to.location(), end)))));
        return new MassTransitRouteLine(walkIn + rideDistance + walkOut,
                walkSeconds(walkIn) + rideDuration + walkSeconds(walkOut), line.price, legs);
    }

    private static List<TransitStep> leg(TransitStep step) {
        return new ArrayList<>(Collections.singletonList(step));
    }

    private static int nearest(List<LocalSearchData.Station> stations, LatLng point) {
        List<LatLng> locations = new ArrayList<>();
        for (LocalSearchData.Station station : stations) {
            locations.add(station.location());
        }
        return nearestPoint(locations, point);
    }

    private static int nearestPoint(List<LatLng> points, LatLng point) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double d = LocalSearchData.distance(points.get(i), point);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private static int walkSeconds(int metres) {
        return (int) Math.round(metres / WALK_SPEED);
    }

    private static double bearing(LatLng a, LatLng b) {
        float[] result = new float[2];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[1];
    }
}
