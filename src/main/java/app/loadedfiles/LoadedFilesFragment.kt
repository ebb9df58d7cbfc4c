/*
 * Shows the files held in the app's private folder and lets the user pick, clean or analyze them.
 * The companion object holds the file lists, the selection and the list views as static state, so
 * the adapter, the listeners and MainActivity can reach them without a fragment reference.
 * onCreateView must run first: it fills the lists from disk, builds the RecyclerView, wires the
 * buttons and may show the terms and credentials popups. Shared or picked URIs go through loadFile
 * to a FileCopyTask. Selected files move from the selection into the pending or cleaning registry
 * lists before a MetadataTask is started for each one.
 */
package app.loadedfiles

import Objects.LinearLayoutCustom
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.cleaned.FilesSwipeCallback
import app.cleaned.LoadedFilesAdapter
import app.files.FileCopyTask
import app.metadata.ApiCredentials
import app.metadata.MetadataTask
import com.pelnobex.MainActivity
import com.pelnobex.metashield.R
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import unnamed.FileNameComparator
import unnamed.FilePickClickListener

/**
 * Holds the views of this screen; the state that other classes read lives in the companion object.
 */
class LoadedFilesFragment : Fragment() {

    private lateinit var viewManager: RecyclerView.LayoutManager
    lateinit var floatingActionMenu: FloatingActionMenu
    private lateinit var buttonNewFile: FloatingActionButton
    private lateinit var buttonClearMetadata: FloatingActionButton
    private lateinit var buttonViewMetadata: FloatingActionButton
    /**
     * Inflated in onCreateView and again when the terms are not yet accepted; onResume reads it,
     * so onCreateView must have run first.
     */
    lateinit var dialogViewTermsOfUse: View


