// Stand-in for Baidu's com.baidu.mapapi.search.poi.PoiDetailSearchResult (only named by the listener here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
