// Stand-in for Baidu Map SDK com.baidu.mapapi.search.sug.SuggestionSearch: suggestions from the stand-in's
// place list, the places whose name contains the keyword. Places of the option's city come first;
// places of other cities follow only when the option does not limit the search to the city (as the
// real service does). Results reach the listener later, on the main thread.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = suggest(option);
        StubPlaces.deliver(new Runnable() {
            @Override
            public void run() {
                OnGetSuggestionResultListener l = listener;
                if (l != null) {
                    l.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    /** Releases the search: results still pending reach no listener. */
    public void destroy() {
        listener = null;
    }

    private static SuggestionResult suggest(SuggestionSearchOption option) {
        String keyword = option == null || option.keyword == null ? "" : option.keyword.trim();
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>();
        List<SuggestionResult.SuggestionInfo> others = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (StubPlaces.Place p : StubPlaces.all()) {
                if (!p.name.contains(keyword)) {
                    continue;
                }
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = p.name;
                info.city = p.city;
                info.district = p.district;
                info.pt = p.location;
                if (StubPlaces.inCity(p, option.city)) {
                    inCity.add(info);
                } else if (!option.cityLimit) {
                    others.add(info);
                }
            }
        }
        inCity.addAll(others);
        if (inCity.isEmpty()) {
            return new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        return new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, inCity);
    }
}
