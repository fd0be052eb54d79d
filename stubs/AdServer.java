/*
 * A stand-in for the SDK's ad server, which can't be had. It answers each request of the SDK
 * (a form POSTed to "/" with a requestType field) with the JSON kept under that requestType in
 * addata.json beside it, prints each record that the SDK reports (requestType 1 to 6: start,
 * show, click, download, install, uninstall), serves the entries' images (/img/<name>.png, solid
 * colours drawn here), one small APK file (/app.apk, resumed from a "bytes=N-" Range) and a plain
 * page for any other path (the entries' links, and the click and download callbacks, each printed
 * as "callback <path>"). "$BASE" in the data becomes http://<the request's Host>.
 *
 * Run from the project root with JDK 17, nothing to build:  java stubs/AdServer.java [port]
 * (port 8787 by default, where the string resource dm_server_url points). Try it:
 *   curl -d requestType=findmain http://127.0.0.1:8787/
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AdServer {
	static final String[] RECORDS = { "start", "show", "click", "download", "install", "uninstall" };
	static final byte[] APK = new byte[32 * 1024];
	static Path data = Path.of("stubs/addata.json");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
		if (!Files.exists(data)) {
			data = Path.of("addata.json");
		}
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) (i * 31 + i / 256);
		}
		CRC32 crc = new CRC32();
		crc.update(APK);
		System.setProperty("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", AdServer::answer);
		server.createContext("/img/", AdServer::image);
		server.createContext("/app.apk", AdServer::apk);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("AdServer on port " + port + " answering from " + data + "; app.apk: "
				+ APK.length + " bytes, crc32 " + crc.getValue());
	}

	static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.equals("/")) {
			System.out.println("callback " + path);
			send(ex, 200, "text/html; charset=utf-8", ("<html><body><h2>示例页面</h2><p>" + path
					+ "</p></body></html>").getBytes(UTF_8));
			return;
		}
		Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
		form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		String type = form.getOrDefault("requestType", "");
		String body = "{}";
		if (type.matches("[1-6]")) {
			form.remove("requestType");
			System.out.println("record " + type + " " + RECORDS[type.charAt(0) - '1'] + " " + new TreeMap<>(form));
		} else {
			String host = ex.getRequestHeaders().getFirst("Host");
			body = entries().getOrDefault(type, "{}").replace("$BASE",
					"http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()));
			System.out.println("answer " + type + ": " + body.length() + " chars");
		}
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(UTF_8));
	}

	/** A solid colour per name; "full..." images are portrait, "pic..." ones wide. */
	static void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(5);
		int w = name.startsWith("full") ? 360 : name.startsWith("pic") ? 600 : 128;
		int h = name.startsWith("full") ? 640 : name.startsWith("pic") ? 300 : 128;
		int[] px = new int[w * h];
		Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.9f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	static void apk(HttpExchange ex) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
		}
		send(ex, range == null ? 200 : 206, "application/vnd.android.package-archive", Arrays.copyOfRange(APK, from, APK.length));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return map;
	}

	/** The data file's top-level object: each key with the JSON text of its value. */
	static Map<String, String> entries() throws IOException {
		String s = Files.readString(data);
		Map<String, String> map = new HashMap<>();
		for (int i = s.indexOf('{') + 1, k; (k = s.indexOf('"', i)) >= 0;) {
			int ke = s.indexOf('"', k + 1);
			int v = s.indexOf(':', ke) + 1;
			i = end(s, v);
			map.put(s.substring(k + 1, ke), s.substring(v, i).trim());
		}
		return map;
	}

	/** The index just past the JSON value that starts at i (or at its closing bracket or comma). */
	static int end(String s, int i) {
		int depth = 0;
		boolean inString = false;
		for (; i < s.length(); i++) {
			char c = s.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
					if (depth == 0) {
						return i + 1;
					}
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				if (depth-- == 0) {
					return i;
				} else if (depth == 0) {
					return i + 1;
				}
			} else if (c == ',' && depth == 0) {
				return i;
			}
		}
		return i;
	}
}
