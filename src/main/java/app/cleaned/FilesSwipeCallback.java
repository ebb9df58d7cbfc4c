package app.cleaned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.MainActivity;
import com.pelnobex.metashield.R;

import d.n.a.x;
import d.o.N;

import java.io.File;

/**
 * Swipe handling for the loaded-files list. Besides the file itself, it removes the metadata text
 * file and the file's loading and failed entries.
 */
public final class FilesSwipeCallback extends x.a_2 {

    public final Context context;

    public final ColorDrawable background;
    public final Drawable deleteIcon;

    public FilesSwipeCallback(Context receivedContext) {
        if (receivedContext != null) {
            this.context = receivedContext;
            this.background = new ColorDrawable(-65536);
            this.deleteIcon = d.f.b.a_2.c(receivedContext, R.drawable.ic_swipe);
            return;
        }

        f.c.b.c_2.a("receivedContext");
        throw null;
    }


    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (c == null) {
            f.c.b.c_2.a("c");
            throw null;
        } else if (recyclerView == null) {
            f.c.b.c_2.a("recyclerView");
            throw null;
        } else if (viewHolder == null) {
            f.c.b.c_2.a("viewHolder");
            throw null;
        } else {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            View itemView = viewHolder.itemView;
            f.c.b.c_2.a(itemView, "viewHolder.itemView");
            int itemHeight = itemView.getHeight();
            Drawable drawable = this.deleteIcon;
            if (drawable != null) {
                // The icon is centred vertically and inset from the right by the same margin. For
                // example, a height of 80 with a 24-px icon gives a margin of 28.
                int deleteIconMargin = (itemHeight - drawable.getIntrinsicHeight()) / 2;
                int deleteIconTop = ((itemView.getHeight() - this.deleteIcon.getIntrinsicHeight()) / 2) + itemView.getTop();
                int deleteIconBottom = deleteIconTop + this.deleteIcon.getIntrinsicHeight();
                int deleteIconLeft = (itemView.getRight() - deleteIconMargin) - this.deleteIcon.getIntrinsicWidth();
                int deleteIconRight = itemView.getRight() - deleteIconMargin;
                Drawable drawable2 = this.deleteIcon;
                if (drawable2 != null) {
                    drawable2.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                }
                // The strip spans right + dX to the right edge and only covers the gap while dX is
                // zero or negative.
                this.background.setBounds((int) (((float) itemView.getRight()) + dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                this.background.draw(c);
                Drawable drawable3 = this.deleteIcon;
                if (drawable3 != null) {
                    drawable3.draw(c);
                    return;
                }
                return;
            }
            f.c.b.c_2.a();
            throw null;
        }
    }


    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (recyclerView == null) {
            f.c.b.c_2.a("recyclerView");
            throw null;
        } else if (viewHolder == null) {
            f.c.b.c_2.a("viewHolder");
            throw null;
        } else if (target != null) {
            return false;
        } else {
            f.c.b.c_2.a("target");
            throw null;
        }
    }

