/*
 * Builds the cleaned-files screen and keeps the selection, the list view and the bottom bar as
 * static state that other classes reach through the companion. recyclerView and bottomBar are
 * lateinit and set only in onCreateView, so clearSelection and any other use of them must come
 * after the view is created. CleanedFilesSwipeCallback also edits selectedFiles.
 */
package app.loadedfiles

import Objects.LinearLayoutCustom
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.cleaned.CleanedFilesAdapter
import app.cleaned.CleanedFilesSwipeCallback
import com.pelnobex.MainActivity
import com.pelnobex.metashield.R
import java.io.File

/**
 * The cleaned-files tab. Its rows come from LoadedFilesFragment's cleaned-file list; the selection
 * and the bottom bar shown while selecting live in the companion object.
 */
class CleanedFilesFragment : Fragment() {

    companion object {

        val selectedFiles = ArrayList<File>()

        lateinit var recyclerView: RecyclerView
        lateinit var bottomBar: LinearLayout

        fun addToSelection(file: File) {
            // A file that is already selected is skipped, so adds made through this method never
            // duplicate an entry.
            if (!selectedFiles.contains(file)) {
                selectedFiles.add(file)
            }
        }

        fun removeFromSelection(file: File) {
            // remove drops the first equal entry. A file that is not selected leaves the list
            // unchanged.
            selectedFiles.remove(file)
        }

        /** Leaves selection mode: the header check box and the bottom bar hide, the title shows. */
        fun clearSelection() {
            selectedFiles.clear()
            CleanedFilesAdapter.setSelecting(false)
            MainActivity.checkboxAllCleaned.isChecked = false
            MainActivity.checkboxAllCleaned.visibility = View.GONE
            MainActivity.titleApp.visibility = View.VISIBLE
            bottomBar.visibility = View.GONE
            // The safe call skips the refresh when no adapter is set.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cleaned_files_fragment, container, false)
        // Both companion fields are reassigned every time the view is created, so they always
        // point at the newest view.
        bottomBar = view.findViewById(R.id.bottombar_cleaned)
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_cleaned).apply {
            layoutManager = LinearLayoutCustom(activity)
            adapter = CleanedFilesAdapter(activity)
        }
        // The callback gets the application context. activity!! throws if the fragment is not
        // attached.
        ItemTouchHelper(CleanedFilesSwipeCallback(activity!!.applicationContext)).attachToRecyclerView(recyclerView)
        return view
    }
}
