/*
 * Wraps one LocationClient that is built with the default options at construction. Listeners are
 * added to or removed from it directly, while setLocationOption stops a running client before
 * swapping options. start and stop act only when the running state would change. Start, stop and
 * option changes share one lock so they don't interleave; listener registration doesn't take it.
 * After setLocationOption has stopped the client, start must be called again.
 */
package com.tt.travelandxiongan.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's single location client: screens register a listener, set their options and start or
 * stop it.
 */
public class LocationService {

    private final Object objLock = new Object();
    private LocationClient client;
    private LocationClientOption mOption;

    public LocationService(Context locationContext) {
        // The lock and the null check only cover this instance, since client is a per-instance
        // field and starts as null.
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 设置定位参数；正在定位时先停止
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        synchronized (objLock) {
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(option);
        }
        return true;
    }

    /**
     * 默认定位参数：高精度、百度经纬度坐标、每 3 秒一次、带地址
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached, so later calls return the same object and any change a caller
        // makes to it is shared.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            // Scan span is in milliseconds, so 3000 asks for a fix every 3 seconds.
            mOption.setScanSpan(3000);
            mOption.setIsNeedAddress(true);
        }
        return mOption;
    }

    public void start() {
        synchronized (objLock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
