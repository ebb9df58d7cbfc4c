/*
 * Shows the shared list of cleaned files in a RecyclerView, each row giving the file title, an
 * extension badge coloured by file category, and a check mark while selected. Rows read the files
 * from LoadedFilesFragment and the selection from CleanedFilesFragment. Every bind or toggle also
 * updates the select-all checkbox, its count text, the title and the bottom bar held by
 * MainActivity and CleanedFilesFragment. Taps and long presses go to listeners that call back into
 * toggleSelection, and the static selecting flag tells a tap whether to open the file or toggle
 * it.
 */
package app.cleaned;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.loadedfiles.CleanedFilesFragment;
import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.MainActivity;
import com.pelnobex.metashield.R;

import java.util.Arrays;
import java.util.Objects;

public final class CleanedFilesAdapter extends RecyclerView.Adapter {
    /**
     * Static, so one selection-mode flag is shared by every adapter instance and read by
     * ItemClickListener. Any selection sets it true; it turns false only when toggleSelection
     * removes the last selected file.
     */
    public static boolean selecting;
    /**
     * Used to load the green drawable and the bar animation, and by the listeners to launch
     * viewers and show toasts.
     */
    public final FragmentActivity context;

    public CleanedFilesAdapter(FragmentActivity context) {
        super();
        this.context = context;
    }

    public static final boolean isSelecting() {
        return selecting;
    }

