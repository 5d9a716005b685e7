/*
 * Pays for finished trips and manages the wallet against the stub server, checking both the
 * screens and the store's records. finishedTrip() posts a dispatch order with the app's own Volley
 * helper. It then has the stub driver accept the order, start it, report positions and end it.
 * user() sets the balance, pay() opens PayActivity for the 12.0 fare, and pingpp() runs the Ping++
 * activity a screen starts and returns its result. Each test then checks order status, pay way,
 * balance, charges or coupon use in the store alongside what the review, detail, price rule,
 * wallet, bill, coupon, recharge and deposit screens show.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.lance.library.xrecyclerview.XRecyclerView;
import com.pingplusplus.android.PaymentActivity;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.activity.BillListActivity;
import com.tt.travelandxiongan.activity.CouponRuleActivity;
import com.tt.travelandxiongan.activity.CouponsActivity;
import com.tt.travelandxiongan.activity.DepositActivity;
import com.tt.travelandxiongan.activity.OrderDetailActivity;
import com.tt.travelandxiongan.activity.PayActivity;
import com.tt.travelandxiongan.activity.PriceRuleActivity;
import com.tt.travelandxiongan.activity.RechargeActivity;
import com.tt.travelandxiongan.activity.ReviewActivity;
import com.tt.travelandxiongan.activity.WalletActivity;
import com.tt.travelandxiongan.adapter.CouponItemAdapter;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.module.CouponsInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** Paying a finished trip, rating it, its fare and the price rules; the wallet, bills, coupons, top-up. */
public class PayTest extends AppTest {
    private static final String PHONE = "13800001234";

    /**
     * Shorthand for the stub server's store, which tests both seed and read back.
     */
    private Store store() {
        return server.store();
    }

    /**
     * Logs in, calls a car as the trip screen does, and lets the driver take, start and end a short trip (fare 12.0, the
     * minimum), reporting the positions given (lat, lon, ...) on the way; without them the trip is the planned 1 km.
     */
    private String finishedTrip(double... positions) {
        Activity main = login(PHONE);
        Map<String, String> p = new HashMap<>();
        p.put("order_identification", "trip-" + PHONE);
        p.put("start_poinit", "天津站");
        p.put("end_point", "天津之眼");
        p.put("start_poinit_location_lat", "39.085");
        p.put("start_poinit_location_lon", "117.2");
        p.put("end_point_location_lat", "39.09");
        p.put("end_point_location_lon", "117.205");
        // 1000 here is the planned 1 km named in the method comment.
        p.put("exp_mileage", "1000");
        p.put("exp_time", "120");
        // A one-element array lets the anonymous listener write the order id back into this
        // method.
        String[] id = new String[1];
        VolleyRequestUtil.AddRequestPost(main, AppConstant.SERVER_URL + "/mobile/createDispatchOrder", "", p,
                new VolleyListenerInterface(main) {
                    public void onMySuccess(JSONObject r) {
                        id[0] = r.optJSONObject("data").optString("orderId");
                    }

                    // Errors are ignored, so a failed request leaves id[0] null and the wait below
                    // never succeeds.
                    public void onMyError(VolleyError e) {
                    }
                });
        waitFor("dispatched order", () -> id[0] != null);
        // The driver steps follow the trip's order: accept, start, positions, end.
        server.driver().accept(id[0]);
        server.driver().startTrip(id[0]);
        // positions are read in lat, lon pairs; an odd count throws at positions[i + 1].
        for (int i = 0; i < positions.length; i += 2) {
            server.driver().position(id[0], positions[i], positions[i + 1]);
        }
        server.driver().endTrip(id[0]);
        return id[0];
    }

    private Store.User user(double balance) {
        // Writes the balance while holding the store's monitor, so other code that locks the store
        // sees a whole update; returns the user so callers can take its uid.
        synchronized (store()) {
            Store.User u = store().userByPhone(PHONE);
            u.balance = balance;
            return u;
        }
    }

    /** Opens the pay screen as the trip screen's "pay" does and waits for the balance. */
    private PayActivity pay(String orderId, String balance) {
        // The amount extra is the trip's fare; the wait ends once the balance label reads the
        // given two-decimal string, e.g. 1250.4 shown as "1250.40".
        PayActivity pay = start(PayActivity.class, new Intent().putExtra("amount", 12.0).putExtra("orderId", orderId));
        waitFor("balance " + balance, () -> text(pay, R.id.tv_xianyouyue).equals(balance));
        return pay;
    }

