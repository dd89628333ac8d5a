/*
 * Starts the app as the launcher would: it checks the application context's class, asks the
 * package manager for the launch intent and launches it with ActivityScenario. After running the
 * main looper until idle, it checks the welcome screen's views inside the activity and writes a
 * PNG of the window. Native graphics mode makes Robolectric draw real pixels, so the image has
 * content. The file goes next to the resource package named in Robolectric's test config.
 */
package com.nornetia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The start: the app starts as Android starts it (the manifest's application class, then the
 * launcher activity the package manager finds), with the stand-in server running, and its first
 * screen is drawn to target/start-screen.png.
 */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void launcherActivityShowsItsFirstScreen() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Shows that the application class declared in the manifest was used.
        assertTrue(context instanceof MyApplication);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null would mean the package declares no launcher activity.
        assertNotNull(intent);

        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(intent)) {
            // Runs queued main-thread work so the first screen has settled before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            scenario.onActivity(activity -> {
                View login = activity.findViewById(R.id.welcome_login_button);
                assertNotNull(login);
                assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar_buttons).getVisibility());
                // The first page of the tour shows its images, and no action button without a link.
                View page = ((ViewGroup) activity.findViewById(R.id.viewpager)).getChildAt(0);
                assertTrue(page.findViewById(R.id.viewpager).getHeight() > 0);
                assertEquals(View.GONE, page.findViewById(R.id.action_button).getVisibility());
                writeScreenshot(activity.getWindow().getDecorView());
            });
        }
    }

    private static void writeScreenshot(View decor) {
        // The bitmap takes the window's size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(targetDir(), "start-screen.png"))) {
            // compress returns false when it cannot write, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        } catch (Exception e) {
            // Any error while opening or writing the file fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** The build folder: where the build wrote the resource package that Robolectric loads. */
    private static File targetDir() throws Exception {
        Properties config = new Properties();
        // If the config is not on the classpath, the stream is null and load throws, failing the
        // test.
        try (InputStream in = AppStartTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The parent folder of the resource package's path is the folder the screenshot goes to.
        return new File(config.getProperty("android_resource_apk")).getParentFile();
    }
}
