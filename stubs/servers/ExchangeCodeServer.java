// Stand-in for the game's exchange-code server (the servlet behind glucn's WebActivity.m_strURL),
// which can't be had here; it runs on 127.0.0.1. It keeps the codes it is given with their goods
// and redeems each once: "OK|code|g1,g2" the first time, "ACTIVATY|code" after that, and
// "NULL|code" for a code it does not know. Point the app at it with the system property
// glucn.exchange.url set to url().
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExchangeCodeServer {
	public static final String PATH = "/ActivityCode/EW2ActivityCode/com.nordanix.servlet.EW2_ActivityCode_Servlet";

	private final HttpServer m_server;
	private final Map<String, String> m_goods = new HashMap<String, String>();
	private final Set<String> m_used = new HashSet<String>();
	private int m_requests = 0;

	public ExchangeCodeServer() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext(PATH, exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String code = "";
			if (query != null && query.startsWith("code=")) {
				code = URLDecoder.decode(query.substring(5), "UTF-8");
			}
			byte[] body = (redeem(code) + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		m_server.start();
	}

	public synchronized void addCode(String code, String goods) {
		m_goods.put(code, goods);
	}

	private synchronized String redeem(String code) {
		m_requests++;
		if (!m_goods.containsKey(code)) {
			return "NULL|" + code;
		}
		if (!m_used.add(code)) {
			return "ACTIVATY|" + code;
		}
		return "OK|" + code + "|" + m_goods.get(code);
	}

	public synchronized int requests() {
		return m_requests;
	}

	public String url() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + PATH + "?code=";
	}

	public void stop() {
		m_server.stop(0);
	}
}
