/*
 * Runs the statistics screen in ForumStatisticsActivity against ForumServer. It changes the
 * server's thread list to check the figures shown, the empty view on failure, the toasts, and that
 * refresh runs one load at a time.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.yammy.videos.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ForumStatisticsFragmentTest extends ForumScreenTest {
	private ForumStatisticsActivity activity;

	/**
	 * Builds the activity from the given intent and waits for the first load.
	 */
	private void start(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		drain();
	}

	/**
	 * Starts the screen directly for a module, without going through MainActivity.
	 */
	private void start(long moduleId) throws Exception {
		start(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
	}

	private CardViewNative card() {
		return activity.findViewById(R.id.card_statistics_stats);
	}

	/**
	 * Starts at 1 to skip the header and collects each row's row_value text.
	 */
	private List<String> values() {
		List<String> values = new ArrayList<>();
		for (int i = 1; i < card().getChildCount(); i++) {
			values.add(((TextView) card().getChildAt(i).findViewById(R.id.row_value)).getText().toString());
		}
		return values;
	}

	/**
	 * Appends to the server's threads array one thread titled Clips, whose posts each have author
	 * 3.
	 */
	private void addThread(int posts) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < posts; i++) {
			list.put(new JSONObject().put("author", 3));
		}
		server.data.getJSONArray("threads").put(new JSONObject().put("title", "Clips").put("posts", list));
	}

	@Test
	public void statisticsRowShowsTheCountedFiguresInOrderAndTapsToastThem() throws Exception {
		addThread(1000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		row(main.findViewById(R.id.card_forum), "Statistics").performClick();
		// Uses the intent that the Statistics row started, so the module id comes from
		// MainActivity's screen.
		start(shadowOf(app).getNextStartedActivity());
		assertEquals(asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online"), texts(card()));
		// One added thread of 1000 posts gives 3 threads and 1,003 posts, so the base data holds 2
		// threads and 3 posts; figures are grouped with commas.
		assertEquals(asList("3", "1,003", "3", "3", "0"), values());
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		// Tapping a row toasts the value it shows.
		row(card(), "Posts").performClick();
		assertEquals("1,003", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failuresShowTheEmptyViewAndToastOnlyTheServersMessage() throws Exception {
		// The server refuses module 9, so its message is toasted and the empty view replaces the
		// card.
		start(9);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, card().getVisibility());
		assertEquals("No forum 9", ShadowToast.getTextOfLatestToast());
		// With the server stopped the call cannot connect, so the empty view shows and no toast is
		// added.
		server.stop();
		int toasts = ShadowToast.shownToastCount();
		start(1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshRunsOneLoadAtATimeAndReplacesTheCardInPlace() throws Exception {
		start(1);
		Card first = card().getCard();
		ViewGroup view = card();
		int requests = server.requests;
		addThread(1);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		drain();
		// Two taps before drain cost one request, so the second tap was ignored.
		assertEquals(requests + 1, server.requests);
		// The same card view stays in the layout and receives a new Card with the refreshed
		// figures, 3 threads after the added one.
		assertSame(view, card());
		assertNotSame(first, card().getCard());
		assertEquals("3", values().get(0));
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		drain();
		assertEquals(requests + 2, server.requests);
	}
}
