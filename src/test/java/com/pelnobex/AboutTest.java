/*
 * Robolectric tests for the About screen. They open it through the main menu, tap either download
 * control and check the busy state and the PDF viewer intent. They also check that the copied EULA
 * matches the bundled asset byte for byte. They rely on AppTest's acceptTerms, launch, waitFor and
 * appFolder.
 */
package com.pelnobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelnobex.metashield.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The About screen and the EULA download. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTest {

    /**
     * Goes through the real menu click and builds AboutActivity from the intent that click
     * produced, so the component and extras are the ones MainActivity sent.
     */
    private ActivityController<AboutActivity> about() {
        acceptTerms();
        launch(launcherIntent());
        shadowOf(activity).clickMenuItem(R.id.aboutItemMenu);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup();
    }

    /** Taps the control, checks the busy state, waits for the viewer intent and checks the copied EULA. */
    private void download(AboutActivity a, int control, String pdf) throws Exception {
        a.findViewById(control).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_about).getVisibility());
        assertFalse(a.findViewById(R.id.imagedownloadabout).isClickable());
        assertFalse(a.findViewById(R.id.linkdownload).isClickable());
        ShadowActivity s = shadowOf(a);
        // The copy runs on its own thread, so the test polls for the viewer intent for up to 10000
        // ms.
        waitFor(() -> s.peekNextStartedActivity() != null, 10000);
        Intent viewer = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a content uri under the provider's app_folder path with read permission
        // granted.
        assertEquals("content://com.pelnobex.provider/app_folder/" + pdf, viewer.getDataString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream asset = a.getAssets().open(pdf)) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(appFolder(), pdf).toPath()));
        }
    }

    @Test
    public void downloadsEulaAndReturnsToMain() throws Exception {
        ActivityController<AboutActivity> c = about();
        AboutActivity a = c.get();
        download(a, R.id.imagedownloadabout, "Metashield_App-EULA-EN.pdf");
        // A back press after the download neither starts an activity nor finishes About. The pause
        // and resume that follow restore the idle state, which the three asserts check.
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.progress_about).getVisibility());
        assertTrue(a.findViewById(R.id.imagedownloadabout).isClickable());
        assertTrue(a.findViewById(R.id.linkdownload).isClickable());

        // A second download through the link shows the controls work again after the reset.
        download(a, R.id.linkdownload, "Metashield_App-EULA-EN.pdf");
        c.pause().resume();
        a.findViewById(R.id.buttonbackabout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void spanishDeviceGetsSpanishEula() throws Exception {
        // The default locale is swapped and then restored in finally, so later tests keep the
        // original. With a Spanish locale, the Spanish EULA is the one opened.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            download(about().get(), R.id.linkdownload, "Metashield_App-EULA-ES.pdf");
        } finally {
            Locale.setDefault(before);
        }
    }
}
