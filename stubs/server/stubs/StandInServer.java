// Stand-in for the servers the two apps reach and that can't be had here: SmsDonate's SMS billing
// server (answers from billing.txt, in Cp1251), its licence server (always refuses) and the QW ad
// API (render and logAction). It listens on this machine and the JVM's http.proxyHost and
// http.proxyPort point every fixed host of the code at it, so it answers by path.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements HttpHandler {

	/** the URI of every request, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String[]> billing = new ArrayList<String[]>();
	private final HttpServer server;
	private int nextAdId = 1;

	private StandInServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("/billing.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;)
			if (!line.startsWith("#"))
				billing.add(line.split("\\|"));
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Starts the server and points the JVM's http proxy at it.
	 */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	/**
	 * Stops answering; the proxy setting stays, so requests then fail as with a server that is down.
	 */
	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestURI().toString());
		Map<String, String> params = parse(query);
		String body;
		String charset = "UTF-8";
		if (path.endsWith("/ajax.html")) {
			body = billing(params);
			charset = "Cp1251";
		} else if (path.endsWith("/verify.py")) {
			body = "unlicensed";
		} else if (path.endsWith("/logAction")) {
			body = "OK";
		} else if (path.endsWith("/render")) {
			body = render(params);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// Countries; a country's operators; an operator's prices; or the SMS number||code||price
	private String billing(Map<String, String> p) {
		String country = p.get("country"), operator = p.get("operator"), amount = p.get("amount");
		StringBuilder sb = new StringBuilder();
		for (String[] r : billing) {
			String item = null;
			if (country == null && r[0].equals("country"))
				item = r[1] + "|" + r[2];
			else if (country != null && operator == null && r[0].equals("operator") && r[1].equals(country))
				item = r[2] + "|" + r[3];
			else if (operator != null && amount == null && r[0].equals("price") && r[1].equals(country) && r[2].equals(operator))
				item = r[3] + "|" + r[4];
			else if (amount != null && r[0].equals("sms") && r[1].equals(country) && r[2].equals(operator) && r[3].equals(amount))
				return r[4] + "||" + r[5] + "||" + r[6];
			if (item != null)
				sb.append(sb.length() == 0 ? "" : "||").append(item);
		}
		return sb.toString();
	}

	// Ads of the asked media types: mt=b,t gives one of each, mt=bs:2,i:3&size=5 a batch of that
	// many; no media type gives a failure
	private synchronized String render(Map<String, String> p) {
		String mt = p.get("mt");
		if (mt == null || mt.length() == 0)
			return "<adresponse><status code=\"failure\"><error code=\"no_media_type\">No media type asked</error></status></adresponse>";
		boolean batch = p.containsKey("batch");
		int size = batch ? Integer.parseInt(p.get("size")) : Integer.MAX_VALUE;
		StringBuilder sb = new StringBuilder("<adresponse" + (batch ? " batchid=\"batch" + nextAdId + "\"" : "") + "><status code=\"success\"/>");
		int n = 0;
		for (String type : mt.split(",")) {
			String[] code = type.split(":");
			int count = code.length > 1 ? Integer.parseInt(code[1]) : 1;
			for (int i = 0; i < count && n < size; i++, n++)
				sb.append(ad(code[0]));
		}
		return sb.append("</adresponse>").toString();
	}

	private String ad(String code) {
		String type = code.equals("t") ? "text" : code.equals("i") ? "interstitial" : code.equals("sa") ? "expandablebanner" : "banner";
		int id = nextAdId++;
		StringBuilder sb = new StringBuilder("<ad id=\"" + id + "\" type=\"" + type + "\" impressions=\"2\" expires=\"3600\">");
		if (!type.equals("text"))
			sb.append("<image url=\"http://ads.example/img/" + id + ".png\" width=\"320\" height=\"50\" alt=\"Ad " + id + "\"/>");
		if (!type.equals("banner"))
			sb.append("<text headline=\"Ad " + id + "\">A " + type + " ad</text>");
		return sb.append("<click url=\"http://ads.example/click?id=" + id + "\"/></ad>").toString();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}
}
