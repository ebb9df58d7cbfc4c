/*
 * Tests the credentials dialog and the app's reaction to the gateway errors 102 and 209. Each test
 * can restart the GatewayStandIn with another accepted key, secret and quota, then analyze one
 * plain JPEG: analyze taps the first row and the analyze button, waits for the file to leave
 * pendingFiles and returns the code the adapter stored in its errors map. The popups for those
 * codes come up as rows bind, so rebind checks that the quotePopupShown and credentialsPopupShown
 * flags stop a second popup until they are reset.
 */
package com.pelnobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import app.cleaned.LoadedFilesAdapter;
import app.files.CredentialsFragment;
import app.loadedfiles.LoadedFilesFragment;
import app.metadata.ApiCredentials;
import com.pelnobex.metashield.R;
import gatewaystub.GatewayStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The credentials dialog, and the gateway errors 102 and 209. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest extends AppTest {

    /**
     * A JPEG with no EXIF, just something the app will send for analysis.
     */
    private File jpeg() throws Exception {
        appFolder().mkdirs();
        File f = new File(appFolder(), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private void restartGateway(String id, String secret, int quota) throws Exception {
        // Only one instance runs at a time; the property is updated so later requests reach the
        // new one.
        gateway.stop();
        gateway = GatewayStandIn.start(0, id, secret, quota);
        System.setProperty("gateway.url", gateway.url());
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.SharedPreferencesKey), 0);
    }

    private CredentialsFragment openCredentials() {
        shadowOf(activity).clickMenuItem(R.id.credentialsItemMenu);
        idle();
        return (CredentialsFragment) activity.getSupportFragmentManager().findFragmentByTag("Credentials Fragment");
    }

    private void fill(CredentialsFragment f, String id, String secret) {
        // Both clear buttons must empty their fields, which is checked before typing the new
        // values.
        f.getView().findViewById(R.id.clearbuttonclientid).performClick();
        f.getView().findViewById(R.id.clearbuttonsecretid).performClick();
        assertEquals("", f.clientId.getText().toString());
        assertEquals("", f.secretId.getText().toString());
        f.clientId.setText(id);
        f.secretId.setText(secret);
        // idle lets the save's toast and the dialog's dismissal run.
        f.getView().findViewById(R.id.buttonsavecredentials).performClick();
        idle();
    }

    private void assertFields(CredentialsFragment f, String id, String secret) {
        assertEquals(id, f.clientId.getText().toString());
        assertEquals(secret, f.secretId.getText().toString());
    }

    private static RecyclerView layout() {
        RecyclerView rv = LoadedFilesFragment.Companion.getRecyclerView();
        rv.requestLayout();
        // measure(0, 0) passes unspecified specs, and the following layout fixes the size at 1080
        // by 1920 so the first row is bound.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Binds the first row again, as a scroll or a later update does. */
    private static void rebind() {
        // notifyItemChanged takes effect only at the next layout pass, hence the layout() after
        // it.
        LoadedFilesFragment.Companion.getRecyclerView().getAdapter().notifyItemChanged(0);
        layout();
    }

    /** Taps the first row and the analyze FAB, then waits until the file leaves the pending list. */
    private String analyze(File f) throws Exception {
        layout().findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.button_analyze_meta).performClick();
        // The errors map holds "OK" on success or a gateway code such as "102" or "209".
        waitFor(() -> !LoadedFilesAdapter.pendingFiles.contains(f), 15000);
        layout();
        return LoadedFilesAdapter.errors.get(f);
    }

    @Test
    public void savedCredentialsAreUsedAfterRestart() throws Exception {
        acceptTerms();
        File f = jpeg();
        launch(launcherIntent());
        CredentialsFragment dialog = openCredentials();
        assertFields(dialog, "YOUR_API_KEY", "YOUR_API_SECRET");
        // Saving strips every space, also inside a value, so "new id" is stored as "newid" and
        // "new secret " as "newsecret".
        fill(dialog, "new id", "new secret ");
        assertEquals(context().getString(R.string.savedcredentials), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        assertEquals("newid", prefs().getString("client_id", null));
        assertEquals("newsecret", prefs().getString("secret_id", null));

        // Ending the activity and resetting the statics leaves the saved preferences as the only
        // way the new values can come back.
        controller.pause().stop().destroy();
        ApiCredentials.apiKey = "YOUR_API_KEY";
        ApiCredentials.apiSecret = "YOUR_API_SECRET";
        // This gateway rejects anything but the saved pair, so "OK" shows the app loaded it on
        // start.
        restartGateway("newid", "newsecret", 10);
        launch(launcherIntent());
        assertFields(openCredentials(), "newid", "newsecret");
        assertEquals("OK", analyze(f));
    }

    @Test
    public void eitherFieldEmptyFallsBackToBothDefaults() throws Exception {
        acceptTerms();
        // Saved values seed the dialog's fields.
        prefs().edit().putString("client_id", "a").putString("secret_id", "b").commit();
        launch(launcherIntent());
        CredentialsFragment dialog = openCredentials();
        assertFields(dialog, "a", "b");
        // An empty secret discards the whole pair: both statics go back to the clientidconstant
        // and passwordidconstant strings even though the id was kept, and the reopened dialog
        // shows the same pair the set-up uses.
        fill(dialog, "a", "");
        assertEquals(context().getString(R.string.clientidconstant), ApiCredentials.apiKey);
        assertEquals(context().getString(R.string.passwordidconstant), ApiCredentials.apiSecret);
        assertFields(openCredentials(), "YOUR_API_KEY", "YOUR_API_SECRET");
    }

    @Test
    public void wrongCredentialsShowCredentialsPopupOnceUntilNextAnalyze() throws Exception {
        acceptTerms();
        File f = jpeg();
        restartGateway("other", "pw", 10);
        launch(launcherIntent());
        // The gateway rejects the app's credentials with 102, and a popup opens.
        assertEquals("102", analyze(f));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Binding again opens no second popup while credentialsPopupShown is set.
        rebind();
        assertSame(popup, ShadowDialog.getLatestDialog());

        // A new analyze resets that state, so the same failure opens a fresh popup.
        assertEquals("102", analyze(f));
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(popup, second);
        // Its button closes the popup and opens the credentials dialog, where entering the
        // accepted pair makes the next analyze succeed.
        second.findViewById(R.id.buttoncheckpopupcredentials).performClick();
        idle();
        assertFalse(second.isShowing());
        fill((CredentialsFragment) activity.getSupportFragmentManager().findFragmentByTag("Credentials Fragment"), "other", "pw");
        assertEquals("OK", analyze(f));
    }

    @Test
    public void quotaExceededPopupExtendsOrOpensCredentials() throws Exception {
        acceptTerms();
        File f = jpeg();
        // A quota of zero makes the gateway answer 209 even for the right credentials.
        restartGateway("YOUR_API_KEY", "YOUR_API_SECRET", 0);
        launch(launcherIntent());
        assertEquals("209", analyze(f));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The extend button opens urlextendquote in a browser and closes the popup.
        popup.findViewById(R.id.buttonextendpopupquote).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(context().getString(R.string.urlextendquote), browser.getDataString());
        assertFalse(popup.isShowing());
        rebind();
        assertSame(popup, ShadowDialog.getLatestDialog());

        // Clearing the flag by hand lets the next bind raise a new popup, whose other button opens
        // the credentials dialog instead.
        LoadedFilesAdapter.quotePopupShown = false;
        rebind();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(popup, second);
        second.findViewById(R.id.buttonuserotherpopupquote).performClick();
        idle();
        assertFalse(second.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Credentials Fragment").isAdded());
    }
}
