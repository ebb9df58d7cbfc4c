package gateway;

import e.d.b.b_2;
import e.d.b.d_2;
import e.d.b.e_2;

/**
 * Both fields stay null unless the constructor finds a usable value, so callers must null-check
 * data and error.
 */
public class ApiResponse{
    public e_2 data = null;
    public ApiError error = null;

    /**
     * Se toma un JsonElement y se procesa para crear una instancia de ApiResponse
     * con su campo data y su campo error.
     */
    public ApiResponse(b_2 obj){
        e_2 jobj = obj.c();
        if(obj instanceof e_2){
            //Se comprueba si existe el campo data. Si existe y su valor no es JSON null,
            //se guarda como objeto. Si no, se deja como null
            if(jobj.a.a("data") != null && !(jobj.a("data") instanceof d_2)){
                data = jobj.c("data");
            }
            //Se comprueba el campo error. Igual que el campo data, si su valor es JSON null
            //se considera que no hay error
            if(jobj.a.a("error") != null && !(jobj.a("error") instanceof d_2)){
                e_2 error = jobj.c("error");
                // Only a pair with matching capitals counts: Code with Message, or code with
                // message. The capitalised pair is tried first, and a mixed pair like Code with
                // message leaves error null.
                if(error != null){
                    //Se pueden recibir los campos con mayúscula o con minúscula indistintamente.
                    //Para ello se comprueban ambas opciones
                    if(error.a("Code") != null && error.a("Message") != null){
                        this.error = new ApiError(error.a("Code").a(),error.a("Message").d());
                    }
                    else if(error.a("code") != null && error.a("message") != null){
                        this.error =new ApiError(error.a("code").a(),error.a("message").d());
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
