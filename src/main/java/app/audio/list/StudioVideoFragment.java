/*
 * Shows the videos saved in MediaDbHelper, loaded on a background AsyncTask, and lets the user
 * open, share, rename, inspect or delete them singly through an option sheet, or delete many
 * through a contextual action mode. allVideos holds the last full load and videos holds the list
 * on screen, which may be filtered. Every adapter position and selectedPosition indexes videos,
 * and the option callbacks read the item that onItemClick or onMoreClick last picked. Broadcasts
 * "update_choose_sort_order" and "clear_action_mode" trigger a reload or end the action mode, and
 * deletions send "update_delete_video". setupViews must run initViews first because database,
 * adapter and progressBar are assigned there.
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
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.DateUtils;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.MessageBox;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.editor.video.videomaker.std.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.media.adapter.StudioVideoAdapter;
import app.media.db.MediaDbHelper;
import app.dialog.BottomOptionDialog;
import app.dialog.DetailDialog;
import app.dialog.RenameFileDialog;
import app.editor.ui.listener.ActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StudioVideoFragment extends BaseFragment implements StudioVideoAdapter.StudioItemListener, BottomOptionDialog.OptionListener, ActionListener {
    private static final int REQUEST_CODE = 321;
    /**
     * Displayed list shared with the adapter; reloads refill it in place so the adapter sees the
     * new items.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Full result of the last load; filterVideos always filters from this so clearing a search can
     * restore every item.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    /**
     * Items checked in action mode; onCheckChanged and selectAll keep selectedCount equal to its
     * size, and that count is the action mode title.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    public boolean inActionMode = false;
    public boolean allChecked = false;
    public int selectedCount = 0;
    private String folderPath = null;
    private StudioVideoAdapter adapter;
    /**
     * Index into videos for the item whose options are open; set by onItemClick and onMoreClick.
     */
    private int selectedPosition = 0;
    private ProgressBar progressBar;

    private ActionMode actionMode = null;
    private RecyclerView recyclerView;
    /**
     * Defaults to 3 when neither settings nor the broadcast extra provide a value.
     */
    private int sortOrder = 3;
    /**
     * isAdded() guards against touching views after detach. A sort change reloads from the
     * database. "clear_action_mode" calls finish(), which runs onDestroyActionMode and resets the
     * selection.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || !isAdded()) {
                return;
            }
            switch (intent.getAction()) {
                case "update_choose_sort_order":
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    refreshVideos();
                    break;
                case "clear_action_mode":
                    if (actionMode == null) {
                        return;
                    }
                    actionMode.finish();
                    break;
            }
        }
    };
    private MediaTabFragment.MediaTabListener listener;
    /**
     * Time of the last accepted click, used by isClickAllowed for a 200 ms debounce.
     */
    private long lastClickTime = 0L;
    /**
     * Set by onNameEntered just before renameVideo reads it.
     */
    private String newName = null;
    private RenameFileDialog renameDialog;
    private BottomSheetDialog bottomSheet;
    private TextView emptyView;

    public void setListener(MediaTabFragment.MediaTabListener listener) {
        this.listener = listener;
    }

    private MainActivity mainActivity;
    private MediaDbHelper database;
    /**
     * Many callbacks call show or dismiss on this, so showActionDialog must have run first.
     */
    BottomOptionDialog actionDialog;

    @Override
    public void setupViews() {
        // initViews assigns database, adapter and the views, so it must run before the receiver
        // can trigger a reload and before setKeepOpen and loadVideosAsync.
        initViews();
        registerActionReceiver();
        // Passed true once here; refreshVideos passes false before every later reload.
        database.setKeepOpen(true);
        loadVideosAsync();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_video;
    }

    /**
     * Sets the flag on the first item and on every item whose day differs from the one before it,
     * so the flag marks where a new date starts. The date must hold epoch milliseconds; a
     * non-numeric value throws NumberFormatException. An empty list does nothing.
     */
    public void updateDateHeaders() {
        for (int i = 0; i < videos.size(); i++) {
            if (i == 0) {
                videos.get(0).setFavorite(true);
            } else {
                Date date = new Date();
                date.setTime(Long.parseLong(videos.get(i).getDate()));
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                Date previousDate = new Date();
                previousDate.setTime(Long.parseLong(videos.get(i - 1).getDate()));
                Calendar d = Calendar.getInstance();
                d.setTime(previousDate);
                // Calendar.getInstance uses the device time zone, so days split at local midnight.
                // For example, dates Mon 10:00, Mon 18:00, Tue 09:00 give true, false, true.
                if (!DateUtils.isSameDay(c, d)) {
                    videos.get(i).setFavorite(true);
                } else {
                    videos.get(i).setFavorite(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // -1 is RecyclerView's no-position value, given when the item is no longer bound.
        if (position == -1) {
            return;
        }
        // Clicks that arrive within 200 ms of the last accepted one are dropped, so a double tap
        // does not open two players.
        if (isClickAllowed()) {
            selectedPosition = position;

            if (listener != null) {
                listener.onItemClicked();
            }
            openVideoDetail();
        }
    }

    public void filterVideos(String key) {
        // videos now points to a new list, so the adapter must get it through setVideos. Headers
        // are recomputed because neighbouring dates change after filtering.
        videos = MediaUtils.filter(allVideos, key);
        updateDateHeaders();
        adapter.setVideos(videos);
    }

    @Override
    public void onMoreClick(int position) {
        Logger.log("xxxxxxxxxxxxxxx   " + position);
        selectedPosition = position;
        // The position is used directly, so it must be a valid index into videos.
        showActionDialog(videos.get(selectedPosition));
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (position == -1) {
            return false;
        }
        // A long press in action mode changes nothing but is still consumed by returning true.
        if (!inActionMode) {
            MediaUtils.hideKeyboard(getActivity());
            startActionMode();
            // Marked after startActionMode because onCreateActionMode clears every item's
            // selection.
            videos.get(position).setSelected(true);
            adapter.refresh();
        }
        return true;
    }

    public void startActionMode() {
        // onCreateActionMode clears all marks and shows "0". onPrepareActionMode returns false
        // because the menu never changes. onDestroyActionMode resets the flags, the count and
        // selectedVideos, then nulls actionMode.
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                inActionMode = true;
                for (VideoModel model : videos) {
                    model.setSelected(false);
                }
                refreshAdapter();
                actionMode = mode;
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.item_check_all:
                        selectAll();
                        break;
                    case R.id.item_delete:
                        confirmDeleteSelected(mode);
                        break;
                }
                // Returning true marks every menu click as handled, including ids not matched
                // above.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                inActionMode = false;
                allChecked = false;
                selectedCount = 0;
                if (selectedVideos != null) {
                    selectedVideos.clear();
                }
                for (VideoModel video : videos) {
                    video.setSelected(false);
                }
                refreshAdapter();
                actionMode = null;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on attach.
        mainActivity = (MainActivity) context;
    }

    public void showActionDialog(VideoModel model) {
        actionDialog = new BottomOptionDialog(getContext(), model, this,true);
        actionDialog.show();
    }

    @Override
    public void onNameEntered(String newName, String path) {
        // The new name is stored and then applied to the item at selectedPosition.
        this.newName = newName;
        renameVideo();
    }

    @Override
    public void onDelete() {
        // If the file is gone, checkFileExists shows a toast and reloads instead of asking to
        // delete.
        if (checkFileExists()) {
            confirmDeleteVideo();
        }
    }

    @Override
    public void onShare() {
        if (checkFileExists()) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(videos.get(selectedPosition).getFilePath()));
            } else {
                uri = Uri.fromFile(new File(videos.get(selectedPosition).getFilePath()));
            }
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            actionDialog.dismiss();
        }
    }

    @Override
    public void onOpenFile() {
        if (checkFileExists()) {
            VideoModel model = videos.get(selectedPosition);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(model.getFilePath()));
            } else {
                uri = Uri.fromFile(new File(model.getFilePath()));
            }
            intent.setDataAndType(uri, "video/*");
            // Lets the chosen viewer read the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            actionDialog.dismiss();
        }
    }

    @Override
    public void onDetail() {
        // Unlike the other options, this does not check that the file still exists.
        VideoModel model = videos.get(selectedPosition);
        DetailDialog detailDialog = new DetailDialog(getContext());
        detailDialog.setOnYesClickListener(v -> {
            detailDialog.dismiss();

        });
        View contentView = detailDialog.getContentView();
        TextView tvSize = (TextView) contentView.findViewById(R.id.tvSize);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        TextView tvFilePath = (TextView) contentView.findViewById(R.id.tvFilePath);
        TextView tvDuaration = (TextView) contentView.findViewById(R.id.tvDuaration);
        TextView tvDateTime = (TextView) contentView.findViewById(R.id.tvDateTime);
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + model.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + MediaUtils.formatSize(model.getLength()));
        tvFilePath.setText(getResources().getString(R.string.path) + ": " + model.getFilePath());
        // getDuration must be a numeric string, and the date is formatted as a timestamp,
        // matching updateDateHeaders.
        tvDuaration.setText(getResources().getString(R.string.duration) + ": " + MediaUtils.formatDuration(Long.parseLong(model.getDuration())));
        tvDateTime.setText(getString(R.string.date_time) + ": " + MediaUtils.formatDate(String.valueOf(model.getDate()), "dd/MM/yyyy HH:mm:ss"));
        actionDialog.dismiss();
    }

    @Override
    public void onRename(String title) {
        if (checkFileExists()) {
            showRenameDialog(title);
        }
    }

    @Override
    public void onSetRingtone() {

    }

    @Override
    public void onDestroy() {
        try {
            // Registration happens in setupViews, so if the view was never created
            // unregisterReceiver throws; the catch absorbs that.
            requireContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void deleteSelectedVideos() {
        if (selectedVideos.size() == 0) {
            return;
        }
        // Each item's file is deleted, scanned so the media index drops it, and removed from the
        // database by its id, which must parse as an int. With three selected, selectedCount goes
        // from 3 to 0.
        for (VideoModel model : selectedVideos) {
            selectedCount--;
            File file = new File(model.getFilePath());
            file.delete();
            FileUtils.scanFile(getContext(), model.getFilePath());
            database.deleteById(Integer.parseInt(model.getId()));
        }
        // selectedVideos is not cleared here; deleteConfirmed then finishes the mode, and
        // onDestroyActionMode clears it.
        refreshVideos();
        updateSelectedCount();
        refreshAdapter();
        // Tells other screens listening for this action that videos were deleted.
        getContext().sendBroadcast(new Intent("update_delete_video"));
    }

    private void refreshVideos() {
        // Called before each reload, unlike the single true in setupViews.
        database.setKeepOpen(false);
        loadVideosAsync();
        hideActionDialog();
    }

    private void confirmDeleteSelected(ActionMode mode) {
        // With nothing checked, pressing delete shows no prompt.
        if (selectedVideos.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteConfirmed(mode, dialog, which));
        builder.create().show();
    }

    private void renameVideo() {
        if (newName == null) {
            return;
        }
        VideoModel model = videos.get(selectedPosition);
        String oldFilePath = model.getFilePath();
        // Removes the title plus extension to keep the directory. If getExtension returns ".mp4"
        // and the title is "clip", then "/v/clip.mp4" gives "/v/", and the new name "trip" gives
        // "/v/trip.mp4".
        String subPath = oldFilePath.replace(model.getTitle() + MediaUtils.getExtension(oldFilePath), "");
        String newFilePath = subPath + newName + MediaUtils.getExtension(oldFilePath);
        File newFile = new File(newFilePath);
        if (newFile.exists()) {
            // The rename dialog is left open so a different name can be typed.
            MessageBox.Toaster.makeText(getContext(), getString(R.string.name_file_exist), MessageBox.Toaster.DEFAULT_DURATION, 3).show();
        } else {
            FileUtils.updateMediaFile(newName, MediaUtils.getExtension(model.getFilePath()), model, getContext(), newFile.getAbsolutePath());
            MediaDbHelper db = MediaDbHelper.getInstance(getContext());
            // The database row is matched by the numeric id and gets the new absolute path and
            // title before the list reloads.
            db.updatePathAndTitle(newFile.getAbsolutePath(), newName, Integer.parseInt(model.getId()));
            refreshVideos();
            dismissRenameDialog();
        }

    }

    private void updateEmptyView() {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void confirmDeleteVideo() {
        // The model is captured now so the confirm button deletes this item even if
        // selectedPosition changes meanwhile.
        VideoModel model = videos.get(selectedPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteVideo(model, dialog, which));
        builder.create().show();
        actionDialog.show();
    }

    @Override
    public void onEmptyName() {
        MessageBox.Toaster.makeText(getContext(), getString(R.string.name_file_can_not_empty), MessageBox.Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onInvalidName() {
        MessageBox.Toaster.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), MessageBox.Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onCancel() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    private boolean isClickAllowed() {
        // Rejected clicks do not move lastClickTime. Clicks at 0, 150 and 250 ms are accepted,
        // rejected and accepted, since 250 − 0 ≥ 200.
        if (System.currentTimeMillis() - lastClickTime < 200) {
            return false;
        } else {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
    }

    private void hideActionDialog() {
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        // Registered on the context from getContext() and unregistered in onDestroy.
        getContext().registerReceiver(actionReceiver, filter);
    }

    private void initViews() {
        database = MediaDbHelper.getInstance(getContext());
        // Reads the stored sort order as an Integer, falling back to 3.
        sortOrder = SettingsManager.getInstance().get("current_sort_order", Integer.class, 3);
        folderPath = "/BsVideoEditor/Video";
        adapter = new StudioVideoAdapter(videos, this, this, true);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView=(TextView) findView(R.id.tv_no_video);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(adapter);
        // Any scroll state change clears focus from the parent MediaTabFragment's search field.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof MediaTabFragment) {
                    ((MediaTabFragment) parentFragment).clearSearchFocus();
                }
            }
        });
    }

    private boolean checkFileExists() {
        // selectedPosition must still be valid in videos.
        File videoFile = new File(videos.get(selectedPosition).getFilePath());
        if (videoFile.exists()) {
            return true;
        } else {
            actionDialog.show();
            MessageBox.Toaster.makeText(getContext(), getString(R.string.file_not_exist), MessageBox.Toaster.DEFAULT_DURATION, 0).show();
            // A missing file makes the list reload from the database and returns false so the
            // caller does nothing.
            refreshVideos();
            return false;
        }
    }

    private void deleteConfirmed(ActionMode mode, DialogInterface dialog, int which) {
        deleteSelectedVideos();
        inActionMode = false;
        allChecked = false;
        adapter.refresh();
        // finish() runs onDestroyActionMode, which clears selectedVideos, the count and every
        // item's mark.
        mode.finish();  // Close the contextual action bar
    }

    private void deleteVideo(VideoModel model, DialogInterface dialog, int which) {
        // The toast is shown before the file is deleted and the media index is rescanned.
        MessageBox.Toaster.makeText(getContext(), getString(R.string.delete_video_success), MessageBox.Toaster.DEFAULT_DURATION, 1).show();
        File file = new File(model.getFilePath());
        file.delete();
        FileUtils.scanFile(getContext(), model.getFilePath());
        refreshVideos();
    }

    private void loadVideosAsync() {
        // The bar is hidden again in onPostExecute.
        progressBar.setVisibility(View.VISIBLE);
        // THREAD_POOL_EXECUTOR runs loads in parallel rather than one after another; each finished
        // load refills the lists on the main thread, so the last one to finish decides what is
        // shown.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static StudioVideoFragment newInstance() {

        // An empty bundle, so getArguments() is non-null.
        Bundle args = new Bundle();

        StudioVideoFragment fragment = new StudioVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshAdapter() {
        adapter.refresh();
    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    private void openVideoDetail() {
        Bundle bundle = new Bundle();
        // The player fragment reads the model under the key "video_model".
        bundle.putParcelable("video_model", videos.get(selectedPosition));
        BaseFragment video = VideoPlayFragment.newInstance(bundle);
        // Passing paused commits allowing state loss when the fragment is already stopped, where a
        // plain commit would throw.
        replaceWithAnimation(video, paused);
    }

    private boolean renameFile(File oldFile, File newFile) {
        // Returns false when the file or its parent directory is missing; otherwise returns
        // renameTo's result.
        if (oldFile.getParentFile().exists() && oldFile.exists()) {
            return oldFile.renameTo(newFile);
        }
        return false;
    }

    private void showRenameDialog(String oldTitle) {
        // The dialog reports back through onNameEntered, onEmptyName, onInvalidName or onCancel.
        renameDialog = new RenameFileDialog(getContext(), this, oldTitle, getString(R.string.rename));
        renameDialog.createDialog();
        hideActionDialog();
    }

    private void selectAll() {
        // Runs only once per action mode, because allChecked is reset only when the mode ends.
        if (!allChecked) {
            selectedCount = videos.size();
            allChecked = true;
            for (VideoModel model : videos) {
                model.setSelected(true);
            }
            adapter.refresh();
            actionMode.setTitle(selectedCount + "");

            selectedVideos.clear();
            // Replaces any partial selection with every displayed video, matching selectedCount.
            selectedVideos.addAll(videos);
        }

    }

    public void onCheckChanged(View view, int position) {
        boolean isChecked = ((CheckBox) view).isChecked();
        if (isChecked) {
            // List.contains uses VideoModel.equals, which prevents counting the same item twice.
            if (!selectedVideos.contains(videos.get(position))) {
                selectedVideos.add(videos.get(position));
                selectedCount++;
                updateSelectedCount();
            }
        } else {
            if (selectedVideos.contains(videos.get(position))) {
                selectedVideos.remove(videos.get(position));
                selectedCount--;
                updateSelectedCount();
            }
        }
    }

    /**
     * Requires an active action mode, because actionMode is null after onDestroyActionMode.
     */
    public void updateSelectedCount() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle(selectedCount + "");
        }

    }

    // AsyncTask to load videos
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {
        @Override
        protected List<VideoModel> doInBackground(Void... params) {
            // Runs on a worker thread and only queries the database; it touches no views.
            return database.getVideoList();
        }

        @Override
        protected void onPostExecute(List<VideoModel> loaded) {
            super.onPostExecute(loaded);
            // onPostExecute runs on the main thread, so the lists and views are updated here
            // rather than in the background step.
            // Reloading resets any search filter, because videos is refilled from the full list.
            allVideos.clear();
            allVideos.addAll(loaded);
            videos.clear();
            videos.addAll(allVideos);
            // Headers are recomputed for the refilled list before the adapter redraws it.
            updateDateHeaders();
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            adapter.refresh();
        }
    }
}
