package com.taldedor.player;

import android.app.Activity;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import app.api.ApiCallback;
import app.api.UserService;
import app.util.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * What the screen tests share: one stub server per class on the port the app's string resource
 * names, requests run inline, and a main looper clock that moves only by hand. The signature check
 * ends the process five seconds into that clock, so frames run only when a test moves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlpha8Bitmap.class)
public abstract class ServerTest {
    /**
     * Shared by every test of a subclass: started once before them and stopped after them.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start(18765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void runRequestsInline() {
        // Requests run inline, so an answer is already posted when the test idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Paused for every test; a subclass that needs frames as the clock moves unpauses it in
        // its own @Before, which JUnit runs after this one.
        ShadowChoreographer.setPaused(true);
        // A device has an Android id; without one the app skips the calls that send it.
        Settings.Secure.putString(PlayerApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** The app keeps its cache dir, and FileProvider its folders, for the process; each test's application has new dirs. */
    @Before
    public void forgetProcessDirs() throws Exception {
        Field cacheDir = PlayerApp.class.getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        // With the static field cleared, the app resolves its cache dir again from the current
        // application.
        cacheDir.set(null, null);
        // FileProvider's static cache of path roots would otherwise keep the previous test's
        // folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The session lives in the app's static preferences, which outlast one test. */
    @After
    public void logOut() {
        UserSession.logout();
    }

    /** Collects one answer. */
    public static class Answer implements ApiCallback {
        public JSONObject json;
        /**
         * Only the message is kept; error stays null on success.
         */
        public String error;

        @Override
        public void onSuccess(JSONObject json) {
            this.json = json;
        }

        @Override
        public void onError(int errorCode, String message) {
            error = message;
        }
    }

    /**
     * Runs what is posted, with a frame: a shown window's traversal holds back the queue until its
     * frame runs, and a paused Choreographer runs frames only when the clock moves.
     */
    public static void settle() {
        // One call moves the clock by only 20 ms; when answers start further requests, callers
        // repeat it (as BasketTest.idle does).
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Signs the demo user in with the app's own password login and keeps the ticket the server issued. */
    public static void logIn() throws Exception {
        // A plain Activity serves as the host the login call takes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Answer a = new Answer();
        UserService.loginWithPassword(host, "09120000000", "demo1234", a);
        // The answer must arrive within this one settle; otherwise a.json is null and the next
        // line throws.
        settle();
        JSONObject data = a.json.getJSONObject("data");
        // Saves the user id and ticket from the server's answer, with the demo number; the last
        // argument is empty.
        UserSession.saveLogin(data.getString("user_id"), "09120000000", data.getString("ticket"), "");
    }
}
