/*
 * Holds an AboutActivity and turns every click into that activity's back-press handling, so the
 * view behaves like a back button.
 */
package app.files;

import android.view.View;

import com.pelnobex.AboutActivity;

public final class AboutBackClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutBackClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
