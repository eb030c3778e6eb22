/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves: what a
 * screen registers to get the fix. (The app's listeners also declare the old onReceivePoi, which
 * nothing calls.)
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