    /** Runs the Ping++ screen the activity started and hands its answer back, as Android would. */
    private void pingpp(Activity from) {
        // Waits for a start, then takes it off the queue of started activities so later peeks see
        // only newer ones.
        waitFor("Ping++", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), asked.getComponent().getClassName());
        // The Ping++ activity is built from the very intent the screen sent and fully set up
        // before its result is read.
        Activity ping = Robolectric.buildActivity(PaymentActivity.class, asked).setup().get();
        shadowOf(from).receiveResult(asked, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        waitFor("answer", () -> true);
    }

    private static String message(Dialog d) {
        // Reads the standard message view of an alert dialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private <T extends Activity> T nextOf(Activity from, Class<T> cls) {
        // The started activity is taken off the queue; the cast throws if a different screen was
        // started.
        waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return cls.cast(next(from));
    }

    // ---- paying a finished trip, rating it, its fare and the price rules ----

    @Test
    public void paysTripFromBalanceRatesItAndSeesItsFareAndTrack() {
        // Track points as lat, lon pairs, reported between the start and the end of the trip.
        double[] track = {39.088, 117.2, 39.088, 117.203, 39.09, 117.203, 39.09, 117.205};
        String id = finishedTrip(track);
        user(1250.4);
        PayActivity pay = pay(id, "1250.40");
        // The new-user coupon is applied by default: the 12.00 fare minus 10 leaves 2.00 to pay.
        assertEquals("新人券¥", text(pay, R.id.tv_fuhao5));
        assertEquals("2.00", text(pay, R.id.tv_shijipricetop));
        screenshot(pay, "pay");
        pay.findViewById(R.id.rl_yuepay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        ReviewActivity review = nextOf(pay, ReviewActivity.class);
        assertTrue(pay.isFinishing());
        Store.Order o = store().order(id);
        assertEquals(Store.TO_REVIEW, o.status);
        // payWay 2 is what a balance payment records.
        assertEquals(2, o.payWay);
        // The balance drops by the 2.00 payable: 1250.4 − 2 = 1248.4.
        assertEquals(1248.4, store().userByPhone(PHONE).balance, 0.001);

        waitFor("fare", () -> text(review, R.id.tv_total_cost).equals("12.0"));
        // A mutable copy, since List.of cannot be added to.
        List<String> driven = new ArrayList<>(List.of("39.085 117.2"));   // from the planned start
        double metres = 0, lat = 39.085, lon = 117.2;
        // Sums the leg lengths from the planned start through each track point and builds the
        // expected polyline newest first, ending as [39.09 117.205, 39.09 117.203, 39.088 117.203,
        // 39.088 117.2, 39.085 117.2].
        for (int i = 0; i < track.length; i += 2) {
            metres += Store.distance(lat, lon, track[i], track[i + 1]);
            lat = track[i];
            lon = track[i + 1];
            driven.add(0, lat + " " + lon);   // the trace service answers newest first
        }
        // The toast shows the sum rounded by Store.r1 and then cut to whole metres by the int
        // cast.
        String mileage = "当前轨迹里程为 : " + (int) Store.r1(metres) + "米";
        waitFor("driven track", () -> ShadowToast.showedToast(mileage));
        BaiduMap map = ((MapView) review.findViewById(R.id.bmapView)).getMap();
        // Only the first polyline on the review map is compared, point by point.
        assertEquals(driven, map.getOverlays().stream().filter(v -> v instanceof Polyline).findFirst()
                .map(v -> ((Polyline) v).getPoints().stream().map(p -> p.latitude + " " + p.longitude).toList()).orElse(null));
        assertEquals(store().car(o.driverId).nikename, text(review, R.id.tv_driver_name));
        review.findViewById(R.id.tv_detail_label).performClick();
        OrderDetailActivity detail = nextOf(review, OrderDetailActivity.class);
        waitFor("pay way", () -> text(detail, R.id.tv_payway).equals("余额支付"));
        // The detail splits the fare: 12.00 total, 10.00 coupon, 2.0 paid.
        assertEquals("12.00", text(detail, R.id.tv_total_cost));
        assertEquals("10.00", text(detail, R.id.couponAmont));
        assertEquals("2.0", text(detail, R.id.tv_pay_amount));
        assertEquals("里程（1.0公里）", text(detail, R.id.tv_total_distance));
        detail.findViewById(R.id.btn_rule).performClick();
        PriceRuleActivity rule = nextOf(detail, PriceRuleActivity.class);
        // Rule values arrive asynchronously; the first is waited for and the rest are read at
        // once.
        waitFor("rules", () -> text(rule, R.id.tv_distance_cost).equals("2.30元/公里"));
        assertEquals("0.40元/分钟", text(rule, R.id.tv_time_cost));
        assertEquals("12.00元", text(rule, R.id.tv_min_cost));
        assertEquals("1.00元/公里", text(rule, R.id.tv_night_id));

        // Picks four stars, then the header button submits the rating.
        review.findViewById(R.id.chk_4).performClick();
        review.findViewById(R.id.header_right_btn).performClick();
        waitFor("review closes", review::isFinishing);
        assertEquals("评价成功，感谢您的反馈", toast());
        // Rating moves the order from TO_REVIEW to DONE and stores the star count.
        assertEquals(Store.DONE, o.status);
        assertEquals(4, o.evaluation);

        // Reopened for a rated order, the review shows the stored stars and hides the submit
        // button.
        ReviewActivity again = start(ReviewActivity.class, new Intent().putExtra("orderId", id));
        waitFor("stars", () -> ((CheckBox) again.findViewById(R.id.chk_4)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chk_5)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.header_right_btn).getVisibility());
    }

