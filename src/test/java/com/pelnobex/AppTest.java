/*
 * Gives every Robolectric test a fresh start: before each test it starts a GatewayStandIn,
 * publishes its URL as a system property and resets the static file lists, selection sets, error
 * maps, popup flags and credentials that the app keeps across activity instances; after each test
 * it stops that gateway. Tests then seed files with appFile, jpegWithExif or pdfWithAuthor, call
 * acceptTerms when the terms dialog should not appear, start MainActivity with
 * launch(launcherIntent()), and drive the UI with row, idle and waitFor. Files and preferences
 * must be in place before launch, since the tests expect the activity to pick them up as it
 * starts.
 */
package com.pelnobex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.cleaned.CleanedFilesAdapter;
import app.cleaned.LoadedFilesAdapter;
import app.loadedfiles.CleanedFilesFragment;
import app.loadedfiles.LoadedFilesFragment;
import app.metadata.ApiCredentials;

import gatewaystub.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** Shared set-up: a gateway stand-in on loopback, a clean app state and MainActivity started as the launcher does. */
public abstract class AppTest {
    /**
     * Tests that need other credentials or another quota replace this instance, so stopGateway
     * always stops whichever one is current.
     */
    protected GatewayStandIn gateway;
    /**
     * Kept so a test can pause, stop and destroy the activity and then launch it again.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        // Accepts the same key and secret that ApiCredentials is set to below, with a quota of
        // 100, so analysis succeeds unless a test restarts it with other values.
        gateway = GatewayStandIn.start(0, "YOUR_API_KEY", "YOUR_API_SECRET", 100);
        System.setProperty("gateway.url", gateway.url());
        // These collections and flags are static, so without clearing them one test's files,
        // selections, errors and shown-popup flags would carry into the next test in the same
        // process.
        LoadedFilesFragment.filesList.clear();
        LoadedFilesFragment.selectedFiles.clear();
        LoadedFilesAdapter.pendingFiles.clear();
        LoadedFilesAdapter.cleaningFiles.clear();
        LoadedFilesAdapter.errors.clear();
        LoadedFilesAdapter.secondaryErrors.clear();
        LoadedFilesAdapter.quotePopupShown = false;
        LoadedFilesAdapter.credentialsPopupShown = false;
        CleanedFilesFragment.Companion.getSelectedFiles().clear();
        CleanedFilesAdapter.setSelecting(false);
        MainActivity.allChecked = false;
        MainActivity.showCredentials = true;
        ApiCredentials.apiKey = "YOUR_API_KEY";
        ApiCredentials.apiSecret = "YOUR_API_SECRET";
        // FileProvider caches its roots by authority; each test has a new files folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed to reach the static map and empty it.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected File appFolder() {
        return new File(context().getFilesDir(), "Metashield");
    }

    /** Accepts the terms beforehand, as a returning user has. */
    protected void acceptTerms() {
        // commit writes synchronously, so the value is stored before a following launch reads it;
        // "True" is the value the terms dialog itself stores on accept.
        context().getSharedPreferences(context().getString(com.pelnobex.metashield.R.string.SharedPreferencesKey), 0).edit()
                .putString(context().getString(com.pelnobex.metashield.R.string.keytermssharedpreferences), "True").commit();
    }

    protected MainActivity launch(Intent intent) {
        // setup drives the activity through create, start and resume; idle then runs whatever it
        // posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        // Resolves the package's launcher activities and targets the first one by class name, as a
        // launcher tap would.
        return new Intent(context().getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : intent)
                .setClassName(context(), context().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
    }

    protected static void idle() {
        // Runs every task queued on the main looper so far; posted UI updates take effect only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks post their results to it. */
    protected static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Polls every 50 ms and runs the looper between checks; with millis 40000 it gives up
        // after roughly 800 rounds by throwing AssertionError, which fails the test.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            Thread.sleep(50);
            idle();
        }
    }

    /** A file in the app folder or one of its subfolders, as a user loaded it before this start; text when given. */
    protected File appFile(String path, String text) throws Exception {
        File file = new File(appFolder(), path);
        // Subfolders such as Metadata or CleanedFiles are created as needed; with null text the
        // file itself is not created, so a writer like jpegWithExif or pdfWithAuthor can fill it.
        file.getParentFile().mkdirs();
        if (text != null) {
            Files.write(file.toPath(), text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Writes a JPEG whose EXIF holds Artist "Ann" and Make "Acme". */
    public static File jpegWithExif(File file) throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // A plain 8 by 8 RGB image with no metadata; the EXIF set below is merged in by a lossless
        // rewrite that leaves the image data untouched.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        TiffOutputSet exif = new TiffOutputSet();
        exif.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_ARTIST, "Ann");
        exif.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_MAKE, "Acme");
        try (FileOutputStream out = new FileOutputStream(file)) {
            new ExifRewriter().updateExifMetadataLossless(plain.toByteArray(), out, exif);
        }
        return file;
    }

    /** Writes a one-page PDF whose author is "Bob". */
    public static File pdfWithAuthor(File file) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.getDocumentInformation().setAuthor("Bob");
            doc.save(file);
        }
        return file;
    }

    /** Lays the list out and returns row i's holder. */
    @SuppressWarnings("unchecked")
    protected static <T extends RecyclerView.ViewHolder> T row(RecyclerView list, int i) {
        // Without an exact measure and layout the list has no child views, and
        // findViewHolderForAdapterPosition returns null for rows not laid out; 1920 pixels of
        // height fits the few rows the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (T) list.findViewHolderForAdapterPosition(i);
    }
}
