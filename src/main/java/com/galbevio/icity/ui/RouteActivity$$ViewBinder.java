/*
 * Wires a RouteActivity's views once its layout is set. bind looks up each id in source, stores
 * the list and the station icon on the target, and attaches click listeners that call target
 * methods.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Binds the list and the station icon of route_activity, and the clicks of the home page icon, the
 * demo button and the station icon.
 */
public class RouteActivity$$ViewBinder<T extends RouteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field or method when the id is
    // missing from source.
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.station_iv, "field 'stationIv' and method 'stationIv'");
    target.stationIv = finder.castView(view, R.id.station_iv, "field 'stationIv'");
    // ButterKnife's debouncing listener drops a second click arriving right after the first, so a
    // double tap runs the target method once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.stationIv(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.homepage_iv, "method 'homepage'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.homepage();
        }
      });
    view = finder.findRequiredView(source, R.id.demo_btn, "method 'demo'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.demo();
        }
      });
  }

  /**
   * Only the stored fields are cleared; the listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.stationIv = null;
  }
}
