/*
 * Runs a real app screen in Robolectric so it can be looked at by hand. It picks the screen from
 * the screen property, optionally stores credentials, and starts the activity through
 * ForumScreens.start, which waits for the load. It then prints every visible text, lets images
 * settle and renders the window to a PNG named after the screen. ForumUrl is taken from
 * assets/config.json unchanged, so the server there must be reachable.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The way to run the app here, not a test: starts the account screen, or with -Dscreen=statistics the statistics
 * screen, for module 7 against the ForumUrl of assets/config.json, after storing -Dusername and -Dpassword when
 * given; prints what the screen shows and writes target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumScreenLauncher {
    @Test
    public void launch() throws Exception {
        // Any value other than statistics opens the account screen but still names the output,
        // e.g. -Dscreen=foo writes target/foo.png showing the account screen.
        String screen = System.getProperty("screen", "account");
        if (System.getProperty("username") != null)
            ForumScreens.storeCredentials(System.getProperty("username"), System.getProperty("password"));
        Class<? extends Activity> activityClass = screen.equals("statistics") ? ForumStatisticsActivity.class : MainActivity.class;
        Activity activity = ForumScreens.start(activityClass);
        System.out.println("---- " + screen + " screen ----");
        for (String text : ForumScreens.texts(activity.getWindow().getDecorView()))
            System.out.println(text);

        // Images arrive after the load, and fade in from their first drawing on.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Drawn twice, 500 ms of looper time apart, so fade-ins started by the first drawing have
        // completed by the second.
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream throws FileNotFoundException.
        FileOutputStream out = new FileOutputStream("target/" + screen + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("---- written to target/" + screen + ".png ----");
    }
}
