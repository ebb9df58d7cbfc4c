/*
 * Holds a numeric error code and message, and renders them as a JSON object with keys Code and
 * Message.
 */
package gateway;

public class ApiError {
    public int code;
    public String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Gson escapes the message, so quotes in it still give valid JSON.
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("Code", Integer.valueOf(this.code));
        jsonObject.addProperty("Message", this.message);
        return jsonObject.toString();
    }
}
