/*
 * Shows the cities from the local database as a pinned-header list grouped by search key, and lets
 * the user switch the current city. Every onResume rebuilds the list through fillData, which
 * groups cursor rows by search key, copies configured top cities into a starred group and orders
 * the groups by the de_search_letters array. Tapping a row asks for confirmation, then stores the
 * city, returns it as the NEW_CITY extra with RESULT_OK and finishes.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.ExtDatabase;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.ui.PinnedHeaderListView.CityListAdapter;
import com.galbevio.icity.ui.PinnedHeaderListView.PinnedHeaderListView;
import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;
import com.galbevio.icity.util.GalbevioColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListActivity extends BootstrapActivity implements View.OnClickListener {

    /**
     * Search key given to the cloned top cities and the debug city, so they form a section of
     * their own next to the letter sections.
     */
    private static final char FAVOURITE_SEARCH_KEY = '★';

    @Bind(R.id.de_ui_friend_list)
    PinnedHeaderListView mListView;

    @Bind(R.id.navigation_title)
    public TextView titleText;

    private CityListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list_activity);

        View pinnedHeaderView = LayoutInflater.from(this).inflate(
                R.layout.pinned_header_in_listview, mListView, false);
        // The section header colour comes from the style config; a null result leaves the layout's
        // own background in place.
        Integer section_header_backgroundcolor = GalbevioColorUtils.parseGalbevioColor(
                ICityConfigManager.getInstance().getStyles().get("table_view_section_header_backgroundcolor"), null);
        if (section_header_backgroundcolor != null) {
            pinnedHeaderView.setBackgroundColor(section_header_backgroundcolor);
        }
        mListView.setPinnedHeaderView(pinnedHeaderView);
        mListView.setFastScrollEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(R.string.jump_to_another_city);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume, so a fresh adapter built from the current database contents
        // replaces the previous one whenever the screen returns.
        fillData();
    }

    private void fillData() {
        String[] searchLetters = BootstrapApplication.getInstance().getResources().getStringArray(R.array.de_search_letters);
        ExtDatabase db = new ExtDatabase(CityListActivity.this);
        Cursor c = db.getCities();
        HashMap<Character, ArrayList<GalbevioCity>> cityMap = new HashMap<>();
        ArrayList<GalbevioCity> extraCities = new ArrayList<>();
        List<String> mostVisitedCities = ICityConfigManager.getInstance().getTopCityList();
        Character letter;

        // Each row goes into the list for its search key, keeping cursor order within a key. A
        // city whose name exactly equals an entry of the top city list is also cloned with the
        // favourite key, so it appears twice: under its letter and under the star.
        if (c.moveToFirst()) {
            do {
                GalbevioCity city = ExtDatabase.getCityFromCursor(c);
                letter = city.getSearchKey();
                if (cityMap.containsKey(letter)) {
                    ArrayList<GalbevioCity> cityList = cityMap.get(letter);
                    cityList.add(city);
                } else {
                    ArrayList<GalbevioCity> cityList = new ArrayList<>();
                    cityList.add(city);
                    cityMap.put(letter, cityList);
                }

                boolean contains = false;
                for (String cityName : mostVisitedCities) {
                    if (cityName.equals(city.getName())) {
                        contains = true;
                        break;
                    }
                }

                if (contains) {
                    try {
                        // A clone is used so that changing the search key doesn't alter the city
                        // already placed under its letter.
                        GalbevioCity extra = city.clone();
                        extra.setSearchKey(FAVOURITE_SEARCH_KEY);
                        extraCities.add(extra);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        // Debug builds append one fixed city to the favourites, after any top cities from the
        // database.
        if (GalbevioSettings.isDebug()) {
            GalbevioCity wenling = new GalbevioCity();
            wenling.setId(331000);
            wenling.setLatitude(28.37770800001243);
            wenling.setLongitude(121.393121410082);
            wenling.setName("温岭市");
            wenling.setPinyin("wen ling shi");
            wenling.setSearchKey(FAVOURITE_SEARCH_KEY);
            extraCities.add(wenling);
        }

        // The favourites group is only registered when it has members, so an empty star section
        // never appears.
        if (!extraCities.isEmpty()) {
            cityMap.put(FAVOURITE_SEARCH_KEY, extraCities);
        }

        // Sections are emitted in the order of the de_search_letters array, keyed by the first
        // character of each entry, so each entry needs at least one character. Cities whose key
        // matches no entry's first character are left out, and the favourites appear only if some
        // entry starts with the star key.
        final ArrayList<GalbevioCity> cityArrayList = new ArrayList<>();
        for (int i = 0; i < searchLetters.length; i++) {
            letter = searchLetters[i].toCharArray()[0];
            ArrayList<GalbevioCity> cities = cityMap.get(letter);
            if (cities != null) {
                cityArrayList.addAll(cities);
            }
        }

        mAdapter = new CityListAdapter(this, cityArrayList, this);
        mListView.setAdapter(mAdapter);
        mAdapter.setAdapterData(cityArrayList);
    }

    @Override
    public void onClick(View v) {
        String confirm = getResources().getString(R.string.confirm);
        String cancel = getResources().getString(R.string.cancel);
        String alertMsg = BootstrapApplication
                .getInstance()
                .getResources()
                .getString(R.string.sure_to_skip_to_this_city);

        // The row's ViewHolder is the tag of the clicked view's grandparent. This relies on the
        // clickable view sitting two levels below the tagged row view; any other tag is ignored.
        Object tag = ((View) v.getParent().getParent()).getTag();
        if (tag instanceof CityListAdapter.ViewHolder) {
            final CityListAdapter.ViewHolder holder = (CityListAdapter.ViewHolder) tag;
            if (holder.city == null || TextUtils.isEmpty(holder.city.getName())) {
                return;
            }

            String city = holder.city.getName();

            // The message resource is a format string that takes the city name as its one
            // argument.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(String.format(alertMsg, city))
                    .setCancelable(true)
                    .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming persists the chosen city as current before handing it
                            // back to the caller and closing the list.
                            GalbevioSettings.changeCurrentCity(holder.city);
                            Intent intent = new Intent();
                            intent.putExtra("NEW_CITY", holder.city);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton(cancel, null)
                    .show();
            // The message view is looked up after show(), once the dialog has built its content,
            // so its text can be centred.
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            dialog.show();//显示对话框
        }

    }
}
