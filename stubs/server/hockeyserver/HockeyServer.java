// Stands in for the app's server, which can't be had: a small working replacement written from
// the app's own callers, with the JDK alone. It listens on 127.0.0.1:8917, where the url_*
// strings of res/values/strings.xml point. The feeds are JSON files of a data folder named at
// start, read on each request: matches.json, live/<TranslationUrl>.json, tables/<league>.json,
// calendar/<league>/<M-D-YYYY>.json and video.json. Users and comments are kept in memory;
// registration and comments come as a form in a POST body, so a password is never in a URL.
//   java stubs/server/hockeyserver/HockeyServer.java stubs/server/sample
package hockeyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HockeyServer {

	public static final int PORT = 8917;

	private final Path data;
	private final HttpServer http;
	/** login to {password, nickname} */
	private final Map<String, String[]> users = new HashMap<>();
	private final List<Comment> comments = new ArrayList<>();

	private static class Comment {
		String event, nickname, text;
		LocalDateTime time;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : "stubs/server/sample"));
		System.out.println("Hockey server stand-in on http://127.0.0.1:" + PORT + "/");
	}

	public static HockeyServer start(Path data) throws IOException {
		return new HockeyServer(data);
	}

	private HockeyServer(Path data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String body;
		if (path.equals("/matches")) {
			body = feed("matches.json", "[]");
		} else if (path.startsWith("/live/")) {
			body = feed("live/" + path.substring(6) + ".json", "[]");
		} else if (path.startsWith("/tables/")) {
			body = feed("tables/" + path.substring(8) + ".json", "{}");
		} else if (path.equals("/calendar")) {
			body = feed("calendar/" + query.get("league") + "/" + query.get("date").replace('/', '-') + ".json", "[]");
		} else if (path.equals("/video")) {
			body = feed("video.json", "{}");
		} else if (path.equals("/register")) {
			body = register(form(exchange));
		} else if (path.equals("/comment")) {
			body = comment(form(exchange));
		} else if (path.equals("/messages")) {
			body = messages(query.get("eventSignature"), query.get("startTime"));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		return parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private String feed(String file, String whenMissing) throws IOException {
		Path path = data.resolve(file);
		return Files.isRegularFile(path) ? Files.readString(path) : whenMissing;
	}

	private synchronized String register(Map<String, String> query) {
		for (String required : new String[] { "name", "surname", "email", "login", "password" }) {
			if (query.getOrDefault(required, "").trim().isEmpty())
				return "1";
		}
		String login = query.get("login");
		if (users.containsKey(login))
			return "2";
		String nickname = query.getOrDefault("nick", "").trim();
		users.put(login, new String[] { query.get("password"), nickname.isEmpty() ? login : nickname });
		return "0";
	}

	private synchronized String comment(Map<String, String> query) {
		String[] user = users.get(query.get("login"));
		if (user == null || !user[0].equals(query.get("password")))
			return "1";
		Comment comment = new Comment();
		comment.event = query.get("eventSignature");
		comment.nickname = user[1];
		comment.text = query.get("text");
		comment.time = LocalDateTime.now();
		comments.add(comment);
		return "0";
	}

	private synchronized String messages(String event, String startTime) {
		LocalDateTime since = LocalDateTime.parse(startTime);
		StringBuilder json = new StringBuilder("[");
		for (Comment comment : comments) {
			if (comment.event.equals(event) && !comment.time.isBefore(since)) {
				if (json.length() > 1)
					json.append(',');
				json.append("{\"Nickname\":").append(quote(comment.nickname))
						.append(",\"Text\":").append(quote(comment.text)).append('}');
			}
		}
		return json.append(']').toString();
	}

	private static String quote(String s) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				quoted.append('\\').append(c);
			else if (c < 0x20)
				quoted.append(String.format("\\u%04x", (int) c));
			else
				quoted.append(c);
		}
		return quoted.append('"').toString();
	}
}
