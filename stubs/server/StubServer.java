/*
 * Base of the stand-in servers: an HTTP server on a free port of this machine, with the form and
 * query reading and the replies that they share.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds a port the system picks on the loopback address, and subclasses register contexts and then
 * start the server. When a query repeats a name, the later value wins, and a pair without "="
 * reads as empty.
 */
public abstract class StubServer {

	protected final HttpServer server;
	/** Where the server answers, such as http://127.0.0.1:40123. */
	public final String url;

	protected StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The fields of a query string or of a url-encoded form. */
	protected static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty())
			for (String pair : encoded.split("&")) {
				String[] nameAndValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
						nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
			}
		return fields;
	}

	protected static Map<String, String> form(HttpExchange exchange) throws IOException {
		return fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	protected static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	protected static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		reply(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
