/*
 * Copies the twenty view references of a CellViewHolder out of an event row's view tree and clears
 * them again. bind looks up each id through the Finder in the source object, casts it to the
 * field's type and assigns it, so every field is filled before the adapter reads the holder;
 * unbind sets the same fields back to null. The two calls form a pair: the fields are valid only
 * between a bind and the next unbind.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * T only needs to be CellViewHolder or a subtype, since the binder touches nothing but the fields
 * declared there.
 */
public class LineListAdapter$CellViewHolder$$ViewBinder<T extends LineListAdapter.CellViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails instead of returning null when an id is missing, so the event row
   * layout must contain all twenty ids; the quoted string names the field in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is followed by castView to the field's declared type, so a layout that uses
    // another view class for an id fails here rather than later.
    view = finder.findRequiredView(source, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    target.listItemLayout = finder.castView(view, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    view = finder.findRequiredView(source, R.id.func_drawer, "field 'funcDrawer'");
    target.funcDrawer = finder.castView(view, R.id.func_drawer, "field 'funcDrawer'");
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp_pages, "field 'vp'");
    view = finder.findRequiredView(source, R.id.circle_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.circle_page_indicator, "field 'pageIndicator'");
    view = finder.findRequiredView(source, R.id.button_text_1, "field 'buttonText1'");
    target.buttonText1 = finder.castView(view, R.id.button_text_1, "field 'buttonText1'");
    view = finder.findRequiredView(source, R.id.button_image_1, "field 'buttonImage1'");
    target.buttonImage1 = finder.castView(view, R.id.button_image_1, "field 'buttonImage1'");
    view = finder.findRequiredView(source, R.id.button_layout_1, "field 'buttonLayout1'");
    target.buttonLayout1 = finder.castView(view, R.id.button_layout_1, "field 'buttonLayout1'");
    view = finder.findRequiredView(source, R.id.button_text_2, "field 'buttonText2'");
    target.buttonText2 = finder.castView(view, R.id.button_text_2, "field 'buttonText2'");
    view = finder.findRequiredView(source, R.id.button_image_2, "field 'buttonImage2'");
    target.buttonImage2 = finder.castView(view, R.id.button_image_2, "field 'buttonImage2'");
    view = finder.findRequiredView(source, R.id.button_layout_2, "field 'buttonLayout2'");
    target.buttonLayout2 = finder.castView(view, R.id.button_layout_2, "field 'buttonLayout2'");
    view = finder.findRequiredView(source, R.id.button_text_3, "field 'buttonText3'");
    target.buttonText3 = finder.castView(view, R.id.button_text_3, "field 'buttonText3'");
    view = finder.findRequiredView(source, R.id.button_image_3, "field 'buttonImage3'");
    target.buttonImage3 = finder.castView(view, R.id.button_image_3, "field 'buttonImage3'");
    view = finder.findRequiredView(source, R.id.button_layout_3, "field 'buttonLayout3'");
    target.buttonLayout3 = finder.castView(view, R.id.button_layout_3, "field 'buttonLayout3'");
    view = finder.findRequiredView(source, R.id.button_text_4, "field 'buttonText4'");
    target.buttonText4 = finder.castView(view, R.id.button_text_4, "field 'buttonText4'");
    view = finder.findRequiredView(source, R.id.button_image_4, "field 'buttonImage4'");
    target.buttonImage4 = finder.castView(view, R.id.button_image_4, "field 'buttonImage4'");
    view = finder.findRequiredView(source, R.id.button_layout_4, "field 'buttonLayout4'");
    target.buttonLayout4 = finder.castView(view, R.id.button_layout_4, "field 'buttonLayout4'");
    // The four spacers are declared as plain View, so they are assigned without a cast;
    // bindEventView hides each spacer together with its button slot.
    view = finder.findRequiredView(source, R.id.button_space1, "field 'buttonSpace1'");
    target.buttonSpace1 = view;
    view = finder.findRequiredView(source, R.id.button_space2, "field 'buttonSpace2'");
    target.buttonSpace2 = view;
    view = finder.findRequiredView(source, R.id.button_space3, "field 'buttonSpace3'");
    target.buttonSpace3 = view;
    view = finder.findRequiredView(source, R.id.button_space4, "field 'buttonSpace4'");
    target.buttonSpace4 = view;
  }

  /**
   * After this the holder keeps no view of the row, and any field read before the next bind sees
   * null.
   */
  @Override public void unbind(T target) {
    target.listItemLayout = null;
    target.funcDrawer = null;
    target.vp = null;
    target.pageIndicator = null;
    target.buttonText1 = null;
    target.buttonImage1 = null;
    target.buttonLayout1 = null;
    target.buttonText2 = null;
    target.buttonImage2 = null;
    target.buttonLayout2 = null;
    target.buttonText3 = null;
    target.buttonImage3 = null;
    target.buttonLayout3 = null;
    target.buttonText4 = null;
    target.buttonImage4 = null;
    target.buttonLayout4 = null;
    target.buttonSpace1 = null;
    target.buttonSpace2 = null;
    target.buttonSpace3 = null;
    target.buttonSpace4 = null;
  }
}
