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

import java.io.File;
import java.util.function.BooleanSupplier;

/** Shared set-up: a gateway stand-in on loopback, a clean app state and MainActivity started as the launcher does. */
public abstract class AppTest {
    protected GatewayStandIn gateway;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        gateway = GatewayStandIn.start(0, "YOUR_API_KEY", "YOUR_API_SECRET", 100);
        System.setProperty("gateway.url", gateway.url());
        LoadedFilesFragment.filesList.clear();
        LoadedFilesFragment.selectedFiles.clear();
        LoadedFilesAdapter.pendingFiles.clear();
        LoadedFilesAdapter.completedFiles.clear();
        LoadedFilesAdapter.errors.clear();
        LoadedFilesAdapter.secondaryErrors.clear();
        LoadedFilesAdapter.quotePopupShown = false;
        LoadedFilesAdapter.credentialsPopupShown = false;
        CleanedFilesFragment.Companion.getSelectedFiles().clear();
        CleanedFilesAdapter.setSelecting(false);
        MainActivity.allChecked = false;
        MainActivity.emul = true;
        ApiCredentials.apiKey = "YOUR_API_KEY";
        ApiCredentials.apiSecret = "YOUR_API_SECRET";
        // FileProvider caches its roots by authority; each test has a new files folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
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
        context().getSharedPreferences(context().getString(com.pelnobex.metashield.R.string.SharedPreferencesKey), 0).edit()
                .putString(context().getString(com.pelnobex.metashield.R.string.keytermssharedpreferences), "True").commit();
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        return new Intent(context().getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : intent)
                .setClassName(context(), context().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks post their results to it. */
    protected static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            Thread.sleep(50);
            idle();
        }
    }
}
