// Stand-in for the Baidu Location SDK's com.baidu.location.BDAbstractLocationListener: a BDLocationListener whose only
// required method is onReceiveLocation.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {

    @Override
    public abstract void onReceiveLocation(BDLocation location);

    @Override
    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }
}
