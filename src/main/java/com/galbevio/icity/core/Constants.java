/*
 * Groups fixed settings in non-instantiable nested holders: HTTP endpoints, the geocoder key and
 * preference names. Each holder has a private constructor, so it is used only through its static
 * fields.
 */
package com.galbevio.icity.core;

/**
 * Bootstrap constants
 */
public final class Constants {
    private Constants() {
    }

    public static final class Http {
        private Http() {
        }

        /**
         * Port of the backend; the system property icity.server.port overrides it.
         */
        public static final String SERVER_PORT = System.getProperty("icity.server.port", "18080");

        /**
         * Base URL of the app's own backend, served on this machine.
         */
        public static final String URL_BASE = "http://127.0.0.1:" + SERVER_PORT;

        /**
         * Real-time bus hosts and the web geocoder, served on this machine too.
         */
        public static final String URL_SHB = URL_BASE + "/shb";
        /**
         * Each endpoint is a path on URL_BASE; with no property set, URL_XXG is the base at port
         * 18080 followed by /xxg. All of them are fixed when Constants.Http loads, so setting
         * icity.server.port afterwards changes nothing.
         */
        public static final String URL_XXG = URL_BASE + "/xxg";
        public static final String URL_BAIDU_LBS = URL_BASE + "/baidu";
    }

    public static final class LBS {
        private LBS() {
        }

        /**
         * Access key of the web geocoder; none is set here.
         */
        public static final String SERVER_AK = System.getProperty("icity.lbs.ak", "");
    }

    public static final class Setting {
        private Setting() {
        }

        public static final String SHARED_PREFERENCES_NAME = "ICITY_SETTINGS";
        public static final String LAUNCH_IMAGE_TAG = "LAUNCH_IMAGE_TAG";
        public static final String SEARCH_REGION_IN_METRE = "SEARCH_REGION_IN_METRE";
        public static final int DEFAULT_SEARCH_REGION_IN_METRE = 500;
    }
}
