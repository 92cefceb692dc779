/*
 * Every request goes through call, which form-encodes name/value pairs, POSTs them to forumUrl
 * plus a path and parses the JSON reply. The response method copies success and message, and each
 * public method parses data only on success. Successful loads also update the module's
 * ForumAccount obtained from getAccount, and startSession stores the token that loadUserInfo and
 * signOut send back. All of these methods do network I/O, so they belong off the UI thread.
 */
package com.wellaren.remote.forum;

import com.wellaren.context.Settings;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Client of the forum server at settings.forumUrl: each call is a form POST answered with JSON
 * {success, message, data}. Holds one account per forum module and the signed-in session.
 */
public class ForumSessionManager {
	/**
	 * One session for the whole manager, shared by all modules; only a successful startSession
	 * sets these fields.
	 */
	public String sessionUser;
	public String sessionToken;
	private final Settings settings;
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

	public ForumSessionManager(Settings settings) {
		this.settings = settings;
	}

	/**
	 * Creates the account on first request and returns that same instance afterwards, so screens
	 * and loads share and mutate one object per module. It is synchronized so the map stays
	 * consistent when called from several threads.
	 */
	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean hasSession() {
		return sessionToken != null;
	}

	/** Loads the forum's flags into the module's account; a refusal leaves them unset. */
	public ForumResponse<ForumInfo> loadForumInfo(long moduleId) throws IOException, JSONException {
		JSONObject answer = call("forum", "module", String.valueOf(moduleId));
		// A reply with success false returns here with the server's message and null data, and
		// leaves the account's forumInfo as it was.
		ForumResponse<ForumInfo> response = response(answer);
		if (response.success) {
			JSONObject data = answer.getJSONObject("data");
			ForumInfo info = new ForumInfo();
			// optString with a null fallback keeps missing flags null, which the ForumAccount
			// checks read as not set.
			info.registerEnabled = data.optString("registerEnabled", null);
			info.guestCanViewPeople = data.optString("guestCanViewPeople", null);
			info.searchEnabled = data.optString("searchEnabled", null);
			info.messagesEnabled = data.optString("messagesEnabled", null);
			info.conversationsEnabled = data.optString("conversationsEnabled", null);
			info.peopleHidden = data.optString("peopleHidden", null);
			response.data = info;
			getAccount(moduleId).forumInfo = info;
		}
		return response;
	}

	/** Signs in; on success the session holds the user name and the token the server issued. */
	public ForumResponse<String> startSession(String username, String password) throws IOException, JSONException {
		JSONObject answer = call("sign-in", "user", username, "password", password);
		ForumResponse<String> response = response(answer);
		if (response.success) {
			// A successful reply without a token throws JSONException before the fields below
			// change, so the previous session stays in place.
			response.data = answer.getJSONObject("data").getString("token");
			sessionUser = username;
			sessionToken = response.data;
		}
		return response;
	}

	/** Loads the session's user into the module's account; a refusal leaves the user unset. */
	public ForumResponse<ForumUser> loadUserInfo(long moduleId) throws IOException, JSONException {
		// Without a session the token is null, which call sends as an empty value.
		JSONObject answer = call("user", "module", String.valueOf(moduleId), "token", sessionToken);
		ForumResponse<ForumUser> response = response(answer);
		if (response.success) {
			JSONObject data = answer.getJSONObject("data");
			ForumUser user = new ForumUser();
			// getLong and getString throw JSONException when id or name is missing; avatarUrl
			// falls back to null.
			user.id = data.getLong("id");
			user.name = data.getString("name");
			user.avatarUrl = data.optString("avatarUrl", null);
			response.data = user;
			getAccount(moduleId).user = user;
		}
		return response;
	}

	/** Ends the session on the server; false when the server refused or could not be reached. */
	public boolean signOut(long moduleId) {
		try {
			// Any failure, including a missing success field, yields false, and the session fields
			// are left as they are.
			return call("sign-out", "module", String.valueOf(moduleId), "token", sessionToken).optBoolean("success");
		} catch (Exception ex) {
			return false;
		}
	}

	public ForumResponse<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject answer = call("statistics", "module", String.valueOf(moduleId));
		ForumResponse<ForumStatistics> response = response(answer);
		if (response.success) {
			JSONObject data = answer.getJSONObject("data");
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = number(data, "totalThreads");
			statistics.totalPosts = number(data, "totalPosts");
			statistics.totalMembers = number(data, "totalMembers");
			statistics.activeMembers = number(data, "activeMembers");
			statistics.totalOnline = number(data, "totalOnline");
			statistics.guestOnline = number(data, "guestOnline");
			response.data = statistics;
		}
		return response;
	}

	private static Long number(JSONObject data, String key) throws JSONException {
		// A key that is present but holds a non-numeric value makes getLong throw JSONException.
		return data.has(key) ? data.getLong(key) : null;
	}

	private static <T> ForumResponse<T> response(JSONObject answer) {
		ForumResponse<T> response = new ForumResponse<T>();
		// optBoolean turns a missing success field into false, so a reply without it counts as a
		// refusal.
		response.success = answer.optBoolean("success");
		response.message = answer.optString("message", null);
		return response;
	}

	/** Posts the name/value pairs to the call's path and returns the server's answer. */
	private JSONObject call(String path, String... params) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		// params alternate name and value, so their count must be even, and only values are
		// URL-encoded as UTF-8. For module 1 and no token the body is module=1&token=.
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(params[i + 1] == null ? "" : URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// The path is appended to forumUrl with nothing between them, so forumUrl must carry its
		// own trailing separator.
		HttpURLConnection connection = (HttpURLConnection) new URL(settings.forumUrl + path).openConnection();
		try {
			// Enabling output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// getInputStream throws IOException for an HTTP error status. The \A delimiter makes
			// next() return the whole body as one token, and an empty body makes it throw
			// NoSuchElementException.
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				return new JSONObject(scanner.useDelimiter("\\A").next());
			}
		} finally {
			// Runs even when reading or parsing fails, releasing the connection.
			connection.disconnect();
		}
	}
}
