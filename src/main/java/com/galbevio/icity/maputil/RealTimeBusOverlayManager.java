/*
 * Draws one tinted marker for each real-time bus that has a location, and shows a popup when one
 * of those markers is clicked. setData, or drawOverlays which calls it first, stores the buses,
 * line info and current line. getOverlayOptions then rebuilds mShownBuses in marker order and asks
 * buildBitmapDescriptor for each marker's icon. onRealTimeBusClick depends on that earlier draw,
 * because it looks up mShownBuses by index and reads the current line's station name.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RealTimeBusOverlayManager extends NinjaOverlayManager {
  private static final boolean SHOW_STATION_IN_STEP_LIST = false;
  /**
   * Holds the last rendered bus icon weakly, so the garbage collector may reclaim it;
   * buildBitmapDescriptor renders the layout again once it is gone.
   */
  private WeakReference<Bitmap> busCache;
  /**
   * Set only by setData; getOverlayOptions iterates it, so it must be non-null before drawing.
   */
  private List<RealTimeBus> mBuses;
  /** The buses that got a marker, in marker order, so a marker's index names its bus. */
  private List<RealTimeBus> mShownBuses = new ArrayList<>();
  private BusLineInfo mBusLineInfo;
  private ConnectingLine currentLine;
  InfoWindow mInfoWindow;
  /**
   * Applied only when the icon is rendered fresh, so a new colour from setTintColor does not reach
   * a bitmap that busCache still holds.
   */
  int mTintColor;

  /**
   * Only reachable through the three-argument constructor, which overwrites this resource default
   * straight after.
   */
  private RealTimeBusOverlayManager(MapView mapView, MapActivity hostActivity) {
    super(mapView, hostActivity);
    mTintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_real_time_bus_tint_color);
  }

  public RealTimeBusOverlayManager(MapView mapView, MapActivity hostActivity, int tintColor) {
    this(mapView, hostActivity);
    mTintColor = tintColor;
  }

  /**
   * 响应车标点击事件
   *
   * @param index
   */
  public boolean onRealTimeBusClick(int index) {
    // The popup view is inflated once and then reused for every later click.
    if (mPopupLayout == null) {
      mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
      mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
    }
    // The index counts markers, not entries of mBuses; for buses [A without location, B], the
    // single marker has index 0 and maps to B.
    RealTimeBus car = mShownBuses.get(index);
    if (car == null) {
      Timber.e("error station clicked, index:" + index);
    }
    // Placeholders in order: plate, current line's station name, stop distance to it, displayed
    // time in minutes.
    String popMsg = String.format("车牌[%s]\n距离[%s][%s]站,预计[%s]分钟",
        car.getPlate(),
        currentLine.getStation().getName(),
        car.getStopdis(),
        car.getDisplayTime());
    mPopupText.setText(popMsg);
    LatLng ll = car.getLocation().toLatLng();
    // Fixed vertical offset passed to the InfoWindow, relative to the bus position.
    int deltaY = -31;
    mInfoWindow = new InfoWindow(mPopupLayout, ll, deltaY);
    mBaiduMap.showInfoWindow(mInfoWindow);

    // 将地图中心移动到当前点击的公交车
    MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
    mBaiduMap.animateMapStatus(mMapStatusUpdate);
    // Always returns false to the caller.
    return false;
  }

  public void setData(List<RealTimeBus> cars, BusLineInfo result, ConnectingLine currentLine) {
    // 设置公交数据
    mBuses = cars;
    mBusLineInfo = result;
    this.currentLine = currentLine;
  }

  public void drawOverlays(List<RealTimeBus> buses, BusLineInfo busLineInfo, ConnectingLine currentLine) {
    setData(buses, busLineInfo, currentLine);
    super.drawOverlays();
  }

  @Override
  public BitmapDescriptor buildBitmapDescriptor() {
    BitmapDescriptor descriptor;
    //TODO 首次性能优化
    if (busCache != null && busCache.get() != null) {
      Bitmap bitmap = busCache.get();
      Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), false);
      descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
    } else {
      ViewGroup view = (ViewGroup) LayoutInflater.from(mHostActivity).inflate(R.layout.galbevio_realtime_bus_descriptor, mMapView, false);
      // set image tint
      ColorFilter cf = new PorterDuffColorFilter(mTintColor, PorterDuff.Mode.MULTIPLY);
      CircleImageView civ = (CircleImageView) view.getChildAt(0);
      civ.setColorFilter(cf);
      Bitmap bitmapNew = ViewUtils.loadBitmapFromView(view);
      busCache = new WeakReference<>(bitmapNew);
      descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
    }
    return descriptor;
  }

  @Override
  protected List<OverlayOptions> getOverlayOptions() {
    List<OverlayOptions> options = new ArrayList<>();
    // Rebuilt on every draw, so click indexes always refer to the newest marker set.
    mShownBuses = new ArrayList<>();
    // Buses without a location get no marker, and no place in mShownBuses.
    for (RealTimeBus bus : mBuses) {
      if (bus.getLocation() != null) {
        mShownBuses.add(bus);
        // Called once per bus: the first call renders the layout, and later calls copy the cached
        // bitmap while it survives.
        options.add(getOverlayOption(bus.getLocation().toLatLng(), buildBitmapDescriptor()));
      }
    }
    return options;
  }

  @Override
  public void hidePopWindow() {
    // Does nothing unless this manager opened a popup; clearing the reference makes a second call
    // a no-op.
    if (mInfoWindow != null) {
      mBaiduMap.hideInfoWindow();
      mInfoWindow = null;
    }
  }

  public void setTintColor(int tintColor) {
    this.mTintColor = tintColor;
  }
}
