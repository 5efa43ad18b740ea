// Stand-in for the upgrade server (upgrade-service.example, which can't be reached here): serves on
// 127.0.0.1, at any path, the upgrade XML (<obsolete .../> entries) that a run or test hands it.
// Point the launcher at it with UPGRADE_URL=getUrl() in the .gludebug file.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpgradeServer {
	private final HttpServer mServer;
	private volatile String mXml;

	public UpgradeServer(String xml) throws IOException {
		mXml = xml;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = mXml.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	public void setXml(String xml) {
		mXml = xml;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/ForcedUpgrade/upgrade.xml";
	}

	public void stop() {
		mServer.stop(0);
	}
}
