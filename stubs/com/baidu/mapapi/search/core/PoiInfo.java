// Stand-in for Baidu's com.baidu.mapapi.search.core.PoiInfo: one point of interest.
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String uid;
    public String name;
    public String address;
    public String province;
    public String city;
    public String area;
    public String street_id;
}
