/*
 * Request helpers. openConnection configures an HttpURLConnection. buildQueryString and
 * buildRequestBody share encodeParams and differ only in the leading '?' and in how a null or
 * empty map is handled. buildHeaders yields the header map, and buildUploadHeaders delegates to it
 * with no params.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the connections, bodies and headers for HttpApiClient. The client id and secret go out
 * as an HTTP Basic Authorization header on every request.
 */
public abstract class HttpRequestBase {
    public String userName;
    public String password;

    public HttpRequestBase(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * This only configures the connection, and nothing is sent until the caller connects or
     * writes. Timeouts are in milliseconds, and 0 means no limit.
     */
    public static HttpURLConnection openConnection(String url, String method, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    public String buildRequestBody(Map<String, Object> params) throws UnsupportedEncodingException {
        // A null map gives an empty body, and an empty map also gives "" through encodeParams.
        if (params == null) {
            return "";
        }
        return HttpRequestBase.encodeParams(params);
    }

    /**
     * method, url and params do not affect the result. Only the headers map and the credentials
     * do.
     */
    public Map<String, String> buildHeaders(String method, String url, Map<String, String> headers, Map<String, Object> params) {
        Map<String, String> result = new HashMap<>();
        if (headers != null) {
            result.putAll(headers);
        }
        String credentials = this.userName + ":" + this.password;
        // Authorization is put after the caller's headers, so it replaces any Authorization header
        // they passed. For example, user "a" and password "b" give "Basic YTpi".
        result.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return result;
    }

    public Map<String, String> buildUploadHeaders(String method, String endpoint, Map<String, String> options, File file) throws UnsupportedEncodingException {
        return this.buildHeaders(method, endpoint, options, null);
    }

    public static String buildQueryString(Map<String, Object> params) throws UnsupportedEncodingException {
        // An empty map gives "" rather than a bare "?", so the URL is left unchanged.
        if (params == null || params.isEmpty()) {
            return "";
        }
        return "?" + HttpRequestBase.encodeParams(params);
    }

    private static String encodeParams(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // '&' goes before every pair except the first.
            if (builder.length() > 0) {
                builder.append('&');
            }
            // URLEncoder uses form encoding, so a space becomes '+', and a null value becomes the
            // text "null". For example, {q: "a b", n: 2} gives "q=a+b&n=2", in the map's iteration
            // order.
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return builder.toString();
    }
}
