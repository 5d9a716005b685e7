// Stand-in for the Baidu trace SDK's com.baidu.trace.LBSTraceClient (v2.1 API): the client of Baidu's track server. The
// "server" is a memory shared by all clients in this process: the backend stand-in's Driver puts a driver's points in
// with addPoint(...), and queryHistoryTrack answers, on the main thread, with a history-track JSON string:
//   {"status":0,"message":"成功","entity_name":..,"total":n,"size":k,"distance":metres,
//    "start_point":{"longitude":..,"latitude":..,"loc_time":..},"end_point":{..},
//    "points":[{"location":[lon,lat],"loc_time":seconds,"create_time":"yyyy-MM-dd HH:mm:ss"}, ...]}
// with the entity's points between startTime and endTime (seconds), newest first; an entity with no points gives status 0,
// size 0, distance 0 and an empty "points" array.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LBSTraceClient {

    private static final Map<String, List<TrackPoint>> SERVER_POINTS = new HashMap<String, List<TrackPoint>>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTrackListener trackListener;

    public LBSTraceClient(Context context) {
    }

    // ---- test hooks: the track server's memory ----

    /**
     * Stores a track point of {@code entityName} (e.g. a driver's uid) on the stand-in track server. {@code time} is the
     * point's time in epoch seconds (a value above 10^11 is taken as milliseconds).
     */
    public static void addPoint(String entityName, double latitude, double longitude, long time) {
        long seconds = time > 100000000000L ? time / 1000 : time;
        synchronized (SERVER_POINTS) {
            List<TrackPoint> list = SERVER_POINTS.get(entityName);
            if (list == null) {
                list = new ArrayList<TrackPoint>();
                SERVER_POINTS.put(entityName, list);
            }
            list.add(new TrackPoint(latitude, longitude, seconds));
        }
    }

    /** Empties the track server's memory, as the backend stand-in does when it starts with no trips. */
    public static void clearPoints() {
        synchronized (SERVER_POINTS) {
            SERVER_POINTS.clear();
        }
    }

    // ---- SDK API ----

    public void setOnTrackListener(OnTrackListener listener) {
        this.trackListener = listener;
    }

    public void queryHistoryTrack(long serviceId, String entityName, int simpleReturn, int isProcessed,
                                  String processOption, int startTime, int endTime, int pageSize, int pageIndex,
                                  OnTrackListener listener) {
        final OnTrackListener target = listener != null ? listener : trackListener;
        if (target == null) {
            return;
        }
        final String answer = historyJson(entityName, startTime, endTime, pageSize, pageIndex);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onQueryHistoryTrackCallback(answer);
            }
        });
    }

    public void onDestroy() {
        trackListener = null;
    }

    private static String historyJson(String entityName, int startTime, int endTime, int pageSize, int pageIndex) {
        try {
            JSONObject json = new JSONObject();
            if (entityName == null || entityName.length() == 0) {
                json.put("status", 2);
                json.put("message", "参数错误:entity_name不能为空");
                return json.toString();
            }
            List<TrackPoint> found = new ArrayList<TrackPoint>();
            synchronized (SERVER_POINTS) {
                List<TrackPoint> all = SERVER_POINTS.get(entityName);
                if (all != null) {
                    for (TrackPoint p : all) {
                        if (p.time >= startTime && p.time <= endTime) {
                            found.add(p);
                        }
                    }
                }
            }
            Collections.sort(found, new Comparator<TrackPoint>() {
                @Override
                public int compare(TrackPoint a, TrackPoint b) {
                    return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
                }
            });
            double distance = 0;
            for (int i = 1; i < found.size(); i++) {
                distance += metres(found.get(i - 1), found.get(i));
            }
            List<TrackPoint> newestFirst = new ArrayList<TrackPoint>(found);
            Collections.reverse(newestFirst);
            int size = pageSize > 0 ? pageSize : 100;
            int from = Math.max(0, (Math.max(1, pageIndex) - 1) * size);
            int to = Math.min(newestFirst.size(), from + size);
            JSONArray points = new JSONArray();
            for (int i = from; i < to; i++) {
                points.put(pointJson(newestFirst.get(i), true));
            }
            json.put("status", 0);
            json.put("message", "成功");
            json.put("entity_name", entityName);
            json.put("total", found.size());
            json.put("size", points.length());
            json.put("distance", Math.round(distance * 10) / 10.0);
            if (!found.isEmpty()) {
                json.put("start_point", pointJson(found.get(0), false));
                json.put("end_point", pointJson(found.get(found.size() - 1), false));
            }
            json.put("points", points);
            return json.toString();
        } catch (JSONException e) {
            return "{\"status\":1,\"message\":\"服务器内部错误\"}";
        }
    }

    private static JSONObject pointJson(TrackPoint p, boolean asLocation) throws JSONException {
        JSONObject o = new JSONObject();
        if (asLocation) {
            JSONArray location = new JSONArray();
            location.put(p.longitude);
            location.put(p.latitude);
            o.put("location", location);
            o.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(p.time * 1000)));
        } else {
            o.put("longitude", p.longitude);
            o.put("latitude", p.latitude);
        }
        o.put("loc_time", p.time);
        return o;
    }

    private static double metres(TrackPoint a, TrackPoint b) {
        double r = 6371000.0;   // as the backend stand-in measures the fare's track
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static final class TrackPoint {
        final double latitude;
        final double longitude;
        final long time;

        TrackPoint(double latitude, double longitude, long time) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
        }
    }
}
