/*
 * Binds the four views of the walking route detail screen to the matching fields of the target
 * activity by resource id, and clears them again. bind looks each view up in the source and casts
 * it to the field's type; unbind sets the same four fields to null so the target no longer holds
 * the views. bind has to run before the activity touches the list, distance text, back image or
 * navigation button.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;

// Generated code from Butter Knife. Do not modify!
public class WalkingRouteDetailActivity$$ViewBinder<T extends WalkingRouteDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from the source, so a layout without one of
   * these ids fails here rather than later with a null field; the quoted field name is used only
   * in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.parallax_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.total_distance, "field 'distanceText'");
    target.distanceText = finder.castView(view, R.id.total_distance, "field 'distanceText'");
    view = finder.findRequiredView(source, R.id.back_image, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.back_image, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.start_to_navi, "field 'startToNavi'");
    target.startToNavi = finder.castView(view, R.id.start_to_navi, "field 'startToNavi'");
  }

  /**
   * Only the four bound fields are reset; the target's other state is left as it is.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.distanceText = null;
    target.backImage = null;
    target.startToNavi = null;
  }
}
