package app.files;

import com.pelnobex.AboutActivity;

public final class AboutSecondClickTask implements Runnable {
    public final AboutSecondClickListener clickListener;

    public AboutSecondClickTask(AboutSecondClickListener aboutSecondClickListener) {
        this.clickListener = aboutSecondClickListener;
    }

    /**
     * Runs on the background thread started by AboutSecondClickListener, not on the UI thread.
     */
    @Override
    public final void run() {
        this.clickListener.activity.openEulaPdf();
    }
}
