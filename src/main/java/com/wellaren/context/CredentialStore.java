/*
 * Saves and reads each forum account's user name and password in a private preferences file named
 * credentials, keyed by the account's moduleId; the getters give null when nothing is stored.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * User name and password of each forum account, kept in SharedPreferences; null clears a value.
 */
public final class CredentialStore {
	private final SharedPreferences prefs;

	public CredentialStore(Context context) {
		prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumAccount account) {
		// Module 1 uses the keys username_1 and password_1, so accounts of different modules never
		// overwrite each other.
		return prefs.getString("username_" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account) {
		return prefs.getString("password_" + account.moduleId, null);
	}

	public void setUsername(ForumAccount account, String username) {
		prefs.edit().putString("username_" + account.moduleId, username).apply();
	}

	public void setPassword(ForumAccount account, String password) {
		prefs.edit().putString("password_" + account.moduleId, password).apply();
	}
}
