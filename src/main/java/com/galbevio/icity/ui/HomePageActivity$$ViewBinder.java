/*
 * Wires the home screen activity's views to its fields and click handlers, using ButterKnife's
 * Finder to look up each view by resource id inside the given source. bind must run once the
 * layout holding every listed id is in place, since each lookup is required, and unbind clears the
 * same fields afterwards. Eight sidebar row layouts send taps to the activity's onSideBarClick,
 * and six sidebar check boxes send checked-state changes to onCheckChange. Both handlers receive
 * the view itself, so one method serves every row or box. The remaining views are only stored for
 * the activity to use.
 */
package com.galbevio.icity.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;

/**
 * The type bound lets the binder write the activity's fields directly, so those fields cannot be
 * private; T may also be a subclass of the activity.
 */
public class HomePageActivity$$ViewBinder<T extends HomePageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in a fixed order and stops at the first failure. findRequiredView throws if
   * an id is absent from source, and castView throws if the view is not of the field's type; each
   * names the field in its message through the description string. Fields bound before such a
   * failure stay set. The single local view is reused for every id, so each listener is attached
   * to the view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The drawer layout is bound first, so if its id is missing no other field is set.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mLeftDrawer'");
    // Fields typed as plain View take the found view without castView, because no cast is needed.
    target.mLeftDrawer = view;
    view = finder.findRequiredView(source, R.id.version_text, "field 'versionText'");
    target.versionText = finder.castView(view, R.id.version_text, "field 'versionText'");
    // The field and id names differ here; the lookup relies only on the id, and the cast targets
    // the field's declared type.
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mLineListView'");
    target.mLineListView = finder.castView(view, R.id.parallax_list_view, "field 'mLineListView'");
    view = finder.findRequiredView(source, R.id.my_location_text, "field 'myLocationText'");
    target.myLocationText = finder.castView(view, R.id.my_location_text, "field 'myLocationText'");
    view = finder.findRequiredView(source, R.id.poi_text_clear, "field 'poiTextClear'");
    target.poiTextClear = finder.castView(view, R.id.poi_text_clear, "field 'poiTextClear'");
    // No click listener is attached to the user info layout here, unlike the rows that follow.
    view = finder.findRequiredView(source, R.id.sidebar_user_layout, "field 'sidebarUserInfoLayout'");
    target.sidebarUserInfoLayout = finder.castView(view, R.id.sidebar_user_layout, "field 'sidebarUserInfoLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_app_name_text, "field 'sidebarAppNameText'");
    target.sidebarAppNameText = finder.castView(view, R.id.sidebar_app_name_text, "field 'sidebarAppNameText'");
    // The description names both the field and the handler, so a missing id points at both
    // bindings.
    view = finder.findRequiredView(source, R.id.sidebar_current_city_layout, "field 'sidebarCurrentCityLayout' and method 'onSideBarClick'");
    target.sidebarCurrentCityLayout = finder.castView(view, R.id.sidebar_current_city_layout, "field 'sidebarCurrentCityLayout'");
    // The debouncing listener drops further clicks on any debounced view until the main thread has
    // run the re-enable it posts. A quick double tap therefore reaches onSideBarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The listener captures the target, so it keeps calling this activity instance for as long
        // as the view holds the listener.
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_current_city_icon, "field 'sidebarCurrentCityIcon'");
    target.sidebarCurrentCityIcon = finder.castView(view, R.id.sidebar_current_city_icon, "field 'sidebarCurrentCityIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_current_city_text, "field 'sidebarCurrentCityText'");
    target.sidebarCurrentCityText = finder.castView(view, R.id.sidebar_current_city_text, "field 'sidebarCurrentCityText'");
    view = finder.findRequiredView(source, R.id.sidebar_event_layout, "field 'sidebarEventLayout' and method 'onSideBarClick'");
    target.sidebarEventLayout = finder.castView(view, R.id.sidebar_event_layout, "field 'sidebarEventLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_event_icon, "field 'sidebarEventIcon'");
    target.sidebarEventIcon = finder.castView(view, R.id.sidebar_event_icon, "field 'sidebarEventIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_event_text, "field 'sidebarEventText'");
    target.sidebarEventText = finder.castView(view, R.id.sidebar_event_text, "field 'sidebarEventText'");
    // The collect row has only an icon and a text bound; no layout field or handler is set up for
    // it.
    view = finder.findRequiredView(source, R.id.sidebar_collect_icon, "field 'sidebarCollectIcon'");
    target.sidebarCollectIcon = finder.castView(view, R.id.sidebar_collect_icon, "field 'sidebarCollectIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_collect_text, "field 'sidebarCollectText'");
    target.sidebarCollectText = finder.castView(view, R.id.sidebar_collect_text, "field 'sidebarCollectText'");
    view = finder.findRequiredView(source, R.id.sidebar_bus_icon, "field 'sidebarBusIcon'");
    target.sidebarBusIcon = finder.castView(view, R.id.sidebar_bus_icon, "field 'sidebarBusIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_bus_text, "field 'sidebarBusText'");
    target.sidebarBusText = finder.castView(view, R.id.sidebar_bus_text, "field 'sidebarBusText'");
    view = finder.findRequiredView(source, R.id.sidebar_bus_layout, "field 'busLayout' and method 'onSideBarClick'");
    target.busLayout = finder.castView(view, R.id.sidebar_bus_layout, "field 'busLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSideBarClick(p0);
      }
    });
    // The check box field and the checked-change handler share this one lookup, and the
    // description lists both.
    view = finder.findRequiredView(source, R.id.sidebar_bus_chk, "field 'busCheck' and method 'onCheckChange'");
    target.busCheck = finder.castView(view, R.id.sidebar_bus_chk, "field 'busCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // The view is cast to CompoundButton directly, so the view with this id must be one. Android
      // also calls this listener when code changes the checked state, not only on a tap, so a
      // setChecked call on this box after bind reaches onCheckChange too. No debouncing applies
      // here, unlike the row clicks.
      @Override public void onCheckedChanged(
        CompoundButton p0
        ,
        boolean p1
      ) {
        // p1 is the new checked state, passed on unchanged.
        target.onCheckChange(p0, p1);
      }
    });
    // Each row below repeats the bus row's pattern of icon, text, clickable layout and check box,
    // and all of them share the same two handlers.
    view = finder.findRequiredView(source, R.id.sidebar_metro_icon, "field 'sidebarMetroIcon'");
    target.sidebarMetroIcon = finder.castView(view, R.id.sidebar_metro_icon, "field 'sidebarMetroIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_metro_text, "field 'sidebarMetroText'");
    target.sidebarMetroText = finder.castView(view, R.id.sidebar_metro_text, "field 'sidebarMetroText'");
    view = finder.findRequiredView(source, R.id.sidebar_metro_layout, "field 'sidebarMetroLayout' and method 'onSideBarClick'");
    target.sidebarMetroLayout = finder.castView(view, R.id.sidebar_metro_layout, "field 'sidebarMetroLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_metro_chk, "field 'sidebarMetroCheck' and method 'onCheckChange'");
    target.sidebarMetroCheck = finder.castView(view, R.id.sidebar_metro_chk, "field 'sidebarMetroCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0
        ,
        boolean p1
      ) {
        target.onCheckChange(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_didi_icon, "field 'sidebarDidiIcon'");
    target.sidebarDidiIcon = finder.castView(view, R.id.sidebar_didi_icon, "field 'sidebarDidiIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_didi_text, "field 'sidebarDidiText'");
    target.sidebarDidiText = finder.castView(view, R.id.sidebar_didi_text, "field 'sidebarDidiText'");
    view = finder.findRequiredView(source, R.id.sidebar_didi_layout, "field 'sidebarDidiLayout' and method 'onSideBarClick'");
    target.sidebarDidiLayout = finder.castView(view, R.id.sidebar_didi_layout, "field 'sidebarDidiLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_didi_chk, "field 'sidebarDidiCheck' and method 'onCheckChange'");
    target.sidebarDidiCheck = finder.castView(view, R.id.sidebar_didi_chk, "field 'sidebarDidiCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0
        ,
        boolean p1
      ) {
        target.onCheckChange(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_bike_icon, "field 'sidebarBikeIcon'");
    target.sidebarBikeIcon = finder.castView(view, R.id.sidebar_bike_icon, "field 'sidebarBikeIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_bike_text, "field 'sidebarBikeText'");
    target.sidebarBikeText = finder.castView(view, R.id.sidebar_bike_text, "field 'sidebarBikeText'");
    view = finder.findRequiredView(source, R.id.sidebar_bike_layout, "field 'sidebarBikeLayout' and method 'onSideBarClick'");
    target.sidebarBikeLayout = finder.castView(view, R.id.sidebar_bike_layout, "field 'sidebarBikeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_bike_chk, "field 'sidebarBikeCheck' and method 'onCheckChange'");
    target.sidebarBikeCheck = finder.castView(view, R.id.sidebar_bike_chk, "field 'sidebarBikeCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0
        ,
        boolean p1
      ) {
        target.onCheckChange(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_park_icon, "field 'sidebarParkIcon'");
    target.sidebarParkIcon = finder.castView(view, R.id.sidebar_park_icon, "field 'sidebarParkIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_park_text, "field 'sidebarParkText'");
    target.sidebarParkText = finder.castView(view, R.id.sidebar_park_text, "field 'sidebarParkText'");
    view = finder.findRequiredView(source, R.id.sidebar_parking_layout, "field 'sidebarParkingLayout' and method 'onSideBarClick'");
    target.sidebarParkingLayout = finder.castView(view, R.id.sidebar_parking_layout, "field 'sidebarParkingLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_parking_chk, "field 'sidebarParkingCheck' and method 'onCheckChange'");
    target.sidebarParkingCheck = finder.castView(view, R.id.sidebar_parking_chk, "field 'sidebarParkingCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0
        ,
        boolean p1
      ) {
        target.onCheckChange(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_realtime_icon, "field 'sidebarRealtimeIcon'");
    target.sidebarRealtimeIcon = finder.castView(view, R.id.sidebar_realtime_icon, "field 'sidebarRealtimeIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_realtime_text, "field 'sidebarRealtimeText'");
    target.sidebarRealtimeText = finder.castView(view, R.id.sidebar_realtime_text, "field 'sidebarRealtimeText'");
    // The field is spelled sidebarRealTimeLayout while the icon and text fields use
    // sidebarRealtime; the lookup depends only on the id.
    view = finder.findRequiredView(source, R.id.sidebar_realtime_layout, "field 'sidebarRealTimeLayout' and method 'onSideBarClick'");
    target.sidebarRealTimeLayout = finder.castView(view, R.id.sidebar_realtime_layout, "field 'sidebarRealTimeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_realtime_chk, "field 'sidebarRealTimeCheck' and method 'onCheckChange'");
    target.sidebarRealTimeCheck = finder.castView(view, R.id.sidebar_realtime_chk, "field 'sidebarRealTimeCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0
        ,
        boolean p1
      ) {
        target.onCheckChange(p0, p1);
      }
    });
    // The bus radius icon and text are stored without any listener.
    view = finder.findRequiredView(source, R.id.sidebar_bus_radius_icon, "field 'sidebarBusRadiusIcon'");
    target.sidebarBusRadiusIcon = finder.castView(view, R.id.sidebar_bus_radius_icon, "field 'sidebarBusRadiusIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_bus_radius_text, "field 'sidebarBusRadiusText'");
    target.sidebarBusRadiusText = finder.castView(view, R.id.sidebar_bus_radius_text, "field 'sidebarBusRadiusText'");
    // The search result list and its layout are bound as separate fields, each cast to its own
    // declared type.
    view = finder.findRequiredView(source, R.id.poi_search_result_list, "field 'mPoiSearchResultList'");
    target.mPoiSearchResultList = finder.castView(view, R.id.poi_search_result_list, "field 'mPoiSearchResultList'");
    view = finder.findRequiredView(source, R.id.poi_search_result_layout, "field 'mPoiSearchResultLayout'");
    target.mPoiSearchResultLayout = finder.castView(view, R.id.poi_search_result_layout, "field 'mPoiSearchResultLayout'");
    view = finder.findRequiredView(source, R.id.center_popup_layout, "field 'centerPopup'");
    // These views are kept as plain View references, and this binder attaches no handler to them.
    target.centerPopup = view;
    view = finder.findRequiredView(source, R.id.route_image, "field 'routeImage'");
    target.routeImage = view;
    view = finder.findRequiredView(source, R.id.here_and_there_wrapper, "field 'hereAndThereWrapper'");
    target.hereAndThereWrapper = view;
    view = finder.findRequiredView(source, R.id.here_wrapper, "field 'hereWrapper'");
    target.hereWrapper = view;
    view = finder.findRequiredView(source, R.id.here_and_there_divider, "field 'hereAndThereDivider'");
    target.hereAndThereDivider = view;
    view = finder.findRequiredView(source, R.id.there_wrapper, "field 'thereWrapper'");
    target.thereWrapper = view;
    view = finder.findRequiredView(source, R.id.baidumap_bundle, "field 'mapContainer'");
    target.mapContainer = view;
    view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
    target.navigationIcon = view;
    // This is the last lookup; once it returns, every field that unbind clears has been set.
    view = finder.findRequiredView(source, R.id.request_route_image, "field 'requestRouteImage'");
    target.requestRouteImage = view;
  }

  /**
   * Sets every field that bind assigned back to null, so the activity stops holding its views. It
   * only clears fields, and the views keep the listeners set in bind. The activity must not read
   * these fields after this call.
   */
  @Override public void unbind(T target) {
    target.mDrawerLayout = null;
    target.mLeftDrawer = null;
    target.versionText = null;
    target.mLineListView = null;
    target.myLocationText = null;
    target.poiTextClear = null;
    target.sidebarUserInfoLayout = null;
    target.sidebarAppNameText = null;
    target.sidebarCurrentCityLayout = null;
    target.sidebarCurrentCityIcon = null;
    target.sidebarCurrentCityText = null;
    target.sidebarEventLayout = null;
    target.sidebarEventIcon = null;
    target.sidebarEventText = null;
    target.sidebarCollectIcon = null;
    target.sidebarCollectText = null;
    target.sidebarBusIcon = null;
    target.sidebarBusText = null;
    target.busLayout = null;
    target.busCheck = null;
    target.sidebarMetroIcon = null;
    target.sidebarMetroText = null;
    target.sidebarMetroLayout = null;
    target.sidebarMetroCheck = null;
    target.sidebarDidiIcon = null;
    target.sidebarDidiText = null;
    target.sidebarDidiLayout = null;
    target.sidebarDidiCheck = null;
    target.sidebarBikeIcon = null;
    target.sidebarBikeText = null;
    target.sidebarBikeLayout = null;
    target.sidebarBikeCheck = null;
    target.sidebarParkIcon = null;
    target.sidebarParkText = null;
    target.sidebarParkingLayout = null;
    target.sidebarParkingCheck = null;
    target.sidebarRealtimeIcon = null;
    target.sidebarRealtimeText = null;
    target.sidebarRealTimeLayout = null;
    target.sidebarRealTimeCheck = null;
    target.sidebarBusRadiusIcon = null;
    target.sidebarBusRadiusText = null;
    target.mPoiSearchResultList = null;
    target.mPoiSearchResultLayout = null;
    target.centerPopup = null;
    target.routeImage = null;
    target.hereAndThereWrapper = null;
    target.hereWrapper = null;
    target.hereAndThereDivider = null;
    target.thereWrapper = null;
    target.mapContainer = null;
    target.navigationIcon = null;
    target.requestRouteImage = null;
  }
}
