/*
 * A single shared, stateless click listener; every click clears the selection held by
 * CleanedFilesFragment's companion.
 */
package app.files;

import android.view.View;

import app.loadedfiles.CleanedFilesFragment;

public final class ClearSelectionListener implements View.OnClickListener {
    public static final ClearSelectionListener INSTANCE = new ClearSelectionListener();

    @Override
    public final void onClick(View view) {
        CleanedFilesFragment.Companion.clearSelection();
    }
}
