/*
 * Application-wide static settings: feature switches, the first-run flag and the launch-image data
 * are kept in one private SharedPreferences file, and the current city id is kept only in memory.
 * A small parser turns sectioned asset files ("[section]" headers followed by "key value" lines)
 * into ordered nested maps. loadICityConfig hands the parsed icity.cfg to ICityConfigManager.
 * loadCityConfig looks up the city's file name in that manager's cfg map and refills the shared
 * currentCityConfig on a background task. getLineThemeColor and getLineTintColor read that shared
 * config and fall back to general defaults, then to fixed colors.
 */
package com.galbevio.icity.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.KeyValuePair;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * app settings as side menu settings or router settings
 */
public class GalbevioSettings {
    public static final String BUS_ENABLE_SETTINGS_CHANGED = "BUS_ENABLE_SETTINGS_CHANGED";
    public static final String BIKE_ENABLE_SETTINGS_CHANGED = "BIKE_ENABLE_SETTINGS_CHANGED";
    public static final String PARKING_ENABLE_SETTINGS_CHANGED = "PARKING_ENABLE_SETTINGS_CHANGED";

    public static final int DEFAULT_CITY_ID = 310000;
    public static final int DEFAULT_SCAN_SPAN = 5 * 1000;
    public static final int MAX_COUNT_IN_ONE_LINE = 4;
    public static final String ENABLE_TAG = "ENABLE_TAG";
    public static final String NEW_CITY = "NEW_CITY";

    private static final String SHARED_PREFERENCES_NAME = Constants.Setting.SHARED_PREFERENCES_NAME;
    /**
     * Starts negative, which getCurrentCityId treats as "unset"; it lives only in this static
     * field, so it is lost when the process restarts.
     */
    private static int currentCityId = -1;
    /**
     * Reloads clear and refill this one instance instead of replacing it, so the reference held
     * here stays valid as a lock and as the lookup target.
     */
    private static CityConfig currentCityConfig = new CityConfig(); //缓存当前城市配置信息

    public static void setBusEnable(boolean ifEnable) {
        // commit() writes synchronously on the calling thread; its boolean result is ignored, so a
        // failed write goes unnoticed.
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_BUS_ENABLE", ifEnable).commit();
    }

    public static boolean isBusEnable() {
        // Every feature switch in this class defaults to true until something stores false under
        // its key.
        return BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_BUS_ENABLE", true);
    }

    public static void setMetroEnable(boolean ifEnable) {
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_METRO_ENABLE", ifEnable).commit();
    }

    public static boolean isMetroEnable() {
        return BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_METRO_ENABLE", true);
    }

    public static void setDiDiEnable(boolean ifEnable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_DIDI_ENABLE", ifEnable).commit();
    }

