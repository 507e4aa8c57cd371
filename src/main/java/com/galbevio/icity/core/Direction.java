package com.galbevio.icity.core;

/**
 * Turn direction of a walking step.
 */
public enum Direction {
    LEFT, RIGHT, FORWARD
}
