/*
 * Generated ButterKnife binder that fills the dialog's two view fields from the inflated layout
 * and clears them again. bind looks up each required view by id and casts it, and unbind sets both
 * references back to null.
 */
package com.galbevio.icity.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BusComingReminderDialog$$ViewBinder<T extends BusComingReminderDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_text, "field 'message_text'");
    target.message_text = finder.castView(view, R.id.message_text, "field 'message_text'");
    // The view with id confirm_btn goes into the field named confirm_text; the quoted text only
    // labels the field in lookup error messages.
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm_text'");
    target.confirm_text = finder.castView(view, R.id.confirm_btn, "field 'confirm_text'");
  }

  @Override public void unbind(T target) {
    target.message_text = null;
    target.confirm_text = null;
  }
}
