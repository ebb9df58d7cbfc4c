/*
 * Forwards each click on a loaded-file row to the adapter's selection toggle, passing the values
 * captured when the row was bound.
 */
package app.cleaned;

import android.view.View;

public final class HolderClickListener
  implements View.OnClickListener
{
  public final LoadedFilesAdapter adapter;
  public final LoadedFileViewHolder holder;
  public final String filename;
  public final String extension;
  /**
   * Fixed at bind time; updateItemView uses it for the pending and cleaning checks.
   */
  public final int position;
  
  public HolderClickListener(LoadedFilesAdapter adapter, LoadedFileViewHolder holder, String filename, String extension, int position)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.filename = filename;
    this.extension = extension;
    this.position = position;
  }
  
  @Override
  public final void onClick(View view)
  {
    adapter.updateItemView(holder, filename, extension, position);
  }
}
