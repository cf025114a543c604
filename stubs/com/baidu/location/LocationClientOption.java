// Stand-in for Baidu's com.baidu.location.LocationClientOption: the settings LocationClient honours.
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;
    boolean openGps;

    /** Fill the address parts (Geocoder). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Use the GPS provider besides the network one. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Accepted; the coordinates are reported as Android gives them (WGS84). */
    public void setCoorType(String coorType) {
    }
}
