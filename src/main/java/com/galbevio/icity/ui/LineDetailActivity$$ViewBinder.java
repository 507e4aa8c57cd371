/*
 * Stores the list, page indicator and pager, cast, on the activity, and makes a click on the back
 * button call its back method.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Binds the station list, the page indicator and the pager of line_detail_activity, and the back
 * button's click.
 */
public class LineDetailActivity$$ViewBinder<T extends LineDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.parallax_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.circle_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.circle_page_indicator, "field 'pageIndicator'");
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vp_pages, "field 'viewPager'");
    // No field holds the back button; a missing id still throws, and the message names the method.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener stays on the button.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.pageIndicator = null;
    target.viewPager = null;
  }
}
