/*
 * Starts the app by placing the forum account screen in the window's content frame, built for the
 * module id taken from the shared settings. The same rebuild runs again when a sign-in (3) or
 * sign-up (7) screen returns, so the new screen loads the account afresh.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * Launcher: shows the account screen of the forum module named in the settings.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the screen itself, and replacing it here
		// would throw the restored one away.
		if (savedInstanceState == null) {
			refreshNavigation();
		}
	}

	/** Shows the account screen afresh. */
	public void refreshNavigation() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).settings.forumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: sign in, 7: sign up.
		if (requestCode == 3 || requestCode == 7) {
			refreshNavigation();
		}
	}
}
