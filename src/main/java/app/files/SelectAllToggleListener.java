/*
 * A shared, stateless listener that copies the select-all checkbox's state into MainActivity's
 * all-checked flag before triggering the loaded-files selection refresh.
 */
package app.files;

import android.view.View;

import com.pelnobex.MainActivity;

import app.loadedfiles.LoadedFilesFragment;

public final class SelectAllToggleListener implements View.OnClickListener {
    public static final SelectAllToggleListener INSTANCE = new SelectAllToggleListener();

    @Override
    public final void onClick(View view) {
        MainActivity.Companion.setAllChecked(MainActivity.Companion.getCheckboxAll().isChecked());
        LoadedFilesFragment.Companion.refreshSelection();
    }
}
