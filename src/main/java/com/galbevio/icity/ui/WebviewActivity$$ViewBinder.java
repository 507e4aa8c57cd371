/*
 * Connects a WebviewActivity to its layout. Four views are stored on the target, and cancel_tv
 * gets a debounced listener that calls onClickCancel with the tapped view.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Binds the web view, the loading mask and the share panel, and the share panel's cancel click.
 */
public class WebviewActivity$$ViewBinder<T extends WebviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.main_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    // Stored as the found View with no castView step, so any view type under this id fits.
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.share_layout, "field 'shareLayout'");
    target.shareLayout = finder.castView(view, R.id.share_layout, "field 'shareLayout'");
    view = finder.findRequiredView(source, R.id.share_gv, "field 'shareGV'");
    target.shareGV = finder.castView(view, R.id.share_gv, "field 'shareGV'");
    // cancel_tv is only wired for clicks, not kept in a field.
    view = finder.findRequiredView(source, R.id.cancel_tv, "method 'onClickCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickCancel(p0);
        }
      });
  }

  /**
   * Drops the four stored references; the cancel listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
    target.loadingView = null;
    target.shareLayout = null;
    target.shareGV = null;
  }
}
