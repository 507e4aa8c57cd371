/*
 * Single-method callback that receives the value the user confirmed.
 */
package com.galbevio.icity.util;

/**
 * Callback handed to the reminder dialogs; called with the value the user confirmed.
 */
public interface GalbevioCallBack {
    Boolean callBack(Object args);
}
