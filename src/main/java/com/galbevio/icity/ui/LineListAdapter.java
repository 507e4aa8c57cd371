/*
 * Feeds a ListView whose rows each hold a horizontal ViewPager over one group of transit lines, a
 * taxi entry or event cells, with a page indicator and a collapsible drawer of action buttons
 * underneath. syncData rebuilds the flat row list from the shared data wrapper, sorted by each
 * group's first-element score, and getItemViewType picks the row layout from that first element.
 * Taps reach toggleView through one GestureDetector; it expands or collapses a drawer and
 * collapses the previously open one, while lastOpen, lastOpenPosition and the openItems bit set
 * let enableFor restore drawer state on recycled views. Transit holders are also indexed by line
 * key, so broadcasts and detail-screen results can redraw only the row showing a line.
 * notifyDataSetChanged defers bursts of refreshes that leave the row count unchanged, and
 * onDestroy unregisters the broadcast receiver set up in the constructor.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.viewpagerindicator.CirclePageIndicator;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.entity.EventButton;
import com.galbevio.icity.entity.EventCell;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.model.Scoreable;
import com.galbevio.icity.ui.anim.ExpandCollapseAnimation;
import com.galbevio.icity.util.FileUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Rows are SelectableList groups from listViewDataScoreable; the holders kept as view tags and in
 * transitViewHolderCache let the shared listeners and broadcast refreshes reach a row without
 * knowing its position.
 */
public class LineListAdapter extends BaseAdapter {

    /**
     * Intent action dispatch when user
     * update something of those line
     */
    public static final String REFRESH_LINE_LIST_UI_ACTION = "com.galbevio.icity.taizhouREFRESH_LINE_LIST_UI_ACTION";
    /**
     * Extra key for a serialized ConnectingLine: with it, the receiver redraws only the row
     * showing that line; without it, the whole list is rebuilt at once.
     */
    public static final String REFRESH_LINE_LIST_UI_ACTION_LINE_TAG = "com.galbevio.icity.taizhouREFRESH_LINE_LIST_UI_ACTION_LINE_TAG";

    public Map<String, SelectableList<ConnectingLine>> mLinesInAdapter = new LinkedHashMap<String, SelectableList<ConnectingLine>>();

    /**
     * Row model, one group per row; only syncData rewrites it, and getCount, getItem and
     * getItemViewType all read it, so the ListView sees new rows only after
     * notifyDataSetChangedImmediate.
     */
    List<SelectableList<Scoreable>> listViewDataScoreable = new ArrayList<SelectableList<Scoreable>>();

    List<EventCell> mCellsInAdapter = new ArrayList<EventCell>();


    /**
     * Item view type for list item of bus
     * to reuse views
     */
    private static final int TAXI_VIEW_TYPE = 0;

    private static final int BUS_VIEW_TYPE = TAXI_VIEW_TYPE + 1;

    private static final int METRO_VIEW_TYPE = BUS_VIEW_TYPE + 1;

    private static final int EVENT_VIEW_TYPE = METRO_VIEW_TYPE + 1;

    private static final int UNKNOWN_VIEW_TYPE = EVENT_VIEW_TYPE + 1;

    /**
     * Must stay one above the highest type constant, because getItemViewType returns values 0 to 4
     * and the ListView keeps one recycle pool per type.
     */
    private static final int VIEW_TYPE_COUNT = 5;


    /**
     * Sent unchanged with the detail request; it is set from outside and can still be null when
     * the detail button is tapped.
     */
    public LatLng lastLocation;

    /**
     * Current inflater
     */
    private LayoutInflater inflater;
    /**
     * Attach activity
     */
    private final MapActivity mActivity;


    /**
     * Holds mLines and eventCells, which syncData copies into the row model on each immediate
     * refresh.
     */
    HomePageActivity.LineListDataWrapper dataWrapper;

    private View.OnClickListener taxiItemClickListener;
    /**
     * Line detail button click listener
     */
    private View.OnClickListener lineDetailListener;

    private View.OnClickListener eventButtonOnLickListener;

    /**
     * Line remind button click listener
     */
    private View.OnClickListener lineRemindListener;

    /**
     * Line collect button click listener
     */
    private View.OnClickListener lineCollectListener;

    /**
     * One instance is attached to the toggle view of every row by enableFor.
     */
    private View.OnTouchListener onTouchListener;

    /**
     * Drawer view and list position of the expanded row, or null and -1 with none open; lastOpen
     * is dropped when its view is recycled to another position while lastOpenPosition stays, so a
     * later rebind of that position restores it.
     */
    private View lastOpen = null;
    private int lastOpenPosition = -1;

    /**
     * Bit n tells whether the drawer at list position n is open; updateExpandable reads it so
     * recycled views come back in the right state.
     */
    private BitSet openItems = new BitSet();

    /**
     * Expand and collapse time in milliseconds for every drawer animation.
     */
    private int animationDuration = 330;

    /**
     * Milliseconds for the list scroll that brings a newly expanded drawer into view.
     */
    private int listAnimationDuration = 500;

    /**
     * Drawer height per list position, recorded the first time the position is bound and not
     * measured again; updateExpandable hides a closed drawer with this as a negative bottom
     * margin.
     */
    private final SparseIntArray viewHeights = new SparseIntArray(10);

    GestureDetector tapGestureDetector;

    BroadcastReceiver mReceiver;

    /**
     * Written by onTouchListener on every touch; TapGestureListener reads it because its callback
     * receives no view.
     */
    private View lastTouchedView;

    /**
     * List view last passed to getView; drawer measuring, the detail intent and the scroll after
     * expanding all read it, so none of them works before the first getView.
     */
    private ViewGroup parent;

    BusComingReminderManager busComingReminderManager;


    /**
     * Attached once to each event row's pager; a selected page rebinds the drawer buttons and
     * colours to that cell, closing the drawer first when the new cell is not expandable.
     */
    private class OnPageChangeListenerEvent implements ViewPager.OnPageChangeListener {
        int pageVerticalPosition = -1;
        private final CellViewHolder holder;

        OnPageChangeListenerEvent(CellViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {

            EventCell selectedItem = null;
            // A page index past the holder's current data is ignored.
            if (position >= holder.data.size()) {
                selectedItem = null;
            } else {
                selectedItem = holder.data.get(position);
            }

            if (selectedItem != null) {
                if ("false".equals(selectedItem.getExpandable())
                        && holder.funcDrawer.getVisibility() == View.VISIBLE) {
                    // The drawer is closed here without going through toggleView, so the open
                    // markers are reset by hand.
                    lastOpenPosition = -1;
                    openItems.set(holder.position, false);
                    animateView(holder.funcDrawer, ExpandCollapseAnimation.COLLAPSE);
                }
                // Runs for every valid page, expandable or not, so colours and buttons follow the
                // visible cell.
                bindEventView(holder, position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Timber.e("Ninja onPageScrollStateChanged, state :" + state);
        }
    }


    /**
     * Builds the listeners once from the constructor. They find their row through view tags rather
     * than a captured position, so one instance serves every recycled row.
     */
    private void initClickListeners() {

        eventButtonOnLickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot layouts carry their EventButton as tag, set in bindEventView; a cleared tag
                // makes the click do nothing, and an outlet that is not a URL is ignored.
                if (v.getTag() instanceof EventButton) {
                    EventButton button = (EventButton) v.getTag();
                    if (!GalbevioUtils.isEmpty(button.getOutlet())) {
                        String outlet = button.getOutlet();
                        if (ValidationUtils.isUrl(outlet)) {
                            Intent i = new Intent(mActivity, WebviewActivity.class);
                            i.putExtra("URL_FLAG", outlet);
                            mActivity.startActivity(i);
                        }
                    }

                }
            }
        };


        // The touched view is saved first so that a single tap, reported later by the detector,
        // knows which row to toggle.
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchedView = v;
                return tapGestureDetector.onTouchEvent(event);
            }
        };

        taxiItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                String confirm = context.getResources().getString(R.string.call);
                String cancel = context.getResources().getString(R.string.cancel);
                String alertMsg = context.getString(R.string.sure_to_call_taxi_service);
                final String taxiNumber = context.getString(R.string.taizhou_taxi_number);
                // Stored in the dialog field so onDestroy can dismiss it. ACTION_CALL dials
                // without a confirmation screen and needs the CALL_PHONE permission.
                dialog = new AlertDialog.Builder(context)
                        .setMessage(alertMsg)
                        .setCancelable(true)
                        .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(
                                        "android.intent.action.CALL",
                                        Uri.parse("tel:" + taxiNumber));
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(cancel, null).show();

            }
        };
        // Built after onTouchListener but still in the constructor, before any row exists, so the
        // listener never finds it null.
        tapGestureDetector = new GestureDetector(BootstrapApplication.getInstance(),
                new TapGestureListener());
        lineDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = parent.getContext();
                Intent intent = new Intent(context, LineDetailActivity.class);
                if (getCount() != 0) {
                    // The button's grandparent is the row view tagged with the holder, so these
                    // listeners depend on the row layout keeping that nesting.
                    final Object tag = ((View) v.getParent().getParent()).getTag();
                    if (tag instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) tag;
                        ConnectingLine selectedLine = null;
                        if (holder.vp.getCurrentItem() >= holder.data.size()) {
                            selectedLine = null;
                        } else {
                            selectedLine = holder.data.get(holder.vp.getCurrentItem());
                        }

                        if (selectedLine == null) {
                            return;
                        }

                        // Looks the row group up again by line name so the detail screen gets
                        // every line of the group; null comes back when no row's first line
                        // carries that name.
                        SelectableList<Scoreable> selectableList = getConnectLineListByName(selectedLine.getName());


                        intent.putExtra("LINES_TAG", selectableList);
                        intent.putExtra("LAST_LOCATION_TAG", lastLocation);
                        // The page index goes along so the detail screen knows which line of the
                        // group was on show.
                        intent.putExtra("SELECTION_TAG", holder.vp.getCurrentItem());

                        mActivity.startActivityForResult(intent, HomePageActivity.REQUEST_FOR_LINE_DETAIL);
                        return;
                    }
                }
                // Reached when the list is empty or the row tag is not a ViewHolder; an empty page
                // returns earlier without logging.
                Timber.e("something error in lineDetailListener");
            }
        };
        lineRemindListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCount() != 0) {
                    final Object tag = ((View) v.getParent().getParent()).getTag();
                    // The reminder dialogs need a BootstrapActivity, so clicks from any other
                    // context do nothing.
                    if (tag instanceof ViewHolder && v.getContext() instanceof BootstrapActivity) {
                        final BootstrapActivity bootstrapActivity = (BootstrapActivity) v.getContext();
                        final ViewHolder holder = (ViewHolder) tag;
                        try {
                            final ConnectingLine selectedLine = holder.data.get(holder.vp.getCurrentItem());

                            // Buses come from the realtime cache, not from the row data; a null
                            // result, like any other exception here, ends in the catch and the
                            // click is dropped.
                            final ConnectingLine connectLine = CarManager.getInstance().getCachedRealTimeBuses(selectedLine);

                            if (connectLine.getRealTimeBuses() != null) {
                                // Cleans the list in place: buses with a null time, or with a time
                                // that is neither an integer nor contains the suffix text, are
                                // removed.
                                Iterator<RealTimeBus> iterator = connectLine.getRealTimeBuses().iterator();
                                // clean data
                                while (iterator.hasNext()) {
                                    RealTimeBus next = iterator.next();
                                    String time = next.getTime();
                                    if (time == null) {
                                        iterator.remove();
                                    } else if (!ValidationUtils.isInteger(time) && !time.contains("分钟以后")) {
                                        iterator.remove();
                                    }
                                }
                            }

                            // With no bus left after cleaning, the click does nothing.
                            if (connectLine.getRealTimeBuses() == null || connectLine.getRealTimeBuses().isEmpty()) {
                                // do nothing
                            } else {
                                // If getTimeInMinute gives more than 2 for the first bus, that bus
                                // gets the reminder. Otherwise the second bus is offered when
                                // there is one with a time, else the user is told no reminder is
                                // possible. Example: values 1 and 6 give the second-bus prompt; 1
                                // alone gives the refusal; 5 opens the dialog for the first bus.
                                final RealTimeBus tmpCar = connectLine.getRealTimeBuses().get(0);
                                Integer carTimeInMinute = busComingReminderManager.getTimeInMinute(tmpCar);
                                if (carTimeInMinute != null && carTimeInMinute > 2) {
                                    showComingReminderCreateDialogOrEditDialog(tmpCar, holder, bootstrapActivity);
                                } else {
                                    if (connectLine.getRealTimeBuses().size() >= 2
                                            && busComingReminderManager.getTimeInMinute(connectLine.getRealTimeBuses().get(1)) != null) {
                                        dialog = new AlertDialog.Builder(bootstrapActivity)
                                                .setMessage(R.string.first_car_is_close_try_to_set_second_car_reminder)
                                                .setPositiveButton(R.string.confirm_to_set_second_car, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        showComingReminderCreateDialogOrEditDialog(connectLine.getRealTimeBuses().get(1), holder, bootstrapActivity);
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        dialog = new AlertDialog.Builder(bootstrapActivity)
                                                .setMessage(R.string.first_car_is_close_can_not_set_reminder)
                                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        lineCollectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getCount() != 0) {
                    Object tag = ((View) v.getParent().getParent()).getTag();
                    if (tag instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) tag;
                        ConnectingLine selectedLine = null;
                        if (holder.vp.getCurrentItem() >= holder.data.size()) {
                            selectedLine = null;
                        } else {
                            selectedLine = holder.data.get(holder.vp.getCurrentItem());
                        }

                        if (selectedLine == null) {
                            return;
                        }

                        SelectableList<Scoreable> selectableList = getConnectLineListByName(selectedLine.getName());


                        // The index is the pager's page in the row's full group; the collect state
                        // flips and the pager pages are redrawn to show it.
                        ConnectingLine theLine = (ConnectingLine) selectableList.get(holder.vp.getCurrentItem());

                        boolean isCollected = FavouriteManager.getInstance().isTheLineCollected(theLine);
                        if (isCollected) {
                            FavouriteManager.getInstance().uncollectLine(theLine);
                        } else {
                            FavouriteManager.getInstance().collectLine(theLine);
                        }
                        holder.vpAdapter.notifyDataSetChanged();
                    }
                }
                Timber.e("something error in lineCollectListener");

            }
        };
    }

    /**
     * Edits the existing reminder when busComingReminderManager already reminds for the bus's
     * line, otherwise opens the create dialog.
     */
    private void showComingReminderCreateDialogOrEditDialog(RealTimeBus realTimeBus, ViewHolder holder, BootstrapActivity bootstrapActivity) {
        if (realTimeBus == null && GalbevioSettings.isDebug()) {
            Toaster.showShort(bootstrapActivity, "no real time bus binded");
        } else {
            boolean isUnderRemind = busComingReminderManager.isUnderRemind(realTimeBus.getLine());
            if (isUnderRemind) {
                busComingReminderManager.editExistComingReminder(realTimeBus, holder, bootstrapActivity);
            } else {
                busComingReminderManager.showComingReminderCreateDialog(realTimeBus, holder, bootstrapActivity);
            }
        }
    }


    /**
     * Resolves the tapped view to its row's drawer and list position, then expands or collapses
     * that drawer. The taxi toggle carries its holder on the parent; transit and event pagers
     * carry theirs on the grandparent.
     */
    private void toggleView(View view) {
        View hiddenToolBar = null;
        int position = -1;
        if (view.getId() == R.id.taxi_layout && view.getParent() instanceof View
                && ((View) view.getParent()).getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) ((View) view.getParent()).getTag();
            hiddenToolBar = holder.funcDrawer;
            position = holder.position;
        } else if (view != null && view.getParent() instanceof View
                && ((View) view.getParent().getParent()).getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) ((View) view.getParent().getParent()).getTag();
            hiddenToolBar = holder.funcDrawer;
            position = holder.position;
        } else if (view != null && view.getParent() instanceof View
                && ((View) view.getParent().getParent()).getTag() instanceof CellViewHolder) {
            CellViewHolder holder = (CellViewHolder) ((View) view.getParent().getParent()).getTag();
            hiddenToolBar = holder.funcDrawer;
            // An event row with no data or a page past its data does nothing.
            if (GalbevioUtils.isEmpty(holder.data) || holder.vp.getCurrentItem() >= holder.data.size()) {
                return;
            }
            EventCell selectedItem = holder.data.get(holder.vp.getCurrentItem());
            // A non-expandable event cell acts as a link: a URL outlet opens in the web view and
            // the drawer never toggles.
            if ("false".equals(selectedItem.getExpandable())) {
                if (ValidationUtils.isUrl(selectedItem.getOutlet())) {
                    Intent i = new Intent(mActivity, WebviewActivity.class);
                    i.putExtra("URL_FLAG", selectedItem.getOutlet());
                    mActivity.startActivity(i);
                }
                return;
            }

            position = holder.position;
        } else {
            Timber.e("toggleView error " + view.toString());
            return;
        }

        Animation currentAnimation = hiddenToolBar.getAnimation();

        // While the drawer is still animating, the tap is replayed when the animation ends, so a
        // toggle never cuts a running animation short.
        if (currentAnimation != null && currentAnimation.hasStarted()
                && !currentAnimation.hasEnded()) {

            final View finalView = view;

            currentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toggleView(finalView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return;
        }
        // Drops the finished animation so the next tap does not see it as running.
        hiddenToolBar.setAnimation(null);

        // EXPAND means the drawer is hidden and will expand; COLLAPSE means it is shown and will
        // collapse.
        int type = hiddenToolBar.getVisibility() == View.VISIBLE ? ExpandCollapseAnimation.COLLAPSE : ExpandCollapseAnimation.EXPAND;

        // The bit is set before the animation starts, so a rebind during the animation already
        // sees the target state.
        if (type == ExpandCollapseAnimation.EXPAND) {
            openItems.set(position, true);
        } else {
            openItems.set(position, false);
        }

        // Expanding a different row first collapses the tracked one. Example: row 2 open, tap row
        // 5: row 2 collapses and its bit clears, then lastOpen is row 5's drawer and
        // lastOpenPosition is 5. Collapsing the tracked row resets the position to -1.
        if (type == ExpandCollapseAnimation.EXPAND) {
            if (lastOpenPosition != position) {
                this.collapseLastOpen();
            }
            lastOpen = hiddenToolBar;
            lastOpenPosition = position;
        } else if (lastOpenPosition == position) {
            lastOpenPosition = -1;
        }

        animateView(hiddenToolBar, type);
    }

    public void collapseLastOpen() {
        // lastOpen may be null after recycling; the bit and position are still cleared so the row
        // is rebound closed.
        if (lastOpenPosition != -1) {
            if (lastOpen != null) {
                animateView(lastOpen, ExpandCollapseAnimation.COLLAPSE);
            }
            openItems.set(lastOpenPosition, false);
            lastOpen = null;
            lastOpenPosition = -1;
        }
    }

    @Override
    public int getCount() {
        return listViewDataScoreable.size();
    }

    /**
     * line name is the very unique tag for route
     */
    private SelectableList<Scoreable> getConnectLineListByName(String linename) {
        // Only the first element of each row is compared, and the first match in sorted row order
        // is returned; an empty name or no match gives null.
        if (!GalbevioUtils.isEmpty(linename)) {
            Iterator<SelectableList<Scoreable>> iterator = listViewDataScoreable.iterator();
            while (iterator.hasNext()) {
                SelectableList<Scoreable> list = iterator.next();
                if (!GalbevioUtils.isEmpty(list)) {
                    Scoreable scoreable = list.get(0);
                    if (scoreable instanceof ConnectingLine) {
                        ConnectingLine line = (ConnectingLine) scoreable;
                        if (linename.equals(line.getName())) {
                            return list;
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    public Object getItem(int position) {
        // Can return null: syncData adds whatever connectlistToScoreableList returns, which is
        // null for an empty group.
        return listViewDataScoreable.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        // The three branches are taxi, event, and everything else, which takes bus, metro and
        // UNKNOWN_VIEW_TYPE rows and inflates them as transit rows.
        int viewType = getItemViewType(position);
        if (viewType == TAXI_VIEW_TYPE) {
            ViewHolder holder;
            // A taxi row is only set up when first inflated; a recycled taxi view keeps its
            // listeners and drawer setup and only receives the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.line_list_taizhou_taxi, parent, false);
                convertView.findViewById(R.id.call_text).setOnClickListener(taxiItemClickListener);
                holder = createTaxiView(convertView, position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position is refreshed on every bind so toggleView marks the bit of the row's current
            // place.
            holder.position = position;
        } else if (viewType == EVENT_VIEW_TYPE) {
            CellViewHolder cellViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.line_list_event_cell, parent, false);
                // Event row setup: bind views, fix the pager height, copy the group, then attach
                // the page adapter and indicator; the page adapter gets the holder with its data
                // already filled.
                cellViewHolder = new CellViewHolder();
                ButterKnife.bind(cellViewHolder, convertView);
                bindEventCell(convertView, position);

                // fixHeight is measured once and reused by fixHeightOfViewPager as well, so all
                // pagers share one height.
                fixHeightEventViewPager(cellViewHolder);

                cellViewHolder.data.clear();
                cellViewHolder.data.addAll((SelectableList<EventCell>) getItem(position));

                PageAdapterEventCell adapter = new PageAdapterEventCell(mActivity, cellViewHolder);
                cellViewHolder.vp.setAdapter(adapter);
                cellViewHolder.pageIndicator.setViewPager(cellViewHolder.vp);
                cellViewHolder.vpAdapter = adapter;
                convertView.setTag(cellViewHolder);

            } else {
                cellViewHolder = (CellViewHolder) convertView.getTag();
                // A recycled event row refills its data and resyncs its page adapter before the
                // drawer is rebound below.
                cellViewHolder.data.clear();
                cellViewHolder.data.addAll((SelectableList<EventCell>) getItem(position));
                cellViewHolder.vpAdapter.syncData();
                cellViewHolder.vpAdapter.notifyDataSetChanged();
            }
            // The drawer shows the cell on the pager's current page, which for a recycled pager
            // need not be page 0.
            bindEventView(cellViewHolder, cellViewHolder.vp.getCurrentItem());
            cellViewHolder.position = position;
            final View itemToolbar = cellViewHolder.funcDrawer;
            // The drawer is measured before enableFor, whose first call for a position stores this
            // measured height.
            itemToolbar.measure(parent.getWidth(), parent.getHeight());
            enableFor(cellViewHolder.vp, itemToolbar, position);
            itemToolbar.requestLayout();
            return convertView;
        } else {
            ViewHolder holder;
            SelectableList<ConnectingLine> lines = (SelectableList<ConnectingLine>) getItem(position);

            // A recycled transit row refills its data and re-keys the cache to the line now on its
            // current page.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
                holder.data.clear();
                holder.position = position;
                if (lines != null) {
                    holder.data.addAll(lines);
                    holder.vpAdapter.notifyDataSetChanged();
                } else {
                    Timber.e("station out of range");
                }
                if (!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size()) {
                    ConnectingLine line = holder.data.get(holder.vp.getCurrentItem());
                    updateTransitCache(line, holder);
                }
            } else {
                // A view without a ViewHolder tag is not reused; a new row is inflated instead.
                if (convertView != null && !(convertView.getTag() instanceof ViewHolder)) {
                    Timber.e("convertView.getTag() not instanceof StepViewHolder!!! " + convertView.getTag());
                }
                holder = new ViewHolder();
                if (viewType == METRO_VIEW_TYPE) {
                    convertView = inflater.inflate(R.layout.line_list_item_metro, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.line_list_item_bus, parent, false);
                }
                ButterKnife.bind(holder, convertView);
                holder.routeDetailButton.setOnClickListener(lineDetailListener);

                holder.routeCollectButton.setOnClickListener(lineCollectListener);
                // With the reminder feature off, the remind button and its spacer are removed from
                // the layout, though the listener is still attached below.
                if (!GalbevioSettings.BusComingEnable) {
                    ViewUtils.setGone(holder.routeRemindButton, true);
                    holder.routeRemindButton.setEnabled(false);
                    holder.routeRemindButton.setClickable(false);
                    ViewUtils.setGone(holder.route_remind_space, true);
                }
                holder.routeRemindButton.setOnClickListener(lineRemindListener);
                fixHeightOfViewPager(holder);
                holder.data.clear();
                // Only with a non-null group does the row get a page adapter and its holder tag.
                if (lines != null) {
                    holder.data.addAll(lines);
                    PageAdapterInListView adapter = new PageAdapterInListView(mActivity, holder);
                    holder.vp.setAdapter(adapter);
                    holder.pageIndicator.setViewPager(holder.vp);
                    holder.vpAdapter = adapter;
                    convertView.setTag(holder);
                } else {
                    Timber.e("station out of range");
                }
                if (!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size()) {
                    ConnectingLine line = holder.data.get(holder.vp.getCurrentItem());
                    addTransitCache(line, holder);
                }
            }
            holder.position = position;
            SelectableList<Scoreable> item = (SelectableList<Scoreable>) getItem(position);
            // The line on the current page decides the colours; taxi elements and pages past the
            // group are not styled.
            Scoreable scoreable = GalbevioUtils.isEmpty(item) ? null : (holder.vp.getCurrentItem() < item.size() ? item.get(holder.vp.getCurrentItem()) : null);
            if (scoreable instanceof ConnectingLine && !(scoreable instanceof ConnectingLineTaizhouTaxi)) {
                ConnectingLine line = (ConnectingLine) scoreable;
                Timber.d("bindTransitView " + line.getName() + "@position " + position);
                bindTransitView(holder, line);
            }
            return convertView;
        }
        // Only the taxi branch reaches this return.
        return convertView;
    }

    /**
     * Collection-view remove deletes one entry holding this holder, then the holder is filed under
     * the new key. Example: H under A, rebound to line B: A is removed and B maps to H; any other
     * holder under B is dropped from the cache.
     */
    private void addTransitCache(ConnectingLine line, ViewHolder holder) {
        if (transitViewHolderCache.values().contains(holder)) {
            transitViewHolderCache.values().remove(holder);
        }
        transitViewHolderCache.put(line.getUniqueKey(), holder);


    }

    /**
     * Same bookkeeping as addTransitCache, with a log line.
     */
    private void updateTransitCache(ConnectingLine line, ViewHolder holder) {

        Timber.e("updateTransitCache " + " for unique key: " + " " + line.getName() + line.getUniqueKey());
        if (transitViewHolderCache.values().contains(holder)) {
            transitViewHolderCache.values().remove(holder);
        }
        transitViewHolderCache.put(line.getUniqueKey(), holder);

    }


    /**
     * Null when no bound row is filed under the line's unique key.
     */
    private ViewHolder findTransitCache(ConnectingLine line) {


        return transitViewHolderCache.get(line.getUniqueKey());
    }

    private void bindTransitView(ViewHolder holder, ConnectingLine line) {
        if (line != null) {
            int lineThemeColor = GalbevioSettings.getLineThemeColor(line);
            int lineTintColor = GalbevioSettings.getLineTintColor(line);
            // Colours are recomputed only when the theme colour differs from the one last applied
            // to this holder.
            if (holder.busThemeColor != lineThemeColor) {
                holder.busThemeColor = lineThemeColor;

                // The map gives values for the $line_theme_color and $line_tint_color variables
                // that the style strings may use.
                HashMap<String, String> variableColors = new HashMap<>();
                variableColors.put("$line_theme_color", GalbevioColorUtils.colorIntToColorHex(lineThemeColor));
                variableColors.put("$line_tint_color", GalbevioColorUtils.colorIntToColorHex(lineTintColor));

                Integer drawerColor = GalbevioColorUtils.parseGalbevioColor(toolbarColorConfig, variableColors);
                if (drawerColor != null) {
                    holder.funcDrawer.setBackgroundColor(drawerColor);
                }
                // The indicator style is read from config on each bind, unlike the toolbar and
                // background strings cached in the constructor.
                Integer fillColor = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("main_cell_page_indictor_tint_color"), variableColors);

                if (fillColor != null) {
                    holder.pageIndicator.setFillColor(fillColor);
                    // Unselected dots take the fill colour at alpha 127. Example: fill 0xFF3366CC
                    // gives page colour 0x7F3366CC.
                    int pageColor = Color.argb(127, Color.red(fillColor),
                            Color.green(fillColor),
                            Color.blue(fillColor));
                    holder.pageIndicator.setPageColor(pageColor);
                }
                Integer backgroundColor = GalbevioColorUtils.parseGalbevioColor(transitItemBackGroundConfig, variableColors);
                if (backgroundColor != null) {
                    holder.listItemLayout.setBackgroundColor(backgroundColor);
                }
            }
        }

        // The remind icon and drawer state are refreshed even when line is null.
        updateRemindIcon(holder);

        final View itemToolbar = holder.funcDrawer;
        itemToolbar.measure(parent.getWidth(), parent.getHeight());
        enableFor(holder.vp, itemToolbar, holder.position);
        itemToolbar.requestLayout();
    }

    private void bindEventCell(View convertView, int position) {


    }

    /**
     * taxi_layout receives both the call-dialog click listener and, through enableFor, the tap
     * listener that toggles the drawer.
     */
    private ViewHolder createTaxiView(View convertView, int position) {
        final View toggleButton = convertView.findViewById(R.id.taxi_layout);
        toggleButton.setOnClickListener(taxiItemClickListener);
        final ViewGroup itemToolbar = (ViewGroup) convertView.findViewById(R.id.func_drawer);
        itemToolbar.measure(parent.getWidth(), parent.getHeight());
        enableFor(toggleButton, itemToolbar, position);
        itemToolbar.requestLayout();
        ViewHolder holder = new ViewHolder();
        holder.funcDrawer = itemToolbar;
        convertView.setTag(holder);
        return holder;
    }


    /**
     * Enables the remind button only when a bus of the current line, preferring the cached copy,
     * has an integer time above 120; that bus gets its line set. Example: times none, 90, 150 pick
     * the 150 bus and show the button clickable at full alpha; with only 90 it is dimmed to 0.4
     * and unclickable.
     */
    private void updateRemindIcon(ViewHolder holder) {
        ConnectingLine selectedLine = null;
        if (holder.vp.getCurrentItem() >= holder.data.size()) {
            selectedLine = null;
        } else {
            selectedLine = holder.data.get(holder.vp.getCurrentItem());
        }
        // With no line on the current page the button keeps its previous state.
        if (selectedLine != null) {
            ConnectingLine connectLine = CarManager.getInstance().getCachedRealTimeBuses(selectedLine);
            if (connectLine != null) {
                selectedLine = connectLine;
            }
            RealTimeBus remindBus = null;
            if (selectedLine.getRealTimeBuses() != null) {
                for (RealTimeBus tmpCar : selectedLine.getRealTimeBuses()) {
                    if (tmpCar.hasTime() && ValidationUtils.isInteger(tmpCar.getTime())) {
                        Integer timeInteger = Integer.valueOf(tmpCar.getTime());
                        if (timeInteger > 120) {
                            tmpCar.setLine(selectedLine);
                            remindBus = tmpCar;
                            break;
                        }
                    }
                    remindBus = null;
                }
            }
            if (remindBus == null) {
                holder.routeRemindButton.setClickable(false);
                holder.routeRemindButton.setAlpha(0.4f);
            } else {
                holder.routeRemindButton.setClickable(true);
                holder.routeRemindButton.setAlpha(1f);
            }

        }
    }

    /**
     * Pager height in pixels, measured once from a sample page inflated with unspecified size,
     * then shared by every row.
     */
    Integer fixHeight = null;

    private void fixHeightEventViewPager(CellViewHolder holder) {
        if (fixHeight == null) {
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.line_info_in_list_viewpage_item_bus, holder.vp, false);
            inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fixHeight = inflate.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fixHeight);
        holder.vp.setLayoutParams(lp);
        // Called only when an event row is inflated, so each event pager gets exactly one such
        // listener.
        holder.vp.addOnPageChangeListener(new OnPageChangeListenerEvent(holder));
    }

    /**
     * Maps a line's unique key to the transit holder showing it; entries are added on bind and
     * page change and only cleared by onDestroy.
     */
    HashMap<String, ViewHolder> transitViewHolderCache = new HashMap<>();

    /**
     * Returns the current-page line of each cached holder, skipping holders whose page is past
     * their data; order follows HashMap iteration and is undefined.
     */
    public List<ConnectingLine> getLinesInScope() {
        List<ConnectingLine> result = new ArrayList<>();
        Collection<ViewHolder> values = transitViewHolderCache.values();
        for (ViewHolder holder : values) {
            if (!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size()) {
                result.add(holder.data.get(holder.vp.getCurrentItem()));
            }
        }
        return result;
    }

    /**
     * Moves the row showing the line to page selection with smooth scrolling and redraws its
     * colours and icons; a row not in the cache is only logged.
     */
    public void syncFromDetailLineInfo(ConnectingLine line, int selection) {
        ViewHolder viewHolder = findTransitCache(line);
        if (viewHolder != null) {
            // do selection
            viewHolder.vp.setCurrentItem(selection, true);
            Timber.e("notifyDataSetChanged cache hit   " + " for unique key: " + " " + line.getUniqueKey());
            bindTransitView(viewHolder, line);
        } else {
            Timber.e("notifyDataSetChanged cache missed" + " for unique key: " + " " + line.getUniqueKey());
        }
    }

    /**
     * Applies the cell at page position to the drawer shared by all pages: theme colour as
     * background, tint on the indicator, and buttons in up to four slots.
     */
    private void bindEventView(CellViewHolder holder, int position) {
        try {
            EventCell selectedItem = holder.data.get(position);
            String theme_colour = selectedItem.getTheme_colour();
            String tint_colour = selectedItem.getTint_colour();

            Integer themeColor = GalbevioColorUtils.parseGalbevioColor(theme_colour, null);
            Integer tintColour = GalbevioColorUtils.parseGalbevioColor(tint_colour, null);


            // An unparseable theme colour falls back to opaque black, a tint colour to white.
            themeColor = themeColor == null ? Color.BLACK : themeColor;
            if (tintColour == null) {
                tintColour = Color.WHITE;
            }

            if (tintColour != null) {
                Timber.e("got a event indicator fill color " + GalbevioColorUtils.colorIntToColorHex(tintColour));

                holder.pageIndicator.setFillColor(tintColour);
                int pageColor = Color.argb(127, Color.red(tintColour),
                        Color.green(tintColour),
                        Color.blue(tintColour));
                holder.pageIndicator.setPageColor(pageColor);

            }

            List<EventButton> buttons = selectedItem.getButtons();

            holder.funcDrawer.setBackgroundColor(themeColor);

            // Tags are cleared first so a slot hidden for this cell cannot keep the previous
            // cell's button.
            holder.buttonLayout1.setTag(null);
            holder.buttonLayout2.setTag(null);
            holder.buttonLayout3.setTag(null);
            holder.buttonLayout4.setTag(null);

            // Slots fill in order; slots beyond the button count, and their spacers, are gone.
            // Example: three buttons show slots 1 to 3 and hide slot 4 and spacer 4; buttons past
            // the fourth are not shown.
            if (buttons.size() >= 1) {
                ViewUtils.setGone(holder.buttonLayout1, false);
                ViewUtils.setGone(holder.buttonSpace1, false);

                EventButton eventButton = buttons.get(0);
                holder.buttonLayout1.setTag(eventButton);
                holder.buttonLayout1.setOnClickListener(eventButtonOnLickListener);

                drawSingleOutletButtonOfEvent(eventButton, holder.buttonImage1, holder.buttonText1);


            } else {
                ViewUtils.setGone(holder.buttonLayout1, true);
                ViewUtils.setGone(holder.buttonSpace1, true);

            }
            if (buttons.size() >= 2) {
                EventButton eventButton = buttons.get(1);
                holder.buttonLayout2.setTag(eventButton);
                holder.buttonLayout2.setOnClickListener(eventButtonOnLickListener);
                drawSingleOutletButtonOfEvent(eventButton, holder.buttonImage2, holder.buttonText2);

                ViewUtils.setGone(holder.buttonLayout2, false);
                ViewUtils.setGone(holder.buttonSpace2, false);
            } else {
                ViewUtils.setGone(holder.buttonLayout2, true);
                ViewUtils.setGone(holder.buttonSpace2, true);
            }


            if (buttons.size() >= 3) {
                EventButton eventButton = buttons.get(2);
                holder.buttonLayout3.setTag(eventButton);
                holder.buttonLayout3.setOnClickListener(eventButtonOnLickListener);
                drawSingleOutletButtonOfEvent(eventButton, holder.buttonImage3, holder.buttonText3);

                ViewUtils.setGone(holder.buttonLayout3, false);
                ViewUtils.setGone(holder.buttonSpace3, false);
            } else {
                ViewUtils.setGone(holder.buttonLayout3, true);
                ViewUtils.setGone(holder.buttonSpace3, true);
            }
            if (buttons.size() >= 4) {
                EventButton eventButton = buttons.get(3);
                holder.buttonLayout4.setTag(eventButton);
                holder.buttonLayout4.setOnClickListener(eventButtonOnLickListener);
                drawSingleOutletButtonOfEvent(eventButton, holder.buttonImage4, holder.buttonText4);


                ViewUtils.setGone(holder.buttonLayout4, false);
                ViewUtils.setGone(holder.buttonSpace4, false);
            } else {
                ViewUtils.setGone(holder.buttonLayout4, true);
                ViewUtils.setGone(holder.buttonSpace4, true);
            }
        } catch (IndexOutOfBoundsException indexE) {
            // An index past the data or a null field stops binding here, keeping whatever was
            // already applied.
            indexE.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();

        }


    }

    private void drawSingleOutletButtonOfEvent(EventButton eventButton, ImageView buttonImage, TextView buttonText) {
        if (eventButton != null && buttonImage != null) {
            String iconUrl = eventButton.getIcon();
            if (ValidationUtils.isUrl(iconUrl)) {
                int index = iconUrl.lastIndexOf(".");
                if (index >= 0) {
                    String imageUrl = iconUrl.substring(0, index) + "@3x" + iconUrl.substring(index);
                    loadImageToTextViewBackground(imageUrl, buttonImage);
                    ViewUtils.setGone(buttonImage, false);
                    ViewUtils.setGone(buttonText, true);
                }
            } else if (!GalbevioUtils.isEmpty(eventButton.getName())) {
                String name = eventButton.getName();
                buttonText.setText(name);
                ViewUtils.setGone(buttonImage, true);
                ViewUtils.setGone(buttonText, false);
            } else {
                Timber.e("unexpected data in event cell button");
            }


        }
    }

    private void loadImageToTextViewBackground(final String imageUrl, final ImageView buttonImage) {
        // The tag marks which download the view waits for, so a late result for an older URL is
        // discarded in onSuccess.
        buttonImage.setTag(imageUrl);
        SafeAsyncTask task = new SafeAsyncTask() {

            @Override
            public Object call() throws Exception {
                return FileUtils.saveImageFile(imageUrl);
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                // A button rebound meanwhile to another icon keeps that icon.
                if (o instanceof String && imageUrl.equals(buttonImage.getTag())) {
                    String filepath = (String) o;
                    buttonImage.setImageDrawable(new BitmapDrawable(filepath));

                }


            }
        };
        task.execute();

    }

    /**
     * Sets the shared pager height and replaces all page listeners with one that tracks selection;
     * getView calls this before attaching the indicator.
     */
    private void fixHeightOfViewPager(final ViewHolder holder) {
        if (fixHeight == null) {
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.line_info_in_list_viewpage_item, holder.vp, false);
            inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fixHeight = inflate.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fixHeight);
        holder.vp.setLayoutParams(lp);
        holder.vp.clearOnPageChangeListeners();
        holder.vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                {
                    // When the selected line has no realtime buses but the cache has some, the
                    // pages are redrawn to pick them up.
                    ConnectingLine originLine = holder.data.get(position);
                    if (GalbevioUtils.isEmpty(originLine.getRealTimeBuses())) {
                        ConnectingLine connectLine = CarManager.getInstance().getCachedRealTimeBuses(originLine);
                        if (connectLine != null && !GalbevioUtils.isEmpty(connectLine.getRealTimeBuses())) {
                            Timber.d(connectLine.getName() + connectLine.getUniqueKey() + " has new realtime data, start to notify ");
                            holder.vpAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Then the selection is stored in the group, the remind button refreshed and the
                // cache re-keyed to the visible line.
                holder.data.setSelectPosition(position);
                updateRemindIcon(holder);
                updateTransitCache(holder.data.get(holder.vp.getCurrentItem()), holder);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * True while a position is marked open, even if its view has been recycled.
     */
    public boolean isAnyItemExpanded() {
        return lastOpenPosition != -1;
    }

    private void enableFor(final View button, final View hiddenToolBar, final int position) {
        // If this view was the tracked drawer but now shows another position it stops being
        // tracked; if this position is the open one, this view becomes lastOpen.
        if (hiddenToolBar == lastOpen && position != lastOpenPosition) {
            lastOpen = null;
        }

        if (position == lastOpenPosition) {
            lastOpen = hiddenToolBar;
        }
        // The height is stored only the first time a position is seen; both branches then restore
        // visibility and margin.
        int height = viewHeights.get(position, -1);
        if (height == -1) {
            viewHeights.put(position, hiddenToolBar.getMeasuredHeight());
            updateExpandable(hiddenToolBar, position);
        } else {
            updateExpandable(hiddenToolBar, position);
        }
        // The shared touch listener routes single taps on the button to toggleView.
        button.setOnTouchListener(onTouchListener);
    }

    /**
     * Holder for transit rows and for the taxi row; the taxi row sets only funcDrawer and
     * position.
     */
    public static final class ViewHolder implements Serializable {
        /**
         * Theme colour last applied by bindTransitView, -1 before the first.
         */
        public int busThemeColor = -1;
        @Bind(R.id.vp_pages)
        public ViewPager vp;
        @Bind(R.id.circle_page_indicator)
        public CirclePageIndicator pageIndicator;
        @Bind(R.id.func_drawer)
        public ViewGroup funcDrawer;
        @Bind(R.id.route_detail_button)
        public ImageView routeDetailButton;
        @Bind(R.id.route_remind_button)
        public ImageView routeRemindButton;
        @Bind(R.id.route_remind_space)
        public View route_remind_space;
        @Bind(R.id.route_collect_button)
        public ImageView routeCollectButton;
        @Bind(R.id.list_item_layout_home_page)
        public ViewGroup listItemLayout;
        public PageAdapterInListView vpAdapter;
        /**
         * Copy of the row's group, refilled on each bind; the page adapter and listeners read it.
         */
        public SelectableList<ConnectingLine> data = new SelectableList<ConnectingLine>();
        /**
         * List position the holder currently shows; -1 until bound.
         */
        public int position = -1;

    }

    /**
     * Holder for event rows; its single drawer is rebound to whichever cell page is selected.
     */
    public static final class CellViewHolder implements Serializable {
        @Bind(R.id.vp_pages)
        public ViewPager vp;

        @Bind(R.id.circle_page_indicator)
        public CirclePageIndicator pageIndicator;
        @Bind(R.id.func_drawer)
        public ViewGroup funcDrawer;

        @Bind(R.id.button_text_1)
        public TextView buttonText1;
        @Bind(R.id.button_image_1)
        public ImageView buttonImage1;
        @Bind(R.id.button_layout_1)
        public ViewGroup buttonLayout1;

        @Bind(R.id.button_text_2)
        public TextView buttonText2;
        @Bind(R.id.button_image_2)
        public ImageView buttonImage2;
        @Bind(R.id.button_layout_2)
        public ViewGroup buttonLayout2;


        @Bind(R.id.button_text_3)
        public TextView buttonText3;
        @Bind(R.id.button_image_3)
        public ImageView buttonImage3;
        @Bind(R.id.button_layout_3)
        public ViewGroup buttonLayout3;


        @Bind(R.id.button_text_4)
        public TextView buttonText4;
        @Bind(R.id.button_image_4)
        public ImageView buttonImage4;
        @Bind(R.id.button_layout_4)
        public ViewGroup buttonLayout4;

        @Bind(R.id.button_space1)
        public View buttonSpace1;
        @Bind(R.id.button_space2)
        public View buttonSpace2;
        @Bind(R.id.button_space3)
        public View buttonSpace3;
        @Bind(R.id.button_space4)
        public View buttonSpace4;


        @Bind(R.id.list_item_layout_home_page)
        public ViewGroup listItemLayout;

        public PageAdapterEventCell vpAdapter;
        public SelectableList<EventCell> data = new SelectableList<EventCell>();
        public int position = -1;

    }

    /**
     * Builds the listeners before anything else uses them, reads the toolbar and background style
     * strings once, and registers a local broadcast receiver that onDestroy must unregister.
     */
    public LineListAdapter(final MapActivity activity, HomePageActivity.LineListDataWrapper wrapper) {
        this.inflater = LayoutInflater.from(activity);
        this.mActivity = activity;


        this.dataWrapper = wrapper;
        initClickListeners();

        toolbarColorConfig = ICityConfigManager.getInstance().getStyles().get("main_cell_toolbar_color");
        transitItemBackGroundConfig = ICityConfigManager.getInstance().getStyles().get("transit_cell_background_color");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A refresh naming a ConnectingLine redraws only that line's row; any other
                // refresh rebuilds the whole list at once, skipping the throttle in
                // notifyDataSetChanged.
                if (intent.getAction().equals(REFRESH_LINE_LIST_UI_ACTION)) {
                    if (intent.hasExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG)
                            && intent.getSerializableExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG) instanceof ConnectingLine) {
                        ConnectingLine line = (ConnectingLine) intent.getSerializableExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG);
                        Timber.e("got a explicit refresh ui intent " + line.getName());
                        notifyDataSetChanged(line);
                    } else {
                        Timber.e("got a dim refresh ui intent");
                        notifyDataSetChangedImmediate();
                    }


                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(REFRESH_LINE_LIST_UI_ACTION);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, intentFilter);
        busComingReminderManager = BusComingReminderManager.getInstance();
    }

    String toolbarColorConfig;
    String transitItemBackGroundConfig;
    SafeAsyncTask delayNotifyDataSetChangedTask;
    /**
     * Last dialog any listener showed; onDestroy dismisses only this one.
     */
    Dialog dialog;

    /**
     * Milliseconds used both as the delay of the deferred refresh and as the window in which
     * refreshes are deferred.
     */
    private static final int ANIM_DURATION_TOTAL = 500;
    /**
     * Time of the last immediate refresh, from elapsedRealtime.
     */
    Long lastNotifyTime = null;

    /**
     * Row count at the last immediate refresh; a different current count forces an immediate
     * refresh.
     */
    Integer lastNotifyCount = null;

    /**
     * Number of immediate refreshes so far; the first two bypass the deferral.
     */
    private int notifyCount = 0;

    @Override
    public int getViewTypeCount() {

        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the type from the group's first element; the taxi check comes before the
        // ConnectingLine check. A null or empty group, an unrecognised element or an exception
        // during the check give UNKNOWN_VIEW_TYPE, which getView draws as a bus row.
        Collection connectingLines = (Collection) getItem(position);
        try {
            if (!GalbevioUtils.isEmpty(connectingLines)) {
                Object first = connectingLines.iterator().next();
                if (first instanceof ConnectingLineTaizhouTaxi) {
                    return TAXI_VIEW_TYPE;
                } else if (first instanceof ConnectingLine) {
                    ConnectingLine line = (ConnectingLine) first;
                    // Bus versus metro is decided by CarManager for the first line only.
                    return CarManager.getInstance().isMetro(line) ? METRO_VIEW_TYPE : BUS_VIEW_TYPE;
                } else if (first instanceof EventCell) {
                    return EVENT_VIEW_TYPE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return UNKNOWN_VIEW_TYPE;
    }

    /**
     * Redraws only the cached row showing the line, both colours and pages; does nothing when no
     * row shows it.
     */
    public void notifyDataSetChanged(ConnectingLine line) {
        ViewHolder viewHolder = findTransitCache(line);
        if (viewHolder != null) {
            bindTransitView(viewHolder, line);
            viewHolder.vpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // A changed row count refreshes at once. With an unchanged count the first two refreshes
        // run at once; later, a call within 500 ms of the last refresh starts the deferred task,
        // which sleeps 500 ms and then refreshes, and calls while it runs are dropped. Example:
        // refreshes at 0 and 100 ms, call at 300 ms: 200 < 500, so the refresh comes near 800 ms,
        // and a call at 400 ms is ignored.
        final long now = SystemClock.elapsedRealtime();

        if (lastNotifyCount == null) {
            lastNotifyCount = getCount();
        }

        if (lastNotifyCount != getCount()) {
            notifyDataSetChangedImmediate();
        } else {
            if (delayNotifyDataSetChangedTask == null) {
                delayNotifyDataSetChangedTask = new SafeAsyncTask() {
                    @Override
                    public Object call() throws Exception {
                        Thread.sleep(ANIM_DURATION_TOTAL);
                        return null;
                    }

                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        super.onSuccess(o);
                        notifyDataSetChangedImmediate();
                    }
                };
            }

            if (notifyCount < 2) {
                notifyDataSetChangedImmediate();
            } else if (!delayNotifyDataSetChangedTask.isRunning()) {
                if (lastNotifyTime == null) {
                    lastNotifyTime = now;
                }
                if (now - lastNotifyTime < ANIM_DURATION_TOTAL) {
                    delayNotifyDataSetChangedTask.execute();
                } else {
                    notifyDataSetChangedImmediate();
                }
            }
        }
    }

    /**
     * The only path that rebuilds the rows: records count, time and refresh number, runs syncData,
     * then lets the ListView redraw.
     */
    public void notifyDataSetChangedImmediate() {
        final long now = SystemClock.elapsedRealtime();
        lastNotifyCount = getCount();
        lastNotifyTime = now;
        notifyCount++;
        syncData();
        super.notifyDataSetChanged();
    }

    /**
     * Rows follow mLines key order, then one event row, and are sorted by the first element's
     * score, highest first; Collections.sort is stable, so equal scores keep that order. Example:
     * scores 3, 7, 3 become 7, 3, 3. Groups the isEmpty helper reports empty score 0.
     */
    private void syncData() {
        listViewDataScoreable.clear();
        if (!dataWrapper.mLines.isEmpty()) {
            Iterator<String> keyItr = dataWrapper.mLines.keySet().iterator();
            while (keyItr.hasNext()) {
                SelectableList<ConnectingLine> connectingLines = dataWrapper.mLines.get(keyItr.next());
                SelectableList<Scoreable> scoreables = connectlistToScoreableList(connectingLines);
                listViewDataScoreable.add(scoreables);
            }
        }
        if (!dataWrapper.eventCells.isEmpty()) {
            listViewDataScoreable.add(connectlistToScoreableList(dataWrapper.eventCells));
        }

        Collections.sort(listViewDataScoreable, new Comparator<SelectableList<Scoreable>>() {

            @Override
            public int compare(SelectableList<Scoreable> lhs, SelectableList<Scoreable> rhs) {

                int lhsScore = GalbevioUtils.isEmpty(lhs) ? 0 : lhs.get(0).getCompareScore();
                int rhsScore = GalbevioUtils.isEmpty(rhs) ? 0 : rhs.get(0).getCompareScore();

                return rhsScore - lhsScore;
            }

            @Override
            public boolean equals(Object object) {
                return super.equals(object);
            }
        });
    }

    /**
     * Copies the elements and the selection index. Returns null for input that GalbevioUtils.isEmpty
     * reports empty.
     */
    public static SelectableList<Scoreable> connectlistToScoreableList(SelectableList<? extends Scoreable> connectingLines) {
        // Adds the same element references, so a change to an element shows in both lists.
        SelectableList<Scoreable> result = null;
        if (GalbevioUtils.isEmpty(connectingLines)) {
            result = null;
        } else {
            result = new SelectableList<Scoreable>(connectingLines.size());
            for (Scoreable line : connectingLines) {
                result.add(line);
            }
            result.setSelectPosition(connectingLines.getSelectPosition());
        }

        return result;
    }

    public static SelectableList<EventCell> scoreableListToCelllist(SelectableList<Scoreable> connectingLines) {
        // Keeps only EventCell elements; the selection index is copied as it was, not recomputed
        // for the filtered list.
        SelectableList<EventCell> result = null;
        if (GalbevioUtils.isEmpty(connectingLines)) {
            result = null;
        } else {
            result = new SelectableList<EventCell>(connectingLines.size());
            for (Scoreable line : connectingLines) {
                if (line instanceof EventCell) {
                    result.add((EventCell) line);
                }
            }
            result.setSelectPosition(connectingLines.getSelectPosition());
        }

        return result;
    }

    public static SelectableList<ConnectingLine> scoreableListToConnectlist(SelectableList<Scoreable> connectingLines) {
        // Same as scoreableListToCelllist but keeps ConnectingLine elements.
        SelectableList<ConnectingLine> result = null;
        if (GalbevioUtils.isEmpty(connectingLines)) {
            result = null;
        } else {
            result = new SelectableList<ConnectingLine>(connectingLines.size());
            for (Scoreable line : connectingLines) {
                if (line instanceof ConnectingLine) {
                    result.add((ConnectingLine) line);
                }
            }
            result.setSelectPosition(connectingLines.getSelectPosition());
        }

        return result;
    }

    /**
     * Turns a completed single tap on any row's toggle view into toggleView for the view last
     * touched.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleView(lastTouchedView);
            return true;
        }
    }

    private void updateExpandable(final View target, final int position) {

        // The cast requires the drawer's parent to be a LinearLayout. Example: an open row gets
        // margin 0; a closed row with stored height 120 px gets bottomMargin -120.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
        if (openItems.get(position)) {
            target.setVisibility(View.VISIBLE);

            params.bottomMargin = 0;
        } else {
            target.setVisibility(View.GONE);

            params.bottomMargin = 0 - viewHeights.get(position);
        }
    }

    /**
     * After an expand, the list scrolls by the drawer's bottom within its parent when the drawer
     * is not visible at all or its visible part ends exactly at the list's bottom edge.
     */
    private void animateView(final View target, final int type) {
        Animation anim = new ExpandCollapseAnimation(target, type);
        anim.setDuration(getAnimationDuration());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (type == ExpandCollapseAnimation.EXPAND && parent instanceof ListView) { //The menu is showing
                    ListView listView = (ListView) parent;
                    int movement = target.getBottom();

                    Rect outRect = new Rect();
                    boolean success = target.getGlobalVisibleRect(outRect);
                    Rect listOut = new Rect();
                    listView.getGlobalVisibleRect(listOut);
                    if (!success) { //It's not visible
                        listView.smoothScrollBy(movement, listAnimationDuration);
                    } else if (listOut.bottom == outRect.bottom) {
                        listView.smoothScrollBy(movement, listAnimationDuration);
                    }
                }
            }
        });
        target.startAnimation(anim);
    }


    /**
     * Unregisters the receiver, empties the holder cache and dismisses the last dialog; a second
     * call finds the receiver null and skips it.
     */
    public void onDestroy() {
        if (mActivity != null) {
            if (mReceiver != null) {
                LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
        if (transitViewHolderCache != null) {
            transitViewHolderCache.clear();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
