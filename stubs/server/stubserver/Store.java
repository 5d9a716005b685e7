/*
 * Stand-in for the app's backend: the state its database would hold (passengers, sessions, SMS
 * codes, the driver fleet, orders, coupons, balance bills, charges, invoices, messages), kept in
 * memory. Fields are public so a test can seed and inspect it; lock on the Store when changing it
 * while the server runs (every method here is synchronized).
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class Store {
    /** Order states, numbered as TravelItemAdapter names them. */
    public static final int DISPATCHING = 1, ACCEPTED = 2, IN_TRIP = 3, UNPAID = 4, CANCELLED = 5,
            DONE = 6, BOOKING_FAILED = 7, TO_REVIEW = 9;
    /** order_type: 1 call now, 2 booked. */
    public static final int IMMEDIATE = 1, BOOKED = 2;
    /** Coupon types: 0 discount (ten-point scale), 1 cash, 2 new-user (cash). */
    public static final int DISCOUNT = 0, CASH = 1, NEW_USER = 2;
    /** Digits of the SMS code (the VerificationCodeInput's box count). */
    public static int CODE_LENGTH = 4;
    public static final long DAY = 24L * 3600 * 1000;
    public static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    public static class Rule {
        public double mileUnitPrice = 2.3;   // per km
        public double timeUnitPrice = 0.4;   // per minute
        public double miniPrice = 12.0;      // minimum fare
        public double nightUnitPrice = 1.0;  // extra per km from nightStartHour to nightEndHour
        public int nightStartHour = 22, nightEndHour = 6;
    }

    public static class Fare {
        public double km, minutes, mileCost, timeCost, nightCost, total;
    }

    public static class Address {
        public String mainAddress, detailAddress;
        public double latitude, longitude;
    }

    public static class User {
        public String uid, username, nikename = "", birthday = "", user_logo = "";
        public int gender = 1;
        public double balance;
        public Address home, company;
        public long createTime;
    }

    /** A driver with the car: the seeded fleet. */
    public static class Car {
        public String uid, username, nikename, user_logo, plate, color, model, carNumber;
        public double lat, lon, direction;
        public int gender = 1;
    }

    public static class Order {
        public String id, identification, uid, driverId = "";
        public int status = DISPATCHING, type = IMMEDIATE;
        public String start, end;
        public double startLat, startLon, endLat, endLon;
        public double realStartLat, realStartLon, realEndLat, realEndLon;
        public int expMileage, expTime;             // metres, seconds
        public double expAmount;
        public long createTime, appointmentTime, acceptTime, startTime, endTime, payTime;
        public Fare fare;                           // set when the trip ends
        public double payAmount;                    // after the coupon
        public int payWay = -1;                     // 0 WeChat, 1 Alipay, 2 balance
        public String couponId;                     // coupon bound to the order (payment started/done)
        public double couponAmount;
        public int evaluation;
        public int cancelNumber;
        public String cancelReason = "";
        public boolean positionSeen;                // the driver reported a position for it
        public final List<double[]> track = new ArrayList<>(); // {lat, lon, millis} while in trip
    }

    public static class Coupon {
        public String id, uid, orderId;
        public int type;
        public double discount, freeVoucher;
        public long startTime, endTime, useTime;
        public boolean used;
    }

    public static class Bill {
        public String id, uid, title;
        public double amount;
        public int type;                            // 0 money in (+), 1 money out (-)
        public long time;
    }

    /** A Ping++ charge the server created; paid only through chargeSucceeded (Ping++'s webhook). */
    public static class Charge {
        public String id, uid, orderId, channel, couponId;
        public boolean recharge, paid;
        public double amount, credit;               // money paid, balance credited (recharge)
        public long created;
    }

    public static class Invoice {
        public String id, uid;
        public int billingType;                     // 0 trips, 1 top-ups
        public double amount;
        public long applyTime;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public static class Message {
        public String id, uid, title, content;
        public long time;
    }

    public static class Goods {
        public String id;
        public int rechargeMoney, systemMoney;      // paid, bonus
        Goods(String id, int recharge, int system) {
            this.id = id;
            this.rechargeMoney = recharge;
            this.systemMoney = system;
        }
    }

    public final Rule rule = new Rule();
    public final Map<String, User> users = new LinkedHashMap<>();        // by uid
    public final Map<String, String> tokens = new HashMap<>();           // mobileToken -> uid
    public final Map<String, String> codes = new HashMap<>();            // phone -> last SMS code
    public final Map<String, Long> codeTimes = new HashMap<>();
    public final List<Car> cars = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();      // by id, oldest first
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    public final Map<String, Charge> charges = new LinkedHashMap<>();
    public final List<Invoice> invoices = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    public final Map<Integer, String> cancelReasons = new LinkedHashMap<>();
    /**
     * The newest app version on offer; isUpdate ("1" optional, "2" forced) for older apps. By default the
     * release the app itself is (manifest versionCode 1), as on a backend whose users are up to date:
     * a test offers a newer one by raising versionCode.
     */
    public String versionName = "1.0", updateMode = "1";
    public int versionCode = 1;
    public String versionNote = "修复已知问题，提升使用体验";
    /** How many of the served advert pictures (/ad/1.png, /ad/2.png) are on show; 0: no campaign running. */
    public int adverts = 0;
    /** A coupon given on first login (新人券), or 0 for none. */
    public double newUserCoupon = 10.0;

    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001, nextOrder = 1, nextId = 1;

    public Store() {
        car("20001", "13900001001", "王师傅", "津A·3K521", "白色", "大众帕萨特", 39.0870, 117.2030);
        car("20002", "13900001002", "李师傅", "津B·77Q09", "黑色", "丰田凯美瑞", 39.0800, 117.1960);
        car("20003", "13900001003", "张师傅", "津C·5M218", "银色", "本田雅阁", 39.0905, 117.2085);
        car("20004", "13900001004", "赵师傅", "津A·9D663", "蓝色", "别克君越", 39.0760, 117.2120);
        int[][] g = {{50, 0}, {100, 5}, {200, 15}, {300, 30}, {500, 60}, {1000, 150}};
        for (int[] x : g) {
            goods.add(new Goods("G" + x[0], x[0], x[1]));
        }
        String[] r = {"司机迟到或未按约定地点接驾", "司机要求取消订单", "行程有变，不需要用车了",
                "等待时间过长", "叫错车或地址填写错误"};
        for (int i = 0; i < r.length; i++) {
            cancelReasons.put(i + 1, r[i]);
        }
    }

    private void car(String uid, String phone, String name, String plate, String color, String model,
                     double lat, double lon) {
        Car c = new Car();
        c.uid = uid;
        c.username = phone;
        c.nikename = name;
        c.user_logo = "/upload/driver-" + uid + ".png";
        c.plate = plate;
        c.color = color;
        c.model = model;
        c.carNumber = "TJ" + uid;
        c.lat = lat;
        c.lon = lon;
        c.direction = Integer.parseInt(uid) * 47 % 360;
        cars.add(c);
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ---- users and sessions ----

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.username.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The passenger with this phone, created (with a 新人券 and a welcome message) on first use. */
    public synchronized User passenger(String phone) {
        User u = userByPhone(phone);
        if (u != null) {
            return u;
        }
        u = new User();
        u.uid = String.valueOf(nextUid++);
        u.username = phone;
        u.nikename = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.createTime = System.currentTimeMillis();
        users.put(u.uid, u);
        if (newUserCoupon > 0) {
            addCoupon(u.uid, NEW_USER, newUserCoupon, 30);
        }
        addMessage(u.uid, "欢迎使用天津出行", "欢迎加入天津出行！新人券已放入您的钱包，乘车支付时可直接抵扣。");
        return u;
    }

    public synchronized User userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** Logs the phone in without SMS (for tests): creates the passenger if needed, returns a token. */
    public synchronized String login(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, passenger(phone).uid);
        return token;
    }

    public synchronized String newCode(String phone) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(random.nextInt(10));
        }
        codes.put(phone, sb.toString());
        codeTimes.put(phone, System.currentTimeMillis());
        return sb.toString();
    }

    /** True (and the code is used up) when it is the phone's last code, issued within 10 minutes. */
    public synchronized boolean checkCode(String phone, String code) {
        String c = codes.get(phone);
        Long t = codeTimes.get(phone);
        if (c == null || code == null || !c.equals(code.trim())
                || System.currentTimeMillis() - t > 10 * 60 * 1000) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    // ---- fleet and orders ----

    public synchronized Car car(String uid) {
        for (Car c : cars) {
            if (c.uid.equals(uid)) {
                return c;
            }
        }
        return null;
    }

    /** A car is busy while it has a dispatched, accepted (call now) or started order. */
    public synchronized boolean busy(Car c) {
        for (Order o : orders.values()) {
            if (c.uid.equals(o.driverId) && (o.status == DISPATCHING || o.status == IN_TRIP
                    || (o.status == ACCEPTED && o.type == IMMEDIATE))) {
                return true;
            }
        }
        return false;
    }

    /** The free car nearest to the point whose uid is not in banned, or null. */
    public synchronized Car nearestFree(double lat, double lon, Set<String> banned) {
        Car best = null;
        for (Car c : cars) {
            if (!busy(c) && (banned == null || !banned.contains(c.uid))
                    && (best == null || distance(lat, lon, c.lat, c.lon) < distance(lat, lon, best.lat, best.lon))) {
                best = c;
            }
        }
        return best;
    }

    public synchronized Order newOrder(String uid) {
        Order o = new Order();
        o.id = String.valueOf(System.currentTimeMillis() / 1000 % 1000000 * 1000 + nextOrder++);
        o.uid = uid;
        o.createTime = System.currentTimeMillis();
        orders.put(o.id, o);
        return o;
    }

    public synchronized Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    public synchronized List<Order> orders(String uid) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(uid)) {
                l.add(0, o);
            }
        }
        return l;
    }

    /** The fare by the valuation rule for a route of the given length and duration. */
    public synchronized Fare fare(double meters, double seconds, long startMillis) {
        Fare f = new Fare();
        f.km = r1(meters / 1000);
        f.minutes = Math.ceil(seconds / 60);
        f.mileCost = r1(meters / 1000 * rule.mileUnitPrice);
        f.timeCost = r1(f.minutes * rule.timeUnitPrice);
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(startMillis);
        int h = c.get(Calendar.HOUR_OF_DAY);
        boolean night = rule.nightStartHour > rule.nightEndHour
                ? h >= rule.nightStartHour || h < rule.nightEndHour
                : h >= rule.nightStartHour && h < rule.nightEndHour;
        f.nightCost = night ? r1(meters / 1000 * rule.nightUnitPrice) : 0;
        f.total = Math.max(rule.miniPrice, r1(f.mileCost + f.timeCost + f.nightCost));
        return f;
    }

    // ---- coupons ----

    public synchronized Coupon addCoupon(String uid, int type, double value, int days) {
        Coupon c = new Coupon();
        c.id = newId("C");
        c.uid = uid;
        c.type = type;
        if (type == DISCOUNT) {
            c.discount = value;
        } else {
            c.freeVoucher = value;
        }
        c.startTime = System.currentTimeMillis() - 60000;
        c.endTime = c.startTime + days * DAY;
        coupons.add(c);
        return c;
    }

    public synchronized Coupon coupon(String id) {
        for (Coupon c : coupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public synchronized boolean usable(Coupon c, String uid) {
        long now = System.currentTimeMillis();
        return c.uid.equals(uid) && !c.used && c.startTime <= now && now < c.endTime;
    }

    public synchronized List<Coupon> usableCoupons(String uid) {
        List<Coupon> l = new ArrayList<>();
        for (Coupon c : coupons) {
            if (usable(c, uid)) {
                l.add(c);
            }
        }
        return l;
    }

    /** What the coupon takes off the cost. */
    public static double saving(Coupon c, double cost) {
        return c.type == DISCOUNT ? r1(cost - cost * c.discount / 10) : Math.min(c.freeVoucher, cost);
    }

    /** The usable coupon that saves the most on this cost (the one ending first on a tie), or null. */
    public synchronized Coupon bestCoupon(String uid, double cost) {
        Coupon best = null;
        for (Coupon c : usableCoupons(uid)) {
            if (best == null || saving(c, cost) > saving(best, cost)
                    || (saving(c, cost) == saving(best, cost) && c.endTime < best.endTime)) {
                best = c;
            }
        }
        return best;
    }

    // ---- money ----

    /** Adds a balance bill; a user's bill times are kept distinct (+1 ms) so paging by time never splits a tie. */
    public synchronized Bill addBill(String uid, String title, double amount, int type, long time) {
        for (boolean taken = true; taken; ) {
            taken = false;
            for (Bill b : bills) {
                if (b.uid.equals(uid) && b.time == time) {
                    time++;
                    taken = true;
                }
            }
        }
        Bill b = new Bill();
        b.id = newId("B");
        b.uid = uid;
        b.title = title;
        b.amount = r2(amount);
        b.type = type;
        b.time = time;
        bills.add(b);
        return b;
    }

    public synchronized Charge newCharge(String uid, String channel, double amount) {
        Charge c = new Charge();
        c.id = "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        c.uid = uid;
        c.channel = channel;
        c.amount = r2(amount);
        c.created = System.currentTimeMillis();
        charges.put(c.id, c);
        return c;
    }

    /**
     * What Ping++'s webhook would report for a paid charge (the app's Ping++ stand-in never pays, so
     * only a test calls this): credits a top-up, or completes the order (state 9) and uses its coupon.
     */
    public synchronized boolean chargeSucceeded(String chargeId) {
        Charge c = charges.get(chargeId);
        if (c == null || c.paid) {
            return false;
        }
        c.paid = true;
        User u = users.get(c.uid);
        if (c.recharge) {
            u.balance = r2(u.balance + c.credit);
            addBill(u.uid, "充值", c.credit, 0, System.currentTimeMillis());
            addMessage(u.uid, "充值成功", "您已成功充值" + fmt(c.credit) + "元。");
        } else {
            Order o = order(c.orderId);
            if (o == null || o.status != UNPAID) {
                return false;
            }
            completePayment(o, "wx".equals(c.channel) ? 0 : 1, c.amount, coupon(c.couponId));
        }
        return true;
    }

    /** Marks the order paid (state 9, to review) and its coupon used. */
    public synchronized void completePayment(Order o, int payWay, double amount, Coupon coupon) {
        o.payWay = payWay;
        o.payAmount = r2(amount);
        o.payTime = System.currentTimeMillis();
        o.status = TO_REVIEW;
        if (coupon != null) {
            coupon.used = true;
            coupon.useTime = o.payTime;
            coupon.orderId = o.id;
            o.couponId = coupon.id;
            o.couponAmount = saving(coupon, o.fare.total);
        } else {
            o.couponId = null;
            o.couponAmount = 0;
        }
        addMessage(o.uid, "支付成功", "订单" + o.id + "已支付" + fmt(o.payAmount) + "元，欢迎评价本次行程。");
    }

    /** Invoiceable amount: paid trips (billing type 0) or paid top-ups (1), less what was invoiced. */
    public synchronized double invoiceable(String uid, int billingType) {
        double sum = 0;
        if (billingType == 0) {
            for (Order o : orders.values()) {
                if (o.uid.equals(uid) && (o.status == TO_REVIEW || o.status == DONE)) {
                    sum += o.payAmount;
                }
            }
        } else {
            for (Charge c : charges.values()) {
                if (c.uid.equals(uid) && c.recharge && c.paid) {
                    sum += c.amount;
                }
            }
        }
        for (Invoice i : invoices) {
            if (i.uid.equals(uid) && i.billingType == billingType) {
                sum -= i.amount;
            }
        }
        return r2(Math.max(0, sum));
    }

    public synchronized Message addMessage(String uid, String title, String content) {
        Message m = new Message();
        m.id = newId("M");
        m.uid = uid;
        m.title = title;
        m.content = content;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    public synchronized Set<String> uids() {
        return new HashSet<>(users.keySet());
    }

    // ---- helpers ----

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double r1(double x) {
        return Math.round(x * 10) / 10.0;
    }

    public static double r2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    public static String fmt(double x) {
        return String.format("%.2f", x);
    }
}
