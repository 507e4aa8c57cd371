/*
 * Binds the bike detail screen's views to BikeDetailActivity's fields and click handlers. bind()
 * looks up each view by id in source through the Finder, casts it to the field's type and stores
 * it on target. It then attaches debounced click listeners to the telephone and feedback icons,
 * which call back into target. unbind() clears the thirteen view fields so the activity no longer
 * holds them, while the two click listeners stay on their views.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BikeDetailActivity$$ViewBinder<T extends BikeDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. findRequiredView throws, naming the field or method in the
   * quoted text, when the id is absent from source. castView throws when the view is not of the
   * field's type. So the layout must contain every id used below.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // circle1 and circle2 take the available and dock images; the field names do not follow the
    // ids, so a rename must change both sides together.
    view = finder.findRequiredView(source, R.id.available_image, "field 'circle1'");
    target.circle1 = finder.castView(view, R.id.available_image, "field 'circle1'");
    view = finder.findRequiredView(source, R.id.dock_image, "field 'circle2'");
    target.circle2 = finder.castView(view, R.id.dock_image, "field 'circle2'");
    view = finder.findRequiredView(source, R.id.pie_chart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.pie_chart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.available_count_text, "field 'bikeCountText'");
    target.bikeCountText = finder.castView(view, R.id.available_count_text, "field 'bikeCountText'");
    view = finder.findRequiredView(source, R.id.dock_count_text, "field 'dockCountText'");
    target.dockCountText = finder.castView(view, R.id.dock_count_text, "field 'dockCountText'");
    view = finder.findRequiredView(source, R.id.service_time_text, "field 'serviceTimeText'");
    target.serviceTimeText = finder.castView(view, R.id.service_time_text, "field 'serviceTimeText'");
    view = finder.findRequiredView(source, R.id.description_text, "field 'description_text'");
    target.description_text = finder.castView(view, R.id.description_text, "field 'description_text'");
    view = finder.findRequiredView(source, R.id.phone_text, "field 'phoneText'");
    target.phoneText = finder.castView(view, R.id.phone_text, "field 'phoneText'");
    view = finder.findRequiredView(source, R.id.relocate_iv, "field 'relocateImage'");
    target.relocateImage = finder.castView(view, R.id.relocate_iv, "field 'relocateImage'");
    view = finder.findRequiredView(source, R.id.favourite_iv, "field 'favouriteImage'");
    target.favouriteImage = finder.castView(view, R.id.favourite_iv, "field 'favouriteImage'");
    view = finder.findRequiredView(source, R.id.chart_data, "field 'chartDataLayout'");
    target.chartDataLayout = finder.castView(view, R.id.chart_data, "field 'chartDataLayout'");
    view = finder.findRequiredView(source, R.id.no_data, "field 'noDataLayout'");
    target.noDataLayout = finder.castView(view, R.id.no_data, "field 'noDataLayout'");
    // The telephone and feedback icons get no field; only their click handlers are wired.
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // dispatched, so a quick double tap reaches the handler once.
    view = finder.findRequiredView(source, R.id.telephone_image, "method 'onTelephoneClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTelephoneClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.feedback_image, "method 'onFeedbackClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFeedbackClick(p0);
        }
      });
  }
  /**
   * Only the fields are nulled here. The listeners set in bind() still reach target through the
   * captured variable for as long as the views keep them.
   */
  @Override public void unbind(T target) {
    target.circle1 = null;
    target.circle2 = null;
    target.mChart = null;
    target.titleText = null;
    target.bikeCountText = null;
    target.dockCountText = null;
    target.serviceTimeText = null;
    target.description_text = null;
    target.phoneText = null;
    target.relocateImage = null;
    target.favouriteImage = null;
    target.chartDataLayout = null;
    target.noDataLayout = null;
  }
}
