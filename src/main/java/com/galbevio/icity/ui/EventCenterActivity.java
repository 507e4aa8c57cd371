/*
 * Lists campaign events around a map centre point passed in the intent and opens a detail dialog
 * for a tapped event. Only when the LAST_CENTER_POINT_TAG extra is present does onCreate attach
 * the adapter and start fetchEventDetails. That method queries bootstrapService in the background
 * with the current city, the centre point, the stored search radius and the identification,
 * filters the result and copies it into the list the adapter shares. While that list is empty the
 * adapter shows a single placeholder row. Otherwise each row shows an event's title and subtitle
 * and starts its own background image load.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.EventDetail;
import com.galbevio.icity.entity.EventDetailResponse;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.util.FileUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class EventCenterActivity extends GalbevioActivity {

    /**
     * Intent extra key under which the caller passes the centre point as a parcelable LatLng.
     */
    public static final String LAST_CENTER_POINT_TAG= "LAST_CENTER_POINT_TAG";

    LatLng lastCenterPoint;

    /**
     * This is the same list object the adapter reads, so it is refilled in place rather than
     * replaced.
     */
    List<EventDetail> mEventDetails = new ArrayList<EventDetail>();

    MyAdapter adapter;

    @Bind(R.id.my_recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.navigation_title)
    public TextView titleText;

    @Bind(R.id.loading_progressbar)
    ProgressBar loading_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_center_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(R.string.campaign_center);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Without a centre point, no adapter is attached and nothing is requested.
        if (getIntent() != null && getIntent().hasExtra(LAST_CENTER_POINT_TAG)) {
            lastCenterPoint = getIntent().getParcelableExtra(LAST_CENTER_POINT_TAG);
            adapter = new MyAdapter(mEventDetails);
            recyclerView.setAdapter(adapter);
            fetchEventDetails();
        }
    }

    private void fetchEventDetails() {
        SafeAsyncTask<List<EventDetail>> task = new SafeAsyncTask<List<EventDetail>>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                ViewUtils.setGone(loading_progressbar, false);
            }

            @Override
            public List<EventDetail> call() throws Exception {
                List<EventDetail> results = null;
                // A missing centre point yields a null result, which onSuccess ignores, so the
                // list stays unchanged.
                if (lastCenterPoint == null)
                    return null;
                int lastCityId = GalbevioSettings.getCurrentCityId();
                // The search radius in metres is read from the app's private preferences. The
                // default constant is used when no value was ever stored.
                int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, MODE_PRIVATE).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
                String identification = getIdentification();
                EventDetailResponse eventDetailResponse = bootstrapService.requestEventDetail(lastCityId, lastCenterPoint.latitude, lastCenterPoint.longitude, searchingRegionInMetre, identification);
                results = eventDetailResponse.getResult();
                // Drop events that have no dates or are outside their active period
                if (!GalbevioUtils.isEmpty(results)) {
                    // An explicit iterator is used so entries can be removed from the response
                    // list while walking it; the filtered list itself is returned.
                    for (Iterator<EventDetail> itr = results.iterator(); itr.hasNext();) {
                        EventDetail event = itr.next();
                        if (GalbevioUtils.isEmpty(event.getStart_time()) || GalbevioUtils.isEmpty(event.getEnd_time()))
                            itr.remove();
                        else if (!CampaignEventManager.getInstance().isDateEnable(event.getStart_time(), event.getEnd_time()))
                            itr.remove();

                    }
                }
                return results;
            }


            @Override
            protected void onSuccess(List<EventDetail> eventDetails) throws Exception {
                super.onSuccess(eventDetails);
                // A null result keeps the current rows. Otherwise the shared list is cleared and
                // refilled and the adapter is notified, so an empty result switches the screen to
                // the placeholder row.
                if (eventDetails != null) {
                    mEventDetails.clear();
                    mEventDetails.addAll(eventDetails);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Reverses the progress bar change made in onPreExecute and makes the list
                // visible.
                ViewUtils.setGone(loading_progressbar, true);
                ViewUtils.setGone(recyclerView, false);
            }
        };
        task.execute();
    }

    private void openEventDetailDialog(EventDetail detail) {
        AlertDialog dialog = new EventDetailDialog(this, detail);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Holders are recycled. The position is recorded when the load is set up, and the result is
     * dropped if the holder has moved to another row by then.
     */
    private void loadImage(final ViewHolder holder, final EventDetail eventDetail) {
        SafeAsyncTask task = new SafeAsyncTask() {
            // This is a field initializer, so the position is captured when the task object is
            // created on the calling thread, before call() runs.
            int layoutPosition = holder.getLayoutPosition();

            @Override
            public Object call() throws Exception {
                String savedPath = null;
                if (holder == null || holder.image_view == null)
                    return null;
                // Only values accepted as URLs are downloaded. imageUrlBuild2x3x may give null, in
                // which case the result stays null and onSuccess clears the image.
                if (ValidationUtils.isUrl(eventDetail.getImage())) {
                    String imageUrl = GalbevioUtils.imageUrlBuild2x3x(eventDetail.getImage());
                    Timber.d("eventDetail.getImage() : " + imageUrl);
                    if (imageUrl != null)
                        savedPath = FileUtils.saveImageFile(imageUrl);
                }
                return savedPath;
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                if (holder.image_view == null || holder.getLayoutPosition() != layoutPosition)
                    return;
                if (result instanceof String) {
                    String filepath = (String) result;
                    holder.image_view.setImageDrawable(new BitmapDrawable(filepath));
                } else {
                    // Anything other than a saved file path clears the image, so a recycled holder
                    // doesn't keep the previous event's picture.
                    holder.image_view.setImageDrawable(null);
                }
                ViewUtils.setInvisible(holder.image_view, false);
            }
        };
        task.execute();
    }


    /**
     * Also used by EventDetailDialog. A null title empties the text, and a null view does nothing.
     * Bold is applied only when the bold field is exactly the string true. Typeface and text are
     * set in both branches because recycled row views keep their previous styling.
     */
    public static void parseEventTitle(EventDetail.EventTitle title, TextView title_text) {
        if (title == null && title_text != null) {
            title_text.setText("");
        } else if (title != null && title_text != null) {
            String bold = title.getBold();
            if ("true".equals(bold)) {
                title_text.setTypeface(null, Typeface.BOLD);
            } else {
                title_text.setTypeface(null, Typeface.NORMAL);
            }
            if (!GalbevioUtils.isEmpty(title.getText())) {
                title_text.setText(title.getText());
            } else {
                title_text.setText("");
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.event_detail_image_view)
        ImageView image_view;
        @Bind(R.id.title_text)
        TextView title_text;
        @Bind(R.id.subtitle_text)
        TextView subtitle_text;

        /**
         * Records which of the adapter's two layouts this holder was created for.
         */
        int viewType;
        public ViewHolder(View v) {
            super(v);
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Replaced in the constructor by the list passed in, which is the activity's own list.
         */
        private List<EventDetail> mEventDetails = new ArrayList<EventDetail>();

        private static final int EMPTY_VIEW_TYPE = 1;
        private static final int EVENT_VIEW_TYPE = 0;

        public MyAdapter(List<EventDetail> myDataset) {
            mEventDetails = myDataset;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            // Placeholder holders are not bound with ButterKnife, so their image and text fields
            // stay null; onBindViewHolder returns before touching them.
            if (viewType == EMPTY_VIEW_TYPE) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.event_detail_list_item_empty_content, parent, false);
                viewHolder = new ViewHolder(v);
                viewHolder.viewType = viewType;
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.event_detail_list_item, parent, false);
                // The click handler reads the EventDetail from the row's tag, which
                // onBindViewHolder sets, so a row without a tag opens nothing.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof EventDetail) {
                            EventDetail detail = (EventDetail) v.getTag();
                            EventCenterActivity.this.openEventDetailDialog(detail);
                        }
                    }
                });
                viewHolder = new ViewHolder(v);
                viewHolder.viewType = viewType;
                ButterKnife.bind(viewHolder, v);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder == null)
                return;
            // The tag is cleared first so that a recycled row that gets no event here can't open
            // the previous event's dialog.
            holder.itemView.setTag(null);
            // This also covers the placeholder row. With an empty list getItemCount is 1, and
            // position 0 is not below size 0, so the method returns here.
            if (mEventDetails == null || position >= mEventDetails.size()) {
                return;
            }

            EventDetail eventDetail = mEventDetails.get(position);
            holder.itemView.setTag(eventDetail);
            if (eventDetail == null) {
                return;
            }
            // The image load starts before the text is set and finishes later on its own;
            // loadImage drops stale results.
            loadImage(holder, eventDetail);

            EventDetail.EventTitle title = eventDetail.getTitle();
            parseEventTitle(title, holder.title_text);

            EventDetail.EventTitle subTitle = eventDetail.getSubTitle();
            parseEventTitle(subTitle, holder.subtitle_text);
        }

        @Override
        public int getItemCount() {
            // An empty or null list still counts one item so the placeholder row appears.
            // getItemViewType uses the same test, so all positions share one type at any moment.
            return GalbevioUtils.isEmpty(mEventDetails) ? 1 : mEventDetails.size();
        }

        @Override
        public int getItemViewType(int position) {
            return GalbevioUtils.isEmpty(mEventDetails) ? EMPTY_VIEW_TYPE : EVENT_VIEW_TYPE ;
        }
    }
}
