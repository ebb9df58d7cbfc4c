/*
 * Checks the cleaning flow end to end: selected files go to the gateway, cleaned copies land in
 * CleanedFiles under the cleanedprefix name and show in the second tab, an unsupported file gets a
 * row error, and empty or already-cleaned selections are refused with a toast. It also drives the
 * cleaned tab's open, long-click selection and select-all checkbox, and both swipe callbacks,
 * which delete files with their bookkeeping but refuse rows still pending or cleaning. The helpers
 * reach the two lists through the fragments' static companions, so they work only after launch.
 */
package com.pelnobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.cleaned.CleanedFileViewHolder;
import app.cleaned.CleanedFilesAdapter;
import app.cleaned.FilesSwipeCallback;
import app.cleaned.LoadedFileViewHolder;
import app.cleaned.LoadedFilesAdapter;
import app.cleaned.CleanedFilesSwipeCallback;
import app.loadedfiles.CleanedFilesFragment;
import app.loadedfiles.LoadedFilesFragment;

import com.pelnobex.metashield.R;

import org.apache.commons.imaging.Imaging;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Clean selected files, the cleaned-files tab, swipe to delete. */
@RunWith(RobolectricTestRunner.class)
public class CleanTest extends AppTest {

    private static RecyclerView loaded() {
        return LoadedFilesFragment.Companion.getRecyclerView();
    }

    private static RecyclerView cleaned() {
        return CleanedFilesFragment.Companion.getRecyclerView();
    }

    /**
     * The index is the position in the name-sorted list, not the order in which files were
     * written.
     */
    private static void tap(int i) {
        ((LoadedFileViewHolder) row(loaded(), i)).itemView.performClick();
    }

    /**
     * The clean button acts on LoadedFilesFragment.selectedFiles.
     */
    private void clean() {
        activity.findViewById(R.id.button_clear_meta).performClick();
    }

