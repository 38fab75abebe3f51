/*
 * Lists saved audio recordings in a RecyclerView, loads them from the media database on a
 * background task, and handles per-item actions (play, rename, delete, share, open, details, set
 * as ringtone) plus a multi-select delete mode. A tap or "more" click from MusicAdapter stores the
 * row in selectedIndex, and the bottom option dialog's callbacks then act on musicList at that
 * index. allMusic holds the last full load, while musicList is what the adapter shows: either a
 * copy of the full list or a filter result. A broadcast receiver registered in setupViews reacts
 * to clearing the action mode, a write-settings grant and sort-order changes, and is unregistered
 * in onDestroy. setupViews must run before any load, because it creates the database helper,
 * adapter and views that the other methods use.
 */
package app.audio.list;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.utils.DateUtils;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;

import app.media.adapter.MusicAdapter;
import app.media.db.MediaDbHelper;
import app.dialog.BottomOptionDialog;
import app.dialog.DetailDialog;
import app.dialog.RenameFileDialog;
import app.editor.ui.listener.ActionListener;
import app.video.editor.repository.AudioRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AudioListFragment extends BaseFragment implements MusicAdapter.MusicItemListener, BottomOptionDialog.OptionListener, ActionListener {
    /**
     * Unfiltered result of the last load and the source for filterMusic; it is refilled in place
     * by LoadMusicTask.
     */
    private final List<MusicModel> allMusic = new ArrayList<>();
    /**
     * Number of rows checked in action mode, shown as the action mode title; kept in step with
     * selectedMusic by onCheckToggled and selectAll.
     */
    public int selectedCount = 0;
    public boolean allSelected = false, inActionMode = false;
    private MainActivity activity;
    private MusicAdapter adapter;
    private String audioDir = null;
    private TextView emptyView;
    /**
     * Adapter position of the row the playback or option dialog is acting on; every option
     * callback reads musicList at this index.
     */
    private int selectedIndex = 0;
    /**
     * Set when the system write-settings screen has been opened, so that a second onSetRingtone
     * call without the grant clears it instead of opening the screen again.
     */
    private boolean writeSettingPending = false;
    private final List<MusicModel> selectedMusic = new ArrayList<>();
    private ProgressBar progressBar;
    private RenameFileDialog renameDialog;
    private BottomOptionDialog optionsDialog;
    private MediaDbHelper musicDb;
    private MediaTabFragment.MediaTabListener tabListener;
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }


            // Sort-order changes and the write-settings grant both arrive here as broadcasts, so
            // they work even when sent from another screen.
            switch (intent.getAction()) {
                case "clear_action_mode":
                    if (actionMode == null) {
                        return;
                    }
                    actionMode.finish();
                    break;
                case "allow_request_permission_write_setting":
                    Logger.log("xxx initView 22222222");
                    onSetRingtone();
                    break;
                case "update_choose_sort_order":
                    // The extra falls back to 3 when it is missing, which matches the field's
                    // initial value and the settings default read in initViews.
                    sortOrder = (intent.getIntExtra("current_sort_order", 3));
                    refreshMusicList();
                    break;
                default:
                    break;
            }
        }
    };

    private long lastClickTime = 0L;
    private ActionMode actionMode = null;
    private int sortOrder = 3;
    /**
     * List the adapter displays; its positions are the ones the click callbacks receive, so it
     * must stay in the same order as the adapter's data.
     */
    private List<MusicModel> musicList = new ArrayList<>();


    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static AudioListFragment newInstance() {
        Bundle args = new Bundle();

        AudioListFragment fragment = new AudioListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshAdapter() {
        adapter.refresh();
    }

    /**
     * Opens the rename dialog with the current name as its title and closes the option sheet
     * behind it; the entered name comes back through onNameEntered.
     */
    private void showRenameDialog(String title) {
        renameDialog = new RenameFileDialog(getContext(), this, title, getString(com.editor.video.videomaker.std.R.string.rename));
        renameDialog.createDialog();
        optionsDialog.dismiss();
    }

    /**
     * Repeated taps on "check all" are ignored once every row is selected. For example, with 5
     * rows each check becomes visible, the title reads "5", and selectedMusic becomes a copy of
     * all 5 rows.
     */
    private void selectAll() {
        if (allSelected) {
            return;
        }

        for (MusicModel model : musicList) {
            model.setVisible(true);
        }

        refreshAdapter();
        allSelected = true;
        selectedCount = musicList.size();
        actionMode.setTitle(selectedCount + "");
        selectedMusic.clear();
        selectedMusic.addAll(musicList);
    }

    /**
     * Each checked file is removed from disk, its path is rescanned so the media store sees the
     * change, and its database row is removed by id. The id is parsed as an int, so a non-numeric
     * id throws NumberFormatException partway through the loop.
     */
    private void deleteSelectedFiles() {
        if (selectedMusic.size() == 0) {
            return;
        }

        for (MusicModel musicModel : selectedMusic) {
            selectedCount--;
            File file = new File(musicModel.getPath());
            file.delete();

            FileUtils.scanFile(getContext(), musicModel.getPath());
            musicDb.deleteById(Integer.parseInt(musicModel.getId()));
        }

        // The list is reloaded before the title is updated, and the final broadcast tells other
        // listening screens that media was deleted.
        refreshMusicList();
        updateSelectedCount();
        refreshAdapter();
        getContext().sendBroadcast(new Intent("update_delete_video"));
    }

    /**
     * The keep-open flag on the helper is cleared before every reload after the first, which
     * setupViews starts with the flag set to true.
     */
    private void refreshMusicList() {
        musicDb.setKeepOpen(false);
        loadMusicAsync();
        MediaUtils.hideKeyboard(getActivity());

        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    /**
     * With nothing checked, the delete menu item does nothing; otherwise a yes/no dialog guards
     * the bulk delete.
     */
    private void confirmDeleteSelected(ActionMode mode) {
        if (selectedMusic.size() == 0) {
            return;
        }


        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getResources().getString(com.editor.video.videomaker.std.R.string.delete_this_record));
        dialog.setNegativeButton(android.R.string.no, (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.setPositiveButton(android.R.string.yes, (dialogInterface, which) -> onConfirmDeleteSelected(mode, dialogInterface, which));
        dialog.create().show();
    }

    /**
     * Builds the new path by removing name plus extension from the old path and appending the new
     * title plus extension. For example, with name "song" and extension ".mp3", "/x/song.mp3"
     * becomes "/x/tune.mp3" for the title "tune".
     */
    private void renameAudio(String title) {
        MusicModel model = musicList.get(selectedIndex);
        File file = new File(model.getPath().replace(model.getName() + MediaUtils.getExtension(model.getPath()), "") + title + MediaUtils.getExtension(model.getPath()));

        // An existing target file stops the rename with a toast, so no other file is overwritten.
        if (file.exists()) {
            Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.name_file_exist), Toaster.DEFAULT_DURATION, 3).show();
            return;
        }

        // The file and its database row are both updated to the new path and title, and the list
        // is then reloaded so musicList matches the new path.
        FileUtils.updateMediaFile(title, MediaUtils.getExtension(model.getPath()), model, getContext(), file.getAbsolutePath());
        MediaDbHelper.getInstance(getContext()).updatePathAndTitle(file.getAbsolutePath(), title, Integer.parseInt(model.getId()));
        refreshMusicList();
        optionsDialog.dismiss();
    }

    /**
     * The empty-state text is shown only when the visible list, which may be a filter result, has
     * no rows.
     */
    private void updateEmptyView() {
        if (musicList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The model is captured before the dialog opens, so a confirmation acts on that row even if
     * selectedIndex changes while the dialog is showing.
     */
    private void confirmDeleteCurrent() {
        MusicModel model = musicList.get(selectedIndex);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getResources().getString(com.editor.video.videomaker.std.R.string.delete_this_record));
        dialog.setNegativeButton(android.R.string.no, (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.setPositiveButton(android.R.string.yes, (dialogInterface, which) -> deleteAudio(model, dialogInterface, which));
        dialog.create().show();
        optionsDialog.show();
    }

    /**
     * Debounces taps. For example, with clicks at 1000 ms and 1150 ms, the second is dropped (150
     * < 200); a click at 1200 ms is handled. Dropped clicks leave lastClickTime unchanged, so the
     * window is measured from the last handled click.
     */
    private boolean shouldHandleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 200) {
            return false;
        }

        lastClickTime = now;
        return true;
    }

    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        getContext().registerReceiver(actionReceiver, filter);
    }

    /**
     * Like registerActions, but it also listens for the write-settings grant that re-runs
     * onSetRingtone.
     */
    private void registerActionsWithSettings() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        filter.addAction("allow_request_permission_write_setting");
        getContext().registerReceiver(actionReceiver, filter);
    }

    /**
     * The adapter is first filled from the repository's directory scan; LoadMusicTask later
     * replaces those rows in the same list object with the database contents.
     */
    private void initViews() {
        musicDb = MediaDbHelper.getInstance(getContext());
        sortOrder = SettingsManager.getInstance().get("current_sort_order", Integer.class, 3);
        audioDir = "/BsVideoEditor/Audio";
        musicList = AudioRepository.getInstance().loadAudios(getContext(), audioDir, sortOrder);
        adapter = new MusicAdapter(musicList, this, this, true);
        progressBar = (ProgressBar) findView(com.editor.video.videomaker.std.R.id.progressbar);
        emptyView = (TextView) findView(com.editor.video.videomaker.std.R.id.tv_no_video);
        RecyclerView rvListMusic = (RecyclerView) findView(com.editor.video.videomaker.std.R.id.recycle_view);
        rvListMusic.setHasFixedSize(true);
        rvListMusic.setLayoutManager(new LinearLayoutManager(getContext()));
        rvListMusic.setAdapter(adapter);
        // Any scroll gesture removes focus from the parent tab's search field, which clears it
        // when the parent is a MediaTabFragment.
        rvListMusic.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

    /**
     * Guard used before rename, delete, share and open: when the file is gone from disk, it shows
     * a toast, reloads the list so the missing row can drop out, and returns false.
     */
    private boolean checkFileExists() {
        MusicModel model = musicList.get(selectedIndex);

        File file = new File(model.getPath());
        if (file.exists()) {
            return true;
        }
        optionsDialog.show();
        Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.file_not_exist), Toaster.DEFAULT_DURATION, 0).show();
        refreshMusicList();
        return false;
    }

    /**
     * Finishing the mode triggers onDestroyActionMode, which resets the remaining selection state
     * and hides the checks.
     */
    private void onConfirmDeleteSelected(ActionMode mode, DialogInterface dialogInterface, int which) {
        deleteSelectedFiles();
        refreshAdapter();
        inActionMode = false;
        allSelected = false;
        mode.finish();
    }

    /**
     * Same steps as the bulk delete but for one row: remove the file, rescan the path, drop the
     * database row, reload, then confirm with a toast.
     */
    private void deleteAudio(MusicModel model, DialogInterface dialogInterface, int which) {
        File file = new File(model.getPath());
        file.delete();
        FileUtils.scanFile(getContext(), model.getPath());
        MediaDbHelper.getInstance(getContext()).deleteById(Integer.parseInt(model.getId()));
        refreshMusicList();
        Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.delete_audio_success), Toaster.DEFAULT_DURATION, 1).show();
    }


    /**
     * Runs the database query off the main thread. musicList and allMusic are filled in place in
     * onPostExecute, on the main thread, which replaces any current filter result with the full
     * list; the progress bar, empty view and adapter are touched there too.
     */
    private class LoadMusicTask extends AsyncTask<Void, Void, List<MusicModel>> {
        @Override
        protected List<MusicModel> doInBackground(Void... params) {
            return MediaDbHelper.getInstance(getContext()).getMusicList();
        }

        @Override
        protected void onPostExecute(List<MusicModel> loaded) {
            super.onPostExecute(loaded);
            allMusic.clear();
            allMusic.addAll(loaded);
            musicList.clear();
            musicList.addAll(allMusic);
            // Section flags are recomputed after the fill, because markSections walks musicList.
            markSections();
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            refreshAdapter();
        }
    }

    /**
     * Order matters: initViews creates musicDb, progressBar and the adapter, which the receiver
     * and loadMusicAsync need.
     */
    @Override
    public void setupViews() {
        Logger.log("xxx initView 1111111111");
        initViews();
        registerActions();
        registerActionsWithSettings();
        musicDb.setKeepOpen(true);
        loadMusicAsync();
    }

    @Override
    protected int getLayoutId() {
        return com.editor.video.videomaker.std.R.layout.fragment_studio_audio;
    }

    /**
     * The filtered list replaces the musicList reference and is handed to the adapter, so
     * positions from later clicks index into the filtered rows; a later reload overwrites it with
     * the full list again.
     */
    public void filterMusic(String newText) {
        musicList = MediaUtils.filter(allMusic, newText);
        markSections();
        adapter.setMusics(musicList);
    }

    /**
     * The progress bar stays visible until LoadMusicTask's onPostExecute hides it.
     */
    private void loadMusicAsync() {
        audioDir = "/BsVideoEditor/Audio";
        progressBar.setVisibility(View.VISIBLE);
        new LoadMusicTask().execute();
    }

    /**
     * A position of -1 is RecyclerView's "no position" value for a row that is no longer bound, so
     * it is ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position == -1) {
            return;
        }

        if (!shouldHandleClick()) {
            return;
        }

        // The tab listener is told of the tap before the playback dialog for that row opens.
        MediaTabFragment.MediaTabListener listener = tabListener;
        if (listener != null) {
            listener.onItemClicked();
        }

        selectedIndex = position;
        new PlaybackDialog().newInstance(musicList.get(selectedIndex)).show(((FragmentActivity) getContext())
                .getSupportFragmentManager().beginTransaction(), "dialog_playback");
    }

    /**
     * Records the row so that the option dialog's callbacks (rename, delete, share, open, details,
     * ringtone) act on it.
     */
    @Override
    public void onMoreClick(int position) {
        if (position == -1) {
            return;
        }

        selectedIndex = position;
        showOptions(musicList.get(position));
    }

    public void startActionMode() {
        // In onDestroyActionMode, all selection state is reset and every row's check is hidden. In
        // onCreateActionMode, action mode is entered with the count shown as "0". In
        // onActionItemClicked, the two menu items are dispatched and true is always returned.
        activity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                inActionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedMusic != null) {
                    selectedMusic.clear();
                }

                for (MusicModel musicModel : musicList) {
                    musicModel.setVisible(false);
                }

                AudioListFragment.this.refreshAdapter();
                // After this, actionMode is null, so updateSelectedCount and selectAll must not
                // run until a new mode is created.
                actionMode.finish();
                actionMode = null;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                inActionMode = true;

                for (MusicModel musicModel : musicList) {
                    musicModel.setVisible(false);
                }

                refreshAdapter();
                actionMode = mode;
                actionMode.setTitle("0");
                activity.getMenuInflater().inflate(com.editor.video.videomaker.std.R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed on prepare.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case com.editor.video.videomaker.std.R.id.item_check_all:
                        selectAll();
                        break;
                    case com.editor.video.videomaker.std.R.id.item_delete:
                        confirmDeleteSelected(mode);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * A long press enters action mode only when it is not already active, and shows the check on
     * the pressed row. It returns true either way, so the press is consumed and no normal click
     * follows.
     */
    @Override
    public boolean onItemLongClick(int position) {
        if (position == -1) {
            return false;
        }


        if (!inActionMode) {
            MediaUtils.hideKeyboard(getActivity());
            startActionMode();
            musicList.get(position).setVisible(true);
            refreshAdapter();
        }
        return true;
    }

    /**
     * A new sheet is created for each request, and optionsDialog keeps the latest one so that the
     * action callbacks can dismiss it.
     */
    public void showOptions(MusicModel musicModel) {
        optionsDialog = new BottomOptionDialog(getContext(), musicModel, this, false);
        optionsDialog.show();
    }

    @Override
    public void onCancel() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onInvalidName() {
        Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.name_file_can_not_contain_character), Toaster.DEFAULT_DURATION, 3).show();
    }

    /**
     * Requires write-settings access: on API 23+ it is checked through Settings.System.canWrite,
     * and on older versions as a normal permission. With access, the selected row's media-store id
     * is looked up and set as the default ringtone. Without access, the first call opens the grant
     * screen and a second call returns after clearing writeSettingPending.
     */
    @Override
    public void onSetRingtone() {
        // The call may come from the broadcast receiver after the fragment is detached, when
        // getString and getContext cannot be used.
        if (!isAdded()) {
            return;
        }

        Logger.log("xxx music list: " + musicList.size() + "___" + writeSettingPending);
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M ? Settings.System.canWrite(getContext()) : androidx.core.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // With no rows, there is no item to read at selectedIndex, so the call stops here.
            if (musicList.size() == 0) {
                return;
            }
            MusicModel model = musicList.get(selectedIndex);
            File file = new File(model.getPath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.TITLE, model.getName());
            values.put(MediaStore.MediaColumns.DATE_ADDED, model.getDate());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, model.getDate());
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.DURATION, model.getDuration());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            long id = MediaUtils.getMediaId(model.getPath(), requireContext());
            Logger.log("xxx iddddddddddd= " + id);
            // A lookup result of -1 means no media-store row was found for the path, so the
            // ringtone is not set.
            if (id != -1) {
                // The content URI is the external audio collection URI with the row id appended,
                // which is the form RingtoneManager stores as the default.
                Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);
                if (uri != null) {
                    try {
                        // The success toast is shown only when the setting was written.
                        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                        Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.default_ringtone_success_message), Toaster.DEFAULT_DURATION, 1).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.error), Toaster.DEFAULT_DURATION, 3).show();
                    }
                } else {
                    Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.error), Toaster.DEFAULT_DURATION, 3).show();
                }
            } else {
                Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.error), Toaster.DEFAULT_DURATION, 3).show();
                return;
            }
        } else if (writeSettingPending) {
            writeSettingPending = false;
            Logger.log("xxx 888888888");
            return;
        } else {
            Logger.log("xxx 7777777777");
            // From API 23, write-settings access is granted by the user on a system settings
            // screen for this package, not through a runtime permission dialog.
            if (sdkVersion >= Build.VERSION_CODES.M) {
                Logger.log("xxx 111111111 332     234");
                writeSettingPending = true;
                Intent intent =
                        new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getActivity().startActivityForResult(intent, 323);
            } else {
                Logger.log("xxx 22222222");
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_SETTINGS}, 323);
            }

        }

        // Reached only after a ringtone attempt or after opening a grant request; the early
        // returns above leave the sheet open.
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onRename(String name) {
        if (checkFileExists()) {
            showRenameDialog(name);
        }
    }

    /**
     * The host must be a MainActivity; any other host throws ClassCastException here, and
     * startActionMode relies on this field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public void onDelete() {
        if (checkFileExists()) {
            confirmDeleteCurrent();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, so
     * the failure is caught so that destruction can proceed.
     */
    @Override
    public void onDestroy() {
        try {
            requireContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onShare() {
        if (checkFileExists()) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(musicList.get(selectedIndex).getPath()));
            } else {
                uri = Uri.fromFile(new File(musicList.get(selectedIndex).getPath()));
            }
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getString(com.editor.video.videomaker.std.R.string.share)));
            optionsDialog.dismiss();
        }
    }

    /**
     * The path argument is not used; the target is rebuilt from the row at selectedIndex.
     */
    @Override
    public void onNameEntered(String newName, String path) {
        renameAudio(newName);
    }

    /**
     * Keeps selectedMusic free of duplicates: checking a row that is already in it, or unchecking
     * one that is not, changes neither the list nor the count. For example, two checks on the same
     * row add it once and raise the count to 1.
     */
    public void onCheckToggled(View v, int position) {
        CheckBox checkBox = (CheckBox) v;

        if (checkBox.isChecked()) {
            if (!selectedMusic.contains(musicList.get(position))) {
                selectedMusic.add(musicList.get(position));
                selectedCount++;
                updateSelectedCount();
            }
        } else if (selectedMusic.contains(musicList.get(position))) {
            selectedMusic.remove(musicList.get(position));
            selectedCount--;
            updateSelectedCount();
        }
    }

    @Override
    public void onOpenFile() {
        if (checkFileExists()) {
            MusicModel model = musicList.get(selectedIndex);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri data = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(model.getPath()));

            } else {
                data = Uri.fromFile(new File(model.getPath()));
            }
            intent.setDataAndType(data, "audio/*");
            // The read grant lets the viewing app open the content URI that FileProvider created
            // on API 24 and above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            optionsDialog.dismiss();
        }
    }

    public void setTabListener(MediaTabFragment.MediaTabListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onEmptyName() {
        Toaster.makeText(getContext(), getString(com.editor.video.videomaker.std.R.string.name_file_can_not_empty), Toaster.DEFAULT_DURATION, 3).show();
    }

    /**
     * Each row is compared only with the row before it. Its favorite flag is set true when their
     * dates fall on different calendar days, and the first row is always flagged. For example,
     * timestamps on days A, A, B give true, false, true. An empty list leaves everything
     * unchanged.
     */
    public void markSections() {
        for (int i = 0; i < musicList.size(); i++) {
            if (i == 0) {
                Logger.log("xxx show section  i " + i + "    " + musicList.get(i).getName() + "   " + musicList.get(i).getDate());
                musicList.get(0).setFavorite(true);
                continue;
            }

            Date date = new Date();
            // getDate must hold a millisecond timestamp as a decimal string; any other text throws
            // NumberFormatException.
            date.setTime(Long.parseLong(musicList.get(i).getDate()));
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            Date date1 = new Date();
            date1.setTime(Long.parseLong(musicList.get(i - 1).getDate()));
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date1);
            if (!DateUtils.isSameDay(c, c1)) {
                Logger.log("xxx show section  i " + i + "    " + musicList.get(i).getName() + "   " + musicList.get(i).getDate());
                musicList.get(i).setFavorite(true);
            } else {
                musicList.get(i).setFavorite(false);
            }
        }
    }

    /**
     * Fills the detail layout's fields for the row at selectedIndex: size, duration and date go
     * through the MediaUtils formatters, with the date in day/month/year and 24-hour time.
     */
    @Override
    public void onDetail() {
        MusicModel model = musicList.get(selectedIndex);
        DetailDialog dialog = new DetailDialog(getContext());
        dialog.setOnYesClickListener(v -> dialog.dismiss());
        View view = dialog.getContentView();
        TextView size = view.findViewById(com.editor.video.videomaker.std.R.id.tvSize);
        TextView title = view.findViewById(com.editor.video.videomaker.std.R.id.tvTitle);
        TextView filePath = view.findViewById(com.editor.video.videomaker.std.R.id.tvFilePath);
        TextView duration = view.findViewById(com.editor.video.videomaker.std.R.id.tvDuaration);
        TextView dateTime = view.findViewById(com.editor.video.videomaker.std.R.id.tvDateTime);

        title.setText(getResources().getString(com.editor.video.videomaker.std.R.string.title_audio) + ": " + model.getName());
        size.setText(getString(com.editor.video.videomaker.std.R.string.size) + ": " + MediaUtils.formatSize(model.getSize()));
        filePath.setText(getResources().getString(com.editor.video.videomaker.std.R.string.path) + ": " + model.getPath());
        duration.setText(getResources().getString(com.editor.video.videomaker.std.R.string.duration) + ": " + MediaUtils.formatDuration(model.getDuration()));
        dateTime.setText(getString(com.editor.video.videomaker.std.R.string.date_time) + ": " + MediaUtils.formatDate(String.valueOf(model.getDate()), "dd/MM/yyyy HH:mm:ss"));

        optionsDialog.dismiss();
    }

    /**
     * Requires an active action mode: actionMode is non-null only between onCreateActionMode and
     * onDestroyActionMode.
     */
    public void updateSelectedCount() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle("" + selectedCount);
        }
    }
}
