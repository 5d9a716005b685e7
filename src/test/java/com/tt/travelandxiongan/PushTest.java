/*
 * Runs the app's push client against the test server's push endpoint and records every message the
 * server receives. It waits for the client to register under the logged-in uid and to reply. Then,
 * with the trip list open, it has the server push a LOCATION and a PUSH message and checks that
 * both come back to the app as broadcasts on the main receiver action. It ends by waiting for a
 * heartbeat PING and checking that the uid is still connected.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.activity.TravelListActivity;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;

import org.dalvinex.module.MsgType;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The push client against the stand-in's push server: register, ASK/REPLY, heartbeat, pushes to a screen. */
public class PushTest extends AppTest {
    @Test
    public void registersAnswersPingsAndDeliversPushesToTheTripList() {
        // The server's callback adds from its own thread while seen reads from the test thread,
        // hence the synchronized list.
        List<JsonObject> got = Collections.synchronizedList(new ArrayList<>());
        server.push().setOnMessage((id, msg) -> got.add(msg));
        MainActivity main = login("13800138010");
        String uid = LocationApplication.uid;
        main.recreate(); // the screen comes back (e.g. turned): its push client starts again, now as the user
        startServices();
        // The registration must carry the uid as clientId, which holds only once the client has
        // restarted after the login.
        waitFor("register and reply", () -> seen(got, "REGISTER", uid) && seen(got, "REPLY", null));

        start(TravelListActivity.class, new Intent());
        Application app = RuntimeEnvironment.getApplication();
        // The trip list must have a receiver registered for the main receiver action before
        // anything is pushed, or the broadcasts would reach no screen.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(AppConstant.MAIN_RECEIVER)).isEmpty());
        JsonObject location = new JsonObject();
        location.addProperty("type", "LOCATION");
        location.addProperty("latitude", 39.087);
        location.addProperty("longitude", 117.203);
        JsonObject push = new JsonObject();
        push.addProperty("type", "PUSH");
        push.addProperty("title", "通知");
        push.addProperty("content", "欢迎");
        // Both sends must be accepted for the connected uid; && skips the second send if the first
        // fails.
        assertTrue(server.push().sendTo(uid, location) && server.push().sendTo(uid, push));
        // Among the broadcasts on the main receiver action, the "type" extras that are LOCATION or
        // PUSH are counted once each, so 2 means each pushed kind arrived at least once.
        waitFor("both broadcast to the screens", () -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AppConstant.MAIN_RECEIVER.equals(i.getAction()))
                .map(i -> i.getExtras().get("type")).filter(t -> t == MsgType.LOCATION || t == MsgType.PUSH)
                .distinct().count() == 2);

        waitFor("heartbeat", () -> seen(got, "PING", null));
        assertTrue(server.push().isConnected(uid));
    }

    /**
     * A null clientId matches any message of the type; otherwise the message must also carry that
     * clientId. The stream runs under the list's lock, because iterating a synchronized list needs
     * it.
     */
    private static boolean seen(List<JsonObject> got, String type, String clientId) {
        synchronized (got) {
            return got.stream().anyMatch(m -> type.equals(m.get("type").getAsString())
                    && (clientId == null || m.has("clientId") && clientId.equals(m.get("clientId").getAsString())));
        }
    }
}
