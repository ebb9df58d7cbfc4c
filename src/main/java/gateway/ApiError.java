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
        // Puts the code and message under the keys "Code" and "Message", then returns that
        // object's string form.
        e.d.b.e_2 jsonObject = new e.d.b.e_2();
        jsonObject.a("Code", jsonObject.a(Integer.valueOf(this.code)));
        jsonObject.a("Message", jsonObject.a((Object) this.message));
        return jsonObject.toString();
    }
}
