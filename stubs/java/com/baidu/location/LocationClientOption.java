/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves: the
 * request options of the old SDK the app calls. LocationClient keeps them; the mock fix needs none.
 */
package com.baidu.location;

public class LocationClientOption {

    private boolean mOpenGps;
    private String mAddrType;
    private int mPriority;
    private boolean mDisableCache;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** "all" asks for the address (with the city) in the fix. */
    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void disableCache(boolean disableCache) {
        mDisableCache = disableCache;
    }
}
