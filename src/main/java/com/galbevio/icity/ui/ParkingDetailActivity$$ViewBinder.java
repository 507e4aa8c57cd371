/*
 * Connects ParkingDetailActivity's annotated fields and click handlers to the views of a layout
 * through ButterKnife. bind looks up each view id in source, casts it to the type of the matching
 * field, and stores it on target. It then sets debounced click listeners that call
 * onTelephoneClick and onFeedbackClick. unbind clears the same sixteen fields so the activity
 * stops holding the views, while the click listeners stay on their views.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class ParkingDetailActivity$$ViewBinder<T extends ParkingDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * source is whatever the finder searches, such as the activity or a root view.
     * findRequiredView fails instead of returning null when an id is absent, and the quoted text
     * names the field or method in that error. A layout that lacks any of these ids therefore
     * stops binding at that line.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.available_image, "field 'circle1'");
        // castView checks the found view against the field's declared type, so changing a field's
        // type in the activity needs a matching view class in the layout.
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
        view = finder.findRequiredView(source, R.id.available_pre_text, "field 'availablePreText'");
        target.availablePreText = finder.castView(view, R.id.available_pre_text, "field 'availablePreText'");
        view = finder.findRequiredView(source, R.id.dock_pre_text, "field 'dockPreText'");
        target.dockPreText = finder.castView(view, R.id.dock_pre_text, "field 'dockPreText'");
        view = finder.findRequiredView(source, R.id.chart_data, "field 'chartDataLayout'");
        target.chartDataLayout = finder.castView(view, R.id.chart_data, "field 'chartDataLayout'");
        view = finder.findRequiredView(source, R.id.no_data, "field 'noDataLayout'");
        target.noDataLayout = finder.castView(view, R.id.no_data, "field 'noDataLayout'");
        view = finder.findRequiredView(source, R.id.no_data_text, "field 'noDataText'");
        target.noDataText = finder.castView(view, R.id.no_data_text, "field 'noDataText'");
        view = finder.findRequiredView(source, R.id.telephone_image, "method 'onTelephoneClick'");
        // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables
        // it after the previous click, so a fast double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            // p0 is the clicked view, passed unchanged to the activity's handler.
            @Override public void doClick(View p0) {
                target.onTelephoneClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.feedback_image, "method 'onFeedbackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFeedbackClick(p0);
            }
        });
    }

    /**
     * Only the fields are cleared; the two click listeners stay on their views and keep a
     * reference to target for as long as those views exist.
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
        target.availablePreText = null;
        target.dockPreText = null;
        target.chartDataLayout = null;
        target.noDataLayout = null;
        target.noDataText = null;
    }
}