    /**
     * The adapter position indexes LoadedFilesFragment files, so that list must match the
     * adapter's rows.
     */
    @Override
    public int c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView == null) {
            f.c.b.c_2.a("recyclerView");
            throw null;
        } else if (viewHolder != null) {
            // Files in either adapter list cannot be swiped away.
            if (LoadedFilesAdapter.Companion.getLoadingFiles().contains(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()))) {
                return 0;
            }
            if (LoadedFilesAdapter.Companion.getFailedFiles().contains(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()))) {
                return 0;
            }
            // Every other row gets identical flags.
            return x.a_2.c(0, 4);
        } else {
            f.c.b.c_2.a("viewHolder");
            throw null;
        }
    }

    @Override
    public void b(RecyclerView.ViewHolder viewHolder, int direction) {

        if (viewHolder != null) {

            File filesDir = this.context != null ? this.context.getFilesDir() : null;

            File localFolder = new File(filesDir, LoadedFilesFragment.Companion.getLocalFolderName());

            LoadedFilesFragment.Companion companion = LoadedFilesFragment.Companion;

            // The file sits directly in filesDir/local folder. Missing files are skipped, and
            // delete results are ignored.
            File localFile = new File(localFolder, LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()).getName());

            if (localFile.exists()) {
                localFile.delete();
            }

            LoadedFilesFragment.Companion companion2 = LoadedFilesFragment.Companion;

            File localFileMetadata = new File(localFolder, LoadedFilesFragment.Companion.getMetadataFolderName());

            LoadedFilesFragment.Companion companion3 = LoadedFilesFragment.Companion;

            // Metadata sits in a subfolder of the same local folder, named after the file plus
            // ".txt", so "a.pdf" gives "a.pdf.txt".
            File localFileMetadataText = new File(localFileMetadata, LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()).getName() + ".txt");

            if (localFileMetadataText.exists()) {
                localFileMetadataText.delete();
            }

            LoadedFilesFragment.Companion companion4 = LoadedFilesFragment.Companion;
            // The name list is keyed by N.a of the file name, and the same key is used for both
            // contains and remove.
            if (LoadedFilesFragment.Companion.getFileNames().contains(N.a(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()).getName(), " ", "", false, 4))) {
                LoadedFilesFragment.Companion companion5 = LoadedFilesFragment.Companion;
                LoadedFilesFragment.Companion.getFileNames().remove(N.a(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()).getName(), " ", "", false, 4));
            }

            LoadedFilesAdapter.Companion companion6 = LoadedFilesAdapter.Companion;
            // Loading and failed entries are cleared here, before the selection count below is
            // compared against those list sizes.
            LoadedFilesAdapter.Companion.removeLoadingFile(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()));
            LoadedFilesAdapter.Companion companion7 = LoadedFilesAdapter.Companion;
            LoadedFilesAdapter.Companion.removeFailedFile(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()));


            if (LoadedFilesFragment.Companion.getSelectedFiles().contains(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()))) {
                LoadedFilesFragment.Companion.getSelectedFiles().remove(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()));
            }

            if (LoadedFilesFragment.Companion.getSelectedFiles().size() == 0) {
                MainActivity.Companion.getLoadedFilesCheckBox().setVisibility(View.GONE);
                MainActivity.Companion.getNoSelectionView().setVisibility(View.VISIBLE);

                // The flag and the check box are reset together so they agree.
                MainActivity.Companion.setAllFilesSelected(false);
                MainActivity.Companion.getLoadedFilesCheckBox().setChecked(false);
            } else {
                // Rows still loading or failed are not counted as selectable, and the swiped file
                // is still in getFiles(). For example, 10 files with 2 loading, 1 failed and one
                // swiped leave 6 selectable, and 6 selected checks the box and sets all-selected.
                if ((LoadedFilesFragment.Companion.getSelectedFiles().size() == (LoadedFilesFragment.Companion.getFiles().size() - 1) - LoadedFilesAdapter.Companion.getLoadingFiles().size() - LoadedFilesAdapter.Companion.getFailedFiles().size())) {
                    MainActivity.Companion.getLoadedFilesCheckBox().setChecked(true);
                    MainActivity.Companion.setAllFilesSelected(true);
                }
                MainActivity.Companion.getLoadedFilesCheckBox().setText(String.valueOf(LoadedFilesFragment.Companion.getSelectedFiles().size()));
            }

            LoadedFilesFragment.Companion.getRecyclerView().setItemAnimator(null);

            // All lookups above use this adapter position into getFiles(). Removing the entry
            // first would shift them onto the next file.
            LoadedFilesFragment.Companion.getFiles().remove(LoadedFilesFragment.Companion.getFiles().get(viewHolder.getAdapterPosition()));

            RecyclerView.Adapter adapter = LoadedFilesFragment.Companion.getRecyclerView().getAdapter();
            if (adapter != null) {
                // Notifies the removal of one item at the swiped position.
                adapter.a.b(viewHolder.getAdapterPosition(), 1);
            }


        } else {
            f.c.b.c_2.a("viewHolder");
            throw null;
        }
    }
}