    public static boolean isDiDiEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_DIDI_ENABLE", true);
    }

    public static void setBikeEnable(boolean ifEnable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_BIKE_ENABLE", ifEnable).commit();
    }

    public static boolean isBikeEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_BIKE_ENABLE", true);
    }

    public static void setParkingEnable(boolean ifEnable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_PARKING_ENABLE", ifEnable).commit();
    }

    public static boolean isParkingEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_PARKING_ENABLE", true);
    }

    public static void setRealTimeEnable(boolean ifEnable) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_REAL_TIME_ENABLE", ifEnable).commit();
    }

    public static boolean isRealTimeEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_REAL_TIME_ENABLE", true);
    }

    public static int getCurrentCityId() {
        // Any negative id, including the initial -1, maps to DEFAULT_CITY_ID, so callers always
        // get a usable id even before a city is chosen.
        if (currentCityId < 0) {
            return DEFAULT_CITY_ID;
        } else {
            return currentCityId;
        }
    }

    public static boolean isTaizhou() {
        GalbevioCity currentCity = getCurrentCity();
        // Compares the full name from the database with a localized string resource, so the match
        // depends on the current locale's text for that resource.
        return currentCity.getName().equals(BootstrapApplication.getInstance().getString(R.string.tai_zhou_shi));
    }

    public static GalbevioCity getCurrentCity() {
        // Builds a fresh database helper on every call; the id comes from getCurrentCityId, so
        // before any city change this looks up 310000.
        ExtDatabase db = new ExtDatabase(BootstrapApplication.getInstance());
        return db.getCity(getCurrentCityId());
    }

    public static boolean isDebug() {
        return false;
    }

    public static void changeCurrentCity(GalbevioCity targetCity) {
        // Only the in-memory id changes; nothing is persisted and the colors are not reloaded
        // here.
        currentCityId = targetCity.getId();
    }

    public static boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
        // committed.
        return getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_FIRST_RUN", true);
    }

    public static void setFirstRun(boolean isFirstRun) {
        getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_RUN", isFirstRun).commit();
    }

    private static SharedPreferences getSharedPreferences(String sharedPreferencesName, int modePrivate) {
        // The setters below use this shortcut; it opens the same preferences file as the methods
        // that call BootstrapApplication directly.
        return BootstrapApplication.getInstance().getSharedPreferences(sharedPreferencesName, modePrivate);
    }

    /**
     * config file key value parser
     *
     * @param fileName config file name
     * @return map from section name to the LinkedHashMap<String,String> built by its key value
     * pairs, or null if the file can not be read
     */
    public static LinkedHashMap<String, LinkedHashMap<String, String>> readConfigFile(String fileName) {
        // Returns null before opening anything, matching the null returned on a read failure.
        if (GalbevioUtils.isEmpty(fileName)) return null;
        LinkedHashMap<String, LinkedHashMap<String, String>> dataMap = null;
        BufferedReader reader = null;
        try {
            // The file is read from the app's assets, so fileName is an asset path, not a
            // file-system path.
            reader = new BufferedReader(new InputStreamReader(BootstrapApplication.getInstance().getResources().getAssets().open(fileName)));
            String line = null;
            String section = null;
            String preSection = null;
            dataMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
            LinkedHashMap<String, String> curMap = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so indented comments starting with '#' and
                // whitespace-only lines are skipped too.
                if (line == null || line.isEmpty() || line.charAt(0) == '#') {
                    continue;
                }
                section = getSection(line);
                if (section != null) {
                    // A section header closes the previous section. The very first header only
                    // opens a map, because there is nothing to store yet.
                    if (preSection == null || curMap == null) {
                        preSection = section;
                        curMap = new LinkedHashMap<String, String>();
                        continue;
                    } else {
                        // A section is stored even if it had no key lines. A repeated section name
                        // replaces the earlier map under that name.
                        dataMap.put(preSection, curMap);
                        preSection = section;
                        curMap = new LinkedHashMap<String, String>();
                        continue;
                    }
                }
                // Key lines seen before any header, and lines without whitespace, land in the else
                // branch and are only logged. A repeated key overwrites its value but keeps its
                // first position in the LinkedHashMap.
                KeyValuePair<String, String> keyValuePair = getKeyValue(line);
                if (curMap != null && keyValuePair != null) {
                    curMap.put(keyValuePair.getKey(), keyValuePair.getValue());
                } else {
                    Timber.e("invalid station " + line);
                    continue;
                }
            }
            // The last section has no following header to close it, so it is flushed here; without
            // this step the final section would be lost.
            if (preSection != null && curMap != null) {
                dataMap.put(preSection, curMap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On any read error, sections parsed so far are discarded and the caller sees null.
            dataMap = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataMap;
    }


    /**
     * parse key value from one line
     *
     * @param line line read from file
     */
    private static KeyValuePair<String, String> getKeyValue(String line) {
        KeyValuePair<String, String> keyValuePair = null;
        if (line != null) {
            char ch;
            int i = 0;
            int start = 0, end = 0;
            String key = null, value = null;
            // The key is everything before the first whitespace character. If the line has none,
            // key stays null and the method returns null.
            for (i = 0; i < line.length(); i++) {
                ch = line.charAt(i);
                if (Character.isWhitespace(ch)) {
                    key = line.substring(0, i);
                    break;
                }
            }
            // Skips the run of whitespace separating key and value.
            for (; i < line.length(); i++) {
                ch = line.charAt(i);
                if (!Character.isWhitespace(ch)) {
                    break;
                }
            }
            // The value runs from the first non-blank character after the key to the end of the
            // line, so it may itself contain spaces.
            start = i;
            for (; i < line.length(); i++) {
            }
            end = i;
            // Both a key and a non-empty value are required. For example, "440100
            // guangzhou.cfg" yields key "440100" and the file name as value, while "[cfg]" yields
            // null.
            if (key != null && end > start) {
                value = line.substring(start, end);
                keyValuePair = new KeyValuePair<>(key.trim(), value.trim());
            }
        }
        return keyValuePair;
    }

    /**
     * parser section name from line
     * or return null
     *
     * @param line line readed from file
     */
    @Nullable
    private static String getSection(String line) {
        String name = null;
        if (line != null) {
            // The pattern is anchored at both ends, so only whole lines in brackets count. "[]"
            // gives an empty but non-null name, which the caller still treats as a section.
            Pattern p = Pattern.compile("^\\[(.*?)\\]$");
            Matcher m = p.matcher(line);
            if (m.find()) {
                name = m.group(1);
            }
        }
        return name;
    }

    /**
     * A plain JVM entry point that prints parser results for sample lines. The section lookups
     * give "cfg" and null; the key-value parses give null, then two city-id pairs.
     */
    public static void main(String[] args) {
        String line1 = "[cfg]";
        String line4 = "440100                      guangzhou.cfg";
        String line5 = "310000                      shanghai.cfg";
        String section1 = getSection(line1);
        System.out.println("section1" + section1);
        String section4 = getSection(line4);
        System.out.println("section2" + section4);
        KeyValuePair<String, String> keyValuePair1 = getKeyValue(line1);
        KeyValuePair<String, String> keyValue = getKeyValue(line4);
        KeyValuePair<String, String> keyValuePair5 = getKeyValue(line5);
        System.out.println("keyValue1" + keyValuePair1);
        System.out.println("keyValue2" + keyValue);
        System.out.println("keyValue3" + keyValuePair5);
    }

    private static ICityConfigManager iCityConfig = ICityConfigManager.getInstance();

    /**
     * 加载iCity 相关配置
     */
    public static void loadICityConfig() {
        Timber.e("loadICityConfig");
        // The asset name is fixed; if the file is missing or unreadable, ICityConfigManager is
        // left untouched.
        String fileName = "icity.cfg";
        LinkedHashMap<String, LinkedHashMap<String, String>> icityConfigMap = readConfigFile(fileName);
        if (icityConfigMap == null) {
            Timber.e("icityConfigMap is null");
        } else {
            iCityConfig.loadICityConfig(icityConfigMap);
        }
    }

    /**
     * 加载城市相关配置
     *
     * @param cityId city id
     */
    public static void loadCityConfig(String cityId) {
        Timber.e("loadCityConfig " + cityId);
        // The work runs on a SafeAsyncTask, so this method returns before the colors change.
        // Lookups made meanwhile see the old maps, or empty maps once clear() has run.
        SafeAsyncTask<Object> task = new SafeAsyncTask<Object>() {
            @Override
            public Object call() throws Exception {
                Timber.e("loadCityConfig " + cityId);
                // If the manager has no cfg map, nothing is cleared and the previous city's colors
                // stay in place.
                HashMap<String, String> cfg = iCityConfig.getCfg();
                if (cfg != null) {
                    // A city id missing from the cfg map gives a null file name, which
                    // readConfigFile turns into a null result.
                    String fileName = cfg.get(cityId);
                    LinkedHashMap<String, LinkedHashMap<String, String>> cityMap = readConfigFile(fileName);
                    // The maps are cleared and refilled on the task's background thread, while
                    // color lookups may run on other threads. Both hold the config's lock, so a
                    // lookup made during a reload waits for the new colors.
                    synchronized (currentCityConfig) {
                        // The config is cleared even when parsing failed, so an unknown city ends
                        // up with empty maps and every lookup falls through to the general
                        // defaults.
                        currentCityConfig.clear();
                        if (cityMap != null) {
                            // Only the "id", "name" and "bus_type" sections are copied, and they
                            // fill the three color maps only.
                            currentCityConfig.cityLineColorById.putAll(cityMap.get("id"));
                            currentCityConfig.cityLineColorByName.putAll(cityMap.get("name"));
                            currentCityConfig.cityLineColorByBusType.putAll(cityMap.get("bus_type"));
                        }
                    }

                }
                return null;
            }

        };
        task.execute();
    }

    /**
     * Last-resort colors, used when neither the city maps nor the general section yield a parsable
     * value: black for theme, white for tint.
     */
    private final static Integer defaultLineColor = Color.BLACK;
    private final static Integer defaultLineTintColor = Color.WHITE;

    public static int getLineThemeColor(@NonNull ConnectingLine line) {
        // The numeric id is turned into a string because the id map is keyed by the text read from
        // the config file.
        return getLineThemeColor(String.valueOf(line.getId()), line.getName(), line.getBus_type());
    }

    /**
     * 获取线路的主题颜色
     *
     * @param lineId   线路id, 可为null
     * @param lineName 线路名称
     * @param busType  公交类型
     * @return 颜色值
     */
    public static int getLineThemeColor(String lineId, String lineName, String busType) {
        Integer lineColor = null;
        boolean isThemeColor = true; //主题颜色
        // Lookups go from most to least specific: id, then name, then bus type. Each later step
        // runs only while the color is still null, so an id match wins over a name match.
        if (null == lineColor && lineId != null) {
            lineColor = currentCityConfig.getLineColorById(lineId, isThemeColor);
        }
        if (null == lineColor && lineName != null) {
            lineColor = currentCityConfig.getLineColorByName(lineName, isThemeColor);
        }
        if (null == lineColor && busType != null) {
            lineColor = currentCityConfig.getLineColorByBusType(busType, isThemeColor);
        }
        if (lineColor == null) {
            // Reads "default_bus_color" from the general section held by ICityConfigManager; it
            // uses the same "theme,tint" format as the city entries.
            String defaultGeneralColor = iCityConfig.getGeneral().get("default_bus_color");
            lineColor = getThemeColorFromGalbevioColor(defaultGeneralColor, isThemeColor);
        }
        if (null == lineColor) {
            lineColor = defaultLineColor;
        }
        return lineColor;
    }

    /**
     * A config value is "theme" or "theme,tint". For "A,B", theme returns parsed A and tint
     * returns parsed B. For "A" alone, tint returns null. For "A," split drops the empty tail, so
     * tint is also null.
     */
    public static Integer getThemeColorFromGalbevioColor(@Nullable String galbevioColor, boolean isThemeColor) {
        Integer lineColor = null;
        String colorStr = null;
        if (galbevioColor != null) {
            if (galbevioColor.contains(",")) {
                String[] colors = galbevioColor.split(",");
                if (isThemeColor) { //如果返回主题色就是第一项
                    colorStr = colors[0];
                } else if (!isThemeColor && colors.length >= 2) {//如果返回tint色，就是第二项
                    colorStr = colors[1];
                }
            } else {
                if (isThemeColor) {
                    colorStr = galbevioColor;
                }
            }
            if (colorStr != null) {
                // The result can still be null, because it is null whenever colorStr is; callers
                // use that to move on to the next fallback.
                lineColor = GalbevioColorUtils.parseGalbevioColor(colorStr, null);
            }
        }
        return lineColor;
    }

    public static int getLineTintColor(ConnectingLine line) {
        return getLineTintColor(String.valueOf(line.getId()), line.getName(), line.getBus_type());
    }

    /**
     * 获取线路的TintColor
     *
     * @param busType 公交类型
     */
    private static int getLineTintColor(String lineId, String lineName, String busType) {
        Integer lineColor = null;
        // Tint uses the same color maps as the theme lookup; isThemeColor=false makes each lookup
        // take the second comma-separated entry.
        boolean isThemeColor = false; //tint颜色
        if (null == lineColor && lineId != null) {
            lineColor = currentCityConfig.getLineColorById(lineId, isThemeColor);
        }
        if (null == lineColor && lineName != null) {
            lineColor = currentCityConfig.getLineColorByName(lineName, isThemeColor);
        }
        if (null == lineColor && busType != null) { //按照公交类型查找
            lineColor = currentCityConfig.getLineColorByBusType(busType, isThemeColor);
        }
        if (lineColor == null) {
            // The general fallback key here is "default_tint_color", not the bus color key used
            // for the theme.
            String defaultGeneralColor = iCityConfig.getGeneral().get("default_tint_color");
            lineColor = getThemeColorFromGalbevioColor(defaultGeneralColor, isThemeColor);
        }

        if (null == lineColor) {
            lineColor = defaultLineTintColor;
        }
        return lineColor;
    }


    public static final Boolean CampaignEventEnable = true; //活动开关
    public static final Boolean BusComingEnable = true; //车辆信息开关
    public static final Boolean BusArrivingEnable = true; //站点到达开关

    /**
     * 设置活动启动图片
     *
     * @param imagePath 启动图片在客户端的存储路径
     * @param startTime 活动开始时间
     * @param endTime   活动结束时间
     */


    public static void setLaunchImage(String imagePath, String startTime, String endTime) {
        Timber.e("setLaunchImage " + imagePath);
        // Each of the three values is committed in its own edit, so the path and the two times are
        // written separately rather than as one transaction.
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(Constants.Setting.LAUNCH_IMAGE_TAG, imagePath).commit();
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("LAUNCH_IMAGE_STAT_TIME_TAG", startTime).commit();
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("LAUNCH_IMAGE_END_TIME_TAG", endTime).commit();
    }

    @Nullable
    public static String getLaunchImage() {
        String imagePath = BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(Constants.Setting.LAUNCH_IMAGE_TAG, null);
        Timber.e("getLaunchImage " + imagePath);
        // A stored path is returned only while CampaignEventManager accepts the stored start and
        // end times; an empty path or a closed window gives null.
        if (!GalbevioUtils.isEmpty(imagePath)) { //验证有效性
            String startDate = BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString("LAUNCH_IMAGE_STAT_TIME_TAG", null);
            String endDate = BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString("LAUNCH_IMAGE_END_TIME_TAG", null);
            boolean timeEnable = CampaignEventManager.getInstance().isDateEnable(startDate, endDate);
            if (timeEnable) {
                return imagePath;
            }
        }
        return null;
    }


    /**
     * Holds raw "theme,tint" strings keyed by line id, line name and bus type. Only the first
     * three maps are filled by loadCityConfig, and the tint maps are only cleared.
     */
    public static final class CityConfig {
        LinkedHashMap<String, String> cityLineColorById = new LinkedHashMap<>();
        LinkedHashMap<String, String> cityLineColorByName = new LinkedHashMap<>();
        LinkedHashMap<String, String> cityLineColorByBusType = new LinkedHashMap<>();
        LinkedHashMap<String, String> cityLineTintColorById = new LinkedHashMap<>();
        LinkedHashMap<String, String> cityLineTintColorByName = new LinkedHashMap<>();
        LinkedHashMap<String, String> cityLineTintColorByBusType = new LinkedHashMap<>();

        /**
         * Not synchronized itself; loadCityConfig calls it inside a block locked on this instance,
         * which is the same monitor the synchronized getters use.
         */
        public void clear() {
            cityLineColorById.clear();
            cityLineColorByName.clear();
            cityLineColorByBusType.clear();
            cityLineTintColorById.clear();
            cityLineTintColorByName.clear();
            cityLineTintColorByBusType.clear();
        }

        /**
         * A missing key gives a null string, which getThemeColorFromGalbevioColor turns into null
         * so the caller tries the next lookup.
         */
        public synchronized Integer getLineColorById(String lineId, boolean isThemeColor) {
            return getThemeColorFromGalbevioColor(cityLineColorById.get(lineId), isThemeColor);
        }

        public synchronized Integer getLineColorByName(String lineName, boolean isThemeColor) {
            return getThemeColorFromGalbevioColor(cityLineColorByName.get(lineName), isThemeColor);
        }

        public synchronized Integer getLineColorByBusType(String busType, boolean isThemeColor) {
            return getThemeColorFromGalbevioColor(cityLineColorByBusType.get(busType), isThemeColor);
        }

    }

    /**
     * 格式化城市名称
     *@param cityName 城市全名
     *@return 城市短名
     */
    public static String formatCityName(String cityName){
        // Null, empty and single-character names are returned unchanged, so a lone "市" is kept.
        if(!GalbevioUtils.isEmpty(cityName)&&cityName.length()>=2){
            // Only one trailing "市" is removed; for example, "XY市" becomes "XY".
            if ("市".equals(cityName.substring(cityName.length()-1))){
                return cityName.substring(0,cityName.length()-1);
            }
        }
        return cityName;
    }

}
