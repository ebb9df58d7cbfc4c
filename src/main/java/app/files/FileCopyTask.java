/*
 * doInBackground copies the uri's content off the UI thread and returns the target file, or null
 * if the copy fails. onPostExecute then runs on the UI thread, where it updates
 * LoadedFilesFragment's shared list and views. getDisplayName supplies the target name. A copy
 * with a name already in the folder overwrites that file, because commons-io copyInputStreamToFile
 * replaces the target.
 */
package app.files;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.loadedfiles.LoadedFilesFragment;

import org.apache.commons.io.FileUtils;

import unnamed.FileNameComparator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Copies a picked or shared file into the app folder under its own name, then lists it and hides
 * the loading progress bar.
 */
public final class FileCopyTask extends AsyncTask<Void, Void, File> {
    public final Uri uri;
    public final FragmentActivity activity;

    public FileCopyTask(Uri uri, FragmentActivity activity) {
        this.uri = uri;
        this.activity = activity;
    }

    /** The provider's display name where it gives one, else the last segment of the uri. */
    public final String getDisplayName() {
        String name = uri.getLastPathSegment();
        // try-with-resources closes the cursor, and a null cursor skips the close without error.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        // getName keeps only the part after the last '/', so "a/b.pdf" becomes "b.pdf" and the
        // copy goes straight into the app folder.
        return new File(name).getName();
    }

    @Override
    public File doInBackground(Void... params) {
        File folder = new File(activity.getFilesDir(), LoadedFilesFragment.Companion.getAppFolderName());
        File file = new File(folder, getDisplayName());
        try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
            FileUtils.copyInputStreamToFile(input, file);
            return file;
        } catch (IOException e) {
            // Null tells onPostExecute there is nothing to add. It still refreshes the list and
            // hides the bar.
            return null;
        }
    }

    @Override
    public void onPostExecute(File file) {
        // contains compares by path, so copying over a listed name adds no second row. After each
        // add the list is sorted again.
        if (file != null && !LoadedFilesFragment.filesList.contains(file)) {
            LoadedFilesFragment.filesList.add(file);
            Collections.sort(LoadedFilesFragment.filesList, FileNameComparator.NAME_ORDER_IGNORE_CASE);
        }
        LoadedFilesFragment.Companion.getRecyclerView().getAdapter().notifyDataSetChanged();
        LoadedFilesFragment.Companion.getProgressbarLoadFile().setVisibility(View.GONE);
    }
}
