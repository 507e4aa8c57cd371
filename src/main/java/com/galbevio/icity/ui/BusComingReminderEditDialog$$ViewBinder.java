/*
 * Binds the edit-reminder dialog's confirm and cancel buttons, minute picker and close icon to its
 * fields by id; a missing id or a view of the wrong type makes bind() throw. unbind() sets the
 * four fields back to null.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BusComingReminderEditDialog$$ViewBinder<T extends BusComingReminderEditDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // confirm_btn, minute_spn and close_image are the same ids the create dialog's binder looks
    // up, so both layouts must define them.
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn'");
    target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view = finder.findRequiredView(source, R.id.minute_spn, "field 'minuteSpn'");
    target.minuteSpn = finder.castView(view, R.id.minute_spn, "field 'minuteSpn'");
    view = finder.findRequiredView(source, R.id.close_image, "field 'close_image'");
    target.close_image = finder.castView(view, R.id.close_image, "field 'close_image'");
  }
  @Override public void unbind(T target) {
    target.confirmBtn = null;
    target.cancelBtn = null;
    target.minuteSpn = null;
    target.close_image = null;
  }
}
