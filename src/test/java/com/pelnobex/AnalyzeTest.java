/*
 * Robolectric tests that select rows on the loaded-files list, press Analyze and wait for the
 * background work. They then check each row's progress, error and metadata-button state and the
 * JSON array saved as Metadata/<name>.txt. They also cover the metadata screen's tree. tap clicks
 * a row and returns its holder. waitForAnalysis polls for the end of the work. tree turns the
 * shown nodes into icon:text strings.
 */
package com.pelnobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cleaned.LoadedFileViewHolder;
import app.cleaned.LoadedFilesAdapter;
import app.loadedfiles.LoadedFilesFragment;
import app.metadata.MetadataTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnobex.metashield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Analyze selected files against the stand-in, then read their metadata tree. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest extends AppTest {

    /**
     * The list comes from the fragment's companion, so it is the view of the fragment created
     * last.
     */
    private RecyclerView list() {
        return LoadedFilesFragment.Companion.getRecyclerView();
    }

    private LoadedFileViewHolder tap(int i) {
        LoadedFileViewHolder holder = row(list(), i);
        holder.itemView.performClick();
        return holder;
    }

    private void analyze() {
        activity.findViewById(R.id.button_analyze_meta).performClick();
    }

    private void waitForAnalysis() throws InterruptedException {
        File tmp = new File(appFolder(), "tmpFiles");
        // Both conditions are needed, because tmpFiles is removed only once pendingFiles is empty.
        // The wait gives up after 40000 ms.
        waitFor(() -> LoadedFilesAdapter.pendingFiles.isEmpty() && !tmp.exists(), 40000);
    }

    @Test
    public void analyzeSavesFormattedMetadataAndShowsTheButton() throws Exception {
        acceptTerms();
        // Files are written before launch, and the rows follow name order, with doc.pdf at 0 and
        // photo.jpg at 1.
        pdfWithAuthor(appFile("doc.pdf", null));
        jpegWithExif(appFile("photo.jpg", null));
        launch(launcherIntent());
        tap(0);
        tap(1);
        analyze();
        // Analyze clears the selection and leaves selection mode at once. Row 1 already shows its
        // progress bar while the work runs.
        assertTrue(LoadedFilesFragment.selectedFiles.isEmpty());
        assertEquals(View.GONE, MainActivity.checkboxAll.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.titleApp.getVisibility());
        assertEquals(View.VISIBLE, ((LoadedFileViewHolder) row(list(), 1)).progressbar.getVisibility());
        waitForAnalysis();

        // After the wait, both rows show the metadata button with no progress bar and no error.
        for (int i = 0; i < 2; i++) {
            LoadedFileViewHolder holder = row(list(), i);
            assertEquals(View.VISIBLE, holder.metadatabutton.getVisibility());
            assertEquals(View.GONE, holder.progressbar.getVisibility());
            assertEquals(View.GONE, holder.texterror.getVisibility());
        }
        JsonArray photo = JsonParser.parseString(new String(Files.readAllBytes(new File(appFolder(), "Metadata/photo.jpg.txt").toPath()), "UTF-8")).getAsJsonArray();
        // Each array element is an object with one key. field returns that key's value as compact
        // JSON, so the check covers both Values and Categories.
        assertEquals("{\"Values\":[\"Ann\"],\"Categories\":[\"EXIF\"]}", field(photo, "Artist"));
        assertEquals("{\"Values\":[\"Acme\"],\"Categories\":[\"EXIF\"]}", field(photo, "Make"));
        JsonArray doc = JsonParser.parseString(new String(Files.readAllBytes(new File(appFolder(), "Metadata/doc.pdf.txt").toPath()), "UTF-8")).getAsJsonArray();
        assertEquals("{\"Values\":[\"Bob\"],\"Categories\":[\"Document information\"]}", field(doc, "Author"));

        // With nothing selected, Analyze only shows the selectfile toast. Reselecting an analyzed
        // file toasts its name plus alreadyanalyzed and queues nothing.
        analyze();
        assertEquals(activity.getString(R.string.selectfile), ShadowToast.getTextOfLatestToast());
        tap(1);
        analyze();
        assertEquals("photo.jpg " + activity.getString(R.string.alreadyanalyzed), ShadowToast.getTextOfLatestToast());
        assertTrue(LoadedFilesAdapter.pendingFiles.isEmpty());
    }

    /**
     * Returns the value of the first element holding the key, or null when no element does.
     */
    private static String field(JsonArray analysis, String name) {
        for (JsonElement e : analysis) {
            if (e.getAsJsonObject().has(name)) {
                return e.getAsJsonObject().get(name).toString();
            }
        }
        return null;
    }

    @Test
    public void analyzeErrorsShowOnTheirRows() throws Exception {
        acceptTerms();
        appFile("notes.txt", "plain text");
        appFile("pack.zip", "PK not really a zip");
        jpegWithExif(appFile("photo.jpg", null));
        launch(launcherIntent());
        // Rows follow name order: notes.txt, pack.zip and photo.jpg at 0, 1 and 2.
        tap(0);
        tap(1);
        analyze();
        waitForAnalysis();
        // Plain text gets errorformat, and a .zip that is not really an archive gets
        // errorcompressedfileanalyze.
        assertEquals(activity.getString(R.string.errorformat), ((LoadedFileViewHolder) row(list(), 0)).texterror.getText().toString());
        assertEquals(activity.getString(R.string.errorcompressedfileanalyze), ((LoadedFileViewHolder) row(list(), 1)).texterror.getText().toString());

        // Once gateway is stopped, the photo's analysis shows internalservererror on its row. The
        // row has no metadata button, and no Metadata file is written.
        gateway.stop();
        tap(2);
        analyze();
        waitForAnalysis();
        LoadedFileViewHolder holder = row(list(), 2);
        assertEquals(View.VISIBLE, holder.texterror.getVisibility());
        assertEquals(activity.getString(R.string.internalservererror), holder.texterror.getText().toString());
        assertEquals(View.GONE, holder.metadatabutton.getVisibility());
        assertFalse(new File(appFolder(), "Metadata/photo.jpg.txt").exists());
    }

    @Test
    public void aFinishedTaskKeepsTmpFilesWhileAnotherFileIsBusy() throws Exception {
        acceptTerms();
        File photo = jpegWithExif(appFile("photo.jpg", null));
        File queued = appFile("tmpFiles/queued.pdf", "copy of the next file");
        launch(launcherIntent());
        // The task is built directly, so onPostExecute can run twice under two pendingFiles
        // states. While a queued file remains, tmpFiles survives. Once the list is empty, the
        // whole tmpFiles folder is removed.
        MetadataTask task = new MetadataTask(photo, context().getFilesDir(), activity.getString(R.string.viewmetadata), activity);
        LoadedFilesAdapter.pendingFiles.add(queued);
        task.onPostExecute(true);
        assertTrue(queued.exists());
        LoadedFilesAdapter.pendingFiles.clear();
        task.onPostExecute(true);
        assertFalse(queued.getParentFile().exists());
    }

    /**
     * Clicks the row's metadata button and builds MetadataActivity from the intent that click
     * produced.
     */
    private MetadataActivity openMetadata(int i) {
        ((LoadedFileViewHolder) row(list(), i)).metadatabutton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MetadataActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MetadataActivity.class, intent).setup().get();
    }

    /**
     * Collects node_icon and node_text views depth first. tree relies on each icon coming just
     * before its text and reads them in pairs.
     */
    private static void nodes(View view, List<View> found) {
        if (view.getId() == R.id.node_text || view.getId() == R.id.node_icon) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                nodes(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Icon resource and text of each node shown, in order, e.g. "key:Artist". */
    private static List<String> tree(MetadataActivity metadata) {
        List<View> views = new ArrayList<>();
        nodes(metadata.findViewById(R.id.ll_parent), views);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < views.size(); i += 2) {
            // getCreatedFromResId tells which drawable the icon was set from. Any other drawable
            // shows as "?:".
            int icon = shadowOf(((ImageView) views.get(i)).getDrawable()).getCreatedFromResId();
            shown.add((icon == R.drawable.ic_key_metadata ? "key:" : icon == R.drawable.ic_value_metadata ? "value:" : "?:")
                    + ((TextView) views.get(i + 1)).getText());
        }
        return shown;
    }

    @Test
    public void metadataButtonOpensTheTreeAndBackReturns() throws Exception {
        acceptTerms();
        appFile("photo.jpg", "jpeg bytes");
        // The analysis file is written by hand, so this test needs no analysis run. The intent
        // carries the file's raw text as the Metadata extra.
        String analysis = "[{\"Artist\":{\"Values\":[\"Ann\"],\"Categories\":[\"EXIF\"]}},{\"Make\":{\"Values\":[\"Acme\",\"Acme Corp\"],\"Categories\":[\"EXIF\"]}}]";
        appFile("Metadata/photo.jpg.txt", analysis);
        launch(launcherIntent());
        MetadataActivity metadata = openMetadata(0);
        assertEquals("photo.jpg", metadata.getIntent().getStringExtra("Filename"));
        assertEquals(analysis, metadata.getIntent().getStringExtra("Metadata"));
        assertEquals("photo.jpg", ((TextView) metadata.findViewById(R.id.titletoolbarmetadata)).getText().toString());
        assertEquals(View.GONE, metadata.findViewById(R.id.viewnometadata).getVisibility());
        // At first only the keys show, and the values stay collapsed.
        assertEquals(List.of("key:Artist", "key:Make"), tree(metadata));

        List<View> views = new ArrayList<>();
        nodes(metadata.findViewById(R.id.ll_parent), views);
        // Index 3 is Make's text, after Artist's icon and text and Make's icon. The loop climbs to
        // the first ancestor with a click listener, the view that expands the node and shows both
        // of Make's values.
        View make = views.get(3);
        while (!make.hasOnClickListeners()) {
            make = (View) make.getParent();
        }
        make.performClick();
        assertEquals(List.of("key:Artist", "key:Make", "value:Acme", "value:Acme Corp"), tree(metadata));

        // The toolbar back button starts MainActivity and finishes this activity. The system back
        // in the next test does the same.
        metadata.findViewById(R.id.buttonbackmetadata).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(metadata).getNextStartedActivity().getComponent().getClassName());
        assertTrue(metadata.isFinishing());
    }

    @Test
    public void emptyAnalysisShowsTheNoMetadataViewAndSystemBackReturns() throws Exception {
        acceptTerms();
        appFile("doc.pdf", "%PDF-");
        // A file holding the text null shows the no-metadata view and hides the tree container.
        appFile("Metadata/doc.pdf.txt", "null");
        launch(launcherIntent());
        MetadataActivity metadata = openMetadata(0);
        assertEquals(View.VISIBLE, metadata.findViewById(R.id.viewnometadata).getVisibility());
        assertEquals(View.GONE, metadata.findViewById(R.id.ll_parent).getVisibility());
        metadata.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(metadata).getNextStartedActivity().getComponent().getClassName());
        assertTrue(metadata.isFinishing());
    }
}
