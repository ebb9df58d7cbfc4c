/*
 * Sends one file to a gateway service to either analyze or clean its metadata, depending on
 * whether action matches the viewmetadata or clearmetadata string resource. doInBackground copies
 * the file into a tmpFiles folder under a content-hash name, posts it, and hands the first
 * response to analyzeFile or cleanFile, which poll for the result and write a .txt report or a
 * cleaned copy under the app folder. Outcomes travel through the analyzing/cleaning flags and the
 * analyzeResult/cleanResult fields, which must be set before publishProgress because
 * onProgressUpdate reads them on the UI thread to update the shared lists in LoadedFilesFragment,
 * CleanedFilesFragment and FileRegistry. onPostExecute clears the temp folder once no files are
 * pending or cleaning.
 */
package app.metadata;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.MainActivity;
import com.pelnobex.metashield.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.loadedfiles.CleanedFilesFragment;
import app.loadedfiles.LoadedFilesFragment;
import app.cleaned.LoadedFilesAdapter;

import gateway.AnalyzeFormat;
import gateway.ApiError;
import gateway.ApiResponse;
import gateway.GatewayClient;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * doInBackground ignores its Boolean params; progress values are File arrays whose first element
 * is the original file and, on clean paths, whose second is the cleaned copy or null.
 */
public class MetadataTask extends AsyncTask<Boolean, File, Boolean>
{
    /**
     * Resolves the string resources used both to match action and to build result messages.
     */
    public Context context;

    /**
     * Set true by cleanFile, analyzeFile or the catch blocks before publishing; onProgressUpdate
     * picks its branch by these flags, testing analyzing first, and resets the one it handled to
     * false.
     */
    public Boolean cleaning = false;
    public Boolean analyzing = false;
    /**
     * "OK" on success, otherwise the message stored in FileRegistry for the file; cleanResult goes
     * to addSecondaryError and analyzeResult to addError.
     */
    public String cleanResult = "";
    public String analyzeResult = "";

    public File file;
    public File outputDir;
    public String action;

    /**
     * Holds the gateway error message for an upload failure, or the bare code as text for codes
     * 209 and 102.
     */
    public String message = "";

    /**
     * If action matches neither the viewmetadata nor the clearmetadata string, ignoring case,
     * doInBackground does nothing and returns true.
     */
    public MetadataTask(File file,File outputDir,String action,Context context)
    {
        this.context = context;
        this.file = file;
        this.outputDir = outputDir;
        this.action = action;
    }


    /**
     * Keeps the text after the last '/' and removes every "%20"; for example "/dir/My%20Doc.pdf"
     * gives "MyDoc.pdf". Plain spaces are kept here; onProgressUpdate strips them separately.
     */
    public String getFileName(Uri uri){

        String fileName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);

        fileName = fileName.replace("%20","");