    private static List<String> names(List<File> files) {
        return files.stream().map(File::getName).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void cleanSavesCopiesWithoutMetadataInNameOrder() throws Exception {
        acceptTerms();
        pdfWithAuthor(appFile("doc.pdf", null));
        appFile("notes.txt", "plain text");
        jpegWithExif(appFile("photo.jpg", null));
        launch(launcherIntent());
        // Rows sort by name as doc.pdf, notes.txt, photo.jpg, so this selects photo, then doc,
        // then notes.
        tap(2);
        tap(0);
        tap(1);
        clean();
        // Starting a clean empties the selection at once, and the photo row shows its progress bar
        // while the work runs in the background.
        assertTrue(LoadedFilesFragment.selectedFiles.isEmpty());
        assertEquals(View.VISIBLE, ((LoadedFileViewHolder) row(loaded(), 2)).progressbar.getVisibility());
        File tmp = new File(appFolder(), "tmpFiles");
        // Done only when no file is cleaning and the tmpFiles working folder under the app folder
        // has been removed; 40 seconds allows for the gateway round trips.
        waitFor(() -> LoadedFilesAdapter.cleaningFiles.isEmpty() && !tmp.exists(), 40000);

        String prefix = activity.getString(R.string.cleanedprefix);
        File photo = new File(appFolder(), "CleanedFiles/" + prefix + "photo.jpg");
        // Imaging returns null when a JPEG has no metadata left, so the Artist and Make written by
        // jpegWithExif must be gone.
        assertNull(Imaging.getMetadata(Files.readAllBytes(photo.toPath())));
        try (PDDocument doc = Loader.loadPDF(new File(appFolder(), "CleanedFiles/" + prefix + "doc.pdf"))) {
            assertEquals(1, doc.getNumberOfPages());
            assertNull(doc.getDocumentInformation().getAuthor());
        }
        // The cleaned list comes out as doc then photo although photo was selected first.
        assertEquals(List.of(prefix + "doc.pdf", prefix + "photo.jpg"), names(LoadedFilesFragment.Companion.getCleanedFilesList()));
        // The cleaned row shows the file name without the cleanedprefix.
        assertEquals("photo.jpg", ((CleanedFileViewHolder) row(cleaned(), 1)).titleView.getText().toString());
        LoadedFileViewHolder notes = row(loaded(), 1);
        // notes.txt is not a supported format, so its row shows errorformat while the photo row
        // shows no error.
        assertEquals(View.VISIBLE, notes.texterror.getVisibility());
        assertEquals(activity.getString(R.string.errorformat), notes.texterror.getText().toString());
        assertEquals(View.GONE, ((LoadedFileViewHolder) row(loaded(), 2)).texterror.getVisibility());

        // Nothing is selected after the clean, so the button only toasts selectfile.
        clean();
        assertEquals(activity.getString(R.string.selectfile), ShadowToast.getTextOfLatestToast());
        tap(2);
        // A file whose cleaned copy already exists is refused by name with alreadycleaned and
        // never enters cleaningFiles.
        clean();
        assertEquals("photo.jpg " + activity.getString(R.string.alreadycleaned), ShadowToast.getTextOfLatestToast());
        assertTrue(LoadedFilesAdapter.cleaningFiles.isEmpty());
    }

    @Test
    public void cleanedTabOpensFilesAndSelects() throws Exception {
        acceptTerms();
        String prefix = context().getString(R.string.cleanedprefix);
        // Written before launch so the cleaned tab lists them at start; the badges checked below
        // follow the extension.
        File doc = appFile("CleanedFiles/" + prefix + "doc.pdf", "%PDF-");
        appFile("CleanedFiles/" + prefix + "photo.jpg", "jpeg");
        appFile("a.txt", "a");
        appFile("b.txt", "b");
        launch(launcherIntent());
        // Selecting both loaded rows checks the select-all box, since every row is then selected.
        tap(0);
        tap(1);
        assertTrue(MainActivity.checkboxAll.isChecked());
        CleanedFileViewHolder first = row(cleaned(), 0), second = row(cleaned(), 1);
        // The title drops the cleanedprefix and the type view shows the extension.
        assertEquals("doc.pdf", first.titleView.getText().toString());
        assertEquals("pdf", first.typeView.getText().toString());
        assertEquals(R.drawable.circleothers, shadowOf(first.typeView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circleimage, shadowOf(second.typeView.getBackground()).getCreatedFromResId());

        first.itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI goes through the app's FileProvider, whose app_folder root maps to the app
        // folder, and read permission is granted so the viewer can open it.
        assertEquals("content://com.pelnobex.provider/app_folder/CleanedFiles/" + doc.getName(), view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // From here Robolectric only starts activities that resolve, and none is registered for a
        // PDF, so the same click now shows noapptoopenfile.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        first.itemView.performClick();
        assertEquals(context().getString(R.string.noapptoopenfile), ShadowToast.getTextOfLatestToast());

        View bar = activity.findViewById(R.id.bottombar_cleaned);
        // A long click starts selection mode with that row selected: the cleaned bottom bar and
        // count checkbox appear and the app title hides.
        assertTrue(second.itemView.performLongClick());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.checkboxAllCleaned.getVisibility());
        assertEquals("1", MainActivity.checkboxAllCleaned.getText().toString());
        assertEquals(View.GONE, MainActivity.titleApp.getVisibility());
        // Rebinding every row must leave the selection as it was, so the count stays 1; holders
        // are fetched again because a rebind can hand out new ones.
        cleaned().getAdapter().notifyDataSetChanged();
        first = row(cleaned(), 0);
        second = row(cleaned(), 1);
        assertEquals("1", MainActivity.checkboxAllCleaned.getText().toString());
        // In selection mode a plain click toggles a row instead of opening it; two of two selected
        // checks the box.
        first.itemView.performClick();
        assertEquals("2", MainActivity.checkboxAllCleaned.getText().toString());
        assertTrue(MainActivity.checkboxAllCleaned.isChecked());
        // Deselecting photo leaves only doc and unchecks the box.
        second.itemView.performClick();
        assertEquals(List.of(doc), CleanedFilesFragment.Companion.getSelectedFiles());
        assertFalse(MainActivity.checkboxAllCleaned.isChecked());
        // Removing the last selected row ends selection mode and hides the bar and checkbox.
        first.itemView.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, MainActivity.checkboxAllCleaned.getVisibility());
        assertFalse(CleanedFilesAdapter.isSelecting());

        first.itemView.performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The test expects this tap to clear the selection, hide each row's check icon and close
        // selection mode, bringing back the app title.
        MainActivity.checkboxAllCleaned.performClick();
        assertEquals(View.GONE, ((CleanedFileViewHolder) row(cleaned(), 0)).checkIcon.getVisibility());
        assertTrue(CleanedFilesFragment.Companion.getSelectedFiles().isEmpty());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, MainActivity.checkboxAllCleaned.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.titleApp.getVisibility());
        // The header falls back to the loaded tab's checkbox, which still counts the two loaded
        // files selected earlier.
        assertEquals("2", MainActivity.checkboxAll.getText().toString());
        assertTrue(MainActivity.checkboxAll.isChecked());
    }

