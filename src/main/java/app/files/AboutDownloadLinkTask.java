package app.files;

import com.pelnobex.AboutActivity;

public final class AboutDownloadLinkTask implements Runnable {
    public final AboutDownloadLinkListener clickListener;

    public AboutDownloadLinkTask(AboutDownloadLinkListener linkListener) {
        this.clickListener = linkListener;
    }

    /**
     * Runs on the background thread started by AboutDownloadLinkListener, not on the UI thread.
     */
    @Override
    public final void run() {
        this.clickListener.activity.openEulaPdf();
    }
}
