/*
 * Looks up each view RoutePlanManager needs by resource ID in the given source, casts it to the
 * type of the matching field and stores it on the target. It then attaches a click handler to the
 * swap control that calls switchStartAndEndPoint. RoutePlanManager.init runs this through
 * ButterKnife.bind before touching any view field, and unbind reverses the field assignments by
 * setting each one back to null.
 */
package com.galbevio.icity.model;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class RoutePlanManager$$ViewBinder<T extends RoutePlanManager> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout lacking any of these IDs stops binding with an
   * error naming the quoted field. castView then converts the found view to the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.route_plan_poi_search_result_list, "field 'mPoiSearchResultList'");
    target.mPoiSearchResultList = finder.castView(view, R.id.route_plan_poi_search_result_list, "field 'mPoiSearchResultList'");
    view = finder.findRequiredView(source, R.id.route_plan_layout, "field 'routePlanLayout'");
    target.routePlanLayout = finder.castView(view, R.id.route_plan_layout, "field 'routePlanLayout'");
    view = finder.findRequiredView(source, R.id.pick_current_location, "field 'pickCurrentLayout'");
    target.pickCurrentLayout = finder.castView(view, R.id.pick_current_location, "field 'pickCurrentLayout'");
    view = finder.findRequiredView(source, R.id.pick_location_with_map, "field 'pickLocationWithMap'");
    target.pickLocationWithMap = finder.castView(view, R.id.pick_location_with_map, "field 'pickLocationWithMap'");
    view = finder.findRequiredView(source, R.id.route_start_text, "field 'startText'");
    target.startText = finder.castView(view, R.id.route_start_text, "field 'startText'");
    view = finder.findRequiredView(source, R.id.route_end_text, "field 'endText'");
    target.endText = finder.castView(view, R.id.route_end_text, "field 'endText'");
    view = finder.findRequiredView(source, R.id.start_text_clear, "field 'startTextClear'");
    // The clear buttons and the no-data view are declared as plain View fields, so the found view
    // is stored without a cast.
    target.startTextClear = view;
    view = finder.findRequiredView(source, R.id.end_text_clear, "field 'endTextClear'");
    target.endTextClear = view;
    view = finder.findRequiredView(source, R.id.route_plan_result_layout, "field 'routePlanResultLayout'");
    target.routePlanResultLayout = finder.castView(view, R.id.route_plan_result_layout, "field 'routePlanResultLayout'");
    view = finder.findRequiredView(source, R.id.route_plan_transits_layout, "field 'routePlanTransitsLayout'");
    target.routePlanTransitsLayout = finder.castView(view, R.id.route_plan_transits_layout, "field 'routePlanTransitsLayout'");
    view = finder.findRequiredView(source, R.id.route_plan_transits_results, "field 'routePlanTransitsResults'");
    target.routePlanTransitsResults = finder.castView(view, R.id.route_plan_transits_results, "field 'routePlanTransitsResults'");
    view = finder.findRequiredView(source, R.id.route_plan_transits_results_no_data, "field 'routePlanTransitsResultsNoData'");
    target.routePlanTransitsResultsNoData = view;
    view = finder.findRequiredView(source, R.id.route_plan_walk_layout, "field 'routePlanWalkLayout'");
    target.routePlanWalkLayout = finder.castView(view, R.id.route_plan_walk_layout, "field 'routePlanWalkLayout'");
    view = finder.findRequiredView(source, R.id.route_plan_walk_results, "field 'routePlanWalkResults'");
    target.routePlanWalkResults = finder.castView(view, R.id.route_plan_walk_results, "field 'routePlanWalkResults'");
    view = finder.findRequiredView(source, R.id.route_plan_walk_time_text, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.route_plan_walk_time_text, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.route_plan_walk_distance_text, "field 'distanceText'");
    target.distanceText = finder.castView(view, R.id.route_plan_walk_distance_text, "field 'distanceText'");
    // The swap control is looked up only to attach a listener, so it has no field and unbind has
    // nothing to reset for it.
    view = finder.findRequiredView(source, R.id.exchange_start_dest_layout, "method 'switchStartAndEndPoint'");
    // A debouncing listener drops extra clicks that arrive in quick succession, so a double tap
    // swaps the points once rather than swapping them and back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.switchStartAndEndPoint(p0);
      }
    });
  }

  /**
   * Clears the same fields that bind set, so the target no longer holds the views, and any
   * RoutePlanManager code that reaches these fields afterwards gets null. The click listener set
   * in bind stays on its view.
   */
  @Override public void unbind(T target) {
    target.mPoiSearchResultList = null;
    target.routePlanLayout = null;
    target.pickCurrentLayout = null;
    target.pickLocationWithMap = null;
    target.startText = null;
    target.endText = null;
    target.startTextClear = null;
    target.endTextClear = null;
    target.routePlanResultLayout = null;
    target.routePlanTransitsLayout = null;
    target.routePlanTransitsResults = null;
    target.routePlanTransitsResultsNoData = null;
    target.routePlanWalkLayout = null;
    target.routePlanWalkResults = null;
    target.timeText = null;
    target.distanceText = null;
  }
}
