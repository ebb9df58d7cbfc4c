/*
 * Tests GatewayClient end to end against a local GatewayStandIn HTTP server. Each test starts the
 * server on a free port (0) and points the client at it through the gateway.url system property.
 * The run helper does an upload followed by a poll for the result. The analyze and clean helpers
 * then pull either name/value fields or decoded file bytes out of the JSON answer. One test checks
 * that JPEG EXIF and PDF author fields are reported and later stripped, and the other checks the
 * error codes for bad credentials, an unsupported format and an exhausted quota; both stop the
 * server in a finally block.
 */
package gateway;

import static org.junit.Assert.*;

import com.google.gson.JsonElement;
import com.pelnobex.AppTest;
import gatewaystub.GatewayStandIn;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.apache.commons.imaging.Imaging;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

public class GatewayClientTest {

    private static GatewayClient client(GatewayStandIn standIn, String secret) {
        // The server address reaches the client only through this JVM-wide property, so it is set
        // right before the client is built. Each call overwrites the address left by the previous
        // one.
        System.setProperty("gateway.url", standIn.url());
        return new GatewayClient("id", secret);
    }

    /** MetadataTask's flow: upload, then poll the result by the id the upload returned. */
    private static ApiResponse run(GatewayClient client, String kind, File file) throws Exception {
        Map<String, String> options = new HashMap<>();
        options.put("X-11Paths-Analyzeformat", AnalyzeFormat.FileNameSimplify.toString());
        ApiResponse upload = client.postFileAsync("/api/" + kind + "_file", file, options).get();
        // An upload answer without data is returned unchanged so the caller can read error.code.
        // reportsGatewayErrors uses this path for codes 102 and 209.
        if (upload.data == null) {
            return upload;
        }
        // The id key is built from kind, "analyzeId" or "cleanId", matching the key of the upload
        // answer.
        String id = upload.data.get(kind + "Id").getAsString();
        // Any kind other than "analyze" polls the clean result.
        return (kind.equals("analyze") ? client.getAnalyzeResult(id) : client.getCleanResult(id)).get();
    }

    private static Map<String, String> analyze(GatewayClient client, File file) throws Exception {
        ApiResponse result = run(client, "analyze", file);
        Map<String, String> fields = new HashMap<>();
        // Takes the first entry of data, which is keyed by the job id, and maps each AnalysisModel
        // item's Name to the Value of its first Values entry. A repeated Name keeps the last
        // value, and only a successful answer can be walked this way.
        for (JsonElement e : result.data.entrySet().iterator().next().getValue().getAsJsonObject().getAsJsonArray("AnalysisModel")) {
            fields.put(e.getAsJsonObject().get("Name").getAsString(),
                    e.getAsJsonObject().getAsJsonObject("Details").getAsJsonArray("Values").get(0).getAsJsonObject().get("Value").getAsString());
        }
        return fields;
    }

    private static byte[] clean(GatewayClient client, File file) throws Exception {
        // The first data value of a clean answer is the cleaned file as base64, decoded here back
        // to raw bytes.
        return Base64.getDecoder().decode(run(client, "clean", file).data.entrySet().iterator().next().getValue().getAsString());
    }

    @Test
    public void analyzesAndCleansJpegAndPdf() throws Exception {
        // The quota of 10 covers the four uploads below: two analyzes and two cleans.
        GatewayStandIn standIn = GatewayStandIn.start(0, "id", "secret", 10);
        try {
            GatewayClient client = client(standIn, "secret");
            // The assertions below expect these generated files to carry Artist "Ann" and Make
            // "Acme" in the JPEG, and Author "Bob" in the PDF.
            File jpg = AppTest.jpegWithExif(File.createTempFile("photo", ".jpg"));
            File pdf = AppTest.pdfWithAuthor(File.createTempFile("doc", ".pdf"));

            Map<String, String> fields = analyze(client, jpg);
            assertEquals("Ann", fields.get("Artist"));
            assertEquals("Acme", fields.get("Make"));
            assertEquals("Bob", analyze(client, pdf).get("Author"));

            byte[] cleanJpg = clean(client, jpg);
            assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(cleanJpg)));
            // ImageIO.read proves the cleaned bytes still decode as an image, while a null from
            // Imaging.getMetadata means no metadata remains.
            assertNull(Imaging.getMetadata(cleanJpg));
            try (PDDocument doc = Loader.loadPDF(clean(client, pdf))) {
                assertEquals(1, doc.getNumberOfPages());
                assertNull(doc.getDocumentInformation().getAuthor());
            }
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void reportsGatewayErrors() throws Exception {
        // With a quota of 1, the trace runs as follows. The wrong-secret call is rejected with 102
        // before the upload is counted. The first good analyze upload takes the single allowed
        // upload and gets an id, whose poll answers 202 for the text file. The clean upload is
        // then the second counted upload and gets 209.
        GatewayStandIn standIn = GatewayStandIn.start(0, "id", "secret", 1);
        try {
            File txt = File.createTempFile("notes", ".txt");
            Files.write(txt.toPath(), "plain text".getBytes());
            assertEquals(102, run(client(standIn, "wrong"), "analyze", txt).error.code);
            GatewayClient client = client(standIn, "secret");
            assertEquals(202, run(client, "analyze", txt).error.code);
            assertEquals(209, run(client, "clean", txt).error.code);
        } finally {
            standIn.stop();
        }
    }
}
