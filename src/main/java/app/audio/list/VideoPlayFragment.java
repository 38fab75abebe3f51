/*
 * Plays a local video file full screen in an embedded player, taking the VideoModel from the
 * "video_model" argument. setupViews reads the model, sets the shared activity window to full
 * screen and starts autoplay. initToolbar titles the screen from that same model. onStop pauses
 * playback, and onDestroy clears full screen and restores resize soft-input mode on the activity
 * window.
 */
package app.audio.list;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dallavan.core.AdHelper;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editor.video.videomaker.std.R;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.BetterVideoCallback;

import java.io.File;

public class VideoPlayFragment extends BaseFragment {

    private VideoModel videoModel;
    private BetterVideoPlayer videoPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }

    private void onBackClick(View view) {
        // Leaving the player pops it off the back stack and then calls AdHelper.showAd(20).
        getFragmentManager().popBackStack();
        AdHelper.showAd(20);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();

        getToolbar().getMenu().clear();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(this::onBackClick);
        // videoModel is assigned in setupViews, so this needs setupViews to have run first or it
        // dereferences null.
        getToolbar().setTitle(videoModel.getDisplayName());
    }

    @Override
    public void setupViews() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoModel = getArguments().getParcelable("video_model");

        // The stored file path is wrapped as a file Uri for the player.
        Uri videoURI = Uri.fromFile(new File(videoModel.getFilePath()));

        videoPlayer = findView(R.id.bvp);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setSource(videoURI);
        // Controls hide once playback starts, and swipe gestures act on the activity window.
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());

        // Every callback is empty, so player events cause no reaction in the fragment.
        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onPaused(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onProgress(int currentMillis, BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer betterVideoPlayer, boolean isShowing) {

            }

            @Override
            public void onStopped(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {

            }

            @Override
            public void onError(BetterVideoPlayer betterVideoPlayer, Exception e) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onStarted(BetterVideoPlayer betterVideoPlayer) {

            }
        });
    }

    public static VideoPlayFragment newInstance(Bundle bundle) {

        VideoPlayFragment fragment = new VideoPlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Undoes the SOFT_INPUT_ADJUST_NOTHING mode that VideoListFragment.onVideoClick sets
        // before probing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // videoPlayer stays null if setupViews never ran; the player is paused only while it is
        // playing.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }
}
