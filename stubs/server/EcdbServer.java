/*
 * Stand-in for the ecDB site: login.php hands out a PHPSESSID, login-exec.php logs an account in
 * under a new one, add.php keeps a part for the session's account and index.php lists that
 * account's parts. The accounts (login to password) are given when it starts.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EcdbServer extends StubServer {

	/** The parts added, each as the fields that add.php was sent, per account. */
	public final Map<String, List<Map<String, String>>> parts = new ConcurrentHashMap<String, List<Map<String, String>>>();
	/** PHPSESSID to the account logged in under it, "" for none. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public EcdbServer(Map<String, String> accounts) throws IOException {
		server.createContext("/login.php", exchange -> {
			startSession(exchange, "");
			reply(exchange, 200, "text/html", "<html><body><form action=\"login-exec.php\" method=\"post\"></form></body></html>");
		});
		server.createContext("/login-exec.php", exchange -> {
			Map<String, String> form = form(exchange);
			String login = form.getOrDefault("login", "");
			boolean right = accounts.containsKey(login) && accounts.get(login).equals(form.get("password"));
			if (right)
				startSession(exchange, login);
			reply(exchange, 200, "text/html", right ? "<html><body>Welcome</body></html>" : "<html><body>Login failed</body></html>");
		});
		server.createContext("/add.php", exchange -> {
			String account = account(exchange);
			if (account.isEmpty()) {
				reply(exchange, 403, "text/html", "<html><body>Log in first</body></html>");
				return;
			}
			parts.computeIfAbsent(account, a -> new CopyOnWriteArrayList<Map<String, String>>()).add(form(exchange));
			reply(exchange, 200, "text/html", "<html><body>Part added</body></html>");
		});
		server.createContext("/index.php", exchange -> {
			String account = account(exchange);
			if (account.isEmpty()) {
				reply(exchange, 403, "text/html", "<html><body>Log in first</body></html>");
				return;
			}
			StringBuilder page = new StringBuilder("<html><body><div id=\"content\"><table><thead><tr><th></th><th>Name</th>"
					+ "<th>Category</th><th>Manufacturer</th><th>Package</th><th>Pins</th><th>Image</th><th>Datasheet</th>"
					+ "<th>SMD</th><th>Price</th><th>Quantity</th><th>Comment</th></tr></thead><tbody>");
			for (Map<String, String> part : parts.getOrDefault(account, List.of()))
				page.append("<tr><td></td><td><a href=\"edit.php\">").append(cell(part, "name"))
						.append("</a></td><td>").append(cell(part, "category"))
						.append("</td><td>").append(cell(part, "manufacturer"))
						.append("</td><td>").append(cell(part, "package"))
						.append("</td><td>").append(cell(part, "pins"))
						.append("</td><td><a href=\"").append(cell(part, "url1")).append("\">Image</a>")
						.append("</td><td><a href=\"").append(cell(part, "datasheet")).append("\">Datasheet</a>")
						.append("</td><td>").append(cell(part, "smd"))
						.append("</td><td>").append(cell(part, "price"))
						.append("</td><td>").append(cell(part, "quantity"))
						.append("</td><td><div><span>Comment:</span><span>").append(cell(part, "comment"))
						.append("</span></div></td></tr>");
			reply(exchange, 200, "text/html", page.append("</tbody></table></div></body></html>").toString());
		});
		server.start();
	}

	private void startSession(HttpExchange exchange, String account) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, account);
		exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; path=/");
	}

	/** The account logged in under the request's PHPSESSID, "" for none. */
	private String account(HttpExchange exchange) {
		for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : cookies.split(";\\s*"))
				if (cookie.startsWith("PHPSESSID="))
					return sessions.getOrDefault(cookie.substring("PHPSESSID=".length()), "");
		return "";
	}

	/** A field as the page shows it: escaped, and "-" when empty. */
	private static String cell(Map<String, String> part, String field) {
		String value = part.getOrDefault(field, "");
		return value.isEmpty() ? "-" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
