/*
 * End-to-end tests of booking a ride and of recovering open orders, each driving the app's screens
 * and checking both the UI and the orders the server's Store holds. book walks the main screen
 * through choosing a time, picking a destination and pressing call, and returns the trip screen
 * once the driver side has the order. seed writes orders straight into the Store under its lock,
 * for tests that begin from an existing state. Screen changes go through next, which starts
 * whatever the current screen launched, and pause/resume pairs mimic leaving a screen and
 * returning to it.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.activity.OnTravelActivity;
import com.tt.travelandxiongan.activity.ReviewActivity;
import com.tt.travelandxiongan.activity.SelectPositionActivity;
import com.tt.travelandxiongan.activity.TravelListActivity;
import com.tt.travelandxiongan.view.WheelView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.Store;

/** Booking a ride for later, resuming an unfinished or unpaid order, the trip list. */
public class BookTest extends AppTest {
    private static final String PHONE = "13800001111";
    /**
     * Used to pause and resume activities directly, which runs their lifecycle callbacks without
     * going through a controller.
     */
    private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

    @Test
    public void booksRideAndDriverAcceptsIt() {
        OnTravelActivity trip = book(login(PHONE));
        String orderId = trip.getIntent().getStringExtra("orderId");
        Store.Order order = server.store().order(orderId);
        // Tomorrow by the device clock, formatted MM-dd; Calendar.add rolls over month and year
        // ends.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = new SimpleDateFormat("MM-dd").format(tomorrow.getTime());
        // Choosing a time makes this a BOOKED order.
        assertEquals(Store.BOOKED, order.type);
        assertEquals(day + " 10:30", new SimpleDateFormat("MM-dd HH:mm").format(new Date(order.appointmentTime)));
        assertEquals("天津市河北区天津站", order.end);
        // The driver side of the push server must have received an ORDER message carrying this
        // order's id.
        assertEquals(orderId, server.driver().lastReceived("ORDER").get("orderId").getAsString());
        // The trip screen was opened for an existing order: it has no dispatch timer to stop.
        assertTrue(server.driver().accept(orderId));
        String driver = server.store().car(order.driverId).nikename;
        // The name comes from the car record of the accepting driver and appears once the
        // acceptance reaches the app.
        waitFor("driver shown", () -> text(trip, R.id.tv_driver_name).equals(driver));
        assertEquals("订单将于" + day + " 10:30开始", text(trip, R.id.tv_wait_info));
        // The booking keeps its screen open after acceptance, showing when the order will start.
        assertFalse(trip.isFinishing());
    }

    @Test
    public void bookingNobodyTakesEndsTripScreenAndReloadsList() {
        MainActivity main = login(PHONE);
        OnTravelActivity trip = book(main);
        TravelListActivity list = openTravelList(main);
        // Before expiry the new booking is the list's first row, still in dispatch.
        assertEquals("派单中", states(list).get(0));

        server.driver().expireBooking(trip.getIntent().getStringExtra("orderId"));
        waitFor("trip screen closed", trip::isFinishing);
        // The trip screen finishes with RESULT_OK, and the list, still open, reloads to show no
        // orders.
        assertEquals(Activity.RESULT_OK, shadowOf(trip).getResultCode());
        waitFor("list reloaded", () -> states(list).isEmpty());
    }

