/*
 * Interface for types that can report a latitude and a longitude as doubles.
 */
package com.galbevio.icity.entity;

/**
 * Anything with a position.
 */
public interface Locationable {
    double getLatitude();

    double getLongitude();
}
