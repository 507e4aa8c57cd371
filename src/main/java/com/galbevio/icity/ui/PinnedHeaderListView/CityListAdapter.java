/*
 * Feeds a PinnedHeaderListView with GalbevioCity rows built in code. getView and
 * getPinnedHeaderState both take section boundaries from isFirstOfSection, which compares a city's
 * search key with the one before it, so the in-row header and the pinned header agree.
 * configurePinnedHeader writes the key into whichever header view it is given, serving both the
 * in-row header and the list's pinned view.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevio.icity.R;

import java.util.ArrayList;

/**
 * Cities in the given order, grouped by search key: the first city of each key shows the key as
 * its section header (layout pinned_header_in_listview). A row is built as
 * row (tagged with its ViewHolder) > name wrapper > name text, and the click listener sits on the
 * name text, two levels below the tagged row.
 */
public class CityListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    public static class ViewHolder {
        public GalbevioCity city;
        View sectionHeader;
        TextView nameText;
    }

    private final Context mContext;
    private final View.OnClickListener mOnClickListener;
    /**
     * Kept as given, not copied. It may be null, which getCount reports as an empty list.
     */
    private ArrayList<GalbevioCity> mCities;

    public CityListAdapter(Context context, ArrayList<GalbevioCity> cities, View.OnClickListener onClickListener) {
        mContext = context;
        mCities = cities;
        mOnClickListener = onClickListener;
    }

    /**
     * Swaps the whole list and tells the list view to redraw. Later changes made to the same list
     * object also need notifyDataSetChanged.
     */
    public void setAdapterData(ArrayList<GalbevioCity> cities) {
        mCities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public GalbevioCity getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isFirstOfSection(int position) {
        // Keys are chars, so != compares their values. Equal keys must be adjacent: keys A, B, A
        // would show an A header twice.
        return position == 0 || getItem(position - 1).getSearchKey() != getItem(position).getSearchKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            // Inflating with row as parent but without attaching gives the header layout params of
            // row's type before addView.
            holder.sectionHeader = LayoutInflater.from(mContext).inflate(R.layout.pinned_header_in_listview, row, false);
            row.addView(holder.sectionHeader);

            FrameLayout nameWrapper = new FrameLayout(mContext);
            holder.nameText = new TextView(mContext);
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            holder.nameText.setPadding(padding, padding, padding, padding);
            holder.nameText.setTextSize(16);
            // Set once per created row. Recycled rows keep this listener, since only the holder's
            // contents change.
            holder.nameText.setOnClickListener(mOnClickListener);
            nameWrapper.addView(holder.nameText, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(nameWrapper);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.city = getItem(position);
        holder.nameText.setText(holder.city.getName());
        // Header text is refreshed only when the header is shown; hidden headers keep their old
        // text.
        if (isFirstOfSection(position)) {
            configurePinnedHeader(holder.sectionHeader, position);
            holder.sectionHeader.setVisibility(View.VISIBLE);
        } else {
            holder.sectionHeader.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * For keys A, A, B: position 0 gives VISIBLE, and position 1 gives PUSHED_UP because row 2
     * starts a new key. Position 2, the last row, gives VISIBLE.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        if (position + 1 < getCount() && isFirstOfSection(position + 1)) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // The header layout's first TextView in depth-first order gets the key. A header without
        // any TextView is left unchanged.
        TextView sectionText = findTextView(header);
        if (sectionText != null) {
            // A key such as 'A' becomes the one-letter string "A".
            sectionText.setText(String.valueOf(getItem(position).getSearchKey()));
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
