/*
 * Covers what happens around start and loading: the terms dialog and its EULA link, the one-time
 * credentials dialog, adding a file through the system picker, files shared with ACTION_SEND or
 * ACTION_SEND_MULTIPLE, row selection and the select-all checkbox. Files are written with make,
 * either into the app folder as already loaded or into a cache folder outside it as a source to
 * copy from. list measures the recycler only 300 pixels high, so just a few rows are laid out and
 * the list can scroll; row and badge read holders and the drawable resource behind a row's type
 * badge. Loading runs in the background, so tests wait for the load progress bar to hide.
 */
package com.pelnobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.pelnobex.metashield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.cleaned.LoadedFileViewHolder;
import app.cleaned.LoadedFilesAdapter;
import app.loadedfiles.LoadedFilesFragment;
import app.metadata.ApiCredentials;

/** The terms and credentials dialogs at start, loading files, selecting them. */
@RunWith(RobolectricTestRunner.class)
public class LoadAndSelectTest extends AppTest {

    private static File make(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // The content is "content of " plus the name, so a copy can be compared byte for byte with
        // its source.
        Files.write(f.toPath(), ("content of " + name).getBytes());
        return f;
    }

    private File outside(String name) throws Exception {
        // Source files live under the cache dir so they are not already among the loaded files.
        return make(new File(context().getCacheDir(), "outside"), name);
    }

    private static List<String> names() {
        return LoadedFilesFragment.filesList.stream().map(File::getName).collect(Collectors.toList());
    }

    private RecyclerView list() {
        RecyclerView rv = activity.loadedFragment.getView().findViewById(R.id.recycler_view);
        // Only 300 pixels high, so with six rows the list overflows and can scroll.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 300);
        return rv;
    }

    private LoadedFileViewHolder row(int i) {
        return (LoadedFileViewHolder) list().findViewHolderForAdapterPosition(i);
    }

    private static int badge(LoadedFileViewHolder h) {
        // getCreatedFromResId tells which drawable resource the background came from, such as
        // circleimage for images, circleothers for other types and circlegreen once selected.
        return shadowOf(h.textviewtype.getBackground()).getCreatedFromResId();
    }

    private void waitLoaded() throws InterruptedException {
        waitFor(() -> LoadedFilesFragment.Companion.getProgressbarLoadFile().getVisibility() == View.GONE, 5000);
    }

    private void restart() {
        // Full teardown, then a new launcher start in the same process, keeping statics and
        // preferences from before.
        controller.pause().stop().destroy();
        launch(launcherIntent());
    }

