/*
 * Reads a user name and password, then signs in through the shared ForumSessionManager on the
 * serial background thread. Back on the UI thread it either saves both values to the
 * CredentialStore under this module's account and returns RESULT_OK, or toasts the server's
 * message. The account is fetched once in onCreate, and a missing ARG_MODULE_ID gives module 0.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.remote.forum.ForumResponse;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;
import com.yammy.videos.R;

/**
 * Signs in to the forum module given by ARG_MODULE_ID; on success stores the credentials and
 * finishes with RESULT_OK, else shows the server's message.
 */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private ForumAccount account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		account = appContext.forumSessionManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at tap time, and each tap queues its own task; queued tasks
				// run one after another.
				new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends BackgroundTask {
		private final String username;
		private final String password;

		SignInTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			try {
				return appContext.forumSessionManager.startSession(username, password);
			} catch (Exception ex) {
				// A thrown error yields null, which onPostExecute treats as nothing to show: no
				// toast appears and the form stays open.
				ErrorLogger.logException(ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			ForumResponse<?> response = (ForumResponse<?>) result;
			if (response != null && response.success) {
				// Saved only after the server accepted them; startSession has already kept the
				// token in the manager.
				appContext.credentialStore.setUsername(account, username);
				appContext.credentialStore.setPassword(account, password);
				setResult(RESULT_OK);
				finish();
			} else if (response != null) {
				Toast.makeText(ForumSignInActivity.this, response.message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
