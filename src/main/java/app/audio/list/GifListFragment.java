/*
 * Lists the GIF records from the media database, grouped under date labels, and handles preview,
 * share, open, rename, detail and delete for them. setupViews builds the views, registers the
 * broadcast receiver and starts a background load. LoadGifsTask then fills allGifs and gifs on the
 * main thread, markDateHeaders flags the first item of each day, and the adapter redraws. A tap or
 * an options-sheet request stores selectedPosition, which every single-item action reads back from
 * gifs. A long press starts an action mode whose callback owns selectionMode, allSelected,
 * selectedCount and selectedGifs, while broadcasts from the parent tab fragment change the sort
 * order or end that mode.
 */
package app.audio.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.custom.LayoutMangager;
import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.utils.DateUtils;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.editor.video.videomaker.std.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.media.adapter.GifAdapter;
import app.dialog.BaseDialog;
import app.dialog.BottomOptionDialog;
import app.dialog.DetailDialog;
import app.dialog.RenameFileDialog;
import app.media.db.MediaDbHelper;
import app.editor.ui.listener.ActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Passed as the listener to GifAdapter, BottomOptionDialog and RenameFileDialog, so item taps,
 * sheet options and rename results all come back into this class.
 */
public class GifListFragment extends BaseFragment implements GifAdapter.GifItemListener, BottomOptionDialog.OptionListener, ActionListener {

    private RecyclerView recyclerView;
    private GifAdapter gifAdapter;
    private MainActivity mainActivity;
    private BottomSheetDialog sheet;
    private TextView emptyView;
    private MediaDbHelper database;
    BottomOptionDialog gifActions;
    private RenameFileDialog renameDialog;
    private MediaTabFragment.MediaTabListener itemClickListener;
    /**
     * The list the adapter shows and that every position indexes into; filterGifs replaces it, so
     * positions always refer to the current, possibly filtered, view.
     */
    private List<GifModel> gifs = new ArrayList<>();
    /**
     * Unfiltered result of the last load, the source that filterGifs filters from.
     */
    private List<GifModel> allGifs = new ArrayList<>();
    /**
     * Items checked while in action mode; selectAll, toggleSelection and onDestroyActionMode keep
     * it in step with selectedCount.
     */
    private List<GifModel> selectedGifs = new ArrayList<>();
    public boolean selectionMode = false;
    public boolean allSelected = false;
    public int selectedCount = 0;
    private ProgressBar progressBar;
    private String gifFolder = null;
    /**
     * Set by onItemClick and onMoreClick, then read by preview, rename, share, open, detail and
     * delete to find the item they act on.
     */
    private int selectedPosition = 0;
    private ActionMode actionMode = null;
    /**
     * Defaults to 3, then takes the value saved under "current_sort_order" in initViews or the
     * value carried by a sort broadcast.
     */
    private int sortOrder = 3;
    /**
     * Receives the two actions MediaTabFragment broadcasts: a sort change reloads the list, and a
     * tab switch ends any open selection.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null){
                return;
            }
            switch(intent.getAction()) {
                case "update_choose_sort_order":
                    // Falls back to 3 when the broadcast carries no extra.
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    refreshList();
                    break;
                case "clear_action_mode":
                    // Outside selection mode there is no mode to finish, so the broadcast is
                    // ignored.
                    if (actionMode == null){
                        return;
                    }
                    actionMode.finish();
                    break;
            }
        }
    };

    private long lastClickTime = 0;

    /**
     * Debounces taps using a 200 ms window. With taps at 1000 and 1150 ms, the second is rejected
     * because 150 < 200. Only accepted taps move lastClickTime, so a third tap at 1250 ms is
     * measured against 1000 and allowed.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 200) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Runs only when not everything is already selected. It enables every visible item and makes
     * selectedGifs a copy of gifs, so selectedCount and the list agree. It needs a live
     * actionMode, because it is reached only from the action-mode menu.
     */
    private void selectAll() {
        if (!allSelected) {
            selectedCount = gifs.size();
            allSelected = true;
            for (GifModel gif : gifs) {
                gif.setEnabled(true);
            }
            gifAdapter.notifyDataSetChanged();
            actionMode.setTitle("" + selectedCount);
            selectedGifs.clear();
            selectedGifs.addAll(gifs);
        }

    }

