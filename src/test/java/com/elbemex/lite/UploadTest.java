/*
 * Checks that signing in posts the profile and that a finished measure posts its average, both
 * received by UploadServer. The server starts on ports 80 and 443 before each test and stops after
 * it. logIn plays the sign-in screen's answer back into MainTab, and within polls the server's
 * maps while moving time on through Device.pass. A measure is driven as in the measure tests, and
 * its shown average is compared with what the server stored.
 */
package com.elbemex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elbemex.lite.activity.MainTab;
import com.elbemex.lite.activity.ResultDialog;
import com.elbemex.lite.activity.TabFragment1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.UploadServer;

/** Both uploads reach the replacement of the app's server (stubs/server), named as the app names it. */
@RunWith(HttpClientRunner.class)
public class UploadTest {
    private UploadServer server;
    private ActivityController<MainTab> controller;
    private MainTab tab;

    @Before
    public void start() throws Exception {
        Device.newProcess();
        // The certificate path is relative to the working directory.
        server = new UploadServer(80, 443, new File("stubs/server/upload-server.p12"));
        controller = Robolectric.buildActivity(MainTab.class).setup();
        tab = controller.get();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private void logIn(String id) {
        tab.findViewById(R.id.login_button).performClick();
        // The login click must start an activity for result; its intent is answered with RESULT_OK
        // and the profile extras, as a successful sign-in would be.
        Intent signIn = shadowOf(tab).getNextStartedActivityForResult().intent;
        shadowOf(tab).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", id)
                .putExtra("name", "Cy Dahl").putExtra("gender", "male").putExtra("birthday", "01/02/1980"));
        // Lets the activity handle the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean within(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Bounded by wall-clock time: each round moves time on through Device.pass(50) until done
        // holds or ms have elapsed; the last check counts a success reached in the final round.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            Device.pass(50);
        return done.getAsBoolean();
    }

    @Test
    public void profileIsPostedAfterLogin() throws Exception {
        logIn("2002");
        assertTrue(within(10000, () -> server.users.containsKey("2002")));
        Map<String, String> user = server.users.get("2002");
        // A birthday in 1980 gives an age of the current year minus 1980; the expectation ignores
        // whether the birthday has passed this year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1980), user.get("age"));
        // "male" is expected to arrive as "1".
        assertEquals("1", user.get("gender"));
        assertEquals(tab.getResources().getConfiguration().locale.getCountry(), user.get("country"));
        assertEquals("facebook", user.get("type"));
    }

    private int measure(Device device, View root) throws Exception {
        root.findViewById(R.id.measure_start).performClick();
        assertTrue(device.pulse(72, 35000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ResultDialog && d.isShowing();
        }));
        // The average is read while the dialog shows, before 3700 ms more let it close.
        String avg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.result_avg)).getText().toString();
        Device.pass(3700);
        return Integer.parseInt(avg.replaceAll("\\D", ""));
    }

    @Test
    public void averageIsPostedOnlyWhenLoggedIn() throws Exception {
        View root = null;
        for (Fragment f : tab.getSupportFragmentManager().getFragments())
            if (f instanceof TabFragment1)
                root = f.getView();
        Device device = new Device(root);
        measure(device, root);
        // Without a login, a finished measure must post nothing.
        assertTrue(server.heartRates.isEmpty());

        logIn("3003");
        int avg = measure(device, root);
        assertTrue(within(10000, () -> !server.heartRates.isEmpty()));
        // Exactly one post: the measure made before login is not sent later.
        assertEquals(1, server.heartRates.size());
        assertEquals("3003", server.heartRates.get(0).get("id"));
        assertEquals(String.valueOf(avg), server.heartRates.get(0).get("hr"));
    }
}
