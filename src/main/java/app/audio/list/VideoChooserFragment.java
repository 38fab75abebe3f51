/*
 * Lets the user select at least two device videos and pass them on to be merged. setupViews mounts
 * a two-pane multi-select: videoAdapter lists every video, selectedAdapter holds picked ones, and
 * taps in each pane call selectionHelper.select or deselect. The select action sums the picked
 * durations and opens VideoMergerFragment with the list and total; the search item opens
 * VideoSearchFragment with the videos not yet picked. A receiver registered in setupViews and
 * unregistered in onDestroy moves videos by path from the list pane to the picked pane.
 */
package app.audio.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.editor.video.videomaker.std.R;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import app.media.adapter.SelectedVideoAdapter;
import app.media.adapter.VideoPickerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoChooserFragment extends BaseFragment {
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private MultiSelect<VideoModel> selectionHelper;
    private List<VideoModel> videoList = new ArrayList<>();
    private VideoPickerAdapter videoAdapter;
    private SelectedVideoAdapter selectedAdapter;
    private View folderView;
    private TextView emptyText;
    /**
     * Moves each list item whose path equals the broadcast's "model" extra into selectedAdapter.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("update_choose_video")) {
                String path = intent.getExtras().getString("model");
                for (int ii = 0; ii < videoAdapter.getItems().size(); ii++) {
                    if (videoAdapter.getItems().get(ii).getPath().equals(path)) {
                        VideoModel video = videoAdapter.getItemAt(ii);
                        videoAdapter.removeItemAt(ii);
                        selectedAdapter.add(video, false);
                        // Stepping back after a removal re-examines the item that shifted into
                        // this index, so adjacent matches are not skipped.
                        ii--;
                    }
                }
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }

    private void onBackClick(View view) {
        this.getFragmentManager().popBackStack();
    }

    /**
     * Always returns true, so every menu click counts as handled.
     */
    private boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_select_file) {
            updateSelected();
            // Merging needs at least two videos; a single pick only shows a toast.
            if (selectedVideos.size() < 2) {
                Toaster.makeText(getContext(), getString(R.string.you_need_to_have), Toaster.DEFAULT_DURATION, 0).show();
            } else {
                long duration = 0;
                for (VideoModel video : selectedVideos) {
                    // Durations are stored as strings and parsed, so a non-numeric value throws
                    // NumberFormatException; values "1500" and "2500" sum to 4000.
                    duration += Long.parseLong(video.getDuration());
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list_video", (ArrayList) selectedVideos);
                bundle.putLong("duration_video_merger", duration);
                replaceFragment(VideoMergerFragment.newInstance(bundle), paused);
            }
        } else if (itemId == R.id.item_search) {
            // Reloads all videos and removes the ones already picked, matching by path, so search
            // only offers new videos.
            List<VideoModel> videos = MediaUtils.getVideos(getContext(), 0, null, true);
            if (selectionHelper.getSelectedItems().size() > 0) {
                selectedVideos = selectionHelper.getSelectedItems();
                for (VideoModel selected : selectedVideos) {
                    Iterator<VideoModel> it = videos.iterator();
                    while (it.hasNext()) {
                        VideoModel candidate = it.next();
                        if (selected.getPath().equals(candidate.getPath())) {
                            // Removing through the list during iteration is followed at once by
                            // break, so the iterator is never advanced after the change; each
                            // picked path removes at most one entry.
                            videos.remove(candidate);
                            break;
                        }
                    }
                }
            }
            Bundle bundle2 = new Bundle();
            bundle2.putParcelableArrayList("list_video", (ArrayList) videos);
            replaceWithAnimation(VideoSearchFragment.newInstance(bundle2), paused);
        }
        return true;
    }

    private void selectItem(int position) {
        selectionHelper.select(position);
    }

    private void deselectItem(int position) {
        selectionHelper.deselect(position);
    }

    public static VideoChooserFragment newInstance() {
        Bundle bundle = new Bundle();
        VideoChooserFragment videoChooserFragment = new VideoChooserFragment();
        videoChooserFragment.setArguments(bundle);
        return videoChooserFragment;
    }

    /**
     * Must run before the builder builds, since it registers both adapters; an empty library shows
     * the empty text and hides the picker.
     */
    private void setupSelection(MultiSelectBuilder<VideoModel> builder) {
        videoList = MediaUtils.getVideos(getContext(), 0, null, true);
        videoAdapter = new VideoPickerAdapter(getContext(), this::selectItem);
        selectedAdapter = new SelectedVideoAdapter(getContext(), this::deselectItem);
        videoAdapter.addAll(videoList);
        builder.withLeftAdapter(videoAdapter).withRightAdapter(selectedAdapter);
        if (videoList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            folderView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            folderView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(this::onBackClick);
        getToolbar().setTitle(getString(R.string.select_file));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_details_gallery_folder);
        getToolbar().setOnMenuItemClickListener(this::onMenuItemClick);
    }

    @Override
    public void setupViews() {
        emptyText = (TextView) findView(R.id.tv_no_audio);
        folderView = findView(R.id.viewDetailsSelectFolder);
        MultiSelectBuilder<VideoModel> builder = new MultiSelectBuilder<>(VideoModel.class).withContext(getActivity()).mountOn((ViewGroup) findView(R.id.viewDetailsSelectFolder)).withSidebarWidth(62.0f);
        // setupSelection passes both adapters to the builder, so it has to run before
        // builder.build() produces selectionHelper.
        setupSelection(builder);
        selectionHelper = builder.build();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_choose_video");
        // Paired with unregisterReceiver in onDestroy.
        getContext().registerReceiver(this.updateReceiver, intentFilter);
    }

    /**
     * Copies the helper's current selection into selectedVideos; the returned false is ignored by
     * its only caller here.
     */
    public boolean updateSelected() {
        selectedVideos = selectionHelper.getSelectedItems();
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, such as when setupViews did not run, so failures are only printed.
            getContext().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
