/*
 * Runs the app inside Robolectric as an ordinary Java program: main() hands Host to JUnitCore, and
 * Host's one test starts an ExchangeServer and stores its addresses where the app reads its
 * service lines. It then builds SplashActivity and follows each activity the current one starts.
 * All waiting happens on the calling thread by idling the main looper in 100 ms steps, so work
 * that background threads post back runs between sleeps. Every screen reached goes through show()
 * for a text dump and a PNG, and the server is stopped in finally whatever happens.
 */
package io.orange.exchange.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.orange.exchange.MainActivity;
import io.orange.exchange.mvp.ui.guide.SplashActivity;
import io.orange.exchange.server.ExchangeServer;
import io.orange.exchange.utils.SharedPreferenceInstance;

/**
 * The app's start here, where Robolectric is its host: starts the stand-in exchange server, points
 * the app's stored HTTP and WebSocket service lines at it, lets Robolectric create MyApplication
 * from the manifest, launches the launcher SplashActivity and follows the app's own route (guide on
 * first install, then MainActivity), printing each screen reached with its visible texts and saving
 * a PNG of it under target/start/; on MainActivity it switches through the bottom tabs the same way.
 * Robolectric only runs inside a JUnit runner, so main() hands the host class to JUnitCore.
 */
public final class AppStart {

    public static void main(String[] args) {
        // Request.aClass runs every @Test method of Host under the runner named by its @RunWith
        // annotation.
        Result result = new JUnitCore().run(Request.aClass(Host.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit ends the JVM even if threads started by the app or the server are still
        // alive. The status is 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        /**
         * This is a relative path, resolved against the JVM's working directory; PNGs with the
         * same name are overwritten on each run.
         */
        private final File out = new File("target/start");

        @Test
        public void start() throws Exception {
            out.mkdirs();
            ExchangeServer server = ExchangeServer.start();
            try {
                System.out.println("Stand-in exchange server: " + server.httpUrl() + "  feed: " + server.wsUrl());
                // The service lines are stored before SplashActivity is built, so the app uses the
                // server's addresses from its first request on. The help-center and static hosts
                // point at the same HTTP address.
                SharedPreferenceInstance prefs = SharedPreferenceInstance.Companion.getInstance();
                prefs.saveHttpServiceLine(server.httpUrl());
                prefs.saveSocketServiceLine(server.wsUrl());
                prefs.saveHelpCenterHost(server.httpUrl());
                prefs.saveStaticHost(server.httpUrl());

                // setup() takes the activity through create, start and resume; its screenshot is
                // step 1.
                Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
                show(activity, "1-splash");
                int step = 2;
                // Each pass waits up to 10 seconds for the current screen to start another,
                // launches it and names its PNG from the step number and simple class name, so
                // step 2 gives "2-" plus that name. The loop ends when nothing is started in time
                // or a MainActivity is reached.
                for (Intent next; (next = waitForStart(activity, 10)) != null; step++) {
                    activity = launch(next);
                    show(activity, step + "-" + activity.getClass().getSimpleName());
                    if (activity instanceof MainActivity) {
                        break;
                    }
                    // the guide of a first install: leave it as a user would, with its skip button
                    skipGuide(activity);
                }
                if (activity instanceof MainActivity) {
                    switchTabs((MainActivity) activity);
                }
            } finally {
                server.stop();
            }
        }

        private static void skipGuide(Activity guide) {
            // The id is looked up by name at run time. When no skip view is found nothing is
            // clicked, and the next wait may simply run out.
            View skip = guide.findViewById(guide.getResources().getIdentifier("rl_skip", "id", guide.getPackageName()));
            if (skip != null) {
                skip.performClick();
            }
        }

        private void switchTabs(MainActivity main) throws Exception {
            // Tabs whose id resolves to 0 or whose view is not found are skipped, so this list may
            // name more tabs than the screen has.
            String[] tabs = {"rbHome", "rbC2c", "rbContract", "rbMine", "rbMinenew"};
            for (String tab : tabs) {
                int id = main.getResources().getIdentifier(tab, "id", main.getPackageName());
                View view = id == 0 ? null : main.findViewById(id);
                if (view == null) {
                    continue;
                }
                view.performClick();
                // Two seconds of looper idling after each click lets the tab's content load before
                // its screenshot.
                settle(2);
                show(main, "tab-" + tab);
            }
        }

        private static Activity launch(Intent intent) throws Exception {
            // This needs an explicit intent whose component class is an Activity: an intent
            // without a component fails here, and any other class makes asSubclass throw.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The activity is built from the started intent, so its extras reach it, and then
            // idled for 2 seconds.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle(2);
            return controller.get();
        }

        /** Runs the main looper while background work (Rx timers, HTTP) completes, for up to the given seconds. */
        private static Intent waitForStart(Activity from, int seconds) throws Exception {
            // Polls every 100 ms: idle() runs what has been posted to the main looper, then the
            // shadow's next started intent is taken. Ten seconds allow about 100 polls, and null
            // means nothing was started.
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Intent next = Shadows.shadowOf(from).getNextStartedActivity();
                if (next != null) {
                    return next;
                }
                Thread.sleep(100);
            }
            return null;
        }

        private static void settle(int seconds) throws Exception {
            // Polls like waitForStart but with no stop condition, so it always runs for the full
            // time.
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }

        private void show(Activity activity, String name) throws Exception {
            // One more second of idling lets pending layout and data arrive before texts and
            // pixels are read.
            settle(1);
            View root = activity.getWindow().getDecorView();
            // LinkedHashSet drops repeated texts and keeps the order in which they first appear in
            // the view tree.
            Set<String> texts = new LinkedHashSet<>();
            collectTexts(root, texts);
            System.out.println("== Screen: " + activity.getClass().getName());
            System.out.println("   texts: " + String.join(" | ", texts));
            // A root that has not been measured reports 0, so a 1080 by 1920 bitmap is used
            // instead.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(out, name + ".png");
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("   screenshot: " + png.getPath());
        }

        private static void collectTexts(View view, Set<String> texts) {
            // isShown is false when this view or any ancestor is not visible, so hidden subtrees
            // add no text.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Texts are trimmed and blank ones skipped, so " OK " and "OK" count as one entry.
                if (text != null && text.toString().trim().length() > 0) {
                    texts.add(text.toString().trim());
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }
    }
}