    /**
     * Removes each selected GIF in three places: the file, its MediaStore entry and its database
     * row, keyed by the numeric id. Integer.parseInt throws on a non-numeric id. selectedCount
     * drops by one per item, so a count that matched the list ends at 0.
     */
    private void deleteSelected() {
        if (selectedGifs.size() == 0){
            return;
        }
        for(GifModel gif : selectedGifs){
            selectedCount = selectedCount - 1;
            new File(gif.getPath()).delete();
            FileUtils.deleteFromMediaStore(getContext(), gif.getPath());
            MediaDbHelper.getInstance(getContext()).deleteById(Integer.parseInt(gif.getId()));
        }
        // Reloading is asynchronous, so the list and empty view update only after the task
        // finishes.
        refreshList();
        updateSelectionCount();
        refreshAdapter();
        // Tells other receivers that media was deleted.
        getContext().sendBroadcast(new Intent("update_delete_video"));
    }

    /**
     * With nothing selected, no dialog appears. The mode is carried into the confirm handler so a
     * confirmed delete can close it.
     */
    private void confirmDeleteSelected(ActionMode mode) {
        if (selectedGifs.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteSelectedConfirmed(mode, dialog, which));
        builder.create().show();
    }

    private void onDeleteSelectedConfirmed(ActionMode mode, DialogInterface dialog, int which) {
        deleteSelected();
        selectionMode = false;
        allSelected = false;
        gifAdapter.notifyDataSetChanged();
        // Finishing the mode triggers onDestroyActionMode, which clears selectedGifs, the count
        // and each item's check.
        mode.finish();
    }

    /**
     * Builds the target path by stripping title plus extension from the current path and appending
     * the new name plus the same extension. This relies on the path ending with exactly that title
     * and extension.
     */
    private void renameGif(String newName) {
        AbsModel gif = gifs.get(selectedPosition);
        // Same folder and extension, only the base name changes
        File file = new File(gif.getPath().replace(gif.getTitle() + MediaUtils.getExtension(gif.getPath()), "")
                + newName + MediaUtils.getExtension(gif.getPath()));
        // An existing target leaves the rename dialog open so another name can be entered.
        if (file.exists()) {
            Toaster.makeText(getContext(), getString(R.string.name_file_exist), Toaster.DEFAULT_DURATION, 3).show();
        } else {
            // The file or media entry is updated first, then the database row gets the new
            // absolute path and title. After that the list reloads and the dialog closes.
            FileUtils.updateMediaFile(newName, MediaUtils.getExtension(gif.getPath()), gif, getContext(), file.getAbsolutePath());
            MediaDbHelper.getInstance(getContext()).updatePathAndTitle(file.getAbsolutePath(), newName, Integer.parseInt(gif.getId()));
            refreshList();
            dismissRenameDialog();
        }
    }

    /**
     * The GifModel is captured when the dialog opens, so the confirm callback deletes that item
     * even if selectedPosition changes meanwhile.
     */
    private void confirmDeleteGif(){
        GifModel gif = gifs.get(selectedPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteGifConfirmed(gif, dialog, which));
        builder.create().show();
        // Keeps the options sheet showing behind the dialog; the refreshList after a confirmed
        // delete dismisses it.
        gifActions.show();
    }

    /**
     * Same three removals as the bulk delete (file, MediaStore, database row), followed by a
     * reload.
     */
    private void onDeleteGifConfirmed(GifModel gif, DialogInterface dialog, int which) {
        Toaster.makeText(getContext(), getString(R.string.delete_gif_success), Toaster.DEFAULT_DURATION, 1).show();
        new File(gif.getPath()).delete();
        FileUtils.deleteFromMediaStore(getContext(), gif.getPath());
        MediaDbHelper.getInstance(getContext()).deleteById(Integer.parseInt(gif.getId()));
        refreshList();
    }

    private void refreshList() {
        // Clears the keep-open flag that setupViews sets before the first load, so only that first
        // load runs with it set.
        database.setKeepOpen(false);
        loadGifs();
        dismissGifActions();
        MediaUtils.hideKeyboard(getActivity());
    }

