/*
 * Makes a long press on a row toggle its selection, which also starts selection mode when nothing
 * was selected.
 */
package app.cleaned;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final CleanedFileViewHolder holder;
    public final String extension;
    public final CleanedFilesAdapter adapter;

    public ItemLongClickListener(CleanedFilesAdapter adapter, CleanedFileViewHolder holder, String extension) {
        this.adapter = adapter;
        this.holder = holder;
        this.extension = extension;
    }

    @Override
    public final boolean onLongClick(View view) {
        adapter.toggleSelection(holder, extension);
        // Returning true consumes the long press, so the row's click listener does not also fire
        // for it.
        return true;
    }
}
