/*
 * Stand-in for the driver's device (the driver app that the real backend relays to): a test or a
 * person acts as the driver of an order. Each action moves the order's state in the Store and sends
 * the passenger the push message the driver app would cause (ORDER_RECIVE, LOCATION, ORDER_START,
 * ORDER_END, DRIVER_MISS, ORDER_PR_MISS). What passengers send towards drivers (ORDER,
 * ORDER_ASSIGN, ORDER_CANCEL, CU_SUBSCRIBE, ...) is kept in received(). The trip's positions also go to the
 * trace service stand-in (LBSTraceClient), where the review screen reads the driven track.
 */
package stubserver;

import com.baidu.trace.LBSTraceClient;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Driver {
    private final StubServer server;
    private final Store store;
    private final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());

    Driver(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    /** Messages passengers sent through the push server (other than PING/REGISTER), oldest first. */
    public List<JsonObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The newest received message of this type (e.g. "ORDER_ASSIGN"), or null. */
    public JsonObject lastReceived(String type) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                JsonObject m = received.get(i);
                if (m.has("type") && type.equals(m.get("type").getAsString())) {
                    return m;
                }
            }
        }
        return null;
    }

    void onMessage(String clientId, JsonObject msg) {
        String type = msg.has("type") && !msg.get("type").isJsonNull() ? msg.get("type").getAsString() : "";
        if (!type.equals("PING") && !type.equals("REGISTER") && !type.equals("REPLY")) {
            received.add(msg);
            StubServer.log("push from " + clientId + ": " + msg);
        }
    }

    /** The driver takes the order (state 2); a booking gets the nearest free car. Sends ORDER_RECIVE
     * (drvierInfo: the driver's JSON as text). */
    public boolean accept(String orderId) {
        Store.Order o;
        JsonObject msg;
        synchronized (store) {
            o = order(orderId, Store.DISPATCHING);
            Store.Car c = store.car(o.driverId);
            if (c == null) {
                c = store.nearestFree(o.startLat, o.startLon, null);
                if (c == null) {
                    throw new IllegalStateException("no free car for order " + orderId);
                }
                o.driverId = c.uid;
            }
            o.status = Store.ACCEPTED;
            o.acceptTime = System.currentTimeMillis();
            msg = Api.obj("type", "ORDER_RECIVE", "orderId", o.id, "drvierInfo", Api.driverJson(c).toString());
        }
        return send(o, msg);
    }

    /** The driver's position for the order (state 2 or 3; recorded as the track in state 3). Sends LOCATION. */
    public boolean position(String orderId, double lat, double lon) {
        Store.Order o;
        JsonObject msg;
        synchronized (store) {
            o = order(orderId, Store.ACCEPTED, Store.IN_TRIP);
            Store.Car c = store.car(o.driverId);
            if (Store.distance(c.lat, c.lon, lat, lon) > 1) {
                double y = Math.sin(Math.toRadians(lon - c.lon)) * Math.cos(Math.toRadians(lat));
                double x = Math.cos(Math.toRadians(c.lat)) * Math.sin(Math.toRadians(lat))
                        - Math.sin(Math.toRadians(c.lat)) * Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lon - c.lon));
                c.direction = Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
            }
            c.lat = lat;
            c.lon = lon;
            o.positionSeen = true;
            long now = System.currentTimeMillis();
            if (o.status == Store.IN_TRIP) {
                track(o, lat, lon, now);
            }
            msg = Api.obj("type", "LOCATION", "orderId", o.id, "latitude", lat, "longitude", lon,
                    "direction", (float) c.direction, "timestamp", now);
        }
        return send(o, msg);
    }

    /** The passenger is aboard (state 3) at the car's reported position, or the planned start. Sends ORDER_START. */
    public boolean startTrip(String orderId) {
        Store.Order o;
        synchronized (store) {
            o = order(orderId, Store.ACCEPTED);
            Store.Car c = store.car(o.driverId);
            if (!o.positionSeen) {
                c.lat = o.startLat;
                c.lon = o.startLon;
            }
            o.status = Store.IN_TRIP;
            o.startTime = System.currentTimeMillis();
            o.realStartLat = c.lat;
            o.realStartLon = c.lon;
            o.track.clear();
            track(o, c.lat, c.lon, o.startTime);
        }
        return send(o, Api.obj("type", "ORDER_START", "orderId", o.id));
    }

    /**
     * Ends the trip (state 4, unpaid). The fare follows the valuation rule on the driven track and
     * its time when the driver reported positions during the trip, else on the planned route.
     * Sends ORDER_END with the cost.
     */
    public boolean endTrip(String orderId) {
        return endTrip(orderId, -1, -1);
    }

    /** As endTrip(orderId), with the route's length (metres) and duration (seconds) given. */
    public boolean endTrip(String orderId, double meters, double seconds) {
        Store.Order o;
        synchronized (store) {
            o = order(orderId, Store.IN_TRIP);
            Store.Car c = store.car(o.driverId);
            o.endTime = System.currentTimeMillis();
            if (o.track.size() < 2) {
                c.lat = o.endLat;
                c.lon = o.endLon;
            }
            o.realEndLat = c.lat;
            o.realEndLon = c.lon;
            if (meters < 0) {
                if (o.track.size() >= 2) {
                    meters = 0;
                    for (int i = 1; i < o.track.size(); i++) {
                        double[] a = o.track.get(i - 1), b = o.track.get(i);
                        meters += Store.distance(a[0], a[1], b[0], b[1]);
                    }
                    seconds = (o.endTime - o.startTime) / 1000.0;
                } else {
                    meters = o.expMileage;
                    seconds = o.expTime;
                }
            }
            o.fare = store.fare(meters, Math.max(0, seconds), o.startTime);
            o.status = Store.UNPAID;
        }
        return send(o, Api.obj("type", "ORDER_END", "orderId", o.id, "cost", o.fare.total));
    }

    /** The driver lets the dispatched order go: it ends (state 5) and the car is free. Sends DRIVER_MISS. */
    public boolean miss(String orderId) {
        Store.Order o;
        String driverId;
        synchronized (store) {
            o = order(orderId, Store.DISPATCHING, Store.ACCEPTED);
            driverId = o.driverId;
            o.status = Store.CANCELLED;
            o.cancelReason = "司机未接单";
            o.endTime = System.currentTimeMillis();
        }
        return send(o, Api.obj("type", "DRIVER_MISS", "orderId", o.id, "driverId", driverId));
    }

    /** Nobody took the booking in time (state 7). Sends ORDER_PR_MISS. */
    public boolean expireBooking(String orderId) {
        Store.Order o;
        synchronized (store) {
            o = order(orderId, Store.DISPATCHING);
            if (o.type != Store.BOOKED) {
                throw new IllegalStateException("order " + orderId + " is not a booking");
            }
            o.status = Store.BOOKING_FAILED;
            o.endTime = System.currentTimeMillis();
            store.addMessage(o.uid, "预约失败", "很抱歉，您预约的" + o.start + "至" + o.end + "的行程暂无司机接单。");
        }
        return send(o, Api.obj("type", "ORDER_PR_MISS", "orderId", o.id));
    }

    /** Records a trip position in the order's track and, as the driver app does, reports it to the trace service under the driver's uid. */
    private static void track(Store.Order o, double lat, double lon, long time) {
        o.track.add(new double[]{lat, lon, time});
        LBSTraceClient.addPoint(o.driverId, lat, lon, time);
    }

    private Store.Order order(String orderId, int... states) {
        Store.Order o = store.order(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        for (int s : states) {
            if (o.status == s) {
                return o;
            }
        }
        throw new IllegalStateException("order " + orderId + " is in state " + o.status);
    }

    /** Pushes to the order's passenger; false when the passenger is not connected. */
    private boolean send(Store.Order o, JsonObject msg) {
        boolean sent = server.push().sendTo(o.uid, msg);
        StubServer.log("driver -> " + o.uid + (sent ? ": " : " (not connected): ") + msg);
        return sent;
    }
}
