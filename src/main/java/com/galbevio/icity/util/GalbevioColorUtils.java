/*
 * Parses colour strings into ARGB ints and formats them back. A value may first be resolved
 * through a variables map, but only one level deep.
 */
package com.galbevio.icity.util;

import java.util.Map;

/**
 * Colours in the config files and server data are "#RRGGBB" or "#AARRGGBB"; a style value may
 * instead name a variable such as "$line_theme_color", looked up in the given map.
 */
public final class GalbevioColorUtils {

    private GalbevioColorUtils() {
    }

    /**
     * @return the colour as an ARGB int, or null when it is null or can not be parsed
     */
    public static Integer parseGalbevioColor(String color, Map<String, String> variables) {
        if (color == null) {
            return null;
        }
        String value = color.trim();
        // The key is the trimmed text. The looked-up value must itself be a "#" colour, because it
        // is not looked up again.
        if (variables != null && variables.containsKey(value)) {
            value = variables.get(value);
            if (value == null) {
                return null;
            }
            value = value.trim();
        }
        if (!value.startsWith("#")) {
            return null;
        }
        String hex = value.substring(1);
        // The hex digits must number exactly 6 or 8; "#FFF" or a missing "#" returns null.
        if (!hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            return null;
        }
        // Parsed as a long because an 8-digit value such as 80FF0000 exceeds Integer.MAX_VALUE and
        // Integer.parseInt would reject it.
        long argb = Long.parseLong(hex, 16);
        if (hex.length() == 6) {
            // Six digits mean fully opaque: 3366CC becomes 0xFF3366CC.
            argb |= 0xFF000000L;
        }
        // The cast keeps the low 32 bits, so any alpha of 0x80 or more gives a negative int, as
        // Android colour ints expect.
        return (int) argb;
    }

    /**
     * e.g. 0xFF3366CC gives "#FF3366CC".
     */
    public static String colorIntToColorHex(int color) {
        // %X formats a negative int as its unsigned value, so the result always has eight digits,
        // alpha included, and can be parsed back.
        return String.format("#%08X", color);
    }
}
