/*
 * Declares a ConnectingLine subtype that adds no fields or behaviour.
 */
package com.galbevio.icity.entity;

public class ConnectingLineTaizhouTaxi extends ConnectingLine {

}
