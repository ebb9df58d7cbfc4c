package gateway;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class GatewayClient extends HttpApiClient {

    public GatewayClient(String clientId, String secretKey) {
        // clientId and secretKey reach HttpRequestBase as user name and password. The base URL comes
        // from the gateway.url property, so endpoints are paths.
        super(clientId, secretKey, System.getProperty("gateway.url", "https://gateway.example"));
    }

    public Future<ApiResponse> getAnalyzeResult(String analyzeId) {
        Map<String, String> parameters = new HashMap<>();

        parameters.put("analyzeId", analyzeId);
        // Runs on the client's shared pool; the id is sent as parameter analyzeId.
        return this.executor.submit(new QueryTask(this, "/api/get_analyze_result", parameters));
    }

    public Future<ApiResponse> getCleanResult(String cleanId) {
        Map<String, String> parameters = new HashMap<>();

        parameters.put("cleanId", cleanId);
        return this.executor.submit(new QueryTask(this, "/api/get_clean_result", parameters));
    }
}
