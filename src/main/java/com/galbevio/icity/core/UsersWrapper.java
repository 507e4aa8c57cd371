/*
 * The results list is never initialised here, so it stays null unless parsing sets it.
 */
package com.galbevio.icity.core;

import java.util.List;

/**
 * Envelope for the user list response.
 */
public class UsersWrapper {
    private List<User> results;

    public List<User> getResults() {
        return results;
    }
}
