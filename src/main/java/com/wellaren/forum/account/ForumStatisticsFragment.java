/*
 * Shows a forum account's statistics as rows in a list card, switching between dark and light
 * layouts on the theme setting "DARK". onActivityCreated reads the module id, looks up the
 * account, hides the card and the empty view, and starts StatisticsLoadTask. The task shows a
 * progress bar and fetches statistics through forumSessionManager, loading forum info first if the
 * account has none. It then builds label/value rows from the non-null counts and shows them in
 * StatisticsCard, or shows the empty view instead. The refresh menu item and an activity result
 * with request code 111 restart the task.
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
import com.wellaren.remote.forum.ForumResponse;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yammy.videos.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
/**
 * Set in onCreate and read by every theme check and session-manager call here and in the inner
 * classes, so onCreate must run before any of them.
 */
protected ApplicationContext appContext;
/**
 * Read from the "ARG_MODULE_ID" argument and used both to look up the account and to fetch its
 * statistics.
 */
protected long moduleId;
private ForumAccount module;
private CardViewNative statsCard;
private TextView emptyView;
/**
 * Holds the most recently started load, which lets refresh tell whether one is still under way.
 */
private StatisticsLoadTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	@Override
	 public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root;
		// Only the exact string "DARK" selects the dark layout, and any other value falls back to
		// light; equals is called on the setting, so it must not be null.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			root = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			root = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return root;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// get moduleId 
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		
		// get module
		module = appContext.forumSessionManager.getAccount(moduleId);

		// Both views are found through the activity's hierarchy rather than this fragment's view,
		// so their ids must resolve there, and both stay hidden until a load decides which one to
		// show.
		statsCard = getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);
		
		emptyView = getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// Started only after statsCard and emptyView are assigned, because onPostExecute shows and
		// hides them.
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}
	
	@Override
	 public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Color.parseColor throws on a malformed color string; the exception is logged and the
		// item keeps the icon from the menu resource.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// pick the refresh icon that contrasts with the action bar
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_refresh:
				// Refresh event
				if (loadTask != null && loadTask.status != BackgroundTask.Status.FINISHED)
				{
					break;
				}
				
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
				break;	
		}

		// Every item, refresh included, still returns whatever the superclass returns.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads for request code 111 whatever resultCode is, and without checking whether a load
		// is already running.
		if (requestCode == 111) {
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}
	
	/**
	 * A view animation does not change the view's visibility, so this listener sets the bar to
	 * GONE when the fade ends; otherwise it would reappear.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation anim) {
		}

		@Override
		public final void onAnimationRepeat(Animation anim) {
		}

		@Override
		public final void onAnimationEnd(Animation anim) {
			progressBar.setVisibility(View.GONE);
		}

	}
	
	/**
	 * fetchStatistics returns null when any exception occurs, and onPostExecute treats that null
	 * like a failed response.
	 */
	private final class StatisticsLoadTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// The catch also covers getView() returning null when the fragment's view does not
				// exist yet.
				getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		@Override
		protected final Object doInBackground() {
			return fetchStatistics();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object taskResult) {
			ForumResponse<ForumStatistics> result = (ForumResponse<ForumStatistics>) taskResult;

			// The fragment may have been detached by the time the load finishes, and getString and
			// getActivity need it attached, so all UI work is skipped then.
			if (isAdded()) {
				if (result != null && result.success && result.data != null) {
					// A default DecimalFormat uses the locale's grouping, so a total of 1234567
					// becomes "1,234,567" in a US locale.
					DecimalFormat formatter=new DecimalFormat();
					List<LabelValue> rows = new ArrayList<LabelValue>();
					LabelValue row;
					// Each count adds a row only when it is non-null, in a fixed order: threads,
					// posts, members, active members, online, guests. If all six are null, rows
					// stays empty and the empty view is shown.
					if (result.data.totalThreads != null) {
						row = new LabelValue();
						row.label = getString(R.string.total_threads);
						row.value = formatter.format(result.data.totalThreads);
						rows.add(row);
					}
					if (result.data.totalPosts != null) {
						row = new LabelValue();
						row.label = getString(R.string.total_posts);
						row.value = formatter.format(result.data.totalPosts);
						rows.add(row);
					}
					if (result.data.totalMembers != null) {
						row = new LabelValue();
						row.label = getString(R.string.total_members);
						row.value = formatter.format(result.data.totalMembers);
						rows.add(row);
					}
					if (result.data.activeMembers != null) {
						row = new LabelValue();
						row.label = getString(R.string.active_members);
						row.value = formatter.format(result.data.activeMembers);
						rows.add(row);
					}
					if (result.data.totalOnline != null) {
						row = new LabelValue();
						row.label = getString(R.string.total_online);
						row.value = formatter.format(result.data.totalOnline);
						rows.add(row);
					}
					if (result.data.guestOnline != null) {
						row = new LabelValue();
						row.label = getString(R.string.guest_online);
						row.value = formatter.format(result.data.guestOnline);
						rows.add(row);
					}
					
					if (rows.size() > 0) {
						StatisticsCard card = new StatisticsCard(appContext);
						card.rows = rows;
						card.init();
						// The first successful load attaches the card; later loads replace it, so
						// the card view always shows a freshly built card.
						if (statsCard.getCard() == null) {
							statsCard.setCard(card);
						}
						else {
							statsCard.replaceCard(card);
						}
						
						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}	
					else {
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					
					// A toast appears only for a non-empty server message; a null result from an
					// exception shows the empty view silently.
					if (result != null && result.message != null && result.message.length() > 0) {
						Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
					}
				}
				
				// Progress is faded out on success and on failure alike, as long as the view still
				// exists.
				try {
					if (getView() != null) {
						ProgressBar progressBar = getView().findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressFadeListener(progressBar));
						progressBar.startAnimation(anim);
					}
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}
			}
		}

		private ForumResponse<ForumStatistics> fetchStatistics() {
			ForumResponse<ForumStatistics> result = null;
			try {
				// Forum info is loaded before statistics only when the account lacks it. If
				// getAccount returned null, this line throws, and the catch below turns it into a
				// null result.
				if (module.forumInfo == null) {
					appContext.forumSessionManager.loadForumInfo(moduleId);
				}
				
				result = appContext.forumSessionManager.getStatistics(moduleId);
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
			return result;
		}
	}
	
	/**
	 * Callers must assign rows before init(), because initChildren iterates over it to build one
	 * list item per row.
	 */
	public final class StatisticsCard extends CardWithList {

		List<LabelValue> rows;
		private List<ListObject> cardItems;
		
		/**
		 * Clicking a row toasts its full value, which setupChildView may have shown cut short.
		 */
		public final class StatisticsRowCard extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			
			public StatisticsRowCard(Card card) {
				super(card);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject cardItem) {
						StatisticsRowCard cardStatisticsItem = (StatisticsRowCard) cardItem;
						Toast.makeText(appContext, cardStatisticsItem.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		/**
		 * initCardHeader never sets iconUrl, so it stays null and setupInnerViewElements hides the
		 * icon view.
		 */
		public final class StatisticsHeaderCard extends CardHeader {
			public String iconUrl;
			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}
			
			@Override
			public final void setupInnerViewElements(View view) {
				if (view == null)
				{
					return;
				}
				
				SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
				if (iconView != null){
					if (TextUtils.isEmpty(iconUrl)) {
						iconView.setVisibility(View.GONE);
					}
					else {
						try {
				            // Passing the old controller lets Fresco reuse it for this view, and
				            // animated images do not start playing on their own.
				            iconView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false).setOldController(iconView.getController()).build());
						} catch (Exception e) {
							ErrorLogger.logException(e);
						}				            
					}
				}
				
				TextView title = view.findViewById(R.id.card_header_title);
		
				if (title != null)
				{
					// mTitle was set to the "statistics" string in initCardHeader.
					title.setText(mTitle);
					if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}
		
		public StatisticsCard (Context context) {
			super(context);
	    }
		
		@Override
		protected final CardHeader initCardHeader() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
			header.mTitle = getString(R.string.statistics);
	        return header;
	    }
		
		@Override
	    protected final void initCard() {
			a(false);
	    }
		
	    @Override
	    protected final List<ListObject> initChildren() {
	    	// The list is rebuilt from rows on each call, and every row gets the same list icon.
	    	cardItems = new ArrayList<ListObject>();
	    	for (LabelValue newRow : rows)
	    	{
	    		StatisticsRowCard cardStatisticsItem = new StatisticsRowCard(this);

	            cardStatisticsItem.label = newRow.label;
	            cardStatisticsItem.value = newRow.value;
	            cardStatisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
		            
	            cardItems.add(cardStatisticsItem);
	        }
	        return cardItems;
	    }

	    @Override
	    public final int getChildLayoutId() {
	    	// The same "DARK" check as the fragment layouts, so the rows match the page theme.
	    	if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			}
			else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
	    }
	    
	    @Override
		public final View setupChildView(ListObject cardItem, View view) {
	        TextView labelTextView = view.findViewById(R.id.row_label);
	        TextView valueTextView = view.findViewById(R.id.row_value);
	        ImageView iconView = view.findViewById(R.id.icon);
	        StatisticsRowCard cardStatisticsItem = (StatisticsRowCard) cardItem;

	        labelTextView.setText(cardStatisticsItem.label);
	        // Values longer than 20 characters keep their first 19 and gain "...": a 25-character
	        // value is shown as 19 characters followed by "...".
	        if (cardStatisticsItem.value.length() > 20) {
	        	valueTextView.setText(cardStatisticsItem.value.substring(0, 19) + "...");
	        } else {
	        	valueTextView.setText(cardStatisticsItem.value);
	        }
	        iconView.setImageResource(cardStatisticsItem.iconRes);
	        // Every row icon is drawn with the same fixed ARGB tint, whose alpha is 200 of 255.
	        iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}	
	}
}
