/*
 * main runs the single test through JUnitCore, prints the failure traces, and exits with 0 or 1.
 * The test builds the launcher activity named by the package manager. It then follows each
 * activity the current one starts until a MainActivity is reached or nothing further is started,
 * letting each settle first. At the end it prints the visible fragments as a tree, the shown
 * texts, and any activity started over the final screen, and tries to draw the decor view into a
 * PNG.
 */
package org.valrito.noorlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.valrito.noorlib.app.activity.MainActivity;

/**
 * The README's start command: the server stand-in on loopback, then the app in Robolectric as
 * Android starts it (the Application, then the launcher activity), followed to the screen it
 * settles on, whose visible texts are printed; with Robolectric's native graphics the screen is
 * also saved as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code follows the result so a script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** OkHttp's request log, which the app sets to BODY, would drown the screen's texts. */
    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");

    @Test
    public void start() throws Exception {
        // WARNING drops the request log's lower-level lines.
        HTTP_LOG.setLevel(Level.WARNING);
        System.out.println("Server stand-in at " + server.origin());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch component names the class, which is loaded by reflection and built with the
        // launch intent.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Intent next;
        // The loop stops at MainActivity, or when settle returns null because the current activity
        // started nothing.
        while (!(activity instanceof MainActivity)
                && (next = settle(activity)) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // The final screen settles too so it can load; an activity it starts is only reported, not
        // followed.
        Intent above = settle(activity);
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            printFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
        }
        System.out.println("Texts:");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (above != null) {
            System.out.println("It then opened over it: " + above.getComponent().getShortClassName());
        }
        try {
            // Math.max keeps the sizes at least 1, since createBitmap rejects a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/screen.png");
        } catch (Throwable noNativeGraphics) {
            System.out.println("No screen image: " + noNativeGraphics);
        }
    }

    /** Lets the activity's posted work and network answers run for a while; what it started next. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Fifty rounds of 100 ms of looper time and a 50 ms sleep give 5 s of scheduled work and
        // at least 2.5 s of real time for network threads.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Returns the next started activity recorded for this one, or null if none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void printFragments(List<Fragment> fragments, String indent) {
        for (Fragment fragment : fragments) {
            // Invisible fragments are skipped along with their children.
            if (fragment.isVisible()) {
                System.out.println(indent + "Fragment: " + fragment.getClass().getSimpleName());
                printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
            }
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
