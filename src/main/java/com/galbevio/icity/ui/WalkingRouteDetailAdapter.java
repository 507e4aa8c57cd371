/*
 * Adapter that turns each step of a walking route into a list row with a turn icon, a main text
 * and a detail text. For each row, getView reuses or inflates the row view, stores the step in the
 * row's holder, and calls parseInstructions to read the direction, road text and distance text
 * from the step's exit instructions. It then loads the matching arrow image and sets both texts.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.squareup.picasso.Picasso;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Direction;
import com.galbevio.icity.util.ValidationUtils;

import timber.log.Timber;

public class WalkingRouteDetailAdapter extends BaseAdapter {


    /**
     * When the route or its step list is null, getCount returns 0, so getItem and getView are
     * never asked for a row.
     */
    WalkingRouteLine routeLine;
    private final Activity activity;
    LayoutInflater layoutInflater;

    WalkingRouteDetailAdapter(Activity activity, WalkingRouteLine routeLine) {
        this.routeLine = routeLine;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        if (routeLine != null && routeLine.getAllStep() != null) {
            return routeLine.getAllStep().size();
        }
        return 0;
    }

    /**
     * Assumes the step list is present and the position is in range, which getCount guarantees for
     * list callers.
     */
    public Object getItem(int position) {
        return routeLine.getAllStep().get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WalkingRouteLine.WalkingStep data = (WalkingRouteLine.WalkingStep) getItem(position);

        ViewHolder viewHodler;
        // A new row is inflated and its views bound into a holder that is stored as the tag;
        // recycled rows reuse that tag's holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.route_plan_walk_result_item, parent, false);
            viewHodler = new ViewHolder();
            ButterKnife.bind(viewHodler, convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHolder) convertView.getTag();
        }

        // Recycled holders still carry the previous row's values, so data and the derived fields
        // are overwritten on each call.
        viewHodler.data = data;

        parseInstructions(viewHodler);

        Timber.e(data.getInstructions() + "@" + data.getDirection() + "@" + data.getEntranceInstructions() + "@" + data.getExitInstructions());


        // parseInstructions always sets one of these three directions, so every row gets an icon.
        switch (viewHodler.direction) {
            case LEFT:
                Picasso.with(activity).load(R.drawable.icon_left_2).into(viewHodler.imageView);
                break;
            case FORWARD:
                Picasso.with(activity).load(R.drawable.icon_forward_2).into(viewHodler.imageView);
                break;
            case RIGHT:
                Picasso.with(activity).load(R.drawable.icon_right_2).into(viewHodler.imageView);
                break;
        }

        viewHodler.mainText.setText(viewHodler.mainStr);
        viewHodler.detailText.setText(viewHodler.detailStr);

        return convertView;
    }

    // Derives the turn direction, the road being entered and the distance text from the exit instructions
    private void parseInstructions(ViewHolder viewHodler) {
        WalkingRouteLine.WalkingStep walkingStep = viewHodler.data;
        // Requires non-null exit instructions, because contains is called on them directly.
        String mainStr = walkingStep.getExitInstructions();

        // Left is checked first, so text containing both a left and a right phrase is shown as
        // LEFT; text with neither becomes FORWARD.
        if (mainStr.contains("左转") || mainStr.contains("左前")) {
            viewHodler.direction = Direction.LEFT;
        } else if (mainStr.contains("右转") || mainStr.contains("右前")) {
            viewHodler.direction = Direction.RIGHT;
        } else {
            viewHodler.direction = Direction.FORWARD;
        }

        viewHodler.detailStr = "";
        // Keeps the text from the enter phrase up to, but not including, the first dash:
        // "进入A路-100米" gives "进入A路". If either marker is missing, or the dash comes first, the
        // detail is empty.
        if (mainStr.contains("进入") && mainStr.contains("-")) {
            int enterIndex = mainStr.indexOf("进入");
            int dashIndex = mainStr.indexOf("-");

            if (enterIndex >= 0 && dashIndex >= 0 && dashIndex > enterIndex) {
                viewHodler.detailStr = mainStr.substring(enterIndex, dashIndex);
            } else {
                viewHodler.detailStr = "";
            }
        }

        // The main text is whatever distanceStringInString takes from the exit instructions, not
        // the full instruction.
        viewHodler.mainStr = ValidationUtils.distanceStringInString(mainStr);
    }

    /**
     * Per-row cache of the bound views together with the values parseInstructions derives for the
     * row's current step.
     */
    public static class ViewHolder {
        public Direction direction;
        String detailStr;
        String mainStr;

        @Bind(R.id.main_text)
        TextView mainText;
        @Bind(R.id.detail_text)
        TextView detailText;
        @Bind(R.id.direction_image)
        ImageView imageView;
        public WalkingRouteLine.WalkingStep data;
    }
}
