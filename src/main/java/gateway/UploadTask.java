/*
 * Holds the arguments for one postFile call and makes that call when an executor invokes call.
 */
package gateway;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs one multipart file upload on the client's pool.
 */
public class UploadTask implements Callable<ApiResponse> {
    public HttpApiClient client;
    public String endpoint;
    public File file;
    public Map<String, String> params;

    public UploadTask(HttpApiClient client, String endpoint, File file, Map<String, String> params) {
        this.client = client;
        this.endpoint = endpoint;
        this.file = file;
        this.params = params;
    }

    @Override
    public ApiResponse call() {
        // The params map is passed on as it is, without the copy QueryTask makes.
        return this.client.postFile(this.endpoint, this.file, this.params);
    }
}
