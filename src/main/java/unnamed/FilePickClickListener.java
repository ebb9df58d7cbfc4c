package unnamed;

import android.content.Intent;
import android.view.View;

import app.loadedfiles.LoadedFilesFragment;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Listener for the button to select a file, the button to clean the selected files
 * and the button to analyze the selected files.
 */
public final class FilePickClickListener implements View.OnClickListener {
    /**
     * Reference to the Fragment containing the button.
     */
    public final Object owner;
    /**
     * Which of the 3 listeners is this.
     * 0: Select File, 1: Clean, 2: Analyze
     */
    public final int mode;

    /**
     * owner must be a LoadedFilesFragment for every mode. A wrong type fails with
     * ClassCastException only when the button is clicked.
     */
    public FilePickClickListener(int mode, Object owner ) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Action done when the button is clicked.
     */
    @Override
    public void onClick(View v) {
        switch (mode){
            //Listener for Select File button:
            case 0:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                Fragment fragment = (LoadedFilesFragment) owner;
                Intent chooser = Intent.createChooser(intent, "Select File");
                //The chooser is started through the fragment's host, so the fragment must be attached
                if (fragment.getHost() == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }
                fragment.startActivityForResult(chooser, 1);
                break;
            //Listener for clean files button:
            case 1:
                // The selection is copied into a new list, so cleaning works on the selection as
                // it was at click time.
                ArrayList selectedFilesList1 = new ArrayList<>();
                selectedFilesList1.addAll(LoadedFilesFragment.Companion.getSelectedFiles());
                ((LoadedFilesFragment) owner).cleanFiles(selectedFilesList1);
                break;
            //Listener for analyze files button:
            case 2:
                ArrayList selectedFilesList = new ArrayList<>();
                selectedFilesList.addAll(LoadedFilesFragment.Companion.getSelectedFiles());
                ((LoadedFilesFragment) owner).analyzeFiles(selectedFilesList);
                break;
            // Any mode other than 0, 1 or 2 throws NullPointerException, because throw null throws
            // that.
            default:
                throw null;
        }

    }
}
