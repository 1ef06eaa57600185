/*
 * Stand-in for the SDK's servers (static., cdn., api. and dev-api.offers-sdk.example), an ad
 * service that is not rebuilt here. It answers on 127.0.0.1:443 over https what the SDK asks: the
 * config, translations, art files, offers, points, the Support, Terms and Privacy pages and the
 * offers' click links, from the files in data/ and art/ beside it. Error and closed-popup reports
 * are printed, and GET /reports lists those received so far.
 *
 * Run: java stubs/StandInServer.java stubs
 * The SDK reaches it through a JVM hosts file (stubs/hosts) and a trust store holding its
 * certificate (stubs/stand-in.p12); see README.md.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	private static Path sDir;
	private static final List<String> sReports = new CopyOnWriteArrayList<String>();
	private static final Map<String, Integer> sPointsRequests = new HashMap<String, Integer>();

	public static void main(String[] args) throws Exception {
		sDir = Paths.get(args.length > 0 ? args[0] : "stubs");
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(sDir.resolve("stand-in.p12").toFile())) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StandInServer::handle);
		server.start();
		System.out.println("[stand-in] listening on https://127.0.0.1:443");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			route(exchange, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", "stand-in error");
		}
	}

	private static void route(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
		String rawRequest = exchange.getRequestURI().toString();
		if (path.matches("/SDK/Android/[^/]+/android_config_(live|staging)\\.php")) {
			Path appConfig = data("config-" + safe(query.get("appId")) + ".json");
			sendFile(exchange, Files.exists(appConfig) ? appConfig : data("config.json"), "application/json");
		} else if (path.startsWith("/SDK/Android/assets/")) {
			sendFile(exchange, sDir.resolve("art").resolve(safe(path.substring(path.lastIndexOf('/') + 1))), "image/png");
		} else if (path.startsWith("/localisation/")) {
			// /localisation/<locale>/<package>/<sdk version>
			sendFile(exchange, data("translations-" + safe(path.split("/")[2]) + ".json"), "application/json");
		} else if (path.equals("/TAS/v1/offers/offerwall")) {
			Path offers = data("offers-" + safe(query.get("appId")) + ".json");
			if (Files.exists(offers)) {
				sendFile(exchange, offers, "application/json");
			} else {
				send(exchange, 200, "application/json", "{\"offers\":[]}");
			}
		} else if (path.equals("/TAS/v1/offers/points")) {
			points(exchange, query.get("appId"), query.get("clientId"));
		} else if (path.equals("/TAS/v1/offers/closedOffer") || path.startsWith("/TAS/v1/report/")) {
			System.out.println("[stand-in] report: " + rawRequest);
			sReports.add(rawRequest);
			send(exchange, 200, "application/json", "{}");
		} else if (path.equals("/reports")) {
			send(exchange, 200, "text/plain", String.join("\n", sReports));
		} else if (path.equals("/click")) {
			String target = properties("clicks.properties").getProperty(String.valueOf(query.get("adId")));
			if (target == null) {
				send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
			} else {
				exchange.getResponseHeaders().add("Location", target);
				send(exchange, 302, "text/html", "");
			}
		} else if (path.equals("/support")) {
			send(exchange, 200, "text/html", "<html><body><h1>Support</h1><p>App " + html(query.get("appId"))
					+ ", client " + html(query.get("clientId")) + "</p></body></html>");
		} else if (path.equals("/terms") || path.equals("/privacy")) {
			String title = path.equals("/terms") ? "Terms of Service" : "Privacy Policy";
			send(exchange, 200, "text/html", "<html><body><h1>" + title + "</h1></body></html>");
		} else {
			send(exchange, 404, "text/plain", "not found");
		}
	}

	/**
	 * points.properties holds "<appId>/<clientId>=<points>[,<points>...]": each request takes the
	 * next value and the last one stays. A client it does not name has -1, no points.
	 */
	private static void points(HttpExchange exchange, String appId, String clientId) throws Exception {
		String secretKey = properties("secrets.properties").getProperty(String.valueOf(appId));
		if (secretKey == null) {
			send(exchange, 404, "application/json", "{\"error\":\"unknown app\"}");
			return;
		}
		String key = appId + "/" + clientId;
		String[] values = properties("points.properties").getProperty(key, "-1").split(",");
		int request;
		synchronized (sPointsRequests) {
			request = sPointsRequests.merge(key, 1, Integer::sum) - 1;
		}
		String points = values[Math.min(request, values.length - 1)].trim();
		String hash = md5(appId + clientId + points + secretKey);
		send(exchange, 200, "application/json", "{\"points\":\"" + points + "\",\"hash\":\"" + hash + "\"}");
	}

	private static Path data(String fileName) {
		return sDir.resolve("data").resolve(fileName);
	}

	private static Properties properties(String fileName) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(data(fileName))) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Keeps a name from the request inside its folder.
	 */
	private static String safe(String name) {
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9_.-]", "_").replace("..", "_");
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static void sendFile(HttpExchange exchange, Path file, String contentType) throws IOException {
		if (Files.isRegularFile(file)) {
			send(exchange, 200, contentType, Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", "not found");
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
