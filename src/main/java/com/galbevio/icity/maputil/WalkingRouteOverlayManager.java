/*
 * Draws a walking route as one blue polyline through the way points of all steps of the stored
 * WalkingRouteLine, in order. When the route has more than two points, start and end markers are
 * added on its first and last point. A null route, a null step list or steps without way points
 * give fewer overlays, or none.
 */
package com.galbevio.icity.maputil;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlayManager extends NinjaOverlayManager {

  public WalkingRouteOverlayManager(MapView mapView, MapActivity hostActivity) {
    super(mapView, hostActivity);
  }

  @Override
  public BitmapDescriptor buildBitmapDescriptor() {
    return null;
  }

  @Override
  protected List<OverlayOptions> getOverlayOptions() {
    // Read from resources on every draw; it is unrelated to any field.
    int mTintColor = mHostActivity.getResources().getColor(R.color.parking_blue);
    List<OverlayOptions> overlayOptionses = new ArrayList<>();
    List<LatLng> points = new ArrayList<>();
    // collect the way points of all walking steps
    if (routeLine != null) {
      List<WalkingRouteLine.WalkingStep> allStep = routeLine.getAllStep();
      if (allStep != null) {
        for (WalkingRouteLine.WalkingStep step : allStep) {
          List<LatLng> wayPoints = step.getWayPoints();
          if (wayPoints != null) {
            points.addAll(wayPoints);
          }
        }
      }
    }
    if (points.size() > 0) {
      // draw starting/ending point on the map
      if (points.size() > 2) {
        // The icons come straight from resources at their native size, unlike the transit manager,
        // which scales them to 75%.
        MarkerOptions markerOptions = new MarkerOptions().position(points.get(0)).zIndex(12).anchor(1f / 2, 1f / 2).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_starting));
        overlayOptionses.add(markerOptions);
        int lastIndex = points.size() - 1;
        markerOptions = new MarkerOptions().position(points.get(lastIndex)).zIndex(12).anchor(1f / 2, 1f / 2).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end));
        overlayOptionses.add(markerOptions);
        points.subList(1, points.size() - 1);
      }
      // One polyline runs through every collected point, first and last included, at zIndex 0 so
      // that it stays below the markers at zIndex 12.
      overlayOptionses.add(new PolylineOptions().width(10).color(mTintColor).zIndex(0).points(points));
    }
    return overlayOptionses;
  }

  public void setData(WalkingRouteLine routeResult) {
    this.routeLine = routeResult;
  }

  /**
   * Null until setData is called; getOverlayOptions then returns an empty list.
   */
  private WalkingRouteLine routeLine;
}
