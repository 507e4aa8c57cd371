/*
 * Binds one event row: finds the image, title and subtitle views by id under the given source and
 * stores them on the holder.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Binds an event row's image, title and subtitle.
 */
public class EventCenterActivity$ViewHolder$$ViewBinder<T extends EventCenterActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup throws when the layout lacks the id, and its message names the field.
    view = finder.findRequiredView(source, R.id.event_detail_image_view, "field 'image_view'");
    target.image_view = finder.castView(view, R.id.event_detail_image_view, "field 'image_view'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'title_text'");
    target.title_text = finder.castView(view, R.id.title_text, "field 'title_text'");
    view = finder.findRequiredView(source, R.id.subtitle_text, "field 'subtitle_text'");
    target.subtitle_text = finder.castView(view, R.id.subtitle_text, "field 'subtitle_text'");
  }

  @Override public void unbind(T target) {
    // unbind drops all three references, so bind must run again before the holder's fields are
    // read.
    target.image_view = null;
    target.title_text = null;
    target.subtitle_text = null;
  }
}
