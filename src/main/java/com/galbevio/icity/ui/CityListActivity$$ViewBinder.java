/*
 * Binds CityListActivity's list and title fields to the views with matching ids in the given
 * source; ButterKnife's findRequiredView fails if either view is absent. unbind nulls both fields
 * so the activity drops those view references.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class CityListActivity$$ViewBinder<T extends com.galbevio.icity.ui.CityListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.de_ui_friend_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.de_ui_friend_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.titleText = null;
  }
}
