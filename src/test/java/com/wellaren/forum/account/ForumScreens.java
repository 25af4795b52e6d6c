/*
 * Shared test helpers that start a local sample forum and point the app at it. They store
 * credentials as the sign-in screen would and start activities with the test module id. They also
 * wait for a screen's load by polling its progress bar while advancing the main looper, and read
 * or tap views by their visible text. start needs a layout containing R.id.progress, since it
 * waits for that view to become GONE.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tdhcm.euro.news.express.R;
import com.wellaren.context.ApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import forum.ForumServer;

/** Starts the app's screens under Robolectric, as Android would, and reads what they show. */
final class ForumScreens {
    /**
     * The module id every helper and test uses.
     */
    static final long MODULE_ID = 7;
    /**
     * A relative path, so tests must run with the project directory as the working directory; its
     * parent directory is also handed to the server.
     */
    static final File SAMPLE_FORUM = new File("stubs/forum/forum.properties");

    static ApplicationContext app() {
        // The cast needs the test's Application to be an ApplicationContext, such as
        // TestApplicationContext.
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Serves the sample forum, with settings ("key=value") changed, on a free port and points ForumUrl at it. */
    static ForumServer serve(String... settings) throws IOException {
        Properties data = ForumServer.load(SAMPLE_FORUM);
        for (String setting : settings)
            data.setProperty(setting.split("=")[0], setting.split("=")[1]);
        // Port 0 asks for any free port, and port() then gives the one the server uses.
        ForumServer server = new ForumServer(0, data, SAMPLE_FORUM.getParentFile());
        // Changed on the shared config, so it must happen before the screen makes its first
        // request.
        app().configManager.config.ForumUrl = "http://localhost:" + server.port() + "/";
        return server;
    }

    /** Stores a user name and password for the module, as the sign-in screen would. */
    static void storeCredentials(String username, String password) {
        // Both calls reach the same account object, because getAccount returns the cached account
        // for module 7.
        app().forumCredentials.setUsername(app().forumDataStore.getAccount(MODULE_ID), username);
        app().forumCredentials.setPassword(app().forumDataStore.getAccount(MODULE_ID), password);
    }

    static <T extends Activity> T start(Class<T> screen) {
        Intent intent = new Intent(app(), screen).putExtra("ARG_MODULE_ID", MODULE_ID);
        // setup runs create, start and resume and makes the window visible, as a real launch
        // would.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitForLoad(activity);
        return activity;
    }

    /** Runs the main thread until the screen's progress bar has faded out. */
    static void waitForLoad(Activity activity) {
        // A 20-second wall-clock limit, because the load runs on real threads against a real
        // server.
        long end = System.currentTimeMillis() + 20000;
        while (activity.findViewById(R.id.progress).getVisibility() != View.GONE) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the screen did not finish loading");
            try {
                // The real sleep lets worker threads make progress; idleFor then runs what they
                // posted and advances animations by 50 ms so the fade can finish.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts a view shows, and the titles of its icon-only items, top to bottom. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips views that are not shown on screen, including children of hidden parents, since
        // isShown checks the whole ancestry.
        if (!view.isShown())
            return;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0)
            text = view.getContentDescription();
        if (text != null && text.length() > 0)
            texts.add(text.toString());
        // Depth-first, each parent before its children, which follows the layout order of the
        // views.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The first view in the window that shows text, or has it as its description. */
    static View find(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches text or descriptions that contain the given text, ignoring case, so the first
        // match in tree order wins, e.g. "Sign" would hit Sign in before Sign up.
        activity.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws IndexOutOfBoundsException when nothing matches.
        return found.get(0);
    }

    /** Taps what shows text, as a finger would. */
    static void tap(Activity activity, String text) {
        View view = find(activity, text);
        // Climbs to the nearest ancestor with a click listener, since the text is often a child of
        // the clickable row; if no ancestor has one, the climb ends in a ClassCastException at the
        // window's root.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        // Runs whatever the click posted before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
