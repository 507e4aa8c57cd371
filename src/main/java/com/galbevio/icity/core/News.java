/*
 * Serializable news item with an id, title and content, readable through getters only; no setter
 * or constructor assigns them.
 */
package com.galbevio.icity.core;

import java.io.Serializable;

/**
 * A news item of the template screens.
 */
public class News implements Serializable {
    private String objectId;
    private String title;
    private String content;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
