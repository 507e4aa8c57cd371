/*
 * Looks up three views by id under the given source, casts each to its field's type and stores it
 * on the activity. unbind sets the fields back to null.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Binds the event list, the title and the progress bar of event_center_activity.
 */
public class EventCenterActivity$$ViewBinder<T extends EventCenterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.my_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.loading_progressbar, "field 'loading_progressbar'");
    target.loading_progressbar = finder.castView(view, R.id.loading_progressbar, "field 'loading_progressbar'");
  }

  @Override public void unbind(T target) {
    // After clearing, the activity no longer holds its views, and bind must run again before they
    // are used.
    target.recyclerView = null;
    target.titleText = null;
    target.loading_progressbar = null;
  }
}