    @Test
    public void termsDialogOpensEulaAndAcceptingKeepsItAway() throws Exception {
        // No acceptTerms, so this is a first start and the terms dialog must appear; it cannot be
        // cancelled.
        launch(launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        View terms = dialog.findViewById(R.id.termsandconditionsbutton);
        View charging = dialog.findViewById(R.id.chargingtermsandconditions);
        // The terms button swaps itself for the charging text and opens the EULA as a PDF through
        // the app's FileProvider.
        terms.performClick();
        assertEquals(View.GONE, terms.getVisibility());
        assertEquals(View.VISIBLE, charging.getVisibility());
        Intent eula = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals("application/pdf", eula.getType());
        assertEquals("com.pelnobex.provider", eula.getData().getAuthority());
        assertEquals("content", eula.getData().getScheme());
        byte[] asset = org.apache.commons.io.IOUtils.toByteArray(activity.getAssets().open("Metashield_App-EULA-EN.pdf"));
        // The URI's last segment names a copy in the app folder, which must match the bundled
        // asset byte for byte.
        assertArrayEquals(asset, Files.readAllBytes(new File(appFolder(), eula.getData().getLastPathSegment()).toPath()));
        // Returning to the activity restores the button and hides the charging text.
        controller.pause().resume();
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(View.GONE, charging.getVisibility());

        // Accepting stores "True" and closes the dialog; after a restart the count of shown
        // dialogs stays the same, so no dialog appears again.
        dialog.findViewById(R.id.buttonaccepttermsandconditions).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("True", context().getSharedPreferences(context().getString(R.string.SharedPreferencesKey), 0)
                .getString(context().getString(R.string.keytermssharedpreferences), null));
        int shown = ShadowDialog.getShownDialogs().size();
        restart();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void emptyCredentialsOpenTheCredentialsDialogOnlyOnce() {
        acceptTerms();
        // Empty credentials make the start open the credentials dialog.
        ApiCredentials.apiKey = "";
        ApiCredentials.apiSecret = "";
        launch(launcherIntent());
        DialogFragment credentials = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Credentials Fragment");
        assertTrue(credentials.getDialog().isShowing());
        // A second start in the same process does not open it again.
        restart();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Credentials Fragment"));
    }

    @Test
    public void pickedFileIsCopiedAndListedBesideTheFilesAlreadyThere() throws Exception {
        acceptTerms();
        make(appFolder(), "B.pdf");
        // Five files here plus the picked one give six rows, enough to make the 300 pixel list
        // scroll later.
        for (int i = 1; i <= 4; i++) {
            make(appFolder(), "n" + i + ".txt");
        }
        // A Metadata file named B.pdf.txt marks B.pdf as analyzed; cleaned files live apart in
        // CleanedFiles and appear only in the cleaned list.
        make(new File(appFolder(), "Metadata"), "B.pdf.txt");
        File cleaned = make(new File(appFolder(), "CleanedFiles"), context().getString(R.string.cleanedprefix) + "old.pdf");
        launch(launcherIntent());
        assertEquals(List.of(cleaned), LoadedFilesFragment.Companion.getCleanedFilesList());

        activity.findViewById(R.id.button_add_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits carry the request code when a fragment starts the activity, so the
        // mask leaves the code 1.
        assertEquals(1, pick.requestCode & 0xffff);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        File source = outside("a.jpg");
        // The picker's result is a file URI outside the app folder; the app copies it in and shows
        // the load progress bar meanwhile.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        assertEquals(View.VISIBLE, LoadedFilesFragment.Companion.getProgressbarLoadFile().getVisibility());
        waitLoaded();
        // Sorting ignores case, so a.jpg comes before B.pdf, and the Metadata and CleanedFiles
        // folders are not listed.
        assertEquals(List.of("a.jpg", "B.pdf", "n1.txt", "n2.txt", "n3.txt", "n4.txt"), names());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(appFolder(), "a.jpg").toPath()));

        LoadedFileViewHolder jpg = row(0), pdf = row(1);
        assertEquals("a.jpg", jpg.textview.getText().toString());
        assertEquals(R.drawable.circleimage, badge(jpg));
        assertEquals(R.drawable.circleothers, badge(pdf));
        // The metadata button shows only for a file with a saved Metadata entry.
        assertEquals(View.VISIBLE, pdf.metadatabutton.getVisibility());
        assertEquals(View.GONE, jpg.metadatabutton.getVisibility());

        FloatingActionMenu menu = activity.findViewById(R.id.floatingactionmenu);
        RecyclerView rv = list();
        // Scrolling down hides the floating action menu and scrolling back up shows it again.
        rv.scrollBy(0, 60);
        assertTrue(menu.isMenuHidden());
        rv.scrollBy(0, -60);
        assertFalse(menu.isMenuHidden());
    }

    @Test
    public void sharedFilesLoadAtStartAndWhileRunningEachListedOnce() throws Exception {
        acceptTerms();
        Uri one = Uri.fromFile(outside("one.png"));
        // A file shared at launch is copied into the app folder and listed.
        launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, one));
        waitLoaded();
        assertEquals(List.of("one.png"), names());
        // Sharing the same file again while running adds no second entry.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, one));
        waitLoaded();
        assertEquals(List.of("one.png"), names());
        ArrayList<Uri> two = new ArrayList<>(List.of(Uri.fromFile(outside("Two.pdf")), Uri.fromFile(outside("three.jpg"))));
        // Two files arrive at once and are sorted in case-insensitively, so Two.pdf goes last.
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        waitFor(() -> LoadedFilesFragment.filesList.size() == 3, 5000);
        assertEquals(List.of("one.png", "three.jpg", "Two.pdf"), names());
        assertTrue(new File(appFolder(), "Two.pdf").isFile());
    }

    @Test
    public void rowTapSelectsAndTabsUpdateTheHeader() throws Exception {
        acceptTerms();
        File a = make(appFolder(), "a.jpg");
        make(appFolder(), "b.txt");
        launch(launcherIntent());
        LoadedFileViewHolder h = row(0);
        // A tap selects the row, turns its badge green and shows its check mark; the header swaps
        // the app title for a count checkbox.
        h.itemView.performClick();
        assertEquals(List.of(a), LoadedFilesFragment.selectedFiles);
        assertEquals(R.drawable.circlegreen, badge(h));
        assertEquals(View.VISIBLE, h.checked.getVisibility());
        CheckBox box = activity.findViewById(R.id.checkboxall);
        View title = activity.findViewById(R.id.titleapp);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("1", box.getText().toString());
        assertEquals(View.GONE, title.getVisibility());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // On the cleaned tab the loaded-files checkbox hides and the title returns; going back
        // restores the count.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("1", box.getText().toString());
        assertEquals(View.GONE, title.getVisibility());
        // Each page change logs the page's name at INFO under the MainActivity tag, in order.
        List<String> pages = ShadowLog.getLogsForTag("MainActivity").stream()
                .filter(l -> l.type == Log.INFO).map(l -> l.msg).collect(Collectors.toList());
        assertEquals(List.of("CleanedFragment", "LoadedFragment"), pages);
    }

    @Test
    public void selectAllSkipsBusyRowsAndEmptySelectionBringsTheTitleBack() throws Exception {
        acceptTerms();
        File a = make(appFolder(), "a.jpg"), b = make(appFolder(), "b.txt"), c = make(appFolder(), "c.pdf");
        launch(launcherIntent());
        // A pending row must be skipped by select-all.
        LoadedFilesAdapter.pendingFiles.add(c);
        CheckBox box = activity.findViewById(R.id.checkboxall);
        View title = activity.findViewById(R.id.titleapp);
        row(0).itemView.performClick();
        // With one row selected, the checkbox selects every row not pending or cleaning: a and b,
        // giving a count of 2.
        box.performClick();
        assertEquals(List.of(a, b), LoadedFilesFragment.selectedFiles);
        assertEquals(View.VISIBLE, row(1).checked.getVisibility());
        assertEquals(View.GONE, row(2).checked.getVisibility());
        assertEquals("2", box.getText().toString());

        // With all selectable rows selected, a second tap clears them, hides the checkbox and
        // brings back the title.
        box.performClick();
        assertTrue(LoadedFilesFragment.selectedFiles.isEmpty());
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, row(0).checked.getVisibility());

        // Tapping a row twice toggles it off, restoring the circleothers badge for a txt file; a
        // third tap selects it again.
        LoadedFileViewHolder h = row(1);
        h.itemView.performClick();
        assertEquals(List.of(b), LoadedFilesFragment.selectedFiles);
        h.itemView.performClick();
        assertTrue(LoadedFilesFragment.selectedFiles.isEmpty());
        assertEquals(View.GONE, h.checked.getVisibility());
        assertEquals(R.drawable.circleothers, badge(h));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        h.itemView.performClick();
        assertEquals(List.of(b), LoadedFilesFragment.selectedFiles);
    }
}
