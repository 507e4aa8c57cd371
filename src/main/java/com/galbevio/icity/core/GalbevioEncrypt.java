/*
 * Produces the identification text for backend requests from one shared instance. getInstance
 * creates that instance lazily under the class lock, and encrypt joins four fields and
 * Base64-encodes them without keeping any state.
 */
package com.galbevio.icity.core;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Builds the identification string that is sent with every request to the own backend.
 */
public class GalbevioEncrypt {

    public enum EncryptOrder {
        Sequence
    }

    public enum Numberflag {
        NoPhone
    }

    public enum PhoneStatus {
        Running
    }

    private static GalbevioEncrypt instance;

    public static synchronized GalbevioEncrypt getInstance() {
        if (instance == null) {
            instance = new GalbevioEncrypt();
        }
        return instance;
    }

    /**
     * Joins the fields with '|' in the given order and encodes the result as Base64 without line
     * breaks. For example, ("abc", NoPhone, Running, "00000000000") gives the Base64 of
     * "abc|NoPhone|Running|00000000000".
     */
    public String encrypt(EncryptOrder order, String deviceToken, Numberflag numberflag, PhoneStatus phoneStatus, String phone) {
        // Concatenation prints the enums by name and turns a null token or phone into the text
        // null, which is then encoded like any other value.
        String plain = deviceToken + "|" + numberflag + "|" + phoneStatus + "|" + phone;
        // NO_WRAP omits the line breaks that Base64.DEFAULT inserts every 76 output characters.
        return Base64.encodeToString(plain.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
