/*
 * Collects key/value pairs and renders them as a query string, each part UTF-8 URL-encoded and
 * pairs joined by '&'.
 */
package cn.telvebex.gamebilling.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The arguments of a NetRequest, sent as query parameters in the order they were put.
 */
public class RequestArgs {
    private final Map<String, String> mArgs = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // A repeated key overwrites its value but keeps its first position.
        mArgs.put(key, value);
    }

    String toQuery() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> arg : mArgs.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder turns spaces into '+', so put("a b", "c&d") yields "a+b=c%26d"; an empty
            // map yields an empty string.
            query.append(URLEncoder.encode(arg.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(arg.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
