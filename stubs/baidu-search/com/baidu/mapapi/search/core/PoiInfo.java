// Stand-in for Baidu Map SDK com.baidu.mapapi.search.core.PoiInfo: a point of interest of a search result.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
