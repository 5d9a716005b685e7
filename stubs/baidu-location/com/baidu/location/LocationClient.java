// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient: a device that, when started (start()) or asked
// (requestLocation()), reports one fix to every registered listener on the main thread. The fix comes from the setting file
// location.properties beside this class (UTF-8): latitude, longitude, city, address, direction, locType and the rest.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private BDLocation lastLocation;

    public LocationClient(Context context) {
        this.context = context;
    }

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context;
        setLocOption(option);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = new LocationClientOption(option);
        }
    }

    public LocationClientOption getLocOption() {
        return option;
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

    public void start() {
        if (started) {
            return;
        }
        started = true;
        postFix();
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix: 0 = asked, 1 = the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        postFix();
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    public String getVersion() {
        return "stand-in";
    }

    private void postFix() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = readFix();
                lastLocation = fix;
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
        fix.setRadius(Float.parseFloat(p.getProperty("radius", "0").trim()));
        fix.setSpeed(Float.parseFloat(p.getProperty("speed", "0").trim()));
        fix.setCoorType(p.getProperty("coorType", "bd09ll"));
        fix.setAddrStr(p.getProperty("address"));
        fix.setCountry(p.getProperty("country"));
        fix.setProvince(p.getProperty("province"));
        fix.setCity(p.getProperty("city"));
        fix.setCityCode(p.getProperty("cityCode"));
        fix.setDistrict(p.getProperty("district"));
        fix.setStreet(p.getProperty("street"));
        fix.setStreetNumber(p.getProperty("streetNumber"));
        fix.setLocationDescribe(p.getProperty("locationDescribe"));
        fix.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        return fix;
    }
}
