/*
 * Shows a swipeable set of pages, one for each ConnectingLine in the data list of a
 * LineListAdapter.ViewHolder, with the line's name, terminal, station and real-time arrival
 * labels. instantiateItem first copies any cached real-time buses from CarManager onto the line.
 * It then takes a page holder from an array kept in the container's tag, or inflates a metro or
 * bus layout, and bindView applies config-driven colors and fills every label. Style strings are
 * read once at construction, while favourite, reminder and loading state are queried on every
 * bind.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class PageAdapterInListView extends PagerAdapter {

    private final LayoutInflater layoutInflater;
    /**
     * Row holder of the outer list; its data list is the page source, and getCount treats a null
     * holder or null list as zero pages.
     */
    private final LineListAdapter.ViewHolder mHolder;

    /**
     * Style strings read once here, so config changes made after construction do not reach this
     * adapter; bindView resolves their line-color placeholders for each page.
     */
    private final String transit_cell_background_color;
    private final String transit_cell_logo_background_color;
    private final String transit_cell_logo_tint_color;
    private final String main_cell_tint_color;

    public PageAdapterInListView(Activity activity, LineListAdapter.ViewHolder holder) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.mHolder = holder;

        this.transit_cell_background_color = ICityConfigManager.getInstance().getStyles().get("transit_cell_background_color");
        this.transit_cell_logo_background_color = ICityConfigManager.getInstance().getStyles().get("transit_cell_logo_background_color");
        this.transit_cell_logo_tint_color = ICityConfigManager.getInstance().getStyles().get("transit_cell_logo_tint_color");
        this.main_cell_tint_color = ICityConfigManager.getInstance().getStyles().get("main_cell_tint_color");
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page's root view as its key, so identity comparison is
        // enough.
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The position indexes straight into the holder's list, whose size getCount reports.
        ConnectingLine line = mHolder.data.get(position);


        // -------------------------
        //
        //      CACHED CAR INFO
        //
        // -------------------------
        // find cached realtime bus info
        ConnectingLine cachedline = CarManager.getInstance().getCachedRealTimeBuses(line);
        // Only a non-null cached list replaces the line's buses. The ConnectingLine object itself
        // is modified, so anything else holding it sees the cached buses too.
        if (cachedline != null && cachedline.getRealTimeBuses() != null) {
            line.setRealTimeBuses(cachedline.getRealTimeBuses());
        }


        // -------------------------
        //
        //      VIEW POOL
        //
        // -------------------------
        // init view pool
        if (container.getTag() == null || !(container.getTag() instanceof ViewHolder[])) {
            // The pool lives on the container itself and has four slots indexed by page position;
            // any other tag already on the container is replaced.
            container.setTag(new ViewHolder[4]);
        }

        ViewHolder[] holders = (ViewHolder[]) container.getTag();
        // An occupied slot skips inflation and reuses its views, while an empty slot leads to a
        // new holder below.
        ViewHolder holder = holders[position];

        // create/re-bind view
        if (holder == null) {
            holder = new ViewHolder();

            View view;
            // The layout type is chosen only when a holder is created, from CarManager.isMetro.
            if (CarManager.getInstance().isMetro(line)) {
                view = layoutInflater.inflate(R.layout.line_info_in_list_viewpage_item_metro, container, false);
            } else {
                view = layoutInflater.inflate(R.layout.line_info_in_list_viewpage_item_bus, container, false);
            }
            holder.inflatedLayout = view;
            // Fills the holder's @Bind fields through
            // PageAdapterInListView$ViewHolder$$ViewBinder, so every bound id must exist in both
            // the metro and the bus layout or binding fails.
            ButterKnife.bind(holder, view);
        }

        holder.line = line;

        // bind fields
        bindView(holder, line);

        // add to layout
        container.addView(holder.inflatedLayout);

        // set viewholder as tag
        holder.inflatedLayout.setTag(holder);

        // The root view serves as the page key and, through its tag, leads back to its holder.
        return holder.inflatedLayout;
    }

    /**
     * Each style step runs only when its color parses to non-null. On a reused holder, a color
     * that does not parse leaves the previous page's color in place.
     */
    private void bindView(ViewHolder holder, ConnectingLine connectingLine) {

        holder.line = connectingLine;

        int lineThemeColor = GalbevioSettings.getLineThemeColor(connectingLine);
        int lineTintColor = GalbevioSettings.getLineTintColor(connectingLine);

        // Placeholder map handed to every parse, so a style string can refer to the line's own
        // theme and tint colors, given as hex text.
        HashMap<String, String> variableColors = new HashMap<>();
        variableColors.put("$line_theme_color", GalbevioColorUtils.colorIntToColorHex(lineThemeColor));
        variableColors.put("$line_tint_color", GalbevioColorUtils.colorIntToColorHex(lineTintColor));


        // -------------------------
        //
        //      MAIN CELL BACKGROUND COLOR
        //
        // -------------------------
        Integer backgroundColor = GalbevioColorUtils.parseGalbevioColor(transit_cell_background_color ,variableColors);
        if (backgroundColor != null) {
            holder.inflatedLayout.setBackgroundColor(backgroundColor);
        }




        // -------------------------
        //
        //      LOGO COLOR FILTER
        //
        // -------------------------
        Integer logoFillColor = GalbevioColorUtils.parseGalbevioColor(transit_cell_logo_background_color, variableColors);
        Integer logoTintColor = GalbevioColorUtils.parseGalbevioColor(transit_cell_logo_tint_color, variableColors);
        if (logoFillColor != null) {
            // this is filled
            holder.lineLogoIcon.setFillColor(logoFillColor);
        }
        if (logoTintColor != null) {
            // MULTIPLY scales each logo pixel by the tint, so white areas take the tint exactly
            // and black areas stay black.
            ColorFilter cf = new PorterDuffColorFilter(logoTintColor, PorterDuff.Mode.MULTIPLY);
            holder.lineLogoIcon.setColorFilter(cf);

        }

        Integer textTintColor = GalbevioColorUtils.parseGalbevioColor(main_cell_tint_color, variableColors);
        // One tint covers the name, terminal and station labels, both arrow icons, both time
        // labels and the distance, while the plate text keeps its layout color.
        if (textTintColor != null) {
            holder.lineNameText.setTextColor(textTintColor);
            holder.terminalPreIcon.setColorFilter(textTintColor);
            holder.terminalPreText.setTextColor(textTintColor);
            holder.terminalText.setTextColor(textTintColor);
            holder.currentPreIcon.setColorFilter(textTintColor);
            holder.currentPreText.setTextColor(textTintColor);
            holder.currentStationText.setTextColor(textTintColor);
            holder.firstCarTimeText.setTextColor(textTintColor);
            holder.secondCarTimeText.setTextColor(textTintColor);
            holder.distanceText.setTextColor(textTintColor);
        }





        // -------------------------
        //
        //      LINE DETAIL
        //
        // -------------------------
        holder.lineNameText.setText(connectingLine.getName());
        holder.terminalText.setText(connectingLine.getTerminal());
        holder.currentStationText.setText(connectingLine.getStation().getName());

        // bus plate and distance only in debug mode
        if (GalbevioSettings.isDebug()) {
            // Plate and distance are visible only in debug mode. The distance text is still filled
            // below in either mode, with the (int) cast dropping any fraction, so 12.9 shows as
            // 12.
            ViewUtils.setGone(holder.busPlateText, false);
            ViewUtils.setGone(holder.distanceText, false);
        } else {
            ViewUtils.setGone(holder.busPlateText, true);
            ViewUtils.setGone(holder.distanceText, true);
        }

        List<RealTimeBus> cars = connectingLine.getRealTimeBuses();

        // set bus plate
        if (GalbevioSettings.isDebug()) {
            // Example: no cars gives "no car", one car gives its plate, and cars with plates A and
            // B give "A B;". Only the first two cars are ever listed.
            String plates = "";
            if (GalbevioUtils.isEmpty(cars)) {
                plates = "no car";
            } else if (cars.size() == 1) {
                plates = cars.get(0).getPlate();
            } else if (cars.size() >= 2) {
                plates = cars.get(0).getPlate()+" "+cars.get(1).getPlate()+";";
            }
            holder.busPlateText.setText(plates);
        }

        // set distance
        holder.distanceText.setText(String.valueOf((int)connectingLine.getDistanceToCenter()));





        // -------------------------
        //
        //      REAL TIME INFO
        //
        // -------------------------
        boolean isRunning = connectingLine.isRunning();
        // Two label styles from config, the first for the next car and the second for the one
        // after it, each passed to RealTimeBus.getDisplay.
        String timeFormat = ICityConfigManager.getInstance().getHomepageRealtimeLabelStyle();
        String timeFormat2nd = ICityConfigManager.getInstance().getHomepageRealtime2ndLabelStyle();
        // The not-running label appears only when there are no cars and the line is not running;
        // any car data takes precedence over isRunning.
        if ((cars == null || cars.isEmpty()) && !isRunning) {  // not running
            // 未运营
            holder.firstCarTimeText.setText(ConnectingLine.NOT_RUNNING);
            ViewUtils.setGone(holder.secondCarTimeText, true);
            ViewUtils.setGone(holder.firstCarTimeLoading, true);
        } else {        // has cars info or running

            if (cars == null || cars.isEmpty() ) { // no real time car info

                // Without car data, the load status decides what happens. NOT_START sends a fetch
                // broadcast and changes no view, and LOADING swaps the time label for the spinner.
                // LOADED changes nothing, so the first label keeps whatever it showed before.
                CarManager.LoadingStatus realTimeLoadStatus = CarManager.getInstance().getRealTimeLoadStatus(connectingLine);

                if (realTimeLoadStatus == CarManager.LoadingStatus.NOT_START) {   // 初始加载状态
                    CarManager.getInstance().sendFetchLineBroadcast(connectingLine);
                } else if (realTimeLoadStatus == CarManager.LoadingStatus.LOADING) { // 加载中
                    ViewUtils.setGone(holder.firstCarTimeLoading, false);
                    ViewUtils.setGone(holder.firstCarTimeText, true);
                } else if (realTimeLoadStatus == CarManager.LoadingStatus.LOADED) {  // 加载完了但是就是没有数据
                }

                ViewUtils.setGone(holder.secondCarTimeText, true);
            } else {    // have car info
                // 第一次
                ViewUtils.setGone(holder.firstCarTimeLoading, true);
                // The first car is rendered with the first-car style, and the spinner is hidden
                // because data exists.
                holder.firstCarTimeText.setText(cars.get(0).getDisplay(timeFormat));

                // 第二次
                if(cars.size() >= 2) {
                    // A second car without a time leaves the second label's text and visibility
                    // untouched.
                    if (cars.get(1).hasTime()) {
                        holder.secondCarTimeText.setText(cars.get(1).getDisplay(timeFormat2nd));
                        ViewUtils.setGone(holder.secondCarTimeText, false);
                    }
                } else {
                    ViewUtils.setGone(holder.secondCarTimeText, true);
                }



            }
        }






        // -------------------------
        //
        //      COLLECT ICON
        //
        // -------------------------
        boolean isCollected = FavouriteManager.getInstance().isTheLineCollected(connectingLine);
        // The favourite mark is re-queried from FavouriteManager on every bind, so the rebuild
        // after a favourites change updates it.
        if(isCollected) {
            ViewUtils.setGone(holder.collectedIcon, false);
        } else {
            ViewUtils.setGone(holder.collectedIcon, true);
        }





        // -------------------------
        //
        //      REMINDER ICON
        //
        // -------------------------
        boolean isRemind = BusComingReminderManager.getInstance().isUnderRemind(connectingLine);
        // The reminder icon likewise follows BusComingReminderManager on every bind.
        if (isRemind) {
            ViewUtils.setGone(holder.reminderIcon, false);
        } else {
            ViewUtils.setGone(holder.reminderIcon, true);
        }




    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view, and its holder stays reachable through the view's tag.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return mHolder != null && mHolder.data != null ? mHolder.data.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged, so each page is rebound with fresh data.
        return POSITION_NONE;
    }

    public static class ViewHolder {

        public View inflatedLayout;
        public ConnectingLine line;

        @Bind(R.id.lineNameText)
        TextView lineNameText;
        /**
         * A CircleImageView, so that bindView can set a fill color behind the line logo as well as
         * tint it.
         */
        @Bind(R.id.real_time_icon)
        CircleImageView lineLogoIcon;
        @Bind(R.id.terminal_pre_icon)
        ImageView terminalPreIcon;
        @Bind(R.id.terminal_pre_text)
        TextView terminalPreText;
        @Bind(R.id.terminal_text)
        TextView terminalText;
        @Bind(R.id.current_pre_icon)
        ImageView currentPreIcon;
        @Bind(R.id.current_pre_text)
        TextView currentPreText;
        @Bind(R.id.current_text)
        TextView currentStationText;
        @Bind(R.id.bus_plate_text)
        TextView busPlateText;
        @Bind(R.id.distance_text)
        TextView distanceText;
        @Bind(R.id.first_car_time)
        TextView firstCarTimeText;
        @Bind(R.id.first_car_time_loading)
        ProgressBar firstCarTimeLoading;
        @Bind(R.id.second_car_time)
        TextView secondCarTimeText;
        @Bind(R.id.collect_icon)
        public ImageView collectedIcon;
        @Bind(R.id.reminder_icon)
        public ImageView reminderIcon;

    }
}
