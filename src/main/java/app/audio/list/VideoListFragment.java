/*
 * Lists the device's videos for one of three features, chosen by the "actrion" argument. When a
 * video is tapped, it probes that file with FFmpeg and then opens the matching editing screen.
 * Videos load off the main thread into allVideos and are copied into videoList, which the adapter
 * displays. A submitted search filters allVideos into a new videoList. A sort choice reloads the
 * videos and saves the order in SettingsManager. Tap positions index videoList, so they refer to
 * the filtered rows. A broadcast receiver and a scroll listener drop focus from the search field;
 * the receiver is registered in setupViews and unregistered in onDestroy.
 */
package app.audio.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.dallavan.core.AdBannerLoader;
import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.editor.video.videomaker.std.R;

import app.media.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements VideoAdapter.VideoItemListener {
    /**
     * Minimum gap in milliseconds between accepted video taps; see isClickAllowed.
     */
    private static final long DEBOUNCE_MS = 200;
    /**
     * Rows currently shown; filterVideos replaces this object and loadVideos refills it in place.
     */
    private List<VideoModel> videoList = new ArrayList<>();
    /**
     * Full, unfiltered result of the last load, used as the source for search filtering.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * Feature code from HomeFragment (0 editor, 1 speed, 2 mp3), read from the arguments in
     * initToolbar.
     */
    private int action = 0;
    /**
     * Sort index: 0 A-Z, 1 Z-A, 2 date ascending, 3 date descending; it matches the order of
     * sortMenuItems and defaults to 3.
     */
    private int sortOrder = 3;
    private MenuItem[] sortMenuItems;
    private SearchView searchView;
    /**
     * Set in onVideoClick before probing.
     */
    private int selectedIndex = 0;
    private long lastClickTime = 0;
    /**
     * Reacts only to intents whose action is "close_keyboard"; null intents and other actions are
     * ignored.
     */
    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || !"close_keyboard".equals(intent.getAction()))
                return;
            if (searchView != null)
                searchView.clearFocus();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }

    /**
     * Filtering starts from allVideos, so each new query works on the full list rather than
     * narrowing the previous result. The new list object goes to the adapter; on any exception the
     * error is printed and the previous rows stay shown.
     */
    private void filterVideos(String query) {
        try {
            videoList = MediaUtils.filter(allVideos, query);
            adapter.setVideos(videoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bare "-i <path>" command is run only to collect FFmpeg's text output, which the callback
     * then parses for stream details.
     */
    private void openVideoWithProbe(int action, int position) {
        runFFmpegProbe(
                new String[]{
                        "-i",
                        videoList.get(position).getFilePath()
                },
                action,
                position
        );
    }

    /**
     * Example: the last accepted tap was at 1000 ms. A tap at 1150 is rejected (150 < 200) and
     * lastClickTime stays 1000, so a tap at 1200 is accepted. Rejected taps do not extend the
     * window.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime >= DEBOUNCE_MS) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    private void runFFmpegProbe(String[] cmd, int action, int position) {
        TrimVideoFragment.executeFfmpeg(new ExecuteCallback() {
            @Override
            public void apply(int returnCode, String output) {
                // The output is parsed only when the return code is neither 0 nor 255 and the
                // fragment is still attached, so a detached fragment never calls getString or
                // navigates.
                if (returnCode != 0 && returnCode != 255 && VideoListFragment.this.isAdded()) {
                    Logger.log("xxx textg: result 1111          " + returnCode + "___" + output);
                    Bundle bundle = new Bundle();
                    // All stream facts are parsed once from the same output text, before the
                    // action decides which of them it needs.
                    String resolution = MediaUtils.extractResolution(output);
                    boolean silentVideo = MediaUtils.getAudioCodec(output).isEmpty();
                    boolean isMp4Video = MediaUtils.getAudioFormat(output).toLowerCase().contains("aac");
                    String videoScope = MediaUtils.getAspectRatio(output);
                    boolean isVp9Video = MediaUtils.getVideoCodec(output).contains("vp9");
                    boolean is3GpVideo = MediaUtils.getVideoFormat(output).contains("h263");
                    switch (action) {
                        case HomeFragment.ACTION_EDITOR:
                            // An empty resolution means nothing usable was extracted, so the
                            // editor path shows a toast and stops.
                            if (resolution.length() == 0) {
                                Toaster.makeText(getContext(), getString(R.string.not_support_this_file), Toaster.DEFAULT_DURATION, 0).show();
                                return;
                            }
                            bundle.putInt("actrion", VideoListFragment.this.action);
                            bundle.putString("path_video", VideoListFragment.this.videoList.get(position).getFilePath());
                            bundle.putParcelable("video_model", VideoListFragment.this.videoList.get(position));
                            // Keeps the extracted resolution text from its third character on.
                            bundle.putString("video_resolution", resolution.substring(2));
                            bundle.putString("video_scope", videoScope);
                            bundle.putBoolean("extra_is_silent_video", silentVideo);
                            // The model's duration string must parse as a long, or parseLong
                            // throws here.
                            bundle.putLong("extra_duration", Long.parseLong(VideoListFragment.this.videoList.get(position).getDuration()));
                            bundle.putBoolean("extra_is_3gp_video", is3GpVideo);
                            bundle.putBoolean("extra_is_vp9_stream", isVp9Video);
                            replaceWithAnimation(TrimVideoFragment.newInstance(bundle), paused);
                            break;
                        case HomeFragment.ACTION_SPEED:
                            // Speed rejects h263 (3GP) streams; silent videos are allowed and are
                            // flagged for the next screen.
                            if (is3GpVideo) {
                                Toaster.makeText(requireContext(), getString(R.string.not_support_this_file), Toaster.DEFAULT_DURATION, 0).show();
                                return;
                            }
                            bundle.putBoolean("extra_is_silent_video", silentVideo);
                            bundle.putString("path_video", VideoListFragment.this.videoList.get(position).getFilePath());
                            bundle.putParcelable("video_model", videoList.get(position));
                            replaceWithAnimation(SilentVideoFragment.newInstance(bundle), paused);
                            break;
                        case HomeFragment.ACTION_MP3:
                            // MP3 extraction needs an audio stream, and an empty audio codec marks
                            // the video as silent.
                            if (silentVideo) {
                                Toaster.makeText(requireContext(), getString(R.string.msg_dont_have_audio_in_video)).show();
                                return;
                            }
                            bundle.putInt("actrion", action);
                            bundle.putString("path_video", VideoListFragment.this.videoList.get(position).getFilePath());
                            bundle.putParcelable("video_model", videoList.get(position));
                            // An AAC audio format is passed on as the mp4 flag.
                            bundle.putBoolean("extra_is_mp4_video", isMp4Video);
                            replaceWithAnimation(VideoToMp3Fragment.newInstance(bundle), paused);
                            break;
                    }
                }
            }
        }, cmd);
    }

    private void updateEmptyView() {
        if (videoList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onBackClick(View view) {
        MediaUtils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();

        // Restores the saved sort order, which defaults to 3 (date descending).
        sortOrder = SettingsManager.getInstance().get("choose_sort_order", Integer.class, 3);
        // The action also indexes titles below, so it must be 0..2.
        action = getArguments().getInt("actrion", 0);

        Logger.log("actionnnnnnnnnn " + action);
        String[] titles = {
                getString(R.string.video_editor),
                getString(R.string.speed),
                getString(R.string.video_to_mp3)
        };

        getToolbar().setTitle(titles[action]);
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(this::onBackClick);
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search1);

        setupSearch(getToolbar());
        setupSortMenu();
    }

    /**
     * Hides the sort item while the search field is open; showSortMenuItem shows it again when
     * search closes.
     */
    private void hideSortMenuItem(View view) {
        getToolbar().getMenu().findItem(R.id.item_sort_by).setVisible(false);
    }

    /**
     * Returning false lets SearchView run its default close behavior after the sort item is shown
     * again.
     */
    private boolean showSortMenuItem() {
        getToolbar().getMenu().findItem(R.id.item_sort_by).setVisible(true);
        return false;
    }

    private boolean onSortAToZ(MenuItem item) {
        return applySortOrder(0, item);
    }

    private boolean onSortZToA(MenuItem item) {
        return applySortOrder(1, item);
    }

    private boolean onSortDateAscending(MenuItem item) {
        return applySortOrder(2, item);
    }

    private boolean onSortDateDescending(MenuItem item) {
        return applySortOrder(3, item);
    }

    /**
     * Each call starts a new background load using the current sortOrder. If the fragment is
     * detached when the task runs, null comes back and both lists keep their old contents, but the
     * spinner is still hidden and the adapter refreshed.
     */
    private void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<VideoModel>>() {
            @Override
            protected List<VideoModel> doInBackground(Void... voids) {
                if (isAdded()) {
                    return MediaUtils.getVideos(getContext(), sortOrder, "/BsVideoEditor/Speed", true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<VideoModel> videos) {
                super.onPostExecute(videos);
                if (videos != null) {
                    allVideos.clear();
                    allVideos.addAll(videos);
                    // Lists are refilled in place, on the main thread, so the adapter, which holds
                    // the videoList object, sees the new rows on notifyDataSetChanged.
                    videoList.clear();
                    videoList.addAll(allVideos);
                }
                progressBar.setVisibility(View.GONE);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void setupViews() {
        // Registered here and unregistered in onDestroy.
        getContext().registerReceiver(keyboardReceiver, new IntentFilter("close_keyboard"));
        // The adapter receives this exact list object, and loadVideos later refills it in place.
        videoList = new ArrayList<>();
        adapter = new VideoAdapter(videoList, this, getContext(), false);
        progressBar = findView(R.id.progressbar);
        emptyView = findView(R.id.tv_no_video);
        recyclerView = findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Any change in scroll state drops focus from the search field.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null)
                    searchView.clearFocus();
            }
        });
        loadVideos();

        // ADS
        FrameLayout bannerView = findView(R.id.fl_ad_banner);

        AdBannerLoader.create(getActivity(), bannerView)
                .setAdUnitId(getString(R.string.admod_banner_id))
                .load();
    }

    /**
     * Saves the chosen index in the field, reloads videos in the new order, checks the tapped item
     * and persists the index; returning true consumes the click.
     */
    private boolean applySortOrder(int sortOrder, @NonNull MenuItem item) {
        this.sortOrder = sortOrder;
        progressBar.setVisibility(View.VISIBLE);
        loadVideos();
        item.setChecked(true);
        SettingsManager.getInstance().put("choose_sort_order", sortOrder);
        return true;
    }

    private void setupSearch(Toolbar toolbar) {
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.item_search);
        searchView = (SearchView) searchItem.getActionView();
        // Filtering happens only on submit; text changes are consumed without filtering.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterVideos(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        searchView.setOnSearchClickListener(this::hideSortMenuItem);
        searchView.setOnCloseListener(this::showSortMenuItem);
    }

    private void setupSortMenu() {
        // Reads the saved index again to check its menu item; it must be 0..3 to address
        // sortMenuItems.
        int order = SettingsManager.getInstance().get("choose_sort_order", Integer.class, 3);

        // Makes group 0 single-choice, so checking one sort item unchecks the others.
        getToolbar().getMenu().setGroupCheckable(0, true, true);

        MenuItem aToZ = getToolbar().getMenu().findItem(R.id.item_a_z);
        MenuItem dateAscending = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        MenuItem dateDescending = getToolbar().getMenu().findItem(R.id.item_date_descending);
        MenuItem zToA = getToolbar().getMenu().findItem(R.id.item_z_a);
        sortMenuItems = new MenuItem[]{
                aToZ, zToA, dateAscending, dateDescending
        };

        sortMenuItems[order].setChecked(true);

        aToZ.setOnMenuItemClickListener(this::onSortAToZ);
        zToA.setOnMenuItemClickListener(this::onSortZToA);
        dateAscending.setOnMenuItemClickListener(this::onSortDateAscending);
        dateDescending.setOnMenuItemClickListener(this::onSortDateDescending);
    }

    @Override
    public void onVideoClick(int position) {
        if (position == RecyclerView.NO_POSITION) return;

        if (isClickAllowed()) {
            if (searchView != null)
                searchView.clearFocus();
            selectedIndex = position;

            // Speed rejects any path containing ".avi" before probing.
            if (action == HomeFragment.ACTION_SPEED && videoList.get(position).getFilePath().contains(".avi")) {
                Toaster.makeText(getContext(), getString(R.string.not_support_this_file), Toaster.DEFAULT_DURATION, 0).show();
                return;
            }
            // Stops the layout from resizing for the soft keyboard; VideoPlayFragment.onDestroy
            // sets SOFT_INPUT_ADJUST_RESIZE back.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            openVideoWithProbe(action, position);
            // Speed taps skip the interstitial; editor and mp3 taps request one after starting the
            // probe.
            if (action != HomeFragment.ACTION_SPEED) {
                ((MainActivity) getActivity()).showInterstitial(false);
            }
        }
    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public boolean onVideoLongClick(int position) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is printed rather than thrown, so destruction still
        // reaches super.onDestroy.
        try {
            getContext().unregisterReceiver(keyboardReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public static VideoListFragment newInstance(Bundle bundle) {

        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
