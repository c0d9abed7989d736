package org.valrito.noorlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrito.android.net.Origins;

import stubs.server.LibraryServer;

/**
 * Base of the app's tests: one server stand-in on loopback for the whole run, the app pointed at
 * it through the server setting, and the app's singletons dropped after each test, since each test
 * gets a new Application. All tests share Robolectric's default configuration (one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final LibraryServer server;

    static {
        try {
            server = LibraryServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(Origins.SETTING, server.origin());
    }

    private static final String[][] SINGLETONS = {
            {"org.valrito.account.INoorAccount", "instance"},
            {"org.valrito.applicationupdate.ApplicationUpdate", "instance"},
            {"org.valrito.noorlib.app.Configuration", "instance"},
            {"org.valrito.noorlib.app.activity.ReadingLogger", "instance"},
            {"org.valrito.noorlib.service.CacheManagerNL", "instance"},
            {"com.yariksoffice.lingver.Lingver", "instance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    @After
    public void dropSingletons() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
