/*
 * Robolectric tests that drive MainActivity against the test backend in server: offer() sets the
 * offered version and update mode in its store, starts the screen and returns the update dialog.
 * The optional offer ("1") is followed through the storage-permission request and the download, or
 * is dismissed. The forced offer ("2") has no cancel button, and only a double back press leaves
 * it. The advert dialog is checked by sampling picture colours while time advances, and installer
 * clean-up by handing PACKAGE_REPLACED broadcasts to the manifest receivers.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tt.travelandxiongan.Util.CircleFlowIndicator;
import com.tt.travelandxiongan.Util.DownLoadRunnable;
import com.tt.travelandxiongan.Util.ViewFlow;
import com.tt.travelandxiongan.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** App update (version check, download, signature check, installer clean-up) and the advert banner of the main screen. */
public class UpdateTest extends AppTest {

    /** Starts the main screen while the backend offers version 2.0 in the given mode; returns its update dialog. */
    private Dialog offer(String mode, MainActivity[] main) {
        server.store().versionCode = 2;
        server.store().versionName = "2.0";
        server.store().updateMode = mode;
        main[0] = start(MainActivity.class, new Intent());
        // Requiring btn_updateapp tells the update dialog apart from any other dialog dialog() may
        // return, such as the advert dialog built around a viewflow.
        waitFor("update dialog", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_updateapp) != null);
        assertEquals("发现新版本 V2.0", text(dialog().getWindow().getDecorView(), R.id.txt_title));
        return dialog();
    }

    @Test
    public void updateDownloadsAfterStoragePermissionAndRefusesUnsignedPackage() {
        // A one-element array lets offer() hand back the started activity besides the dialog it
        // returns.
        MainActivity[] main = new MainActivity[1];
        Dialog update = offer("1", main);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.btn_updateapp).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main[0]).getLastRequestedPermission();
        // Taking the permission screen off the started-activity queue here leaves the final null
        // check seeing only activities started after the grant.
        shadowOf(main[0]).getNextStartedActivity();   // the system's permission screen
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The shadow grant makes later permission checks pass; the result callback is then called
        // directly with the request's own code and permissions.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        main[0].onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        waitFor("download", () -> "下载任务已经完成!".equals(toast()));
        assertEquals("100%", text(update.getWindow().getDecorView(), R.id.tv_currentprogress));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.upload_progress)).getProgress());
        assertFalse(update.isShowing());
        // the stand-in's package is neither this app nor signed like it: deleted, no installer
        assertFalse(DownLoadRunnable.getApkFile().exists());
        // Null means no installer activity was started for the deleted package.
        assertNull(shadowOf(main[0]).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateCanWaitButForcedOneOnlyLetsUserLeave() {
        MainActivity[] main = new MainActivity[1];
        Dialog later = offer("1", main);
        later.findViewById(R.id.btn_updateappcancel).performClick();
        assertFalse(later.isShowing());

        // A second offer starts a fresh MainActivity into main[0], so the finishing checks below
        // apply to that one.
        Dialog forced = offer("2", main);
        assertNull(forced.findViewById(R.id.btn_updateappcancel));
        // The first back press only warns with a toast; the dialog stays and the activity finishes
        // on the second press.
        back(forced);
        assertEquals("再按一次退出程序", toast());
        assertTrue(forced.isShowing());
        assertFalse(main[0].isFinishing());
        back(forced);
        assertTrue(main[0].isFinishing());
    }

    private static void back(Dialog dialog) {
        // Both down and up are sent, and idling the main looper lets work posted by the key
        // handling run before the caller asserts.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void advertShowsTwoPicturesInTurnOpensTheTappedOnesLinkAndCloses() {
        server.store().adverts = 2;
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor("advert", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.viewflow) != null);
        Dialog ad = dialog();
        ViewFlow flow = (ViewFlow) ad.findViewById(R.id.viewflow);
        CircleFlowIndicator dots = (CircleFlowIndicator) ad.findViewById(R.id.viewflowindic);
        for (int i = 0; i < 3; i++) {   // the stand-in's /ad/1.png (blue), /ad/2.png (green), then 1 again
            // want runs 1, 2, 1 for i = 0, 1, 2 while the indicator dot runs 0, 1, 0; each 3500 ms
            // advance moves the flow one picture on.
            int want = i % 2 + 1;
            waitFor("picture " + i, () -> picture((ImageView) flow.getSelectedView()) == want);
            assertEquals(i % 2, dots.getCurrent());
            advance(3500);
        }
        waitFor("picture 2 again", () -> picture((ImageView) flow.getSelectedView()) == 2);
        // Down and up at the same point with no move count as a tap on the selected picture, which
        // closes the dialog and opens that advert's link.
        flow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.baseUrl() + "/ad/2.html", link.getDataString());
        ad.show();
        ad.findViewById(R.id.iv_close).performClick();
        assertFalse(ad.isShowing());
    }

    /** Which stand-in advert the view shows by its background (1 blue, 2 green; the newest layer while cross-fading), else 0. */
    private static int picture(ImageView view) {
        Drawable d = view == null ? null : view.getDrawable();
        if (d instanceof LayerDrawable) {
            d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        }
        // A drawable with no intrinsic width has nothing to render into a bitmap, so it counts as
        // 0.
        if (d == null || d.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        int c = b.getPixel(2, 2);
        // One channel must lead the other by more than 40: blue 200 with green 100 gives 1, blue
        // 120 with green 100 gives 0.
        return Color.blue(c) > Color.green(c) + 40 ? 1 : Color.green(c) > Color.blue(c) + 40 ? 2 : 0;
    }

    @Test
    public void installerIsDeletedOnceThisAppIsReplaced() throws Exception {
        File apk = DownLoadRunnable.getApkFile();
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K'});
        }
        Application app = RuntimeEnvironment.getApplication();
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", "com.other.app", null)));
        // A replaced package that is not this app leaves the installer in place.
        assertTrue(apk.exists());
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", app.getPackageName(), null)));
        assertFalse(apk.exists());
        assertEquals("已删除安装包", toast());
    }

    /** Delivers a system broadcast as Android does to manifest receivers: a new instance of each one whose filter matches. */
    private static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The empty check fails the test when no manifest receiver handles the action, instead of
        // passing without delivering anything.
        assertFalse(receivers.isEmpty());
        // Each receiver is built by reflection through its no-argument constructor and gets the
        // same intent.
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Idling lets work the receivers posted, such as the toast, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