    @Test
    public void weChatIsLeftUnpaidAndEmptyBalanceOffersTopUp() {
        // No balance is set, so the pay screen shows 0.00.
        String id = finishedTrip();
        PayActivity pay = pay(id, "0.00");
        pay.findViewById(R.id.rl_yuepay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Paying from an empty balance raises a top-up offer instead of paying.
        Dialog offer = dialog();
        assertEquals("余额不足请充值", ((TextView) offer.findViewById(R.id.txt_title)).getText().toString());
        // Its confirm button opens recharge; cancel then closes the offer.
        offer.findViewById(R.id.btn_updateapp2).performClick();
        assertTrue(nextOf(pay, RechargeActivity.class) != null);
        offer.findViewById(R.id.btn_updateappcancel2).performClick();

        pay.findViewById(R.id.rl_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // The Ping++ result is reported as a failure: the pay button is enabled again, the screen
        // stays open and the order stays unpaid.
        pingpp(pay);
        assertEquals("支付失败", message(dialog()));
        assertTrue(pay.findViewById(R.id.btn_pay).isEnabled());
        assertFalse(pay.isFinishing());
        assertEquals(Store.UNPAID, store().order(id).status);
        // Takes the first stored charge, which records the wx channel and the 2.0 payable after
        // the coupon.
        Store.Charge c = store().charges.values().iterator().next();
        assertEquals("wx", c.channel);
        assertEquals(2.0, c.amount, 0.001);
    }

    @Test
    public void balanceBelowThePayableOffersTopUpAndTheUnpaidFareShowsNoDiscount() {
        String id = finishedTrip();
        // 1.50 is below the 2.00 payable, so the same top-up offer appears and nothing is paid.
        user(1.5);
        PayActivity pay = pay(id, "1.50");
        pay.findViewById(R.id.rl_yuepay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("余额不足请充值", ((TextView) dialog().findViewById(R.id.txt_title)).getText().toString());
        assertEquals(Store.UNPAID, store().order(id).status);

        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderId", id));
        waitFor("fare", () -> text(detail, R.id.tv_total_cost).equals("12.00"));
        // For an unpaid order the detail shows the full fare and hides the discount row.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_youhuijianmian).getVisibility());
    }

    // ---- wallet, bills, coupons, top-up ----

    @Test
    public void walletShowsBalanceAndCouponsAndPagesBills() {
        login(PHONE);
        // Sets the balance and takes the uid used to seed bills and coupons.
        String uid = user(88.5).uid;
        long now = System.currentTimeMillis();
        // 25 bills, each a minute older than the one before: even i (flag 0) are top-ups of 10 +
        // i, and odd i (flag 1) are trip payments.
        for (int i = 0; i < 25; i++) {
            store().addBill(uid, i % 2 == 0 ? "充值" : "行程支付", 10 + i, i % 2, now - i * 60000L);
        }
        store().addCoupon(uid, Store.CASH, 5, 7);
        store().addCoupon(uid, Store.DISCOUNT, 8.5, 7);
        WalletActivity wallet = start(WalletActivity.class, new Intent());
        // Three coupons: the two added here plus the one the coupon list shows as 新人券.
        waitFor("coupon count", () -> text(wallet, R.id.tv_couponscount).equals("3"));
        assertEquals("88.5", text(wallet, R.id.tv_balance));

        wallet.findViewById(R.id.rl_yue).performClick();
        BillListActivity bills = nextOf(wallet, BillListActivity.class);
        XRecyclerView list = (XRecyclerView) bills.findViewById(R.id.activity_bill_list_rcv);
        // The bill list loads 20 rows per page.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("88.50", text(bills, R.id.activity_bill_list_total));
        // The newest bill (i = 0, a top-up of 10) shows with a plus, and the next (i = 1, a trip
        // payment of 11) with a minus.
        assertEquals("+10.00", text(list.getChildAt(0), R.id.item_bill_list_amount));
        assertEquals("-11.00", text(list.getChildAt(1), R.id.item_bill_list_amount));
        // Scrolling far past the end loads the remaining 5 rows.
        list.scrollBy(0, 100000);
        waitFor("last page", () -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(0);
        waitFor("top", () -> !list.canScrollVertically(-1));
        // A pull of 100 dp converted to pixels, so the drag is the same on any screen density.
        float pull = 100 * bills.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down, then an up 300 ms later at the same x and lower by the pull, is read as a
        // pull-to-refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 10 + pull, 0));
        // Refreshing starts over from page one, back to 20 rows.
        waitFor("refreshed to the first page", () -> list.getAdapter().getItemCount() == 20);

        wallet.findViewById(R.id.rl_youhuiquan).performClick();
        CouponsActivity coupons = nextOf(wallet, CouponsActivity.class);
        ListView lv = (ListView) coupons.findViewById(R.id.lv_coupons);
        waitFor("coupons", () -> lv.getChildCount() == 3);
        assertEquals("新人券", text(lv.getChildAt(0), R.id.tv_takecar));
        assertEquals("¥10.0", text(lv.getChildAt(0), R.id.tv_couponprice));
        assertEquals("现金券", text(lv.getChildAt(1), R.id.tv_takecar));
        assertEquals("折扣券", text(lv.getChildAt(2), R.id.tv_takecar));
        assertEquals("8.5折", text(lv.getChildAt(2), R.id.tv_couponprice));
        assertTrue(text(lv.getChildAt(2), R.id.tv_takecar_time).startsWith("有效期"));
        // Checks the adapter directly with whole-number prices: type "0" renders as a discount (8
        // gives "8折") and type "1" as cash (5 gives "¥5").
        CouponsInfo eight = new CouponsInfo();
        eight.setCouponstype("0");
        eight.setPrice("8");
        CouponsInfo five = new CouponsInfo();
        five.setCouponstype("1");
        five.setPrice("5");
        CouponItemAdapter whole = new CouponItemAdapter(coupons, List.of(eight, five));
        // Passing an existing row view exercises the recycled-view path; the next call builds a
        // new row from null.
        assertEquals("8折", text(whole.getView(0, lv.getChildAt(2), lv), R.id.tv_couponprice));
        assertEquals("¥5", text(whole.getView(1, null, lv), R.id.tv_couponprice));
        coupons.findViewById(R.id.header_right_btn).performClick();
        nextOf(coupons, CouponRuleActivity.class);
    }

    @Test
    public void picksCouponForPayment() {
        String id = finishedTrip();
        // An 8折 discount coupon on a 50.00 balance.
        Store.Coupon discount = store().addCoupon(user(50).uid, Store.DISCOUNT, 8, 7);
        // A cash coupon of 20 whose start is pushed a day ahead, so it is not yet valid and not
        // offered.
        store().addCoupon(discount.uid, Store.CASH, 20, 7).startTime += Store.DAY;   // valid from tomorrow
        PayActivity pay = pay(id, "50.00");
        pay.findViewById(R.id.rl_usecoupons).performClick();
        // Peeked before nextOf takes it off the queue, to keep the request intent that
        // receiveResult needs.
        ShadowActivity.IntentForResult asked = shadowOf(pay).peekNextStartedActivityForResult();
        CouponsActivity coupons = nextOf(pay, CouponsActivity.class);
        ListView lv = (ListView) coupons.findViewById(R.id.lv_coupons);
        // Two rows: the new-user coupon and the discount; the cash coupon that is not yet valid is
        // left out.
        waitFor("coupons", () -> lv.getChildCount() == 2);
        assertEquals("折扣券", text(lv.getChildAt(1), R.id.tv_takecar));
        // Picking the discount row finishes the list with that coupon as its result.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertTrue(coupons.isFinishing());
        shadowOf(pay).receiveResult(asked.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("折扣券", text(pay, R.id.tv_fuhao5));
        assertEquals("8.0折", text(pay, R.id.tv_usecouponsprice));
        // The payable is 12.00 × 0.8 = 9.60.
        assertEquals("9.60", text(pay, R.id.tv_shijipricetop));

        pay.findViewById(R.id.rl_yuepay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        nextOf(pay, ReviewActivity.class);
        // The store keeps the chosen coupon's id and the discounted amount.
        assertEquals(discount.id, store().order(id).couponId);
        assertEquals(9.6, store().order(id).payAmount, 0.001);
    }

    @Test
    public void topUpIsLeftUnpaidByPingpp() {
        login(PHONE);
        RechargeActivity recharge = start(RechargeActivity.class, new Intent());
        // Amount tiles arrive asynchronously; tile 5 is 1000元 and tile 0 is 50元.
        waitFor("amounts", () -> text(recharge, R.id.activity_recharge_money_5).equals("1000元"));
        assertEquals("50元", text(recharge, R.id.activity_recharge_money_0));
        // Tile 4 is 500元; the real field shows 560 for it and the submit button shows the 500.
        recharge.findViewById(R.id.activity_recharge_money_4).performClick();
        assertEquals("560", text(recharge, R.id.activity_recharge_real));
        assertEquals("确认支付500元", text(recharge, R.id.activity_recharge_submit));
        // Choosing Alipay checks its box and unchecks WeChat.
        recharge.findViewById(R.id.activity_recharge_zhifubao).performClick();
        assertTrue(((CheckBox) recharge.findViewById(R.id.activity_recharge_rbtn_zhifubao)).isChecked());
        assertFalse(((CheckBox) recharge.findViewById(R.id.activity_recharge_rbtn_wechat)).isChecked());
        // The protocol dialog is dismissed before submitting.
        recharge.findViewById(R.id.activity_recharge_protocol).performClick();
        dialog().findViewById(R.id.i_know_btn).performClick();
        recharge.findViewById(R.id.activity_recharge_submit).performClick();
        pingpp(recharge);
        // The Ping++ result is reported as a failure, so the 500 alipay charge stays unpaid and
        // the balance stays 0.
        assertEquals("充值失败", message(dialog()));
        Store.Charge c = store().charges.values().iterator().next();
        assertEquals("alipay", c.channel);
        assertEquals(500.0, c.amount, 0.001);
        assertFalse(c.paid);
        assertEquals(0.0, store().userByPhone(PHONE).balance, 0.001);

        // The deposit screen checks the amount first, then the payment way.
        DepositActivity deposit = start(DepositActivity.class, new Intent().putExtra("balance", "0.00"));
        deposit.findViewById(R.id.btn_charge).performClick();
        assertEquals("请选择充值金额", toast());
        ViewGroup tiles = (ViewGroup) deposit.findViewById(R.id.flowlayout);
        waitFor("tiles", () -> tiles.getChildCount() == 6);
        // Tile 1 fills the return field with 5.0元.
        tiles.getChildAt(1).performClick();
        assertEquals("5.0元", text(deposit, R.id.tv_return));
        deposit.findViewById(R.id.btn_charge).performClick();
        assertEquals("请选择充值方式", toast());
    }
}
