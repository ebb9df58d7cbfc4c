package app.cleaned;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.metashield.R;

import d.a.e.H;

/**
 * Holds the row views for a loaded file: title, type, menu button, progress bar, error text and
 * check icon. Each is found once at construction.
 */
public final class LoadedFileViewHolder extends RecyclerView.ViewHolder {
    public H titleView;
    public TextView typeView;
    public ImageButton menuButton;
    public ProgressBar progressBar;
    public TextView errorView;
    public ImageView checkedIcon;

    /**
     * The casts assume the layout's view types. A mismatch throws ClassCastException when the
     * holder is built, not when a row is bound.
     */
    public LoadedFileViewHolder(View view) {
        super(view);
        if (view != null) {
            View findViewById = this.itemView.findViewById(R.id.itemtitle);
            f.c.b.c_2.a(findViewById, "itemView.findViewById(R.id.itemtitle)");
            this.titleView = (H) findViewById;
            View findViewById2 = this.itemView.findViewById(R.id.textviewtypefile);
            f.c.b.c_2.a(findViewById2, "itemView.findViewById(R.id.textviewtypefile)");
            this.typeView = (TextView) findViewById2;
            View findViewById3 = this.itemView.findViewById(R.id.buttonviewitem);
            f.c.b.c_2.a(findViewById3, "itemView.findViewById(R.id.buttonviewitem)");
            this.menuButton = (ImageButton) findViewById3;
            // The separator is looked up and passed to the same check as the other views, but no
            // field keeps it.
            f.c.b.c_2.a(this.itemView.findViewById(R.id.lineseparator), "itemView.findViewById(R.id.lineseparator)");
            View findViewById4 = this.itemView.findViewById(R.id.progressbaritem);
            f.c.b.c_2.a(findViewById4, "itemView.findViewById(R.id.progressbaritem)");
            this.progressBar = (ProgressBar) findViewById4;
            View findViewById5 = this.itemView.findViewById(R.id.errormessageloadeditem);
            f.c.b.c_2.a(findViewById5, "itemView.findViewById(R.id.errormessageloadeditem)");
            this.errorView = (TextView) findViewById5;
            View findViewById6 = this.itemView.findViewById(R.id.imageviewchecked);
            f.c.b.c_2.a(findViewById6, "itemView.findViewById(R.id.imageviewchecked)");
            this.checkedIcon = (ImageView) findViewById6;
            return;
        }
        f.c.b.c_2.a("view");
        throw null;
    }
}
