/*
 * Holds the three child views of one cleaned-file row. They are looked up once when the holder is
 * built, so binding code can set the title, type label and check icon through the public fields
 * without searching the row layout again on every bind.
 */
package app.cleaned;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.metashield.R;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;

public final class CleanedFileViewHolder extends RecyclerView.ViewHolder {

    public TextView typeView;
    public AppCompatTextView titleView;
    public ImageView checkIcon;

    public CleanedFileViewHolder(View view) {
        super(view);
        // Each lookup is checked for null, so a row layout missing one of these ids fails while
        // the holder is built rather than on first bind. A view of another type fails at its cast.
        if (view != null) {
            View findViewById = this.itemView.findViewById(R.id.item_title_cleaned);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.item_title_cleaned)");
            this.titleView = (AppCompatTextView) findViewById;
            View findViewById2 = this.itemView.findViewById(R.id.imageviewcheckedcleaned);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.\u2026.imageviewcheckedcleaned)");
            this.checkIcon = (ImageView) findViewById2;
            View findViewById3 = this.itemView.findViewById(R.id.textviewtypefilecleaned);
            Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById(R.\u2026.textviewtypefilecleaned)");
            this.typeView = (TextView) findViewById3;
            return;
        }
        Intrinsics.checkParameterIsNotNull(view, "view");
        throw null;
    }
}
