/*
 * Drives the real account screen under Robolectric against a local ForumServer that serves the
 * sample forum, with its flags changed per test. Each test starts the server and, when it needs a
 * signed-in user, stores credentials. It then starts MainActivity, waits for the load and reads
 * the two cards' texts, taps rows, and checks the started intents, dialogs, colours and stored
 * credentials. Config and credential changes go through the Application, which Robolectric creates
 * afresh for each test. Each test therefore sets everything it relies on before starting the
 * screen.
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.ForumScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.tdhcm.euro.news.express.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumAccountFragmentTest {
    /**
     * Every test must assign this through serve, since stopServer calls stop on it.
     */
    private ForumServer server;

    @After
    public void stopServer() {
        // Runs after every test, so each test's server port is freed before the next one starts
        // its own.
        server.stop();
    }

    /**
     * The account card's visible texts from top to bottom, e.g. Account, Sign in, Sign up when
     * signed out.
     */
    private static List<String> accountCard(Activity activity) {
        return texts(activity.findViewById(R.id.card_account));
    }

    private static List<String> forumCard(Activity activity) {
        return texts(activity.findViewById(R.id.card_forum));
    }

    /**
     * MainActivity places the account fragment in android.R.id.content, so it is looked up there.
     */
    private static ForumAccountFragment fragment(MainActivity activity) {
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The next screen started from the app, checked to be screen for the test's module. */
    private static Intent nextScreen(Class<?> screen) {
        // getNextStartedActivity takes the intent off a queue, so consecutive calls check the
        // screens in the order they were started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A missing extra gives 0, which would fail against MODULE_ID 7.
        assertEquals(MODULE_ID, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /**
     * Android before 7.0, which the app supports (minSdkVersion 16), refuses a screen started from outside an activity
     * without FLAG_ACTIVITY_NEW_TASK; a target below 24 makes Android 15 refuse it too.
     */
    private static void asBeforeAndroid7() {
        // M is API 23, below 24, so a screen started from the application without the flag is
        // refused from here on.
        app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.M;
    }

    @Test
    public void loadShowsBothCardsSignedOutAndFadesTheProgressOut() throws Exception {
        server = serve();
        MainActivity activity = start(MainActivity.class);
        // Signed out with the default flags, the account card offers both sign-in and sign-up.
        assertEquals(asList("Account", "Sign in", "Sign up"), accountCard(activity));
        assertEquals(asList("Forum", "People", "Statistics"), forumCard(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
        // The progress bar ends GONE, not merely invisible, which is the state waitForLoad waits
        // for.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The light layouts' background, used whenever PrimaryBgColor is not DARK.
        assertEquals(0xFFEEEEEE, ((ColorDrawable) fragment(activity).getView().getBackground()).getColor());
    }

    @Test
    public void darkPrimaryColourPicksTheDarkLayouts() throws Exception {
        server = serve();
        // Changed before the screen starts, so the layout choice already sees it.
        app().configManager.config.PrimaryBgColor = "DARK";
        MainActivity activity = start(MainActivity.class);
        assertEquals(0xFF212121, ((ColorDrawable) fragment(activity).getView().getBackground()).getColor());
        // findViewById returns the first row's label, whose light text stands out on the dark
        // background.
        assertEquals(0xFFEEEEEE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void siteFlagsDecideTheRowsAWrongPasswordStaysSignedOutAndRefreshReloads() throws Exception {
        // Sign-up, people and messages are off and conversations are on; the other flags keep the
        // sample forum's values.
        server = serve("signUpEnabled=0", "peopleEnabled=0", "messagesEnabled=0", "conversationsEnabled=1");
        // A wrong password means the load cannot sign in, so the cards show the signed-out rows
        // without Sign up or People.
        storeCredentials("alice", "wrong");
        MainActivity activity = start(MainActivity.class);
        assertEquals(asList("Account", "Sign in"), accountCard(activity));
        assertEquals(asList("Forum", "Statistics"), forumCard(activity));

        // The right password is stored now but only takes effect when Refresh reloads the account.
        storeCredentials("alice", "wonderland");
        tap(activity, "Refresh");
        // Refresh starts a new load, so the test waits for its progress bar to be GONE again.
        waitForLoad(activity);
        assertEquals(asList("alice", "Conversations", "Profile", "Sign out"), accountCard(activity));
        // Once signed in, People shows even though peopleEnabled is 0, and Conversations replaces
        // the missing Messages row.
        assertEquals(asList("Forum", "People", "Statistics"), forumCard(activity));
    }

    @Test
    public void restrictedForumHidesPeople() throws Exception {
        // Guests have no access, so while signed out the forum card drops People.
        server = serve("guestAccessEnabled=0");
        assertEquals(asList("Forum", "Statistics"), forumCard(start(MainActivity.class)));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        server = serve();
        // Credentials the sample forum accepts, which give user alice with id 1.
        storeCredentials("alice", "wonderland");
        MainActivity activity = start(MainActivity.class);
        // Called after start, so only the taps below have to launch screens in a way older Android
        // accepts.
        asBeforeAndroid7();
        // The taps follow the order in which the intents are checked, since nextScreen takes them
        // from a queue.
        tap(activity, "Messages");
        nextScreen(ForumMessageActivity.class);
        tap(activity, "Profile");
        Intent profile = nextScreen(ForumProfileActivity.class);
        // The profile row carries the signed-in user's name and id.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
        tap(activity, "People");
        nextScreen(ForumPeopleActivity.class);
        tap(activity, "Statistics");
        nextScreen(ForumStatisticsActivity.class);
    }

    @Test
    public void signInAndSignUpStartForResultOnTheActivity() throws Exception {
        server = serve();
        MainActivity activity = start(MainActivity.class);
        tap(activity, "Sign in");
        // Sign in and sign up go through startActivityForResult on the activity, so they are read
        // from the activity's shadow rather than the app's.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Request codes 3 and 7; onlyResult111Reloads shows that a result for 3 alone does not
        // reload.
        assertEquals(3, signIn.requestCode);
        tap(activity, "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void confirmedSignOutClearsTheCredentialsAndShowsSignIn() throws Exception {
        server = serve();
        storeCredentials("alice", "wonderland");
        MainActivity activity = start(MainActivity.class);
        // Sign out asks for confirmation first, and nothing changes until the positive button is
        // pressed.
        tap(activity, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click handling before the test waits for the reload it starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitForLoad(activity);
        assertEquals(asList("Account", "Sign in", "Sign up"), accountCard(activity));
        ForumAccount account = app().forumDataStore.getAccount(MODULE_ID);
        // Both stored values are gone, so a later load cannot sign in again.
        assertNull(app().forumCredentials.getUsername(account));
        assertNull(app().forumCredentials.getPassword(account));
    }

    /** The centre pixel of the icon the action bar shows for a menu item. */
    private static int iconColour(Activity activity, String title) {
        // In the action bar, a menu item's icon is shown as the first compound drawable of its
        // TextView.
        Drawable icon = ((TextView) find(activity, title)).getCompoundDrawables()[0];
        // Drawn at its intrinsic size into a fresh ARGB bitmap, so the pixel read is the tint
        // actually applied.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        // The centre pixel avoids the icon's transparent edges.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Builds the options menu again, as the activity does whenever it is recreated, now that the account has loaded. */
    private static void rebuildMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        // Idling the main looper lets the rebuild run before the test reads the menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchShowsWhenGuestsMaySearchOrSignedInWithIconsContrastingTheActionBar() throws Exception {
        // Guest search is off, so while signed out Search must not appear anywhere in the window.
        server = serve("guestSearchEnabled=0");
        // A white action bar gives black icons through the contrast rule, since brightness 255 is
        // at least 128.
        app().configManager.config.ActionBarBgColor = "#FFFFFF";
        MainActivity activity = start(MainActivity.class);
        rebuildMenu(activity);
        assertFalse(texts(activity.getWindow().getDecorView()).contains("Search"));

        storeCredentials("alice", "wonderland");
        tap(activity, "Refresh");
        waitForLoad(activity);
        rebuildMenu(activity);
        // Signed in, Search appears despite the flag, and both icons are tinted black.
        assertEquals(Color.BLACK, iconColour(activity, "Search"));
        assertEquals(Color.BLACK, iconColour(activity, "Refresh"));
    }

    @Test
    public void submittedSearchOpensTheSearchScreenAndCollapses() throws Exception {
        server = serve();
        MainActivity activity = start(MainActivity.class);
        rebuildMenu(activity);
        asBeforeAndroid7();
        // Expands the search action view; the query is then submitted through the SearchView
        // itself.
        tap(activity, "Search");
        ForumAccountFragment fragment = fragment(activity);
        ((SearchView) fragment.searchMenuItem.getActionView()).setQuery("dragons", true);
        assertEquals("dragons", nextScreen(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
        // After the submit, the action view is collapsed again.
        assertFalse(fragment.searchMenuItem.isActionViewExpanded());
    }

    @Test
    public void onlyResult111Reloads() throws Exception {
        server = serve();
        MainActivity activity = start(MainActivity.class);
        storeCredentials("alice", "wonderland");
        // Any request code other than 111 is ignored, so no load starts and the progress bar stays
        // GONE.
        fragment(activity).onActivityResult(3, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // 111 starts a reload that picks up the credentials stored after start, so alice now heads
        // the account card.
        fragment(activity).onActivityResult(111, Activity.RESULT_OK, null);
        waitForLoad(activity);
        assertEquals("alice", accountCard(activity).get(0));
    }
}
