/*
 * Handles a tap on a cleaned-file row: outside selection mode it opens the file in another app,
 * and inside it toggles the row through the adapter.
 */
package app.cleaned;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.metashield.R;

public final class ItemClickListener implements View.OnClickListener {
    public final CleanedFileViewHolder holder;
    public final String extension;
    public final CleanedFilesAdapter adapter;

    public ItemClickListener(CleanedFilesAdapter adapter, CleanedFileViewHolder holder, String extension) {
        this.adapter = adapter;
        this.holder = holder;
        this.extension = extension;
    }

    @Override
    public final void onClick(View view) {
        if (!CleanedFilesAdapter.isSelecting()) {
            // Open the cleaned file with an external viewer
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String title = LoadedFilesFragment.Companion.getCleanedFilesList().get(holder.getLayoutPosition()).getName();
            // The MIME type comes from the text after the last dot of the full file name.
            // MimeTypeMap returns null for an extension it does not know.
            String mime = map.getMimeTypeFromExtension(title.substring(title.lastIndexOf(".") + 1));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Activity context = adapter.context;
            // FileProvider turns the file into a content URI under the app's provider authority,
            // and the read-permission flag lets the receiving app open it.
            Uri uri = FileProvider.getUriForFile(context, "com.pelnobex.provider", LoadedFilesFragment.Companion.getCleanedFilesList().get(holder.getLayoutPosition()));
            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent; any exception here becomes a short toast instead.
            try {
                adapter.context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.noapptoopenfile), Toast.LENGTH_SHORT).show();
            }
            // Selecting Mode
        } else
                adapter.toggleSelection(holder, extension);
    }
}
