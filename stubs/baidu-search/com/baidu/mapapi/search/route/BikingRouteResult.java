// Stand-in for Baidu Map SDK com.baidu.mapapi.search.route.BikingRouteResult: only named by the listener
// interface; the stand-in never searches this kind of route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
