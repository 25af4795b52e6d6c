/*
 * Shows a forum module's account screen. When the activity is created, it looks up the account for
 * the module id passed in the arguments, hides two card views and starts a background refresh. The
 * refresh loads any missing site config and user, signing in with stored credentials when needed,
 * then builds an account card whose rows depend on sign-in state and config, builds a forum card,
 * and fades out the progress bar. Row taps start forum activities that carry the module id, and
 * the options menu offers refresh plus, when allowed, a search view. The fields moduleId, account
 * and appContext are shared by the inner cards and tasks, so onCreate and onActivityCreated must
 * run before any of them is used.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tdhcm.euro.news.express.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Holds the most recent refresh. The refresh menu item checks its status so that a tap while a
     * refresh is running does not start a second one.
     */
    private RefreshTask loadTask = null;

    /**
     * Read from the "ARG_MODULE_ID" argument and sent under the same extra key to every activity
     * this fragment starts. It is also the key for account lookup, config and user loading, and
     * logout. It stays 0 until onActivityCreated sets it.
     */
    protected long moduleId = 0;
    /**
     * The account for moduleId, fetched from the data store in onActivityCreated and null before
     * then. The menu setup, both card builders, the refresh task and the sign-out handler all read
     * it or write to it.
     */
    private ForumAccount account = null;

    private SearchView searchView = null;
    /**
     * Set in onCreate by casting the application context. It gives access to the config manager,
     * the forum data store and the stored forum credentials.
     */
    protected ApplicationContext appContext = null;
    /**
     * Kept so that onQueryTextSubmit can collapse the search action view after it starts the
     * search activity.
     */
    protected MenuItem searchMenuItem = null;

    /**
     * Host views for the two cards. Both are looked up in the activity's view tree and stay hidden
     * until the first refresh finishes and fills them.
     */
    private CardViewNative accountCard = null;
    private CardViewNative forumCard = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu, and neither the
        // refresh item nor the search item would be set up.
        this.setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout follows the theme string: exactly "DARK" selects the dark layout, and any
        // other value selects the light one. Inflating with a null parent means the root's layout
        // params from XML are not applied against a container.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // getLong returns 0 when the key is absent, so a missing argument results in module 0.
        this.moduleId = args.getLong("ARG_MODULE_ID");

        this.account = appContext.forumDataStore.getAccount(this.moduleId);

        // These ids are looked up through the activity rather than the fragment view, so they must
        // exist somewhere in the activity's view hierarchy.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first refresh starts here. Its onPreExecute shows the progress bar, and its
        // onPostExecute builds and shows both cards.
        loadTask = new RefreshTask();
        loadTask.execute();
    }

    // OPTIONS MENU: REFRESH AND SEARCH
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any exception during menu setup is logged instead of thrown, so a bad config value or a
        // missing view leaves the menu partly configured rather than crashing.
        try {
            // Get Menu Item
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search
            if (!(account.allowsGuestSearch() || account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);

                // Search
                searchView = (SearchView) searchMenuItem.getActionView();

                // SearchView
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The searchable info comes from the host activity's component name, so the
                    // system search configuration follows whichever activity hosts this fragment.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    // Registering the fragment routes query submission to onQueryTextSubmit and
                    // close events to onClose.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }

            // Icon colour is chosen by contrast with the action bar background: white icons when
            // the contrast colour is WHITE, black icons otherwise. A malformed colour string makes
            // parseColor throw, and the outer catch logs it, leaving the default icons in place.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new refresh starts only if none exists or the last one has finished. The
                // method then falls through to the superclass for every item, including refresh.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new RefreshTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload. The cards are then rebuilt from freshly loaded
        // account state.
        if (requestCode == 111) {
            loadTask = new RefreshTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView perform its default close handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hands the query and the module id to the search activity, then collapses the action view
        // so the bar returns to its icon state. Returning true marks the submit as handled by this
        // listener.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text-change handling to SearchView's default behaviour.
        return false;
    }

    /**
     * Runs loadAccount off the main thread, and once it finishes rebuilds both cards from the
     * current account state and fades out the progress bar. The cards are rebuilt whatever value
     * loadAccount returns.
     */
    private final class RefreshTask extends BackgroundTask {
        /**
         * Fills in only what is missing. Site config is loaded when the account has none. The user
         * is loaded when the account has none, after signing in with stored credentials if the
         * data store reports it is not logged in. Returns true only when every step completes
         * without an exception; for example, if login throws, the exception is logged and false is
         * returned.
         */
        private Boolean loadAccount() {
            Boolean result = false;
            try {
                // Because this check skips the load when config already exists, a manual refresh
                // does not reload site settings that are already present.
                if (account.config == null) {
                    // Get Site Settings
                    appContext.forumDataStore.loadConfig(moduleId);
                }
                if (account.user == null) {
                    // Sign in if we aren't already signed in
                    if (!appContext.forumDataStore.isLoggedIn()) {
                        String username = appContext.forumCredentials.getUsername(account);
                        String password = appContext.forumCredentials.getPassword(account);
                        appContext.forumDataStore.login(username, password);
                    }
                    appContext.forumDataStore.loadUser(moduleId);
                }

                result = true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object param) {
            // The fragment may have been detached while the task ran. getString and getActivity
            // used by the card builders need an attached fragment, so nothing is built when it is
            // not added.
            if (isAdded()) {
                // A new card is built on every refresh so that its rows reflect the current
                // account state. The host gets setCard the first time and replaceCard on later
                // refreshes.
                ForumAccountCard accountCardView = new ForumAccountCard(appContext);
                accountCardView.init();
                if (accountCard.getCard() == null)
                    accountCard.setCard(accountCardView);
                else
                    accountCard.replaceCard(accountCardView);
                accountCard.setVisibility(View.VISIBLE);

                ForumStatsCard forumCardView = new ForumStatsCard(appContext);
                forumCardView.init();
                if (forumCard.getCard() == null)
                    forumCard.setCard(forumCardView);
                else
                    forumCard.replaceCard(forumCardView);
                forumCard.setVisibility(View.VISIBLE);

                // Fade out progress
                try {
                    // getView can be null once the fragment view is gone. The listener hides the
                    // bar when the fade ends, because a view snaps back to its pre-animation look
                    // when a non-persistent animation ends.
                    if (getView() != null) {
                        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        outAnimation.setAnimationListener(new ProgressFadeListener(progressBar));
                        progressBar.startAnimation(outAnimation);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected void onPreExecute() {
            try {
                // Failures here, such as getView being null, are only logged, so the background
                // load still runs.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Account card. Its header shows the user name and avatar when signed in, its rows are built
     * in initChildren from sign-in state, config and capabilities, and each row's key decides
     * which activity a tap starts.
     */
    public final class ForumAccountCard extends CardWithList {
        private List<CardWithList.ListObject> accountItems;

        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            ForumAccountHeader header = new ForumAccountHeader(mContext);
            // When the account is signed out or the user name is empty, the title falls back to
            // the generic account string. avatarUrl is then left null, so the header shows the
            // default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else
                header.mTitle = getString(R.string.account);
            return header;
        }

        @Override
        protected void initCard() {
            this.a(false);
        }

        @Override
        protected List<CardWithList.ListObject> initChildren() {
            // Rows are added in a fixed order: sign in, sign up, messages, conversations, profile,
            // sign out. For example, a signed-out site with signUpEnabled "1" gives Sign in and
            // Sign up. A signed-in account that supports messages but not conversations gives
            // Messages, Profile and Sign out.
            accountItems = new ArrayList<CardWithList.ListObject>();

            if (!account.isSignedIn()) {
                ForumAccountRow signInRow = new ForumAccountRow(this);
                signInRow.label = getString(R.string.sign_in);
                signInRow.key = "SIGNIN";
                signInRow.iconResId = R.drawable.ic_person_grey600_18dp;
                accountItems.add(signInRow);
            }

            // Sign up also needs config to be loaded and signUpEnabled to equal exactly "1". A
            // null config, a null flag or any other value hides the row.
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
                    && account.config.signUpEnabled.equals("1")) {
                ForumAccountRow signUpRow = new ForumAccountRow(this);
                signUpRow.label = getString(R.string.sign_up);
                signUpRow.key = "SIGNUP";
                signUpRow.iconResId = R.drawable.ic_person_grey600_18dp;
                accountItems.add(signUpRow);
            }

            if (account.isSignedIn() && account.supportsMessages()) {
                ForumAccountRow messageRow = new ForumAccountRow(this);
                messageRow.label = getString(R.string.messages);
                messageRow.key = "MESSAGE";
                messageRow.iconResId = R.drawable.ic_message_grey600_18dp;
                accountItems.add(messageRow);
            }

            if (account.isSignedIn() && account.supportsConversations()) {
                ForumAccountRow conversationRow = new ForumAccountRow(this);
                conversationRow.label = getString(R.string.conversations);
                conversationRow.key = "CONVERSATION";
                conversationRow.iconResId = R.drawable.ic_message_grey600_18dp;
                accountItems.add(conversationRow);
            }

            if (account.isSignedIn()) {
                ForumAccountRow profileRow = new ForumAccountRow(this);
                profileRow.label = getString(R.string.profile);
                profileRow.key = "PROFILE";
                profileRow.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                accountItems.add(profileRow);
            }

            if (account.isSignedIn()) {
                ForumAccountRow signOutRow = new ForumAccountRow(this);
                signOutRow.label = getString(R.string.sign_out);
                signOutRow.key = "SIGNOUT";
                signOutRow.iconResId = R.drawable.ic_person_grey600_18dp;
                accountItems.add(signOutRow);
            }

            return accountItems;
        }

        // ////////////////////////////////////////////////////////////////////////
        // SUBCLASS: ForumAccountRow
        // ////////////////////////////////////////////////////////////////////////
        public final class ForumAccountRow extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            /**
             * The string the click listener compares against. A row whose key matches no branch
             * does nothing when tapped.
             */
            public String key;

            public ForumAccountRow(Card parentCard) {
                super(parentCard);
                // Each row installs its own listener. The listener receives the tapped row, casts
                // it back to ForumAccountRow and branches on its key.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void a(CardWithList.ListObject cardRow) {
                        // Data
                        ForumAccountRow row = (ForumAccountRow) cardRow;

                        if (row.key.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.key.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.key.equals("PROFILE")) {
                            // Sign-in state is checked again at tap time because it can change
                            // after the card was built, and the profile extras read the user's
                            // name and id.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(intent);
                            }
                        } else if (row.key.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign in and sign up are started for a result through the activity
                            // with request codes 3 and 7, so their results are delivered to the
                            // host activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (row.key.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (row.key.equals("SIGNOUT")) {
                            // Asks for confirmation first. The negative button has no listener, so
                            // "no" only dismisses the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing the user and the stored credentials means
                                            // the next refresh will not sign in again
                                            // automatically. onAccountChanged is called right
                                            // after the logout task starts, without waiting for it
                                            // to finish.
                                            account.user = null;
                                            appContext.forumCredentials.setUsername(account, null);
                                            appContext.forumCredentials.setPassword(account, null);

                                            new LogoutTask().execute();
                                            ((MainActivity) getActivity()).onAccountChanged();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();

                        }
                    }
                });
            }
        }

        // ////////////////////////////////////////////////////////////////////////
        // SUBCLASS: ForumAccountHeader
        // ////////////////////////////////////////////////////////////////////////
        public final class ForumAccountHeader extends CardHeader {
            /**
             * When null or empty, the header shows a bundled default avatar that matches the theme
             * instead of loading a remote image.
             */
            public String avatarUrl;

            public ForumAccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Binds the inflated header view: it loads the avatar into the drawee view, then sets
             * the title text and a title colour that follows the theme. Missing views are skipped
             * one by one, so a layout without an icon still gets its title.
             */
            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        try {
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    // Passing the current controller as the old one lets Fresco
                                    // reuse it. Autoplay is off, so animated images stay still.
                                    ico.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                                } else {
                                    ico.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                                }
                            } else {
                                // The avatar URL is parsed into a Uri. Any exception while
                                // building the request is logged, and the icon keeps whatever it
                                // showed before.
                                ico.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(this.mTitle);

                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Uses the same theme rule as onCreateView: exactly "DARK" picks the dark row layout.
         */
        @Override
        public int getChildLayoutId() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Fills a row view from its ForumAccountRow: label, value and icon. The tint
         * Color.argb(200, 60, 178, 239) is a blue at 200/255, about 78% opacity. convertView must
         * come from the getChildLayoutId layout that contains these ids.
         */
        @Override
        public View a(CardWithList.ListObject cardRow, View convertView) {
            TextView labelText = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueText = (TextView) convertView.findViewById(R.id.row_value);
            ImageView img = (ImageView) convertView.findViewById(R.id.icon);

            ForumAccountRow itemRow = (ForumAccountRow) cardRow;
            labelText.setText(itemRow.label);
            valueText.setText(itemRow.value);
            img.setImageResource(itemRow.iconResId);
            img.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }
    }

    /**
     * Forum card with a fixed title. It has a people row that depends on access rules and a
     * statistics row that is always present. Taps start the matching forum activity.
     */
    public final class ForumStatsCard extends CardWithList {
        private List<CardWithList.ListObject> statsItems;

        public ForumStatsCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            ForumStatsHeader header = new ForumStatsHeader(mContext);
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected void initCard() {
            this.a(false);
        }

        @Override
        protected List<CardWithList.ListObject> initChildren() {
            // The statistics row is always added after this check, so the list is never empty.
            // People also needs config to be loaded and the account not to be restricted; for
            // example, a signed-in but restricted account sees only Statistics.
            statsItems = new ArrayList<CardWithList.ListObject>();
            // People is listed when the site allows it, or for signed-in users
            if (account.config != null && !account.isRestricted()
                    && ((account.config.peopleEnabled != null && account.config.peopleEnabled.equals("1"))
                    || account.isSignedIn())) {
                ForumStatsRow peopleRow = new ForumStatsRow(this);
                peopleRow.label = getString(R.string.people);
                peopleRow.key = "PEOPLE";
                peopleRow.iconResId = R.drawable.ic_group_grey600_48dp;
                statsItems.add(peopleRow);
            }

            ForumStatsRow statisticsRow = new ForumStatsRow(this);
            statisticsRow.label = getString(R.string.statistics);
            statisticsRow.key = "STATISTICS";
            statisticsRow.iconResId = R.drawable.ic_view_list_grey600_18dp;
            statsItems.add(statisticsRow);

            return statsItems;
        }

        // ////////////////////////////////////////////////////////////////////////
        // SUBCLASS: ForumStatsRow
        // ////////////////////////////////////////////////////////////////////////
        public final class ForumStatsRow extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String key;

            public ForumStatsRow(Card parentCard) {
                super(parentCard);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void a(CardWithList.ListObject cardRow) {
                        // Data
                        ForumStatsRow row = (ForumStatsRow) cardRow;

                        if (row.key.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }

        // ////////////////////////////////////////////////////////////////////////
        // SUBCLASS: ForumStatsHeader
        // ////////////////////////////////////////////////////////////////////////
        public final class ForumStatsHeader extends CardHeader {
            /**
             * initCardHeader does not set this field, so headers built there hide their icon.
             */
            public String avatarUrl;

            public ForumStatsHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // Unlike the account header, an empty URL hides the icon rather than
                        // showing a default avatar.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                ico.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }

                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(this.mTitle);

                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public View a(CardWithList.ListObject cardRow, View convertView) {
            TextView labelText = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueText = (TextView) convertView.findViewById(R.id.row_value);
            ImageView img = (ImageView) convertView.findViewById(R.id.icon);

            ForumStatsRow itemRow = (ForumStatsRow) cardRow;
            labelText.setText(itemRow.label);
            valueText.setText(itemRow.value);
            img.setImageResource(itemRow.iconResId);
            img.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }
    }

    /**
     * Logs the module out in the background and keeps the returned flag in loggedOut. It then
     * nulls both the forum cache and the user cache on the data store, whichever boolean logout
     * returned.
     */
    private final class LogoutTask extends BackgroundTask {
        private boolean loggedOut;

        @Override
        protected Object doInBackground() {
            loggedOut = appContext.forumDataStore.logout(moduleId);
            appContext.forumDataStore.forumCache = null;
            appContext.forumDataStore.userCache = null;
            return null;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Object param) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Holds the progress bar and hides it when the fade-out ends, so the bar does not reappear
     * once the animation stops applying.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {

        private ProgressBar bar;

        public ProgressFadeListener(ProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            bar.setVisibility(View.GONE);
        }
    }

}
