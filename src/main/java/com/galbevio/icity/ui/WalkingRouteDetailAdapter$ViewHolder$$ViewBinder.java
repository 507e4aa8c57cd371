/*
 * Looks up main_text, detail_text and direction_image inside one row view and stores them on that
 * row's ViewHolder. It fails with the quoted field name when an id is missing.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Binds a walking step row's texts and direction image.
 */
public class WalkingRouteDetailAdapter$ViewHolder$$ViewBinder<T extends WalkingRouteDetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_text, "field 'mainText'");
    target.mainText = finder.castView(view, R.id.main_text, "field 'mainText'");
    view = finder.findRequiredView(source, R.id.detail_text, "field 'detailText'");
    target.detailText = finder.castView(view, R.id.detail_text, "field 'detailText'");
    view = finder.findRequiredView(source, R.id.direction_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.direction_image, "field 'imageView'");
  }

  /**
   * Clears the holder's three view references so it stops referring to the row; the views
   * themselves are untouched.
   */
  @Override public void unbind(T target) {
    target.mainText = null;
    target.detailText = null;
    target.imageView = null;
  }
}
