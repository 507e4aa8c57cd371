/*
 * Fills the eight view fields of a transit-row ViewHolder from an inflated bus or metro row and
 * clears them again on unbind. Each id is fetched through the Finder and cast to its field type,
 * except the remind spacer, which stays a plain View.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class LineListAdapter$ViewHolder$$ViewBinder<T extends LineListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Both row layouts inflated in getView pass through here, so each must hold every id, including
   * the detail, remind and collect buttons; a missing one fails the bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    target.listItemLayout = finder.castView(view, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    view = finder.findRequiredView(source, R.id.func_drawer, "field 'funcDrawer'");
    target.funcDrawer = finder.castView(view, R.id.func_drawer, "field 'funcDrawer'");
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp_pages, "field 'vp'");
    view = finder.findRequiredView(source, R.id.circle_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.circle_page_indicator, "field 'pageIndicator'");
    view = finder.findRequiredView(source, R.id.route_detail_button, "field 'routeDetailButton'");
    target.routeDetailButton = finder.castView(view, R.id.route_detail_button, "field 'routeDetailButton'");
    view = finder.findRequiredView(source, R.id.route_remind_button, "field 'routeRemindButton'");
    target.routeRemindButton = finder.castView(view, R.id.route_remind_button, "field 'routeRemindButton'");
    view = finder.findRequiredView(source, R.id.route_remind_space, "field 'route_remind_space'");
    target.route_remind_space = view;
    view = finder.findRequiredView(source, R.id.route_collect_button, "field 'routeCollectButton'");
    target.routeCollectButton = finder.castView(view, R.id.route_collect_button, "field 'routeCollectButton'");
  }

  /**
   * Nulls exactly the fields bind assigned; the holder's data, page adapter and position fields
   * are left as they are.
   */
  @Override public void unbind(T target) {
    target.listItemLayout = null;
    target.funcDrawer = null;
    target.vp = null;
    target.pageIndicator = null;
    target.routeDetailButton = null;
    target.routeRemindButton = null;
    target.route_remind_space = null;
    target.routeCollectButton = null;
  }
}