    @Test
    public void swipeDeletesRowsButNotBusyOnes() throws Exception {
        acceptTerms();
        File doc = appFile("doc.pdf", "%PDF-");
        File notes = appFile("notes.txt", "text");
        File photo = appFile("photo.jpg", "jpeg");
        // The Metadata file named after photo.jpg counts as its saved analysis and must be deleted
        // with it.
        File photoMetadata = appFile("Metadata/photo.jpg.txt", "null");
        File cleanedDoc = appFile("CleanedFiles/" + context().getString(R.string.cleanedprefix) + "doc.pdf", "%PDF-");
        launch(launcherIntent());
        tap(0);
        tap(2);
        // Seeded error entries for photo must be removed together with its row.
        LoadedFilesAdapter.errors.put(photo, "OK");
        LoadedFilesAdapter.secondaryErrors.put(photo, "OK");
        FilesSwipeCallback swipe = new FilesSwipeCallback(context());
        RecyclerView.ViewHolder row = row(loaded(), 2);
        // An idle row can only be swiped to the left.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT), swipe.getMovementFlags(loaded(), row));
        // Swiping removes the file from disk, its metadata file and name, its error entries, its
        // list entry and its selection, leaving doc selected with a count of 1.
        swipe.onSwiped(row, ItemTouchHelper.LEFT);
        assertFalse(photo.exists());
        assertFalse(photoMetadata.exists());
        assertFalse(LoadedFilesFragment.Companion.getMetadataNameFileList().contains("photo.jpg"));
        assertFalse(LoadedFilesAdapter.errors.containsKey(photo) || LoadedFilesAdapter.secondaryErrors.containsKey(photo));
        assertEquals(List.of(doc, notes), LoadedFilesFragment.filesList);
        assertEquals(List.of(doc), LoadedFilesFragment.selectedFiles);
        assertEquals("1", MainActivity.checkboxAll.getText().toString());

        // Rows still pending analysis or still cleaning get no movement flags, so they cannot be
        // swiped.
        LoadedFilesAdapter.pendingFiles.add(notes);
        assertEquals(0, swipe.getMovementFlags(loaded(), row(loaded(), 1)));
        LoadedFilesAdapter.pendingFiles.clear();
        LoadedFilesAdapter.cleaningFiles.add(notes);
        assertEquals(0, swipe.getMovementFlags(loaded(), row(loaded(), 1)));

        // Removing the last selected file by swipe empties the selection, hiding the checkbox and
        // restoring the title; notes, which was not swiped, stays on disk.
        swipe.onSwiped(row(loaded(), 0), ItemTouchHelper.LEFT);
        assertFalse(doc.exists());
        assertTrue(LoadedFilesFragment.selectedFiles.isEmpty());
        assertEquals(View.GONE, MainActivity.checkboxAll.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.titleApp.getVisibility());
        assertTrue(notes.exists());

        CleanedFileViewHolder cleanedRow = row(cleaned(), 0);
        // The cleaned row is selected first so the test can check that the swipe also clears the
        // cleaned selection and closes its bottom bar.
        cleanedRow.itemView.performLongClick();
        new CleanedFilesSwipeCallback(context()).onSwiped(cleanedRow, ItemTouchHelper.LEFT);
        assertFalse(cleanedDoc.exists());
        assertTrue(LoadedFilesFragment.Companion.getCleanedFilesList().isEmpty());
        assertTrue(CleanedFilesFragment.Companion.getSelectedFiles().isEmpty());
        assertEquals(View.GONE, MainActivity.checkboxAllCleaned.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottombar_cleaned).getVisibility());
        assertEquals(0, cleaned().getAdapter().getItemCount());
    }
}
