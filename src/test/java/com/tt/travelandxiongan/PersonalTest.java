/*
 * Drives the profile screen through the app's own flow and checks the result both on the server's
 * stored user and in the main screen's drawer. A logged-in main screen opens the profile from its
 * drawer. The pop-up pickers the profile starts for a result are answered by hand with answer.
 * backTo replays the main screen coming back to the front once the profile finishes. The avatar
 * test writes a known two-colour picture, hands it over as the gallery's result and checks the
 * cropped upload pixel by pixel. The last two tests start the profile directly, with an expired
 * and then a fresh session, to cover refused saves.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.activity.PersonalActivity;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.Store;

/** The profile screen: nickname, gender, birthday and avatar, saved and shown in the drawer. */
public class PersonalTest extends AppTest {
    /**
     * Shown masked as 138****8000, keeping the first three and last four digits, and used to look
     * the user up in the store after a save.
     */
    private static final String PHONE = "13800138000";

    /** Opens the profile from the drawer of a logged-in main screen, once it has loaded. */
    private Activity openProfile(MainActivity main) {
        // The masked number in the drawer header means the main screen has loaded the account, so
        // the drawer is only used after that.
        waitFor("drawer header", () -> text(main, R.id.tv_userphonenum).contains("****"));
        main.findViewById(R.id.header_left_btn).performClick();
        main.findViewById(R.id.ll_personal).performClick();
        Activity personal = next(main);
        // The profile fills its fields after it opens, so the masked phone is awaited before any
        // field is read.
        waitFor("profile", () -> text(personal, R.id.tv_telno).equals("138****8000"));
        return personal;
    }

