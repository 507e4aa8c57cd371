/*
 * Fills the six view fields of a station row holder from a row view, and clears them again. bind
 * looks up each view by id through the Finder, which throws if the view is missing and names the
 * field in the error message. Fields typed narrower than View are cast to their type, while the
 * two connector views are stored as plain View.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class LineStationAdapter$ViewHolder$$ViewBinder<T extends LineStationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.station_name_tv, "field 'stationNameText'");
    target.stationNameText = finder.castView(view, R.id.station_name_tv, "field 'stationNameText'");
    view = finder.findRequiredView(source, R.id.station_iv, "field 'stationImage'");
    target.stationImage = finder.castView(view, R.id.station_iv, "field 'stationImage'");
    view = finder.findRequiredView(source, R.id.station_connect_view_before, "field 'connectViewBefore'");
    target.connectViewBefore = view;
    view = finder.findRequiredView(source, R.id.station_connect_view_after, "field 'connectViewAfter'");
    target.connectViewAfter = view;
    view = finder.findRequiredView(source, R.id.real_time_icon, "field 'realTimeIcon'");
    target.realTimeIcon = finder.castView(view, R.id.real_time_icon, "field 'realTimeIcon'");
    view = finder.findRequiredView(source, R.id.reminder_toggle, "field 'reminderToggle'");
    target.reminderToggle = finder.castView(view, R.id.reminder_toggle, "field 'reminderToggle'");
  }

  /**
   * Nulls exactly the fields that bind set, so the holder stops referencing the views of the row
   * it was bound to.
   */
  @Override public void unbind(T target) {
    target.stationNameText = null;
    target.stationImage = null;
    target.connectViewBefore = null;
    target.connectViewAfter = null;
    target.realTimeIcon = null;
    target.reminderToggle = null;
  }
}
