/*
 * The results list is never initialised here, so it stays null unless parsing fills it.
 */
package com.galbevio.icity.core;

import java.util.List;

/**
 * Envelope for the news list response.
 */
public class NewsWrapper {
    private List<News> results;

    public List<News> getResults() {
        return results;
    }
}
