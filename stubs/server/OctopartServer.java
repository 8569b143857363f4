/*
 * Stand-in for the Octopart API v2: parts/search and parts/get over the small catalog in
 * octopart_catalog.json beside this file, and a placeholder image (part.png) for every image
 * that the catalog names. "{server}" in the catalog stands for this server's address.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the catalog once with url substituted, then starts serving. Search matches q
 * case-insensitively and counts every hit even past limit. Get compares uid as text. JSON errors
 * become an IOException, and a missing part gets a 404.
 */
public class OctopartServer extends StubServer {

	private static final Path HERE = Paths.get("stubs", "server");
	private final JSONArray catalog;

	public OctopartServer() throws IOException, JSONException {
		catalog = new JSONArray(Files.readString(HERE.resolve("octopart_catalog.json")).replace("{server}", url));
		server.createContext("/api/v2/parts/search", exchange -> answer(exchange, () -> search(fields(exchange.getRequestURI().getRawQuery()))));
		server.createContext("/api/v2/parts/get", exchange -> answer(exchange, () -> get(fields(exchange.getRequestURI().getRawQuery()))));
		server.createContext("/img/", exchange -> reply(exchange, 200, "image/png", Files.readAllBytes(HERE.resolve("part.png"))));
		server.start();
	}

	/** The parts whose mpn or short description hold q: "hits" counts them all, "results" holds up to limit. */
	private JSONObject search(Map<String, String> query) throws JSONException {
		String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
		int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
		JSONArray results = new JSONArray();
		int hits = 0;
		for (int i = 0; i < catalog.length(); i++) {
			JSONObject part = catalog.getJSONObject(i);
			if (!part.getString("mpn").toLowerCase(Locale.ROOT).contains(q)
					&& !part.getString("short_description").toLowerCase(Locale.ROOT).contains(q))
				continue;
			if (hits++ < limit) {
				JSONObject item = new JSONObject(part.toString());
				if ("1".equals(query.get("optimize.hide_specs")))
					item.remove("specs");
				if ("1".equals(query.get("optimize.hide_datasheets")))
					item.remove("datasheets");
				results.put(new JSONObject().put("item", item));
			}
		}
		return new JSONObject().put("hits", hits).put("results", results);
	}

	/** The part with the given uid, or null when there is none. */
	private JSONObject get(Map<String, String> query) throws JSONException {
		for (int i = 0; i < catalog.length(); i++)
			if (String.valueOf(catalog.getJSONObject(i).getLong("uid")).equals(query.get("uid")))
				return catalog.getJSONObject(i);
		return null;
	}

	private interface Answer {
		JSONObject get() throws JSONException;
	}

	private static void answer(HttpExchange exchange, Answer answer) throws IOException {
		JSONObject json;
		try {
			json = answer.get();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (json == null)
			reply(exchange, 404, "application/json", "{\"message\": \"not found\"}");
		else
			reply(exchange, 200, "application/json", json.toString());
	}
}
