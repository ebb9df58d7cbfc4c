/*
 * Binds the list of loaded files to rows, showing each file's name and either a colored type badge
 * or a selected check. Each row also shows a progress bar for pending or cleaning files, error
 * text, and a metadata button when stored metadata exists. The state lives in static collections
 * shared with LoadedFilesFragment and MainActivity: the file list, the selection, the pending and
 * cleaning lists, and two error maps keyed by file. onBindViewHolder builds each row from that
 * state and installs HolderClickListener and MetadataClickListener, which call back into
 * updateItemView and getMetadata. FileRegistry is the static entry point other code uses to record
 * errors, read the progress lists and reset the popup flags.
 */
package app.cleaned;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.MainActivity;
import com.pelnobex.metashield.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

public final class LoadedFilesAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Each popup opens once and stays suppressed until it is reset through
   * FileRegistry.setQuotePopupShown or FileRegistry.setCredentialsPopupShown.
   */
  public static boolean quotePopupShown;
  public static boolean credentialsPopupShown;
  /**
   * Files waiting to be cleaned; their rows show a progress bar and cannot be toggled. Static, so
   * every adapter instance and FileRegistry share the same list.
   */
  public static ArrayList<File> pendingFiles = new ArrayList<>();
  /**
   * Files being cleaned now; binding and selection treat them the same as pending files.
   */
  public static ArrayList<File> cleaningFiles = new ArrayList<>();
  /**
   * Error value per file. "209" and "102" open popups, "OK" is ignored, and any other value is
   * shown as row text. FileRegistry.addError keeps only the first value per file.
   */
  public static HashMap<File, String> errors = new HashMap<>();
  /**
   * Checked by the same rules as errors, but its text is shown only when errors has nothing to
   * display for the file.
   */
  public static HashMap<File, String> secondaryErrors = new HashMap<>();
  /**
   * Used for dialogs, resources, the files directory and starting MetadataActivity; some of these
   * uses check it for null first.
   */
  public final FragmentActivity receivedContext;
  public final Context maincontext;
  
  public LoadedFilesAdapter(FragmentActivity receivedContext, Context maincontext)
  {
    this.receivedContext = receivedContext;
    this.maincontext = maincontext;
  }
  
  /** Last path segment of the uri, with "%20" removed. */
  public final String getFileName(Uri uri)
  {
    String uriString = uri.toString();
    String name = uriString.substring(uriString.lastIndexOf("/") + 1);
    return name.replace("%20", "");
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    LoadedFileViewHolder holderLoadedFile = (LoadedFileViewHolder) holder;
    // position indexes LoadedFilesFragment.filesList, which must hold at least position + 1 files.
    Uri uri = Uri.fromFile(LoadedFilesFragment.filesList.get(position));
    String filename = getFileName(uri);
    // Text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf returns -1, so the
    // whole name is used.
    String extension = filename.substring(filename.lastIndexOf(".") + 1);
    holderLoadedFile.textview.setText(filename);
    // The optional views are hidden first because a holder can still show them from an earlier
    // bind; the steps below turn on only what applies now.
    holderLoadedFile.progressbar.setVisibility(View.GONE);
    holderLoadedFile.metadatabutton.setVisibility(View.GONE);
    holderLoadedFile.texterror.setVisibility(View.GONE);

    // Either show the file type or mark the file as selected
    if (!LoadedFilesFragment.selectedFiles.contains(LoadedFilesFragment.filesList.get(position))
        && (cleaningFiles.contains(LoadedFilesFragment.filesList.get(position))
            || pendingFiles.contains(LoadedFilesFragment.filesList.get(position))
            || !MainActivity.Companion.getAllChecked()))
    {
      // A file is shown checked if it is already selected, or if select-all is active and it is
      // neither pending nor cleaning. Otherwise it shows its type.
      setTypeBackground(holderLoadedFile.textviewtype, extension);
      holderLoadedFile.textviewtype.setText(filename.substring(filename.lastIndexOf(".") + 1));
      holderLoadedFile.checked.setVisibility(View.GONE);
    }
    else
    {
      // Reached when select-all is active, so a file not yet selected is added here; binding can
      // therefore change the selection.
      if (!LoadedFilesFragment.selectedFiles.contains(LoadedFilesFragment.filesList.get(position))) {
        LoadedFilesFragment.Companion.addToSelection(LoadedFilesFragment.filesList.get(position));
      }
      CheckBox box = MainActivity.Companion.getCheckboxAll();
      // The select-all checkbox label carries the selected count.
      box.setText(String.valueOf(LoadedFilesFragment.selectedFiles.size()));
      holderLoadedFile.textviewtype.setBackgroundResource(R.drawable.circlegreen);
      holderLoadedFile.textviewtype.setText("");
      holderLoadedFile.checked.setVisibility(View.VISIBLE);
    }

    // Either map holding "209" counts; credentialsError does the same for "102".
    boolean quoteExceeded = (errors.containsKey(LoadedFilesFragment.filesList.get(position))
            && Objects.equals(errors.get(LoadedFilesFragment.filesList.get(position)), "209"))
        || (secondaryErrors.containsKey(LoadedFilesFragment.filesList.get(position))
            && Objects.equals(secondaryErrors.get(LoadedFilesFragment.filesList.get(position)), "209"));
    boolean credentialsError = (errors.containsKey(LoadedFilesFragment.filesList.get(position))
            && Objects.equals(errors.get(LoadedFilesFragment.filesList.get(position)), "102"))
        || (secondaryErrors.containsKey(LoadedFilesFragment.filesList.get(position))
            && Objects.equals(secondaryErrors.get(LoadedFilesFragment.filesList.get(position)), "102"));

    // Popups come before row error text: when a popup branch runs, no error text is set in this
    // bind. Because the flag is static, only one quote popup opens across all rows until
    // FileRegistry.setQuotePopupShown(false).
    if (quoteExceeded && !quotePopupShown)
    {
      quotePopupShown = true;
      View dialogView = LayoutInflater.from(receivedContext).inflate(R.layout.popup_quote_exceeded, null);
      Dialog dialog = new Dialog(receivedContext);
      ((Button) dialogView.findViewById(R.id.buttonextendpopupquote))
          .setOnClickListener(new unnamed.DialogClickListener(0, this, dialog));
      Button button = (Button) dialogView.findViewById(R.id.buttonuserotherpopupquote);
      button.setOnClickListener(new unnamed.DialogClickListener(1, this, dialog));
      // Dialog requires window features to be requested before setContentView.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(dialogView);
      // A transparent window background lets the inflated layout's own background show.
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.show();
    }
    else if (credentialsError && !credentialsPopupShown)
    {
      credentialsPopupShown = true;
      View dialogView = LayoutInflater.from(receivedContext).inflate(R.layout.popup_credentials, null);
      Dialog dialog = new Dialog(receivedContext);
      Button button = (Button) dialogView.findViewById(R.id.buttoncheckpopupcredentials);
      button.setOnClickListener(new unnamed.DialogClickListener(2, this, dialog));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(dialogView);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.show();
    }
    else if (errors.containsKey(LoadedFilesFragment.filesList.get(position))
        && !Objects.equals(errors.get(LoadedFilesFragment.filesList.get(position)), "OK")
        && !Objects.equals(errors.get(LoadedFilesFragment.filesList.get(position)), "102")
        && !Objects.equals(errors.get(LoadedFilesFragment.filesList.get(position)), "209"))
    {
      holderLoadedFile.texterror.setVisibility(View.VISIBLE);
      holderLoadedFile.texterror.setText(errors.get(LoadedFilesFragment.filesList.get(position)));
    }
    else if (secondaryErrors.containsKey(LoadedFilesFragment.filesList.get(position))
        && !Objects.equals(secondaryErrors.get(LoadedFilesFragment.filesList.get(position)), "OK")
        && !Objects.equals(secondaryErrors.get(LoadedFilesFragment.filesList.get(position)), "102")
        && !Objects.equals(secondaryErrors.get(LoadedFilesFragment.filesList.get(position)), "209"))
    {
      holderLoadedFile.texterror.setVisibility(View.VISIBLE);
      holderLoadedFile.texterror.setText(secondaryErrors.get(LoadedFilesFragment.filesList.get(position)));
    }

    // This runs after the error branches, so a pending or cleaning file always shows progress and
    // never error text.
    if (cleaningFiles.contains(LoadedFilesFragment.filesList.get(position))
        || pendingFiles.contains(LoadedFilesFragment.filesList.get(position)))
    {
      holderLoadedFile.progressbar.setVisibility(View.VISIBLE);
      holderLoadedFile.texterror.setVisibility(View.GONE);
    }

    // The lookup uses the file name with spaces removed, so "My File.pdf" matches an entry
    // "MyFile.pdf".
    LinkedList<String> filesWithMetadata = LoadedFilesFragment.Companion.getMetadataNameFileList();
    String name = (LoadedFilesFragment.filesList.get(position)).getName();
    if (filesWithMetadata.contains(name.replace(" ", ""))) {
      holderLoadedFile.metadatabutton.setVisibility(View.VISIBLE);
    }
    // Listeners are replaced on every bind. The metadata listener is set even while the button is
    // hidden.
    holderLoadedFile.metadatabutton.setOnClickListener(new MetadataClickListener(this, position, filename));
    holderLoadedFile.itemView.setOnClickListener(new HolderClickListener(this, holderLoadedFile, filename, extension, position));
  }
  
  /** Toggles the selection of the clicked file. */
  public final void updateItemView(LoadedFileViewHolder holderLoadedFile, String filename, String extension, int position)
  {
    // The row's selected state is read from its badge: if the background shares a ConstantState
    // with circlegreen, the row counts as selected. state stays null if the activity, resources or
    // drawable is missing.
    Drawable.ConstantState state = null;
    Drawable background = holderLoadedFile.textviewtype.getBackground();
    Drawable.ConstantState constantState = background.getConstantState();
    Activity activity = receivedContext;
    if (activity != null)
    {
      Resources resources = activity.getResources();
      if (resources != null)
      {
        Drawable drawable = resources.getDrawable(R.drawable.circlegreen);
        if (drawable != null) {
          state = drawable.getConstantState();
        }
      }
    }
    // Pending and cleaning files cannot be toggled either way.
    if (Objects.equals(constantState, state)
        && !pendingFiles.contains(LoadedFilesFragment.Companion.getFileList().get(position))
        && !cleaningFiles.contains(LoadedFilesFragment.Companion.getFileList().get(position)))
    {
      // The file is found by the holder's current layout position, while the pending and cleaning
      // checks above use the position captured at bind time.
      File file = LoadedFilesFragment.Companion.getFileList().get(holderLoadedFile.getLayoutPosition());
      LoadedFilesFragment.Companion.removeFromSelection(file);
      setTypeBackground(holderLoadedFile.textviewtype, extension);
      holderLoadedFile.textviewtype.setText(filename.substring(filename.lastIndexOf(".") + 1));
      holderLoadedFile.checked.setVisibility(View.GONE);
      // Deselecting any file turns select-all off.
      MainActivity.Companion.setAllChecked(false);
      MainActivity.Companion.getCheckboxAll().setChecked(false);
      CheckBox box = MainActivity.Companion.getCheckboxAll();
      box.setText(String.valueOf(LoadedFilesFragment.Companion.getSelectedFiles().size()));
      // With nothing selected, the app title replaces the select-all checkbox.
      if (LoadedFilesFragment.Companion.getSelectedFiles().size() == 0)
      {
        MainActivity.Companion.getCheckboxAll().setVisibility(View.GONE);
        MainActivity.Companion.getTitleApp().setVisibility(View.VISIBLE);
      }
      return;
    }
    // Reached when the badge is not green, or when it is green but the file is pending or
    // cleaning; in that second case this check also fails and nothing changes.
    if (!pendingFiles.contains(LoadedFilesFragment.Companion.getFileList().get(position))
        && !cleaningFiles.contains(LoadedFilesFragment.Companion.getFileList().get(position)))
    {
      File file = LoadedFilesFragment.Companion.getFileList().get(holderLoadedFile.getLayoutPosition());
      LoadedFilesFragment.Companion.addToSelection(file);
      holderLoadedFile.textviewtype.setBackgroundResource(R.drawable.circlegreen);
      holderLoadedFile.textviewtype.setText("");
      holderLoadedFile.checked.setVisibility(View.VISIBLE);
      MainActivity.Companion.getCheckboxAll().setVisibility(View.VISIBLE);
      MainActivity.Companion.getTitleApp().setVisibility(View.GONE);
      CheckBox box = MainActivity.Companion.getCheckboxAll();
      box.setText(String.valueOf(LoadedFilesFragment.Companion.getSelectedFiles().size()));
      int size = LoadedFilesFragment.Companion.getSelectedFiles().size();
      // Every file that is neither pending nor cleaning is selected
      if (size == LoadedFilesFragment.Companion.getFileList().size() - pendingFiles.size() - cleaningFiles.size())
      {
        // For example, with 10 files, 2 pending and 1 cleaning, the seventh selection sets
        // select-all.
        MainActivity.Companion.setAllChecked(true);
        MainActivity.Companion.getCheckboxAll().setChecked(true);
      }
    }
  }
  
  /** Reads the stored metadata text of the file. */
  public final String getMetadata(File file)
  {
    Activity activity = receivedContext;
    // filesDir is null without an activity, and new File(null, path) then uses the folder path on
    // its own.
    File filesDir = activity != null ? activity.getFilesDir() : null;
    String folderPath = File.separator + LoadedFilesFragment.Companion.getAppFolderName() + File.separator
        + LoadedFilesFragment.Companion.getMetadataFolderName() + File.separator;
    File folder = new File(filesDir, folderPath);
    Uri uri = Uri.parse(file.getAbsolutePath());
    // getFileName on the raw absolute path gives its last segment with "%20" removed; "/data/a
    // b.pdf" gives "a b.pdf.txt".
    String metadataName = getFileName(uri) + ".txt";
    File metadataFile = new File(folder, metadataName);
    String metadata;
    try
    {
      byte[] encoded = Files.readAllBytes(Paths.get(metadataFile.toURI()));
      metadata = new String(encoded, StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      // Any read failure, including a missing file, returns the errorfilecreated string, so the
      // caller gets text instead of an exception.
      metadata = receivedContext.getString(R.string.errorfilecreated);
    }
    return metadata;
  }
  
  /**
   * Chooses a badge from the first extension list, in the order below, that contains the
   * extension. The lists are searched with equals, so case must match.
   */
  public final void setTypeBackground(TextView textview, String extension)
  {
    int resource;
    if (Arrays.asList(LoadedFilesFragment.Companion.getOpenDocumentExtensions()).contains(extension)) {
      resource = R.drawable.circleoffice;
    } else if (Arrays.asList(LoadedFilesFragment.Companion.getOfficeExtensions()).contains(extension)) {
      resource = R.drawable.circlemicrosoft;
    } else if (Arrays.asList(LoadedFilesFragment.Companion.getIworkExtensions()).contains(extension)) {
      resource = R.drawable.circleiworks;
    } else if (Arrays.asList(LoadedFilesFragment.Companion.getImageExtensions()).contains(extension)) {
      resource = R.drawable.circleimage;
    } else if (Arrays.asList(LoadedFilesFragment.Companion.getMediaExtensions()).contains(extension)) {
      resource = R.drawable.circleaudiovideo;
    } else if (Arrays.asList(LoadedFilesFragment.Companion.getArchiveExtensions()).contains(extension)) {
      resource = R.drawable.circlecompressed;
    } else if (Arrays.asList(LoadedFilesFragment.Companion.getDocumentExtensions()).contains(extension)) {
      // Document extensions get the same badge as unknown ones.
      resource = R.drawable.circleothers;
    } else {
      // An unknown extension gets the default badge.
      textview.setBackgroundResource(R.drawable.circleothers);
      return;
    }
    textview.setBackgroundResource(resource);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false because RecyclerView attaches the row view itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loaded_item_recyclerview, parent, false);
    return new LoadedFileViewHolder(view);
  }
  
  @Override
  public int getItemCount()
  {
    // The row count follows the fragment's list; the adapter keeps no copy.
    return LoadedFilesFragment.Companion.getFileList().size();
  }
  
  @Override
  public long getItemId(int position)
  {
    // The id is the position, so it does not stay with a file when the list changes.
    return position;
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // Each position has its own view type, so RecyclerView reuses a holder only for the same
    // position.
    return position;
  }
  
  /**
   * Static helpers through which other code reads and updates the adapter's shared state.
   */
  public static final class FileRegistry
  {
    public static final void addSecondaryError(File file, String error)
    {
      // Keeps the first error for a file; later calls are ignored until removeSecondaryError
      // clears it.
      if (!secondaryErrors.containsKey(file)) {
        secondaryErrors.put(file, error);
      }
    }
    
    public static final void addError(File file, String error)
    {
      // Same first-value-wins rule as addSecondaryError; a new code needs removeError first.
      if (!errors.containsKey(file)) {
        errors.put(file, error);
      }
    }
    
    public static final ArrayList<File> getPendingFiles()
    {
      // Returns the live list, so changes made by callers show on the next bind.
      return pendingFiles;
    }
    
    public static final ArrayList<File> getCleaningFiles()
    {
      return cleaningFiles;
    }
    
    public static final void removeSecondaryError(File file)
    {
      if (secondaryErrors.containsKey(file)) {
        // After removal, the row's error text disappears on its next bind, because binding hides
        // the error view first.
        secondaryErrors.remove(file);
      }
    }
    
    public static final void removeError(File file)
    {
      if (errors.containsKey(file)) {
        // After removal, addError can record a new value for the file.
        errors.remove(file);
      }
    }
    
    public static final void setQuotePopupShown(boolean shown)
    {
      // Passing false lets the quote popup open again on the next bind of a row with "209".
      LoadedFilesAdapter.quotePopupShown = shown;
    }
    
    public static final void setCredentialsPopupShown(boolean shown)
    {
      // Passing false lets the credentials popup open again on the next bind of a row with "102".
      LoadedFilesAdapter.credentialsPopupShown = shown;
    }
  }
}
