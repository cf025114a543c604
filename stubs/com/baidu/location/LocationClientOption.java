// Stand-in for Baidu's com.baidu.location.LocationClientOption: the settings LocationClient honours.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean needAddress;
    boolean openGps;
    int scanSpan;
    LocationMode mode = LocationMode.Hight_Accuracy;

    /** Fill the address parts (Geocoder). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Use the GPS provider besides the network one. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Below 1000 ms: one fix only; else a fix every scanSpan ms until stop(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** Accepted; the coordinates are reported as Android gives them (WGS84). */
    public void setCoorType(String coorType) {
    }
}
