/*
 * Shows a forum account's statistics as a list card inside an Android fragment. When the activity
 * is created, it reads the module id from the arguments, looks up the account, hides both the card
 * and the empty view, and starts a background load. The refresh menu item, and an activity result
 * with request code 111, start the load again. The load task fetches the statistics, loading the
 * account config first when it is absent, then turns each non-null count into a label/value row
 * for a StatisticsCard. If nothing can be shown, it shows the empty view and any error message
 * instead. Layouts and text colours depend on whether the configured primary background equals
 * "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.LabelValue;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.manager.ForumDataStore;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Id of the forum account whose statistics are shown; stays 0 until onActivityCreated reads it
	 * from the arguments.
	 */
	protected long moduleId = 0;
	protected ApplicationContext appContext;
	private ForumAccount module;
	/**
	 * Most recently started load; the refresh item checks it so that taps during a load do not
	 * start a second task.
	 */
	private StatisticsLoadTask loadTask;
	/**
	 * After each load, at most one of this card and emptyView is visible.
	 */
	private CardViewNative statisticsCard;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the refresh item never appears.
		setHasOptionsMenu(true);
		// The application object carries the config manager and forum data store used here and by
		// the inner classes.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	/**
	 * Chooses the dark layout only when PrimaryBgColor equals "DARK" exactly; any other value,
	 * including "dark", gives the light layout.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		else
			return inflater.inflate(R.layout.forum_statistics_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// recover args
		Bundle args = getArguments();
		// Bundle.getLong returns 0 when the key is absent, so a missing argument looks up account
		// 0.
		moduleId = args.getLong("ARG_MODULE_ID");
		module = appContext.forumDataStore.getAccount(moduleId);
		// Both views are hidden until the first load decides which one to show; they must be found
		// before the task starts, because onPostExecute uses them.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		// load data
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the options menu
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// When white contrasts best with the action bar background, the white icon is used,
			// otherwise the black one; a colour that fails to parse is logged, and the item keeps
			// its menu-defined icon.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE)
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			else
				item.setIcon(R.drawable.ic_refresh_black_24dp);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if there has never been one or the last one has finished.
			if (loadTask == null
					|| loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		}
		// Every item, refresh included, is still passed on to the superclass, and its return value
		// is returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 111 reloads whatever the result code is, and skips the running-task check
		// used by refresh.
		case 111:
			// refresh
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
			break;
		}
	}

	private final class StatisticsLoadTask extends BackgroundTask {

		@Override
		protected final Object doInBackground() {
			return fetchStatistics();
		}

		/**
		 * Any exception from the data store is logged and null is returned, which onPostExecute
		 * handles the same way as an unsuccessful result.
		 */
		private ForumDataStore.Result<ForumStatistics> fetchStatistics() {
			ForumDataStore.Result<ForumStatistics> statisticsResult = null;
			try {
				if (module.config == null) {
					appContext.forumDataStore.loadConfig(moduleId);
				}
				statisticsResult = appContext.forumDataStore.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return statisticsResult;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			ForumDataStore.Result<ForumStatistics> statisticsResult = (ForumDataStore.Result<ForumStatistics>)result;
			// The fragment may have been detached while the load ran; getString and getActivity
			// below need it attached, so nothing is updated otherwise.
			if (isAdded()) {

				if (statisticsResult != null && statisticsResult.success
						&& statisticsResult.data != null) {
					// Default-locale number formatting with grouping, so 1234567 becomes
					// "1,234,567" in an English locale.
					DecimalFormat formatter = new DecimalFormat();

					List<LabelValue> items = new ArrayList<LabelValue>();
					// Each count becomes a row only when it is non-null, always in this order:
					// threads, posts, members, active members, online, guests. For example, if
					// only totalPosts and totalOnline are set, the card gets two rows.
					if (statisticsResult.data.totalThreads != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_threads);
						item.value = formatter
								.format(statisticsResult.data.totalThreads);
						items.add(item);
					}
					if (statisticsResult.data.totalPosts != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_posts);
						item.value = formatter
								.format(statisticsResult.data.totalPosts);
						items.add(item);
					}
					if (statisticsResult.data.totalMembers != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_members);
						item.value = formatter
								.format(statisticsResult.data.totalMembers);
						items.add(item);
					}
					if (statisticsResult.data.activeMembers != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.active_members);
						item.value = formatter
								.format(statisticsResult.data.activeMembers);
						items.add(item);
					}
					if (statisticsResult.data.totalOnline != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.total_online);
						item.value = formatter
								.format(statisticsResult.data.totalOnline);
						items.add(item);
					}
					if (statisticsResult.data.guestOnline != null) {
						LabelValue item = new LabelValue();
						item.label = getString(R.string.guest_online);
						item.value = formatter.format(statisticsResult.data.guestOnline);
						items.add(item);
					}
					

					// A successful result in which every count is null shows the empty view, just
					// like a failure.
					if (items.size() > 0) {
						StatisticsCard statisticsCard = new StatisticsCard(appContext);
						statisticsCard.items = items;
						statisticsCard.init();
						// The first successful load attaches the card; later loads swap in a
						// freshly built one.
						if(ForumStatisticsFragment.this.statisticsCard.getCard() == null)
							ForumStatisticsFragment.this.statisticsCard
								.setCard(statisticsCard);
						else
							ForumStatisticsFragment.this.statisticsCard.replaceCard(statisticsCard);						
						ForumStatisticsFragment.this.statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// A toast appears only for a non-empty message; a null result or a blank
					// message just leaves the empty view.
					if (statisticsResult != null
							&& statisticsResult.message != null
							&& statisticsResult.message.length() > 0) {
						Toast.makeText(getActivity(), statisticsResult.message, Toast.LENGTH_LONG).show();
					}
				}

				// The progress bar fades out after success, empty data and failure alike; getView
				// can be null once the view is destroyed.
				try {
					if(getView() != null){
						ProgressBar progressBar = (ProgressBar) getView()
								.findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(getActivity(),
								R.anim.fade_out_fast);
						// The fade alone leaves the bar visible when it ends, so the listener sets
						// it to GONE.
						anim.setAnimationListener(new FadeOutListener(progressBar));
						progressBar.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView may be null here; the resulting exception is logged and the load goes
				// ahead without a visible bar.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}

	}
	
	/**
	 * Set items before calling init(), because initChildren iterates over them to build the rows.
	 */
	public final class StatisticsCard extends CardWithList {
		
		public StatisticsCard(Context context) {
			super(context);
		}

		List<LabelValue> items;

		/**
		 * Rebuilt from items each time initChildren runs.
		 */
		List<CardWithList.ListObject> rows;

		@Override
		protected CardHeader initCardHeader() {
			StatisticsHeader header = new StatisticsHeader(mContext);
			// The title is fixed; imageUrl stays unset here, so the header icon is hidden.
			header.mTitle = getString(R.string.statistics);
			return header;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			rows = new ArrayList<CardWithList.ListObject>();
			for (LabelValue item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;

				// Every row gets the same icon, whatever the statistic.
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		public final class StatisticsRow extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(Card parentCard) {
				super(parentCard);
				// Tapping a row toasts its full value, which matters because the row view cuts
				// values longer than 20 characters.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void a(CardWithList.ListObject cardBase) {
						StatisticsRow row = (StatisticsRow) cardBase;
						Toast.makeText(
								appContext,
								row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public int getChildLayoutId() {
			// Uses the same "DARK" test as onCreateView, so the rows match the fragment's layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
		}

		@Override
		public View a(CardWithList.ListObject cardBase, View view) {
			TextView labelText = (TextView) view.findViewById(R.id.row_label);
			TextView valueText = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) cardBase;

			// set value
			labelText.setText(row.label);
			// Values over 20 characters show their first 19 plus "...", so a 25-character value
			// displays as 22 characters; a value of exactly 20 is shown whole.
			if (row.value.length() > 20)
				valueText.setText(row.value.substring(0, 19) + "...");
			else
				valueText.setText(row.value);

			// set icon
			icon.setImageResource(row.iconRes);

			// tint the stat icons
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		public final class StatisticsHeader extends CardHeader {
			public String imageUrl;

			public StatisticsHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView icon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (icon != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							try {
								icon.setController(
										Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false).setOldController(icon.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						// The title colour follows the same dark/light choice as the layouts.
						if (appContext.configManager.config.PrimaryBgColor
								.equals("DARK"))
							title.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						else
							title.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
					}
				}
			}

		}

	}

	
	/**
	 * Hides the progress bar once its fade-out ends; the start and repeat callbacks do nothing.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Without this, the bar would snap back to full opacity when the animation finishes.
			progressBar.setVisibility(View.GONE);
		}
	}

}
