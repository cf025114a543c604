package com.rallevel.yzy;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * Registered in robolectric.properties: Robolectric's InetAddressUtils shadow resolves
 * host names, so "localhost" counts as a numeric address and the OSS SDK refuses https to it.
 * Here only IPv4/IPv6 literals are numeric, as on Android.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        if (!address.matches("[0-9.]+") && !address.contains(":")) return false;
        try {
            InetAddress.getByName(address);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
