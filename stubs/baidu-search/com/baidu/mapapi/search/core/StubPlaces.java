// Stand-in for Baidu's search servers, shared by the com.baidu.mapapi.search stand-in (not an SDK class):
// the small place list in places.json beside this class, distances, and delivery of results on the
// main thread, the way the real SDK hands its results to the listeners.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class StubPlaces {

    /** One place of places.json. */
    public static final class Place {
        public final String name;
        public final String city;
        public final String district;
        public final String address;
        public final LatLng location;

        Place(String name, String city, String district, String address, LatLng location) {
            this.name = name;
            this.city = city;
            this.district = district;
            this.address = address;
            this.location = location;
        }
    }

    private static List<Place> places;

    /** All places, in file order. */
    public static synchronized List<Place> all() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<>();
        InputStream in = StubPlaces.class.getResourceAsStream("places.json");
        if (in == null) {
            throw new IllegalStateException("places.json not found next to " + StubPlaces.class.getName());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONArray array = new JSONObject(new String(out.toByteArray(), Charset.forName("UTF-8")))
                    .getJSONArray("places");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Place(o.getString("name"), o.getString("city"), o.getString("district"),
                        o.getString("address"), new LatLng(o.getDouble("latitude"), o.getDouble("longitude"))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("places.json cannot be read", e);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    /** "天津" and "天津市" name the same city. A null city matches every city. */
    public static boolean inCity(Place place, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        return cityKey(place.city).equals(cityKey(city));
    }

    private static String cityKey(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /**
     * The place a name stands for within a city: same name or address first, then the longest place
     * name that the given text contains (e.g. "天津市和平区南京路" gives 南京路), then the first place
     * whose name contains the text. Null when none.
     */
    public static Place find(String city, String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        Place contained = null;
        Place containing = null;
        for (Place p : all()) {
            if (!inCity(p, city)) {
                continue;
            }
            if (p.name.equals(t) || p.address.equals(t)) {
                return p;
            }
            if (t.contains(p.name) && (contained == null || p.name.length() > contained.name.length())) {
                contained = p;
            }
            if (containing == null && p.name.contains(t)) {
                containing = p;
            }
        }
        return contained != null ? contained : containing;
    }

    /** All places, nearest to the point first. */
    public static List<Place> byDistance(final LatLng point) {
        List<Place> list = new ArrayList<>(all());
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        return list;
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(LatLng a, LatLng b) {
        double r = 6371000.0;
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Runs the delivery later on the main thread, as the real SDK's callbacks arrive. */
    public static void deliver(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
