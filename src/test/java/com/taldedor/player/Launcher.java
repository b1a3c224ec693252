/*
 * Walks the app from its launch intent through each screen it starts in turn, saving a PNG of
 * every screen. The stub server runs on port 18765 and is stopped in the finally block even if a
 * step throws. Each pass of the loop pauses the Choreographer, moves the main looper clock in
 * small steps, saves the decor view, and then builds whichever activity the current one started.
 * The walk ends at the first screen that starts no activity.
 */
package com.taldedor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The README's start command (not a test): starts the stub server, launches the launcher activity
 * as the host does, follows each activity it starts, and saves a PNG of each screen under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        server.start(18765);
        try {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Intent intent = getPackageLaunchIntent();
            // Loads the activity class named by the launch intent's component and builds it with
            // that same intent, so the first screen is the one the package declares as its
            // launcher.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            for (int screen = 1; activity != null; screen++) {
                // Frames advance the clock only when the launcher moves it (see StartTest).
                ShadowChoreographer.setPaused(true);
                // Twenty steps of 50 ms move the clock one second, letting frames and posted work
                // run in between.
                for (int i = 0; i < 20; i++) {
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
                save(activity, screen + "-" + activity.getClass().getSimpleName());
                // Only the next started intent is followed, so one screen leads to at most one
                // more.
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static Intent getPackageLaunchIntent() {
        // Returns null if that package declares no launcher activity; the caller then fails on
        // getComponent.
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.example.reader");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both sizes are at least 1 because createBitmap rejects a zero width or height, which a
        // view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect on the saved file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screens/" + name + ".png");
    }
}
