/*
 * Shows a forum module's account screen as two cards, one with account actions and one with forum
 * information, and wires the action bar's refresh and search items. Once the activity exists, the
 * fragment reads the module id and looks up its account. It then runs a background load that
 * fetches forum info and user info through the application's forum session manager and rebuilds
 * both cards from the account's state. The module id and the account are shared fields that the
 * inner card, item and task classes read directly. Sign-out clears local user and credential state
 * at once and finishes the server call in the background.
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
import com.wellaren.fragment.BaseFragment;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that acts as its own SearchView listener, so a submitted query leaves this screen for
 * the search activity instead of filtering anything here.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener{
	private SearchView searchView;
	protected MenuItem searchItem = null;
	protected ApplicationContext appContext;
	/**
	 * Module id taken from the fragment arguments; every activity launched from here receives it
	 * as ARG_MODULE_ID.
	 */
	protected long moduleId;
	/**
	 * Account for the module, fetched once in onActivityCreated; the cards and tasks read and
	 * change this same object.
	 */
	private ForumAccount account;
	/**
	 * Latest load task, kept so a refresh can tell whether a load is still running.
	 */
	private LoadAccountTask loadTask;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked for this fragment and the
		// refresh and search items never appear.
		setHasOptionsMenu(true);
		// Settings, session manager and credential store are all reached through this
		// application-level context, so it must be set before any other callback runs.
		appContext = (ApplicationContext)getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		// Only the exact value "DARK" selects the dark layout; any other theme value, including
		// different letter case, gets the light one.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		else
			rootView = inflater.inflate(R.layout.forum_account_light, null);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong yields 0 when the key is absent, so a fragment created without this
		// argument looks up module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumSessionManager.getAccount(moduleId);
		
		// Both cards are found through the activity's view tree rather than getView(), and they
		// stay hidden until the first load finishes, so an empty card never flashes on screen.
		accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
		forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        
        // A new load starts every time the host activity is created, including after a
        // configuration change.
        loadTask = new LoadAccountTask();
        loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Any exception while configuring the menu is logged, and the menu keeps whatever state it
		// reached.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// By Java precedence this reads as (neither search nor sign-in) or (host is not
			// MainActivity), so search is hidden in either case; a signed-in account that can't
			// search still gets the search item.
			if (!account.canSearch() && !account.isSignedIn() || !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				// The menu XML must declare a support SearchView as the action view, or this cast
				// throws and the catch below logs it.
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					// Searchable metadata comes from the host activity's component, so the search
					// view follows the activity's searchable configuration.
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
					
				// Icon colour follows the contrast colour of the action bar background: white
				// contrast gives white icons, anything else gives black. In the hidden-search
				// branch the refresh icon keeps its inflated drawable.
				int color = ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor));
				if (color == Color.WHITE) {
					item.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					item.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
			
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh: {
			// Prevents overlapping loads: a tap while a task is still running does nothing, and a
			// finished or absent task is replaced by a new one.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}
		}
		// Falls through to the superclass for every item, refresh included, so its result is what
		// the host sees.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads the account whatever the result code or data, so a cancelled
		// child screen still triggers a refresh.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}
	
	@Override
	public boolean onClose() {
		// Returning false leaves the SearchView to handle its own collapse.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query and module id travel as extras; the search activity does the actual searching.
		Intent i = new Intent(appContext, ForumSearchActivity.class);
	    i.putExtra("ARG_MODULE_ID", moduleId);
	    i.putExtra("ARG_SEARCH_QUERY", query);
	    appContext.startActivity(i);
	    // Collapsing the action view means the search field is closed when the user comes back.
	    searchItem.collapseActionView();
	    return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves the SearchView's default handling of typed text in place.
		return false;
	}
	
	/**
	 * Hides the progress bar when its fade-out ends; without setting GONE the bar would return to
	 * full opacity once the animation stops.
	 */
	final class ProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}
	
	/**
	 * Loads forum and user data off the UI thread and then rebuilds both cards; onPreExecute shows
	 * the progress bar and onPostExecute fades it out.
	 */
	private final class LoadAccountTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null if the view is already gone; the resulting exception is
				// only logged.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// The Boolean from loadAccount is not read in onPostExecute, so the cards are rebuilt
			// from whatever the account holds, even after a failed load.
			return loadAccount();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Skips all UI work if the fragment was detached while the load ran, when
			// getActivity() and getString() would not be usable.
			if (isAdded()) {
				// A new card is built on every load: setCard is used the first time and
				// replaceCard afterwards, so refreshing swaps the content in place.
				AccountCard accountCardItem = new AccountCard(appContext);
		        accountCardItem.init();
		        if (accountCard.getCard() == null) {
		        	accountCard.setCard(accountCardItem);
		        }
		        else {
		        	accountCard.replaceCard(accountCardItem);
		        }
		        accountCard.setVisibility(View.VISIBLE);
		        
				ForumInfoCard forumInfoCardItem = new ForumInfoCard(appContext);
				forumInfoCardItem.init();
		        if (forumCard.getCard() == null) {
		        	forumCard.setCard(forumInfoCardItem);
		        }
		        else {
		        	forumCard.replaceCard(forumInfoCardItem);
		        }
		        forumCard.setVisibility(View.VISIBLE);
		        // Search visibility depends on the account just loaded.
		        getActivity().invalidateOptionsMenu();
		        try {
					// The second getView() check covers the view being destroyed between adding
					// the cards and starting the fade.
					if (getView() != null) {
						ProgressBar progressBar = getView().findViewById(R.id.progress);
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						animation.setAnimationListener(new ProgressListener(progressBar));
						progressBar.startAnimation(animation);
					}
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			}

		}

		@Override
		protected void onCancelled() {

		}

		/**
		 * Fetches only what is missing. Forum info loads only while account.forumInfo is null, and
		 * user info only while account.user is null, so a refresh after a full load makes no
		 * network calls. Any exception is logged and yields false, and forum info that already
		 * loaded stays on the account.
		 */
		private Boolean loadAccount() {
			try {
	        	//Load Forum Info
	        	if (account.forumInfo == null) {
	        		appContext.forumSessionManager.loadForumInfo(moduleId);
	        	}
	        	
	        	//Load User Info
				if (account.user == null) {
					// hasSession() takes no module id, so an open session of any kind skips the
					// login with stored credentials.
					if (!appContext.forumSessionManager.hasSession()) {
				        String username = appContext.credentialStore.getUsername(account);
				        String password = appContext.credentialStore.getPassword(account);
				        appContext.forumSessionManager.startSession(username, password);
					}
					appContext.forumSessionManager.loadUserInfo(moduleId);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return false;
			}

			return true;
		}
	}
	
	/**
	 * List card whose rows depend on sign-in state and forum permissions; its rows and click
	 * handlers read the fragment's account and moduleId.
	 */
	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		/**
		 * Row model; the key string decides which screen a click opens, and label, value and icon
		 * fill the row in setupChildView.
		 */
		public final class AccountItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public String key;
			public int iconRes;

			public AccountItem(Card card) {
				super(card);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject item) {
						// Clicks are matched on key with plain string comparison; a key matching
						// no branch does nothing.
						AccountItem aItem = (AccountItem) item;
						if (aItem.key.equals("MESSAGE")) {
					    	Intent i = new Intent(appContext, ForumMessageActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    appContext.startActivity(i);
						} else if (aItem.key.equals("CONVERSATION")) {
					    	Intent i = new Intent(appContext, ForumConversationActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    appContext.startActivity(i);
						} else if (aItem.key.equals("SETTINGS")) {
					    	Intent i = new Intent(appContext, ForumSettingsActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    appContext.startActivity(i);
						} else if (aItem.key.equals("PEOPLE")) {
					    	Intent i = new Intent(appContext, ForumPeopleActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    appContext.startActivity(i);
						} else if (aItem.key.equals("PROFILE")) {
							// Profile opens only while signed in, because a sign-out on this same
							// card may already have set account.user to null.
							if (account.isSignedIn()) {
						    	Intent i = new Intent(appContext, ForumProfileActivity.class);
							    i.putExtra("ARG_MODULE_ID", moduleId);
							    i.putExtra("ARG_USER_NAME", account.user.name);
							    i.putExtra("ARG_USER_ID", account.user.id);
							    appContext.startActivity(i);
							}
						} else if (aItem.key.equals("SIGNIN")) {
					    	Intent i = new Intent(appContext, ForumSignInActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    // Sign-in and sign-up are started through the host activity, so their
						    // results go to the activity's onActivityResult.
						    getActivity().startActivityForResult(i, 3);
						} else if (aItem.key.equals("SIGNUP")) {
					    	Intent i = new Intent(appContext, ForumSignUpActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    getActivity().startActivityForResult(i, 7);
						} else if (aItem.key.equals("SIGNOUT")) {
							// Sign-out first asks for confirmation; the No button passes a null
							// listener and only dismisses the dialog.
							new AlertDialog.Builder(getActivity())
					        .setIcon(android.R.drawable.ic_dialog_alert)
					        .setMessage(getString(R.string.sign_out_prompt))
					        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
					        {
					            @Override
					            public void onClick(DialogInterface dialog, int which)
					            {
					    			// The local user and stored credentials are cleared on the UI
					    			// thread before the server sign-out runs in the background,
					    			// and navigation, which only MainActivity has, is refreshed without waiting for it.
					    			account.user = null;
					                appContext.credentialStore.setUsername(account, null);
					                appContext.credentialStore.setPassword(account, null);
							        new SignOutTask().execute();
							        if (getActivity() instanceof MainActivity)
							        	((MainActivity)getActivity()).refreshNavigation();
					            }
					        })
					        .setNegativeButton(getString(R.string.no), null)
					        .show();
						}
					}
				});
			}
		}

		/**
		 * Header showing the user's avatar and name, with a theme-matched default avatar when
		 * there is no URL.
		 */
		public final class AccountHeader extends CardHeader {
			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View parent) {
				if (parent == null)
					return;
				SimpleDraweeView imageView = parent.findViewById(R.id.card_header_ico);
				if (imageView != null) {
					try {
						// A null or empty avatar URL picks the bundled default avatar, dark or
						// light to match the theme.
						if (TextUtils.isEmpty(avatarUrl)) {
							if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
										.setOldController(imageView.getController()).build());
							else
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
										.setOldController(imageView.getController()).build());
						} else {
							// Passing the old controller lets Fresco reuse it instead of building
							// a new one each time the header is bound.
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
									.setOldController(imageView.getController()).build());
						}
					} catch (Exception ex) {
						ErrorLogger.logException(ex);
					}
				}

				TextView title = parent.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(mTitle);
					if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					else
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				}
			}
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountHeader accountHeader = new AccountHeader(mContext);
			// A signed-in user with an empty name gets the generic "account" title and no avatar
			// URL, so the default image is used.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.name)) {
				accountHeader.mTitle = account.user.name;
				accountHeader.avatarUrl = account.user.avatarUrl;
			} else {
				accountHeader.mTitle = getString(R.string.account);
			}
			return accountHeader;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			// Rows are added in a fixed order: sign-in, sign-up, messages, conversations, profile,
			// sign-out. For example, a guest on a forum whose registerEnabled is "1" sees SIGNIN
			// and SIGNUP, while a signed-in user who can message but not converse sees MESSAGE,
			// PROFILE and SIGNOUT.
			items = new ArrayList<CardWithList.ListObject>();
			if (!account.isSignedIn()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.sign_in);
				accountItem.key = "SIGNIN";
				accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountItem);
			}
			// registerEnabled is compared as the string "1"; if the forum info failed to load, the
			// sign-up row is left out.
			if (!account.isSignedIn() && account.forumInfo != null && account.forumInfo.registerEnabled != null
					&& account.forumInfo.registerEnabled.equals("1")) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.sign_up);
				accountItem.key = "SIGNUP";
				accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountItem);
			}
			if (account.isSignedIn() && account.canMessage()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.messages);
				accountItem.key = "MESSAGE";
				accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(accountItem);
			}
			if (account.isSignedIn() && account.canConverse()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.conversations);
				accountItem.key = "CONVERSATION";
				accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(accountItem);
			}
			if (account.isSignedIn()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.profile);
				accountItem.key = "PROFILE";
				accountItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(accountItem);
			}
			if (account.isSignedIn()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.sign_out);
				accountItem.key = "SIGNOUT";
				accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountItem);
			}

			return items;
		}

		@Override
		public View setupChildView(CardWithList.ListObject item, View view) {
			TextView label = view.findViewById(R.id.row_label);
			TextView value = view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);
			AccountItem groupItem = ((AccountItem) item);
			label.setText(groupItem.label);
			value.setText(groupItem.value);
			icon.setImageResource(groupItem.iconRes);
			// Every row icon gets the same tint: alpha 200 over RGB (60, 178, 239).
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int getChildLayoutId() {
			// Both cards use this theme choice, so rows match the layout picked in onCreateView.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}
	}
	
	/**
	 * Card with forum-level entries: statistics always, and people when they are visible.
	 */
	public final class ForumInfoCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public ForumInfoCard(Context context) {
			super(context);
		}

		public final class ForumInfoItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public String key;
			public int iconRes;

			public ForumInfoItem(Card card) {
				super(card);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject item) {
						// Only STATISTICS and PEOPLE are handled; other keys do nothing.
						ForumInfoItem aItem = (ForumInfoItem) item;
						if (aItem.key.equals("STATISTICS")) {
					    	Intent i = new Intent(appContext, ForumStatisticsActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    appContext.startActivity(i);
						} else if (aItem.key.equals("PEOPLE")) {
					    	Intent i = new Intent(appContext, ForumPeopleActivity.class);
						    i.putExtra("ARG_MODULE_ID", moduleId);
						    appContext.startActivity(i);
						}
					}
				});
			}
		}
		
		public final class ForumInfoHeader extends CardHeader {
			public String avatarUrl;

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View parent) {
				if (parent == null)
					return;
				SimpleDraweeView imageView = parent.findViewById(R.id.card_header_ico);
				if (imageView != null) {
					try {
						// initCardHeader sets no avatarUrl on this header, so here the image view
						// is hidden and only the title shows.
						if (TextUtils.isEmpty(avatarUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
									.setOldController(imageView.getController()).build());
						}
					} catch (Exception ex) {
						ErrorLogger.logException(ex);
					}
				}

				TextView title = parent.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(mTitle);
					if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					else
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				}
			}
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumInfoHeader header = new ForumInfoHeader(mContext);
			header.mTitle = getString(R.string.forum);
			return header;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();
			// People show only when forum info has loaded and the account doesn't hide people, and
			// then either guestCanViewPeople is "1" or the user is signed in. For example, a guest
			// on a forum whose guestCanViewPeople is "0" gets no people row.
			boolean hasPeople = false;
			// People are listed when the forum allows guests to see them or the user is signed in
			if (account.forumInfo != null && !account.hidesPeople()
					&& (account.forumInfo.guestCanViewPeople != null && account.forumInfo.guestCanViewPeople.equals("1")
					|| account.isSignedIn()))
				hasPeople = true;
			if (hasPeople) {
				ForumInfoItem accountItem = new ForumInfoItem(this);
				accountItem.label = getString(R.string.people);
				accountItem.key = "PEOPLE";
				accountItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(accountItem);
			}
			// The statistics row is added without any condition, so this card always has at least
			// one row.
			ForumInfoItem accountItem = new ForumInfoItem(this);
			accountItem.label = getString(R.string.statistics);
			accountItem.key = "STATISTICS";
			accountItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(accountItem);

			return items;
		}

		@Override
		public View setupChildView(CardWithList.ListObject item, View view) {
			TextView label = view.findViewById(R.id.row_label);
			TextView value = view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);
			ForumInfoItem groupItem = ((ForumInfoItem) item);
			label.setText(groupItem.label);
			value.setText(groupItem.value);
			icon.setImageResource(groupItem.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}
	}
	
	/**
	 * Runs the server sign-out off the UI thread after the dialog has already cleared the local
	 * user and credentials.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean result;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// The task returns null; the server reply is only kept in the result field.
			signOut();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (isAdded()) {
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

		}

		@Override
		protected void onCancelled() {

		}

		private void signOut() {
			// The session's user and token are cleared once signOut returns, whatever it returned,
			// so the app no longer holds them.
			result = appContext.forumSessionManager.signOut(moduleId);
			appContext.forumSessionManager.sessionUser = null;
			appContext.forumSessionManager.sessionToken = null;
		}
	}
}
