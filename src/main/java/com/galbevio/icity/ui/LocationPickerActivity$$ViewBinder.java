/*
 * Binds the picker's two required views by id into the activity's centerPopup and addressText
 * fields. findRequiredView and castView name the field in their error when a view is missing or of
 * the wrong type, and unbind clears both references.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class LocationPickerActivity$$ViewBinder<T extends LocationPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.center_popup_layout, "field 'centerPopup'");
    target.centerPopup = finder.castView(view, R.id.center_popup_layout, "field 'centerPopup'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'addressText'");
    target.addressText = finder.castView(view, R.id.navigation_title, "field 'addressText'");
  }

  @Override public void unbind(T target) {
    target.centerPopup = null;
    target.addressText = null;
  }
}
