/*
 * Runs the example end to end on the JVM. main starts an AdServer on SERVER_PORT, runs the Device
 * test through JUnitCore, and stops the server even if the run throws. Device builds
 * ExampleActivity under Robolectric and pumps the main looper until the activity starts another
 * activity. It prints the example's log lines, then builds the offerwall screen from that intent
 * and waits for its lists to fill. The process exits with 0 only when the test passed.
 */
package com.fendabex.drariria.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Starts the ad-server stand-in on this machine (the port that the example's manifest meta-data
 * names), then runs ExampleActivity under Robolectric, which plays the device, and prints what the
 * SDK reported to it.
 */
public class RunExample {
    static final int SERVER_PORT = 18093;

    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(SERVER_PORT);
        server.start();
        Result result;
        try {
            result = JUnitCore.runClasses(Device.class);
        } finally {
            // The server is stopped in finally, so a runner that throws still releases the port.
            server.stop();
        }
        // run asserts nothing, so it fails only when something throws. An offerwall that never
        // opens still counts as a pass.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void run() {
            ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            Intent offerwall = null;
            // Polls for up to 60 seconds. Each pass runs the main-looper work that is due and
            // gives background threads real time, then checks whether the activity has started
            // anything. The first started activity ends the wait.
            for (long end = System.currentTimeMillis() + 60_000; offerwall == null && System.currentTimeMillis() < end; ) {
                idle();
                offerwall = shadowOf(host).getNextStartedActivity();
            }
            // The logs are printed even when no offerwall opened, so a stalled chain still shows
            // how far it got.
            ShadowLog.getLogsForTag(ExampleActivity.TAG).forEach(log -> System.out.println(log.msg));
            if (offerwall != null) {
                AdvancedOfferwallActivity screen = Robolectric.buildActivity(AdvancedOfferwallActivity.class, offerwall).setup().get();
                // Waits up to 30 seconds for any list to fill. If none does, the line below
                // reports zero items instead of failing.
                waitUntil(() -> itemCount(screen) > 0);
                System.out.println("offerwall opened: " + offerwall.getStringExtra("BUNDLE_UNIT_ID") + ", " + itemCount(screen) + " items"
                        + " (sponsorship " + screen.getSponsorshipItems().size() + ", CPI " + screen.getCpiItems().size()
                        + ", CPE " + screen.getCpeItems().size() + ", CPS " + screen.getCpsItems().size() + ", CPA " + screen.getCpaItems().size() + ")");
            }
        }

        private static int itemCount(AdvancedOfferwallActivity screen) {
            return screen.getSponsorshipItems().size() + screen.getCpiItems().size() + screen.getCpeItems().size()
                    + screen.getCpsItems().size() + screen.getCpaItems().size();
        }

        private static void waitUntil(BooleanSupplier done) {
            for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
                idle();
            }
        }

        private static void idle() {
            // idleFor moves the paused main looper's clock forward by 20 ms and runs whatever
            // comes due. The real sleep gives worker threads time to post their results back to
            // the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it. The polling loops keep going
                // regardless.
                Thread.currentThread().interrupt();
            }
        }
    }
}
