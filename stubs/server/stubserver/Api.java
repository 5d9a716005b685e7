/*
 * Stand-in for the app's backend HTTPS API (port 8081): every POST path the passenger app calls
 * (/mobile/..., /mobileUser/...), form-encoded or multipart, answered as
 * {"errorCode":0|n,"message":"...","data":...} from the Store's state; plus GET for the files it
 * serves (avatars, advert pictures, the update package). The user is known by the form parameter
 * mobileToken.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Api implements HttpHandler {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String AES_KEY = "ttxa0123456789ab";

    private final StubServer server;
    private final Store store;

    /** One request: its parameters and, for multipart, the uploaded file. */
    private static class Req {
        final Map<String, String> params = new HashMap<>();
        byte[] file;
        String fileName;
        Store.User user;

        String p(String k) {
            return params.get(k);
        }

        String p(String k, String alt) {
            return params.containsKey(k) ? params.get(k) : params.get(alt);
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(params.get(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    Api(StubServer server) {
        this.server = server;
        this.store = server.store();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] file = server.files.get(path);
            if (file != null && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, type(path), file);
                return;
            }
            if (!path.startsWith("/mobile")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = parse(ex);
            JsonObject reply;
            synchronized (store) {
                r.user = store.userByToken(r.p("mobileToken"));
                reply = call(path, r);
            }
            Map<String, String> shown = new HashMap<>(r.params);
            shown.remove("mobileToken");
            StubServer.log(path + " " + shown + (r.user != null ? " uid=" + r.user.uid : "") + " -> "
                    + reply.get("errorCode") + " " + reply.get("message").getAsString());
            send(ex, reply.get("errorCode").getAsInt() == 404 ? 404 : 200, "application/json;charset=UTF-8",
                    GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8",
                    GSON.toJson(fail(500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject call(String path, Req r) throws Exception {
        switch (path) {
            case "/mobileUser/getVCode": return getVCode(r);
            case "/mobileUser/login": return login(r);
            case "/mobile/getValuationRule": return ok("", ruleJson());
            case "/mobile/getNearCar": return getNearCar(r);
            case "/mobile/getCost": return getCost(r);
            case "/mobile/getAllCancleReason": return getAllCancleReason();
            case "/mobile/getAdvertisement": return getAdvertisement();
            case "/mobile/getPassengerVersion": return getPassengerVersion(r);
            case "/mobile/logout":
                store.tokens.remove(r.p("mobileToken"));
                return ok("退出成功", new JsonObject());
            default:
                break;
        }
        if (r.user == null) {
            return known(path) ? fail(2, "请先登录") : notFound();
        }
        switch (path) {
            case "/mobile/getPassengerUserInfo": return ok("", userJson(r.user, true));
            case "/mobile/setPassengerUserInfo": return setUserInfo(r);
            case "/mobile/upload": return upload(r);
            case "/mobile/setPassengerUserHome": return setAddress(r, true);
            case "/mobile/setPassengerUserCompany": return setAddress(r, false);
            case "/mobile/createOrder": return createOrder(r);
            case "/mobile/createDispatchOrder": return createDispatchOrder(r);
            case "/mobile/getOrderInfo": return getOrderInfo(r);
            case "/mobile/getAllOrder": return getAllOrder(r);
            case "/mobile/getUnfinishedOrderCount": return getUnfinishedOrderCount(r);
            case "/mobile/getOneUnfinishedOrder": return getOneUnfinishedOrder(r);
            case "/mobile/setCancle": return setCancle(r);
            case "/mobile/setCancleReason": return setCancleReason(r);
            case "/mobile/setUserEvaluation": return setUserEvaluation(r);
            case "/mobile/getUserPayDetail": return getUserPayDetail(r);
            case "/mobile/getRechargeRecord": return getRechargeRecord(r);
            case "/mobile/accountDetail": return accountDetail(r);
            case "/mobile/getGoodsModel": return getGoodsModel(r);
            case "/mobile/recharge": return recharge(r);
            case "/mobile/payOrder": return payOrder(r);
            case "/mobile/getAllCoupon": return getAllCoupon(r);
            case "/mobile/getTodayCoupon": return getTodayCoupon(r);
            case "/mobile/getInvoiceAmount": return ok("", obj("totalAmount", store.invoiceable(r.user.uid, 0)));
            case "/mobile/getRechargeAmount": return ok("", obj("totalAmount", store.invoiceable(r.user.uid, 1)));
            case "/mobile/applyInvoice": return applyInvoice(r);
            case "/mobile/getInvoice": return getInvoice(r);
            case "/mobile/getAllPassengerMessage": return getAllPassengerMessage(r);
            default: return notFound();
        }
    }

    private static boolean known(String path) {
        return Arrays.asList("getPassengerUserInfo", "setPassengerUserInfo", "upload", "setPassengerUserHome",
                "setPassengerUserCompany", "createOrder", "createDispatchOrder", "getOrderInfo", "getAllOrder",
                "getUnfinishedOrderCount", "getOneUnfinishedOrder", "setCancle", "setCancleReason",
                "setUserEvaluation", "getUserPayDetail", "getRechargeRecord", "accountDetail", "getGoodsModel",
                "recharge", "payOrder", "getAllCoupon", "getTodayCoupon", "getInvoiceAmount", "getRechargeAmount",
                "applyInvoice", "getInvoice", "getAllPassengerMessage").contains(path.substring(path.lastIndexOf('/') + 1));
    }

    // ---- users ----

    private JsonObject getVCode(Req r) {
        String phone = decrypt(r.p("username"));
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(1, "手机号码格式不正确");
        }
        String code = store.newCode(phone);
        // Unlike a real SMS gateway, nothing is sent to the phone here: the code only goes to
        // standard output, so a tester reads it from the server's console before calling login.
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送", new JsonObject());
    }

    private JsonObject login(Req r) {
        String phone = decrypt(r.p("username"));
        String code = decrypt(r.p("vcode"));
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(1, "手机号码格式不正确");
        }
        if (!store.checkCode(phone, code)) {
            return fail(1, "验证码错误");
        }
        String token = store.login(phone);
        Store.User u = store.userByPhone(phone);
        JsonObject reply = ok("登录成功", obj("uid", u.uid, "username", u.username, "nikename", u.nikename));
        reply.addProperty("mobileToken", token);
        return reply;
    }

    private JsonObject setUserInfo(Req r) {
        String name = r.p("nikename", "nickname");
        String gender = r.p("gender");
        String birthday = r.p("birthday");
        if (name != null && name.trim().isEmpty()) {
            return fail(1, "昵称不能为空");
        }
        if (gender != null && !gender.isEmpty() && !gender.equals("1") && !gender.equals("2")) {
            return fail(1, "性别参数错误");
        }
        if (birthday != null && !birthday.isEmpty() && !birthday.matches("\\d{4}[/-]\\d{1,2}[/-]\\d{1,2}")) {
            return fail(1, "生日格式错误");
        }
        Store.User u = r.user;
        if (name != null) {
            u.nikename = name.trim();
        }
        if (gender != null && !gender.isEmpty()) {
            u.gender = Integer.parseInt(gender);
        }
        if (birthday != null) {
            u.birthday = birthday;
        }
        if (r.p("user_logo") != null) {
            u.user_logo = r.p("user_logo");
        }
        return ok("保存成功", userJson(u, true));
    }

    private JsonObject upload(Req r) {
        if (r.file == null || r.file.length == 0) {
            return fail(1, "请选择要上传的图片");
        }
        String ext = r.fileName != null && r.fileName.matches(".*\\.[A-Za-z]{3,4}") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".png";
        String url = "/upload/" + r.user.uid + "-" + store.newId("") + ext.toLowerCase();
        server.files.put(url, r.file);
        return ok("上传成功", obj("fileUrl", url));
    }

    private JsonObject setAddress(Req r, boolean home) {
        double lat = r.d("latitude", Double.NaN), lon = r.d("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon) || r.p("detailAddress") == null || r.p("detailAddress").isEmpty()) {
            return fail(1, "地址信息不完整");
        }
        Store.Address a = new Store.Address();
        a.mainAddress = r.p("mainAddress") == null ? "" : r.p("mainAddress");
        a.detailAddress = r.p("detailAddress");
        a.latitude = lat;
        a.longitude = lon;
        if (home) {
            r.user.home = a;
        } else {
            r.user.company = a;
        }
        return ok(home ? "家庭地址设置成功" : "公司地址设置成功", addressJson(a));
    }

    // ---- orders ----

    private JsonObject getNearCar(Req r) {
        double lat = r.d("latitude", Double.NaN), lon = r.d("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return fail(1, "位置参数错误");
        }
        double radius = r.d("distance", 2) * 1000;
        JsonArray list = new JsonArray();
        store.cars.stream().filter(c -> !store.busy(c) && Store.distance(lat, lon, c.lat, c.lon) <= radius)
                .sorted((a, b) -> Double.compare(Store.distance(lat, lon, a.lat, a.lon), Store.distance(lat, lon, b.lat, b.lon)))
                .forEach(c -> {
                    JsonObject o = driverJson(c);
                    int m = (int) Store.distance(lat, lon, c.lat, c.lon);
                    o.addProperty("latitude", c.lat);
                    o.addProperty("longitude", c.lon);
                    o.addProperty("direction", c.direction);
                    o.addProperty("distance", m);
                    o.addProperty("duration", (int) (m * 1.3 / (25 / 3.6)) + 60);
                    list.add(o);
                });
        return ok("", obj("carLIst", list));
    }

    private JsonObject getCost(Req r) {
        double meters = r.d("exp_mileage", -1), seconds = r.d("exp_time", -1);
        if (meters < 0 || seconds < 0) {
            return fail(1, "路线参数错误");
        }
        Store.Fare f = store.fare(meters, seconds, System.currentTimeMillis());
        Store.User u = r.user;
        Store.Coupon c = u == null ? null : store.bestCoupon(u.uid, f.total);
        double pay = c == null ? f.total : Store.r1(Math.max(0, f.total - Store.saving(c, f.total)));
        JsonObject d = fareJson(f);
        d.addProperty("payAmount", pay);
        d.add("tabCoupon", c == null ? JsonNull.INSTANCE : couponJson(c));
        return ok("", d);
    }

    /** Reads the route fields shared by createOrder and createDispatchOrder into a new order. */
    private String fillOrder(Req r, Store.Order o) {
        o.identification = r.p("order_identification");
        o.start = r.p("start_poinit");
        o.end = r.p("end_point");
        o.startLat = r.d("start_poinit_location_lat", Double.NaN);
        o.startLon = r.d("start_poinit_location_lon", Double.NaN);
        o.endLat = r.d("end_point_location_lat", Double.NaN);
        o.endLon = r.d("end_point_location_lon", Double.NaN);
        if (Double.isNaN(o.startLat + o.startLon + o.endLat + o.endLon) || o.start == null || o.end == null) {
            return "起点或终点信息不完整";
        }
        double line = Store.distance(o.startLat, o.startLon, o.endLat, o.endLon);
        o.expMileage = (int) r.d("exp_mileage", line * 1.3);
        o.expTime = (int) r.d("exp_time", o.expMileage / (30 / 3.6));
        return null;
    }

    private Store.Order byIdentification(Req r) {
        String id = r.p("order_identification");
        for (Store.Order o : store.orders.values()) {
            if (id != null && id.equals(o.identification) && o.uid.equals(r.user.uid)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject refuseNewOrder(Req r, boolean immediate) {
        for (Store.Order o : store.orders(r.user.uid)) {
            if (o.status == Store.UNPAID) {
                return fail(102, "您有未支付的订单，请先完成支付");
            }
            if (immediate && o.type == Store.IMMEDIATE && o.status >= Store.DISPATCHING && o.status <= Store.IN_TRIP) {
                return fail(103, "您有正在进行中的订单");
            }
        }
        return null;
    }

    private JsonObject createOrder(Req r) {
        Store.Order old = byIdentification(r);
        if (old != null) {
            return ok("预约成功", obj("orderId", old.id, "exp_amount", old.expAmount));
        }
        JsonObject refused = refuseNewOrder(r, false);
        if (refused != null) {
            return refused;
        }
        long at = (long) r.d("appointment_time", 0);
        if (at <= System.currentTimeMillis()) {
            return fail(1, "预约时间应晚于当前时间");
        }
        Store.Order o = new Store.Order();
        String bad = fillOrder(r, o);
        if (bad != null) {
            return fail(1, bad);
        }
        Store.Order n = store.newOrder(r.user.uid);
        copyRoute(o, n);
        n.type = Store.BOOKED;
        n.appointmentTime = at;
        n.expAmount = store.fare(n.expMileage, n.expTime, at).total;
        return ok("预约成功", obj("orderId", n.id, "exp_amount", n.expAmount));
    }

    private JsonObject createDispatchOrder(Req r) {
        Store.Order old = byIdentification(r);
        if (old != null && old.status <= Store.IN_TRIP) {
            return ok("派单成功", obj("orderId", old.id, "exp_amount", old.expAmount,
                    "driverInfo", driverJson(store.car(old.driverId))));
        }
        JsonObject refused = refuseNewOrder(r, true);
        if (refused != null) {
            return refused;
        }
        Store.Order o = new Store.Order();
        String bad = fillOrder(r, o);
        if (bad != null) {
            return fail(1, bad);
        }
        Set<String> banned = new HashSet<>();
        for (String s : (r.p("banDriverId") == null ? "" : r.p("banDriverId")).split(",")) {
            banned.add(s.trim());
        }
        Store.Car car = store.nearestFree(o.startLat, o.startLon, banned);
        if (car == null) {
            return fail(1, "附近暂无空闲车辆，正在为您继续寻找");
        }
        Store.Order n = store.newOrder(r.user.uid);
        copyRoute(o, n);
        n.driverId = car.uid;
        n.expAmount = store.fare(n.expMileage, n.expTime, n.createTime).total;
        return ok("派单成功", obj("orderId", n.id, "exp_amount", n.expAmount, "driverInfo", driverJson(car)));
    }

    private static void copyRoute(Store.Order from, Store.Order to) {
        to.identification = from.identification;
        to.start = from.start;
        to.end = from.end;
        to.startLat = from.startLat;
        to.startLon = from.startLon;
        to.endLat = from.endLat;
        to.endLon = from.endLon;
        to.expMileage = from.expMileage;
        to.expTime = from.expTime;
    }

    private Store.Order myOrder(Req r) {
        Store.Order o = store.order(r.p("orderId", "order_id"));
        return o != null && o.uid.equals(r.user.uid) ? o : null;
    }

    private JsonObject getOrderInfo(Req r) {
        Store.Order o = myOrder(r);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        Store.Car c = o.status >= Store.ACCEPTED ? store.car(o.driverId) : null;
        return ok("", obj("tabOrder", orderJson(o), "tabPay", payJson(o),
                "driverTabUser", c == null ? null : driverJson(c), "tabcar", c == null ? null : carJson(c)));
    }

    private JsonObject getAllOrder(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Order o : store.orders(r.user.uid)) {
            a.add(orderJson(o));
        }
        return ok("", obj("orderList", a));
    }

    private JsonObject getUnfinishedOrderCount(Req r) {
        int running = 0, unpaid = 0;
        JsonArray unpaidList = new JsonArray(), ids = new JsonArray();
        for (Store.Order o : store.orders(r.user.uid)) {
            if (o.status >= Store.DISPATCHING && o.status <= Store.IN_TRIP) {
                running++;
                ids.add(o.id);
            } else if (o.status == Store.UNPAID) {
                unpaid++;
                unpaidList.add(orderJson(o));
                ids.add(o.id);
            }
        }
        return ok("", obj("UnfinishedOrderCount", running + unpaid, "unpaidOrderCount", unpaid,
                "unpaidTabOrderList", unpaidList, "tabOrderIdList", ids));
    }

    private JsonObject getOneUnfinishedOrder(Req r) {
        Store.Order o = myOrder(r);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        Store.Coupon c = o.couponId == null ? null : store.coupon(o.couponId);
        return ok("", c == null ? JsonNull.INSTANCE : couponJson(c));
    }

    private JsonObject setCancle(Req r) {
        Store.Order o = myOrder(r);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (o.status == Store.CANCELLED) {
            return fail(1, "订单已取消");
        }
        if (o.status != Store.DISPATCHING && o.status != Store.ACCEPTED) {
            return fail(1, "行程已开始，无法取消订单");
        }
        o.status = Store.CANCELLED;
        o.endTime = System.currentTimeMillis();
        return ok("订单已取消", obj("orderId", o.id));
    }

    private JsonObject getAllCancleReason() {
        JsonArray a = new JsonArray();
        store.cancelReasons.forEach((k, v) -> a.add(obj("number", k, "content", v)));
        return ok("", obj("cancelSelectors", a));
    }

    private JsonObject setCancleReason(Req r) {
        Store.Order o = myOrder(r);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (o.status != Store.CANCELLED) {
            return fail(1, "订单未取消");
        }
        String note = r.p("reasonNote");
        if (note == null || note.trim().isEmpty()) {
            return fail(1, "请选择取消原因");
        }
        o.cancelNumber = (int) r.d("reasonNumber", 0);
        o.cancelReason = note.trim();
        return ok("感谢您的反馈", new JsonObject());
    }

    private JsonObject setUserEvaluation(Req r) {
        Store.Order o = myOrder(r);
        int stars = (int) r.d("evaluation", -1);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (o.status == Store.DONE) {
            return fail(1, "该订单已评价");
        }
        if (o.status != Store.TO_REVIEW) {
            return fail(1, "订单尚未完成支付，不能评价");
        }
        if (stars < 0 || stars > 5) {
            return fail(1, "评价参数错误");
        }
        o.evaluation = stars;
        o.status = Store.DONE;
        return ok("评价成功，感谢您的反馈", new JsonObject());
    }

    private JsonObject getUserPayDetail(Req r) {
        Store.Order o = myOrder(r);
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (o.fare == null) {
            return fail(1, "行程尚未结束");
        }
        return ok("", obj("tabPay", payJson(o), "couponAmont", o.couponAmount > 0 ? Store.fmt(o.couponAmount) : null));
    }

    // ---- money ----

    private JsonObject getRechargeRecord(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Charge c : store.charges.values()) {
            if (c.uid.equals(r.user.uid) && c.recharge && c.paid) {
                a.add(obj("id", c.id, "recharge_money", c.amount, "account_money", c.credit, "create_time", c.created));
            }
        }
        return ok("", obj("tabUser", userJson(r.user, false), "rechargeList", a));
    }

    private JsonObject accountDetail(Req r) {
        int limit = (int) r.d("page_limit", 20);
        limit = limit <= 0 ? 20 : limit;
        long before = (long) r.d("lastTime", Long.MAX_VALUE);
        List<Store.Bill> mine = new java.util.ArrayList<>();
        for (Store.Bill b : store.bills) {
            if (b.uid.equals(r.user.uid) && b.time < before) {
                mine.add(b);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray a = new JsonArray();
        SimpleDateFormat day = fmt("yyyy-MM-dd"), time = fmt("HH:mm");
        for (Store.Bill b : mine.subList(0, Math.min(limit, mine.size()))) {
            a.add(obj("id", b.id, "title", b.title, "amount", b.amount, "type", b.type,
                    "create_time", b.time, "date", day.format(new Date(b.time)), "time", time.format(new Date(b.time))));
        }
        String stamp = mine.isEmpty() ? (r.p("lastTime") == null ? "" : r.p("lastTime"))
                : String.valueOf(mine.get(Math.min(limit, mine.size()) - 1).time);
        return ok("", obj("account_banlance", r.user.balance, "tabAccountDetail", a,
                "isLastPage", mine.size() <= limit ? 1 : 0, "timeStampe", stamp));
    }

    private JsonObject getGoodsModel(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Goods g : store.goods) {
            a.add(obj("id", g.id, "recharge_money", g.rechargeMoney, "system_money", g.systemMoney,
                    "recharge_cost", (double) (g.rechargeMoney + g.systemMoney), "actual_cost", (double) g.rechargeMoney));
        }
        return ok("", obj("account_banlance", r.user.balance, "tabGoodsModelList", a));
    }

    private JsonObject recharge(Req r) {
        String way = r.p("pay_way");
        double a = r.d("pay_money", 0), b = r.d("recharge_money", 0);
        if (!"0".equals(way) && !"1".equals(way)) {
            return fail(1, "请选择支付方式");
        }
        if (a <= 0 && b <= 0) {
            return fail(1, "请选择充值金额");
        }
        Store.Charge c = store.newCharge(r.user.uid, "0".equals(way) ? "wx" : "alipay", b > 0 && (a <= 0 || b < a) ? b : a);
        c.recharge = true;
        c.credit = Store.r2(Math.max(a, b));
        return ok("请完成支付", obj("tabCharge", chargeJson(c, "账户充值", "充值" + Store.fmt(c.credit) + "元").toString(),
                "chargeId", c.id));
    }

    private JsonObject payOrder(Req r) {
        Store.Order o = myOrder(r);
        String way = r.p("pay_way");
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (o.status == Store.TO_REVIEW || o.status == Store.DONE) {
            return fail(1, "订单已支付");
        }
        if (o.status != Store.UNPAID) {
            return fail(1, "行程尚未结束，不能支付");
        }
        if (!"0".equals(way) && !"1".equals(way) && !"2".equals(way)) {
            return fail(1, "请选择支付方式");
        }
        Store.Coupon c = null;
        String cid = r.p("coupon_id");
        if (cid != null && !cid.isEmpty()) {
            c = store.coupon(cid);
            if (c == null || !store.usable(c, r.user.uid)) {
                return fail(1, "优惠券不可用");
            }
        }
        double pay = Store.r1(Math.max(0, o.fare.total - (c == null ? 0 : Store.saving(c, o.fare.total))));
        if ("2".equals(way) || pay == 0) {
            if (r.user.balance < pay) {
                return fail(1, "余额不足，请充值");
            }
            if (pay > 0) {
                r.user.balance = Store.r2(r.user.balance - pay);
                store.addBill(r.user.uid, "行程支付", pay, 1, System.currentTimeMillis());
            }
            store.completePayment(o, Integer.parseInt(way), pay, c);
            return ok("支付成功", obj("orderId", o.id, "pay_amount", pay, "account_banlance", r.user.balance));
        }
        o.couponId = c == null ? null : c.id;
        Store.Charge ch = store.newCharge(r.user.uid, "0".equals(way) ? "wx" : "alipay", pay);
        ch.orderId = o.id;
        ch.couponId = o.couponId;
        return ok("请完成支付", obj("tabCharge", chargeJson(ch, "天津出行车费", "订单" + o.id).toString(),
                "chargeId", ch.id, "pay_amount", pay));
    }

    private JsonObject getAllCoupon(Req r) {
        JsonArray a = new JsonArray();
        long now = System.currentTimeMillis();
        for (Store.Coupon c : store.coupons) {
            if (c.uid.equals(r.user.uid) && !c.used && c.endTime > now) {
                a.add(couponJson(c));
            }
        }
        return ok("", obj("tabCouponList", a));
    }

    private JsonObject getTodayCoupon(Req r) {
        JsonArray a = new JsonArray();
        for (Store.Coupon c : store.usableCoupons(r.user.uid)) {
            a.add(couponJson(c));
        }
        Store.Coupon best = store.bestCoupon(r.user.uid, r.d("totalCost", 0));
        return ok("", obj("tabCouponList", a, "tabCoupon", best == null ? null : couponJson(best)));
    }

    private JsonObject applyInvoice(Req r) {
        int billing = "1".equals(r.p("billing_type")) ? 1 : 0;
        String typeFlg = r.p("type_flg") == null ? "0" : r.p("type_flg");
        String title = r.p("title", "company_title");
        String tax = r.p("taxpayer_number") == null ? "" : r.p("taxpayer_number").trim();
        String kind = r.p("invoice_type_flg");
        double amount = r.d("invoice_amount", 0);
        double max = store.invoiceable(r.user.uid, billing);
        if (amount <= 0) {
            return fail(1, "请输入开票金额");
        }
        if (amount > max + 0.001) {
            return fail(1, "开票金额不能超过可开票金额" + Store.fmt(max) + "元");
        }
        if (title == null || title.trim().isEmpty()) {
            return fail(1, "请填写发票抬头");
        }
        if ("0".equals(r.p("type_flg")) && tax.length() < 15) {   // the older form (SetReceipt) has no taxpayer field
            return fail(1, "纳税人识别号不能少于15位");
        }
        if (!"0".equals(kind) && !"1".equals(kind)) {
            return fail(1, "请选择发票类型");
        }
        if ("0".equals(kind) && (r.p("email_address") == null || !r.p("email_address").contains("@"))) {
            return fail(1, "请填写正确的电子邮箱");
        }
        if ("1".equals(kind) && (r.p("mail_address") == null || r.p("mail_address").trim().isEmpty())) {
            return fail(1, "请填写邮寄地址");
        }
        Store.Invoice i = new Store.Invoice();
        i.id = store.newId("I");
        i.uid = r.user.uid;
        i.billingType = billing;
        i.amount = Store.r2(amount);
        i.applyTime = System.currentTimeMillis();
        String[][] f = {{"type_flg", typeFlg}, {"title", title.trim()}, {"taxpayer_number", tax},
                {"invoice_amount", Store.fmt(amount)}, {"comments", r.p("comments", "invoice_content")},
                {"invoice_type_flg", kind}, {"addressee", r.p("addressee")}, {"contact_phone", r.p("contact_phone")},
                {"email_address", r.p("email_address")}, {"mail_address", r.p("mail_address")},
                {"pay_type", r.p("pay_type") == null ? "0" : r.p("pay_type")}, {"billing_type", String.valueOf(billing)},
                {"apply_time", String.valueOf(i.applyTime)}};
        for (String[] kv : f) {
            i.fields.put(kv[0], kv[1] == null ? "" : kv[1]);
        }
        store.invoices.add(i);
        store.addMessage(r.user.uid, "发票申请已提交", "您申请的" + Store.fmt(amount) + "元" + ("0".equals(kind) ? "电子" : "纸质")
                + "发票已提交，我们将尽快为您开具。");
        return ok("发票申请已提交", obj("id", i.id, "totalAmount", store.invoiceable(r.user.uid, billing)));
    }

    private JsonObject getInvoice(Req r) {
        JsonArray a = new JsonArray();
        for (int k = store.invoices.size() - 1; k >= 0; k--) {
            Store.Invoice i = store.invoices.get(k);
            if (i.uid.equals(r.user.uid)) {
                JsonObject o = obj("id", i.id);
                i.fields.forEach(o::addProperty);
                a.add(o);
            }
        }
        return ok("", obj("tabInvoiceList", a));
    }

    private JsonObject getAllPassengerMessage(Req r) {
        JsonArray a = new JsonArray();
        SimpleDateFormat f = fmt("yyyy-MM-dd HH:mm");
        for (int k = store.messages.size() - 1; k >= 0; k--) {
            Store.Message m = store.messages.get(k);
            if (m.uid.equals(r.user.uid)) {
                a.add(obj("id", m.id, "title", m.title, "content", m.content, "create_time", m.time,
                        "time", f.format(new Date(m.time))));
            }
        }
        return ok("", obj("messageList", a));
    }

    private JsonObject getAdvertisement() {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= store.adverts; i++) {
            a.add(obj("id", String.valueOf(i), "title", "天津出行 " + i, "ad_pic", "/ad/" + i + ".png",
                    "ad_url", server.baseUrl() + "/ad/" + i + ".html"));
        }
        return ok("", obj("advertisementList", a));
    }

    private JsonObject getPassengerVersion(Req r) {
        int mine = (int) r.d("versions_code", 0);
        return ok("", obj("versions", obj("version_name", store.versionName, "version_code", String.valueOf(store.versionCode),
                "url", server.baseUrl() + StubServer.APK_PATH, "content", store.versionNote),
                "isUpdate", mine < store.versionCode ? store.updateMode : "0"));
    }

    // ---- JSON of the state ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject ok(String message, JsonElement data) {
        return obj("errorCode", 0, "message", message, "data", data);
    }

    static JsonObject fail(int code, String message) {
        return obj("errorCode", code, "message", message, "data", null);
    }

    private static JsonObject notFound() {
        return fail(404, "接口不存在");
    }

    private JsonObject ruleJson() {
        Store.Rule u = store.rule;
        return obj("mileUnitPrice", Store.fmt(u.mileUnitPrice), "timeUnitPrice", Store.fmt(u.timeUnitPrice),
                "miniPrice", Store.fmt(u.miniPrice), "nightUnitPrice", Store.fmt(u.nightUnitPrice),
                "nightTime", String.format("%02d:00-%02d:00", u.nightStartHour, u.nightEndHour));
    }

    static JsonObject userJson(Store.User u, boolean addresses) {
        JsonObject o = obj("uid", u.uid, "username", u.username, "nikename", u.nikename, "gender", u.gender,
                "birthday", u.birthday, "user_logo", u.user_logo, "account_banlance", u.balance);
        if (addresses && u.home != null) {
            o.add("home", addressJson(u.home));
        }
        if (addresses && u.company != null) {
            o.add("company", addressJson(u.company));
        }
        return o;
    }

    private static JsonObject addressJson(Store.Address a) {
        return obj("mainAddress", a.mainAddress, "detailAddress", a.detailAddress, "latitude", a.latitude,
                "longitude", a.longitude);
    }

    /** The driver as UserInfo (driverTabUser, driverInfo, drvierInfo) with the car's fields too. */
    static JsonObject driverJson(Store.Car c) {
        return obj("uid", c.uid, "username", c.username, "nikename", c.nikename, "user_logo", c.user_logo,
                "gender", c.gender, "car_plate_number", c.plate, "car_color", c.color, "car_model", c.model);
    }

    private static JsonObject carJson(Store.Car c) {
        return obj("car_number", c.carNumber, "car_pic", "", "car_plate_number", c.plate, "car_color", c.color,
                "car_model", c.model);
    }

    private static JsonArray point(double lat, double lon) {
        JsonArray a = new JsonArray();
        a.add(lon);
        a.add(lat);
        return a;
    }

    static JsonObject orderJson(Store.Order o) {
        return obj("id", o.id, "order_id", o.id, "order_identification", o.identification, "uid", o.uid,
                "order_status", o.status, "order_type", o.type, "driver_id", o.driverId,
                "start_poinit", o.start, "end_point", o.end,
                "start_poinit_location", point(o.startLat, o.startLon), "end_point_location", point(o.endLat, o.endLon),
                "start_poinit_location_real", point(o.realStartLat, o.realStartLon),
                "end_point_location_real", point(o.realEndLat, o.realEndLon),
                "exp_amount", o.expAmount, "exp_mileage", o.expMileage, "exp_time", o.expTime,
                "appointment_time", o.appointmentTime, "start_time", o.startTime, "end_time", o.endTime,
                "timestamp", o.createTime, "show_time", o.type == Store.BOOKED ? o.appointmentTime : o.createTime,
                "evaluation", o.evaluation, "order_amount", o.fare == null ? 0 : o.fare.total,
                "cancel_reason", o.cancelReason);
    }

    private static JsonObject fareJson(Store.Fare f) {
        return obj("totalCost", f.total, "mileCost", f.mileCost, "timeCost", f.timeCost, "nightCost", f.nightCost,
                "mileKM", f.km, "minute", (int) f.minutes);
    }

    /** tabPay (PayInfo) once the trip has a fare, else null. */
    private JsonObject payJson(Store.Order o) {
        if (o.fare == null) {
            return null;
        }
        Store.Fare f = o.fare;
        boolean paid = o.status == Store.TO_REVIEW || o.status == Store.DONE;
        JsonObject info = obj("totalCost", Store.fmt(f.total), "mileCost", Store.fmt(f.mileCost),
                "timeCost", Store.fmt(f.timeCost), "nightCost", Store.fmt(f.nightCost),
                "miniPrice", Store.fmt(store.rule.miniPrice), "mileKM", String.valueOf(f.km),
                "minute", String.valueOf((int) f.minutes));
        return obj("order_id", o.id, "order_amount", f.total, "pay_amount", paid ? o.payAmount : f.total,
                "pay_way", o.payWay, "pay_status", paid ? 1 : 0, "coupon_amount", o.couponAmount,
                "pay_time", o.payTime, "info", info);
    }

    static JsonObject couponJson(Store.Coupon c) {
        return obj("id", c.id, "coupon_type", String.valueOf(c.type),
                "discount", c.type == Store.DISCOUNT ? String.valueOf(c.discount) : "",
                "free_voucher", c.type == Store.DISCOUNT ? "" : String.valueOf(c.freeVoucher),
                "start_time", c.startTime, "end_time", c.endTime, "coupon_use_flg", c.used ? 1 : 0,
                "use_time", c.useTime, "can_use_flg", c.used ? 0 : 1);
    }

    /** A charge object shaped like Ping++'s, for Pingpp.createPayment. */
    private static JsonObject chargeJson(Store.Charge c, String subject, String body) {
        long s = c.created / 1000;
        return obj("id", c.id, "object", "charge", "created", s, "livemode", false, "paid", false,
                "refunded", false, "app", "app_stub", "channel", c.channel, "order_no", c.orderId != null ? c.orderId : c.id,
                "client_ip", "127.0.0.1", "amount", Math.round(c.amount * 100), "amount_settle", Math.round(c.amount * 100),
                "currency", "cny", "subject", subject, "body", body, "time_paid", null, "time_expire", s + 7200,
                "transaction_no", null, "extra", new JsonObject(),
                "credential", obj("object", "credential", c.channel, obj("orderInfo", c.id)));
    }

    private static SimpleDateFormat fmt(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(Store.ZONE);
        return f;
    }

    // ---- HTTP ----

    /** Form value -> URL-decoded once (the app encodes it before Volley does) -> Base64 -> AES. */
    static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            String b64 = value.contains("%") ? URLDecoder.decode(value, "UTF-8") : value;
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(b64.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The inverse of decrypt, as the app sends it before Volley's own form encoding (for tests, curl). */
    static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8))), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : next;   // drop the CRLF before the delimiter
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                if (r.file == null || "file".equals(name)) {
                    r.file = content;
                    r.fileName = fileName;
                }
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