    @Test
    public void resumesOrderInTripThenUnpaidOrderFromMainScreen() {
        // The order is accepted and started on the server before the app logs in, so the app
        // learns of it only by asking.
        Store.Order order = seed(Store.DISPATCHING);
        server.driver().accept(order.id);
        server.driver().startTrip(order.id);
        MainActivity main = login(PHONE);
        startServices();

        // Returning to the main screen is what brings up the order dialog here.
        comeBack(main);
        // The cancel button closes the dialog but leaves a banner on the main screen with a link
        // into the order.
        orderDialog("您有一个正在行程中的订单", "去恢复").findViewById(R.id.btn_updateappcancel2).performClick();
        assertEquals("您有一个正在行程中的订单", text(main, R.id.tv_orderstatetv));
        assertEquals("进入订单", text(main, R.id.tv_jinruorder));
        main.findViewById(R.id.tv_jinruorder).performClick();
        // The link starts an activity for the same order; the intent is only consumed here, not
        // started.
        assertEquals(order.id, shadowOf(main).getNextStartedActivity().getStringExtra("orderId"));

        comeBack(main);
        // The second return offers the dialog again, and this time its main button opens the trip
        // screen.
        orderDialog("您有一个正在行程中的订单", "去恢复").findViewById(R.id.btn_updateapp2).performClick();
        Activity trip = next(main);
        assertEquals(order.id, trip.getIntent().getStringExtra("orderId"));
        // The title changes once the trip screen has loaded the in-trip state.
        waitFor("trip shown", () -> "行程中".equals(trip.getTitle().toString()));
        assertEquals(server.store().car(order.driverId).nikename, text(trip, R.id.tv_driver_name_travel));

        // Ending the trip leaves the order unpaid, so the next return offers payment instead.
        server.driver().endTrip(order.id);
        comeBack(main);
        orderDialog("您有一个未支付的订单", "去支付").findViewById(R.id.btn_updateapp2).performClick();
        Activity pay = next(main);
        assertEquals(order.id, pay.getIntent().getStringExtra("orderId"));
        // The real cost shown must equal the seeded fare's total as String.valueOf prints it.
        waitFor("fare shown", () -> text(pay, R.id.tv_real_cost).equals(String.valueOf(order.fare.total)));
    }

    @Test
    public void tripListNamesStatesAndOpensTripOrReview() {
        int[] states = {Store.TO_REVIEW, Store.BOOKING_FAILED, Store.DONE, Store.CANCELLED, Store.UNPAID};
        List<String> ids = new ArrayList<>();
        for (int state : states) {
            // Inserting at index 0 reverses the seeding order, so ids reads UNPAID, CANCELLED,
            // DONE, BOOKING_FAILED, TO_REVIEW, newest first like the list.
            ids.add(0, seed(state).id);
        }
        ids.remove(3); // 预约失败 is not listed
        TravelListActivity list = openTravelList(login(PHONE));
        waitFor("orders", () -> states(list).size() == 4);
        // After BOOKING_FAILED is dropped, rows match ids index for index.
        assertEquals(List.of("未支付", "已取消", "已完成", "待评价"), states(list));

        ListView view = list.findViewById(R.id.lv_travels);
        // Row 1 is the cancelled order, which opens nothing.
        shadowOf(view).performItemClick(1);
        assertNull(shadowOf(list).getNextStartedActivity());
        for (int i : new int[]{0, 2, 3}) {
            shadowOf(view).performItemClick(i);
            Intent intent = shadowOf(list).getNextStartedActivity();
            // The unpaid row opens OnTravelActivity; the done and to-be-rated rows open
            // ReviewActivity.
            assertEquals((i == 0 ? OnTravelActivity.class : ReviewActivity.class).getName(), intent.getComponent().getClassName());
            assertEquals(ids.get(i), intent.getStringExtra("orderId"));
        }

        // Once the server lists no order, the next visit shows none.
        synchronized (server.store()) {
            // Cleared under the store's lock because server threads read orders while answering.
            server.store().orders.clear();
        }
        // Pausing and resuming makes the list fetch its orders again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor("empty list", () -> states(list).isEmpty());
    }

