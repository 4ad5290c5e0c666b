/*
 * Stand-in for the Last.fm web service and submission server, for trying
 * the program on a machine without internet. Not part of the program's build.
 *
 * Run: java stubs/lastfm/LastFmServer.java PORT TABLE
 * and start the program with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * TABLE lines: "Alpha Band=Beta Crew,Gamma Trio" (similar artists) and
 * "Alpha Band/toptracks=Song One,Song Two" (top tracks); # starts a comment.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;

@SuppressWarnings("unchecked")
public final class LastFmServer {
	static final Map table = new HashMap();
	static int port;

	public static void main(String[] args) throws Exception {
		port = Integer.parseInt(args[0]);
		Iterator it = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8).iterator();
		while (it.hasNext()) {
			String line = ((String) it.next()).trim();
			int eq = line.indexOf('=');
			if (line.length() == 0 || line.startsWith("#") || eq < 0) continue;
			List values = new ArrayList();
			String[] parts = line.substring(eq + 1).split(",");
			for (int i = 0; i < parts.length; i++)
				if (parts[i].trim().length() > 0) values.add(parts[i].trim());
			table.put(line.substring(0, eq).trim().toLowerCase(), values);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try { serve(ex); } finally { ex.close(); }
			}
		});
		server.start();
		System.out.println("Listening on 127.0.0.1:" + port);
		System.out.flush();
	}

	static void serve(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		System.out.println(ex.getRequestMethod() + " " + path);
		System.out.flush();
		// Any request whose query holds hs=true gets an UPTODATE reply with a random challenge,
		// whatever user and password are sent; the real Audioscrobbler handshake checks them and
		// can answer BADUSER.
		if (("&" + query + "&").indexOf("&hs=true&") >= 0) {
			byte[] b = new byte[16];
			new SecureRandom().nextBytes(b);
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < b.length; i++) hex.append(String.format("%02x", b[i] & 0xff));
			send(ex, 200, "text/plain", "UPTODATE\n" + hex + "\nhttp://127.0.0.1:" + port + "/submit\n");
		} else if (path.equals("/submit") && ex.getRequestMethod().equals("POST")) {
			// Every POST to /submit is printed and answered OK without checking the session or
			// challenge response; the real submission server can reject such a request instead.
			submit(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			send(ex, 200, "text/plain", "OK\n");
		} else if (path.startsWith("/1.0/artist/") && path.endsWith("/similar.xml")) {
			String artist = decode(path.substring(12, path.length() - 12));
			send(ex, 200, "text/xml", xml("similarartists", "artist", artist, artist));
		} else if (path.startsWith("/1.0/artist/") && path.endsWith("/toptracks.xml")) {
			String artist = decode(path.substring(12, path.length() - 14));
			send(ex, 200, "text/xml", xml("mostknowntracks", "track", artist, artist + "/toptracks"));
		} else {
			send(ex, 404, "text/plain", "Not found\n");
		}
	}

	static void submit(String body) {
		String user = "";
		Map entries = new TreeMap();
		String[] pairs = body.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq < 0) continue;
			String key = URLDecoder.decode(pairs[i].substring(0, eq), StandardCharsets.UTF_8);
			String value = URLDecoder.decode(pairs[i].substring(eq + 1), StandardCharsets.UTF_8);
			int br = key.indexOf('[');
			if (key.equals("u")) user = value;
			if (br < 0 || !key.endsWith("]")) continue;
			Integer index = Integer.valueOf(key.substring(br + 1, key.length() - 1));
			Map entry = (Map) entries.get(index);
			if (entry == null) entries.put(index, entry = new HashMap());
			entry.put(key.substring(0, br), value);
		}
		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			Map e = (Map) it.next();
			System.out.println("SUBMISSION user=" + user + " artist=" + get(e, "a") + " title=" + get(e, "t")
				+ " album=" + get(e, "b") + " length=" + get(e, "l") + " time=" + get(e, "i"));
		}
		System.out.flush();
	}

	static String get(Map m, String key) {
		return m.containsKey(key) ? (String) m.get(key) : "";
	}

	static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	static String xml(String root, String child, String artist, String key) {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<" + root + " artist=\"" + escape(artist) + "\">\n");
		List names = (List) table.get(key.toLowerCase());
		for (int i = 0; names != null && i < names.size(); i++)
			sb.append("<" + child + "><name>" + escape((String) names.get(i)) + "</name></" + child + ">\n");
		return sb.append("</" + root + ">\n").toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}
}
