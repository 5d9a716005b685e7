// Stand-in for Baidu Map SDK com.baidu.mapapi.search.sug.OnGetSuggestionResultListener: receives
// suggestions on the main thread.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
