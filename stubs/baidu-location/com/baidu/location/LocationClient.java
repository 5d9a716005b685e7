// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient: a device that, when started (start()), reports
// one fix to every registered listener on the main thread; the options given are not used. The fix comes from the setting
// file location.properties beside this class (UTF-8): latitude, longitude, city, address, direction and locType.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener == null) {
            throw new IllegalStateException("please set a non-null listener");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * One fix per start(): a repeated call while started posts nothing, whereas the SDK repeats
     * fixes at the scan span set in its options; stop() before the posted fix runs drops it.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        postFix();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private void postFix() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = readFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(new BDLocation(fix));
                }
            }
        });
    }

    private static BDLocation readFix() {
        Properties p = new Properties();
        InputStream in = LocationClient.class.getResourceAsStream("location.properties");
        if (in != null) {
            try {
                p.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                p.clear();
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        BDLocation fix = new BDLocation();
        if (!p.containsKey("latitude") || !p.containsKey("longitude")) {
            fix.setLocType(BDLocation.TypeCriteriaException);
            return fix;
        }
        fix.setLocType(Integer.parseInt(p.getProperty("locType", String.valueOf(BDLocation.TypeNetWorkLocation)).trim()));
        fix.setLatitude(Double.parseDouble(p.getProperty("latitude").trim()));
        fix.setLongitude(Double.parseDouble(p.getProperty("longitude").trim()));
        fix.setDirection(Float.parseFloat(p.getProperty("direction", "0").trim()));
        fix.setAddrStr(p.getProperty("address"));
        fix.setCity(p.getProperty("city"));
        return fix;
    }
}
