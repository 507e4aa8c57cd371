/*
 * Serializable profile with id, username, email, first and last name and a session token, exposed
 * through getters only. Nothing here sets the fields, so they stay null until deserialization or
 * reflection fills them.
 */
package com.galbevio.icity.core;

import java.io.Serializable;

/**
 * A user of the template screens; sessionToken is set only in the answer to authenticate.
 */
public class User implements Serializable {
    private String objectId;
    private String username;
    private String email;
    private String firstName;
    private String lastName;
    private String sessionToken;

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
