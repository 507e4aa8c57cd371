/*
 * Feeds a ViewPager one page per connecting line, each page a fragment showing the line's icon,
 * name, terminal and start and end times on the line's theme color. The adapter keeps the list it
 * is given. Each fragment receives its line through a serialized argument, reads it back in
 * onCreateView and draws it with bindValue.
 */
package com.galbevio.icity.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.model.CarManager;

import java.util.List;

import timber.log.Timber;

public class LinePageAdapter extends FragmentPagerAdapter {
    /**
     * The list is held as passed in, not copied, so changes to it show up after
     * notifyDataSetChanged.
     */
    List<ConnectingLine> mLines;
    public LinePageAdapter(FragmentManager fm, List<ConnectingLine> lines) {
        super(fm);
        mLines = lines;
    }

    @Override
    public Fragment getItem(int position) {

        // The fragment manager calls this only when it has no fragment under the page's id, so
        // creating a new fragment on each call is expected.
        return new LineInfoFragment(mLines.get(position));
    }

    @Override
    public int getCount() {
        return mLines.size();
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged.
        // Because getItemId is keyed on the line, the fragment manager then reattaches the
        // fragment that line already had.
        return POSITION_NONE;
    }

    /**
     * The fragment manager finds a page's fragment again by this id, so it follows the line, not
     * the position: a replaced or reordered list gets the fragments of its own lines.
     */
    @Override
    public long getItemId(int position) {
        return mLines.get(position).getUniqueKey().hashCode();
    }

    @SuppressLint("ValidFragment")
    public static class LineInfoFragment extends Fragment {
        View hostView;
        ConnectingLine line;

        /**
         * The empty constructor lets the system recreate the fragment; the line then comes back
         * from the saved arguments.
         */
        public LineInfoFragment() {
        }

        /**
         * The line travels in the arguments bundle rather than a field, so it survives recreation,
         * which requires ConnectingLine to be Serializable.
         */
        public LineInfoFragment(ConnectingLine connectingLine) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("LINE_TAG", connectingLine);
            setArguments(arguments);
        }

        ImageView busIcon;
        TextView busNameText;
        TextView terminalText;
        TextView startTimeText;
        TextView endTimeText;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            line = (ConnectingLine) getArguments().getSerializable("LINE_TAG");
            hostView = inflater.inflate(R.layout.line_detail_header_info, container, false);
            busIcon = (ImageView) hostView.findViewById(R.id.bus_icon);
            busNameText = (TextView) hostView.findViewById(R.id.bus_name_text);
            terminalText = (TextView) hostView.findViewById(R.id.terminal_text);
            startTimeText = (TextView) hostView.findViewById(R.id.start_time_text);
            endTimeText = (TextView) hostView.findViewById(R.id.end_time_text);
            bindValue(line);
            return hostView;
        }

        public void bindValue(ConnectingLine line) {
            // The background color comes from GalbevioSettings for this line. The icon is the
            // metro image when CarManager reports the line as metro, and the bus image otherwise.
            int mThemeColor = GalbevioSettings.getLineThemeColor(line);
            if (CarManager.getInstance().isMetro(line)) {
                busIcon.setImageResource(R.drawable.icon_suway);
            } else {
                busIcon.setImageResource(R.drawable.icon_bus);
            }
            hostView.setBackgroundColor(mThemeColor);
            busNameText.setText(line.getName());
            // Logs at error level on every bind.
            Timber.e("bindValue："+line.getId()+"@"+line.getTerminal()+"@"+line.getDirection()+"@"+line.hashCode());
            terminalText.setText(line.getTerminal());
            startTimeText.setText(line.getStart_time());
            endTimeText.setText(line.getEnd_time());
        }
    }
}
