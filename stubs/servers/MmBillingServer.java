// Stand-in for the billing server of the mm.vending SDK (/taac and /trust), which can't be had
// here. It serves HTTP on 127.0.0.1 at a free port; point NetworkUtil.serverUrl at url(). It
// keeps every request body it gets. /taac, the copyright declaration service, always refuses
// (403). /trust answers by MsgType: an auth request opens a pay session (ReturnCode 2, a session
// id, and a captcha whose answer is the number of bars in its picture; the pay password is asked
// for when one is set); a subscribe request is checked against its session, captcha answer and
// password, and then answered unpaid (18) unless a test's own setReply call sets another code; a
// query and an unsubscribe are answered not found (2) unless setReply sets another code. A paid
// reply (0) to a subscribe or a query carries a licence for the pay code, app id and IMSI hash
// asked about, but this server holds no signing key: its SignatureValue is empty, so no licence it
// makes passes the SDK's check.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MmBillingServer {
    private final HttpServer server;
    private final Random random = new Random();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Captcha answer by session id. */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private volatile String payPassword;
    private volatile String reply;
    private volatile String lastAnswer;
    private volatile String payCode;
    private volatile String appId;

    public MmBillingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                String path = exchange.getRequestURI().getPath();
                requests.add(path + " " + body);
                String answer = "/trust".equals(path) ? trust(body) : null;
                byte[] out = (answer == null ? "refused" : answer).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(answer == null ? 403 : 200, out.length);
                OutputStream stream = exchange.getResponseBody();
                stream.write(out);
                stream.close();
            }
        });
        server.start();
    }

    private String trust(String body) throws IOException {
        String type = field(body, "MsgType");
        String session = field(body, "SessionID");
        if (field(body, "PayCode") != null) {
            payCode = field(body, "PayCode");
            appId = field(body, "AppID");
        }
        if ("Trusted2AuthReq".equals(type)) {
            session = Long.toHexString(random.nextLong());
            return "<Trusted2AuthResp><ReturnCode>2</ReturnCode><SessionID>" + session + "</SessionID>"
                    + "<CheckCode>1</CheckCode><NeedPassword>" + (payPassword != null ? 1 : 0) + "</NeedPassword>"
                    + "<DynamicQuestion>" + Integer.toHexString(random.nextInt()) + "</DynamicQuestion>"
                    + captcha(session, "Picture") + "</Trusted2AuthResp>";
        }
        String code;
        if (!"Trusted2SubscribeReq".equals(type)) {
            code = reply != null ? reply : "2";
        } else if (!answers.containsKey(session)) {
            code = "11";
        } else if (!answers.get(session).equals(field(body, "CheckAnswer"))) {
            // A wrong answer gets a new captcha, its picture in CheckCode.
            return "<Trusted2SubscribeResp><ReturnCode>1</ReturnCode>" + captcha(session, "CheckCode")
                    + "</Trusted2SubscribeResp>";
        } else if (payPassword != null && !payPassword.equals(field(body, "PayPwd"))) {
            code = "36";
        } else {
            code = reply != null ? reply : "18";
        }
        String licence = "0".equals(code) && !"Trusted2UnSubsReq".equals(type) ? licence(field(body, "imsi")) : "";
        return "<" + type + "Resp><ReturnCode>" + code + "</ReturnCode>" + licence + "</" + type + "Resp>";
    }

    /** An order id and a licence valid for a day, unsigned (see the top of this file). */
    private String licence(String imsi) throws IOException {
        long now = System.currentTimeMillis();
        String body = "<Signature_content><PayCode>" + payCode + "</PayCode><AppID>" + appId + "</AppID><imsi>" + imsi
                + "</imsi><NotBefore>" + now + "</NotBefore><NotAfter>" + (now + 86400000L)
                + "</NotAfter></Signature_content><SignatureValue></SignatureValue>";
        return "<OrderID>" + Long.toHexString(random.nextLong()) + "</OrderID><MM_User_Authorization>"
                + Base64.getEncoder().encodeToString(body.getBytes("UTF-8")) + "</MM_User_Authorization>";
    }

    /** A new captcha for the session: a CheckID and, in the named tag, a PNG of 1 to 9 bars. */
    private String captcha(String session, String pictureTag) throws IOException {
        int bars = 1 + random.nextInt(9);
        BufferedImage image = new BufferedImage(20 * bars + 20, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), 40);
        g.setColor(Color.BLUE);
        for (int i = 0; i < bars; i++) {
            g.fillRect(12 + 20 * i, 6, 8, 28);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        lastAnswer = String.valueOf(bars);
        answers.put(session, lastAnswer);
        return "<CheckID>" + Integer.toHexString(random.nextInt()) + "</CheckID><" + pictureTag + ">"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "</" + pictureTag + ">";
    }

    private static String field(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** http://127.0.0.1:port, the value for NetworkUtil.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The pay password of the account; auth replies ask for it once it is set. */
    public void setPayPassword(String password) {
        payPassword = password;
    }

    /** The ReturnCode for subscribe (after its checks), query and unsubscribe requests. */
    public void setReply(String returnCode) {
        reply = returnCode;
    }

    /** The answer to the latest captcha. */
    public String getAnswer() {
        return lastAnswer;
    }

    /** "path body" of each request so far, oldest first. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
