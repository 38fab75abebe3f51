package app.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.editor.video.videomaker.std.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Row of FolderSelectFragment's folder tree: the icon text and the folder name. The tree view
 * creates it by reflection, through the public Context constructor.
 */
public class FolderTreeBinder extends TreeNode.BaseNodeViewHolder<FolderTreeBinder.FolderNodeData> {

    public FolderTreeBinder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, FolderNodeData value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder_tree, null, false);
        ((TextView) view.findViewById(R.id.tv_folder_icon)).setText(value.icon);
        ((TextView) view.findViewById(R.id.tv_folder_name)).setText(value.name);
        return view;
    }

    /**
     * The value of one tree node. icon is a string resource; path is the folder the row stands for.
     */
    public static class FolderNodeData {
        public int icon;
        public String name;
        public String path;

        public FolderNodeData(int icon, String name, String path) {
            this.icon = icon;
            this.name = name;
            this.path = path;
        }
    }
}
