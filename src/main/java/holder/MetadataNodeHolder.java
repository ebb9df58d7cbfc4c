/*
 * Builds a tree node's view from a layout resource and a NodeItem. createNodeView inflates the
 * layout, sets the icon resource and text, and indents the view with left padding.
 */
package holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnobex.metashield.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Draws one node of the metadata tree: its icon and text, indented by the given dimension.
 */
public final class MetadataNodeHolder extends TreeNode.BaseNodeViewHolder<MetadataNodeHolder.NodeItem> {
    public final boolean root;
    public final int layout;
    public final int leftMargin;
    public final String level;

    public MetadataNodeHolder(Context context, boolean root, int layout, int leftMargin, String level) {
        super(context);
        this.root = root;
        this.layout = layout;
        this.leftMargin = leftMargin;
        this.level = level;
    }

    @Override
    public View createNodeView(TreeNode node, NodeItem item) {
        // With a null parent, the layout params of the layout's root are not applied.
        View view = LayoutInflater.from(context).inflate(layout, null, false);
        ((ImageView) view.findViewById(R.id.node_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.node_text)).setText(item.text);
        // leftMargin is a dimension resource id, not pixels, and getDimensionPixelSize converts it
        // for the screen. The top, right and bottom padding from the layout are replaced with 0.
        view.setPadding(context.getResources().getDimensionPixelSize(leftMargin), 0, 0, 0);
        return view;
    }

    /**
     * icon is a drawable resource id for setImageResource.
     */
    public static final class NodeItem {
        public final int icon;
        public final String text;

        public NodeItem(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }
}
