/*
 * Lets the user mark a time range of a video on a timeline, preview that range, pick an audio
 * format and bitrate, and hand an audio extraction job to ConvertService. setupViews wires the
 * views, the player and the timeline. After that, moving a timeline handle seeks the player, and
 * the player's progress callback pauses and rewinds once playback passes the right handle. The
 * save menu runs startConversion, which checks the span and opens RenameFileDialog; that dialog's
 * onNameEntered callback runs startSave, which resolves the path, extension and bitrate, builds
 * the command with buildFfmpegArgs and starts the service through an Intent. The format and
 * bitrate choices live in shared fields that the popup menus write and startSave reads.
 */
package app.audio.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.service.ConvertService;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.dallavan.videoeditorv2.video.VideoControllerView;
import com.dallavan.videoeditorv2.video.VideoTimelineView;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import com.editor.video.videomaker.std.R;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import app.dialog.RenameFileDialog;
import app.editor.ui.listener.ActionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Serves as the click listener for the play button, the format and bitrate anchors and the control
 * overlay, and as the ActionListener that receives the rename dialog's results.
 */
public class VideoToMp3Fragment extends BaseFragment implements View.OnClickListener, VideoControllerView.ControlCallback, ActionListener {
    private VideoTimelineView timeline;
    public static int sDefaultMode = 2;
    public static int sCurrentMode;
    private BetterVideoPlayer videoPlayer;
    private String outputPath;
    private String tempOutputPath;
    private String audioBitrate = "128k";
    private RangeSeekBar rangeSeekBar;
    /**
     * Command-line arguments in ffmpeg form, rebuilt on each save by startSave and sent to
     * ConvertService as "extra_command_execute".
     */
    private String[] ffmpegArgs;
    /**
     * Set true whenever a timeline handle moves and false when onSeekEnd arrives.
     */
    private boolean isSeeking;
    /**
     * Gives a fixed digit pattern for default file names, and Locale.US keeps the digits the same
     * whatever the device locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private String mp3Extension = ".mp3";
    /**
     * Stays null until a format is picked; startSave supplies ".mp3", ".m4a" or ".aac" when
     * needed.
     */
    private String selectedExtension = null;
    /**
     * The only bitrate that buildFfmpegArgs reads; both bitrate setters write it, and startSave
     * defaults it to "128k" when it is null.
     */
    private String selectedBitrate = null;
    private String m4aBitrate = null;

    private String videoSegmentName = null;
    private String pendingName;
    private ProgressDialog progressDialog;
    private VideoModel videoModel;
    private RenameFileDialog saveDialog;
    /**
     * True between the player's onCompletion and the next onStarted; onClick uses it to bring the
     * play button back after the clip ends.
     */
    private boolean isPlaybackComplete = false;
    /**
     * When true, the audio stream is copied without re-encoding, the bitrate menu is skipped and
     * startSave forces the ".aac" extension unless isM4a is set.
     */
    private boolean isAacCopy = false;
    /**
     * Makes showBitrateMenu return at once, because a bitrate has no meaning for WAV output.
     */
    private boolean isWavFormat = false;
    private boolean isM4a = false;
    /**
     * Stops onTimelineChanged from repeating its too-short toast while the span stays under one
     * second.
     */
    private boolean isTooShortWarned = false;
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ALT = 1;
    private static final int MODE_EXTRA = 2;
    private static final int MODE_LIMIT = 2;
    private static final String EXT_MP4 = ".mp4";

    private TextView formatText;
    private TextView bitrateText;
    private Handler handler;
    /**
     * Tracks the intended state of the play button; it changes at once, while the view itself only
     * turns GONE after the fade ends.
     */
    private boolean isPlayVisible = true;
    private ImageView playButton;
    private View placeholderView;
    /**
     * The span in whole seconds, set by startConversion before the name dialog opens, and used as
     * the "-t" value in every branch of buildFfmpegArgs.
     */
    private int clipDuration;
    /**
     * Read from the arguments; it picks which format menu appears and whether the screen starts in
     * AAC copy mode.
     */
    private boolean isMp4Video = false;

