/*
 * Base class for the screen tests. Each test gets a fresh ForumServer whose url replaces the app's
 * forumUrl. Helpers wait for background work and find card rows by their labels.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;
import com.yammy.videos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.ForumServer;

/** Starts the forum stand-in and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumScreenTest {
	protected ForumServer server;
	protected ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		server = new ForumServer();
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Takes effect at once, since ForumSessionManager reads settings.forumUrl on every call.
		app.settings.forumUrl = server.url;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs pending UI work, then waits until every background task queued so far has delivered. */
	public static void drain() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The marker task is queued behind every task already on the serial executor, so its
		// result arrives after theirs. Tasks queued after the marker are not awaited.
		final boolean[] done = {false};
		new BackgroundTask() {
			protected void onPreExecute() {}
			protected Object doInBackground() { return null; }
			protected void onPostExecute(Object result) { done[0] = true; }
			protected void onCancelled() {}
		}.execute();
		for (int i = 0; !done[0]; i++) {
			// Gives about ten seconds of 10 ms waits before the test fails.
			if (i > 1000) throw new AssertionError("background work did not finish");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A card's header title, then the label of each row. */
	public static List<String> texts(View card) {
		List<String> texts = new ArrayList<>();
		ViewGroup group = (ViewGroup) card;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Child 0 is the card header, and each later child is a row read by its row_label.
			TextView text = group.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
			texts.add(text.getText().toString());
		}
		return texts;
	}

	/** The row of the card whose label is given. */
	public static View row(View card, String label) {
		ViewGroup group = (ViewGroup) card;
		// A label that is not on the card gives index -1, for which getChildAt returns null.
		return group.getChildAt(texts(card).indexOf(label));
	}
}
