package app.files;

import com.pelnobex.AboutActivity;

public final class AboutDownloadTask implements Runnable {
    public final AboutDownloadListener clickListener;

    public AboutDownloadTask(AboutDownloadListener downloadListener) {
        this.clickListener = downloadListener;
    }

    /**
     * Runs on the background thread started by AboutDownloadListener, not on the UI thread.
     */
    @Override
    public final void run() {
        this.clickListener.activity.openEulaPdf();
    }
}
