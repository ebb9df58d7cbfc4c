package app.files;

import com.pelnobex.AboutActivity;

public final class AboutDownloadButtonTask implements Runnable {
    public final AboutDownloadButtonListener clickListener;

    public AboutDownloadButtonTask(AboutDownloadButtonListener buttonListener) {
        this.clickListener = buttonListener;
    }

    /**
     * Runs on the background thread started by AboutDownloadButtonListener, not on the UI thread.
     */
    @Override
    public final void run() {
        this.clickListener.activity.openEulaPdf();
    }
}
