package app.files;

import com.pelnobex.AboutActivity;

public final class AboutFirstClickTask implements Runnable {
    public final AboutFirstClickListener clickListener;

    public AboutFirstClickTask(AboutFirstClickListener aboutFirstClickListener) {
        this.clickListener = aboutFirstClickListener;
    }

    /**
     * Runs on the background thread started by AboutFirstClickListener, not on the UI thread.
     */
    @Override
    public final void run() {
        this.clickListener.activity.openEulaPdf();
    }
}
