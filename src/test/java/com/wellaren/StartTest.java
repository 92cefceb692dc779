/*
 * Launches MainActivity with the theme's PrimaryBgColor set to "DARK" and checks the start screen:
 * the signed-out account card offers sign-in and sign-up, the forum card lists its three entries,
 * and the content's first child has the dark background colour.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.activity.MainActivity;
import com.yammy.videos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class StartTest extends ForumScreenTest {
	@Test
	public void launcherShowsSignedOutAccountOfTheSettingsForumInTheThemesLayout() throws Exception {
		app.settings.theme.PrimaryBgColor = "DARK";
		// Robolectric's setup() takes the activity through create, start and resume and makes it
		// visible, so its views exist before they are looked up.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		assertEquals("1", app.forumSessionManager.getAccount(1).forumInfo.registerEnabled);
		View account = activity.findViewById(R.id.card_account);
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(app.getColor(R.color.theme_dark_bg), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
	}
}
