// Stand-in for the cn.telvebex game billing server, which can't be had here. It serves HTTP on
// 127.0.0.1 at a free port and keeps the query of the last request. Every request is answered
// unpaid (status 402, <response><message>unpaid</message></response>) unless a test's own
// setPaid(true) call allows it; then the answer is status 200 with the message "paid".
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class TelvebexBillingServer {
    private final HttpServer mServer;
    private volatile boolean mPaid = false;
    private volatile String mLastQuery;

    public TelvebexBillingServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mLastQuery = exchange.getRequestURI().getRawQuery();
                String message = mPaid ? "paid" : "unpaid";
                byte[] body = ("<response><message>" + message + "</message></response>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(mPaid ? 200 : 402, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    /** The address of path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** The raw query string of the last request (null when it had none). */
    public String getLastQuery() {
        return mLastQuery;
    }

    public void stop() {
        mServer.stop(0);
    }
}
