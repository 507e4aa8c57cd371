/*
 * Feeds a ListView with the stations of one bus line and draws each row as a point on a vertical
 * route: start and end markers, the current stop, a reminder marker, a live-bus icon and a
 * reminder toggle. getView reuses rows through a ViewHolder, works out the row's checked, current
 * and passed state, and hands it to bindView. bindView finds the reminded row with getNotifyIndex
 * and the live buses in realTimeBusInfos. Taps on a toggle change reminders in
 * BusArrivingReminderManager and redraw the list. The constructor registers a broadcast receiver,
 * which only onDestroy unregisters.
 */
package com.galbevio.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusArrivingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class LineStationAdapter extends BaseAdapter {

    /**
     * Filled by addRealTimeData and emptied by clearRealTimeData, and scanned by bindView for
     * every row; changing it does not redraw the list by itself.
     */
    public List<RealTimeBus> realTimeBusInfos = new ArrayList<>();

    public static final String REFRESH_STATION_UI_ACTION = "com.galbevio.icity.taizhouREFRESH_STATION_UI_ACTION";

    private int CHECKED_ITEM_VIEW_TYPE = 0;

    private int UNCHECKED_ITEM_VIEW_TYPE = 0;

    /**
     * Keyed by list position, not station index; after any setItemChecked call it holds exactly
     * one entry, because that method clears the map first.
     */
    private HashMap<Integer, Boolean> positionIsChecked = new HashMap<>();

    private final BootstrapActivity mActivity;

    /**
     * Supplies the station list (busLineInfo) and the selected line (currentLine), whose station
     * index marks the current stop.
     */
    private final LineDetailActivity.BusLineResponseWrapper data;

    private final ListView listView;
    private final LayoutInflater inflater;
    BusArrivingReminderManager busArrivingReminderManager;
    BroadcastReceiver mReceiver;
    @ColorInt
    int mThemeColor;
    /**
     * Base dot radius in pixels; bindView draws the first and last markers with an outer radius of
     * common_r + 6, e.g. 16 px when this is 10.
     */
    int common_r;
    /**
     * Fixed tints for the first and last markers, independent of mThemeColor.
     */
    int startTintColor;
    int endTintColor;

    public LineStationAdapter(BootstrapActivity activity, LineDetailActivity.BusLineResponseWrapper data, int themeColor, ListView listView) {
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.data = data;
        this.listView = listView;
        mThemeColor = themeColor;
        common_r = mActivity.getResources().getDimensionPixelSize(R.dimen.dot_radius_in_map_list);
        startTintColor = mActivity.getResources().getColor(R.color.line_detail_list_start_color);
        endTintColor = mActivity.getResources().getColor(R.color.line_detail_list_end_color);
        // Reminder state is read from and written to this manager on every bind and tap; the
        // adapter keeps no copy of it.
        busArrivingReminderManager = BusArrivingReminderManager.getInstance();

        // Any REFRESH_STATION_UI_ACTION broadcast rebinds all visible rows, until onDestroy.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(REFRESH_STATION_UI_ACTION)) {
                    notifyDataSetChanged();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(REFRESH_STATION_UI_ACTION);
        // The receiver is registered on the activity and refers to this adapter, so it stays
        // registered until onDestroy is called.
        mActivity.registerReceiver(mReceiver, intentFilter);
    }


    @Override
    public int getCount() {
        // A null at any step from data through busLineInfo to the station list yields an empty
        // list instead of an exception.
        return data != null && data.busLineInfo != null && data.busLineInfo.getStation_list() != null ? data.busLineInfo.getStation_list().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Requires busLineInfo and its station list to be non-null whenever data is, and a
        // position below getCount().
        return data != null ? data.busLineInfo.getStation_list().get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The checks run in this order, so the first and last rows are types 0 and 1 even when they
     * are current or checked; with 10 stations, position 9 is always type 1.
     */
    @Override
    public int getItemViewType(int position) {
         /*
          区分 first station，last station，current station，checked station，passed station，normal station
          0 : first station
          1 : last station
          2 : current station
          3 : user checked station
          4 : passed station
          5 : normal station
         */
        return position == 0 ? 0 : (position == getCount() - 1 ? 1 : (isCurrentPosition(position) ? 2 : (isItemChecked(position) ? 3 : (isPassedStation(position) ? 4 : 5))));
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType can return (0 to 5), so the ListView
        // keeps a separate recycle pool for each type.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The realTimeIcon tint and the toggle listener are set only when a row is first inflated;
        // recycled rows keep them, so a later setThemeColor does not change the tint on existing
        // realTimeIcon views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.station_item, parent, false);
            ViewHolder holder = new ViewHolder();
            ButterKnife.bind(holder, convertView);
            convertView.setTag(holder);
            ColorFilter cf = new PorterDuffColorFilter(mThemeColor, PorterDuff.Mode.MULTIPLY);
            holder.realTimeIcon.setColorFilter(cf);
            holder.realTimeIcon.setBorderColor(mThemeColor);

            View.OnClickListener reminderToggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the holder from the toggle's tag instead of capturing it,
                    // so it acts on the position and station that the recycled row shows now.
                    if (v.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        // Makes the tapped row the only checked row.
                        setItemChecked(holder.position, true);

                        boolean isUnderReminding = busArrivingReminderManager.isUnderReminding(holder.lineOfStation, holder.station);
                        // Tapping a reminded station removes its reminder; tapping any other
                        // station clears all reminders first, so this path leaves at most one
                        // reminder.
                        if (isUnderReminding) {
                            busArrivingReminderManager.removeReminder(holder.lineOfStation, holder.station);
                        } else {
                            busArrivingReminderManager.removeAllReminders();
                            busArrivingReminderManager.addBusArrivingReminder(holder.lineOfStation, holder.station, mActivity);
                        }
                        // Redraws every row, because the reminder position also changes the icon,
                        // text colour and toggle tint of other rows.
                        notifyDataSetChanged();
                    }
                }
            };

            holder.reminderToggle.setTag(holder);
            holder.reminderToggle.setOnClickListener(reminderToggleListener);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Null only when data is null; the row is then returned unbound.
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);

        // Stored before the null check so the toggle listener always sees the row's current
        // position.
        holder.position = position;
        if (station == null) {
            Timber.e("errors when inflate list item in " + getClass().getSimpleName());
        } else {
            holder.station = station;
            holder.lineOfStation = data.currentLine;

            boolean checked = false;
            // checked stays false when the parent is not a ListView.
            if (parent instanceof ListView) {
                checked = isItemChecked(position);
                if (checked) {
                    Timber.e("got checked item at position " + position);
                }
            } else {
                Timber.e("invalid parent " + parent);
            }

            boolean isCurrent = isCurrentPosition(position);
            boolean isPassed = isPassedStation(position);

            bindView(station, holder, position, checked, isCurrent, isPassed, mThemeColor);
        }

        return convertView;
    }

    /**
     * Compares the station's idx with the line's station index, not with the list position; with
     * index 5, idx 3 is passed and idx 5 is current.
     */
    private boolean isPassedStation(int position) {

        boolean isPassed = false;
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        if (data != null && data.currentLine != null && station != null) {
            int targetIndex = data.currentLine.getStation_index();
            if (station.idx < targetIndex) {
                isPassed = true;
            }
        }
        return isPassed;
    }

    /**
     * Same comparison as isPassedStation but on equality; both return false when data, currentLine
     * or the station is null.
     */
    private boolean isCurrentPosition(int position) {
        boolean isCurrent = false;
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        if (data != null && data.currentLine != null && station != null) {
            int targetIndex = data.currentLine.getStation_index();
            if (station.idx == targetIndex) {
                isCurrent = true;
            }
        }
        return isCurrent;
    }

    /**
     * Positions never set, or set to false, read as unchecked.
     */
    private boolean isItemChecked(int position) {
        Boolean isChecked = positionIsChecked.get(position);
        return isChecked == null ? false : isChecked;
    }

    /**
     * Because the map is cleared first, calling this with false unchecks every row.
     */
    public void setItemChecked(int position, boolean isChecked) {
        positionIsChecked.clear();
        positionIsChecked.put(position, isChecked);
    }

    public void bindView(BusLineInfo.Station station, final ViewHolder holder, final int position, boolean checked, boolean isCurrent, boolean isPassed, int tintColor) {
        // Guards the empty list, where isLastItem would be compared against -1.
        if (getCount() <= 0) return;

        boolean isFirstItem = position == 0;
        boolean isLastItem = position == getCount() - 1;

        int innerR = common_r + 4;
        int outR = innerR + 2;

        // The first list position whose station has a reminder on this line, or null; it is
        // recomputed with a pass over the whole list on every bind.
        Integer notifyIndex = getNotifyIndex(holder.lineOfStation);

        // True only for the reminded row itself; Integer.equals compares the value against the
        // boxed position.
        boolean isNotified = notifyIndex == null ? false : notifyIndex.equals(position);

        holder.stationImage.clearColorFilter();
        // Endpoint rows always use the start or end colour and hide their outer connector,
        // whatever their current, checked or reminder state.
        if (isFirstItem) {
            Bitmap startStation = ViewUtils.getInstance().drawDoubleCircle(startTintColor, outR, 0, 0);
            holder.stationImage.setImageBitmap(startStation);

            ViewUtils.setInvisible(holder.connectViewBefore, true);
            ViewUtils.setInvisible(holder.connectViewAfter, false);

        } else if (isLastItem) {
            ViewUtils.setInvisible(holder.connectViewBefore, false);
            ViewUtils.setInvisible(holder.connectViewAfter, true);

            Bitmap endStation = ViewUtils.getInstance().drawDoubleCircle(endTintColor, outR, 0, 0);
            holder.stationImage.setImageBitmap(endStation);

        } else {
            // current station
            if (isCurrent) {
                holder.stationImage.setImageResource(R.drawable.icon_recent_site);
                holder.stationImage.setColorFilter(tintColor);
            } else if (!isPassed && isNotified) {
                holder.stationImage.setImageResource(R.drawable.icon_map_remind);
                holder.stationImage.setColorFilter(tintColor);
            } else {
                // normal station and passed station
                Bitmap midStation = ViewUtils.getInstance().drawDoubleCircle(tintColor, !checked);
                holder.stationImage.setImageBitmap(midStation);
            }

            ViewUtils.setInvisible(holder.connectViewBefore, false);
            ViewUtils.setInvisible(holder.connectViewAfter, false);
        }

        // 连接线
        holder.connectViewBefore.setBackgroundColor(tintColor);
        holder.connectViewAfter.setBackgroundColor(tintColor);

        boolean hasRealtimeBus = false;
        if (!realTimeBusInfos.isEmpty()) {
            for (RealTimeBus car : realTimeBusInfos) {
                // A bus is on this row when position + 1 equals the current station index minus
                // the bus's stop distance; index 8 and stopdis 3 give position 4. Non-integer
                // stopdis values are skipped, and the first match ends the scan.
                if (ValidationUtils.isInteger(car.getStopdis()) && (position + 1) == (this.data.currentLine.getStation_index() - Integer.valueOf(car.getStopdis()).intValue())) {
                    hasRealtimeBus = true;
                    if (GalbevioSettings.isDebug()) {
                        Timber.e("gocha a realtime car, list position is " + position + ", cur station index is " +
                                this.data.currentLine.getStation_index() + ", car.getStopdis" + car.getStopdis());
                    }
                    break;
                }
            }
        }

        if (hasRealtimeBus) {
            ViewUtils.setGone(holder.realTimeIcon, false);
        } else {
            ViewUtils.setGone(holder.realTimeIcon, true);
        }

        float textSizeInPX;
        // Current and reminded rows use the larger text size.
        if (isCurrent || isNotified) {
            textSizeInPX = BootstrapApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.text_size_a_little_small);
        } else {
            textSizeInPX = BootstrapApplication.getInstance().getResources().getDimension(R.dimen.text_size_small);
        }
        holder.stationNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPX);

        if (checked) {
            holder.stationNameText.getPaint().setFakeBoldText(true);
        } else {
            holder.stationNameText.getPaint().setFakeBoldText(false);
        }

        // The toggle is hidden when reminders are off, on metro lines and on passed or current
        // stations; where shown, it gets the theme tint only on the reminded row and grey
        // elsewhere.
        if (!GalbevioSettings.BusArrivingEnable || CarManager.getInstance().isMetro(this.data.currentLine) || isPassed || isCurrent) {
            ViewUtils.setGone(holder.reminderToggle, true);
        } else {
            ViewUtils.setGone(holder.reminderToggle, false);
            if (isNotified) {
                holder.reminderToggle.setColorFilter(tintColor);
            } else {
                holder.reminderToggle.setColorFilter(Color.GRAY);
            }
        }

        // Dims passed stations and every row after the reminded one; a reminder at position 6 dims
        // position 7 onward.
        if (isPassed || (notifyIndex != null && position > notifyIndex.intValue())) {
            holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_disable));
        } else {
            holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_enable));
        }

        holder.stationNameText.setText(station.stop_name);

        holder.stationImage.invalidate();
    }

    @Nullable
    private Integer getNotifyIndex(@NonNull ConnectingLine lineOfStation) {
        Integer result = null;

        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (item instanceof BusLineInfo.Station) {
                BusLineInfo.Station station = (BusLineInfo.Station) getItem(i);
                boolean isNotified = busArrivingReminderManager.isUnderReminding(lineOfStation, station);
                if (isNotified) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    private Bitmap drawBusIcon(View connect) {
        return null;
    }


    /**
     * Appends without clearing, so a caller refreshing positions calls clearRealTimeData first to
     * avoid duplicate buses.
     */
    public void addRealTimeData(List<RealTimeBus> realTimeBuses) {
        realTimeBusInfos.addAll(realTimeBuses);
    }

    public void clearRealTimeData() {
        realTimeBusInfos.clear();
    }

    /**
     * Takes effect on the next bind for markers, connectors and toggle tint; nothing is redrawn
     * here.
     */
    public void setThemeColor(int themeColor) {
        mThemeColor = themeColor;
    }

    /**
     * Call exactly once; unregisterReceiver throws if the receiver is no longer registered.
     */
    public void onDestroy() {
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * Per-row cache of the bound views plus the station, line and position the row shows now; the
     * toggle listener reads these fields.
     */
    public static class ViewHolder {
        @Bind(R.id.station_name_tv)
        TextView stationNameText;
        @Bind(R.id.station_iv)
        ImageView stationImage;
        @Bind(R.id.station_connect_view_before)
        View connectViewBefore;
        @Bind(R.id.station_connect_view_after)
        View connectViewAfter;
        @Bind(R.id.real_time_icon)
        public CircleImageView realTimeIcon;
        @Bind(R.id.reminder_toggle)
        public ImageView reminderToggle;
        public BusLineInfo.Station station;
        public ConnectingLine lineOfStation;
        public BusLineInfo.Station oldstation;

        /**
         * Rewritten on every getView, so a recycled row reports its new position.
         */
        int position;
    }
}
