/*
 * Subclasses supply the verb, the URL and both callbacks, and launch() is the entry point. Each
 * call to launch() starts a new thread that runs request() and then posts one of onSuccess or
 * onFailure to the main looper. The URL is path() plus the encoded arguments, and the parsed root
 * element is matched against RESPONSES.
 */
package cn.telvebex.gamebilling.request;

import android.os.Handler;
import android.os.Looper;

import cn.telvebex.gamebilling.response.ChargePointListResponse;
import cn.telvebex.sdk.resource.ResourceClass;
import cn.telvebex.sdk.response.Response;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An HTTP request sent on its own thread: method() to path() with the arguments as query
 * parameters. A 200 answer's XML body is parsed, by its root element, into one of the Response
 * types below and handed to onSuccess; any other status, an unknown body or an I/O error goes to
 * onFailure. Both are called on the main thread.
 */
public abstract class NetRequest {
    /**
     * Checked in order, and the first entry whose element name equals the root tag parses the
     * body, so a later entry with the same element name would never be reached.
     */
    private static final ResourceClass[] RESPONSES = {
            Response.getResourceClass(), ChargePointListResponse.getResourceClass()
    };

    private final RequestArgs mArgs;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls launch().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NetRequest() {
        this(new RequestArgs());
    }

    public NetRequest(RequestArgs args) {
        mArgs = args;
    }

    public abstract String method();

    public abstract String path();

    public abstract void onSuccess(Object responseBody);

    public abstract void onFailure(String exceptionMessage);

    public void launch() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final Response response = request();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    // Catches any Exception from building the URL, connecting, a non-200 status or
                    // parsing; the text passed is e.toString(), e.g. "java.io.IOException: HTTP
                    // 404".
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            onFailure(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    private Response request() throws Exception {
        String query = mArgs.toQuery();
        String url = path();
        if (query.length() > 0) {
            // Keeps a query already in path(): for path "/p?a=1" and argument b=2 the result is
            // "/p?a=1&b=2". With no arguments the URL is left as it is.
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method());
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (ResourceClass klass : RESPONSES) {
                if (klass.getElement().equals(root.getNodeName())) {
                    return (Response) klass.parse(root);
                }
            }
            throw new IOException("unknown response " + root.getNodeName());
        } finally {
            // Runs on success and failure alike, after parsing has finished, so the connection is
            // released before any callback is posted.
            conn.disconnect();
        }
    }
}
