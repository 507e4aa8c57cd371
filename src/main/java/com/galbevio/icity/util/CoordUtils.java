/*
 * Converts a ground radius in metres into degree offsets around a point, using a spherical Earth
 * model.
 */
package com.galbevio.icity.util;

public final class CoordUtils {

    /**
     * The mean Earth radius; the sphere model ignores flattening.
     */
    private static final double EARTH_RADIUS_IN_METRE = 6371000;

    private CoordUtils() {
    }

    /**
     * The latitude and longitude spans, in degrees, of a circle of the given radius around the
     * centre, as {latDelta, lngDelta}. For example, 500 m at latitude 30 gives about
     * {0.0045, 0.0052}.
     */
    public static double[] getRangeWithCenterAndRadius(double lat, double lng, int radiusInMetre) {
        // Each delta is the offset from the centre to the edge, so the box is centre ± delta. The
        // arc angle is radius / R radians: 500 / 6371000 ≈ 7.85e-5 rad, which is about 0.0045°.
        double latDelta = Math.toDegrees(radiusInMetre / EARTH_RADIUS_IN_METRE);
        // Meridians converge toward the poles, so the longitude delta grows by 1/cos(lat). At 60°
        // it doubles, and it grows without bound as lat nears 90.
        double lngDelta = latDelta / Math.cos(Math.toRadians(lat));
        return new double[]{latDelta, lngDelta};
    }
}
