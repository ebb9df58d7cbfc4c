/*
 * Keeps the top bar in step with the selected page. For page 0 or 1 it hides the other page's
 * select-all checkbox; if the shown page has files selected, its own checkbox replaces the app
 * title, shows the selection count and is ticked once every selectable file is selected, otherwise
 * that checkbox is hidden and the title shown. Other positions change nothing.
 */
package app.files;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelnobex.MainActivity;

import app.cleaned.LoadedFilesAdapter;
import app.loadedfiles.CleanedFilesFragment;
import app.loadedfiles.LoadedFilesFragment;

public final class MainPageSelectionListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            MainActivity.Companion.getCheckboxAllCleaned().setVisibility(View.GONE);
            if (LoadedFilesFragment.Companion.getSelectedFiles().size() > 0) {
                MainActivity.Companion.getCheckboxAll().setVisibility(View.VISIBLE);
                MainActivity.Companion.getTitleApp().setVisibility(View.GONE);
                // The count is the checkbox text, so 3 selected files show 3.
                MainActivity.Companion.getCheckboxAll().setText(String.valueOf(LoadedFilesFragment.Companion.getSelectedFiles().size()));
                // Select-all is ticked only when the selectable files, all files minus cleaning
                // and pending, are all selected. For example, 10 files with 2 cleaning, 1 pending
                // and 7 selected ticks it.
                if (LoadedFilesFragment.Companion.getSelectedFiles().size() == LoadedFilesFragment.Companion.getFileList().size() - LoadedFilesAdapter.FileRegistry.getCleaningFiles().size() - LoadedFilesAdapter.FileRegistry.getPendingFiles().size()) {
                    MainActivity.Companion.getCheckboxAll().setChecked(true);
                    MainActivity.Companion.setAllChecked(true);
                    // Both returns skip the title reset below; a partial selection leaves the
                    // checked state as it was.
                    return;
                }
                return;
            }
            MainActivity.Companion.getCheckboxAll().setVisibility(View.GONE);
        } else if (position == 1) {
            MainActivity.Companion.getCheckboxAll().setVisibility(View.GONE);
            if (CleanedFilesFragment.Companion.getSelectedFiles().size() > 0) {
                MainActivity.Companion.getCheckboxAllCleaned().setVisibility(View.VISIBLE);
                // The cleaned page also shows its bottom bar while any file is selected and hides
                // it when none are.
                CleanedFilesFragment.Companion.getBottomBar().setVisibility(View.VISIBLE);
                MainActivity.Companion.getTitleApp().setVisibility(View.GONE);
                MainActivity.Companion.getCheckboxAllCleaned().setText(String.valueOf(CleanedFilesFragment.Companion.getSelectedFiles().size()));
                // Ticked when the selection matches the size of LoadedFilesFragment's
                // cleaned-files list; unlike page 0 this does not set MainActivity's all-checked
                // flag.
                if (CleanedFilesFragment.Companion.getSelectedFiles().size() == LoadedFilesFragment.Companion.getCleanedFiles().size()) {
                    MainActivity.Companion.getCheckboxAllCleaned().setChecked(true);
                    return;
                }
                return;
            }
            MainActivity.Companion.getCheckboxAllCleaned().setVisibility(View.GONE);
            CleanedFilesFragment.Companion.getBottomBar().setVisibility(View.GONE);
        } else {
            return;
        }
        // Reached only when page 0 or 1 has no selection.
        MainActivity.Companion.getTitleApp().setVisibility(View.VISIBLE);
    }
}
