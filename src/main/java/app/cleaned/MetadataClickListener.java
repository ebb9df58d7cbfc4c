/*
 * Opens MetadataActivity for the clicked row. It passes the row's file name and the text from
 * LoadedFilesAdapter.getMetadata as the "Filename" and "Metadata" extras.
 */
package app.cleaned;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.MetadataActivity;
import com.pelnobex.metashield.R;

import java.io.File;

public final class MetadataClickListener
  implements View.OnClickListener
{
  public final LoadedFilesAdapter adapter;
  public final int position;
  public final String filename;
  
  public MetadataClickListener(LoadedFilesAdapter adapter, int position, String filename)
  {
    this.adapter = adapter;
    this.position = position;
    this.filename = filename;
  }
  
  @Override
  public final void onClick(View view)
  {
    // The file is found by the position captured when the row was bound.
    File file = LoadedFilesFragment.Companion.getFileList().get(position);
    String metadata = adapter.getMetadata(file);
    Intent intent = new Intent(adapter.receivedContext, MetadataActivity.class);
    intent.putExtra("Filename", filename);
    intent.putExtra("Metadata", metadata);
    Activity activity = adapter.receivedContext;
    if (activity != null) {
      activity.startActivity(intent);
    }
    if (activity != null) {
      // Called right after startActivity, so the slide animation applies to this transition.
      activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
  }
}