    /**
     * Creates the fragment with the bundle that readArguments expects, holding "video_model" and
     * "extra_is_mp4_video".
     */
    public static VideoToMp3Fragment newInstance(Bundle bundle) {
        VideoToMp3Fragment f = new VideoToMp3Fragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Pauses only while playing and then shows the play button, so calling it from onPause or
     * before saving is harmless when already paused.
     */
    public void pausePlayback() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            showPlayButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the overlay while playing shows the button if it is hidden or the clip has
        // completed, and in either case re-arms the two-second hide timer. When playback is
        // stopped, a tap only makes the button visible and starts no timer, so it stays on screen.
        switch (v.getId()) {
            case R.id.iv_play:
                playPreview();
                break;
            case R.id.view_format:
                showFormatMenu();
                break;
            case R.id.view_bitrate:
                showBitrateMenu(true, true);
                break;
            case R.id.view_control:
                if (isVideoPlaying()) {
                    if (!isPlayButtonVisible() || isPlaybackComplete) {
                        Logger.debug("xxx 22222");
                        showPlayButton();
                        scheduleHidePlayButton();
                    } else {
                        Logger.debug("xxx 11111");
                        scheduleHidePlayButton();
                    }
                    return;
                }
                Logger.debug("xxx 33333");
                if (!isPlayButtonVisible()) {
                    showPlayButton();
                }
        }
    }

    private boolean isVideoPlaying() {
        return (videoPlayer != null) && videoPlayer.isPlaying();
    }

    private boolean isPlayButtonVisible() {
        return isPlayVisible;
    }

    /**
     * The range is derived from the fractional handle positions times the video length. For
     * example, in a 5000 ms video with handles at 0.3 and 0.45, the range is 1500 to 2250 ms; that
     * is 750 ms, so a toast appears and playback does not start.
     */
    private void playPreview() {
        long leftMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
        long rightMs = Math.round(timeline.getRightProgress() * timeline.getVideoLength());
        if (rightMs - leftMs < 1000) {
            Toaster.makeText(requireContext(), getString(R.string.time_fail), Toaster.DEFAULT_DURATION, 3).show();
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.togglePlayPause();
        }
    }