    private void dismissGifActions() {
        // Null until a sheet has been opened once.
        BottomOptionDialog dialog = gifActions;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The registration is undone in onDestroy.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        getContext().registerReceiver(actionReceiver, filter);
    }

    private void registerActionFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        getContext().registerReceiver(actionReceiver, filter);
    }

    /**
     * Must run before loadGifs, because it creates the database helper, progress bar and adapter
     * that the load and its callback use. The adapter is built around the gifs list object itself.
     */
    private void initViews() {
        database = MediaDbHelper.getInstance(getContext());
        sortOrder = SettingsManager.getInstance().get("current_sort_order", Integer.class, 3);
        gifFolder = "/ClipStudio/Gif";
        gifAdapter = new GifAdapter(gifs, this, this, true);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView = (TextView) findView(R.id.tv_no_video);
        emptyView.setText(getString(R.string.dont_have_gif));
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(gifAdapter);
        // Scrolling clears focus from the parent's search field, but only when this list sits
        // inside a MediaTabFragment.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof MediaTabFragment) {
                    ((MediaTabFragment) parentFragment).clearSearchFocus();
                }
            }
        });
    }

    /**
     * A missing file shows the options sheet again, if one was opened, and triggers a reload so
     * the stale entry drops out.
     */
    private boolean checkFileExists() {
        // Checks the file behind selectedPosition. Preview, rename, delete, share and open all
        // pass through here first; onDetail does not.
        if (new File(gifs.get(selectedPosition).getPath()).exists()) {
            return true;
        }
        if (gifActions != null) {
            gifActions.show();
        }
        Toaster.makeText(getContext(), getString(R.string.file_not_exist), Toaster.DEFAULT_DURATION, 0).show();
        refreshList();
        return false;
    }

    private void loadGifs() {
        // The spinner stays visible until onPostExecute hides it; each call starts a separate
        // task.
        progressBar.setVisibility(View.VISIBLE);
        new LoadGifsTask().execute();
    }

    public static GifListFragment newInstance() {
        Bundle args = new Bundle();
        GifListFragment fragment = new GifListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshAdapter() {
        gifAdapter.notifyDataSetChanged();
    }

    private void dismissRenameDialog() {
        BaseDialog dialog = renameDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void openPreview() {
        if (checkFileExists()) {
            Bundle bundle = new Bundle();
            // The model is handed to the player as a Parcelable under "action_show_gif", and the
            // player is added into view_container1.
            bundle.putParcelable("action_show_gif", gifs.get(selectedPosition));
            addFragment(GifPlayFragment.newInstance(bundle), R.id.view_container1);
        }
    }

    /**
     * Returns true only when the parent folder and source both exist and renameTo succeeds. The &&
     * chain stops at the first false.
     */
    private boolean renameFile(File source, File target) {
        return source.getParentFile().exists() && source.exists() && source.renameTo(target);
    }

    /**
     * A fresh dialog replaces the stored reference each time, and the options sheet is closed so
     * only the rename dialog shows.
     */
    private void showRenameDialog(String baseName) {
        renameDialog = new RenameFileDialog(getContext(), this, baseName, getString(R.string.rename));
        renameDialog.createDialog();
        dismissGifActions();
    }

    /**
     * Set by MediaTabFragment, which uses it to clear its search focus whenever an item click is
     * accepted.
     */
    public void setItemClickListener(MediaTabFragment.MediaTabListener listener) {
        itemClickListener = listener;
    }

    /**
     * Uses setSelected as a "starts a new day" flag for date labels. The first item is always
     * flagged, and each later item is flagged when its calendar day, in the default time zone,
     * differs from the item before it. For example, day-1 10:00, day-1 18:00, day-2 09:00 give
     * true, false, true. getDate must hold epoch milliseconds as a numeric string, and same-day
     * items must be adjacent for one label per day.
     */
    public void markDateHeaders() {
        for (int i = 0; i < gifs.size(); i++) {
            if (i == 0) {
                gifs.get(0).setSelected(true);
            } else {
                Date date1 = new Date();
                date1.setTime(Long.parseLong(gifs.get(i).getDate()));
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date1);
                Date date2 = new Date();
                date2.setTime(Long.parseLong(gifs.get(i-1).getDate()));
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date2);
                if (!DateUtils.isSameDay(calendar1, calendar2)) {
                    // gom nhóm theo ngày
                    // nếu khác ngày -> tạo nhãn
                    gifs.get(i).setSelected(true);
                } else {
                    gifs.get(i).setSelected(false);
                }

            }
        }
    }

    /**
     * Needs an active action mode, because actionMode is null outside selection mode.
     */
    public void updateSelectionCount() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle("" + selectedCount);
        }
    }

    /**
     * allGifs keeps the full unfiltered list that later searches filter from; it, gifs and
     * the adapter are only changed on the main thread in onPostExecute.
     */
    private class LoadGifsTask extends AsyncTask<Void, Void, List<GifModel>> {

        @Override
        protected List<GifModel> doInBackground(Void... voids) {
            // The database query runs off the main thread; only the list swap happens in
            // onPostExecute.
            return database.getGifList();
        }

        @Override
        protected void onPostExecute(List<GifModel> loaded) {
            super.onPostExecute(loaded);
            allGifs.clear();
            allGifs.addAll(loaded);
            gifs.clear();
            gifs.addAll(allGifs);
            // Labels are recomputed after the copy, because neighbours change whenever the list
            // contents change.
            markDateHeaders();
            progressBar.setVisibility(View.GONE);
            // Runs before the adapter notification so the empty message matches the new list.
            updateEmptyView();
            gifAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_video;
    }

    @Override
    public void setupViews() {
        // Views come first, then the receiver, then the keep-open flag, then the first load, which
        // depends on all of them.
        initViews();
        registerActions();
        registerActionFilters();
        database.setKeepOpen(true);
        loadGifs();
    }

    @Override
    public void onItemClick(int position) {
        // -1 means the adapter had no valid position, so the tap is dropped.
        if (position == -1) {
            return;
        }
        if (isClickAllowed()) {
            selectedPosition = position;
            // The parent is told before the preview opens, so its search field loses focus first.
            if (itemClickListener != null) {
                itemClickListener.onItemClicked();
            }
            openPreview();
        }
    }

    public void filterGifs(String query) {
        // Replaces gifs with the filtered result of allGifs, so later positions index the filtered
        // list. Labels are recomputed because neighbouring days change.
        gifs = MediaUtils.filter(allGifs, query);
        markDateHeaders();

        gifAdapter.setGifs(gifs);
    }

    @Override
    public void onMoreClick(int position) {
        Logger.log("xxxxxxxxxxxxxxx   " + position);

        // Stores the position so the sheet's later choices act on this item.
        selectedPosition = position;
        showGifActions(gifs.get(position));
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (position == -1) {
            return false;
        }
        // A long press during selection mode does nothing but still consumes the event by
        // returning true. Otherwise it opens the mode and checks the pressed item.
        if (!selectionMode) {
            MediaUtils.hideKeyboard(getActivity());
            startActionMode();
            gifs.get(position).setEnabled(true);
            gifAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * The empty message shows exactly when gifs has no items.
     */
    private void updateEmptyView() {
        if (gifs.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void startActionMode() {
        // The callback keeps the fragment's selection fields in sync with the mode's lifetime.
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                selectionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedGifs != null)
                    selectedGifs.clear();
                for (GifModel gif : gifs) {
                    gif.setEnabled(false);
                }
                gifAdapter.notifyDataSetChanged();
                GifListFragment.this.actionMode.finish();
                GifListFragment.this.actionMode = null;


            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                selectionMode = true;
                for (GifModel gif : gifs) {
                    gif.setEnabled(false);
                }
                gifAdapter.notifyDataSetChanged();
                GifListFragment.this.actionMode = actionMode;
                GifListFragment.this.actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.setting_menu, menu);
                return true;
            }


            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Nothing changes after creation, so the menu is never reported as updated.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_check_all: {
                        selectAll();
                        break;
                    }
                    case R.id.item_delete: {
                        confirmDeleteSelected(actionMode);
                        break;
                    }
                }
                return true;
            }
        });
    }

    public void showGifActions(GifModel gif) {
        // A new sheet is built for each request and its reference is kept, so later actions can
        // dismiss it or show it again.
        gifActions = new BottomOptionDialog(getContext(), gif, this, true);
        gifActions.show();
    }

    @Override
    public void onSetRingtone() {

    }

    @Override
    public void onCancel() {
        BaseDialog dialog = renameDialog;
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onInvalidName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onRename(String baseName) {
        if (checkFileExists()){
            showRenameDialog(baseName);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not MainActivity, which
        // startActionMode needs for startSupportActionMode.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDelete() {
        if (checkFileExists()){
            confirmDeleteGif();
        }
    }

    @Override
    public void onDestroy() {
        // The catch absorbs failures such as IllegalArgumentException when the receiver is no
        // longer registered.
        try{
            requireContext().unregisterReceiver(actionReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onShare() {
        if (checkFileExists()){
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(gifs.get(selectedPosition).getPath()));
            } else {
                imageUri = Uri.fromFile(new File(gifs.get(selectedPosition).getPath()));
            }
            share.setType("image/*");

            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            // The sheet is closed once the chooser has been launched.
            gifActions.dismiss();

        }
    }

    @Override
    public void onNameEntered(String newName, String path) {
        // Renames the item at selectedPosition.
        renameGif(newName);
    }

    @Override
    public void onOpenFile() {
        if (checkFileExists()){
            AbsModel selectedMedia = gifs.get(selectedPosition);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(selectedMedia.getPath()));
            } else {
                uri = Uri.fromFile(new File(selectedMedia.getPath()));
            }
            intent.setDataAndType(uri, "image/*");
            // Grants the chosen viewer read access to the content URI, without which it cannot
            // open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            gifActions.dismiss();
        }
    }

    /**
     * The checkbox's new state decides between add and remove. The contains checks block
     * duplicates, and the count moves only when the list changes, so selectedCount stays equal to
     * selectedGifs.size().
     */
    public void toggleSelection(View view, int position) {
        CheckBox checkBox = (CheckBox) view;
        if (checkBox.isChecked()) {
            // check ko chứa thì add vào list
            if (!selectedGifs.contains(gifs.get(position))) {
                selectedGifs.add(gifs.get(position));
                selectedCount = selectedCount + 1;
                // update lại UI số lượng đã chọn
                updateSelectionCount();
            }
        } else {
            // nếu bỏ tích thì xóa khỏi list
            if (selectedGifs.contains(gifs.get(position))) {
                selectedGifs.remove(gifs.get(position));
                selectedCount = selectedCount - 1;
                // update lại UI số lượng đã chọn
                updateSelectionCount();
            }
        }
    }

    @Override
    public void onEmptyName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onDetail() {
        // Reads the item at selectedPosition without a file-exists check, because it shows only
        // stored fields.
        GifModel gif = gifs.get(selectedPosition);
        DetailDialog detailDialog = new DetailDialog(getContext());
        detailDialog.setOnYesClickListener(view -> {
            detailDialog.dismiss();
        });
        View itemView = detailDialog.getContentView();
        TextView tvSize = itemView.findViewById(R.id.tvSize);
        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        TextView tvPath = itemView.findViewById(R.id.tvFilePath);
        TextView tvDuration = itemView.findViewById(R.id.tvDuaration);
        // The duration row is hidden for GIF entries.
        tvDuration.setVisibility(View.GONE);
        TextView tvDateTime = itemView.findViewById(R.id.tvDateTime);

        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + gif.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + MediaUtils.formatSize(gif.getSize()));
        tvPath.setText(getResources().getString(R.string.path) + ": " + gif.getPath());
        // The stored date is formatted with the pattern dd/MM/yyyy HH:mm:ss, for example
        // day/month/year followed by 24-hour time.
        tvDateTime.setText(getString(R.string.date_time) + ": " + MediaUtils.formatDate(String.valueOf(gif.getDate()), "dd/MM/yyyy HH:mm:ss"));
        gifActions.dismiss();

    }
}
