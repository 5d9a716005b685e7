/*
 * Follows the launch path from the launcher intent: the package manager must resolve it to the
 * splash screen, which after two seconds opens the guide page, whose button opens the main map
 * screen. Each stage is captured with screenshot, and the main screen's stage waits until a start
 * address has been filled in.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tt.travelandxiongan.activity.AppStartActivity;
import com.tt.travelandxiongan.activity.GuidepageActivity;
import com.tt.travelandxiongan.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher intent, splash, guide page, main map screen; a picture of each under target/screens. */
public class StartTest extends AppTest {
    @Test
    public void startsFromLauncherToMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The manifest must map the launcher intent to AppStartActivity, so a change there fails
        // here.
        assertEquals(AppStartActivity.class.getName(), info.activityInfo.name);

        @SuppressWarnings("unchecked")
        Activity splash = start((Class<Activity>) Class.forName(info.activityInfo.name), launcher);
        screenshot(splash, "1-splash");
        // The splash moves on only after two seconds of scheduler time.
        advance(2000);
        Activity guide = next(splash);
        assertTrue(guide instanceof GuidepageActivity);
        screenshot(guide, "2-guide");
        guide.findViewById(R.id.rl_openthejourney).performClick();
        Activity main = next(guide);
        assertTrue(main instanceof MainActivity);
        // The start address appears only once the screen has a location, so the screenshot is
        // taken after it shows.
        waitFor("start address", () -> text(main, R.id.et_start_position).length() > 0);
        screenshot(main, "3-main");
    }
}
