// Stand-in for the ad servers that the AdMarvel and Google SDK stand-ins ask (AdMarvelView,
// GoogleAdView), run on 127.0.0.1 by the tests; the settings "admarvel.server" and
// "google.ads.server" point the stand-ins at getUrl(). It serves the ads put into it:
// GET /admarvel?site_id=... answers a site's Google ad as
// <ad type="sdkcall" network="google" pubid="..." .../> (its parameters as attributes), or
// <ad type="error" code="205"/> for a site without an ad; GET /google?client=... answers 200 with the
// text of the client's ad, or 204 when the client has none.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdMarvelAdServer {
	private final HttpServer server;
	private final Map<String, Map<String, String>> siteAds = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, String> googleAds = new ConcurrentHashMap<String, String>();

	public AdMarvelAdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/admarvel", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> ad = siteAds.get(String.valueOf(query(exchange).get("site_id")));
				StringBuilder xml = new StringBuilder("<ad type=\"");
				if (ad == null) {
					xml.append("error\" code=\"205\"");
				} else {
					xml.append("sdkcall\" network=\"google\"");
					for (Map.Entry<String, String> attribute : ad.entrySet()) {
						xml.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue()
								.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
					}
				}
				answer(exchange, 200, xml.append("/>").toString());
			}
		});
		server.createContext("/google", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String ad = googleAds.get(String.valueOf(query(exchange).get("client")));
				answer(exchange, ad != null ? 200 : 204, ad);
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The site's ad is a Google ad with these parameters (pubid, channelid, companyname, ...). */
	public void putSiteAd(String siteId, Map<String, String> googleParameters) {
		siteAds.put(siteId, googleParameters);
	}

	public void putGoogleAd(String clientId, String text) {
		googleAds.put(clientId, text);
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return parameters;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