    /**
     * One Handler is reused. Clearing its queue first means only the latest request fires, two
     * seconds after the last call.
     */
    private void scheduleHidePlayButton() {
        if (handler == null) handler = new Handler();
        else handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::hidePlayButton, 2000);
    }

    /**
     * Cancels any pending hide so a timer cannot fade the button right after it appears. It
     * restarts the fade-in from alpha 0. setListener(null) is needed because a
     * ViewPropertyAnimator keeps its listener between animations, and without this the GONE
     * listener left by hidePlayButton would hide the button as soon as the fade-in ended.
     */
    private void showPlayButton() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        isPlayVisible = true;
        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate().alpha(1f).setListener(null).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * The view stays VISIBLE during the fade-out and is set GONE in onAnimationEnd. The null check
     * covers the view being cleared before the animation finishes.
     */
    private void hidePlayButton() {
        isPlayVisible = false;
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate().alpha(0f).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (playButton != null) playButton.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * The directory argument is ignored; startSave works out the output folder on its own.
     */
    @Override
    public void onNameEntered(String name, String directory) {
        startSave(name);
    }

    @Override
    public void onCancel() {
        if (saveDialog == null) return;
        saveDialog.dismiss();
    }

    @Override
    public void onEmptyName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onInvalidName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    public void onControlsShown() {

    }

    @Override
    public void onSeekEnd() {
        isSeeking = false;
    }

    @Override
    public void onControlsHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.videotomp3;
    }

    /**
     * Clearing the menu first keeps repeated calls from stacking a second save item on the
     * toolbar.
     */
    @Override
    public void initToolbar() {
        super.initToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.video_to_mp3));
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(v -> {
            onBackClicked(v);
        });
        getToolbar().inflateMenu(R.menu.menu_save);
        getToolbar().getMenu().findItem(R.id.item_save)
                .setOnMenuItemClickListener(item -> onSaveMenuClick(item));
    }

    /**
     * The order matters: readArguments loads videoModel and binds the timeline and labels, and
     * initVideoPlayer and initTimeline both depend on those. bindViews sets the anchors that the
     * popup menus attach to.
     */
    @Override
    public void setupViews() {
        FrameLayout container = (FrameLayout) findView(R.id.fl_ad_banner);
        AdBannerLoader.with(getActivity(), container).setAdUnitId(getString(R.string.admod_banner_id)).load();
        readArguments();
        bindViews();
        initVideoPlayer();
        initTimeline();
    }

    /**
     * Pauses the preview, then switches the window to pan mode so the rename dialog's keyboard
     * pans the layout rather than resizing it; onDestroy switches it back. It returns true on
     * every path so the menu click counts as handled.
     */
    private boolean startConversion() {
        pausePlayback();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // These values are whole seconds: milliseconds are divided by 1000 and
        // rounded. A 10000 ms video with handles at 0.04 and 0.1 gives 0 and 1, a span of 1, which
        // is accepted. A span that rounds to 0 is refused.
        int startSec = (int) Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
        int endSec = (int) Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);
        // Stored in a field because buildFfmpegArgs reads it later, after the user has confirmed a
        // name.
        clipDuration = endSec - startSec;
        if (clipDuration < 1) {
            Toaster.makeText(getContext(), getString(R.string.time_fail), Toaster.DEFAULT_DURATION, 0).show();
            return true;
        }
        // The default name is "AC_" followed by the current time in the dateFormat pattern; the
        // user can edit it in the dialog.
        String defaultName = "AC_" + dateFormat.format(System.currentTimeMillis());
        saveDialog = new RenameFileDialog(getContext(), this, defaultName, getString(R.string.save));
        saveDialog.createDialog();
        return true;
    }

    private void onBackClicked(View v) {
        getFragmentManager().popBackStack();
    }

    private boolean onSaveMenuClick(MenuItem item) {
        startConversion();
        return true;
    }

    /**
     * Keeps the preview inside the selected range. For example, in a 10000 ms video with the right
     * handle at 0.5, once the position reaches 5000 ms the player pauses and seeks back to the
     * left handle. Exceptions from the player are caught and printed so that the progress callback
     * does not throw.
     */
    private void onPlayerProgress(int playerTime, int totalTime) {
        long leftMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
        if (playerTime >= Math.round(timeline.getRightProgress() * timeline.getVideoLength())) {
            Logger.debug("xxxx complete create: 111111");
            try {
                if (videoPlayer.isPrepared() && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    videoPlayer.seekTo((int) leftMs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any handle move pauses playback, seeks to the left handle as currently read from the
     * timeline (not the leftMs argument) and shows the play button. When no player exists yet,
     * only isSeeking changes.
     */
    private void onTimelineChanged(boolean fromUser, long leftMs, long rightMs) {
        isSeeking = true;
        if (videoPlayer == null) return;
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        Logger.debug("xxx right: " + rightMs + "___" + leftMs);
        // The flag is set when a warning is shown and cleared once the range is long enough again,
        // so a run of too-short updates warns once.
        if (rightMs - leftMs < 1000 && !isTooShortWarned) {
            isTooShortWarned = true;
            Toaster.makeText(requireContext(), getString(R.string.time_video_failed), Toaster.DEFAULT_DURATION, 0).show();
        } else if (rightMs - leftMs >= 1000)
            isTooShortWarned = false;
        videoPlayer.seekTo((int) Math.round(timeline.getLeftProgress() * timeline.getVideoLength()));
        showPlayButton();
    }

    /**
     * Maps a bitrate item to an index. With M4A active, the items 128, 192 and 256 go to m4a
     * indices 0, 1 and 2; otherwise the five items go to indices 0 through 4 of bitrateValues.
     */
    private boolean onBitrateMenuItem(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_128:
                if (isM4a) selectM4aBitrate(0, popupMenu);
                else selectBitrate(0, popupMenu);
                break;
            case R.id.item_160:
                selectBitrate(1, popupMenu);
                break;
            case R.id.item_192:
                if (isM4a) selectM4aBitrate(1, popupMenu);
                else selectBitrate(2, popupMenu);
                break;
            case R.id.item_256:
                if (isM4a) selectM4aBitrate(2, popupMenu);
                else selectBitrate(3, popupMenu);
                break;
            case R.id.item_320:
                selectBitrate(4, popupMenu);
                break;
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Follows the same mapping as onBitrateMenuItem; showBitrateMenu uses this one and
     * showVideoBitrateMenu uses the other.
     */
    private boolean onBitrateMenuSelected(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_128:
                if (isM4a) selectM4aBitrate(0, popupMenu);
                else selectBitrate(0, popupMenu);
                break;
            case R.id.item_160:
                selectBitrate(1, popupMenu);
                break;
            case R.id.item_192:
                if (isM4a) selectM4aBitrate(1, popupMenu);
                else selectBitrate(2, popupMenu);
                break;
            case R.id.item_256:
                if (isM4a) selectM4aBitrate(2, popupMenu);
                else selectBitrate(3, popupMenu);
                break;
            case R.id.item_320:
                selectBitrate(4, popupMenu);
                break;
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Handles the format menu shown for mp4 input. Each branch sets isWavFormat before calling
     * showBitrateMenu, because that method returns early for WAV or AAC copy. selectFormat clears
     * isAacCopy, so picking MP3 after AAC copy lets the bitrate reset run. For example, picking
     * WAV sets the extension to ".wav", skips the bitrate reset and greys the label.
     */
    private boolean onAudioFormatItem(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_mp3:
                isWavFormat = false;
                selectFormat(0, popupMenu);
                showBitrateMenu(false, false);
                tintBitrateLabel(false);
                break;
            case R.id.item_wav:
                isWavFormat = true;
                selectFormat(1, popupMenu);
                showBitrateMenu(false, false);
                tintBitrateLabel(true);
                break;
            case R.id.item_m4a:
                isWavFormat = false;
                selectFormat(2, popupMenu);
                showBitrateMenu(false, true);
                tintBitrateLabel(false);
                break;
            case R.id.item_aac:
                isWavFormat = false;
                selectFormat(3, popupMenu);
                showBitrateMenu(false, false);
                tintBitrateLabel(false);
                break;
            // Leaves selectedExtension as it was; startSave replaces it with ".aac" when isAacCopy
            // is set.
            case R.id.item_aac_copy:
                isWavFormat = false;
                isAacCopy = true;
                formatText.setText("AAC (" + getString(R.string.fast) + ")");
                tintBitrateLabel(true);
                break;
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Handles the format menu for input that is not mp4. showVideoBitrateMenu has no WAV or copy
     * early return, so every choice resets the bitrate to the first entry of the matching list.
     */
    private boolean onFormatMenuItem(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_mp3:
                selectFormat(0, popupMenu);
                showVideoBitrateMenu(false, false);
                break;
            case R.id.item_wav:
                selectFormat(1, popupMenu);
                showVideoBitrateMenu(false, false);
                break;
            case R.id.item_m4a:
                selectFormat(2, popupMenu);
                showVideoBitrateMenu(false, true);
                break;
            case R.id.item_aac:
                selectFormat(3, popupMenu);
                showVideoBitrateMenu(false, false);
                break;
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * An unplayable source shows a toast and leaves the screen.
     */
    private void onPlayerError(BetterVideoPlayer player, Exception e) {
        Logger.debug("Errorxxx " + e.getMessage());
        Toaster.makeText(getContext(), getString(R.string.not_support_this_file), Toaster.DEFAULT_DURATION, 3).show();
        getFragmentManager().popBackStack();
    }

    private void bindViews() {
        bitrateAnchor = findView(R.id.view_bitrate);
        formatAnchor = findView(R.id.view_format);
        bitrateAnchor.setOnClickListener(this);
        formatAnchor.setOnClickListener(this);
    }

    /**
     * Grey marks the bitrate as not applicable (WAV or AAC copy); the accent colour marks it as
     * selectable.
     */
    private void tintBitrateLabel(boolean greyed) {
        if (greyed) {
            bitrateText.setTextColor(Color.GRAY);
        } else {
            bitrateText.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Mp4 input gets menu_video_convert, which has the extra AAC copy entry whose title is set at
     * run time; other input gets menu_format. The click listener is set after show, which still
     * works because item clicks arrive only later.
     */
    private void showFormatMenu() {
        if (!isMp4Video) {
            PopupMenu popupMenu = new PopupMenu(getContext(), formatAnchor);
            popupMenu.inflate(R.menu.menu_format);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> onFormatMenuItem(popupMenu, item));
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), formatAnchor);
            popupMenu.inflate(R.menu.menu_video_convert);

            Menu menu = popupMenu.getMenu();
            menu.findItem(R.id.item_aac_copy).setTitle("AAC (" + getString(R.string.fast) + ")");

            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> onAudioFormatItem(popupMenu, item));
        }
    }

    /**
     * isM4a is decided by whether the chosen extension equals extensions[2], ".m4a", and that
     * decides which menu resource is inflated. With force true (the user tapped the bitrate
     * label), the value is reset to index 0 and the popup is shown. With force false, the popup is
     * never shown, and the menu only gives the select methods something to dismiss while the
     * bitrate is reset to index 0 of the matching list.
     */
    private void showBitrateMenu(boolean force, boolean isSetM4aBitrate) {
        if (isAacCopy || isWavFormat) return;
        PopupMenu popupMenu = new PopupMenu(getContext(), bitrateAnchor);
        if (selectedExtension != null) {
            if (selectedExtension.equals(extensions[2])) {
                isM4a = true;
                popupMenu.inflate(R.menu.menu_bitrate_m4a);
            } else {
                isM4a = false;
                popupMenu.inflate(R.menu.menu_bitrate);
            }
        } else {
            isM4a = false;
            popupMenu.inflate(R.menu.menu_bitrate);
        }
        if (force) {
            selectBitrate(0, popupMenu);
            popupMenu.show();
        } else if (isSetM4aBitrate) {
            selectM4aBitrate(0, popupMenu);
        } else {
            selectBitrate(0, popupMenu);
        }
        popupMenu.setOnMenuItemClickListener(item -> onBitrateMenuSelected(popupMenu, item));
    }

    /**
     * Works like showBitrateMenu but does not return early for WAV or AAC copy, and with force
     * true it shows the popup without resetting the bitrate first.
     */
    private void showVideoBitrateMenu(boolean force, boolean isSetM4aBitrate) {
        PopupMenu popupMenu = new PopupMenu(getContext(), bitrateAnchor);
        if (selectedExtension != null) {
            if (selectedExtension.equals(extensions[2])) {
                popupMenu.inflate(R.menu.menu_bitrate_m4a);
                isM4a = true;
            } else {
                popupMenu.inflate(R.menu.menu_bitrate);
                isM4a = false;
            }
        } else {
            popupMenu.inflate(R.menu.menu_bitrate);
            isM4a = false;
        }
        if (force) {
            popupMenu.show();
        } else if (isSetM4aBitrate) {
            selectM4aBitrate(0, popupMenu);
        } else {
            selectBitrate(0, popupMenu);
        }
        popupMenu.setOnMenuItemClickListener(item -> onBitrateMenuItem(popupMenu, item));
    }

    /**
     * The index points into the parallel extensions and formatLabels arrays: 0 MP3, 1 WAV, 2 M4A,
     * 3 AAC. Any explicit format choice turns AAC copy off.
     */
    private void selectFormat(int index, PopupMenu popupMenu) {
        if (index == 2) {
            isM4a = true;
        } else {
            isM4a = false;
        }
        selectedExtension = extensions[index];
        isAacCopy = false;
        formatText.setText(formatLabels[index]);
        popupMenu.dismiss();
    }

    /**
     * The dialog cannot be dismissed with the back key; its cancel button removes the output file
     * through deleteOutputFile.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener) (dialog, which) -> {
            deleteOutputFile();
        });
        progressDialog.show();
    }


    /**
     * Removes whatever has been written to outputPath, then closes the progress dialog if one
     * exists.
     */
    private void deleteOutputFile() {
        if ((new File(outputPath)).exists()) {
            (new File(outputPath)).delete();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stops playback when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Restores the resize mode that startConversion changed to pan.
     */
    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    /**
     * Reads the "video_model" parcelable and the mp4 flag, binds the labels, timeline and play
     * button, and sets the starting format. Mp4 input starts in AAC copy mode with a greyed
     * bitrate; other input starts as MP3, and the label ends in the accent colour because the
     * second tint call wins.
     */
    private void readArguments() {
        if (getArguments() == null) {
            getFragmentManager().popBackStack();
        }
        videoModel = getArguments().getParcelable("video_model");
        isMp4Video = getArguments().getBoolean("extra_is_mp4_video");
        formatText = (TextView) findView(R.id.tv_show_format);
        bitrateText = (TextView) findView(R.id.tv_show_bitrate);
        timeline = (VideoTimelineView) findView(R.id.video_timeline);

        playButton = (ImageView) findView(R.id.iv_play);
        playButton.setOnClickListener(this);
        findView(R.id.view_control).setOnClickListener(this);

        if (isMp4Video) {
            Logger.debug("xxx 111111111 : " + videoModel.getPath());
            tintBitrateLabel(true);
            isAacCopy = true;
            formatText.setText("AAC (" + getString(R.string.fast) + ")");
        } else {
            Logger.debug("xxx 2222222 : " + videoModel.getPath());
            isAacCopy = false;
            formatText.setText("MP3");
            tintBitrateLabel(true);
            tintBitrateLabel(false);
        }
    }

    /**
     * The source is a file URI built from the model's path. Autoplay and the library's own play
     * control are turned off so the fragment's play button drives playback. The progress callback
     * is wired to onPlayerProgress so the preview stops at the right handle.
     */
    private void initVideoPlayer() {
        Uri source = Uri.fromFile(new File(videoModel.getPath()));
        videoPlayer = (BetterVideoPlayer) findView(R.id.bvp);
        videoPlayer.setAutoPlay(false);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.setSource(source);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onCompletion(BetterVideoPlayer player) {
                Logger.debug("xxxx complete create: 222222222");
                isPlaybackComplete = true;
                playButton.setImageResource(R.drawable.ic_play_video);
                showPlayButton();
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // When playback starts, the button shows the pause icon and fades out after two
                // seconds; when playback stops, it shows the play icon and stays.
                playButton.setImageResource(isPlaying ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (isPlaying) {
                    Logger.debug("xxxffff updaeeeeee");
                    scheduleHidePlayButton();
                } else {
                    showPlayButton();
                    Logger.debug("xxxffff updaeeeeee 11111111");
                }
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                onPlayerError(player, e);
            }

            @Override
            public void onProgress(int position, BetterVideoPlayer player) {
            }

            @Override
            public void onBuffering(int percent) {
                Logger.debug("Buffering " + percent);
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger.debug("Preparing");
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                Logger.debug("Prepared");
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                isPlaybackComplete = false;
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger.debug("betterVideoplayer Paused");
            }

            @Override
            public void onStopped(BetterVideoPlayer player) {
                Logger.debug(" Stop video ");
            }
        });
        videoPlayer.setProgressCallback((currentPosition, totalDuration) -> onPlayerProgress(currentPosition, totalDuration));
    }

    /**
     * The progress is reset before the new path is loaded. A length of zero or less means the
     * video could not be measured, so the user is told and the screen is popped.
     */
    private void initTimeline() {
        timeline.resetProgress();
        timeline.setVideoPath(videoModel.getPath());
        timeline.setOnProgressChangeListener((fromUser, leftMs, rightMs) -> onTimelineChanged(fromUser, leftMs, rightMs));

        if (timeline.getVideoLength() <= 0) {
            Toaster.makeText(getContext(), getString(R.string.not_support_this_file), Toaster.DEFAULT_DURATION, 3).show();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The folder comes from the "local_save_file" setting, with a fallback to the app audio folder
     * when that setting is empty or scoped storage is in effect; the folder is created if missing.
     * Under scoped storage, ffmpeg writes to a temporary path and both paths go to the service.
     * For example, the folder "dir", the name "song" and MP3 give "dir/song.mp3".
     */
    private void startSave(String outputName) {
        outputPath = SettingsManager.getInstance().get("local_save_file", String.class, "");
        if (TextUtils.isEmpty(outputPath) || StorageUtils.isScopedStorage()) {
            outputPath = StorageUtils.getAudioOutputDirectory(requireContext());
        }
        if (!(new File(outputPath)).exists()) {
            (new File(outputPath)).mkdirs();
        }

        if (StorageUtils.isScopedStorage()) tempOutputPath = StorageUtils.getTempOutputDirectory(requireContext());

        // Fills in the defaults the menus may not have set, so the extension and bitrate are never
        // null when the arguments are built.
        if (isM4a) {
            selectedExtension = ".m4a";
            if (m4aBitrate == null) {
                m4aBitrate = "128k";
            }
            if (selectedBitrate == null) {
                selectedBitrate = "128k";
            }
        } else if (isAacCopy) {
            selectedExtension = ".aac";
        } else {
            if (selectedExtension == null) {
                selectedExtension = ".mp3";
            }
            if (selectedBitrate == null) {
                selectedBitrate = "128k";
            }
        }

        if (!outputPath.endsWith(File.separator)) {
            outputPath += File.separator;
        }
        outputPath += outputName + selectedExtension;
        if (StorageUtils.isScopedStorage())
            tempOutputPath = StorageUtils.getTempOutputDirectory(requireContext()) + File.separator + outputName + selectedExtension;

        // Recomputed in whole seconds as in startConversion. startSec becomes the "-ss" offset,
        // and a span of zero returns without starting anything.
        int startSec = (int) Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
        int endSec = (int) Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);
        int duration = endSec - startSec;

        if (duration == 0) return;

        if (StorageUtils.isScopedStorage()) {
            ffmpegArgs = buildFfmpegArgs(startSec, outputName, tempOutputPath);
        } else {
            ffmpegArgs = buildFfmpegArgs(startSec, outputName, outputPath);
        }
        Intent intent = new Intent(getContext(), ConvertService.class);
        intent.setAction("action_convert");
        intent.putExtra("extra_command_execute", ffmpegArgs);
        intent.putExtra("extra_video_path", videoModel.getPath());
        intent.putExtra("extra_video_title", outputName);
        intent.putExtra("extra_new_video_path", outputPath);
        // The model stores its duration as a string; Long.parseLong throws NumberFormatException
        // if it is not numeric.
        intent.putExtra("extra_duration", Long.parseLong(videoModel.getDuration()));
        intent.putExtra("extra_type_convert", ConvertService.TYPE_AUDIO);
        intent.putExtra("extra_duration_destination_file", duration);
        // Sends the visible label text, such as "128kbps", rather than the "128k" value given to
        // ffmpeg.
        intent.putExtra("extra_bitrate", bitrateText.getText());
        if (StorageUtils.isScopedStorage())
            intent.putExtra("extra_temp_output_path", tempOutputPath);
        requireContext().startService(intent);
    }

    /**
     * Picks a set of arguments using substring checks on the input path and on outputPath, which
     * already ends with the chosen extension by this point. Because of that, contains also matches
     * a folder name. For example, "clip.avi" with M4A chosen reaches the third branch, and
     * "clip.mkv" with MP3 falls through to the last one. Placing "-ss" after "-i" makes ffmpeg
     * seek on the output side.
     */
    private String[] buildFfmpegArgs(int offsetSec, String name, String outputForThisRun) {
        String[] args;

        if (isAacCopy) {
            // Copies the audio stream as it is, so no bitrate or sample rate is applied.
            args = new String[]{
                    "-i", videoModel.getPath(),
                    "-ss", "" + offsetSec,
                    "-t", String.valueOf(clipDuration),
                    "-acodec", "copy",
                    "-metadata", "title=" + name,
                    "-metadata", "artist=<unknown>",
                    "-metadata", "album=<unknown>",
                    outputForThisRun
            };
        } else if ((videoModel.getPath().contains(".mp4") && outputPath.contains(".mp4")) ||
                (videoModel.getPath().contains(".flv") && outputPath.contains(".aac"))) {
            // Only the audio bitrate is set, and ffmpeg picks the codec from the output extension.
            args = new String[]{
                    "-i", videoModel.getPath(),
                    "-ss", "" + offsetSec,
                    "-t", String.valueOf(clipDuration),
                    "-b:a", selectedBitrate,
                    "-metadata", "title=" + name,
                    "-metadata", "artist=<unknown>",
                    "-metadata", "album=<unknown>",
                    outputForThisRun
            };
        } else if ((videoModel.getPath().contains(".avi") && outputPath.contains(".m4a")) ||
                (outputPath.contains(".m4a") && videoModel.getPath().contains(".flv"))) {
            // Resamples to 44100 Hz and maps only the input's audio streams, so video is left out
            // of the M4A output.
            args = new String[]{
                    "-i", videoModel.getPath(),
                    "-ss", "" + offsetSec,
                    "-t", String.valueOf(clipDuration),
                    "-ar", "44100",
                    "-b:a", selectedBitrate,
                    "-metadata", "title=" + name,
                    "-metadata", "artist=<unknown>",
                    "-metadata", "album=<unknown>",
                    "-map", "0:a",
                    outputForThisRun
            };
        } else if (videoModel.getPath().contains(".flv") || outputPath.contains(".m4a") || videoModel.getPath().contains(".avi")) {
            // Covers any remaining flv or avi input or M4A output, using the same options as the
            // previous branch in a different order.
            args = new String[]{
                    "-i", videoModel.getPath(),
                    "-ss", "" + offsetSec,
                    "-t", String.valueOf(clipDuration),
                    "-map", "0:a",
                    "-ar", "44100",
                    "-b:a", selectedBitrate,
                    "-metadata", "title=" + name,
                    "-metadata", "artist=<unknown>",
                    "-metadata", "album=<unknown>",
                    outputForThisRun
            };
        } else {
            // Adds H.264 video encoding at 2600k, with the 1M min and max rate and a 2600k buffer,
            // alongside the audio options.
            args = new String[]{
                    "-i", videoModel.getPath(),
                    "-ss", "" + offsetSec,
                    "-t", String.valueOf(clipDuration),
                    "-c:v", "libx264", "-b:v", "2600k", "-minrate", "1M", "-maxrate", "1M", "-bufsize", "2600k",
                    "-ar", "44100",
                    "-b:a", selectedBitrate,
                    "-metadata", "title=" + name,
                    "-metadata", "artist=<unknown>",
                    "-metadata", "album=<unknown>",
                    outputForThisRun
            };
        }
        return args;
    }

    /**
     * The index points into the three M4A entries: 0 is 128k, 1 is 192k and 2 is 256k.
     * selectedBitrate is also set because buildFfmpegArgs reads only that field.
     */
    private void selectM4aBitrate(int index, PopupMenu popupMenu) {
        m4aBitrate = m4aBitrateValues[index];
        selectedBitrate = m4aBitrate;
        bitrateText.setText(m4aBitrateLabels[index]);
        popupMenu.dismiss();
    }

    /**
     * The index points into the five entries from 128k to 320k; this also clears isM4a.
     */
    private void selectBitrate(int index, PopupMenu popupMenu) {
        isM4a = false;
        selectedBitrate = bitrateValues[index];
        bitrateText.setText(bitrateLabels[index]);
        popupMenu.dismiss();
    }

    /**
     * Set in bindViews; the popup menus attach to these views.
     */
    View bitrateAnchor;
    View formatAnchor;
    /**
     * Parallel to formatLabels, with entries matched by index.
     */
    private String[] extensions = new String[]{".mp3", ".wav", ".m4a", ".aac", ".ogv"};

    private String[] formatLabels = new String[]{"MP3", "WAV", "M4A", "AAC", "OGG"};

    private String[] bitrateLabels = new String[]{"128kbps", "160kbps", "192kbps", "256kbps", "320kbps"};

    /**
     * Parallel to bitrateLabels, with entries matched by index.
     */
    private String[] bitrateValues = new String[]{"128k", "160k", "192k", "256k", "320k"};
    /**
     * Parallel to m4aBitrateLabels; it holds the three rates offered for M4A.
     */
    private String[] m4aBitrateValues = new String[]{"128k", "192k", "256k"};
    private String[] m4aBitrateLabels = new String[]{"128kbps", "192kbps", "256kbps"};
}
