/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves: one
 * location fix. The app reads only the city name.
 */
package com.baidu.location;

public class BDLocation {

    private final String mCity;

    public BDLocation(String city) {
        mCity = city;
    }

    /** The city of the fix, e.g. "北京市". */
    public String getCity() {
        return mCity;
    }
}
