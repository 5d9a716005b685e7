// Stand-in for Baidu Map SDK com.baidu.mapapi.search.core.SearchResult: base of every search result,
// with the error code the callers compare.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
