/*
 * Shows the about screen and opens the bundled EULA PDF. openEulaPdf picks the Spanish or English
 * asset from the device language, copies it into the app's private folder, and hands a
 * FileProvider content URI to a PDF viewer, showing a toast when no viewer exists. onCreate binds
 * the back and download controls to listeners that receive this activity. The downloading flag and
 * the progress and download views are public fields. Back navigation is ignored while downloading
 * is true, and onResume hides the progress overlay, re-enables both download controls and clears
 * the flag.
 */
package com.pelnobex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelnobex.metashield.R;

import app.files.AboutBackClickListener;
import app.files.AboutDownloadListener;
import app.loadedfiles.LoadedFilesFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class AboutActivity extends AppCompatActivity {

    /**
     * onResume hides this overlay and makes both download controls clickable again.
     */
    public RelativeLayout progressAbout;
    public ImageButton downloadButton;
    public TextView downloadLink;

    /**
     * While true, onBackPressed does nothing; onResume sets it back to false.
     */
    public boolean downloading;

    public final void openEulaPdf() {
        try {
            File appFolder = new File(getFilesDir(), LoadedFilesFragment.Companion.getAppFolderName());
            InputStream inputStream;
            File pdffile;
            // getDisplayLanguage names the language in the default locale's own language, so a
            // Spanish locale yields "español"; every other language gets the English copy.
            if ("español".equals(Locale.getDefault().getDisplayLanguage())) { //Comprueba el idioma del dispositivo
                //Español
                inputStream = getAssets().open("Metashield_App-EULA-ES.pdf");
                pdffile = new File(appFolder, "Metashield_App-EULA-ES.pdf");
            } else {
                //Inglés
                inputStream = getAssets().open("Metashield_App-EULA-EN.pdf");
                pdffile = new File(appFolder, "Metashield_App-EULA-EN.pdf");
            }
            // Append is false, so each call overwrites any earlier copy of the same PDF in the app
            // folder.
            FileOutputStream output = new FileOutputStream(pdffile, false);
            byte[] buffer = {127};
            int size;
            // read returns -1 at the end of the asset, which ends the loop; each pass writes only
            // the bytes actually read.
            while ((size = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            inputStream.close();
            output.flush();
            output.close();

            // The authority must match a FileProvider declared for the app or getUriForFile
            // throws; the content URI lets another app open a file kept in private storage.
            Uri pdfUri = FileProvider.getUriForFile(this, "com.pelnobex.provider", pdffile);
            Intent target = new Intent();
            target.setAction(Intent.ACTION_VIEW);
            target.setDataAndType(pdfUri, "application/pdf");
            // Gives the chosen viewer temporary read access to the content URI.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.noapptoopenfile), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (IOException e) {
            // sneakyThrow always throws, so this throw never runs; it only satisfies the compiler,
            // and the IOException leaves openEulaPdf as an undeclared exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only with this flag set, and both need API 21.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.maincolor));
        }

        ImageButton buttonBack = (ImageButton) findViewById(R.id.buttonbackabout);
        downloadButton = (ImageButton) findViewById(R.id.imagedownloadabout);
        downloadLink = (TextView) findViewById(R.id.linkdownload);
        progressAbout = (RelativeLayout) findViewById(R.id.progress_about);

        buttonBack.setOnClickListener(new AboutBackClickListener(this));
        downloadButton.setOnClickListener(new AboutDownloadListener(this));
        downloadLink.setOnClickListener(new AboutDownloadListener(this));
    }


    @Override
    public void onBackPressed() {
        // super is not called: back returns to MainActivity with a leftward slide and finishes
        // this screen, or does nothing while downloading is true.
        if (!downloading) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progressAbout.getVisibility() == View.VISIBLE) {
            progressAbout.setVisibility(View.GONE);
        }
        downloadButton.setClickable(true);
        downloadLink.setClickable(true);

        downloading = false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
