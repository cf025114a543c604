// Stand-in for Baidu's com.baidu.location.BDLocation: one location fix (from Android's
// LocationManager) with the address parts Android's Geocoder found for it.
package com.baidu.location;

import android.location.Address;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private String addrStr;
    private String province;
    private String city;
    private String district;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    void setAddress(Address a) {
        province = a.getAdminArea();
        // Municipalities (e.g. 北京市) have no locality of their own.
        city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
        district = a.getSubLocality();
        addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