        return fileName;
    }

    /**
     * The array is sized from length() cast to int. An IOException is rethrown unchecked, so the
     * caller reports the file as failed instead of uploading a zero-filled array.
     */
    public static byte[] readBytes(File file) {
        byte[] bytesArray = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(bytesArray);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytesArray;
    }

    /**
     * data is the body of the upload response; null means the upload failed and response.error
     * explains why. Returns false only when the first poll carries an error; doInBackground
     * ignores the return value.
     */
    public final Boolean cleanFile(JsonObject data, GatewayClient gatewayClient, File original, ApiResponse response) throws InterruptedException, ExecutionException {

        cleaning = true;

        if (data != null) {

            String cleanId = data.get("cleanId").getAsString();
            // Waits 4 s before the first poll; with up to 15 further polls 1 s apart, the result
            // is awaited for about 19 s plus request time.
            Thread.sleep(4000);

            Future<ApiResponse> futureResponse = gatewayClient.getCleanResult(cleanId);
            ApiResponse apiResponse = futureResponse.get();
            JsonObject resultObject = apiResponse.data;

            // handleResponseError has already set cleanResult and published the file, so no
            // polling is done.
            if(handleResponseError(apiResponse,original,"Clean")){
                return false;
            }

            // reintenta hasta 15 veces mientras el resultado no esté disponible
            for(int i =0;i<15;i++ ){
                if(!resultObject.has(cleanId) && apiResponse.error==null){

                    Thread.sleep(1000);
                    futureResponse = gatewayClient.getCleanResult(cleanId);
                    apiResponse = futureResponse.get();
                    resultObject = apiResponse.data;
                }else{
                    break;
                }
            }


            // An empty object means the result never arrived; the check compares the JSON text
            // with "{}".
            if (!resultObject.toString().equalsIgnoreCase("{}")) { // lectura del resultado del metadato limpio

                JsonElement cleanDataObject = resultObject.get(cleanId);
                // fichero y metadatos limpios

                cleanResult = "OK";


                File media = null;


                // mkdir creates only the last directory level, not missing parents.
                File folderName = new File(outputDir,File.separator + LoadedFilesFragment.Companion.getAppFolderName() + File.separator + LoadedFilesFragment.Companion.getCleanedFolderName()+File.separator);
                if (!folderName.exists())
                {
                    folderName.mkdir();
                }

                // The cleaned name is the cleanedprefix string followed by the original name as
                // returned by getFileName.
                String cleanName = context.getString(R.string.cleanedprefix)+this.getFileName(Uri.parse(original.getAbsolutePath()));

                File disco = new File(folderName,cleanName);

                // An existing cleaned file with this name is reused as is, not rewritten with the
                // new result.
                if(!disco.exists()){
                    try {
                        disco.createNewFile();
                        // The result entry is decoded from base64 text into the bytes of the
                        // cleaned file.
                        byte[] decodedBytes = Base64.decode(cleanDataObject.toString(), Base64.DEFAULT);
                        FileUtils.writeByteArrayToFile(disco, decodedBytes);
                        media = disco;
                    } catch (IOException ioe) {
                        // The half-created file is removed and media stays null, so progress
                        // reports no cleaned copy, and the error text replaces the earlier "OK".
                        disco.delete();
                        cleanResult = context.getString(R.string.errorfilecreated);

                    }
                }else{
                    media = disco;
                }


                publishProgress(new File[]{
                        original,
                        media
                });

                return true;
            } else {
                // Takes the text after the last dot, for example "a.tar" gives "tar"; a name
                // without a dot yields the whole name.
                String extension = original.getName().substring(original.getName().lastIndexOf('.')+1);

                if(extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("tar")){
                    cleanResult = context.getString(R.string.errorcompressedfileclean);
                    publishProgress(new File[]{
                            original,
                            null
                    });
                    return true;
                }
                cleanResult = context.getString(R.string.internalservererror);
                publishProgress(new File[]{
                        original,
                        null
                });

                return true;

            }
        }
        else { //Se hace publicprogress con el error en la respuesta del gateway


            message = response.error.message;

            // For codes 209 and 102 the stored message becomes the code itself, for example "209".
            if(response.error.code==209){
               message = "209";
            }
            if(response.error.code==102){
                message = "102";
            }

            cleanResult = message;

            publishProgress(new File[]{
                    original,
                    null
            });

        }

        return true;
    }

    /**
     * Mirrors cleanFile, but progress carries only the original file. It returns true after a
     * first-poll error and false after an upload error; doInBackground ignores the result.
     */
    public final Boolean analyzeFile(JsonObject data, GatewayClient gatewayClient, File original, ApiResponse response) throws InterruptedException, ExecutionException {

        analyzing = true;

        if (data != null) {

            String analyzeId = data.get("analyzeId").getAsString();
            // Same timing as cleanFile: 4 s, then up to 15 polls 1 s apart.
            Thread.sleep(4000);

            Future<ApiResponse> futureResponse = gatewayClient.getAnalyzeResult(analyzeId);
            ApiResponse apiResponse = futureResponse.get();
            JsonObject resultObject = apiResponse.data;

            if(handleResponseError(apiResponse,original,"Analyze")){
                return true;
            }

            // reintenta hasta 15 veces mientras el resultado no esté disponible
            for(int i =0;i<15;i++ ){
                if(!resultObject.has(analyzeId) && apiResponse.error==null){

                    Thread.sleep(1000);
                    futureResponse = gatewayClient.getAnalyzeResult(analyzeId);
                    apiResponse = futureResponse.get();
                    resultObject = apiResponse.data;
                }else{
                    break;
                }
            }


            if (!resultObject.toString().equalsIgnoreCase("{}")) { // lectura del resultado de análisis


                // Reads resultObject[analyzeId].AnalysisModel, the list of per-field entries.
                JsonArray analysisObject = resultObject.get(analyzeId).getAsJsonObject().get("AnalysisModel").getAsJsonArray(); // objeto con el análisis
                JsonArray analysisFormattedObject = null;
                String fileName;


                // An empty array leaves analysisFormattedObject null, so the report written below
                // contains the text "null".
                if(analysisObject.toString().equals("[]")){
                    // no hay análisis
                }
                else { // Añade al JSONObject analyzeObject->AnalyzeModel->Details info sobre las categorías

                    // Reshapes each entry, for example
                    // {"Name":"Author","Details":{"Values":[{"Value":"x"}],"Categories":[c]}}
                    // becomes {"Author":{"Values":["x"],"Categories":[c]}}.
                    analysisFormattedObject = new JsonArray();
                    Iterator<JsonElement> it = analysisObject.iterator(); // itera sobre el objeto para formatear con la nueva información
                    while (it.hasNext()) {

                        JsonElement newObj = it.next();
                        JsonObject objeto = newObj.getAsJsonObject();


                        JsonObject formattedObject = new JsonObject();
                        formattedObject.add(objeto.getAsJsonPrimitive("Name").getAsString(),new JsonObject());// formateado de una manera diferente a la del JSon resultado
                        // The int passed to JsonArray is only an initial capacity; the array
                        // starts empty and is filled by the loop below.
                        formattedObject.getAsJsonObject(objeto.getAsJsonPrimitive("Name").getAsString()).add("Values",new JsonArray(objeto.getAsJsonObject("Details").getAsJsonArray("Values").size()));


                        Iterator<JsonElement> it2 = objeto.getAsJsonObject("Details").getAsJsonArray("Values").iterator();
                        while ((it2.hasNext())) {
                            JsonElement newObj2 = it2.next();
                            formattedObject.getAsJsonObject(objeto.getAsJsonPrimitive("Name").getAsString()).getAsJsonArray("Values").add(newObj2.getAsJsonObject().get("Value"));
                        }
                        formattedObject.getAsJsonObject(objeto.getAsJsonPrimitive("Name").getAsString()).add("Categories",objeto.getAsJsonObject("Details").getAsJsonArray("Categories"));
                        analysisFormattedObject.add(formattedObject);


                    }

                }

                // Set before the report is written; a later write failure replaces it with the
                // error string.
                analyzeResult = "OK";

                File folderName2 = new File(outputDir,File.separator + LoadedFilesFragment.Companion.getAppFolderName() + File.separator + LoadedFilesFragment.Companion.getMetadataFolderName()+File.separator);

                if (!folderName2.exists())
                {
                    folderName2.mkdir();
                }



                // The report name is the original name from getFileName plus ".txt", for example
                // "MyDoc.pdf.txt".
                fileName = this.getFileName(Uri.parse(original.getAbsolutePath())) + ".txt";

                File disco = new File(folderName2,fileName);

                // si no existe el archivo lo crea, si existe  lo recupera

                if (!disco.exists()) {
                    try {
                        disco.createNewFile();
                    } catch (IOException ioe) {
                        disco.delete();
                        analyzeResult = context.getString(R.string.errorfilecreated);
                    }
                }



                try {
                    // Unlike the cleaned copy, an existing report is overwritten on every
                    // analysis; writeByteArrayToFile also creates the file if it is missing.
                    FileUtils.writeByteArrayToFile(disco, (analysisFormattedObject != null ? analysisFormattedObject.toString() : "null").getBytes());
                } catch (IOException ioe) {
                    disco.delete();
                    analyzeResult = context.getString(R.string.errorfilecreated);
                }


                publishProgress(new File[]{
                        original
                });

                return true;
            }
            else { // resultado vacío: se hace publicprogress con error interno

                // An empty result after polling is reported as an internal server error; the
                // method then falls through to return true.
                analyzeResult = context.getString(R.string.internalservererror);
                publishProgress(new File[]{
                        original
                });

            }
        }
        else { //Se hace publicprogress con el error en la respuesta del gateway

            ApiError error = response.error;


            message=error.message;
            // Codes 209 and 102 are reduced to the code text, as in cleanFile.
            if(error.code==209 || error.code==102){
                message = String.valueOf(response.error.code);
            }


            analyzeResult = message;

            publishProgress(new File[]{
                    original
            });

            return false;
        }

        return true;
    }

    /**
     * Returns true and publishes the original when the response carries an error, otherwise false
     * with no side effects. Codes 202 and 207 map to errorformat and internalservererror; other
     * codes keep the raw message. For analysis, a zip or tar extension overrides every code. The
     * caller must already have set cleaning or analyzing so that onProgressUpdate routes the
     * update.
     */
    public final Boolean handleResponseError(ApiResponse apiResponse,File original, String messageIdentifier){
        if(apiResponse.error != null){
            if(messageIdentifier.equalsIgnoreCase("Clean")){
                cleanResult = apiResponse.error.message;
                if(apiResponse.error.code==202){
                   cleanResult = context.getResources().getString(R.string.errorformat);
                }
                if(apiResponse.error.code==207){
                    cleanResult = context.getResources().getString(R.string.internalservererror);
                }
            }else{
                analyzeResult = apiResponse.error.message;
                if(apiResponse.error.code==202){
                    analyzeResult = context.getResources().getString(R.string.errorformat);
                }
                if(apiResponse.error.code==207){
                    analyzeResult = context.getResources().getString(R.string.internalservererror);
                }

                String extension = original.getName().substring(original.getName().lastIndexOf('.')+1);

                if(extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("tar")){
                    analyzeResult = context.getString(R.string.errorcompressedfileanalyze);
                }
            }

            // A one-element array also works for the clean branch, because values[1] is read only
            // when cleanResult is "OK" or after checking that the length is 2.
            publishProgress(new File[]{
                    original
            });

            return true;
        }else{
            return false;
        }
    }

    /**
     * The two action checks are independent ifs and compare ignoring case; the method always
     * returns true.
     */
    @Override
    public Boolean doInBackground(Boolean... params) {


        if(action.equalsIgnoreCase(context.getString(R.string.viewmetadata))) {
            File original = file;
            File outputDirectory = outputDir;
            GatewayClient gatewayClient;

            try {
                File ficheroDescargado = new File(String.valueOf(original.getAbsoluteFile()));
                byte[] ficheroBytes = MetadataTask.readBytes(ficheroDescargado);
                // The temp name is the lowercase hex SHA-256 of the content (64 characters) plus
                // the original extension with its dot, so "photo.JPG" becomes "<hash>.JPG" and
                // identical contents share one temp path.
                String fileName = new String(Hex.encodeHex(DigestUtils.sha256(ficheroBytes)));

                // A path with no dot makes lastIndexOf return -1; substring(-1) then throws, and
                // the catch below reports an internal server error.
                String ficheroTemporalName = outputDirectory+File.separator+LoadedFilesFragment.Companion.getAppFolderName()+File.separator+"tmpFiles"+File.separator+fileName+ficheroDescargado.toString().substring(ficheroDescargado.toString().lastIndexOf('.'));
                File ficheroTemporalFile = new File(ficheroTemporalName);

                // The commons-io write creates the missing tmpFiles parent directories.
                FileUtils.writeByteArrayToFile(ficheroTemporalFile, ficheroBytes);

                gatewayClient = new GatewayClient(ApiCredentials.apiKey, ApiCredentials.apiSecret);
                Future<ApiResponse> response; // Se envia la petición de metadatos al Gateway
                AnalyzeFormat analyzeFormat= AnalyzeFormat.FileNameSimplify;

                Map<String,String> options = new HashMap<String, String>();

                // analyzeFormat is assigned just above, so this header is always sent.
                if (analyzeFormat != null) {
                    options.put("X-11Paths-Analyzeformat", analyzeFormat.toString());
                }
                response = gatewayClient.postFileAsync("/api/analyze_file", ficheroTemporalFile, options);
                // Blocks the background thread until the upload response arrives.
                ApiResponse apiResponse = response.get();

                JsonObject resultObject = apiResponse.data;

                // Obtención de los metadatos del Gateway


                analyzeFile(resultObject,gatewayClient,file,apiResponse);

            } catch (Exception e) {
                // Any exception, including one thrown while analyzeFile polls, is reported as an
                // internal server error; the flag is set so onProgressUpdate takes the analyze
                // branch.
                analyzeResult = context.getString(R.string.internalservererror);
                analyzing = true;
                publishProgress(new File[]{
                        original
                });
            }
        }

        if(action.equalsIgnoreCase(context.getString(R.string.clearmetadata))){

            File original = file;
            File outputDirectory = outputDir;


            GatewayClient gatewayClient;


            try {

                File ficheroDescargado = new File(String.valueOf(original.getAbsoluteFile()));
                byte[] ficheroBytes = MetadataTask.readBytes(ficheroDescargado);
                String fileName = new String(Hex.encodeHex(DigestUtils.sha256(ficheroBytes)));

                String ficheroTemporalName = outputDirectory+File.separator+LoadedFilesFragment.Companion.getAppFolderName()+File.separator+"tmpFiles"+File.separator+fileName+ficheroDescargado.toString().substring(ficheroDescargado.toString().lastIndexOf('.'));
                File ficheroTemporalFile = new File(ficheroTemporalName);

                FileUtils.writeByteArrayToFile(ficheroTemporalFile, ficheroBytes);

                gatewayClient = new GatewayClient(ApiCredentials.apiKey, ApiCredentials.apiSecret);
                Future<ApiResponse> response; // Se envia la petición de metadatos al Gateway

                // enableAnalyze is false, so options stays empty and the clean request carries no
                // analyze headers.
                Boolean enableAnalyze = false;
                AnalyzeFormat analyzeFormat= AnalyzeFormat.FileNameSimplify;

                Map<String,String> options = new HashMap<String, String>();
                if (enableAnalyze) {
                    options.put("X-11Paths-Analyze", Boolean.TRUE.toString());
                    options.put("X-11Paths-Analyzeformat", analyzeFormat.toString());
                }

                response = gatewayClient.postFileAsync("/api/clean_file", ficheroTemporalFile, options);
                ApiResponse apiResponse = response.get();

                JsonObject resultObject = apiResponse.data;

                // Obtención de los metadatos del Gateway


                cleanFile(resultObject,gatewayClient,file,apiResponse);




            } catch (Exception e) {
                // Publishes a null cleaned copy so onProgressUpdate records the error and drops
                // the file from the cleaning set.
                cleanResult = context.getString(R.string.internalservererror);
                cleaning = true;
                publishProgress(new File[]{
                        original,
                        null
                });
            }

        }

        return true;
    }

    /**
     * Runs after doInBackground; once no file is being analyzed or cleaned, it empties the whole
     * tmpFiles folder. The folder delete succeeds only once every entry is gone.
     */
    @Override
    public void onPostExecute(Boolean result) {
        // The next queued task may already have written its copy here; the last task clears the folder.
        if (!LoadedFilesAdapter.FileRegistry.getPendingFiles().isEmpty() || !LoadedFilesAdapter.FileRegistry.getCleaningFiles().isEmpty()) {
            return;
        }


        //borrado de ficheros temporales

        String ficheroTemporalName = File.separator + LoadedFilesFragment.Companion.getAppFolderName() + File.separator +"tmpFiles"+File.separator;
        File ficheroTemporalFile = new File(outputDir, ficheroTemporalName);

        // Deletes each entry, then the folder; a subdirectory that is not empty keeps the folder
        // from being deleted.
        if ((ficheroTemporalFile.exists()) && ficheroTemporalFile.isDirectory()) {
            String[] fileList = ficheroTemporalFile.list();

            for (int i = 0; i <fileList.length; i++) {
                File eliminar = new File(ficheroTemporalFile, fileList[i]);
                eliminar.delete();
            }
            ficheroTemporalFile.delete();


        }

    }

    /**
     * Runs on the UI thread with the values from publishProgress; values[0] is always the original
     * file.
     */
    @Override
    public void onProgressUpdate(File... values) {
        //cargar ficheros en pestaña ficheros cargados
        if(analyzing){
            if(analyzeResult.equalsIgnoreCase("OK")){
                // The space-stripped name is recorded only while the original is still in the
                // loaded file list.
                if(LoadedFilesFragment.Companion.getFileList().indexOf(values[0])!=-1) {
                    LoadedFilesFragment.Companion.getMetadataNameFileList().add(this.getFileName(Uri.parse(values[0].getAbsolutePath())).replace(" ",""));
                }
            }

            // The result is stored even when it is "OK"; removing the file from pendingFiles is
            // what lets onPostExecute clear the temp folder.
            LoadedFilesAdapter.FileRegistry.addError(values[0],analyzeResult);
            LoadedFilesAdapter.FileRegistry.getPendingFiles().remove(values[0]);
            analyzing = false;

            RecyclerView.Adapter adapter = LoadedFilesFragment.Companion.getRecyclerView().getAdapter();

            adapter.notifyItemChanged(LoadedFilesFragment.Companion.getFileList().indexOf(values[0]));
        }else if(cleaning){
            if(LoadedFilesFragment.Companion.getFileList().indexOf(values[0])!=-1) {
                if(cleanResult.equalsIgnoreCase("OK")) {
                    // Uses the cleaned copy's name, which includes the cleanedprefix.
                    LoadedFilesFragment.Companion.getCleannameFileList().add(this.getFileName(Uri.parse(values[1].getAbsolutePath())).replace(" ", ""));

                    LoadedFilesFragment.Companion.getCleanedFilesList().add(values[1]);
                    // The whole list is re-sorted after each addition, by name and ignoring case.
                    Collections.sort(LoadedFilesFragment.Companion.getCleanedFilesList(), new FileNameComparator(this));
                    CleanedFilesFragment.Companion.getRecyclerView().getAdapter().notifyDataSetChanged();
                }
            }


            LoadedFilesAdapter.FileRegistry.addSecondaryError(values[0],cleanResult);
            // Removing the file here makes the cleaning set empty once the last clean finishes,
            // which onPostExecute checks.
            LoadedFilesAdapter.FileRegistry.getCleaningFiles().remove(values[0]);
            cleaning = false;


            // A cleaned copy is auto-selected only when the select-all box is checked and a
            // cleaned copy exists.
            if (MainActivity.Companion.getCheckboxAllCleaned().isChecked() && values.length == 2 && values[1]!=null) {
                CleanedFilesFragment.Companion.addToSelection(values[1]);
                MainActivity.Companion.getCheckboxAllCleaned().setText(String.valueOf(CleanedFilesFragment.Companion.getSelectedFiles().size()));
            }
            RecyclerView.Adapter adapter = LoadedFilesFragment.Companion.getRecyclerView().getAdapter();

            adapter.notifyItemChanged(LoadedFilesFragment.Companion.getFileList().indexOf(values[0]));
        }

        // With select-all active, the original is added to the selection and the counter label
        // updated after every update, whether it succeeded or failed.
        if(MainActivity.Companion.getAllChecked()){
            LoadedFilesFragment.Companion.addToSelection(values[0]);
            MainActivity.Companion.getCheckboxAll().setText(String.valueOf(LoadedFilesFragment.Companion.getSelectedFiles().size()));
        }
    }

}
