/*
 * Binds the create-reminder dialog's confirm button, minute picker and close icon to its fields by
 * id, throwing if a view is missing or of the wrong type. unbind() nulls those three fields.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BusComingReminderCreateDialog$$ViewBinder<T extends BusComingReminderCreateDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn'");
    target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
    view = finder.findRequiredView(source, R.id.minute_spn, "field 'minuteSpn'");
    target.minuteSpn = finder.castView(view, R.id.minute_spn, "field 'minuteSpn'");
    view = finder.findRequiredView(source, R.id.close_image, "field 'close_image'");
    target.close_image = finder.castView(view, R.id.close_image, "field 'close_image'");
  }
  /**
   * The click listeners the dialog sets on these views are not removed here.
   */
  @Override public void unbind(T target) {
    target.confirmBtn = null;
    target.minuteSpn = null;
    target.close_image = null;
  }
}
