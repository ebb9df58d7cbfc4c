package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Both fields stay null unless the constructor finds a usable value, so callers must null-check
 * data and error.
 */
public class ApiResponse{
    public JsonObject data = null;
    public ApiError error = null;

    /**
     * Se toma un JsonElement y se procesa para crear una instancia de ApiResponse
     * con su campo data y su campo error.
     */
    public ApiResponse(JsonElement obj){
        if(obj instanceof JsonObject){
            JsonObject jobj = obj.getAsJsonObject();
            //Se comprueba si existe el campo data. Si existe y su valor no es JSON null,
            //se guarda como objeto. Si no, se deja como null
            if(jobj.has("data") && !(jobj.get("data") instanceof JsonNull)){
                data = jobj.getAsJsonObject("data");
            }
            //Se comprueba el campo error. Igual que el campo data, si su valor es JSON null
            //se considera que no hay error
            if(jobj.has("error") && !(jobj.get("error") instanceof JsonNull)){
                JsonObject error = jobj.getAsJsonObject("error");
                // Only a pair with matching capitals counts: Code with Message, or code with
                // message. The capitalised pair is tried first, and a mixed pair like Code with
                // message leaves error null.
                if(error != null){
                    //Se pueden recibir los campos con mayúscula o con minúscula indistintamente.
                    //Para ello se comprueban ambas opciones
                    if(error.get("Code") != null && error.get("Message") != null){
                        this.error = new ApiError(error.get("Code").getAsInt(),error.get("Message").getAsString());
                    }
                    else if(error.get("code") != null && error.get("message") != null){
                        this.error =new ApiError(error.get("code").getAsInt(),error.get("message").getAsString());
                    }
                }
            }
        }
    }

    /**
     * Both data and error stay null here.
     */
    public ApiResponse(){}
}
