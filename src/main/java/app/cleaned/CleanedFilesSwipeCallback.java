/*
 * Lets the user swipe a cleaned-file row to the left to delete it. getMovementFlags offers only a
 * left swipe and onMove refuses drags. While the row slides, onChildDraw paints a red strip and a
 * delete icon in the gap it leaves. When a swipe completes, onSwiped deletes the file from the
 * cleaned folder, updates the shared lists on the fragment companions and the selection header on
 * the main activity, then tells the list's adapter one row is gone. Every lookup in onSwiped reads
 * the cleaned list at the holder's adapter position, so the list entry is removed only after the
 * others.
 */
package app.cleaned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.loadedfiles.CleanedFilesFragment;
import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.MainActivity;
import com.pelnobex.metashield.R;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class CleanedFilesSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * Used only to reach the app's files directory when a swiped file is deleted.
     */
    public final Context context;
    /**
     * One red drawable reused for every frame; its bounds are reset on each draw.
     */
    public final ColorDrawable background;
    /**
     * May be null if the resource cannot be loaded, in which case onChildDraw throws instead of
     * drawing.
     */
    public final Drawable deleteIcon;

    public CleanedFilesSwipeCallback(Context receivedContext) {
        if (receivedContext != null) {
            context = receivedContext;
            background = new ColorDrawable(Color.RED);
            deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_swipe);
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
            Drawable drawable = deleteIcon;
            if (drawable != null) {
                // The margin is the gap above the icon when it is centred vertically, so the icon
                // sits as far in from the right edge as from the top. For a 100-pixel row and a
                // 24-by-24 icon the margin is 38, so the icon spans top+38 to top+62 and right-62
                // to right-38.
                int deleteIconMargin = (itemHeight - drawable.getIntrinsicHeight()) / 2;
                int deleteIconTop = ((itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2) + itemView.getTop();
                int deleteIconBottom = deleteIconTop + deleteIcon.getIntrinsicHeight();
                int deleteIconLeft = (itemView.getRight() - deleteIconMargin) - deleteIcon.getIntrinsicWidth();
                int deleteIconRight = itemView.getRight() - deleteIconMargin;
                Drawable drawable2 = deleteIcon;
                if (drawable2 != null) {
                    drawable2.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                }
                // dX is negative for a left swipe, so the strip runs from the row's slid edge to
                // its resting right edge. At a dX of -150 it covers the 150 pixels the row has
                // moved away from.
                background.setBounds((int) (((float) itemView.getRight()) + dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);
                // The icon is drawn after the strip so it shows on top of the red.
                Drawable drawable3 = deleteIcon;
                if (drawable3 != null) {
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
            // Returning false refuses every drag move; only swipes are acted on.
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
        } else if (viewHolder == null) {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            throw null;
        } else {
            // No drag directions and only a left swipe, so rows can neither be reordered nor
            // swiped to the right.
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        if (viewHolder != null) {

            File localFolderCleanedImages;

            File localFolder = new File(this.context.getFilesDir(), LoadedFilesFragment.Companion.getAppFolderName());


            localFolderCleanedImages = new File(localFolder, LoadedFilesFragment.Companion.getCleanedFolderName());

            // The file is expected at files directory, then app folder, then cleaned folder, then
            // the name of the entry at the swiped position.
            File localFile = new File(localFolderCleanedImages, LoadedFilesFragment.Companion.getCleanedFiles().get(viewHolder.getAdapterPosition()).getName());

            // A file that is already gone is skipped. The result of delete is not checked, so the
            // list updates below go ahead either way.
            if (localFile.exists()) {
                localFile.delete();
            }

            // The name list is keyed by the file name without spaces, and the same key is used both
            // to find the entry and to remove it.
            if (LoadedFilesFragment.Companion.getCleannameFileList().contains(LoadedFilesFragment.Companion.getCleanedFiles().get(viewHolder.getAdapterPosition()).getName().replace(" ", ""))) {
                LoadedFilesFragment.Companion.getCleannameFileList().remove(LoadedFilesFragment.Companion.getCleanedFiles().get(viewHolder.getAdapterPosition()).getName().replace(" ", ""));
            }

            // The selection is matched by the file object itself, not by its name.
            if (CleanedFilesFragment.Companion.getSelectedFiles().contains(LoadedFilesFragment.Companion.getCleanedFiles().get(viewHolder.getAdapterPosition()))) {
                CleanedFilesFragment.Companion.getSelectedFiles().remove(LoadedFilesFragment.Companion.getCleanedFiles().get(viewHolder.getAdapterPosition()));
            }

            // With nothing left selected, the header returns to its idle state: the select-all box
            // is hidden and unchecked, the app title is shown and the bottom bar is hidden.
            if (CleanedFilesFragment.Companion.getSelectedFiles().size() == 0) {
                MainActivity.Companion.getCheckboxAllCleaned().setVisibility(View.GONE);
                MainActivity.Companion.getTitleApp().setVisibility(View.VISIBLE);
                MainActivity.Companion.getCheckboxAllCleaned().setChecked(false);
                CleanedFilesFragment.Companion.getBottomBar().setVisibility(View.GONE);
            } else {
                // The swiped file is still in the cleaned list here, hence the minus one. With 5
                // cleaned files and 4 still selected after the removal, all remaining files are
                // selected and the box is checked. This branch only ever sets the box to checked.
                if ((CleanedFilesFragment.Companion.getSelectedFiles().size() == (LoadedFilesFragment.Companion.getCleanedFiles().size() - 1))) {
                    MainActivity.Companion.getCheckboxAllCleaned().setChecked(true);
                }
                // The checkbox text doubles as the selection count.
                MainActivity.Companion.getCheckboxAllCleaned().setText(String.valueOf(CleanedFilesFragment.Companion.getSelectedFiles().size()));
            }

            // With no item animator the row disappears without the removal animation.
            CleanedFilesFragment.Companion.getRecyclerView().setItemAnimator(null);

            // Removal comes after every lookup at this position because it shifts the later
            // entries down by one.
            LoadedFilesFragment.Companion.getCleanedFiles().remove(LoadedFilesFragment.Companion.getCleanedFiles().get(viewHolder.getAdapterPosition()));

            RecyclerView.Adapter adapter = CleanedFilesFragment.Companion.getRecyclerView().getAdapter();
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
