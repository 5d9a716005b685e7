/*
 * Tests logging in and out: the main screen's SMS login dialogs with their input checks and
 * agreement toggle, the drawer that unlocks only for a logged-in user, and logout from the drawer
 * or from the side menu. Each test checks both the application's static login state and the tokens
 * the Store holds. frames advances the looper clock while drawing, so the drawer's slide finishes
 * before its state is asserted.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tt.travelandxiongan.activity.AgreementActivity;
import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.activity.SideNavigationActivity;
import com.tt.travelandxiongan.application.LocationApplication;

import org.junit.Test;

import java.time.Duration;

/** Logging in through the main screen's dialogs, the account in the drawer, logging out. */
public class LoginTest extends AppTest {
    private static final String PHONE = "13812345678";

    @Test
    public void wrongCodeRefusedRightCodeLogsInAndDrawerLogoutClearsIt() {
        MainActivity main = start(MainActivity.class, new Intent());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // Before login the drawer is locked shut, so the header button opens the login dialog
        // instead.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        main.findViewById(R.id.header_left_btn).performClick();
        View login = dialog().getWindow().getDecorView();
        type(login, R.id.et_userphonenum, PHONE);
        screenshot(login, "login-dialog");
        login.findViewById(R.id.btn_loginnext).performClick();
        View codes = dialog().getWindow().getDecorView();
        assertEquals(PHONE, text(codes, R.id.tv_userphonenum));
        waitFor("SMS code", () -> server.lastCode(PHONE) != null);
        // The resend link stays disabled while the countdown runs.
        assertFalse(codes.findViewById(R.id.tv_getcodemiao).isEnabled());
        waitFor("countdown", () -> text(codes, R.id.tv_getcodemiao).equals("59" + main.getString(R.string.code_resend)));

        String right = server.lastCode(PHONE);
        StringBuilder wrong = new StringBuilder();
        // Shifts each digit up by one, wrapping 9 to 0, e.g. 0479 becomes 1580, so no digit
        // matches.
        for (char c : right.toCharArray()) {
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        enterCode(wrong.toString());
        View boxes = codes.findViewById(R.id.verificationCodeInput);
        // A refused code leaves the boxes showing for another try.
        waitFor("refusal", () -> "验证码错误".equals(toast()) && boxes.getVisibility() == View.VISIBLE);
        assertNull(LocationApplication.uid);
        for (int i = 0; i < right.length(); i++) {
            ((EditText) ((ViewGroup) boxes).getChildAt(i)).setText("");
        }
        enterCode(right);
        // The drawer shows a name built from the phone's last four digits, and the phone with its
        // middle masked.
        waitFor("drawer account", () -> text(main, R.id.tv_passenger_name).equals("用户5678"));
        assertEquals("138****5678", text(main, R.id.tv_userphonenum));
        assertFalse(dialog().isShowing());
        assertEquals(server.store().userByPhone(PHONE).uid, LocationApplication.uid);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        // Now unlocked, the same button opens the drawer.
        main.findViewById(R.id.header_left_btn).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        screenshot(main, "login-drawer");
        main.findViewById(R.id.llBtn_logout).performClick();
        Dialog ask = dialog();
        assertEquals("是否确定退出", text(ask.getWindow().getDecorView(), R.id.alert_title));
        ask.findViewById(R.id.alert_btn_pos).performClick();
        waitFor("logout", () -> LocationApplication.uid == null);
        // Logging out removes the only token the server held.
        assertTrue(server.store().tokens.isEmpty());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        frames(main);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // After logout the header button opens a new login dialog rather than the earlier confirm.
        main.findViewById(R.id.header_left_btn).performClick();
        assertTrue(dialog() != ask && dialog().findViewById(R.id.et_userphonenum) != null);
    }

    /** Draws the screen frame by frame for half a second, as the display would (the drawer slides while drawn). */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty-five frames of 20 ms make 500 ms of looper time; each frame advances the clock
        // and then draws, since the drawer moves while drawn.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void loginDialogRefusesBadPhonesAndNeedsAgreement() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.header_left_btn).performClick();
        View login = dialog().getWindow().getDecorView();
        View next = login.findViewById(R.id.btn_loginnext);
        // An empty phone is refused first.
        next.performClick();
        assertEquals(main.getString(R.string.input_phone), toast());
        // Letters make the phone invalid, and any text shows the clear button.
        type(login, R.id.et_userphonenum, "1381234abcd");
        View clear = login.findViewById(R.id.iv_deletephonenum);
        assertEquals(View.VISIBLE, clear.getVisibility());
        next.performClick();
        assertEquals(main.getString(R.string.error_invalid_tel), toast());
        // Clearing empties the field and hides the button, while the dialog stays open.
        clear.performClick();
        assertEquals("", text(login, R.id.et_userphonenum));
        assertEquals(View.GONE, clear.getVisibility());
        assertTrue(dialog().isShowing());

        // Unticking the agreement disables the next button; ticking it again re-enables it.
        login.findViewById(R.id.iv_agreement).performClick();
        assertFalse(next.isEnabled());
        login.findViewById(R.id.iv_agreement).performClick();
        assertTrue(next.isEnabled());
        login.findViewById(R.id.tv_loginalertagreement).performClick();
        assertTrue(next(main) instanceof AgreementActivity);
        login.findViewById(R.id.iv_closelogin).performClick();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void sideMenuLogoutReturnsToMainScreenWithOthersClosed() {
        MainActivity main = login(PHONE);
        // The only token at this point belongs to this login.
        String token = server.store().tokens.keySet().iterator().next();
        main.findViewById(R.id.header_left_btn).performClick();
        main.findViewById(R.id.ll_shezhi).performClick();
        Activity menu = next(main);
        assertTrue(menu instanceof SideNavigationActivity);
        menu.findViewById(R.id.llBtn_logout).performClick();
        waitFor("logout", () -> LocationApplication.uid == null);
        assertFalse(server.store().tokens.containsKey(token));
        assertEquals("退出成功", toast());
        // Logout from the side menu finishes both the menu and the main screen, then the menu
        // starts a fresh main screen.
        assertTrue(main.isFinishing() && menu.isFinishing());
        Activity again = next(menu);
        assertTrue(again instanceof MainActivity && !again.isFinishing());
    }
}
