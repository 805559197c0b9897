/*
 * Drives the start-up path and prints each screen's view tree. main picks between two test classes
 * so that native graphics are used only on x86-64. start builds the launcher activity from the
 * package manager's launch intent, then follows getNextStartedActivity to the next screen. dump
 * prints a depth-first tree and, in the Native run only, renders the decor view into a bitmap.
 * Nothing is asserted, so the run fails only if something throws.
 */
package com.weltaren;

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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the stand-in server, launches the manifest's launcher activity under
 * Robolectric, lets its 1.2 s timer run and prints what shows; on a first launch it then taps
 * "同意" and shows the home screen the same way. Where the machine's native graphics allow it
 * (x86_64), each screen is also written to target/screens/<Activity>.png.
 * Not named *Test, so `mvn test` skips it. Run: mvn -B -q test-compile exec:exec@run
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDump {

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        // Both names JVMs report for x86-64 are accepted. Any other architecture runs the plain
        // class, which prints trees but writes no PNG.
        boolean nativeGraphics = arch.equals("amd64") || arch.equals("x86_64");
        Class<?> run = nativeGraphics ? Native.class : ScreenDump.class;
        // JUnitCore runs the chosen class outside Maven's test phase. The exit code 0 or 1 lets a
        // calling script see whether start threw.
        System.exit(JUnitCore.runClasses(run).wasSuccessful() ? 0 : 1);
    }

    /** The same run with native graphics, which also draws PNGs. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Native extends ScreenDump {
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets StandInServer pick a free port. The property is set before any activity is
        // built, so anything reading it sees this server.
        int port = StandInServer.start(0);
        System.setProperty("weltaren.baseUrl", "http://127.0.0.1:" + port + "/api/");
        System.out.println("stand-in server on port " + port);

        // The launcher activity comes from the manifest at run time, so a different launcher class
        // needs no change here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(cls, launch).setup().get();
        // idleFor advances Robolectric's clock, so the timer fires without real waiting; the extra
        // 100 ms leaves room for what it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        dump(start);

        // When tv_two is absent, the click is skipped and whatever activity start has already
        // started is used.
        View agree = start.getWindow().getDecorView().findViewById(R.id.tv_two);
        if (agree != null) {
            agree.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity returns null when nothing was started, and then only the first
        // screen is dumped.
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next != null) {
            Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // let the server's replies arrive
            for (int i = 0; i < 30; i++) {
                // Real sleeps are needed because replies come on other threads; idle then runs
                // what they posted to the main looper. Thirty rounds give about three seconds.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            dump(home);
        }
    }

    private void dump(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root, "");
        // getClass is the runtime class, so only the Native subclass draws; the plain run stops
        // after the text tree.
        if (getClass() == Native.class) {
            // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
            // height is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            // mkdirs creates target/screens on first use, and an existing PNG for the same
            // activity is overwritten.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot: " + out.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
        }
    }

    private static void print(View v, String indent) {
        // GONE views and their whole subtree are left out. INVISIBLE ones are printed with a
        // marker.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        // Resource ids carry a package in their top byte. Ids whose top byte is 0, such as those
        // from View.generateViewId, have no entry name to look up, so they print without one.
        String id = v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Position is relative to the parent and size is the laid-out width and height, for
        // example: TextView #title "Hi" [0,48 360x40].
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]"
                + (v.getVisibility() == View.VISIBLE ? "" : " (invisible)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
