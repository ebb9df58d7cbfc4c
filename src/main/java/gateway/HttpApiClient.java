/*
 * Sends HTTP requests to a base URL and turns each reply into a Gson JSON tree, falling back to
 * the error body when the server answers with an error status. get and postFile prefix baseUrl to
 * an endpoint path and hand execute a parameter map built by HttpRequestBase helpers. execute owns
 * the connection and closes its streams. postFileAsync submits an UploadTask to the client's own
 * thread pool. Failures are printed to standard error and come back as null, either directly or
 * wrapped in an ApiResponse.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class HttpApiClient extends HttpRequestBase {
    public String baseUrl;
    /**
     * Read only in the constructor, so changing it affects only clients created afterwards.
     */
    public static int defaultPoolSize = 10;
    /**
     * Both timeouts go to openConnection on every request; the constructor assigns them again, so
     * new values must be set after construction.
     */
    public int connectTimeout = 5000;
    public int readTimeout = 30000;
    public ExecutorService executor;

    public HttpApiClient(String userName, String password, String baseUrl) {
        super(userName, password);

        this.baseUrl = baseUrl;
        this.connectTimeout = 5000;
        this.readTimeout = 30000;
        this.executor = Executors.newFixedThreadPool(HttpApiClient.defaultPoolSize);
    }

    /**
     * The body from buildRequestBody is written only for POST, so with GET it is never sent.
     */
    public com.google.gson.JsonElement get(String endpoint, Map<String, String> params) {
        String fullUrl = this.baseUrl + endpoint;

        try {
            return this.execute(fullUrl, "GET", params, this.buildRequestBody(null), null, "application/x-www-form-urlencoded");
        } catch (UnsupportedEncodingException ex) {
            System.err.println("UnsupportedEncodingException:" + ex.getMessage());
            return null;
        }
    }


    public ApiResponse postFile(String endpoint, File filePath, Map<String, String> params) {
        try {
            String fullUrl = this.baseUrl + endpoint;
            // The header map is derived from the endpoint path, not the full URL, and from the
            // file.
            Map<String, String> postParams = this.buildUploadHeaders("POST", endpoint, params, filePath);
            // A null body with a file selects the multipart branch in execute, which sets its own
            // Content-Type.
            com.google.gson.JsonElement returnjson = this.execute(fullUrl, "POST", postParams, null, filePath, "multipart/form-data");

            // returnjson is null whenever execute failed, so callers can receive an ApiResponse
            // wrapping null.
            return new ApiResponse(returnjson);
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public com.google.gson.JsonElement execute(String fullUrl, String method, Map<String, String> params, String data, File fileUpload, String contentType) {
        HttpURLConnection connection = null;
        InputStreamReader inputStreamReader = null;
        InputStream stream = null;
        OutputStream os = null;

        try {
            connection = HttpRequestBase.openConnection(fullUrl, method, params, this.connectTimeout, this.readTimeout);
            // For POST at most one of three branches runs: body only, file only, or neither; with
            // both a body and a file none of them runs.
            if("POST".equals(method)) {
                if(data != null && fileUpload == null) {
                    // Content-Length counts UTF-8 bytes, not characters: "é" is one char but two
                    // bytes.
                    byte[] outputInBytes1 = data.getBytes("UTF-8");
                    connection.setRequestProperty("Content-Type", contentType);
                    connection.setRequestProperty("Content-Length", String.valueOf(outputInBytes1.length));
                    connection.setDoOutput(true);
                    os = connection.getOutputStream();
                    os.write(outputInBytes1);
                    os.flush();
                }

                if(fileUpload != null && data == null) {
                    // The boundary is the current time in hex; for example, 1000000 ms gives
                    // f4240.
                    String param = Long.toHexString(System.currentTimeMillis());
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + param);
                    os = connection.getOutputStream();
                    // Autoflush does not apply to append, so each header block is flushed by hand
                    // before raw file bytes go straight to os; otherwise the headers could land
                    // after the file.
                    PrintWriter writer = new PrintWriter(os, true);
                    writer.append("--" + param).append("\r\n");
                    writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileUpload.getName() + "\"").append("\r\n");
                    writer.append("Content-Type: application/octet-stream").append("\r\n");
                    writer.append("Content-Transfer-Encoding: binary").append("\r\n");
                    writer.append("\r\n").flush();
                    Files.copy(fileUpload.toPath(), os);
                    os.flush();
                    // The CRLF ends the file part, and the boundary with trailing dashes closes
                    // the multipart body.
                    writer.append("\r\n").flush();
                    writer.append("--" + param + "--").append("\r\n").flush();
                }

                // An empty POST still declares Content-Length 0 without opening the output stream.
                if(fileUpload == null && data == null) {
                    connection.setRequestProperty("Content-Type", contentType);
                    connection.setRequestProperty("Content-Length", String.valueOf(0));
                }
            }

            com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
            // getInputStream sends the request and throws IOException for error statuses, which
            // leads to the error-body handling below.
            stream = connection.getInputStream();
            inputStreamReader = new InputStreamReader(stream, "UTF-8");
            // The whole tree is parsed before finally closes the streams.
            return parser.parse(inputStreamReader);

        } catch (MalformedURLException ex) {
            System.err.println("The url is malformed (" + fullUrl + "): " + ex.getMessage());
            ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
            System.err.println("Timeout (" + fullUrl + "): " + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            Integer e = null;

            try {
                // This may itself throw, for instance when connection is null or no error body
                // exists; null is then returned, and the code is logged if it was read.
                e = Integer.valueOf(connection.getResponseCode());
                stream = connection.getErrorStream();
                inputStreamReader = new InputStreamReader(stream, "UTF-8");
                return (new com.google.gson.JsonParser()).parse(inputStreamReader);
            } catch (Exception inner) {
                System.err.println("Exception thrown accessing " + fullUrl + (e == null?"":" (" + e.intValue() + ")"));
                return null;
            }
        } catch (Exception ex) {
            // any other failure yields no result
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (IOException closeEx) {
                    System.err.println("An exception has been thrown when trying to close the output stream: " + closeEx.getMessage());
                    closeEx.printStackTrace();
                }
            }

            if(inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException closeEx) {
                    System.err.println("An exception has been thrown when trying to close the input stream reader: " + closeEx.getMessage());
                    closeEx.printStackTrace();
                }
            }

            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException closeEx) {
                    System.err.println("An exception has been thrown when trying to close the input stream: " + closeEx.getMessage());
                    closeEx.printStackTrace();
                }
            }

        }

        // Reached after a malformed URL, a timeout or any non-IO exception.
        return null;
    }

    public Future<ApiResponse> postFileAsync(String endpoint, File filePath, Map<String, String> params) {
        // Returns at once; the Future yields whatever UploadTask produces on a pool thread.
        return this.executor.submit(new UploadTask(this, endpoint, filePath, params));
    }

    public ApiResponse getWithParams(String endpoint, Map<String, Object> params) {
        try {
            // The query string is added before get prefixes baseUrl, and the same path plus query
            // is used to build the headers.
            String fullUrl = endpoint + HttpRequestBase.buildQueryString(params);
            // The map from buildHeaders becomes params in get, which execute forwards to
            // openConnection.
            com.google.gson.JsonElement returnjson = this.get(fullUrl, this.buildHeaders("GET", fullUrl, null, null));

            return new ApiResponse(returnjson);
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }
}
