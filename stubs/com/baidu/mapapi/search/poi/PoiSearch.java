// Stand-in for Baidu's com.baidu.mapapi.search.poi.PoiSearch: searches the small POI table below
// (no map server here). The keyword matches a POI's name or address in the given city; a city
// without matches while others have some gives AMBIGUOUS_KEYWORD with those cities suggested
// (unless cityLimit), no match at all RESULT_NOT_FOUND. Results reach the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {

    /** uid, name, address, province, city, area, street id */
    private static final String[][] POIS = {
            {"65e1ee886c885190f60e77ff", "天安门", "北京市东城区东长安街", "北京市", "北京市", "东城区", "a1b2c3d4e5f60718293a4b5c"},
            {"0a3f5c7b7e1d2f3a4b5c6d7e", "北京南站", "北京市丰台区永外大街车站路12号", "北京市", "北京市", "丰台区", "b2c3d4e5f60718293a4b5c6d"},
            {"1b4e6d8c8f2e3a4b5c6d7e8f", "中关村广场购物中心", "北京市海淀区中关村大街15号", "北京市", "北京市", "海淀区", "c3d4e5f60718293a4b5c6d7e"},
            {"2c5f7e9d9a3f4b5c6d7e8f90", "北京大学", "北京市海淀区颐和园路5号", "北京市", "北京市", "海淀区", "d4e5f60718293a4b5c6d7e8f"},
            {"3d6a8f0eab4a5c6d7e8f9012", "北京首都国际机场", "北京市顺义区机场西路", "北京市", "北京市", "顺义区", "e5f60718293a4b5c6d7e8f90"},
            {"4e7b9a1fbc5b6d7e8f901234", "上海虹桥站", "上海市闵行区申贵路1500号", "上海市", "上海市", "闵行区", "f60718293a4b5c6d7e8f9012"},
            {"5f8cab20cd6c7e8f90123456", "上海南站", "上海市徐汇区沪闵路9001号", "上海市", "上海市", "徐汇区", "0718293a4b5c6d7e8f901234"},
            {"6a9dbc31de7d8f9012345678", "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", "上海市", "上海市", "浦东新区", "18293a4b5c6d7e8f90123456"},
            {"7baecd42ef8e901234567890", "人民广场", "上海市黄浦区人民大道120号", "上海市", "上海市", "黄浦区", "293a4b5c6d7e8f9012345678"},
            {"8cbfde53f09f0123456789ab", "广州南站", "广东省广州市番禺区南站北路", "广东省", "广州市", "番禺区", "3a4b5c6d7e8f901234567890"},
            {"9dc0ef6401a0123456789abc", "广州塔", "广东省广州市海珠区阅江西路222号", "广东省", "广州市", "海珠区", "4b5c6d7e8f9012345678901a"},
            {"aed1f07512b123456789abcd", "中山大学(南校区)", "广东省广州市海珠区新港西路135号", "广东省", "广州市", "海珠区", "5c6d7e8f9012345678901a2b"},
    };

    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("BDMapSDKException: call SDKInitializer.initialize(Context) first");
        }
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: a result not yet delivered is dropped. */
    public void destroy() {
        listener = null;
    }

    /**
     * Only the twelve rows of POIS are matched, by plain substring of the keyword in name or
     * address, whereas the real PoiSearch queries Baidu's servers.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.city == null || option.keyword == null) {
            return false;
        }
        String city = cityName(option.city);
        List<PoiInfo> inCity = new ArrayList<>();
        Set<String> elsewhere = new LinkedHashSet<>();
        for (String[] row : POIS) {
            if (!row[1].contains(option.keyword) && !row[2].contains(option.keyword)) {
                continue;
            }
            if (cityName(row[4]).equals(city)) {
                inCity.add(poi(row));
            } else {
                elsewhere.add(row[4]);
            }
        }
        PoiResult result = new PoiResult();
        int from = option.pageNum * option.pageCapacity;
        if (from < inCity.size()) {
            result.pois = inCity.subList(from, Math.min(inCity.size(), from + option.pageCapacity));
        } else if (inCity.isEmpty() && !option.cityLimit && !elsewhere.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            result.suggestCities = new ArrayList<>();
            for (String c : elsewhere) {
                CityInfo info = new CityInfo();
                info.city = c;
                result.suggestCities.add(info);
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) { // none once destroyed
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    private static String cityName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /**
     * No coordinates or phone number are set, while the real search fills them in PoiInfo.
     */
    private static PoiInfo poi(String[] row) {
        PoiInfo info = new PoiInfo();
        info.uid = row[0];
        info.name = row[1];
        info.address = row[2];
        info.province = row[3];
        info.city = row[4];
        info.area = row[5];
        info.street_id = row[6];
        return info;
    }
}