    companion object {

        /**
         * Static, so it outlives a single fragment; onCreateView adds only files not already
         * present, so recreating the view does not duplicate rows.
         */
        @JvmField var filesList = LinkedList<File>()

        /**
         * Holds the last URI received; with several shared files it ends as the last one in the
         * list.
         */
        var receivedUri = ""

        /**
         * These four lateinit lists are replaced with new empty lists on every onCreateView and
         * refilled from disk, so reading them before that throws.
         */
        lateinit var metadataFileList: LinkedList<File>
        lateinit var cleanedFilesList: LinkedList<File>

        /**
         * Entries are file names with the last extension and all spaces removed, in the form
         * analyzeFiles compares against.
         */
        lateinit var metadataNameFileList: LinkedList<String>
        lateinit var cleannameFileList: LinkedList<String>

        /**
         * addToSelection never adds a file twice, so the size equals the number of distinct
         * selected files, which updateSelectionUi relies on.
         */
        @JvmField val selectedFiles = ArrayList<File>()

        lateinit var progressbarLoadFile: ProgressBar
        lateinit var recyclerView: RecyclerView

        lateinit var viewAdapter: LoadedFilesAdapter


        fun setSelectionMode(activatedOrNot: Boolean) {
            // The selection mode is not stored by this fragment.
        }


        /**
         * The app folder sits under the activity's filesDir, and the metadata and cleaned folders
         * are created directly inside it.
         */
        fun getAppFolderName(): String = "Metashield"
        fun getMetadataFolderName(): String = "Metadata"
        fun getCleanedFolderName(): String = "CleanedFiles"
        /**
         * Extensions are lower case and have no dot; each getter returns the array itself, not a
         * copy.
         */
        private val officeExtensions = arrayOf("docx", "doc", "pptx", "ppt", "ppsx", "pps", "xlsx", "xls", "xlsm", "xltx", "xlsb",
                "tmp", "xar", "asd", "wbk", "xlk", "xlt", "wpd")
        private val openDocumentExtensions = arrayOf("odt", "ods", "odg", "odp", "sxw", "odf", "ott", "oth", "odm", "otg", "ots", "otp")
        fun getOpenDocumentExtensions(): Array<String> = openDocumentExtensions
        fun getOfficeExtensions(): Array<String> = officeExtensions
        fun getArchiveExtensions(): Array<String> = archiveExtensions
        fun getMediaExtensions(): Array<String> = mediaExtensions
        fun getDocumentExtensions(): Array<String> = documentExtensions
        fun getImageExtensions(): Array<String> = imageExtensions
        fun getIworkExtensions(): Array<String> = iworkExtensions
        private val iworkExtensions = arrayOf("pages", "key", "numbers")
        private val archiveExtensions = arrayOf("zip", "tar")
        private val imageExtensions = arrayOf("jpeg", "jpg", "raw", "png", "tiff", "tif", "svg", "svgz", "cr2", "crw")
        private val mediaExtensions = arrayOf("mp3", "mp4", "avi")
        private val documentExtensions = arrayOf("pdf", "rtf", "wnry", "wry", "indd", "rdp", "ica")
        /**
         * These getters return the live collections, so changes made by callers show up in this
         * fragment.
         */
        fun getFileList() = filesList
        fun getMetadataNames() = metadataNameFileList
        fun getCleanedNames() = cleannameFileList
        fun getSelectedFiles() = selectedFiles
        fun getCleanedFiles() = cleanedFilesList
        fun getProgressBar() = progressbarLoadFile


        /**
         * Clears the selection when select-all is off. Otherwise it selects every file that is
         * neither pending nor cleaning, and then redraws the whole list.
         */
        fun refreshSelection() {
            if (!MainActivity.allChecked) {
                selectedFiles.clear()
                MainActivity.checkboxAll.visibility = View.GONE
                MainActivity.titleApp.visibility = View.VISIBLE

            } else if (MainActivity.allChecked) {
                // Files that are pending or cleaning are left out so that a file with a running
                // task cannot be selected, and addToSelection skips files that are already
                // selected.
                for (file in filesList) {
                    if ((!LoadedFilesAdapter.FileRegistry.getPendingFiles().contains(file)) && (!LoadedFilesAdapter.FileRegistry.getCleaningFiles().contains(file)))
                        addToSelection(file)
                }
            }
            // Redraws every row so each checkbox matches the new selection.
            recyclerView.adapter?.notifyDataSetChanged()
        }

        fun addToSelection(file: File) {
            if (!selectedFiles.contains(file)) {
                selectedFiles.add(file)
            }
        }

        fun removeFromSelection(file: File) {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file)
            }
        }
    }

    /**
     * Copies the licence PDF from the assets into the app folder, gets a content URI for it
     * through FileProvider and asks another app to show it. Only a default locale whose display
     * language is exactly "español" gets the Spanish file; every other locale gets the English
     * one.
     */
    fun openEula() {
        val destination: File
        val sourceFile: InputStream?
        val destinationFolder = File(activity!!.filesDir, getAppFolderName())

        if (Locale.getDefault().displayLanguage == "español"){
            sourceFile = activity!!.assets.open("Metashield_App-EULA-ES.pdf")
            destination = File(destinationFolder, "Metashield_App-EULA-ES.pdf")
        } else {
            sourceFile = activity!!.assets.open("Metashield_App-EULA-EN.pdf")
            destination = File(destinationFolder, "Metashield_App-EULA-EN.pdf")
        }

        // Passing false overwrites any copy left from an earlier call.
        val output = FileOutputStream(destination, false)
        val buffer = byteArrayOf(0x7F)

        var read: Int
        while (true) {
            read = sourceFile!!.read(buffer)
            // read returns -1 at end of stream, and only the count actually read is written, so a
            // short last read adds no extra bytes.
            if (read == -1) {
                break
            }

            output.write(buffer, 0, read)
        }

        sourceFile!!.close()
        output.flush()
        output.close()

        val intent: Intent?
        val uriPdf = FileProvider.getUriForFile(activity!!, "com.pelnobex.provider", destination)

        intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uriPdf, "application/pdf")
        // The read grant lets the viewer app open the content URI without holding storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity!!, resources.getString(R.string.noapptoopenfile), Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Loads the credentials, rebuilds the lists from the three folders, sets up the list and
     * buttons, shows the popups when needed and then handles the intent MainActivity received.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.loaded_files_fragment, container, false)
        super.onCreate(savedInstanceState)

        val settings: SharedPreferences? = activity?.getSharedPreferences(getString(R.string.SharedPreferencesKey), Context.MODE_PRIVATE)
        var clientId: String? = settings?.getString(getString(R.string.clientid), ApiCredentials.apiKey)
        var secretId: String? = settings?.getString(getString(R.string.secretid), ApiCredentials.apiSecret)
        // If either stored value is empty, both fall back to the current ApiCredentials values, so
        // a stored pair is never mixed with a default. Example: client "abc" with an empty secret
        // gives both defaults.
        if (clientId.orEmpty().isEmpty() || secretId.orEmpty().isEmpty()){
            clientId = ApiCredentials.apiKey

            secretId = ApiCredentials.apiSecret
        }

        ApiCredentials.apiKey = clientId.orEmpty()
        ApiCredentials.apiSecret = secretId.orEmpty()

        metadataFileList = LinkedList()
        metadataNameFileList = LinkedList()
        cleanedFilesList = LinkedList()
        cleannameFileList = LinkedList()
        dialogViewTermsOfUse = LayoutInflater.from(context).inflate(R.layout.popup_terms_conditions, null)

        progressbarLoadFile = view.findViewById(R.id.progress_loadfile)
        viewManager = LinearLayoutCustom(activity)
        // activity!! throws if the fragment is not attached when the view is built.
        viewAdapter = LoadedFilesAdapter(activity, activity!!.applicationContext)
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager  = viewManager
            adapter = viewAdapter
        }

        val swipeHandler = FilesSwipeCallback(activity!!.applicationContext)
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerView)


        floatingActionMenu = view.findViewById(R.id.floatingactionmenu)
        recyclerView.addOnScrollListener(RecyclerScrollListener(this))

        var file : File

        file = File(activity?.filesDir, getAppFolderName())
        if (!file.exists()) {
            file.mkdir()
        }

        // walk is recursive, so the parent check keeps only files directly in the app folder and
        // leaves out anything in the Metadata, CleanedFiles or tmpFiles folders.
        file.walk().forEach{
            if (!it.isDirectory){
                if ((it.parent == file.path) && !filesList.contains(it)){
                    filesList.add(it)
                }
            }
        }

        file = File(file, getMetadataFolderName())
        if (!file.exists()) {
            file.mkdir()
        }

        file.walk().forEach{
            if (!it.isDirectory){
                if (!metadataFileList.contains(it)){
                    metadataFileList.add(it)
                    val uri = Uri.fromFile(it).toString()
                    // Takes the last segment of the file URI, drops "%20", cuts at the last dot
                    // and removes spaces. Example: "my report.pdf.xml" becomes
                    // "my%20report.pdf.xml", then "myreport.pdf.xml", then "myreport.pdf", which
                    // is the value analyzeFiles builds from "my report.pdf".
                    metadataNameFileList.add(uri.substring(uri.lastIndexOf("/") + 1).replace("%20","").substring(0, uri.substring(uri.lastIndexOf("/") + 1).replace("%20","").lastIndexOf(".")).replace(" ",""))
                }
            }
        }

        // file.parent is the app folder, so the cleaned folder sits beside the metadata folder.
        file = File(file.parent, getCleanedFolderName())
        if (!file.exists()) {
            file.mkdir()
        }

        file.walk().forEach{
            if (!it.isDirectory){
                if (!cleanedFilesList.contains(it)){
                    cleanedFilesList.add(it)
                    // The full name is kept with only spaces removed, so it still carries the
                    // cleaned prefix that cleanFiles adds when it checks.
                    cleannameFileList.add(it.name.replace(" ",""))
                }
            }
        }
        // The two lists use different FileNameComparator orders; the adapter is told only after
        // both sorts, so rows are not drawn unsorted.
        Collections.sort(cleanedFilesList, FileNameComparator.NAME_ORDER)
        Collections.sort(filesList, FileNameComparator.NAME_ORDER_IGNORE_CASE)
        viewAdapter.notifyDataSetChanged()

        buttonNewFile = view.findViewById(R.id.button_add_file)
        // Each button passes its own code, 0, 1 or 2, to the shared FilePickClickListener.
        buttonNewFile.setOnClickListener(FilePickClickListener(0, this))

        buttonClearMetadata = view.findViewById(R.id.button_clear_meta)
        buttonClearMetadata.setOnClickListener(FilePickClickListener(1, this))

        buttonViewMetadata = view.findViewById(R.id.button_analyze_meta)
        buttonViewMetadata.setOnClickListener(FilePickClickListener(2, this))

        // The terms flag is stored as a string; a missing value defaults to "False", so a first
        // run always shows the dialog.
        val termsChecked = settings?.getString(getString(R.string.keytermssharedpreferences), "False") ?: "False"
        if (termsChecked.contains("False")) {
            // Re-inflating replaces the earlier view, so the dialog, its listeners and onResume
            // all work on this new instance.
            dialogViewTermsOfUse = LayoutInflater.from(context).inflate(R.layout.popup_terms_conditions, null)

            val termsDialog = Dialog(context)

            dialogViewTermsOfUse.findViewById<TextView>(R.id.termsandconditionsbutton).setOnClickListener(TermsClickListener(this))
            dialogViewTermsOfUse.findViewById<FloatingActionButton>(R.id.buttonaccepttermsandconditions).setOnClickListener(AcceptTermsClickListener(this, settings!!, termsDialog))

            // The dialog cannot be cancelled, so only the accept listener can close it; settings!!
            // throws if the preferences could not be read.
            termsDialog.setCancelable(false)
            termsDialog.setContentView(dialogViewTermsOfUse)
            termsDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            termsDialog.show()
        }

        val showCredentials: Boolean = MainActivity.showCredentials

        val settings2: SharedPreferences? = activity?.getSharedPreferences(getString(R.string.SharedPreferencesKey), Context.MODE_PRIVATE)
        var clientId2: String? = settings2?.getString(getString(R.string.clientid), ApiCredentials.apiKey)
        var secretId2: String? = settings2?.getString(getString(R.string.secretid), ApiCredentials.apiSecret)

        if (clientId2.orEmpty().isEmpty() || secretId2.orEmpty().isEmpty()){
            clientId2 = ApiCredentials.apiKey
            secretId2 = ApiCredentials.apiSecret
        }

        // The popup opens only when both resolved values are empty and MainActivity still allows
        // it; the flag is cleared before showing, so later view creations do not open it again.
        if (clientId2.equals("", true) && secretId2.equals("", true) && showCredentials){
            MainActivity.showCredentials = false
            MainActivity.credentials.show(activity?.supportFragmentManager,"Credentials Fragment")
        }

        // Runs on every view creation, so MainActivity's stored intent is processed each time the
        // view is built.
        handleIntent(MainActivity.intentReceivedMain)

        return view
    }

    /**
     * A single share sends one URI to loadFile; a multiple share loads each URI in order. Any
     * other action is ignored.
     */
    fun handleIntent(intent: Intent) {
        when {
            intent.action == Intent.ACTION_SEND -> {
                (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri).apply {
                    receivedUri = this.toString()
                    loadFile(this)
                }
            }
            intent.action == Intent.ACTION_SEND_MULTIPLE -> {
                val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                uris.forEachIndexed{
                    i, it ->
                    if (i == uris.size - 1) {
                        receivedUri = it.toString()
                    }
                    loadFile(it)
                }
            }
        }
    }

    /**
     * Deletes each entry in the tmpFiles folder and then the folder itself; File.delete does not
     * recurse, so a subfolder that still has content is not removed.
     */
    override fun onDestroy() {
        super.onDestroy()

        val file = File(activity?.filesDir, File.separator + getAppFolderName() + File.separator + "tmpFiles" + File.separator)
        if (file.isDirectory){
            file.list()!!.forEach {
                File(file, it).delete()
            }
            file.delete()
        }
    }

    /**
     * Puts the terms dialog back in its idle state, with the terms button shown and the
     * chargingtermsandconditions view hidden.
     */
    override fun onResume() {
        super.onResume()
        dialogViewTermsOfUse.findViewById<TextView>(R.id.termsandconditionsbutton).visibility = View.VISIBLE
        dialogViewTermsOfUse.findViewById<TextView>(R.id.chargingtermsandconditions).visibility = View.GONE
    }

    /**
     * Syncs MainActivity's header with the selection. Sizes are never negative, so the zero case
     * or the greater-than-zero case always matches and the method always returns true.
     */
    fun updateSelectionUi(): Boolean {
        when {
            selectedFiles.size == 0 -> {
                MainActivity.checkboxAll.visibility = View.GONE
                MainActivity.titleApp.visibility = View.VISIBLE
                MainActivity.allChecked = false
                MainActivity.checkboxAll.isChecked = false

                return true
            }
            // All files count as selected when every file that is neither pending nor cleaning is
            // selected. Example: 10 files, 2 pending and 1 cleaning means 7 selected is a full
            // selection. The zero case is checked first, so a list with nothing selectable shows
            // as no selection rather than as all selected.
            selectedFiles.size == filesList.size - LoadedFilesAdapter.FileRegistry.getPendingFiles().size - LoadedFilesAdapter.FileRegistry.getCleaningFiles().size -> {
                MainActivity.checkboxAll.visibility = View.VISIBLE
                MainActivity.titleApp.visibility = View.GONE
                MainActivity.checkboxAll.text = selectedFiles.size.toString()
                MainActivity.allChecked = true
                MainActivity.checkboxAll.isChecked = true
                return true
            }
            // A partial selection shows the count but leaves allChecked and the checkbox state as
            // they were.
            selectedFiles.size > 0 -> {
                MainActivity.checkboxAll.visibility = View.VISIBLE
                MainActivity.titleApp.visibility = View.GONE
                MainActivity.checkboxAll.text = selectedFiles.size.toString()
                return true
            }
        }
        return false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // Only request code 1 with returned data is handled, and the picked URI goes through the
        // same path as a shared one.
        if (requestCode == 1 && resultData != null) {
            resultData.data!!.apply {
                receivedUri = this.toString()
                loadFile(this)
            }
        }
    }

    fun loadFile(uriData: Uri) {
        // The bar is shown before the copy starts; the copy itself runs in FileCopyTask.
        progressbarLoadFile.visibility = View.VISIBLE
        FileCopyTask(uriData, activity).execute()
    }

    /**
     * Files whose cleaned name, the cleaned prefix plus the name without spaces, already exists
     * are skipped with a toast; the others are queued for cleaning. Tasks start only after the
     * loop and the UI update, so all rows are marked before any clean begins.
     */
    fun cleanFiles(selectedFiles: ArrayList<File>) {
        if (selectedFiles.size == 0) {
            Toast.makeText(activity, getString(R.string.selectfile), Toast.LENGTH_SHORT).show()
        } else {

            val listCleanOrder = ArrayList<File>()

            for (i in 0 .. selectedFiles.size - 1) {
                when {
                    // check if exists in the already cleaned list
                    cleannameFileList.contains((getString(R.string.cleanedprefix) + selectedFiles[i].name.replace(" ",""))) -> {
                        Toast.makeText(activity, selectedFiles[i].name + " " + getString(R.string.alreadycleaned), Toast.LENGTH_SHORT).show()
                        continue
                    }
                    else -> queueForTask(LoadedFilesAdapter.FileRegistry.getCleaningFiles(),selectedFiles,i, listCleanOrder)
                }
            }
            updateSelectionUi()
            for (fileClean in listCleanOrder) {
                MetadataTask(fileClean, activity?.filesDir, getString(R.string.clearmetadata), activity).execute(false, null, false)
            }
        }
    }

    /**
     * Resets the select-all state, moves the file out of the selection, and appends it to both the
     * given list and listOrder. The clean path passes the cleaning list; the analyze path passes
     * the pending list.
     */
    fun queueForTask(taskFiles: ArrayList<File>, selectedFiles: ArrayList<File>, i:Int, listOrder: ArrayList<File>) {
        setSelectionMode(false)
        LoadedFilesAdapter.FileRegistry.setCredentialsPopupShown(false)
        MainActivity.checkboxAll.isChecked = false
        MainActivity.allChecked = false
        MainActivity.checkboxAll.visibility = View.GONE
        MainActivity.titleApp.visibility = View.VISIBLE
        LoadedFilesAdapter.FileRegistry.removeError(selectedFiles[i])
        LoadedFilesAdapter.FileRegistry.removeSecondaryError(selectedFiles[i])
        removeFromSelection(selectedFiles[i])
        taskFiles.add(selectedFiles[i])
        listOrder.add(selectedFiles[i])

        recyclerView.adapter?.notifyItemChanged(filesList.indexOf(selectedFiles[i]))
    }

    /**
     * Skips files already analyzed, shown by a toast, and files already pending, skipped silently.
     * The rest are queued on the pending list and a MetadataTask starts for each in queue order.
     * Example: "a b.pdf" is skipped once "ab.pdf" is in the metadata names.
     */
    fun analyzeFiles(selectedFiles: ArrayList<File>) {
        if (selectedFiles.size == 0) {
            Toast.makeText(activity, getString(R.string.selectfile), Toast.LENGTH_SHORT).show()
        } else {

            val listViewOrder = ArrayList<File>()

            for (i in 0 .. selectedFiles.size - 1) {

                when {
                    // check if exists in the already analyzed list
                    metadataNameFileList.contains(selectedFiles[i].name.replace(" ","")) -> {

                        Toast.makeText(activity, selectedFiles[i].name + " " + getString(R.string.alreadyanalyzed), Toast.LENGTH_SHORT).show()
                        continue
                    }
                    LoadedFilesAdapter.FileRegistry.getPendingFiles().contains(selectedFiles[i]) -> continue
                    else -> queueForTask(LoadedFilesAdapter.FileRegistry.getPendingFiles(),selectedFiles,i, listViewOrder)
                }
            }
            updateSelectionUi()
            for (fileClean in listViewOrder) {
                MetadataTask(
                        fileClean,
                        activity!!.filesDir,
                        getString(R.string.viewmetadata),
                        activity
                ).execute(false, null, false)
            }
        }
    }
}
