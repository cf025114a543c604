/*
 * Exposes device location and Baidu POI keyword search to JS. getCurrentLocation and
 * locationWithSuccess both turn a BDLocation into a map with toMap; they settle through a promise
 * and through two callbacks respectively. poiWithParams checks its input, then starts a city
 * search. That search's own listener passes the result to the module's onGetPoiResult, which reads
 * the shared cPromise field. The module-level listener methods are therefore only reached through
 * those per-call listeners.
 */
package com.rallevel.yzy.react.module;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.location.CusLocation;

@SuppressWarnings("unused")
public class WULocationModule extends ReactContextBaseJavaModule implements OnGetPoiSearchResultListener {

    /**
     * This holds the promise of the poiWithParams call being answered: set by the call for its
     * input checks, and by each search's own listener just before its result is handled, so each
     * result settles the promise of the call that started it.
     */
    private Promise cPromise;

    public WULocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getCurrentLocation(final Promise promise) {
        if (getCurrentActivity() != null) {
            // The location already held by the activity is used first. If it is null, a fresh fix
            // is requested and the callback resolves the promise, or rejects it when the fix
            // failed (Double.MIN_VALUE coordinates, as in locationWithSuccess).
            BDLocation location = ((BaseActivity) getCurrentActivity()).getLocation();
            if (location != null) {
                promise.resolve(toMap(location));
            } else {
                CusLocation cusLocation = new CusLocation(getCurrentActivity(), bdLocation -> {
                    if (bdLocation.getLatitude() == Double.MIN_VALUE) {
                        promise.reject("定位失败");
                        return;
                    }
                    promise.resolve(toMap(bdLocation));
                });
                cusLocation.setBaiduLocation();
            }
        } else {
            // With no current activity, there is nothing to read a cached location from, so the
            // promise is rejected at once.
            promise.reject("定位失败");
        }
    }

    /**
     * Coordinates become strings by concatenation, e.g. 31.2 becomes "31.2". The address and city
     * strings are passed through as they are.
     */
    private static WritableMap toMap(BDLocation location) {
        WritableMap map = Arguments.createMap();
        map.putString("latitude", location.getLatitude() + "");
        map.putString("longitude", location.getLongitude() + "");
        map.putString("detailName", location.getAddrStr());
        map.putString("cityName", location.getCity());
        return map;
    }


    @Override
    public String getName() {
        return "WULocationModule";
    }


    @ReactMethod
    public void locationWithSuccess(final Callback resultCallback, final Callback errorCallback) {
        // A fix that failed comes with Double.MIN_VALUE coordinates.
        CusLocation cusLocation = new CusLocation(getReactApplicationContext(), bdLocation -> {
            if (bdLocation.getLatitude() == Double.MIN_VALUE) {
                errorCallback.invoke("定位失败");
                return;
            }
            resultCallback.invoke(toMap(bdLocation));
        });
        cusLocation.setBaiduLocation();
    }

    /**
     * 根据城市名和关键字进行搜索
     */
    @ReactMethod
    public synchronized void poiWithParams(ReadableMap m, final Promise promise) {
        this.cPromise = promise;
        String keywordStr = m.getString("keyword");
        String cityStr = m.getString("cityname");
        // A missing or null value for either key is rejected by the empty check below as well.
        if (keywordStr == null && cityStr == null) {
            this.cPromise.reject("搜索关键字或城市为空");
            return;
        }
        if (TextUtils.isEmpty(keywordStr) || TextUtils.isEmpty(cityStr)) {
            this.cPromise.reject("搜索关键字或城市为空");
            return;
        }
        // A new PoiSearch is created per call, with its own listener: it hands the result to this
        // module's onGetPoiResult for this call's promise, then destroys the search.
        PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Held with the module's lock, so a call starting meanwhile can't swap cPromise.
                synchronized (WULocationModule.this) {
                    cPromise = promise;
                    WULocationModule.this.onGetPoiResult(poiResult);
                }
                poiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        });
        PoiCitySearchOption option = new PoiCitySearchOption();
        // Searches within cityStr for keywordStr, with cityLimit(false), 10 results per page,
        // starting at page 0.
        option.city(cityStr).cityLimit(false).keyword(keywordStr).pageCapacity(10).pageNum(0);
        poiSearch.searchInCity(option);
    }


    /**
     * Settles cPromise in one of three ways: a rejection for a null or failed result, an array of
     * POI maps, or a plain string listing the suggested cities.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        //查询抱歉，未找到结果
        if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR
                && poiResult.error != SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // Since && binds tighter than ||, this is reached when the result is null, or when its
            // error is neither NO_ERROR nor AMBIGUOUS_KEYWORD.
            this.cPromise.reject("未搜索到POI数据");
            return;
        }

        //如果找到结果
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (poiResult == null || poiResult.getAllPoi() == null) {
                this.cPromise.reject("未搜索到POI数据");
            } else {
                WritableArray writableArray = Arguments.createArray();
                // A successful result with an empty POI list is rejected with the same message as
                // no result.
                if (poiResult.getAllPoi() == null || poiResult.getAllPoi().size() <= 0) {
                    this.cPromise.reject("未搜索到POI数据");
                } else {
                    for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                        PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                        WritableMap map = Arguments.createMap();
                        // Each POI becomes a map of seven string fields. Note that street_id and
                        // uid are exposed as "streetID" and "UID".
                        map.putString("address", poiInfo.address);
                        map.putString("city", poiInfo.city);
                        map.putString("province", poiInfo.province);
                        map.putString("name", poiInfo.name);
                        map.putString("area", poiInfo.area);
                        map.putString("streetID", poiInfo.street_id);
                        map.putString("UID", poiInfo.uid);
                        writableArray.pushMap(map);
                    }
                    this.cPromise.resolve(writableArray);
                }
            }
        }

        //当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
        if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // An ambiguous keyword resolves rather than rejects, with a string instead of an
            // array. For cities A and B it gives "检索位置失败,在A,B,找到结果", so callers must check which
            // type they got.
            String strInfo = "检索位置失败,在";
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            this.cPromise.resolve(strInfo);
        }
    }

    /**
     * These three callbacks are left empty, because this module only starts city keyword searches.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }


}
