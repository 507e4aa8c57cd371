/*
 * Binds the pager page holder's title and subtitle TextViews by id from an inflated page layout.
 * Errors name the field when a view is missing or of the wrong type, and unbind clears both
 * references.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class PageAdapterEventCell$ViewHolder$$ViewBinder<T extends PageAdapterEventCell.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subtitle_text, "field 'subTitleText'");
    target.subTitleText = finder.castView(view, R.id.subtitle_text, "field 'subTitleText'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
  }

  @Override public void unbind(T target) {
    target.subTitleText = null;
    target.titleText = null;
  }
}
