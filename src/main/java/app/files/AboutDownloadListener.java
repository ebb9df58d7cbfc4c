/*
 * Starts the EULA download from the About screen. It sets the activity's downloading flag, shows
 * the progress layout and makes the download button and link unclickable. It then hands the work
 * to an AboutDownloadTask on a new thread, so the click returns at once.
 */
package app.files;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnobex.AboutActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AboutDownloadListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutDownloadListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.downloading = true;
        RelativeLayout progressAbout = this.activity.progressAbout;
        // A missing view throws before the thread starts, with downloading already set to true.
        if (progressAbout == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        progressAbout.setVisibility(View.VISIBLE);
        ImageButton downloadButton = this.activity.downloadButton;
        if (downloadButton == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        downloadButton.setClickable(false);
        TextView downloadLink = this.activity.downloadLink;
        if (downloadLink == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        downloadLink.setClickable(false);
        // The thread is not kept anywhere. The task gets this listener and reaches the activity
        // through its activity field.
        new Thread(new AboutDownloadTask(this)).start();
    }
}
