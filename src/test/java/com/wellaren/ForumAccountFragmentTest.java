/*
 * Runs the account screen inside MainActivity against ForumServer. Each test first sets the
 * server's forum flags or the stored credentials, then starts the activity. It then checks each
 * card's header and row labels, the intents that row taps and menu items start, and the sign-in,
 * sign-up and sign-out flows.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumAccount;
import com.yammy.videos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumAccountFragmentTest extends ForumScreenTest {
	private MainActivity activity;

	/**
	 * setup() creates and resumes the activity, and drain then waits for the screen's first loads.
	 */
	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
	}

	/**
	 * Module 1 is the id that assertOpens expects every opened screen to carry.
	 */
	private ForumAccount account() {
		return app.forumSessionManager.getAccount(1);
	}

	/**
	 * Must run before start() so the first load signs in with these values.
	 */
	private void storeCredentials(String username, String password) {
		app.credentialStore.setUsername(account(), username);
		app.credentialStore.setPassword(account(), password);
	}

	/**
	 * Returns the live object in server.data, so put() changes the flags the server sends in its
	 * next reply.
	 */
	private JSONObject forum() throws Exception {
		return server.data.getJSONObject("forum");
	}

	private View card(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Reads the next activity started on the application and removes it from the shadow's queue,
	 * so successive taps each see their own intent.
	 */
	private Intent tap(int cardId, String label) {
		row(card(cardId), label).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	private MenuItem menuItem(int id) {
		return shadowOf(activity).getOptionsMenu().findItem(id);
	}

	@Test
	public void storedCredentialsShowTheMembersRowsAndPeople() throws Exception {
		// The People row is still expected with this flag at 0, because the stored user is signed
		// in.
		forum().put("guestCanViewPeople", "0");
		storeCredentials("anna", "anna-pass");
		start();
		// When signed in, the account card's header shows the user name in place of Account.
		assertEquals(asList("anna", "Messages", "Profile", "Sign out"), texts(card(R.id.card_account)));
		assertEquals(asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
	}

	@Test
	public void forumFlagsHideSignUpAndPeople() throws Exception {
		// Nobody is signed in here; the account card is expected to lack Sign up and the forum
		// card to lack People.
		forum().put("registerEnabled", "0").put("peopleHidden", "1");
		start();
		assertEquals(asList("Account", "Sign in"), texts(card(R.id.card_account)));
		assertEquals(asList("Forum", "Statistics"), texts(card(R.id.card_forum)));
	}

	@Test
	public void rowTapsOpenTheirScreensWithTheModule() throws Exception {
		storeCredentials("ben", "ben-pass");
		start();
		assertOpens(ForumMessageActivity.class, tap(R.id.card_account, "Messages"));
		Intent profile = tap(R.id.card_account, "Profile");
		assertOpens(ForumProfileActivity.class, profile);
		assertEquals("ben", profile.getStringExtra("ARG_USER_NAME"));
		// The profile intent carries the user record that the server returned for ben.
		assertEquals(2, profile.getLongExtra("ARG_USER_ID", 0));
		assertOpens(ForumPeopleActivity.class, tap(R.id.card_forum, "People"));
		assertOpens(ForumStatisticsActivity.class, tap(R.id.card_forum, "Statistics"));
	}

	@Test
	public void signUpAndSignInRunForResultAndSignInStoresTheCredentials() throws Exception {
		start();
		row(card(R.id.card_account), "Sign up").performClick();
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		// Request codes 7 and 3 are the ones MainActivity refreshes on.
		assertEquals(7, signUp.requestCode);
		assertOpens(ForumSignUpActivity.class, signUp.intent);
		row(card(R.id.card_account), "Sign in").performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, signIn.requestCode);
		assertOpens(ForumSignInActivity.class, signIn.intent);

		// Built from the captured intent, so the form gets module 1.
		ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, signIn.intent).setup().get();
		((EditText) form.findViewById(R.id.user_name)).setText("anna");
		((EditText) form.findViewById(R.id.password)).setText("wrong");
		form.findViewById(R.id.sign_in).performClick();
		drain();
		// The refusal toasts the server's message, stores nothing and keeps the form open.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(app.credentialStore.getUsername(account()));
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.password)).setText("anna-pass");
		form.findViewById(R.id.sign_in).performClick();
		drain();
		// Acceptance sets RESULT_OK, finishes the form and saves both values under module 1.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		assertEquals("anna", app.credentialStore.getUsername(account()));
		assertEquals("anna-pass", app.credentialStore.getPassword(account()));

		// Delivering the result to MainActivity rebuilds the account screen, which then shows the
		// signed-in rows.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		drain();
		assertEquals(asList("anna", "Messages", "Profile", "Sign out"), texts(card(R.id.card_account)));
	}

	@Test
	public void signOutAsksThenClearsTheUserAndEndsTheSession() throws Exception {
		storeCredentials("anna", "anna-pass");
		start();
		// Kept so the test can check afterwards that the server no longer accepts it.
		String token = app.forumSessionManager.sessionToken;
		row(card(R.id.card_account), "Sign out").performClick();
		// The negative button cancels, so the rows and the stored password stay as they were.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		drain();
		assertEquals(asList("anna", "Messages", "Profile", "Sign out"), texts(card(R.id.card_account)));
		assertEquals("anna-pass", app.credentialStore.getPassword(account()));

		row(card(R.id.card_account), "Sign out").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
		assertNull(account().user);
		assertNull(app.credentialStore.getUsername(account()));
		assertNull(app.credentialStore.getPassword(account()));
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(card(R.id.card_account)));
		// Putting the old token back and asking for user info must fail, which shows the session
		// also ended on the server.
		app.forumSessionManager.sessionToken = token;
		assertFalse(app.forumSessionManager.loadUserInfo(1).success);
	}

	@Test
	public void signOutInAnotherHostClearsTheUserWithoutCrashing() throws Exception {
		storeCredentials("anna", "anna-pass");
		// A plain AppCompatActivity hosts the fragment instead of MainActivity, so sign-out must
		// work without MainActivity.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// commitNow attaches the fragment at once, before drain waits for its loads.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		drain();
		row(host.findViewById(R.id.card_account), "Sign out").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
		assertNull(account().user);
		assertNull(app.credentialStore.getPassword(account()));
	}

	@Test
	public void refreshRunsOneLoadAtATimeAndIconsContrastWithTheActionBar() throws Exception {
		start();
		// Counted after start's own loads, so only refresh traffic is measured.
		int requests = server.requests;
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The second tap lands while the first load has not yet delivered, and it must be ignored.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		drain();
		// A signed-out load asks the server twice: sign in from the (empty) store, then user info.
		assertEquals(requests + 2, server.requests);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		drain();
		assertEquals(requests + 4, server.requests);
		// A result with an unrelated request code 111 and result code 0 also starts a full load,
		// adding two more requests.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		drain();
		assertEquals(requests + 6, server.requests);

		// With the configured action bar color, the refresh icon is the white one.
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		// White weighs 255 in ColorUtils, above the 128 cutoff, so rebuilding the menu must switch
		// to the black icon.
		app.settings.theme.ActionBarBgColor = "#FFFFFF";
		activity.invalidateOptionsMenu();
		drain();
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}

	@Test
	public void searchShowsWhenAllowedAndSubmitsTheQuery() throws Exception {
		forum().put("searchEnabled", "0");
		start();
		// Hidden while the forum flag is 0 and nobody is signed in.
		assertFalse(menuItem(R.id.menu_search).isVisible());
		storeCredentials("carla", "carla-pass");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		drain();
		MenuItem search = menuItem(R.id.menu_search);
		// After a refresh that signs in with the stored values, the item is expected to be
		// visible.
		assertTrue(search.isVisible());
		// Expanding first, then setQuery with true, submits at once; this opens the search screen
		// and collapses the item.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("cats", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertOpens(ForumSearchActivity.class, intent);
		assertEquals("cats", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}
}
