/*
 * Declares an empty class with no fields or methods.
 */
package com.galbevio.icity.entity;

public class FavouriteLine {

}