    public static final void setSelecting(boolean value) {
        selecting = value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cleaned_item_recyclerview, viewGroup, false);
        return new CleanedFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CleanedFileViewHolder cleanedFileViewHolder = (CleanedFileViewHolder) viewHolder;
        String name = LoadedFilesFragment.Companion.getCleanedFilesList().get(position).getName();
        // Drops the first 16 characters of the stored name, and a name shorter than that throws
        // StringIndexOutOfBoundsException. The extension is the text after the last dot, e.g.
        // report.pdf gives pdf. With no dot, lastIndexOf returns -1, so the whole title is used.
        String title = name.substring(16);
        String extension = title.substring(title.lastIndexOf(".") + 1);
        cleanedFileViewHolder.titleView.setText(title);
        cleanedFileViewHolder.typeView.setText(extension);
        setTypeBackground(cleanedFileViewHolder.typeView, extension);
        // A row shows as selected if its file is already in the selection or the select-all box is
        // checked. In the second case binding itself adds the file, so with select-all on, files
        // join the selection as their rows are bound and the count text grows.
        if (!CleanedFilesFragment.Companion.getSelectedFiles().contains(LoadedFilesFragment.Companion.getCleanedFilesList().get(position))
                && !MainActivity.Companion.getCheckboxAllCleaned().isChecked()) {
            setTypeBackground(cleanedFileViewHolder.typeView, extension);
            cleanedFileViewHolder.typeView.setText(extension);
            cleanedFileViewHolder.checkIcon.setVisibility(View.GONE);
        } else {
            if (!CleanedFilesFragment.Companion.getSelectedFiles().contains(LoadedFilesFragment.Companion.getCleanedFilesList().get(position))) {
                CleanedFilesFragment.Companion.addToSelection(LoadedFilesFragment.Companion.getCleanedFilesList().get(position));
            }
            CheckBox checkboxAll = MainActivity.Companion.getCheckboxAllCleaned();
            // Refresh the count shown on the select-all checkbox after the possible addition
            // above.
            checkboxAll.setText(String.valueOf(CleanedFilesFragment.Companion.getSelectedFiles().size()));
            cleanedFileViewHolder.typeView.setBackgroundResource(R.drawable.circlegreen);
            cleanedFileViewHolder.typeView.setText("");
            cleanedFileViewHolder.checkIcon.setVisibility(View.VISIBLE);
        }
        // Listeners are rebuilt on every bind and capture this holder and extension. They look up
        // the row's file by layout position only when fired.
        cleanedFileViewHolder.itemView.setOnClickListener(new ItemClickListener(this, cleanedFileViewHolder, extension));
        cleanedFileViewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, cleanedFileViewHolder, extension));
    }

    @Override
    public int getItemCount() {
        return LoadedFilesFragment.Companion.getCleanedFilesList().size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Picks the badge background from the first extension list that contains the extension,
     * checked in this order, so an extension in several lists gets the earliest match. Matching is
     * exact and case-sensitive via List.contains. If no list matches, backgroundRes stays -1 and
     * the view's current background is left as is.
     */
    public final void setTypeBackground(TextView textView, String extension) {
        int backgroundRes = -1;
        if (Arrays.asList(LoadedFilesFragment.Companion.getOpenDocumentExtensions()).contains(extension)) {
            backgroundRes = R.drawable.circleoffice;
        } else {
            if (Arrays.asList(LoadedFilesFragment.Companion.getOfficeExtensions()).contains(extension)) {
                backgroundRes = R.drawable.circlemicrosoft;
            } else {
                if (Arrays.asList(LoadedFilesFragment.Companion.getIworkExtensions()).contains(extension)) {
                    backgroundRes = R.drawable.circleiworks;
                } else {
                    if (Arrays.asList(LoadedFilesFragment.Companion.getImageExtensions()).contains(extension)) {
                        backgroundRes = R.drawable.circleimage;
                    } else {
                        if (Arrays.asList(LoadedFilesFragment.Companion.getMediaExtensions()).contains(extension)) {
                            backgroundRes = R.drawable.circleaudiovideo;
                        } else {
                            if (Arrays.asList(LoadedFilesFragment.Companion.getArchiveExtensions()).contains(extension)) {
                                backgroundRes = R.drawable.circlecompressed;
                            } else {
                                if (Arrays.asList(LoadedFilesFragment.Companion.getDocumentExtensions()).contains(extension)) {
                                    backgroundRes = R.drawable.circleothers;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (backgroundRes > -1) {
            textView.setBackgroundResource(backgroundRes);
        }
    }

    public final void toggleSelection(CleanedFileViewHolder cleanedFileViewHolder, String extension) {
        // Decides whether the row is selected from the badge itself: it counts as selected when
        // its background shares a constant state with circlegreen, which both bind and selection
        // set. If the context or resources are null, the green drawable is null and the comparison
        // is against null.
        Drawable.ConstantState constantState = cleanedFileViewHolder.typeView.getBackground().getConstantState();
        Activity context = this.context;
        boolean allSelected = false;
        Resources resources;
        Drawable greenDrawable = (context == null || (resources = context.getResources()) == null) ? null : resources.getDrawable(R.drawable.circlegreen);
        boolean noneSelected = true;
        // A green background marks the item as selected
        if (Objects.equals(constantState, greenDrawable != null ? greenDrawable.getConstantState() : null)) {
            // Deselect: remove the file at the current layout position, restore the category badge
            // and extension text, and untick select-all, since at least one file is now
            // unselected.
            CleanedFilesFragment.Companion.removeFromSelection(LoadedFilesFragment.Companion.getCleanedFilesList().get(cleanedFileViewHolder.getLayoutPosition()));
            setTypeBackground(cleanedFileViewHolder.typeView, extension);
            cleanedFileViewHolder.typeView.setText(extension);
            cleanedFileViewHolder.checkIcon.setVisibility(View.GONE);
            MainActivity.Companion.getCheckboxAllCleaned().setChecked(false);
            CheckBox checkboxAll = MainActivity.Companion.getCheckboxAllCleaned();
            checkboxAll.setText(String.valueOf(CleanedFilesFragment.Companion.getSelectedFiles().size()));
            if (CleanedFilesFragment.Companion.getSelectedFiles().size() != 0) {
                noneSelected = false;
            }
            // When the last selected file is removed, leave selection mode: hide select-all and
            // the bottom bar, show the title again and clear the shared flag so taps open files.
            if (noneSelected) {
                MainActivity.Companion.getCheckboxAllCleaned().setVisibility(View.GONE);
                CleanedFilesFragment.Companion.getBottomBar().setVisibility(View.GONE);
                MainActivity.Companion.getTitleApp().setVisibility(View.VISIBLE);
                selecting = false;
            }
        } else {
            CleanedFilesFragment.Companion.addToSelection(LoadedFilesFragment.Companion.getCleanedFilesList().get(cleanedFileViewHolder.getLayoutPosition()));
            cleanedFileViewHolder.typeView.setBackgroundResource(R.drawable.circlegreen);
            cleanedFileViewHolder.typeView.setText("");
            cleanedFileViewHolder.checkIcon.setVisibility(View.VISIBLE);
            // A hidden select-all box means selection mode is not yet shown, so the bottom bar
            // slides in only on the first selection, not on later ones.
            if (MainActivity.Companion.getCheckboxAllCleaned().getVisibility() == View.GONE) {
                CleanedFilesFragment.Companion.getBottomBar().startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.move_down_up));
                CleanedFilesFragment.Companion.getBottomBar().setVisibility(View.VISIBLE);
            }
            MainActivity.Companion.getCheckboxAllCleaned().setVisibility(View.VISIBLE);
            MainActivity.Companion.getTitleApp().setVisibility(View.GONE);
            CheckBox checkboxAll2 = MainActivity.Companion.getCheckboxAllCleaned();
            checkboxAll2.setText(String.valueOf(CleanedFilesFragment.Companion.getSelectedFiles().size()));
            selecting = true;
            // Tick select-all once every file is selected. For example, with 3 files and 2 already
            // selected, selecting the third makes both sizes 3.
            if (CleanedFilesFragment.Companion.getSelectedFiles().size() == LoadedFilesFragment.Companion.getCleanedFilesList().size()) {
                allSelected = true;
            }
            if (allSelected) {
                MainActivity.Companion.getCheckboxAllCleaned().setChecked(true);
            }
        }
    }
}