    /** Books a ride for tomorrow 10:30 from the main screen to 天津站 and opens the trip screen it starts. */
    private OnTravelActivity book(MainActivity main) {
        // The start address waited for next is filled in only with the app's services running.
        startServices();
        waitFor("start address", () -> text(main, R.id.et_start_position).length() > 0);
        // Switches the main screen to booking mode, then opens the time wheels.
        main.findViewById(R.id.btn_appointment).performClick();
        main.findViewById(R.id.ll_select_time).performClick();
        choose(main, R.id.day, "明天");
        choose(main, R.id.hour, "10");
        choose(main, R.id.mins, "30");
        main.findViewById(R.id.tv_ok).performClick();
        assertEquals("明天 10:30", text(main, R.id.tv_select_time));

        // A touch-down, not a click, opens the place picker for the destination.
        main.findViewById(R.id.et_end_position).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The main screen is paused before the picker starts and resumed only after the result
        // arrives, in the order a device follows.
        instrumentation.callActivityOnPause(main);
        // Taken once so the same intent both starts the picker and matches its result back to the
        // main screen.
        Intent asked = shadowOf(main).getNextStartedActivity();
        SelectPositionActivity picker = start(SelectPositionActivity.class, asked);
        type(picker.getWindow().getDecorView(), R.id.et_input_addr, "天津站");
        ListView places = picker.findViewById(R.id.lv_positions);
        // Suggestions arrive from the server, so this waits for real replies.
        waitFor("places", () -> places.getCount() > 0);
        shadowOf(places).performItemClick(0);
        // Delivers the picker's result to the main screen as onActivityResult.
        shadowOf(main).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        instrumentation.callActivityOnResume(main);

        waitFor("fare estimate", () -> text(main, R.id.tv_total_cost).startsWith("约￥"));
        main.findViewById(R.id.btn_call).performClick();
        // Waits for both the trip screen's launch and the order reaching the driver side, so the
        // returned screen and the server agree.
        waitFor("trip screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        waitFor("order sent to drivers", () -> server.driver().lastReceived("ORDER") != null);
        OnTravelActivity trip = (OnTravelActivity) next(main);
        waitFor("order shown", () -> trip.findViewById(R.id.ll_wait_driver_response).getVisibility() == View.VISIBLE);
        return trip;
    }

    private static void choose(Activity activity, int id, String item) {
        WheelView wheel = activity.findViewById(id);
        // Selects the matching item; if several match the last one wins, and with no match the
        // wheel keeps its current item.
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (item.equals(wheel.getAdapter().getItem(i))) {
                wheel.setCurrentItem(i);
            }
        }
    }

    /** An order of this passenger in the given state, as the backend holds it. */
    private Store.Order seed(int state) {
        Store store = server.store();
        // Locked so server threads never see a half-filled order.
        synchronized (store) {
            Store.Order o = store.newOrder(store.passenger(PHONE).uid);
            o.start = "南京路";
            o.end = "天津站";
            o.startLat = 39.0846;
            o.startLon = 117.2012;
            o.endLat = 39.1365;
            o.endLon = 117.2112;
            o.expMileage = 7000;
            o.expTime = 900;
            o.driverId = "20001";
            o.status = state;
            // A fare is set only for states numbered from UNPAID upward in the Store, and never
            // for cancelled or failed bookings.
            if (state >= Store.UNPAID && state != Store.CANCELLED && state != Store.BOOKING_FAILED) {
                o.fare = store.fare(o.expMileage, o.expTime, o.createTime);
            }
            return o;
        }
    }

    /** The user leaves the main screen and comes back to it. */
    private void comeBack(MainActivity main) {
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
    }

    private View orderDialog(String title, String button) {
        // Waits until a showing dialog has the given title, so an older dialog or one with another
        // title is passed over.
        waitFor("order dialog", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.txt_title) != null && title.equals(text(dialog().getWindow().getDecorView(), R.id.txt_title)));
        View view = dialog().getWindow().getDecorView();
        // The main button's label must match, e.g. 去恢复 for a trip in progress.
        assertEquals(button, text(view, R.id.btn_updateapp2));
        return view;
    }

    private TravelListActivity openTravelList(MainActivity main) {
        main.findViewById(R.id.ll_travel).performClick();
        TravelListActivity list = (TravelListActivity) next(main);
        // Waits for at least one row, so this suits only tests where the server already lists
        // orders.
        waitFor("trip list", () -> !states(list).isEmpty());
        return list;
    }

    private static List<String> states(TravelListActivity list) {
        ListView view = list.findViewById(R.id.lv_travels);
        List<String> names = new ArrayList<>();
        // No adapter yet gives an empty list, the same result as an adapter with no rows.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            // Each row is built fresh with getView and only its state text is read.
            names.add(text(view.getAdapter().getView(i, null, view), R.id.tv_order_state));
        }
        return names;
    }
}
