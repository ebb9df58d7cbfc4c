/*
 * Holds a MetadataActivity and turns every click into that activity's back-press handling, so the
 * view acts as a back button.
 */
package app.files;

import android.view.View;

import com.pelnobex.MetadataActivity;

public final class MetadataBackClickListener implements View.OnClickListener {
    public final MetadataActivity activity;

    public MetadataBackClickListener(MetadataActivity metadataActivity) {
        this.activity = metadataActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