    /** Lets the started screen answer its result to the one that started it for a result. */
    private static void answer(Activity from, Activity started) {
        // receiveResult finds the request under which `from` started this intent and delivers the
        // started screen's result code and data as onActivityResult would; without it the profile
        // never sees what was picked.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Back on the main screen once the profile has closed. */
    private void backTo(MainActivity main, Activity personal) {
        // Robolectric does not bring the main screen back by itself when the profile finishes, so
        // the pause and resume below replay that return; the drawer checks made afterwards depend
        // on it.
        waitFor("profile closed", personal::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /**
     * Edits all three text fields, saves, and expects the same values on the server and the new
     * nickname in the drawer.
     */
    @Test
    public void changesNicknameGenderAndBirthdayAndSeesThemInTheDrawer() {
        MainActivity main = login(PHONE);
        Activity personal = openProfile(main);
        // A new user's default nickname is 用户 followed by the phone's last four digits, and the
        // default gender is male.
        assertEquals("用户8000", text(personal, R.id.et_nickname));
        assertEquals(personal.getString(R.string.gender_man), text(personal, R.id.tv_persongender));
        type(personal.getWindow().getDecorView(), R.id.et_nickname, "小 明");
        // Typing "小 明" leaves "小明", so the nickname field drops the space.
        assertEquals("小明", text(personal, R.id.et_nickname));

        personal.findViewById(R.id.rl_personalgender).performClick();
        Activity pick = next(personal);
        // The gender pop-up offers 女 on its second button, and answering with it switches the
        // label to the woman string.
        assertEquals("女", text(pick, R.id.btn_pop_second));
        pick.findViewById(R.id.btn_pop_second).performClick();
        answer(personal, pick);
        assertEquals(personal.getString(R.string.gender_woman), text(personal, R.id.tv_persongender));

        personal.findViewById(R.id.rl_personalbirthday).performClick();
        // The birthday wheels open as a panel inside the profile rather than as a new screen, so
        // no result needs answering here.
        assertTrue(personal.findViewById(R.id.ll_timerchoose_options).isShown());
        ((WheelView) personal.findViewById(R.id.day)).setCurrentItem(1990 - 1950);
        ((WheelView) personal.findViewById(R.id.hour)).setCurrentItem(4);
        ((WheelView) personal.findViewById(R.id.mins)).setCurrentItem(16);
        // Above, the wheels named day, hour and mins hold year, month and day: year index 40 over
        // a base of 1950 gives 1990, month index 4 gives May and day index 16 gives the 17th,
        // hence 1990/05/17 after OK.
        personal.findViewById(R.id.tv_ok).performClick();
        assertEquals("1990/05/17", text(personal, R.id.tv_birth));
        assertFalse(personal.findViewById(R.id.ll_timerchoose_options).isShown());

        personal.findViewById(R.id.btn_ok).performClick();
        backTo(main, personal);
        Store.User u = server.store().userByPhone(PHONE);
        // The store keeps gender 2 for the woman choice; the three fields are joined with | so
        // that a single assertion shows them all.
        assertEquals("小明|2|1990/05/17", u.nikename + "|" + u.gender + "|" + u.birthday);
        // The drawer takes the nickname only after the main screen has been resumed by backTo.
        waitFor("new nickname in the drawer", () -> text(main, R.id.tv_passenger_name).equals("小明"));
    }

    /**
     * Picks an avatar from the gallery, confirms the crop, and checks both the uploaded file and
     * the drawer's avatar.
     */
    @Test
    public void uploadsAvatarPickedFromGalleryThroughTheCrop() throws Exception {
        // The upload saves the whole profile, which needs a birthday (first commit).
        server.store().passenger(PHONE).birthday = "1990/05/17";
        MainActivity main = login(PHONE);
        Activity personal = openProfile(main);
        personal.findViewById(R.id.rl_avatar).performClick();
        Activity pick = next(personal);
        // The avatar pop-up's second button is the gallery choice; the first is left untouched.
        assertEquals("从相册选择", text(pick, R.id.btn_pop_second));
        pick.findViewById(R.id.btn_pop_second).performClick();
        answer(personal, pick);

        // The gallery intent is only recorded, never run; its result is supplied by hand once the
        // picture file exists.
        Intent gallery = shadowOf(personal).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // A wide photo: red bands either side of a green centre square, which the crop keeps.
        Bitmap photo = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas centre = new Canvas(photo);
        // A 240-pixel square centred in a 400-pixel width starts at (400 − 240) / 2 = 80 and ends
        // at 320, so only the red bands at either side stay outside it.
        centre.clipRect(80, 0, 320, 240);
        centre.drawColor(Color.GREEN);
        // Written into the profile's cache directory so that Uri.fromFile gives a file URI the app
        // can open as the picked image.
        File file = new File(personal.getCacheDir(), "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The gallery result opens the crop screen, and crop_done confirms it with its default
        // square.
        Activity crop = next(personal);
        crop.findViewById(R.id.crop_done).performClick();
        answer(personal, crop);
        backTo(main, personal);
        Store.User u = server.store().userByPhone(PHONE);
        // The stored path is passed as the failure message so that an unexpected value shows up in
        // the report.
        assertTrue(u.user_logo, u.user_logo.startsWith("/upload/") && u.user_logo.endsWith(".png"));
        Bitmap uploaded;
        // The uploaded file is fetched back from the server's file URL to check what actually
        // reached it.
        try (InputStream in = new URL(AppConstant.FILE_URL + u.user_logo).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // A width of 240 equals the green square's side, so the crop kept the square and no
        // scaling happened.
        assertEquals(240, uploaded.getWidth());
        assertEquals(Color.GREEN, uploaded.getPixel(120, 120));
        // Pixel (8, 120) lies near the left edge yet is green, so the crop began at x = 80 of the
        // photo and none of the red band was kept.
        assertEquals(Color.GREEN, uploaded.getPixel(8, 120));
        // The corner pixel has alpha 0, so the upload is transparent at its corners while the
        // centre stays opaque green.
        assertEquals(0, Color.alpha(uploaded.getPixel(2, 2)));

        ImageView avatar = (ImageView) main.findViewById(R.id.iv_avatar);
        // Glide loads the avatar off the main thread, so shown is polled until it returns a
        // bitmap.
        waitFor("avatar in the drawer", () -> shown(avatar) != null);
        Bitmap b = shown(avatar);
        assertEquals(Color.GREEN, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /**
     * While a TransitionDrawable is shown, its layer at index 1 is the image being faded in, so
     * that one is unwrapped; anything other than a GlideBitmapDrawable gives null, which the wait
     * above treats as not loaded yet.
     */
    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1).getCurrent();
        }
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void withAnExpiredSessionTheBirthdayCanBeChosenAndTheRefusedSaveIsShown() {
        // The session token "expired" is set with the real uid, so the server refuses the save
        // even though every field is valid.
        LocationApplication.setUserInfo("expired", PHONE, server.store().passenger(PHONE).uid);
        Activity personal = start(PersonalActivity.class, new Intent());
        personal.findViewById(R.id.rl_personalbirthday).performClick();
        ((WheelView) personal.findViewById(R.id.hour)).setCurrentItem(4);
        ((WheelView) personal.findViewById(R.id.mins)).setCurrentItem(30);
        // A year chosen after the month keeps May's 31 days.
        ((WheelView) personal.findViewById(R.id.day)).setCurrentItem(1990 - 1950);
        // The wheels are set month first, then day index 30 (the 31st), then the year; 1990/05/31
        // shows that setting the year last did not cut the day back.
        personal.findViewById(R.id.tv_ok).performClick();
        assertEquals("1990/05/31", text(personal, R.id.tv_birth));

        type(personal.getWindow().getDecorView(), R.id.et_nickname, "小明");
        personal.findViewById(R.id.btn_ok).performClick();
        // The refusal shows as the toast 请先登录, and the profile stays open for the user instead of
        // closing.
        waitFor("refusal", () -> "请先登录".equals(toast()));
        assertFalse(personal.isFinishing());
    }

    @Test
    public void refusesEmptyNicknameAndBirthday() {
        String uid = server.store().passenger(PHONE).uid;
        // store().login hands out a valid token for the phone, so any refusal below comes from the
        // input checks and not from the session.
        LocationApplication.setUserInfo(server.store().login(PHONE), PHONE, uid);
        Activity personal = start(PersonalActivity.class, new Intent());
        waitFor("profile", () -> text(personal, R.id.et_nickname).equals("用户8000"));
        type(personal.getWindow().getDecorView(), R.id.et_nickname, "");
        personal.findViewById(R.id.btn_ok).performClick();
        // An empty nickname is checked first and stops the save before the birthday is looked at.
        assertEquals(personal.getString(R.string.please_input_nikename), toast());
        type(personal.getWindow().getDecorView(), R.id.et_nickname, "小明");
        // Clearing the toasts seen so far makes sure the next check reads the birthday message and
        // not the nickname message left over.
        ShadowToast.reset();
        personal.findViewById(R.id.btn_ok).performClick();
        // A new user has no birthday, so with a valid nickname the birthday check refuses next.
        assertEquals(personal.getString(R.string.please_choice_brithday), toast());
        // One second of scheduler time lets any delayed work run, after which the screen is still
        // open and the stored nickname is unchanged.
        advance(1000);
        assertFalse(personal.isFinishing());
        assertEquals("用户8000", server.store().userByPhone(PHONE).nikename);
    }
}
