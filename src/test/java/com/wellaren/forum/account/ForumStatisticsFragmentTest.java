/*
 * Runs the statistics screen under Robolectric against a local ForumServer that each test starts
 * with its own data overrides, then checks the rows the card shows, the empty view, the toasts and
 * the reloads. Each test must assign server before starting the activity, and stopServer shuts it
 * down afterwards.
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.ForumScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tdhcm.euro.news.express.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumStatisticsFragmentTest {
    /**
     * Set by every test; stopServer would throw on null if a test left it unassigned.
     */
    private ForumServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> statisticsCard(Activity activity) {
        return texts(activity.findViewById(R.id.card_statistics_stats));
    }

    private static ForumStatisticsFragment fragment(ForumStatisticsActivity activity) {
        // Assumes the activity put its fragment in the content container; any other placement
        // makes this null or fails the cast.
        return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsEachCountInOrderGroupedByTheLocale() throws Exception {
        server = serve();
        ForumStatisticsActivity activity = start(ForumStatisticsActivity.class);
        // The card's texts are the header title and then label, value pairs; "1,306" shows the
        // post total grouped for the locale.
        assertEquals(asList("Statistics", "Threads", "3", "Posts", "1,306", "Members", "3", "Active members", "2",
                "Online", "3", "Guests online", "3"), statisticsCard(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void refusedStatisticsShowTheEmptyViewAndTheMessage() throws Exception {
        // With guest access off and no session, the server refuses /statistics with this message,
        // which the screen shows as a toast.
        server = serve("guestAccessEnabled=0");
        ForumStatisticsActivity activity = start(ForumStatisticsActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Sign in to see the forum's statistics.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTapToastsTheFullValueAndLongValuesAreShortened() throws Exception {
        server = serve();
        ForumStatisticsActivity activity = start(ForumStatisticsActivity.class);
        tap(activity, "Posts");
        assertEquals("1,306", ShadowToast.getTextOfLatestToast());

        // Builds a card and row by hand so a value longer than any in the served data can be bound
        // without a server.
        ForumStatisticsFragment.StatisticsCard card = fragment(activity).new StatisticsCard(app());
        ForumStatisticsFragment.StatisticsCard.StatisticsRow row = card.new StatisticsRow(card);
        row.label = "Posts";
        row.value = "1234567890123456789012345";
        View view = card.a(row, LayoutInflater.from(activity).inflate(card.getChildLayoutId(), null));
        // The 25-character value is cut to its first 19 characters plus "...", 22 in all.
        assertEquals("1234567890123456789...", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
    }

    @Test
    public void refreshAndResult111Reload() throws Exception {
        server = serve("thread.4=carol,5");
        ForumStatisticsActivity activity = start(ForumStatisticsActivity.class);
        // Index 2 is the Threads value, after "Statistics" and "Threads"; the extra thread makes
        // it 4.
        assertEquals("4", statisticsCard(activity).get(2));

        server.stop();
        server = serve();
        tap(activity, "Refresh");
        waitForLoad(activity);
        assertEquals("3", statisticsCard(activity).get(2));

        server.stop();
        server = serve("thread.4=carol,5", "thread.5=carol,5");
        // Calls the fragment's result handler directly with request code 111; the data intent is
        // null.
        fragment(activity).onActivityResult(111, Activity.RESULT_OK, null);
        waitForLoad(activity);
        assertEquals("5", statisticsCard(activity).get(2));
    }
}
