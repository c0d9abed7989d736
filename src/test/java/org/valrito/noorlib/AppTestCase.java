/*
 * Provides the shared plumbing for the tests. The static server starts once per JVM. After each
 * test, the teardown first waits until no other thread runs app code or started library work, then
 * resets the listed static fields by reflection. signIn runs the server's authorization-code flow
 * over plain HTTP and stores the result in AccountManager. waitFor alternates idling the main
 * looper and sleeping until a condition holds or 15 seconds pass.
 */
package org.valrito.noorlib;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrito.account.INoorAccount;
import org.valrito.android.net.Origins;

import stubs.server.LibraryServer;

/**
 * Base of the app's tests: one server stand-in on loopback for the whole run, the app pointed at
 * it through the server setting, and the app's singletons dropped after each test, since each test
 * gets a new Application, once the work that the test started has finished. All tests share
 * Robolectric's default configuration (one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so it lives across test classes in the JVM; the null check in startServer starts it
     * only once.
     */
    protected static LibraryServer server;

    /** Runs before any test of the class creates its Application, which reads the setting. */
    @BeforeClass
    public static void startServer() throws java.io.IOException {
        if (server == null) {
            server = LibraryServer.start(0);
            // Tests that change this property restore it to this value afterwards.
            System.setProperty(Origins.SETTING, server.origin());
        }
    }

    /**
     * Each row holds a class name and a static field that is set to null after every test; a
     * missing class or field makes the teardown throw.
     */
    private static final String[][] SINGLETONS = {
            {"org.valrito.account.INoorAccount", "instance"},
            {"org.valrito.applicationupdate.ApplicationUpdate", "instance"},
            {"org.valrito.noorlib.app.Configuration", "instance"},
            {"org.valrito.noorlib.app.activity.ReadingLogger", "instance"},
            {"org.valrito.noorlib.service.CacheManagerNL", "instance"},
            {"com.yariksoffice.lingver.Lingver", "instance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"org.valrito.noorlib.app.RateThisApp", "dialogRef"},
            {"org.valrito.coach_mark.CoachMarkItem", "preferences"},
    };

    @After
    public void dropSingletons() throws Exception {
        // Waiting comes first so that no late work reaches a field after it has been reset.
        finishAppCalls();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A null target works because these fields are static; setAccessible allows private
            // ones.
            field.set(null, null);
        }
    }

    /** Library code that runs work the app started: its HTTP calls, AsyncTasks and image loads. */
    private static final String[] STARTED_WORK = {"okhttp3.internal.connection.RealCall$AsyncCall",
            "android.os.AsyncTask", "com.bumptech.glide.load.engine.DecodeJob"};

    /**
     * Caches per class name whether a source file exists, since every frame of every thread is
     * checked on each poll.
     */
    private static final Map<String, Boolean> APP_CLASSES = new ConcurrentHashMap<>();

    /**
     * Ends a test only when no other thread runs the app's code or work it started, twice in a row,
     * and the main looper has run what they posted, so a late answer cannot reach the next test.
     */
    private static void finishAppCalls() {
        List<String> open = new ArrayList<>();
        // The array lets the lambda update the count of consecutive polls with no open work; any
        // open work resets it to 0.
        int[] quiet = {0};
        waitFor(() -> {
            open.clear();
            open.addAll(openWork());
            quiet[0] = open.isEmpty() ? quiet[0] + 1 : 0;
            // Two quiet polls with the looper idled before each, e.g. open, empty, empty gives
            // counts 0, 1, 2 and ends, so work posted by a thread that just ended also runs.
            return quiet[0] == 2;
        }, () -> "still running when the test ended: " + open);
    }

    /** Each other thread that runs the app's code or work it started, by name and frame. */
    private static List<String> openWork() {
        List<String> open = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped; only other threads count.
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                // One matching frame is enough, and the break keeps a single entry per thread.
                if (isAppClass(frame.getClassName()) || Arrays.stream(STARTED_WORK).anyMatch(frame.getClassName()::startsWith)) {
                    open.add(thread.getKey().getName() + " at " + frame);
                    break;
                }
            }
        }
        return open;
    }

    /** A class of the app's own sources; libraries and their stand-ins also compile to target/classes. */
    private static boolean isAppClass(String name) {
        return APP_CLASSES.computeIfAbsent(name, n -> {
            // Nested and anonymous classes map to their outer file: "a.b.C$1" checks
            // src/main/java/a/b/C.java or .kt, relative to the working directory.
            String source = "src/main/java/" + n.replaceAll("\\$.*", "").replace('.', '/');
            return new File(source + ".java").exists() || new File(source + ".kt").exists();
        });
    }

    /**
     * Signs a user of the server's data in the way AuthenticateActivity ends a sign-in: the
     * account with the server's tokens and user info in AccountManager, then selected.
     */
    public static void signIn(String user, String password) throws java.io.IOException {
        // Redirects are not followed, so the authorize answer's Location header can be read for
        // the code.
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        String redirect = "nooraccount://noorlib.ir";
        String location;
        try (Response login = http.newCall(new Request.Builder().url(server.origin() + "/core/connect/authorize")
                .post(new FormBody.Builder().add("client_id", "test").add("redirect_uri", redirect)
                        .add("response_type", "code").add("scope", "openid").add("username", user)
                        .add("password", password).build()).build()).execute()) {
            location = login.header("Location");
        }
        String code = location.replaceAll(".*[?#&]code=([^&]*).*", "$1");
        JsonObject token;
        try (Response response = http.newCall(new Request.Builder().url(server.origin() + "/core/connect/token")
                .post(new FormBody.Builder().add("client_id", "test").add("client_secret", "test")
                        .add("grant_type", "authorization_code").add("code", code).add("redirect_uri", redirect)
                        .build()).build()).execute()) {
            token = JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
        String access = token.get("access_token").getAsString();
        String userInfo;
        try (Response response = http.newCall(new Request.Builder().url(server.origin() + "/core/connect/userinfo")
                .header("Authorization", "Bearer " + access).build()).execute()) {
            userInfo = response.body().string();
        }
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(user, "org.valrito.noormags");
        // The account gets an empty password; the access token is stored under the "noorlib.ir"
        // token type, and the refresh token and user info as user data.
        accountManager.addAccountExplicitly(account, "", null);
        accountManager.setAuthToken(account, "noorlib.ir", access);
        accountManager.setUserData(account, "refreshToken_noorlib.ir", token.get("refresh_token").getAsString());
        accountManager.setUserData(account, "userInfo", userInfo);
        // Selection comes last, once the account's data is all in place.
        INoorAccount.getInstance().selectAccount(user);
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "condition not met in time");
    }

    private static void waitFor(BooleanSupplier condition, Supplier<String> failure) {
        // The deadline is checked only after the condition fails, so a condition that holds on any
        // poll passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets main-thread callbacks from finished background work run before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure.get());
            }
            try {
                // The short sleep gives background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
