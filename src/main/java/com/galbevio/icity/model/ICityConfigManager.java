/*
 * Holds the app's remote configuration as one string map per section. From it, the class derives
 * the module switches, the home page popup type, the label styles and the quick-pick city list
 * that the UI reads. loadICityConfig replaces each section wholesale and then processData
 * recomputes the derived values, some of them only when their keys are present. Before any load,
 * the city list comes from a resource array and the other values keep their defaults. getInstance
 * lazily builds one shared instance, although the constructor is also public.
 */
package com.galbevio.icity.model;

import android.support.annotation.NonNull;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ICityConfigManager {

    private static final String PARK_LOT_CONFIG_KEY = "parking_lot_enable";
    private static final String CALL_TAXI_CONFIG_KEY = "call_taxi_enable";
    private static final String DIDI_CONFIG_KEY = "didi_enable";

    /**
     * Each section map is replaced by its setter, not merged, and becomes null after a load whose
     * map lacks that section.
     */
    HashMap<String, String> general = new HashMap<>();
    HashMap<String, String> version = new HashMap<>();
    HashMap<String, String> features = new HashMap<>();
    HashMap<String, String> cfg = new HashMap<>();
    HashMap<String, String> styles = new HashMap<>();
    List<String> topCityList = new ArrayList<>();
    /**
     * Kept until a load supplies main_popover_view_type; after that, any unknown value falls back
     * to ROUTE.
     */
    HomePageActivity.PopUpWindowType popUpWindowType = HomePageActivity.PopUpWindowType.ROUTE;

    /**
     * Filled by processData for the three module keys and read through isModelAvailable.
     */
    HashMap<String, Boolean> modelAvailable = new HashMap<>();

    String homepageRealtimeLabelStyle = "time";
    String homepageRealtime2ndLabelStyle = "time";

    public ICityConfigManager() {
        // The resource list seeds the quick-pick cities until a config carrying topCityList
        // replaces it.
        String[] mostVisitedCities = BootstrapApplication.getInstance().getResources().getStringArray(R.array.cities_for_quick_touch);
        if (mostVisitedCities != null) {
            topCityList.clear();
            for (String city : mostVisitedCities) {
                topCityList.add(city);
            }
        }
    }

    static ICityConfigManager instance;

    public static synchronized ICityConfigManager getInstance() {
        if (instance == null) {
            instance = new ICityConfigManager();
        }

        return instance;
    }

    public void loadICityConfig(@NonNull LinkedHashMap<String, LinkedHashMap<String, String>> icityConfigMap) {
        // Order matters: all sections are stored before processData runs, because it reads general
        // for zoom levels and features for everything else.
        setGeneral(icityConfigMap.get("general"));
        setCfg(icityConfigMap.get("cfg"));
        setVersion(icityConfigMap.get("version"));
        setFeatures(icityConfigMap.get("features"));
        setStyles(icityConfigMap.get("styles"));
        processData();
    }

    private void processData() {
        // set up zoom level
        MapActivity.initZoomLevelFromConfig(getGeneral());
        // reset model available
        String[] keys = new String[]{PARK_LOT_CONFIG_KEY, CALL_TAXI_CONFIG_KEY, DIDI_CONFIG_KEY};

        // Only the literal string false disables a module. A missing key or features section, or
        // any other value, enables it; for example, FALSE or 0 still counts as enabled.
        for (String key : keys) {
            // Guarded because setFeatures may have stored null when the map had no features
            // section.
            String value = features == null ? null : features.get(key);
            boolean available;
            if (value == null || "true".equals(value)) {
                available = true;
            } else if ("false".equals(value)) {
                available = false;
            } else {
                available = true;
            }

            // Written on every load, so a key dropped from a later config becomes available again
            // instead of keeping an old false.
            setModelAvailable(key, available);
        }

        // This is the same map as the field, and its null check covers the rest of the method.
        HashMap<String, String> features = getFeatures();
        if (features != null) {
            // main popover view
            if (features.containsKey("main_popover_view_type")) {
                String value = features.get("main_popover_view_type");
                if ("route_button".equals(value)) {
                    popUpWindowType = HomePageActivity.PopUpWindowType.ROUTE;
                } else if ("from_and_to_button".equals(value)) {
                    popUpWindowType = HomePageActivity.PopUpWindowType.HERE_AND_THERE;
                } else {
                    popUpWindowType = HomePageActivity.PopUpWindowType.ROUTE;
                }
            }
            // homepage realtime label style
            if (features.containsKey("main_cell_realtime_label_style")) {
                // The second style is read only when the first key is present, and it becomes null
                // if its own key is absent; when the first key is missing, both styles keep their
                // previous values.
                setHomepageRealtimeLabelStyle(features.get("main_cell_realtime_label_style"));
                setHomepageRealtime2ndLabelStyle(features.get("main_cell_second_realtime_label_style"));
            }

            if (features.containsKey("topCityList")) {
                // Split on commas with no trimming: x, y gives x and " y". split drops a trailing
                // comma, but a leading one yields an empty first entry. A value with no comma
                // becomes a one-item list.
                String top_city_list_str = features.get("topCityList");
                if (top_city_list_str != null) {
                    List<String> cityList = new ArrayList<>();
                    String[] citylist;
                    if (!top_city_list_str.contains(",")) {
                        cityList.add(top_city_list_str);
                    } else {
                        citylist = top_city_list_str.split(",");
                        for (String city : citylist) {
                            cityList.add(city);
                        }
                    }
                    // The list is refilled in place, so a reference obtained earlier from
                    // getTopCityList sees the new cities; an empty value still replaces the list
                    // with one empty entry.
                    topCityList.clear();
                    topCityList.addAll(cityList);
                }
            }
        }
    }


    public HashMap<String, String> getGeneral() {
        return general;
    }

    public void setGeneral(HashMap<String, String> general) {
        this.general = general;
    }

    public HashMap<String, String> getCfg() {
        return cfg;
    }

    public void setCfg(HashMap<String, String> cfg) {
        this.cfg = cfg;
    }

    public HashMap<String, String> getVersion() {
        return version;
    }

    public void setVersion(HashMap<String, String> version) {
        this.version = version;
    }

    public HashMap<String, String> getFeatures() {
        return features;
    }

    public void setFeatures(HashMap<String, String> features) {
        this.features = features;
    }

    public List<String> getTopCityList() {
        return topCityList;
    }

    public void setTopCityList(List<String> topCityList) {
        // Swapping the list object means later loads refill this new list, not one handed out
        // earlier.
        this.topCityList = topCityList;
    }

    public HashMap<String, Boolean> getModelAvailable() {
        return modelAvailable;
    }

    public boolean isModelAvailable(String key) {
        // A missing key counts as available, so modules default to on before any config is loaded.
        Boolean enable = modelAvailable.get(key);
        if (enable == null) {
            enable = true;
        }
        return enable;
    }

    public void setModelAvailable(String key, boolean value) {
        modelAvailable.put(key, value);
    }

    public void setModelAvailable(HashMap<String, Boolean> modelAvailable) {
        // Replaces the map object that processData writes into on the next load.
        this.modelAvailable = modelAvailable;
    }

    public HashMap<String, String> getStyles() {
        return styles;
    }

    public void setStyles(HashMap<String, String> styles) {
        this.styles = styles;
    }

    public HomePageActivity.PopUpWindowType getPopUpWindowType() {
        return popUpWindowType;
    }

    public void setPopUpWindowType(HomePageActivity.PopUpWindowType popUpWindowType) {
        this.popUpWindowType = popUpWindowType;
    }

    public String getHomepageRealtimeLabelStyle() {
        return homepageRealtimeLabelStyle;
    }

    public void setHomepageRealtimeLabelStyle(String homepageRealtimeLabelStyle) {
        this.homepageRealtimeLabelStyle = homepageRealtimeLabelStyle;
    }

    public String getHomepageRealtime2ndLabelStyle() {
        return homepageRealtime2ndLabelStyle;
    }

    public void setHomepageRealtime2ndLabelStyle(String homepageRealtime2ndLabelStyle) {
        this.homepageRealtime2ndLabelStyle = homepageRealtime2ndLabelStyle;
    }

    // home page models available

    public boolean isDiDiAvailable() {
        return isModelAvailable(DIDI_CONFIG_KEY);
    }

    public boolean isCallTaxiAvailable() {
        return isModelAvailable(CALL_TAXI_CONFIG_KEY);
    }

    /**
     * Bus, metro and bike are not driven by config and always report available.
     */
    public boolean isBusAvailable() {
        return true;
    }

    public boolean isMetroAvailable() {
        return true;
    }

    public boolean isBikeAvailable() {
        return true;
    }

    public boolean isRealTimeAvailable() {
        // Real-time availability follows only the debug flag, never the config.
        return GalbevioSettings.isDebug();
    }

    public boolean isParkLotAvailable() {
        return isModelAvailable(PARK_LOT_CONFIG_KEY);
    }
}
