/*
 * Stand-in for the game's server (conflict-series.com: /versions/*.txt, /HOF/hof_update.php,
 * /HOF/hof_download.php) and the report server (reports.example: /RIB.php, /bugreport.php), for
 * runs on this machine, where neither can be had. The app's URLs stay as they are: the JVM is
 * pointed here with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so requests come in as proxy
 * requests ("GET http://host/path HTTP/1.1") and are answered by path, whatever the host.
 * It keeps what it is sent and answers from that; nothing is canned:
 *   PUT or POST /any/other/path    stores the body; a later GET of that path answers it (else 404)
 *   /HOF/hof_update.php            keeps the score entry from the query (answers "ok", or "error"
 *                                  when a number field is missing or TR is not 13254+TC+VP+ES)
 *   /HOF/hof_download.php          kept entries with id > lupvm, oldest first, at most DLMX, one a
 *                                  line: |TC|VP|ES|SR|VPL|PVM|UN|VA|FP|PT|id| padded past 40 chars
 *   /RIB.php, /bugreport.php       answer "ok"
 *   GET /stub/received/PATH        every request to the .php PATH so far, one a line: its query
 *                                  and/or its form body (joined by '&'), as sent
 * Standalone: java stubs/StubServer.java [port]   (default 8089; binds 127.0.0.1 only)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
	public static final String UPDATE = "/HOF/hof_update.php", DOWNLOAD = "/HOF/hof_download.php";
	public static final String RIB = "/RIB.php", BUGREPORT = "/bugreport.php";
	private static final String RECEIVED = "/stub/received";
	// numeric fields of a score entry, in the order hof_download gives them (PVM and UN go after VPL)
	private static final String[] NUMS = {"TC", "VP", "ES", "SR", "VPL", "VA", "FP", "PT"};

	private final HttpServer server;
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final Map<String, List<String>> received = new LinkedHashMap<>();
	private final List<Map<String, String>> hof = new ArrayList<>(); // entry i has id i+1

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a stand-in on 127.0.0.1:port (0 takes a free port; see port()). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Same as a PUT of content to path: a later GET of path answers it. */
	public synchronized void put(String path, String content) {
		files.put(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/** What the .php path was sent so far, one string a request (query and/or form body, as sent). */
	public synchronized List<String> received(String path) {
		return new ArrayList<>(received.getOrDefault(path, List.of()));
	}

	/** Splits "a=1&b=x%20y" into its decoded fields (last one wins). */
	public static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			// Only the path is read, never the Host, so requests meant for the game server and the
			// report server share one store here, unlike the real servers, which are separate
			// hosts; a PUT to a path on one host is answered by a GET of that path on the other.
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if (path.startsWith(RECEIVED + "/")) {
					StringBuilder sb = new StringBuilder();
					for (String s : received.getOrDefault(path.substring(RECEIVED.length()), List.of())) sb.append(s).append('\n');
					reply(ex, 200, sb.toString());
				} else if (path.endsWith(".php")) {
					String sent = (query == null ? "" : query);
					if (body.length > 0) sent += (sent.isEmpty() ? "" : "&") + new String(body, StandardCharsets.UTF_8);
					received.computeIfAbsent(path, p -> new ArrayList<>()).add(sent);
					Map<String, String> f = form(sent);
					switch (path) {
						case UPDATE: reply(ex, 200, addEntry(f) ? "ok\n" : "error\n"); break;
						case DOWNLOAD: reply(ex, 200, entries(f)); break;
						case RIB: case BUGREPORT: reply(ex, 200, "ok\n"); break;
						default: reply(ex, 404, "no such script\n");
					}
				} else if (method.equals("PUT") || method.equals("POST")) {
					files.put(path, body);
					reply(ex, 200, "stored\n");
				} else if (files.containsKey(path)) {
					reply(ex, 200, files.get(path));
				} else {
					reply(ex, 404, "not found\n");
				}
			}
		}
	}

	// keeps one hof_update entry; false (nothing kept) when a number field is missing or TR is off
	private boolean addEntry(Map<String, String> f) {
		try {
			for (String k : NUMS) Integer.parseInt(f.get(k));
			int tc = Integer.parseInt(f.get("TC")), vp = Integer.parseInt(f.get("VP")), es = Integer.parseInt(f.get("ES"));
			if (Integer.parseInt(f.get("TR")) != 13254 + tc + vp + es) return false;
		} catch (NumberFormatException e) { // also a missing field (parseInt(null))
			return false;
		}
		hof.add(f);
		return true;
	}

	// the entries past lupvm, at most DLMX, in UpdateHOF's download line format
	private String entries(Map<String, String> f) {
		int after = intOr(f.get("lupvm"), 0), max = intOr(f.get("DLMX"), Integer.MAX_VALUE);
		StringBuilder sb = new StringBuilder();
		for (int id = Math.max(after, 0) + 1, n = 0; id <= hof.size() && n < max; id++) {
			Map<String, String> e = hof.get(id - 1);
			if (f.containsKey("GI") && e.containsKey("GI") && !f.get("GI").equals(e.get("GI"))) continue;
			String line = "|" + e.get("TC") + "|" + e.get("VP") + "|" + e.get("ES") + "|" + e.get("SR") + "|" + e.get("VPL")
					+ "|" + text(e.get("PVM")) + "|" + text(e.get("UN")) + "|" + e.get("VA") + "|" + e.get("FP") + "|" + e.get("PT")
					+ "|" + id + "|";
			// UpdateHOF skips lines of 40 chars or fewer; the spaces after the last '|' are not read
			sb.append(String.format("%-41s", line)).append('\n');
			n++;
		}
		return sb.toString();
	}

	// a text field as a line can carry it: no field separator, no line break
	private static String text(String s) {
		return s == null ? "" : s.replaceAll("[|\r\n]", " ");
	}

	private static int intOr(String s, int or) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return or;
		}
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		reply(ex, code, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("StubServer listening on 127.0.0.1:" + s.port());
	}
}
