/*
 * Connects each view field of PageAdapterInListView.ViewHolder to its view in an inflated page
 * layout, and releases those views again. bind looks up every id in source through the Finder and
 * casts the result to the field's declared type. unbind then clears the same fields to null. The
 * two methods must cover the same fields, and the ids here must match the @Bind annotations on the
 * holder.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Typed on T, so the holder or any subclass of it can be bound; ButterKnife.bind(holder, view) in
 * PageAdapterInListView reaches this class for that holder.
 */
public class PageAdapterInListView$ViewHolder$$ViewBinder<T extends PageAdapterInListView.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair first finds the view with findRequiredView, which fails with an error naming the
     * quoted field when the id is absent from source. castView then converts that view to the
     * field's type. The pairs are independent, so their order does not matter.
     */
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lineNameText, "field 'lineNameText'");
        target.lineNameText = finder.castView(view, R.id.lineNameText, "field 'lineNameText'");
        // The id and the field name differ here (real_time_icon feeds lineLogoIcon), and the
        // quoted text names the field. Renaming either one means changing both this pair and the
        // holder's annotation.
        view = finder.findRequiredView(source, R.id.real_time_icon, "field 'lineLogoIcon'");
        target.lineLogoIcon = finder.castView(view, R.id.real_time_icon, "field 'lineLogoIcon'");
        view = finder.findRequiredView(source, R.id.terminal_pre_icon, "field 'terminalPreIcon'");
        target.terminalPreIcon = finder.castView(view, R.id.terminal_pre_icon, "field 'terminalPreIcon'");
        view = finder.findRequiredView(source, R.id.terminal_pre_text, "field 'terminalPreText'");
        target.terminalPreText = finder.castView(view, R.id.terminal_pre_text, "field 'terminalPreText'");
        view = finder.findRequiredView(source, R.id.terminal_text, "field 'terminalText'");
        target.terminalText = finder.castView(view, R.id.terminal_text, "field 'terminalText'");
        view = finder.findRequiredView(source, R.id.current_pre_icon, "field 'currentPreIcon'");
        target.currentPreIcon = finder.castView(view, R.id.current_pre_icon, "field 'currentPreIcon'");
        view = finder.findRequiredView(source, R.id.current_pre_text, "field 'currentPreText'");
        target.currentPreText = finder.castView(view, R.id.current_pre_text, "field 'currentPreText'");
        // Here too the id current_text feeds a differently named field, currentStationText.
        view = finder.findRequiredView(source, R.id.current_text, "field 'currentStationText'");
        target.currentStationText = finder.castView(view, R.id.current_text, "field 'currentStationText'");
        view = finder.findRequiredView(source, R.id.bus_plate_text, "field 'busPlateText'");
        target.busPlateText = finder.castView(view, R.id.bus_plate_text, "field 'busPlateText'");
        view = finder.findRequiredView(source, R.id.distance_text, "field 'distanceText'");
        target.distanceText = finder.castView(view, R.id.distance_text, "field 'distanceText'");
        view = finder.findRequiredView(source, R.id.first_car_time, "field 'firstCarTimeText'");
        target.firstCarTimeText = finder.castView(view, R.id.first_car_time, "field 'firstCarTimeText'");
        view = finder.findRequiredView(source, R.id.first_car_time_loading, "field 'firstCarTimeLoading'");
        target.firstCarTimeLoading = finder.castView(view, R.id.first_car_time_loading, "field 'firstCarTimeLoading'");
        view = finder.findRequiredView(source, R.id.second_car_time, "field 'secondCarTimeText'");
        target.secondCarTimeText = finder.castView(view, R.id.second_car_time, "field 'secondCarTimeText'");
        view = finder.findRequiredView(source, R.id.collect_icon, "field 'collectedIcon'");
        target.collectedIcon = finder.castView(view, R.id.collect_icon, "field 'collectedIcon'");
        view = finder.findRequiredView(source, R.id.reminder_icon, "field 'reminderIcon'");
        target.reminderIcon = finder.castView(view, R.id.reminder_icon, "field 'reminderIcon'");
    }

    /**
     * Nulls every field that bind set, so the holder stops referencing the layout's views; a field
     * added to bind needs a matching line here.
     */
    @Override public void unbind(T target) {
        target.lineNameText = null;
        target.lineLogoIcon = null;
        target.terminalPreIcon = null;
        target.terminalPreText = null;
        target.terminalText = null;
        target.currentPreIcon = null;
        target.currentPreText = null;
        target.currentStationText = null;
        target.busPlateText = null;
        target.distanceText = null;
        target.firstCarTimeText = null;
        target.firstCarTimeLoading = null;
        target.secondCarTimeText = null;
        target.collectedIcon = null;
        target.reminderIcon = null;
    }
}
