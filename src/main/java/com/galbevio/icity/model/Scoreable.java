/*
 * Lets list rows be ordered by an integer score.
 */
package com.galbevio.icity.model;

/**
 * A list row item; rows are sorted by the score of their first item, highest first.
 */
public interface Scoreable {
    int getCompareScore();
}
