/*
 * Lets the user pick a save folder from a tree of visible, writable directories on external
 * storage, or create a new folder. setupViews fills subFolderPaths and subFolderNames with the
 * top-level folders. buildFolderTree then walks those lists two levels deeper and hangs everything
 * under a node labelled with storage usage. Tapping a node sets savePath. The select label, the
 * default label or a name entered in the create dialog then calls saveSelectedFolder, which stores
 * the path, broadcasts it and pops the fragment.
 */
package app.audio.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.unnamed.b.atv.view.AndroidTreeView;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MessageBox;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.dallavan.videoeditorv2.utils.ViewUtils;
import com.editor.video.videomaker.std.R;

import app.config.AppConstants;
import app.dialog.CreateFolderDialog;
import app.holder.FolderTreeBinder;
import app.holder.FolderTreeBinder.FolderNodeData;
import app.editor.ui.listener.ActionListener;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FolderSelectFragment extends BaseFragment implements TreeNodeClickListener, ActionListener, View.OnClickListener {
    /**
     * Node for the storage root, built in setupViews and attached under the invisible tree root.
     */
    TreeNode folderTree;
    /**
     * Top-level folder paths and names, filled in parallel by listSubFolders so that index i in
     * one list matches index i in the other.
     */
    List<String> subFolderPaths = new ArrayList();
    List<String> subFolderNames = new ArrayList();
    /**
     * Chosen folder, normally ending in a slash; null until a node is tapped or a fallback is
     * applied.
     */
    String savePath;
    private CreateFolderDialog folderDialog;
    String rootPath;
    String storagePathKey;
    private TextView previewFolderText;

    /**
     * Order applied to every directory listing before it is filtered, so the tree shows folders in
     * this order.
     */
    Comparator<? super File> folderComparator;

    /**
     * Falls back to the app folder when nothing has been picked yet, so the dialog opens with that
     * as its parent path. Always returns true so the menu click counts as handled.
     */
    private boolean showCreateFolderDialog() {
        if (savePath == null) {
            savePath = AppConstants.APP_FOLDER + "/";
        }
        this.folderDialog = new CreateFolderDialog(getContext(), this, "BsVideoEditor", getString(R.string.create_folder), savePath);
        this.folderDialog.createDialog();
        this.folderDialog.show();
        return true;
    }

    private void listSubFolders(String rootPath) {
        // listFiles returns null when rootPath is not a readable directory; in that case both
        // lists are left as they were.
        File[] children = new File(rootPath).listFiles();
        if (children != null) {
            Arrays.sort(children, folderComparator);
            for (File child : children) {
                // Keeps only visible directories the app can both read and write; the same test is
                // repeated at each tree level.
                if (!child.isHidden() && child.canRead() && child.canWrite() && !child.isFile() && child.isDirectory()) {
                    this.subFolderPaths.add(child.getPath());
                    this.subFolderNames.add(child.getName());
                }
            }
        }
    }

    /**
     * Adds one node per top-level folder, with its subfolders as children and their subfolders as
     * grandchildren: three folder levels under the given node. Example: DCIM → DCIM/Camera →
     * Camera/Thumbs; anything deeper is not listed.
     */
    private void buildFolderTree(TreeNode tree) {
        for (int i = 0; i < this.subFolderNames.size(); i++) {
            TreeNode rootNode = new TreeNode(new FolderNodeData(R.string.ic_folder, this.subFolderNames.get(i), this.subFolderPaths.get(i)));
            List<String> subSubFolderPaths = new ArrayList();
            List<String> subSubFolderNames = new ArrayList();
            File[] files = new File(this.subFolderPaths.get(i)).listFiles();
            // A top-level folder whose listing comes back null is not added at all, because the
            // addChildren call sits inside this branch.
            if (files != null) {
                Arrays.sort(files, folderComparator);
                for (File file : files) {
                    if (!file.isHidden() && file.canRead() && file.canWrite() && !file.isFile() && file.isDirectory()) {
                        subSubFolderPaths.add(file.getPath());
                        subSubFolderNames.add(file.getName());
                        TreeNode node = new TreeNode(new FolderNodeData(R.string.ic_folder, file.getName(), file.getPath()));
                        File[] tempFiles = new File(file.toString()).listFiles();
                        // A second-level folder is attached to its parent only when its own
                        // listing is non-null, even if that listing yields no visible subfolders.
                        if (tempFiles != null) {
                            Arrays.sort(tempFiles, folderComparator);
                            for (File tempFile : tempFiles) {
                                if (!tempFile.isHidden() && tempFile.canRead() && tempFile.canWrite() && !tempFile.isFile() && tempFile.isDirectory()) {
                                    node.addChild(new TreeNode(new FolderNodeData(R.string.ic_folder, tempFile.getName(), tempFile.getPath())));
                                }
                            }
                            rootNode.addChild(node);
                        }
                    }
                }
                tree.addChildren(rootNode);
            }
        }
    }

    private void bindFolderLabels() {
        // Only the default and select labels take clicks; both go to onClick(View).
        TextView folderNameText = findView(R.id.tv_show);
        TextView selectFolderText = findView(R.id.tv_select);
        TextView defaultFolderText = findView(R.id.tv_default);
        previewFolderText = findView(R.id.tv_preview_folder);

        folderNameText.setText("[" + AppConstants.APP_FOLDER + ": " + getString(R.string.show_preview_folder) + "]");
        defaultFolderText.setOnClickListener(this);
        selectFolderText.setOnClickListener(this);
        ViewUtils.decorate(folderNameText);
    }

    private void onNavigationBack(View view) {
        getFragmentManager().popBackStack();
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        // Short-circuit: the dialog opens only for the add item, and any other item returns false
        // and is left unhandled.
        return menuItem.getItemId() == R.id.item_add && showCreateFolderDialog();
    }

    public static FolderSelectFragment newInstance() {
        Bundle args = new Bundle();
        FolderSelectFragment fragment = new FolderSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().setNavigationOnClickListener(view -> onNavigationBack(view));
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().inflateMenu(R.menu.menu_add_folder);
        getToolbar().setOnMenuItemClickListener(item -> onMenuItemSelected(item));
    }

    @Override
    public void setupViews() {
        bindFolderLabels();
        // The finished tree view is added to this container at the end of the method.
        ViewGroup containerView = getView().findViewById(R.id.container);
        TreeNode root = TreeNode.root();

        storagePathKey = "File_Path";
        rootPath = Environment.getExternalStorageDirectory().toString();
        // Must run before buildFolderTree, which iterates the lists filled here.
        listSubFolders(rootPath);

        // Only the first storage directory is measured, so the list must hold at least one entry.
        // Used bytes are total minus available: 64 GB total with 20 GB free gives 44 GB used and a
        // label ending in roughly "(44 GB/64 GB)".
        ArrayList<String> storages = StorageUtils.getStorageDirectories(getContext());
        long totalBytes = StorageUtils.getTotalSpace(storages.get(0));
        long usedBytes = totalBytes - StorageUtils.getAvailableSpace(storages.get(0));

        String usedSpace = Formatter.formatFileSize(getContext(), usedBytes);
        String allSpace = Formatter.formatFileSize(getContext(), totalBytes);

        String storageLabel = getString(R.string.internal_storage) + "(" + usedSpace + "/" + allSpace + ")";
        // The storage node carries rootPath, so tapping it selects the storage root itself.
        folderTree = new TreeNode(new FolderNodeData(R.string.ic_phone2, storageLabel, rootPath));
        buildFolderTree(folderTree);
        root.addChildren(folderTree);

        AndroidTreeView treeView = new AndroidTreeView(getActivity(), root);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // FolderTreeBinder draws every node, and this listener routes each tap to
        // onClick(TreeNode, Object).
        treeView.setDefaultViewHolder(FolderTreeBinder.class);
        treeView.setDefaultNodeClickListener(this);
        View view = treeView.getView();
        containerView.addView(view);
    }

    public void hideFolderDialog() {
        if (this.folderDialog != null) {
            this.folderDialog.dismiss();
        }
    }

    public void showFolderDialog() {
        if (this.folderDialog != null) {
            this.folderDialog.show();
        }
    }

    /**
     * Stores the path under "local_save_file", announces it through the "action_choose_folder"
     * broadcast with extra "path_save_file", then leaves the screen. With no selection it uses the
     * app folder plus a slash.
     */
    public void saveSelectedFolder() {
        if (savePath == null) {
            savePath = AppConstants.APP_FOLDER + "/";
        }
        SettingsManager.getInstance().put("local_save_file", this.savePath);
        getContext().sendBroadcast(new Intent("action_choose_folder").putExtra("path_save_file", savePath));
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCancel() {
        hideFolderDialog();
    }

    @Override
    public void onInvalidName() {
        MessageBox.Toaster.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), MessageBox.Toaster.DEFAULT_DURATION, 2).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_default:
                // Creates the default folder under external storage if it does not exist, then
                // saves it like any other choice.
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
                File f = new File(savePath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                saveSelectedFolder();
                return;
            // Saves whatever savePath holds, which is the last tapped node or the fallback.
            case R.id.tv_select:
                saveSelectedFolder();
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        // Every node built here holds a FolderNodeData, the storage node included, so this cast
        // matches every tap.
        FolderNodeData data = (FolderNodeData) value;
        // Only records the choice and shows it as the preview; nothing is saved until a label is
        // tapped.
        savePath = data.path + "/";
        this.previewFolderText.setText(data.path + "/");
    }

    /**
     * Called by the create dialog with the full folder path. The folder is created if missing,
     * shown, and saved, and the screen then closes the same way the select label does.
     */
    @Override
    public void onNameEntered(String folder, String folderPath) {
        Logger.log("xxx  " + folderPath);
        File file = new File(folderPath);
        if (!file.exists()) {
            Logger.log("xxx 1111111");
            file.mkdirs();
        } else {
            Logger.log("xxx 22222222");
        }
        this.previewFolderText.setText(folderPath);
        this.savePath = folderPath + "/";
        saveSelectedFolder();
    }

    @Override
    public void onEmptyName() {
        MessageBox.Toaster.makeText(getContext(), getString(R.string.input_name_folder), MessageBox.Toaster.DEFAULT_DURATION, 2).show();
    }

    /**
     * String list adapter whose item ids are simply the row positions.
     */
    private class FolderNameAdapter extends ArrayAdapter<String> {
        @Override
        public long getItemId(int position) {
            return position;
        }

        public FolderNameAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_folder;
    }

}
