/*
 * Plays a ride-hailing order from the main screen to the trip screen while the test server acts as
 * dispatcher and driver. start logs in, runs the services and waits for a start address. dial
 * fills in the destination as the picker would and presses call. call then opens the trip screen,
 * and assigned waits until the driver side receives an order. The tests take that order through
 * accept, driver positions, trip start and end, a driver miss, cancels before and after
 * acceptance, and the one-minute automatic cancel. The main and call fields carry the main screen
 * and the trip screen's intent between the helpers within a single test.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.StubPlaces;
import com.google.gson.JsonObject;
import com.tt.travelandxiongan.activity.CancelOrderActivity;
import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.activity.OnTravelActivity;
import com.tt.travelandxiongan.activity.PayActivity;
import com.tt.travelandxiongan.activity.SelectPositionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Calling a car now from the main screen, the trip with the driver played by the stand-in, the driver-miss resend, the cancel. */
public class TripTest extends AppTest {
    /**
     * Set by start for each test.
     */
    private MainActivity main;
    /**
     * The intent the main screen used to start the trip screen; back needs it to route a result to
     * the main screen.
     */
    private Intent call;

    @Test
    public void callsCarAndRidesToTheFare() {
        start();
        // The cars are copied and cleared under the store's lock, so the first dispatch finds no
        // free car; the copy puts them back afterwards.
        List<Store.Car> cars;
        synchronized (server.store()) {
            cars = new ArrayList<>(server.store().cars);
            server.store().cars.clear();
        }
        OnTravelActivity trip = call();
        BaiduMap map = ((MapView) trip.findViewById(R.id.bmapView)).getMap();
        // Before any driver is known, the trip map shows exactly one start marker and one end
        // marker.
        assertEquals(1, markers(map, R.mipmap.icon_start).size());
        assertEquals(1, markers(map, R.mipmap.icon_end).size());
        // The app logs each server answer under the tag onResponse, and the no-car answer carries
        // errorCode 1.
        waitFor("no free car", () -> ShadowLog.getLogsForTag("onResponse").stream().anyMatch(l -> l.msg.contains("\"errorCode\":1")));
        synchronized (server.store()) {
            server.store().cars.addAll(cars);
        }
        // Three seconds of scheduler time let the app send the order again, now with cars back in
        // the store.
        advance(3000);
        String orderId = assigned(null);
        Store.Order order = server.store().order(orderId);
        // The restored cars put driver 20001 on the order.
        assertEquals("20001", order.driverId);

        assertTrue(server.driver().accept(orderId));
        // Acceptance switches the trip screen to the waiting panel with the driver's name and car,
        // and its right header button to 消息.
        waitFor("wait panel", () -> text(trip, R.id.tv_driver_name).equals("王师傅"));
        assertEquals("津A·3K521 白色-大众帕萨特", text(trip, R.id.tv_car_info));
        assertEquals("消息", text(trip, R.id.header_right_btn));
        screenshot(trip, "trip-driver");
        assertEquals(1, markers(map, R.mipmap.icon_start).size());
        LatLng start = new LatLng(order.startLat, order.startLon);
        LatLng p1 = new LatLng(39.0880, 117.2040), p2 = new LatLng(39.0860, 117.2020);
        server.driver().position(orderId, p1.latitude, p1.longitude);
        waitFor("car on the map", () -> markers(map, R.mipmap.car_ico).size() == 1);
        // The first position adds one car marker and two null_trans markers, while the single
        // start marker stays.
        assertEquals(2, markers(map, R.mipmap.null_trans).size());
        server.driver().position(orderId, p2.latitude, p2.longitude);
        // The expected text uses the distance from p2 to the start rounded to whole metres, so it
        // matches only after the second position is applied.
        String near = "车辆距您" + Math.round(StubPlaces.distance(p2, start)) + "米，大约需要";
        waitFor("distance to the car", () -> text(trip, R.id.tv_wait_info).startsWith(near));
        advance(1000);
        Marker car = markers(map, R.mipmap.car_ico).get(0);
        // After one more second the car marker sits at p2 to within 1e-9 degrees.
        assertEquals(p2.latitude, car.getPosition().latitude, 1e-9);
        assertEquals(p2.longitude, car.getPosition().longitude, 1e-9);

        server.driver().startTrip(orderId);
        waitFor("in trip", () -> text(trip, R.id.header_title).equals("行程中"));
        server.driver().endTrip(orderId);
        double fare = server.store().order(orderId).fare.total;
        // The end panel shows the fare total the server computed, written with String.valueOf, so
        // both sides format it the same way.
        waitFor("end panel", () -> text(trip, R.id.tv_real_cost).equals(String.valueOf(fare)));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.ll_end_info).getVisibility());
        trip.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(trip).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets the amount and the order id as extras; it is only checked, never
        // run.
        assertEquals(fare, pay.getDoubleExtra("amount", 0), 0);
        assertEquals(orderId, pay.getStringExtra("orderId"));
    }

    @Test
    public void driverMissAsksAndSendsAgainWithoutThatDriver() {
        start();
        OnTravelActivity trip = call();
        String first = assigned(null);
        String missed = server.store().order(first).driverId;
        // A driver miss closes the trip screen, and its result makes the main screen ask whether
        // to send the order again.
        assertTrue(server.driver().miss(first));
        waitFor("trip screen closed", trip::isFinishing);
        back(main, call, trip);
        View ask = dialog().getWindow().getDecorView();
        assertEquals("司机当前正忙，是否重新发单", text(ask, R.id.alert_title));
        ask.findViewById(R.id.alert_btn_pos).performClick();
        next(main);
        // Passing the first id makes the wait ignore the old assignment until a new order arrives.
        String second = assigned(first);
        assertNotEquals(missed, server.store().order(second).driverId);
        // The resent order keeps the destination but goes to a different driver.
        assertEquals(server.store().order(first).end, server.store().order(second).end);
    }

    @Test
    public void cancelsOnTheServerAndAsksWhyOnceADriverAccepted() {
        start();
        OnTravelActivity trip = call();
        String first = assigned(null);
        trip.findViewById(R.id.header_left_btn).performClick();
        confirm("是否确定取消订单");
        // Cancelling while still searching starts no reason screen and only marks the order
        // cancelled on the server.
        waitFor("cancelled while searching", trip::isFinishing);
        assertEquals(Store.CANCELLED, server.store().order(first).status);
        assertNull(shadowOf(trip).getNextStartedActivity());
        back(main, call, trip);

        OnTravelActivity trip2 = call();
        String second = assigned(first);
        server.driver().accept(second);
        waitFor("wait panel", () -> text(trip2, R.id.tv_driver_name).equals("王师傅"));
        trip2.findViewById(R.id.btn_cancel).performClick();
        confirm("是否确定取消订单");
        // Once a driver has accepted, cancelling opens the reason screen for a result, cancels on
        // the server and tells the driver with ORDER_CANCEL.
        waitFor("reason screen", () -> shadowOf(trip2).peekNextStartedActivityForResult() != null);
        assertEquals(Store.CANCELLED, server.store().order(second).status);
        waitFor("driver told", () -> second.equals(server.driver().lastReceived("ORDER_CANCEL").get("orderId").getAsString()));
        Intent ask = shadowOf(trip2).getNextStartedActivityForResult().intent;
        CancelOrderActivity why = (CancelOrderActivity) next(trip2);
        ListView reasons = (ListView) why.findViewById(R.id.lv_reasons);
        // One row per reason held by the store.
        waitFor("reasons", () -> reasons.getChildCount() == server.store().cancelReasons.size());
        why.findViewById(R.id.btn_cancelOrder).performClick();
        // Submitting without a choice is refused with 请选择取消原因.
        assertTrue(ShadowToast.showedToast("请选择取消原因"));
        reasons.getChildAt(1).performClick();
        why.findViewById(R.id.btn_cancelOrder).performClick();
        waitFor("reason sent", why::isFinishing);
        assertEquals(2, server.store().order(second).cancelNumber);
        // Row 1 is sent as the reason 司机要求取消订单, and the order records 2 in cancelNumber.
        assertEquals("司机要求取消订单", server.store().order(second).cancelReason);
        back(trip2, ask, why);
        // The reason screen's result closes the trip screen as well.
        assertTrue(trip2.isFinishing());
    }

    /**
     * The trip screen is built from the kept intent with a controller, so it can be paused,
     * stopped and destroyed; after that, a second and a half of real time must pass without any
     * new toast, so its countdown ended with it.
     */
    @Test
    public void countdownEndsWithTheTripScreen() {
        start();
        dial();
        // The started trip intent is dropped, since the screen is built by hand below.
        shadowOf(main).getNextStartedActivity();
        ActivityController<OnTravelActivity> screen = Robolectric.buildActivity(OnTravelActivity.class, call).setup();
        OnTravelActivity trip = screen.get();
        String orderId = assigned(null);
        trip.findViewById(R.id.header_left_btn).performClick();
        confirm("是否确定取消订单");
        waitFor("cancelled while searching", trip::isFinishing);
        assertEquals(Store.CANCELLED, server.store().order(orderId).status);
        screen.pause().stop().destroy();
        int shown = ShadowToast.shownToastCount();
        long later = System.currentTimeMillis() + 1500;
        waitFor("a second and a half", () -> System.currentTimeMillis() > later);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void orderIsCancelledWhenTheMinuteIsUpWhateverTheCount() {
        start();
        OnTravelActivity trip = call();
        String orderId = assigned(null);
        // The screen's minute is up while the count on its timer thread still shows seconds left.
        advance(60000);
        assertTrue(ShadowToast.showedToast("超过一分钟订单自动取消"));
        waitFor("cancelled after a minute", trip::isFinishing);
        assertEquals(Store.CANCELLED, server.store().order(orderId).status);
    }

    @Test
    public void orderNobodyTakesIsCancelledAfterAMinute() {
        start();
        synchronized (server.store()) {
            server.store().cars.clear();
        }
        OnTravelActivity trip = call();
        // The screen counts the seconds on a timer of its own and cancels when its one-minute task runs.
        waitFor("one second left", 120000, () -> "1".equals(toast()));
        // 59 more seconds reach the 0 toast, and one more second runs the minute task, which
        // cancels the order and closes the screen.
        advance(59000);
        waitFor("no second left", () -> "0".equals(toast()));
        advance(1000);
        assertTrue(ShadowToast.showedToast("超过一分钟订单自动取消"));
        assertTrue(trip.isFinishing());
    }

    /** Logs in, lets the services run and waits for the location fix. */
    private void start() {
        main = login("13800000010");
        startServices();
        waitFor("start address", () -> text(main, R.id.et_start_position).length() > 0);
    }

    /** Picks 天津站 as destination as SelectPositionActivity returns it, calls, and opens the trip screen. */
    private OnTravelActivity call() {
        dial();
        return (OnTravelActivity) next(main);
    }

    /** Picks 天津站 as destination as SelectPositionActivity returns it and calls; the trip screen's intent is kept in call. */
    private void dial() {
        // The end field reacts to a touch-down rather than a click, so the touch event is
        // dispatched directly.
        main.findViewById(R.id.et_end_position).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent picker = opened(main);
        assertEquals(SelectPositionActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(main).getNextStartedActivity(); // the picker is not run: its result is given below
        // The destination is passed back as position, latitude and longitude extras.
        Intent picked = new Intent().putExtra("position", "天津市河北区天津站")
                .putExtra("latitude", 39.1365).putExtra("longitude", 117.2112);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        // The resume lets the main screen take in the result and ask for a fare estimate, whose
        // text starts with 约.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("fare estimate", () -> text(main, R.id.tv_total_cost).startsWith("约"));
        main.findViewById(R.id.btn_call).performClick();
        // The call button starts the trip screen for a result; its intent is kept for back.
        call = opened(main);
    }

    /** The intent the activity started for a result; the activity is paused behind the new screen, as on a device. */
    private static Intent opened(Activity activity) {
        // The activity is paused after its request is read, as it would be once the new screen
        // covered it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        return intent;
    }

    /** Returns the finished screen's result to the one that started it, which then resumes. */
    private void back(Activity to, Intent request, Activity from) {
        // Delivered under the original request, so the receiver's onActivityResult sees the
        // finished screen's code and data before it resumes.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
        waitFor("resumed", () -> true);
    }

    /** Waits until the driver's device got an order other than the given one; returns its id. */
    private String assigned(String other) {
        // With other null, any assignment matches, because equals(null) is false; otherwise the
        // wait ends only on a different order id.
        waitFor("order assigned", () -> {
            JsonObject m = server.driver().lastReceived("ORDER_ASSIGN");
            return m != null && !m.get("orderId").getAsString().equals(other);
        });
        return server.driver().lastReceived("ORDER_ASSIGN").get("orderId").getAsString();
    }

    /**
     * Checks that the shown dialog has the expected title and presses its positive button.
     */
    private static void confirm(String title) {
        View v = dialog().getWindow().getDecorView();
        assertEquals(title, text(v, R.id.alert_title));
        v.findViewById(R.id.alert_btn_pos).performClick();
    }

    /**
     * Keeps only markers whose icon is the given resource; other overlays, such as lines, are
     * skipped.
     */
    private static List<Marker> markers(BaiduMap map, int icon) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getIcon().getResourceId() == icon) {
                list.add((Marker) o);
            }
        }
        return list;
    }
}
