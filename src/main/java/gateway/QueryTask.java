/*
 * Wraps one getWithParams call as a Callable so an executor can run it.
 */
package gateway;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs one GET with query parameters on the client's pool.
 */
public class QueryTask implements Callable<ApiResponse> {
    public HttpApiClient client;
    public String endpoint;
    public Map<String, String> params;

    public QueryTask(HttpApiClient client, String endpoint, Map<String, String> params) {
        this.client = client;
        this.endpoint = endpoint;
        this.params = params;
    }

    @Override
    public ApiResponse call() {
        // The params are copied into a HashMap<String, Object>. A null map throws
        // NullPointerException here.
        return this.client.getWithParams(this.endpoint, new HashMap<String, Object>(this.params));
    }
}
