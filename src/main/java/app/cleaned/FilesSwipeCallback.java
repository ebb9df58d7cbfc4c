/*
 * Handles left swipes on the loaded-file list. It decides which rows may be swiped, draws a red
 * strip with a delete icon behind a sliding row, and on a completed swipe deletes the file and its
 * metadata text file. It then clears that file from the shared name list, the registry and the
 * selection, updates the select-all header and removes the row. Rows whose file is in either
 * registry list get no movement flags, so they never slide or reach onSwiped. onSwiped reads
 * everything through the holder's adapter position into the loaded-file list and removes that
 * entry last.
 */
package app.cleaned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.MainActivity;
import com.pelnobex.metashield.R;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class FilesSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * Supplies the files directory that the swiped file and its metadata text live under.
     */
    public final Context context;

    /**
     * Reused for every frame of every swipe; bounds are set again before each draw.
     */
    public final ColorDrawable background;
    /**
     * Loaded once from resources. If it is null, onChildDraw throws rather than drawing.
     */
    public final Drawable deleteIcon;

    public FilesSwipeCallback(Context receivedContext) {
        if (receivedContext != null) {
            this.context = receivedContext;
            this.background = new ColorDrawable(Color.RED);
            this.deleteIcon = ContextCompat.getDrawable(receivedContext, R.drawable.ic_swipe);
            return;
        }

        Intrinsics.checkParameterIsNotNull(receivedContext, "receivedContext");
        throw null;
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (c == null) {
            Intrinsics.checkParameterIsNotNull(c, "c");
            throw null;
        } else if (recyclerView == null) {
            Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
            throw null;
        } else if (viewHolder == null) {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            throw null;
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            View itemView = viewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "viewHolder.itemView");
            int itemHeight = itemView.getHeight();
            Drawable drawable = this.deleteIcon;
            if (drawable != null) {
                // The margin equals the gap above the centred icon, so the icon sits as far in
                // from the right edge as from the top. An 80-pixel row with a 24-pixel icon gives
                // a margin of 28, with the icon from top+28 to top+52 and from right-52 to
                // right-28.
                int deleteIconMargin = (itemHeight - drawable.getIntrinsicHeight()) / 2;
                int deleteIconTop = ((itemView.getHeight() - this.deleteIcon.getIntrinsicHeight()) / 2) + itemView.getTop();
                int deleteIconBottom = deleteIconTop + this.deleteIcon.getIntrinsicHeight();
                int deleteIconLeft = (itemView.getRight() - deleteIconMargin) - this.deleteIcon.getIntrinsicWidth();
                int deleteIconRight = itemView.getRight() - deleteIconMargin;
                Drawable drawable2 = this.deleteIcon;
                if (drawable2 != null) {
                    drawable2.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                }
                // With a leftward dX of -120 the red strip covers right-120 to right, the part of
                // the row's slot that the row has slid away from.
                this.background.setBounds((int) (((float) itemView.getRight()) + dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                this.background.draw(c);
                Drawable drawable3 = this.deleteIcon;
                if (drawable3 != null) {
                    // Drawn last so the icon shows over the red strip.
                    drawable3.draw(c);
                    return;
                }
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (recyclerView == null) {
            Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
            throw null;
        } else if (viewHolder == null) {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            throw null;
        } else if (target != null) {
            // Any drag target is refused, so rows cannot be reordered.
            return false;
        } else {
            Intrinsics.checkParameterIsNotNull(target, "target");
            throw null;
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView == null) {
            Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
            throw null;
        } else if (viewHolder != null) {
            // Files in either adapter list cannot be swiped away.
            if (LoadedFilesAdapter.FileRegistry.getPendingFiles().contains(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()))) {
                return 0;
            }
            if (LoadedFilesAdapter.FileRegistry.getCleaningFiles().contains(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()))) {
                return 0;
            }
            // Every other row gets a left swipe only, with no drag directions.
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        } else {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            throw null;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        if (viewHolder != null) {

            // context is final and set non-null by the constructor, so the directory always comes
            // from it.
            File filesDir = this.context != null ? this.context.getFilesDir() : null;

            File localFolder = new File(filesDir, LoadedFilesFragment.Companion.getAppFolderName());


            // The loaded file sits directly in the app folder under its own name.
            File localFile = new File(localFolder, LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()).getName());

            if (localFile.exists()) {
                localFile.delete();
            }


            File localFileMetadata = new File(localFolder, LoadedFilesFragment.Companion.getMetadataFolderName());


            // Its metadata text lives in the metadata subfolder, named after the file plus .txt;
            // for example, photo.jpg gives photo.jpg.txt.
            File localFileMetadataText = new File(localFileMetadata, LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()).getName() + ".txt");

            // Missing files are skipped, and the result of delete is not checked.
            if (localFileMetadataText.exists()) {
                localFileMetadataText.delete();
            }

            // The name list is keyed by the file name without spaces, and the same key is used for
            // both contains and remove.
            if (LoadedFilesFragment.Companion.getMetadataNameFileList().contains(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()).getName().replace(" ", ""))) {
                LoadedFilesFragment.Companion.getMetadataNameFileList().remove(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()).getName().replace(" ", ""));
            }

            // Registry state for this file is cleared while the position still points at it.
            LoadedFilesAdapter.FileRegistry.removeError(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()));
            LoadedFilesAdapter.FileRegistry.removeSecondaryError(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()));


            // The selection is matched by the file object, not by its name.
            if (LoadedFilesFragment.Companion.getSelectedFiles().contains(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()))) {
                LoadedFilesFragment.Companion.getSelectedFiles().remove(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()));
            }

            // When the last selection goes, the header returns to idle: the checkbox is hidden and
            // unchecked, the title is shown and the all-checked flag is turned off.
            if (LoadedFilesFragment.Companion.getSelectedFiles().size() == 0) {
                MainActivity.Companion.getCheckboxAll().setVisibility(View.GONE);
                MainActivity.Companion.getTitleApp().setVisibility(View.VISIBLE);

                MainActivity.Companion.setAllChecked(false);
                MainActivity.Companion.getCheckboxAll().setChecked(false);
            } else {
                // Rows still loading or failed are not counted as selectable, and the swiped file
                // is still in getFileList(). For example, 10 files with 2 loading, 1 failed and one
                // swiped leave 6 selectable, and 6 selected checks the box and sets all-selected.
                if ((LoadedFilesFragment.Companion.getSelectedFiles().size() == (LoadedFilesFragment.Companion.getFileList().size() - 1) - LoadedFilesAdapter.FileRegistry.getPendingFiles().size() - LoadedFilesAdapter.FileRegistry.getCleaningFiles().size())) {
                    MainActivity.Companion.getCheckboxAll().setChecked(true);
                    MainActivity.Companion.setAllChecked(true);
                }
                // The checkbox text shows the number of selected files.
                MainActivity.Companion.getCheckboxAll().setText(String.valueOf(LoadedFilesFragment.Companion.getSelectedFiles().size()));
            }

            // With no item animator, the removed row vanishes without animation.
            LoadedFilesFragment.Companion.getRecyclerView().setItemAnimator(null);

            // All lookups above use this adapter position into getFileList(). Removing the entry
            // first would shift them onto the next file.
            LoadedFilesFragment.Companion.getFileList().remove(LoadedFilesFragment.Companion.getFileList().get(viewHolder.getAdapterPosition()));

            RecyclerView.Adapter adapter = LoadedFilesFragment.Companion.getRecyclerView().getAdapter();
            if (adapter != null) {
                // Notifies the removal of one item at the swiped position.
                adapter.notifyItemRangeRemoved(viewHolder.getAdapterPosition(), 1);
            }


        } else {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            throw null;
        }
    }
}
