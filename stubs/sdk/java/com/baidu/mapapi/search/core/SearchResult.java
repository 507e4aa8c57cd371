// Stand-in for the Baidu search SDK's SearchResult (the SDK is served by no registry): the base of
// every search result, with its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    /**
     * The SDK's ERRORNO has many more codes; this stub gives only these two.
     */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
