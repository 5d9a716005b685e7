/*
 * Drives MainActivity under Robolectric against the stub server, whose records it reads through
 * server.store(). The checks cover own location filling the start field and showing car markers,
 * and picking a start or destination through the place picker. A destination brings a route
 * polyline and a fare, and a place outside the current city is refused. Home and company addresses
 * are stored on the server, and dragging the map moves the start. The booking picker refuses a
 * time too soon, and answering the location request leaves both a downloaded file and the screen
 * in place. Picker screens run as separate activities, and back() hands their results to the main
 * screen before it is checked.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.adapter.NumbericTenWheelAdapter;
import com.tt.travelandxiongan.adapter.NumericWheelAdapter;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.view.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.Store;

/** The main screen: own location and nearby cars, picking the ends, route and fare, booking time. */
public class MainScreenTest extends AppTest {
    /**
     * Logs in as this user; it also keys the saved location history ("locs" + PHONE) and the
     * server user record read in the home/company test.
     */
    private static final String PHONE = "13800138009";
    /**
     * Toast the main screen shows when a picked place lies outside the current city, here Tianjin.
     */
    private static final String OTHER_CITY = "已选城市尚未开通天津出行专车服务,敬请期待~";

    @Test
    public void picksDestinationGetsRouteAndFareAndRefusesOtherCity() {
        MainActivity main = login(PHONE);
        BaiduMap map = map(main);
        // Both must hold together: own location has filled the start field, and exactly four car
        // markers, counted by cars(), are on the map.
        waitFor("start address and cars", () -> text(main, R.id.et_start_position).length() > 0 && cars(map) == 4);
        assertEquals("天津市", AppConstant.CURRENT_CITY);
        // The first info window is expected to be the one at the start point, holding the
        // predicted arrival and the start address.
        View info = map.getAllInfoWindows().get(0).getView();
        // Arrival is plain digits once a car is near; the map-move test shows "--" when none is.
        waitFor("arrival time", () -> text(info, R.id.tv_predict_time).matches("\\d+"));
        assertEquals(text(main, R.id.et_start_position), text(info, R.id.tv_info));

        // Seeds the picker's history with one Beijing place; commit() writes synchronously, so the
        // picker opened next lists it as row 0.
        main.getSharedPreferences("sp_locs", Context.MODE_PRIVATE).edit().putString("locs" + PHONE, "[{\"key\":\"北京南站\",\"city\":\"北京市\","
                + "\"district\":\"丰台区\",\"pt\":{\"latitude\":39.8719,\"longitude\":116.3857}}]").commit();
        Activity picker = open(main, R.id.et_end_position);
        tapItem(picker, 0);
        back(main, picker);
        // The Beijing pick is refused against the current city "天津市": a toast shows and the
        // destination stays empty.
        assertEquals(OTHER_CITY, toast());
        assertEquals("", text(main, R.id.et_end_position));

        Activity picker2 = open(main, R.id.et_end_position);
        type(picker2.getWindow().getDecorView(), R.id.et_input_addr, "天津");
        ListView list = picker2.findViewById(R.id.lv_positions);
        waitFor("suggestions", () -> list.getAdapter().getCount() > 1);
        int station = -1;
        // Every suggestion must be in Tianjin; the loop also remembers the row whose key is 天津站,
        // and station stays -1 if none matches, which makes tapItem fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SuggestionResult.SuggestionInfo s = (SuggestionResult.SuggestionInfo) list.getAdapter().getItem(i);
            assertEquals("天津市", s.city);
            station = "天津站".equals(s.key) ? i : station;
        }
        tapItem(picker2, station);
        back(main, picker2);
        // The field joins city, district and name, e.g. 天津市 + 河北区 + 天津站.
        assertEquals("天津市河北区天津站", text(main, R.id.et_end_position));
        // The fare arrives asynchronously, so this wait comes before the distance, discount and
        // route checks.
        waitFor("fare", () -> text(main, R.id.tv_total_cost).matches("约￥\\d+\\.\\d\\d"));
        assertTrue(text(main, R.id.tv_total_distance).startsWith("共计"));
        assertEquals("已优惠￥10.00", text(main, R.id.tv_preferential_cost));
        assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof Polyline));

        // Cancelling must undo the route: no polyline is left and the destination is cleared.
        main.findViewById(R.id.btn_call_cancel).performClick();
        assertFalse(map.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        assertEquals("", text(main, R.id.et_end_position));
    }

    @Test
    public void homeAndCompanyAreSavedOnTheServerAndReturned() {
        MainActivity main = login(PHONE);
        waitFor("start address", () -> text(main, R.id.et_start_position).length() > 0);
        Activity picker = open(main, R.id.et_start_position);
        // With nothing saved, the company row opens the company editor, which save() then drives.
        picker.findViewById(R.id.write_companyaddress).performClick();
        save(next(picker), "天津博物馆");
        Activity companyOnly = open(main, R.id.et_start_position);
        // The company row is filled even though no home is stored yet.
        waitFor("company row without a home", () -> text(companyOnly, R.id.select_companyvalue).equals("天津市河西区天津博物馆"));
        // While no home is saved, this row opens the home editor instead of returning a place.
        companyOnly.findViewById(R.id.rl_selectposition).performClick();
        save(next(companyOnly), "南开大学");
        // Both addresses are read back from the stub server's store, not from the device.
        Store.User user = server.store().userByPhone(PHONE);
        assertEquals("天津市南开区南开大学", user.home.detailAddress);
        assertEquals("天津市河西区天津博物馆", user.company.detailAddress);

        Activity again = open(main, R.id.et_start_position);
        waitFor("saved rows", () -> text(again, R.id.select_companyvalue).equals("天津市河西区天津博物馆"));
        assertEquals("天津市南开区南开大学", text(again, R.id.select_homevalue));
        // Now that a home exists, the same row returns it as the "position" extra.
        again.findViewById(R.id.rl_selectposition).performClick();
        assertEquals("天津市南开区南开大学", shadowOf(again).getResultIntent().getStringExtra("position"));
        back(main, again);
        assertTrue(text(main, R.id.et_start_position).endsWith("南开大学"));
    }

    @Test
    public void movingTheMapPicksTheStartAndReCentreGoesBack() {
        // Started without login; own location still resolves to 南京路 with four cars.
        MainActivity main = start(MainActivity.class, new Intent());
        BaiduMap map = map(main);
        waitFor("start address and cars", () -> "南京路".equals(text(main, R.id.et_start_position)) && cars(map) == 4);
        // Moving the map centre to the airport makes the centre the start point.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.1302, 117.3602)));
        // The start address follows the centre, and the start info window reads "--" because no
        // car is near.
        waitFor("start from the map centre, no car near", () -> "天津滨海国际机场".equals(text(main, R.id.et_start_position))
                && !map.getAllInfoWindows().isEmpty() && "--".equals(text(map.getAllInfoWindows().get(0).getView(), R.id.tv_predict_time)));
        assertEquals(0, cars(map));
        // Re-centring returns the start field to own location and the map target to its exact
        // coordinates.
        main.findViewById(R.id.iv_reloc).performClick();
        waitFor("own location", () -> "南京路".equals(text(main, R.id.et_start_position)));
        assertEquals(39.0842, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(117.2009, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void bookingTabAndTimePickerRefuseATimeTooSoon() {
        // The default zone is kept so the finally block can restore it for the other tests.
        TimeZone zone = TimeZone.getDefault();
        // noon on this clock, so that today still has times to book
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes the local hour 12: UTC 03:xx gives +9 h and UTC 20:xx gives −8 h, so
        // the offset always stays within −11..+12 hours.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        try {
            book();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void book() {
        MainActivity main = login(PHONE);
        View selectTime = main.findViewById(R.id.ll_select_time);
        // The booking tab shows the time row that the immediate tab hides.
        main.findViewById(R.id.btn_appointment).performClick();
        assertEquals(View.VISIBLE, selectTime.getVisibility());
        selectTime.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_timerchoose_options).getVisibility());
        WheelView day = main.findViewById(R.id.day);
        WheelView hour = main.findViewById(R.id.hour);
        WheelView mins = main.findViewById(R.id.mins);
        // the wheels as the picker showed them when opened before 11:50: today 12:00
        hour.setAdapter(new NumericWheelAdapter(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 23));
        // The minute wheel runs in tens from 0 to 5, so item 3 reads 30 further down.
        mins.setAdapter(new NumbericTenWheelAdapter(0, 5));
        // Item 0 of both wheels is 12:00 today, which is not 10 minutes after the current 12:xx,
        // so OK must refuse it.
        hour.setCurrentItem(0);
        mins.setCurrentItem(0);
        main.findViewById(R.id.tv_ok).performClick();
        assertEquals("预约时间应晚于当前时间10分钟后", toast());
        // On refusal the label keeps its placeholder string.
        assertEquals(main.getString(R.string.select_time), text(main, R.id.tv_select_time));

        // Day item 1 is tomorrow, which the label shows as 明天.
        day.setCurrentItem(1);
        hour.setCurrentItem(8);
        mins.setCurrentItem(3);
        main.findViewById(R.id.tv_ok).performClick();
        assertEquals("明天 08:30", text(main, R.id.tv_select_time));
        main.findViewById(R.id.btn_immediately).performClick();
        assertEquals(View.GONE, selectTime.getVisibility());
    }

    @Test
    public void answeringTheLocationRequestNeitherDownloadsNorCloses() throws Exception {
        // An empty file at the path a downloaded package would use; it must survive both
        // permission answers.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tjcx/tianjintrek.apk");
        apk.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, which fails the test early.
        assertTrue(apk.createNewFile());
        // Denying fine location makes MainActivity ask for it on start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class, new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Both answers go to the same request, first granted then denied; neither may delete the
        // file or finish the activity.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(apk.exists());
        assertFalse(main.isFinishing());
    }

    private static BaiduMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Counts only marker overlays whose icon is the car drawable; other markers and the route
     * polyline are not counted.
     */
    private static long cars(BaiduMap map) {
        return map.getOverlays().stream()
                .filter(o -> o instanceof Marker && ((Marker) o).getIcon().getResourceId() == R.mipmap.car_ico).count();
    }

    /** Touches the start or destination field, which opens the place picker. */
    private Activity open(MainActivity main, int field) {
        // Only an ACTION_DOWN at (10, 10) is sent; that is enough for the field to launch the
        // picker, which next() returns.
        main.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return next(main);
    }

    private static void tapItem(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_positions);
        // The row view comes from the adapter, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The picker has closed with its answer: hands it to the main screen, as Android would. */
    private void back(MainActivity main, Activity picker) {
        // The picker must have finished itself before its result is delivered.
        assertTrue(picker.isFinishing());
        // The result is matched to the picker's own start intent, as onActivityResult would
        // receive it.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("answer taken", () -> true);
    }

    /** Searches the home/company screen for the place and picks it; the screen closes once the server saved it. */
    private void save(Activity screen, String place) {
        type(screen.getWindow().getDecorView(), R.id.et_input_addr, place);
        ListView list = screen.findViewById(R.id.lv_positions);
        // Exactly one suggestion means row 0 is the searched place.
        waitFor("suggestion", () -> list.getAdapter().getCount() == 1);
        tapItem(screen, 0);
        waitFor("saved", screen::isFinishing);
    }
}
