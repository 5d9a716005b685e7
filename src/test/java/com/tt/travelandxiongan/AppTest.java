/*
 * Base class for the app's Robolectric tests. Before each test it starts the stub HTTP and push
 * servers on adjacent ports, points the app's server address, file address and push port at them,
 * installs the stub's TLS context for HTTPS, and grants the permissions the app checks. Activities
 * opened through start or next are recorded, so teardown pauses, stops and destroys them newest
 * first, then closes the push client and stops the server. waitFor drives the main looper in real
 * time while network threads answer. login chains the helpers into a full SMS login through the
 * main screen's dialogs.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.config.AppConstant;

import org.dalvinex.PushClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/** Runs each test against a fresh backend stand-in, with the app started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {
    /**
     * Created again for each test; subclasses query its store and driver side and read the codes
     * it records.
     */
    protected StubServer server;
    /**
     * Controllers in start order; stopServer walks the list backwards so the newest screen is torn
     * down first.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The stand-in's HTTP port (push on the next one); -Dstub.port moves both, so that checkouts can test side by side. */
    private static final int PORT = Integer.getInteger("stub.port", 8081);

    @Before
    public void startServer() {
        // SERVER_URL is static and outlives the test, so the replace below matches ":8081" only
        // the first time; later tests find the port already set, which stays correct because PORT
        // is constant.
        server = StubServer.start(PORT, PORT + 1);
        // The app's own address, at the test's port; the app trusts the stand-in's certificate as a device trusts the backend's.
        AppConstant.SERVER_URL = AppConstant.SERVER_URL.replace(":8081", ":" + PORT);
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.tls().getSocketFactory());
        AppConstant.FILE_URL = AppConstant.SERVER_URL;
        // With the default port the push client connects to 8082; with -Dstub.port=9000 it uses
        // 9001.
        AppConstant.PUSH_PORT = PORT + 1;
        // Granted before any activity starts, so the app's checks for these four permissions find
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // The finally block closes the push client and stops the server even if tearing down a
        // screen throws, so the next test can bind the same ports.
        try {
            // The test's screens end with it, as Android ends them when the app closes.
            for (int i = started.size() - 1; i >= 0; i--) {
                started.get(i).pause().stop().destroy();
            }
        } finally {
            PushClient.close();
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, letting network threads answer meanwhile. */
    protected void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20000, condition);
    }

    /**
     * The condition is checked at least once after the looper idles, even when millis is zero; the
     * deadline uses wall-clock time, not the looper's paused clock.
     */
    protected void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // Real time passes here so background threads can reply before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Moves the main looper's clock forward and runs tasks falling due in that span, e.g.
     * advance(1000) fires a post delayed by one second; unlike waitFor, no real time passes.
     */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // views exist when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected Activity next(Activity from) {
        // Consumes the queued intent, so each started activity is taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            // Only explicit intents work here: the class is loaded by the component's name and
            // must be an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates the services that the app started, as Android would. */
    protected static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue of service starts, including any that a service created in this loop
        // adds.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                // Each service is created and given one start command with flags 0 and start id 1;
                // it is neither bound nor destroyed here.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Logs in through the main screen's dialogs with the code the stand-in sent to the phone. */
    protected MainActivity login(String phone) {
        MainActivity main = start(MainActivity.class, new Intent());
        // An always-true condition, so this is one looper pass that runs what the new screen
        // posted before the click.
        waitFor("main screen", () -> true);
        main.findViewById(R.id.header_left_btn).performClick();
        View login = dialog().getWindow().getDecorView();
        type(login, R.id.et_userphonenum, phone);
        login.findViewById(R.id.btn_loginnext).performClick();
        waitFor("SMS code", () -> server.lastCode(phone) != null);
        enterCode(server.lastCode(phone));
        waitFor("login", () -> phone.equals(com.tt.travelandxiongan.application.LocationApplication.username));
        return main;
    }

    protected static void enterCode(String code) {
        ViewGroup boxes = (ViewGroup) dialog().getWindow().getDecorView().findViewById(R.id.verificationCodeInput);
        // Puts one character in each child box in order, e.g. "4821" fills boxes 0 to 3 with 4, 8,
        // 2 and 1.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    protected static void screenshot(Activity activity, String name) {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Saves a picture of a window's decor view as target/screens/NAME.png. */
    protected static void screenshot(View view, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // A view not yet laid out has zero size, and createBitmap throws IllegalArgumentException
        // for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Its result is ignored; if the folder can't be made, opening the file throws and is
        // rethrown unchecked.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
