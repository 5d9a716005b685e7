/*
 * Checks the main screen's side entries: the message list behind the header's right button, each
 * drawer entry and the screen it opens, the customer-service dial with and without the phone
 * permission, and the settings menu with the service page it leads to. Drawer entries are checked
 * by clicking them on the main screen and taking the next started screen. The settings menu's
 * entries are checked by the class name of the intent each one starts.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tt.travelandxiongan.activity.AboutActivity;
import com.tt.travelandxiongan.activity.ComplainActivity;
import com.tt.travelandxiongan.activity.CouponsActivity;
import com.tt.travelandxiongan.activity.InvoiceActivity;
import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.activity.MessageListActivity;
import com.tt.travelandxiongan.activity.PersonalActivity;
import com.tt.travelandxiongan.activity.PriceRuleActivity;
import com.tt.travelandxiongan.activity.SideNavigationActivity;
import com.tt.travelandxiongan.activity.TravelListActivity;
import com.tt.travelandxiongan.activity.WalletActivity;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Messages, About, the drawer's entries, the side navigation menu and the customer-service page. */
public class SideMenuTest extends AppTest {
    private static final String PHONE = "13900002222";

    @Test
    public void headerRightButtonListsTheServersMessages() {
        MainActivity main = login(PHONE);
        // The message is added after login, so the list should show it together with the message
        // the store already has for the user.
        server.store().addMessage(LocationApplication.uid, "行程提醒", "您的预约行程即将开始");
        main.findViewById(R.id.header_right_btn).performClick();
        Activity messages = next(main);
        assertTrue(messages instanceof MessageListActivity);
        ListView list = (ListView) messages.findViewById(R.id.lv_messages);
        // Two rows: the added message comes first and the store's welcome message second, which
        // the checks below rely on.
        waitFor("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("行程提醒", text(row, R.id.tv_message_title));
        assertEquals("您的预约行程即将开始", text(row, R.id.tv_message_content));
        // The time reads as year-month-day and hours:minutes, for example 2024-01-05 09:30.
        assertTrue(text(row, R.id.tv_message_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("欢迎使用天津出行", text(list.getAdapter().getView(1, null, list), R.id.tv_message_title));
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        MainActivity main = login(PHONE);
        waitFor("account", () -> text(main, R.id.tv_userphonenum).startsWith("139****"));
        main.findViewById(R.id.header_left_btn).performClick();
        // The two arrays stay in step: ll_couponss opens InvoiceActivity and ll_coupons opens
        // CouponsActivity, so reordering one array without the other breaks the loop.
        int[] ids = {R.id.ll_personal, R.id.ll_travel, R.id.ll_wallet, R.id.ll_couponss, R.id.ll_coupons,
                R.id.ll_price_rule, R.id.ll_shezhi, R.id.ll_about};
        Class<?>[] screens = {PersonalActivity.class, TravelListActivity.class, WalletActivity.class,
                InvoiceActivity.class, CouponsActivity.class, PriceRuleActivity.class, SideNavigationActivity.class,
                AboutActivity.class};
        Activity screen = null;
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            screen = next(main);
            assertEquals(screens[i], screen.getClass());
            // After next takes the started screen, nothing else is queued, so each click starts
            // exactly one screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Opening the entries left the login phone in AppConstant.phonenumber.
        assertEquals(PHONE, AppConstant.phonenumber);
        // The loop's last screen is About, whose right header button leads on to the price rules.
        assertEquals(main.getString(R.string.about_ttcontext), text(screen, R.id.tv_introduce));
        View right = screen.findViewById(R.id.header_right_btn);
        assertTrue(right.isShown());
        right.performClick();
        assertTrue(next(screen) instanceof PriceRuleActivity);

        main.findViewById(R.id.ll_service).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The service entry dials AppConstant.COMPLAIN_TEL as a tel: URI rather than opening a
        // screen.
        assertEquals("tel:" + AppConstant.COMPLAIN_TEL, dial.getDataString());
        for (int id : new int[]{R.id.ll_chongdianzhuang, R.id.ll_yaoqinghaoyou}) {
            // The toasts are cleared on each pass, so each entry must show the placeholder 功能完善中
            // on its own.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals("功能完善中", toast());
        }
        // Neither placeholder entry started anything.
        assertNull(shadowOf(main).getNextStartedActivity());
        // With CALL_PHONE denied, the service entry shows the 请开启电话权限 toast and requests that
        // permission; whatever it starts next is not a dial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.ll_service).performClick();
        assertEquals("请开启电话权限", toast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsMenuLeadsToCustomerServiceAndItsMessages() {
        MainActivity main = login(PHONE);
        main.findViewById(R.id.header_left_btn).performClick();
        main.findViewById(R.id.ll_shezhi).performClick();
        Activity menu = next(main);
        // Only the intents the menu starts are checked; the screens they name are never run.
        int[] ids = {R.id.ll_personal, R.id.ll_travel, R.id.ll_wallet, R.id.ll_about};
        Class<?>[] screens = {PersonalActivity.class, TravelListActivity.class, WalletActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.ll_service).performClick();
        Activity service = next(menu);
        assertTrue(service instanceof ComplainActivity);
        // The service page is ComplainActivity titled 客服中心, with a right header button to its
        // messages.
        assertEquals("客服中心", text(service, R.id.header_title));
        View right = service.findViewById(R.id.header_right_btn);
        assertTrue(right.isShown());
        right.performClick();
        ListView list = (ListView) next(service).findViewById(R.id.lv_messages);
        // No message is added in this test, so the list holds only the store's one message for the
        // user.
        waitFor("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Tapping the menu's body area outside its entries closes the menu.
        menu.findViewById(R.id.body).performClick();
        assertTrue(menu.isFinishing());
    }
}
