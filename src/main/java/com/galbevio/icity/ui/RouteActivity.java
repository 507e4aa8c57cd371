/*
 * Shows a demo screen: a list of the numbers 0 to 99, a button that opens BottomDialogFragment
 * full screen, an icon that opens HomePageActivity, and a station icon whose tint alternates
 * between green and grey on each tap.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.icity.R;
import com.galbevio.icity.ui.view.BottomDialogFragment;

public class RouteActivity extends BootstrapActivity {
    @Bind(R.id.listview) public ListView listView;
    @Bind(R.id.station_iv) public ImageView stationIv;

    /**
     * Counts taps on stationIv, and its parity picks the tint. The alternation holds even past
     * overflow, since 2147483647 is odd and the next value, -2147483648, is even.
     */
    int tapCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_activity);

        // Row labels are the strings 0 through 99, one per list row.
        String[] values = new String[100];
        for (int i = 0; i < 100; ++i) {
            values[i] = String.valueOf(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, values);
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.homepage_iv)
    public void homepage(){
        Intent i = new Intent(this,HomePageActivity.class);
        // This screen is not finished, so it stays on the back stack under the home page.
        startActivity(i);
    }

    @OnClick(R.id.demo_btn)
    public void demo(){
        FragmentManager fm = getSupportFragmentManager();
        BottomDialogFragment editNameDialog = new BottomDialogFragment();
        // Uses a full-screen theme with no title bar; the tag identifies the dialog in the
        // fragment manager.
        editNameDialog.setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        editNameDialog.show(fm, "fragment_bottom_dialog");
    }

    @OnClick(R.id.station_iv)
    public void stationIv(View view){
        // A count of 0 tints green, 1 grey, 2 green again, and so on.
        if(tapCount%2 == 0){
            stationIv.setColorFilter(getResources().getColor(R.color.drawer_green));
        }else{
            stationIv.setColorFilter(getResources().getColor(R.color.hezai_grey));
        }
        tapCount++;
    }
}
