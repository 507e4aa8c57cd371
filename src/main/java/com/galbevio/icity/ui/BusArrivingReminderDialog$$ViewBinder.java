/*
 * Binds BusArrivingReminderDialog's title, message and confirm-button fields to views found by id
 * in source, throwing if any id is missing or of the wrong type. unbind() clears the three fields
 * again.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BusArrivingReminderDialog$$ViewBinder<T extends BusArrivingReminderDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.popup_title_text, "field 'popupTitleText'");
    target.popupTitleText = finder.castView(view, R.id.popup_title_text, "field 'popupTitleText'");
    view = finder.findRequiredView(source, R.id.message_text, "field 'message_text'");
    target.message_text = finder.castView(view, R.id.message_text, "field 'message_text'");
    // The confirm_btn view is stored in the field named confirm_text, which the dialog declares as
    // a Button.
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm_text'");
    target.confirm_text = finder.castView(view, R.id.confirm_btn, "field 'confirm_text'");
  }
  @Override public void unbind(T target) {
    target.popupTitleText = null;
    target.message_text = null;
    target.confirm_text = null;
  }
}
