// Stand-in for the game's login-verification server (Client_Url), which is outside this project.
// It holds no accounts: a non-empty sid is valid, and the account id is derived from it.
// Run it alone with `java gameserver.LoginServer PORT`, or start it in-process with start(0).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LoginServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("login server on http://localhost:" + server.getAddress().getPort());
	}

	/** Serves /get_sid and /check_token on this machine; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/get_sid", exchange -> {
			String sid = sid(exchange);
			answer(exchange, sid.isEmpty() ? "{\"valid\":\"false\"}"
					: "{\"valid\":\"true\",\"data\":{\"creator\":\"stand-in\",\"accountId\":\"acc"
							+ Integer.toHexString(sid.hashCode()) + "\"}}");
		});
		server.createContext("/check_token", exchange -> answer(exchange,
				"{\"valid\":\"" + !sid(exchange).isEmpty() + "\"}"));
		server.start();
		return server;
	}

	/** The form field "sid" of a POST body, "" when absent. */
	private static String sid(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.startsWith("sid="))
				return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
		}
		return "";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
