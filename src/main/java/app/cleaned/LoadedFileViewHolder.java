/*
 * Caches the child views of one loaded-file row, found once in the constructor. Binding code can
 * then show a file's name, type, metadata button, progress, error text and check mark through the
 * public fields without searching the layout again. Every field is set before the constructor
 * returns, so a built holder never has a null field.
 */
package app.cleaned;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.metashield.R;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;

public final class LoadedFileViewHolder extends RecyclerView.ViewHolder {
    public AppCompatTextView textview;
    public TextView textviewtype;
    public ImageButton metadatabutton;
    public ProgressBar progressbar;
    public TextView texterror;
    public ImageView checked;

    public LoadedFileViewHolder(View view) {
        super(view);
        // Each lookup is checked for null, so a row layout missing any of these ids fails when the
        // holder is built rather than on first bind. A view of another type fails at its cast.
        if (view != null) {
            View findViewById = this.itemView.findViewById(R.id.itemtitle);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.itemtitle)");
            // The title view in the layout must be an AppCompatTextView or a subclass of it, or
            // this cast throws.
            this.textview = (AppCompatTextView) findViewById;
            View findViewById2 = this.itemView.findViewById(R.id.textviewtypefile);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.textviewtypefile)");
            this.textviewtype = (TextView) findViewById2;
            View findViewById3 = this.itemView.findViewById(R.id.buttonviewitem);
            Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById(R.id.buttonviewitem)");
            // The metadata button must be an ImageButton in the row layout, or this cast throws.
            this.metadatabutton = (ImageButton) findViewById3;
            // The separator is looked up only to check that it exists; no field keeps it, yet a
            // layout without it still fails here.
            Intrinsics.checkExpressionValueIsNotNull(this.itemView.findViewById(R.id.lineseparator), "itemView.findViewById(R.id.lineseparator)");
            View findViewById4 = this.itemView.findViewById(R.id.progressbaritem);
            Intrinsics.checkExpressionValueIsNotNull(findViewById4, "itemView.findViewById(R.id.progressbaritem)");
            this.progressbar = (ProgressBar) findViewById4;
            View findViewById5 = this.itemView.findViewById(R.id.errormessageloadeditem);
            Intrinsics.checkExpressionValueIsNotNull(findViewById5, "itemView.findViewById(R.id.errormessageloadeditem)");
            this.texterror = (TextView) findViewById5;
            View findViewById6 = this.itemView.findViewById(R.id.imageviewchecked);
            Intrinsics.checkExpressionValueIsNotNull(findViewById6, "itemView.findViewById(R.id.imageviewchecked)");
            this.checked = (ImageView) findViewById6;
            return;
        }
        Intrinsics.checkParameterIsNotNull(view, "view");
        throw null;
    }
}
