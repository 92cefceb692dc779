/*
 * Stand-in for the forum server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's ForumSessionManager from its own data file (stubs/server/forum-data.json).
 * Calls are form POSTs; answers are JSON {success, message, data}. Sign-in checks the password and
 * issues a token, sign-out ends it, user info comes from the member, statistics are counted from the
 * data (guests online can't be known, so that figure is left out).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {
	/** The forum's data, read from the file; changes show in later answers. */
	public final JSONObject data;
	public final String url;
	/** How many calls the server has answered. */
	public int requests;
	private final HttpServer http;
	private final Map<String, JSONObject> sessions = new HashMap<>();

	public ForumServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/forum-data.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		requests++;
		String answer;
		try {
			answer = answer(exchange.getRequestURI().getPath().substring(1), params).toString();
		} catch (JSONException ex) {
			answer = "{\"success\":false,\"message\":" + JSONObject.quote(ex.getMessage()) + "}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String call, Map<String, String> params) throws JSONException {
		JSONObject forum = data.getJSONObject("forum");
		JSONArray members = data.getJSONArray("members");
		if (call.equals("sign-in")) {
			for (int i = 0; i < members.length(); i++) {
				JSONObject member = members.getJSONObject(i);
				if (member.getString("name").equals(params.get("user")) && member.getString("password").equals(params.get("password"))) {
					String token = UUID.randomUUID().toString();
					sessions.put(token, member);
					return ok(new JSONObject().put("token", token));
				}
			}
			return error("Wrong user name or password");
		}
		if (!String.valueOf(forum.getLong("id")).equals(params.get("module"))) {
			return error("No forum " + params.get("module"));
		}
		JSONObject member = sessions.get(params.get("token"));
		switch (call) {
		case "forum":
			return ok(forum);
		case "user":
			return member == null ? error("Not signed in")
					: ok(new JSONObject().put("id", member.getLong("id")).put("name", member.getString("name")).put("avatarUrl", member.optString("avatarUrl")));
		case "sign-out":
			return sessions.remove(params.get("token")) == null ? error("Not signed in") : ok(null);
		case "statistics":
			JSONArray threads = data.getJSONArray("threads");
			Set<Long> authors = new HashSet<>();
			int posts = 0;
			for (int i = 0; i < threads.length(); i++) {
				JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
				posts += threadPosts.length();
				for (int j = 0; j < threadPosts.length(); j++) {
					authors.add(threadPosts.getJSONObject(j).getLong("author"));
				}
			}
			return ok(new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
					.put("totalMembers", members.length()).put("activeMembers", authors.size())
					.put("totalOnline", new HashSet<>(sessions.values()).size()));
		default:
			return error("Unknown call " + call);
		}
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("success", true).put("data", data);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("success", false).put("message", message);
	}
}
