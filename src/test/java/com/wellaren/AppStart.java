/*
 * Builds MainActivity under Robolectric against ForumServer and waits for its loads. It then
 * prints the texts of both cards and renders the decor view into a PNG.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellaren.activity.MainActivity;
import com.yammy.videos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the README says (mvn -B test -Dtest=AppStart): the forum stand-in on 127.0.0.1
 * and MainActivity under Robolectric; prints the account screen's visible rows and writes
 * target/account-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ForumScreenTest {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the account screen's background loads, so the cards hold their loaded rows.
		drain();
		System.out.println("Account card: " + texts(activity.findViewById(R.id.card_account)));
		System.out.println("Forum card: " + texts(activity.findViewById(R.id.card_forum)));
		View screen = activity.getWindow().getDecorView();
		// setup() has already laid the window out, so the bitmap takes the decor view's measured
		// size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		try (FileOutputStream out = new FileOutputStream("target/account-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/account-screen.png");
	}
}
