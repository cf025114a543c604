/*
 * Tests for WULocationModule: current location, both promise-based and callback-based, and POI
 * keyword search in a city. Each test first gets consent through the consented helper, then feeds
 * simulated fixes or searches and reads the resolve, reject or callback line the host prints last.
 * One test calls the module directly so that two searches can be pending at the same time.
 */
package com.rallevel.yzy.react.module;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.rallevel.yzy.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baidu location and POI search need the privacy consent initializeOtherLibrary gives. */
@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {

    private static HostRunner consented() throws Exception {
        HostRunner host = new HostRunner().boot();
        host.step("WUCommonModule.initializeOtherLibrary []");
        return host;
    }

    /**
     * The newest output line; throws an index error if nothing has been printed yet.
     */
    private static String last(HostRunner host) {
        return host.out.get(host.out.size() - 1);
    }

    @Test
    public void currentLocationResolvesWithTheNextFixAndItsAddress() throws Exception {
        HostRunner host = consented();
        host.step("WULocationModule.getCurrentLocation []");
        // A simulated fix of latitude, longitude, city and address; the resolved map carries all
        // four as strings, under latitude, longitude, cityName and detailName.
        host.step("location 31.2304 121.4737 上海市 上海市黄浦区人民大道120号");
        CommonModuleTest.has(host, "resolve: {\"latitude\":\"31.2304\",\"longitude\":\"121.4737\","
                + "\"detailName\":\"上海市黄浦区人民大道120号\",\"cityName\":\"上海市\"}");
    }

    @Test
    public void currentLocationRejectsWhenNoFixCanBeHad() throws Exception {
        HostRunner host = consented();
        // With both location permissions denied no fix arrives, and the promise rejects with code
        // EUNSPECIFIED.
        host.step("deny android.permission.ACCESS_FINE_LOCATION android.permission.ACCESS_COARSE_LOCATION");
        host.step("WULocationModule.getCurrentLocation []");
        assertEquals("reject: EUNSPECIFIED 定位失败", last(host));
    }

    @Test
    public void poiSearchGivesTheCitysMatches() throws Exception {
        HostRunner host = consented();
        host.step("WULocationModule.poiWithParams [{\"keyword\":\"虹桥\",\"cityname\":\"上海\"}]");
        // Each match becomes a map of address, city, province, name, area, streetID and UID, in a
        // JSON array.
        assertEquals("resolve: [{\"address\":\"上海市闵行区申贵路1500号\",\"city\":\"上海市\",\"province\":\"上海市\",\"name\":\"上海虹桥站\","
                + "\"area\":\"闵行区\",\"streetID\":\"f60718293a4b5c6d7e8f9012\",\"UID\":\"4e7b9a1fbc5b6d7e8f901234\"}]", last(host));
    }

    @Test
    public void keywordFoundOnlyInOtherCitiesResolvesTheirNames() throws Exception {
        HostRunner host = consented();
        host.step("WULocationModule.poiWithParams [{\"keyword\":\"大学\",\"cityname\":\"上海\"}]");
        // The keyword has no match in the requested city but does in others; the call still
        // resolves, with a text naming those cities instead of a list of POIs.
        assertEquals("resolve: 检索位置失败,在北京市,广州市,找到结果", last(host));
    }

    @Test
    public void twoSearchesAtOnceEachSettleTheirOwnPromise() throws Exception {
        HostRunner host = consented();
        // Fetched from the React instance and called directly rather than through step, so that
        // both searches are in flight before any result is handled.
        WULocationModule module = (WULocationModule) host.react().getNativeModules().get("WULocationModule");
        List<String> got = new ArrayList<>();
        for (String keyword : new String[]{"大学", "火星基地"}) { // both asked before either result comes
            module.poiWithParams(Arguments.makeNativeMap(Map.<String, Object>of("keyword", keyword, "cityname", "上海")),
                    new PromiseImpl(a -> got.add(keyword + " resolve: " + a[0]), a -> got.add(keyword + " reject: " + a[1])));
        }
        // Running the main looper delivers both outcomes; the list shows each promise received its
        // own keyword's result, one resolved and one rejected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("大学 resolve: 检索位置失败,在北京市,广州市,找到结果", "火星基地 reject: 未搜索到POI数据"), got);
    }

    @Test
    public void noMatchOrAnEmptyKeywordOrCityRejects() throws Exception {
        HostRunner host = consented();
        host.step("WULocationModule.poiWithParams [{\"keyword\":\"火星基地\",\"cityname\":\"上海\"}]");
        assertEquals("reject: EUNSPECIFIED 未搜索到POI数据", last(host));
        host.step("WULocationModule.poiWithParams [{\"keyword\":\"\",\"cityname\":\"上海\"}]");
        // An empty keyword is rejected with its own message rather than searched.
        assertEquals("reject: EUNSPECIFIED 搜索关键字或城市为空", last(host));
        // None of the calls in this test resolved.
        assertTrue(host.out.stream().noneMatch(l -> l.startsWith("resolve")));
    }

    @Test
    public void locationWithSuccessCallsBackWithTheFixOrTheErrorWhenNoneCanBeHad() throws Exception {
        HostRunner host = consented();
        host.step("WULocationModule.locationWithSuccess []");
        host.step("location 31.2304 121.4737 上海市 上海市黄浦区人民大道120号");
        // locationWithSuccess reports through a callback, passing the same map as its single
        // argument.
        assertEquals("callback: [{\"latitude\":\"31.2304\",\"longitude\":\"121.4737\","
                + "\"detailName\":\"上海市黄浦区人民大道120号\",\"cityName\":\"上海市\"}]", last(host));
        host.step("deny android.permission.ACCESS_FINE_LOCATION android.permission.ACCESS_COARSE_LOCATION");
        host.step("WULocationModule.locationWithSuccess []");
        // When no fix can be had, the callback gets the failure text instead of a map.
        assertEquals("callback: [定位失败]", last(host));
    }
}
