/*
 * Stand-in for the remote metadata gateway, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the gateway calls GatewayClient makes. It accepts one client id and
 * secret (HTTP Basic), counts analyze/clean uploads against a quota, and does the real work
 * through Apache Commons Imaging (JPEG EXIF) and Apache PDFBox (PDF document information).
 * Start alone: main(port clientId secret quota).
 */
package gatewaystub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GatewayStandIn {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final String authorization;
    private final int quota;
    private final AtomicInteger uploads = new AtomicInteger();
    private final AtomicInteger ids = new AtomicInteger();
    /** Finished work by "analyze:ID" / "clean:ID": the whole answer, data or error. */
    private final Map<String, JsonObject> results = new ConcurrentHashMap<>();

    private GatewayStandIn(int port, String clientId, String secret, int quota) throws IOException {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + secret).getBytes(StandardCharsets.UTF_8));
        this.quota = quota;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/analyze_file", ex -> handle(ex, "analyze", null));
        server.createContext("/api/clean_file", ex -> handle(ex, "clean", null));
        server.createContext("/api/get_analyze_result", ex -> handle(ex, "analyze", "analyzeId"));
        server.createContext("/api/get_clean_result", ex -> handle(ex, "clean", "cleanId"));
        server.setExecutor(pool);
        server.start();
    }

    public static GatewayStandIn start(int port, String clientId, String secret, int quota) throws IOException {
        return new GatewayStandIn(port, clientId, secret, quota);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        GatewayStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                args.length > 1 ? args[1] : "YOUR_API_KEY", args.length > 2 ? args[2] : "YOUR_API_SECRET",
                args.length > 3 ? Integer.parseInt(args[3]) : 100);
        System.out.println("Gateway stand-in listening on " + standIn.url());
    }

    /** An upload when idParam is null, else a poll for the result named by that query parameter. */
    private void handle(HttpExchange ex, String kind, String idParam) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                answer = error(102, "Invalid client id or secret");
                status = 401;
            } else if (idParam == null && uploads.incrementAndGet() > quota) {
                answer = error(209, "Request quota exceeded");
                status = 429;
            } else if (idParam == null) {
                String id = Integer.toString(ids.incrementAndGet());
                results.put(kind + ":" + id, work(kind, id, ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes()));
                answer = data(kind + "Id", id);
            } else {
                String query = ex.getRequestURI().getRawQuery();
                String id = query == null ? "" : query.replaceFirst("^(?:.*&)?" + idParam + "=([^&]*).*$", "$1");
                // Unknown ids answer an empty data, as for work not yet done.
                answer = results.getOrDefault(kind + ":" + id, data(null, null));
                if (answer.has("error")) {
                    status = answer.getAsJsonObject("error").get("Code").getAsInt() == 202 ? 415 : 500;
                }
            }
        } catch (RuntimeException e) {
            answer = error(207, "Internal error: " + e);
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Reads the multipart part "file", then analyzes or cleans it; the answer its poll will get. */
    private JsonObject work(String kind, String id, String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + (contentType == null ? "" : contentType.replaceFirst("^.*boundary=\"?([^\";]+)\"?.*$", "$1"));
        String fileName = "";
        byte[] bytes = new byte[0];
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf("\r\n" + boundary, start + boundary.length());
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*name=\"file\".*")) {
                fileName = headers.replaceFirst("(?is)^.*filename=\"([^\"]*)\".*$", "$1");
                bytes = Arrays.copyOfRange(body, headersEnd + 4, next);
                break;
            }
            start = next + 2;
        }
        try {
            boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            boolean pdf = new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1).equals("%PDF-");
            if (!jpeg && !pdf) {
                return error(202, "File format not supported: " + fileName);
            }
            if (kind.equals("clean")) {
                return data(id, Base64.getEncoder().encodeToString(jpeg ? cleanJpeg(bytes) : cleanPdf(bytes)));
            }
            JsonObject result = new JsonObject();
            result.add("AnalysisModel", jpeg ? analyzeJpeg(bytes) : analyzePdf(bytes));
            JsonObject answer = data(null, null);
            answer.getAsJsonObject("data").add(id, result);
            return answer;
        } catch (Exception e) {
            return error(207, "Could not process " + fileName + ": " + e.getMessage());
        }
    }

    private static JsonArray analyzeJpeg(byte[] bytes) throws IOException {
        JsonArray model = new JsonArray();
        Object metadata = Imaging.getMetadata(bytes);
        if (metadata instanceof JpegImageMetadata && ((JpegImageMetadata) metadata).getExif() != null) {
            for (TiffField field : ((JpegImageMetadata) metadata).getExif().getAllFields()) {
                Object value = field.getValue();
                addField(model, field.getTagName(), value instanceof String ? ((String) value).trim() : field.getValueDescription(), "EXIF");
            }
        }
        return model;
    }

    private static byte[] cleanJpeg(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExifRewriter().removeExifMetadata(bytes, out);
        return out.toByteArray();
    }

    private static JsonArray analyzePdf(byte[] bytes) throws IOException {
        JsonArray model = new JsonArray();
        try (PDDocument document = Loader.loadPDF(bytes)) {
            PDDocumentInformation info = document.getDocumentInformation();
            for (String key : info.getMetadataKeys()) {
                String value = info.getCustomMetadataValue(key);
                if (value != null && !value.trim().isEmpty()) {
                    addField(model, key, value, "Document information");
                }
            }
        }
        return model;
    }

    private static byte[] cleanPdf(byte[] bytes) throws IOException {
        try (PDDocument document = Loader.loadPDF(bytes)) {
            document.setDocumentInformation(new PDDocumentInformation());
            document.getDocumentCatalog().setMetadata(null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static void addField(JsonArray model, String name, String value, String category) {
        JsonObject entry = new JsonObject();
        JsonObject details = new JsonObject();
        JsonArray values = new JsonArray();
        JsonObject valueObject = new JsonObject();
        JsonArray categories = new JsonArray();
        valueObject.addProperty("Value", value);
        values.add(valueObject);
        categories.add(category);
        details.add("Values", values);
        details.add("Categories", categories);
        entry.addProperty("Name", name);
        entry.add("Details", details);
        model.add(entry);
    }

    /** {"data":{key:value}}, or {"data":{}} when key is null. */
    private static JsonObject data(String key, String value) {
        JsonObject data = new JsonObject();
        if (key != null) {
            data.addProperty(key, value);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
