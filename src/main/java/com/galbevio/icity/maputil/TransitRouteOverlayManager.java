/*
 * Turns one or more transit trips, each a list of steps, into map overlay options. Each step with
 * way points adds one polyline: grey and dotted for walking, in the line's theme colour with a
 * name label for bus steps that carry bus info, and with default styling otherwise. All way points
 * are also collected in order, so that start and end markers can sit on the very first and very
 * last point. setData must supply the steps before drawing; a null list yields no overlays.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.RoutePlanManager;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TransitRouteOverlayManager extends NinjaOverlayManager {

  public TransitRouteOverlayManager(MapView mapView, MapActivity hostActivity) {
    super(mapView, hostActivity);
  }

  @Override
  public BitmapDescriptor buildBitmapDescriptor() {
    // Returns null; this manager builds its start and end icons itself in getOverlayOptions.
    return null;
  }

  @Override
  protected List<OverlayOptions> getOverlayOptions() {
    List<OverlayOptions> overlayOptionses = new ArrayList<>();
    // Flattens the points of every step of every trip, in order; it is used only to place the
    // start and end markers.
    List<LatLng> allWayPoints = new ArrayList<>();

    if (newSteps != null) {
      int greyColor = mHostActivity.getResources().getColor(R.color.warmGrey);
      int fontSize = mHostActivity.getResources().getDimensionPixelSize(R.dimen.text_size);
      // Null trip lists are skipped, and steps without way points add neither lines nor points.
      for (List<NinjaTransitStep> steps : newSteps) {
        if (steps != null) {
          for (NinjaTransitStep step : steps) {
            if (step.getWayPoints() != null) {
              allWayPoints.addAll(Location.toLatLng(step.getWayPoints()));
              // add polyline in transit route
              if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
                // Width 10 at zIndex 0 keeps route lines below the markers, which sit at zIndex
                // 12.
                overlayOptionses.add(new PolylineOptions().width(10).zIndex(0).points(Location.toLatLng(step.getWayPoints())).color(greyColor).dottedLine(true));
              } else if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_BUS) {
                PolylineOptions options = new PolylineOptions().width(10).zIndex(0).points(Location.toLatLng(step.getWayPoints()));
                if (step.getBusInfo() != null) {
                  String busName = step.getBusInfo().getName();
                  // The colour comes from the bus name, and names that RoutePlanManager recognises
                  // as metro are looked up as metro lines.
                  Integer tintColor = GalbevioSettings.getLineThemeColor(null, busName, RoutePlanManager.isMetroName(busName) ? CarManager.MERTRO : CarManager.BUS);
                  options.color(tintColor);
                  overlayOptionses.add(options);
                  LatLng textLocation = step.getWayPoints().get(0).toLatLng();
                  // The label uses the line colour and sits on the step's first way point.
                  overlayOptionses.add(new TextOptions().fontColor(tintColor).fontSize(fontSize).text(busName).position(textLocation));
                } else {
                  overlayOptionses.add(options);
                }
              } else {
                // Other vehicle types are logged, yet still drawn as a polyline with default
                // colour.
                Timber.e("unexpected VehicleInfoType" + step.getVehileType());
                overlayOptionses.add(new PolylineOptions().width(10).zIndex(0).points(Location.toLatLng(step.getWayPoints())));
              }
            }
          }
        }
      }
    }
    if (allWayPoints.size() > 0) {
      // draw starting/ending point on the map
      if (allWayPoints.size() > 2) {
        // Decoded at full size (sample size 1) and then scaled to 75% with int truncation; for
        // example, a 40x60 icon becomes 30x45.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_starting, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75), (int) (bitmap.getHeight() * 0.75), true);
        // Anchor (0.5, 0.5) centres the icon on the first point.
        MarkerOptions markerOptions = new MarkerOptions().position(allWayPoints.get(0)).zIndex(12).anchor(1f / 2, 1f / 2).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        overlayOptionses.add(markerOptions);
        // The same decode options are reused for the end icon, which goes on the last collected
        // point.
        bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_end, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75), (int) (bitmap.getHeight() * 0.75), true);
        int lastIndex = allWayPoints.size() - 1;
        markerOptions = new MarkerOptions().position(allWayPoints.get(lastIndex)).zIndex(12).anchor(1f / 2, 1f / 2).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        overlayOptionses.add(markerOptions);
      }

    }
    return overlayOptionses;
  }

  @Override
  public void drawOverlays() {
    super.drawOverlays();
  }

  public void setData(List<List<NinjaTransitStep>> newSteps) {
    this.newSteps = newSteps;
  }


  /**
   * Package-private and null until setData is called; each inner list holds the steps of one trip.
   */
  List<List<NinjaTransitStep>> newSteps;
}
