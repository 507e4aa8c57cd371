/*
 * Describes an API configuration reply: named endpoint definitions in url, a map of active_api
 * strings, and update and expiration strings. update_time is bound to the JSON key "update-time"
 * through Gson's SerializedName, because a hyphen cannot appear in a Java field name.
 */
package com.galbevio.icity.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class HeaderResponse {


    HashMap<String, ApiDefine> url;
    HashMap<String, String> active_api;
    @SerializedName("update-time")
    String update_time;
    String expiration;

    public HashMap<String, String> getActive_api() {
        return active_api;
    }

    public void setActive_api(HashMap<String, String> active_api) {
        this.active_api = active_api;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public HashMap<String, ApiDefine> getUrl() {
        return url;
    }

    public void setUrl(HashMap<String, ApiDefine> url) {
        this.url = url;
    }


    /**
     * Has no constructors or accessors, so only reflection-based binding or code in this file's
     * package reads these fields.
     */
    public static class ApiDefine{
        String api;
        String address;
        List<KeyValueEntry> parameters;
    }

    public static class KeyValueEntry{
        String key;
        String value;
    }

}
