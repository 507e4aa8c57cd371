/*
 * Displays a snapshot of POIResult items in a ListView, building each row in code rather than from
 * a layout resource. getView creates a row's views once and keeps them in a ViewHolder. On every
 * call it rewrites the holder with the current position and item, so a listener reading the tag
 * always sees the item the row shows now. Section visibility is decided per row by comparing its
 * section name with the row before it.
 */
package com.galbevio.icity.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevio.icity.entity.POIResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The search result list of POISearchManager and RoutePlanManager: one row per POIResult with its
 * icon, title and description, and the section name above the first row of each section. The row
 * view carries its ViewHolder as tag and the click listener.
 */
public class POIListAdapter extends BaseAdapter {

    /**
     * position and poiResult are public so the click listener, which receives the row and can read
     * its tag, can tell which item was clicked.
     */
    public static class ViewHolder {
        public int position;
        public POIResult poiResult;
        TextView sectionText;
        ImageView iconImage;
        TextView titleText;
        TextView descriptionText;
    }

    private final Context mContext;
    private final List<POIResult> mPoiResults;
    private final View.OnClickListener mOnClickListener;

    /**
     * Shows the results as they are now: the callers build a new adapter whenever the results change, and a
     * search running meanwhile may change the list behind it.
     */
    public POIListAdapter(Context context, List<POIResult> poiResults, View.OnClickListener onClickListener) {
        mContext = context;
        mPoiResults = new ArrayList<>();
        if (poiResults != null) {
            // toArray takes one copy of the caller's list up front, and null entries are dropped,
            // so getView never sees a null item.
            for (Object result : poiResults.toArray()) {
                if (result != null) {
                    mPoiResults.add((POIResult) result);
                }
            }
        }
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mPoiResults.size();
    }

    @Override
    public POIResult getItem(int position) {
        return mPoiResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // This is 8 dp converted to pixels. At density 2.0 it gives 16, so section padding is
            // 16 by 8, row padding is 16, and the icon is a 64 by 64 square.
            int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();

            holder.sectionText = new TextView(mContext);
            holder.sectionText.setPadding(padding, padding / 2, padding, padding / 2);
            holder.sectionText.setBackgroundColor(Color.LTGRAY);
            row.addView(holder.sectionText);

            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setPadding(padding, padding, padding, padding);
            holder.iconImage = new ImageView(mContext);
            content.addView(holder.iconImage, new LinearLayout.LayoutParams(4 * padding, 4 * padding));
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            holder.titleText = new TextView(mContext);
            holder.titleText.setTextSize(16);
            holder.descriptionText = new TextView(mContext);
            holder.descriptionText.setTextSize(12);
            texts.addView(holder.titleText);
            texts.addView(holder.descriptionText);
            content.addView(texts);
            row.addView(content);

            row.setTag(holder);
            row.setOnClickListener(mOnClickListener);
            convertView = row;
        } else {
            // A recycled row already holds its views. Every holder field is rewritten below, so
            // nothing stays from the item it showed before.
            holder = (ViewHolder) convertView.getTag();
        }

        POIResult poiResult = getItem(position);
        holder.position = position;
        holder.poiResult = poiResult;
        String section = poiResult.getSectionName();
        // For sections A, A, B, the rows at 0 and 2 are first of their section and row 1 is not. A
        // null section counts as first but is still hidden on the next lines.
        boolean firstOfSection = position == 0 || section == null
                || !section.equals(getItem(position - 1).getSectionName());
        holder.sectionText.setText(section);
        holder.sectionText.setVisibility(firstOfSection && section != null ? View.VISIBLE : View.GONE);
        holder.iconImage.setImageResource(poiResult.getIconRes());
        holder.titleText.setText(poiResult.getTitle());
        holder.descriptionText.setText(poiResult.getDescription());
        return convertView;
    }
}
