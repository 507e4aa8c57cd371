/*
 * Checks text by pattern: integer, http(s) url and the first distance phrase in a string.
 */
package com.galbevio.icity.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValidationUtils {

    private static final Pattern URL_PATTERN = Pattern.compile("^https?://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);
    /**
     * A number with an optional decimal part followed by a unit. Matching is case-sensitive, so
     * "2KM" does not count as a distance.
     */
    private static final Pattern DISTANCE_PATTERN = Pattern.compile("\\d+(\\.\\d+)?(公里|千米|米|km|m)");

    private ValidationUtils() {
    }

    /**
     * True when the text parses as an int, e.g. "12" or "-1"; false for null, "" or "1.5".
     */
    public static boolean isInteger(String text) {
        if (text == null) {
            return false;
        }
        try {
            // The text is trimmed first, so " 12 " passes. A value outside the int range, such as
            // "3000000000", fails.
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for an http or https address.
     */
    public static boolean isUrl(String text) {
        return text != null && URL_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * The first distance in the text, e.g. "步行120米,左转" gives "120米"; the whole text when it
     * holds none.
     */
    public static String distanceStringInString(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = DISTANCE_PATTERN.matcher(text);
        // find() takes the earliest match: "1.5km, then 200m" gives "1.5km".
        if (matcher.find()) {
            return matcher.group();
        }
        return text;
    }
}
