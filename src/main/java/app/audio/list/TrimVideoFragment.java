/*
 * Previews one local video and turns a chosen part of it into a trimmed video, a GIF or a copy
 * with added music, by building an FFmpeg argument array and handing it to ConvertService with the
 * output paths. The selected tab drives everything: each tab change sets trimMode, which controls
 * preview playback, and selectedTab, which chooses the validation, the name dialog and the FFmpeg
 * command. In the music tab a second MediaPlayer follows the BetterVideoPlayer through its
 * callbacks, so pause, start, completion and seeking of the video are mirrored on the music. A
 * "choose_music" broadcast runs a prepared FFmpeg command here, and its completion loads musicPath
 * into that player. setupViews must run initViews first, because the player, timeline, receiver
 * and tab setup all read the fields and views it fills.
 */
package app.audio.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.dallavan.core.AdBannerLoader;
import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.custom.CustomViewPager;
import com.dallavan.videoeditorv2.custom.adapter.SpinnerAdapter;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.service.ConvertService;
import com.dallavan.videoeditorv2.utils.FfmpegAsyncTask;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.SettingsManager;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.dallavan.videoeditorv2.video.VideoControllerView.ControllerListener;
import com.dallavan.videoeditorv2.video.VideoTimelineView;
import com.editor.video.videomaker.std.R;
import com.google.android.material.tabs.TabLayout;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import app.media.adapter.TrimPagerAdapter;
import app.media.db.MediaDbHelper;
import app.dialog.RenameFileDialog;
import app.editor.ui.listener.ActionListener;
import app.video.editor.util.ResolutionHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Passed as its own click, seek bar and MediaPlayer prepared/completion listener, and as the
 * ActionListener that RenameFileDialog reports the entered name or errors to.
 */
public class TrimVideoFragment extends BaseFragment implements ControllerListener,
        ActionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * onTabTrimMode stores the tab position straight into trimMode, so these values must match the
     * tab order set up in initTabs: 0 cut, 1 GIF, 2 music.
     */
    public static final int MODE_TRIM = 0;
    public static final int MODE_MUSIC = 2;
    public static final int MODE_GIF = 1;
    /**
     * Compared with selectedTab, which also holds the raw tab position; saveFile maps the same
     * three positions to the convert type sent to ConvertService.
     */
    private static final int TAB_TRIM_SCALE = 0;
    private static final int TAB_GIF_SCALE = 1;

    private static final int TAB_MUSIC_SCALE = 2;
    /**
     * Both volume bars run from 0 to this value, and onProgressChanged divides by the literal
     * 100f, so the two must stay equal to keep volumes in 0..1.
     */
    private static final int MAX_VOLUME = 100;

    private static final int OUTPUT_MODE_DEFAULT = 0;
    private static final int OUTPUT_MODE_FAST = 1;
    private static final int OUTPUT_MODE_SLOW = 2;
    /**
     * Width and height joined by ":" for the FFmpeg scale filter; null until a spinner entry is
     * picked, in which case buildFfmpegCommand builds it from videoWidth and videoHeight.
     */
    private String scaleSize;
    private TextView fastLabel;
    private TextView previewResolutionText;
    private Spinner resolutionSpinner;
    private SpinnerAdapter resolutionAdapter;
    /**
     * Source size as "WxH", split on "x" by initViews and parseResolution, e.g. "1280x720" gives
     * width 1280 and height 720.
     */
    private String resolutionText;
    private VideoTimelineView timelineView;
    private Handler handler;
    private TextView trimButton;
    private ProgressDialog convertDialog;
    private AlertDialog saveDialog;
    private AlertDialog.Builder dialogBuilder;
    private ImageView dropdownIcon;
    private RenameFileDialog fileNameDialog;
    private ImageView playButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private BetterVideoPlayer videoPlayer;
    private MediaPlayer musicPlayer;
    private SeekBar musicSeekBar;
    private SeekBar volumeSeekBar;
    private View musicPanel;
    private TextView musicPercentText;
    private TextView videoPercentText;
    /**
     * saveFile starts this as a folder and then appends the name and extension, so after a save it
     * is the full output file path that the service receives and cancelConvert deletes.
     */
    private String outputDir = null;
    /**
     * Only filled on scoped storage; FFmpeg then writes here and the service gets both this and
     * outputDir.
     */
    private String tempOutputPath = null;
    /**
     * Set by the "choose_music" broadcast; the music tab's save item refuses to save while it is
     * still null.
     */
    private String musicPath = null;
    /**
     * Volume factors in 0..1 from the two volume bars; they go into the player volume and into the
     * FFmpeg volume filters.
     */
    private float videoVolume = 1.0f;
    private float musicVolume = 1.0f;
    private View controlPanel;
    private SeekBar seekBar;
    private EditText fileNameEdit;
    private ImageView fastRadio;
    private ImageView slowRadio;
    private MediaDbHelper mediaCache;
    private ProgressDialog progressDialog;
    private VideoModel videoModel;
    private Uri videoUri;
    /**
     * Start from resolutionText but are overwritten by a spinner pick; showSaveDialog calls
     * parseResolution to restore them each time it opens.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Formats the timestamp part of default file names; Locale.US keeps its digits the same on any
     * device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private int trimMode = MODE_TRIM;
    /**
     * Length in milliseconds from the arguments; it becomes the seek bar maximum, so seek bar
     * progress is a position in milliseconds.
     */
    private long videoDuration = 0;
    private String videoScope;
    /**
     * Created on the first scheduleHidePlayButton call; showPlayButtonAnimated clears its queue so
     * a pending hide cannot remove a button that was just shown.
     */
    private Handler delayHandler;
    private boolean playButtonShown = true;
    /**
     * Marks that the next onStarted should rewind the music to 0; set by video completion and by
     * opening the music picker, cleared by every onStarted.
     */
    private boolean atStart = false;
    /**
     * True keeps the source size; buildFfmpegCommand then ignores scaleSize and only the trim path
     * without scaling is used.
     */
    private boolean useDefaultResolution = true;
    /**
     * A source without audio: the trim command re-encodes instead of copying, and the music
     * command uses only the music track because there is no [0:a] to mix.
     */
    private boolean silentVideo = false;
    /**
     * Latch so the "too short" toast shows once per drop below one second; it is cleared only when
     * the selection grows back to 1000 ms or more.
     */
    private boolean tooShort = false;
    private boolean is3gp = false;
    private boolean isVp9 = false;
    /**
     * Zero labels the button as trimming and enables the unreadable-file check in initTimeline;
     * any other value labels it as GIF conversion.
     */
    private int action = 0;
    /**
     * isAdded() is checked first because both actions touch the activity or context, which are
     * gone once the fragment is detached.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || !isAdded()) return;
            switch (intent.getAction()) {
                case "action_pause_video":
                    pausePlayback();
                    break;
                // The spinner is not cancelable; onConvertFinished dismisses it when the command
                // returns. musicPath is stored before the command starts, so it is already set
                // when the completion loads it into the music player.
                case "choose_music":
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    convertDialog = new ProgressDialog(getContext());
                    convertDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    convertDialog.setTitle(R.string.progress_dialog_saving);
                    convertDialog.setIndeterminate(true);
                    convertDialog.setCancelable(false);
                    convertDialog.show();
                    String[] command = intent.getStringArrayExtra("command");
                    musicPath = intent.getStringExtra("path_music");
                    runFfmpeg(command);
                    break;
            }
        }
    };
    private int selectedTab = TAB_TRIM_SCALE;
    /**
     * Milliseconds from the timeline listener; saving and playback recompute the offsets from
     * timelineView rather than reading these.
     */
    private long startVideoCutPosition = 0;
    private long endVideoCutPosition = 0;
    /**
     * Time of the last "too short" toast; onTimelineChanged skips a new one within 200 ms of it.
     */
    private long lastToastTime = 0;
    /**
     * Output length in whole seconds, computed by saveFile before buildFfmpegCommand reads it for
     * "-t" and the service receives it.
     */
    int outputDurationSec = 0;
    /**
     * True between onStop and onResume; onPrepared then does not start playback, and
     * openMusicPicker passes it on when replacing the fragment.
     */
    private boolean stopped = false;
    /**
     * Set true only in onPrepared and reset by prepareMusicPlayer; every music start, pause and
     * seek checks it so calls are not made on an unprepared player.
     */
    private boolean musicPrepared = false;

    /**
     * Reads the arguments before touching any view; the resolution string is parsed before the
     * model null check, so a missing or malformed "video_resolution" throws here.
     */
    private void initViews() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mediaCache = MediaDbHelper.getInstance(getContext());
        // The key is read exactly as written, so the caller must put the value under the same
        // spelling.
        action = getArguments().getInt("actrion");
        videoModel = getArguments().getParcelable("video_model");
        resolutionText = getArguments().getString("video_resolution");
        videoScope = getArguments().getString("video_scope");
        silentVideo = getArguments().getBoolean("extra_is_silent_video");
        videoDuration = getArguments().getLong("extra_duration");
        is3gp = getArguments().getBoolean("extra_is_3gp_video");
        isVp9 = getArguments().getBoolean("extra_is_vp9_stream");
        // Example: "1920x1080" splits into ["1920", "1080"].
        String[] split = resolutionText.split("x");
        videoWidth = Integer.parseInt(split[0]);
        videoHeight = Integer.parseInt(split[1]);
        Logger.log("xxx " + resolutionText + "___" + videoScope);
        if (videoModel == null) {
            // Leaves the screen when no model was passed; the return skips all view wiring below.
            getFragmentManager().popBackStack();
            return;
        }
        trimButton = (TextView) findView(R.id.tv_trim);
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrimClick(v);
            }
        });
        timelineView = (VideoTimelineView) findView(R.id.video_timeline);
        playButton = (ImageView) findView(R.id.iv_play);
        playButton.setOnClickListener(this);
        startTimeText = (TextView) findView(R.id.tv_start_time);
        endTimeText = (TextView) findView(R.id.tv_end_time);
        controlPanel = findView(R.id.view_control_playing);
        controlPanel.setVisibility(View.GONE);
        seekBar = (SeekBar) findView(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Cast to int, so the bar counts milliseconds; durations above Integer.MAX_VALUE would
        // wrap.
        seekBar.setMax((int) videoDuration);
        seekBar.getProgressDrawable().setColorFilter(requireContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(requireContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        endTimeText.setText(MediaUtils.formatTime(videoDuration));
        if (action == 0) {
            trimButton.setText(getString(R.string.trim_video));
        } else {
            trimButton.setText(getString(R.string.convert_to_gif));
        }
        musicPanel = findView(R.id.view);
        musicPercentText = (TextView) findView(R.id.tv_music_pecent);
        videoPercentText = (TextView) findView(R.id.tv_video_pecent);
        volumeSeekBar = (SeekBar) findView(R.id.seekbar_volume);
        musicSeekBar = (SeekBar) findView(R.id.seekbar_music);
        // Both bars start at 100, matching the initial 1.0f volumes.
        musicSeekBar.setMax(MAX_VOLUME);
        volumeSeekBar.setMax(MAX_VOLUME);
        volumeSeekBar.setProgress(MAX_VOLUME);
        musicSeekBar.setProgress(MAX_VOLUME);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        musicSeekBar.setOnSeekBarChangeListener(this);
        findView(R.id.view2).setOnClickListener(this);
        findView(R.id.view3).setOnClickListener(this);
        findView(R.id.view_choose_music).setOnClickListener(this);
        findView(R.id.view_control).setOnClickListener(this);
        findView(R.id.view_seekbar).setOnClickListener(this);
    }

    private boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    private boolean isPlayButtonShown() {
        return playButtonShown;
    }

    private void onFastConvertClick(View v) {
        selectFastMode();
    }

    private void onSlowConvertClick(View v) {
        selectSlowMode();
    }

    private void onSaveCancelClick(View v) {
        MediaUtils.hideKeyboard(getActivity());
        saveDialog.dismiss();
    }

    /**
     * The name is trimmed and checked for emptiness, then for invalid characters; each failure
     * toasts and keeps the dialog open. Once both pass, the dialog is dismissed whatever saveFile
     * then does, including when the file already exists.
     */
    private void onSaveOkClick(View v) {
        String name = fileNameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toaster.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toaster.DEFAULT_DURATION
                    , 3).show();
            return;
        }
        if (MediaUtils.isInvalidFileName(name)) {
            Toaster.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toaster.DEFAULT_DURATION
                    , 3).show();
            return;
        }

        saveFile(name);
        saveDialog.dismiss();
    }

    /**
     * The spinner is closed whatever the result code. Only a zero code goes on: the video is
     * rewound and musicPath loaded into the preview player.
     */
    private void onConvertFinished(int returnCode, String output) {
        Logger.log("ooooo " + " output= " + output);
        try {
            if (convertDialog != null) {
                convertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (returnCode == 0) {
            try {
                if (videoPlayer != null) {
                    videoPlayer.seekTo(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            prepareMusicPlayer();
        }
    }

    /**
     * Fades the play button out and then removes it from the layout; playButtonShown false marks
     * it as hidden.
     */
    private void hidePlayButton() {
        playButtonShown = false;
        // Cancels a running fade and resets alpha to 1 so the fade-out always starts from a fully
        // visible button.
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);

        playButton.animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    private void onConvertCancel(DialogInterface dialog, int which) {
        cancelConvert();
    }

    private void onBackClick(View v) {
        getFragmentManager().popBackStack();
    }

    /**
     * In music mode the whole video plays, so the selection loop is skipped.
     */
    private void onVideoProgress(int position, int duration) {
        Logger.log("posssssssss    " + position);
        if (trimMode == MODE_MUSIC) {
            return;
        }

        // Timeline progress is a 0..1 fraction; e.g. left 0.25 of a 40000 ms video gives 10000 ms.
        int leftOffset = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength());
        int rightOffset = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength());

        // Loop back to the start of the selection once playback passes its end
        if (position >= rightOffset && videoPlayer.isPrepared() && videoPlayer.isPlaying()) {
            // Pausing before the seek leaves the preview stopped at the left edge;
            // onPlayStateChanged then shows the play button again.
            videoPlayer.pause();
            videoPlayer.seekTo(leftOffset);
        }
    }

    /**
     * Each handle move stops playback, rewinds to the new left edge and shows the play button.
     * Example: a 10000 to 10800 ms selection spans 800 ms, so tooShort is set and a toast shows if
     * more than 200 ms passed since the last one; further drags under one second stay silent until
     * the span reaches 1000 ms.
     */
    private void onTimelineChanged(boolean fromUser, long startMillis, long endMillis) {
        startVideoCutPosition = startMillis;
        endVideoCutPosition = endMillis;

        if (videoPlayer == null) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }

        if ((endVideoCutPosition - startVideoCutPosition) < 1000 && !tooShort) {
            tooShort = true;

            if ((System.currentTimeMillis() - lastToastTime) > 200) {
                lastToastTime = System.currentTimeMillis();
                Toast.makeText(requireContext(), getString(R.string.time_video_failed), Toast.LENGTH_SHORT).show();
            }
        } else if ((endVideoCutPosition - startVideoCutPosition) >= 1000) {
            tooShort = false;
        }
        videoPlayer.seekTo(Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength()));
        showPlayButtonAnimated();
    }

    private void onTrimClick(View v) {
        startSave();
    }

    public static TrimVideoFragment newInstance(Bundle bundle) {
        TrimVideoFragment trimVideoFragment = new TrimVideoFragment();
        trimVideoFragment.setArguments(bundle);
        return trimVideoFragment;
    }

    /**
     * Fast mode keeps the source size: the spinner goes back to its first entry without animation
     * and is disabled, and useDefaultResolution makes the command skip the scale filter.
     */
    private void selectFastMode() {
        previewResolutionText.setTextColor(getResources().getColor(R.color.white_80pc));
        dropdownIcon.setImageResource(R.drawable.iv_drop_not_select);
        resolutionSpinner.setSelection(0, false);
        previewResolutionText.setText(videoWidth + "x" + videoHeight);
        fastRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        slowRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        useDefaultResolution = true;
        resolutionSpinner.setEnabled(false);
    }

    /**
     * Slow mode enables the spinner; the picked size only takes effect at save, through scaleSize
     * in the scale filter.
     */
    private void selectSlowMode() {
        useDefaultResolution = false;
        resolutionSpinner.setEnabled(true);
        slowRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        fastRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        previewResolutionText.setTextColor(getResources().getColor(R.color.white));
        dropdownIcon.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
    }

    /**
     * In the trim and GIF tabs play is refused when the selection is under 1000 ms; the music tab
     * always toggles.
     */
    private void onPlayClick() {
        if (trimMode == MODE_TRIM || trimMode == MODE_GIF) {
            int leftOffset = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength());
            int rightOffset = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength());

            int selectionLength = rightOffset - leftOffset;
            if (selectionLength < 1000) {
                Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (videoPlayer != null) {
            videoPlayer.togglePlayPause();
        }
    }

    /**
     * The music tab rewinds to 0 while the other tabs go to the timeline's left edge; in both
     * cases a pause is posted 100 ms later, so the preview ends paused and the play button is
     * shown.
     */
    private void onTabTrimMode(int mode) {
        trimMode = mode;
        if (videoPlayer != null) {
            if (mode == MODE_MUSIC) {
                videoPlayer.seekTo(0);
            } else {
                videoPlayer.seekTo(Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength()));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }
            }, 100);
        }
        startTimeText.setText(MediaUtils.formatTime(0));
        seekBar.setProgress(0);
        showPlayButtonAnimated();
    }

    /**
     * Restores the source size from resolutionText, undoing an earlier spinner pick.
     */
    private void parseResolution() {
        String[] split = resolutionText.split("x");
        videoWidth = Integer.parseInt(split[0]);
        videoHeight = Integer.parseInt(split[1]);
    }

    /**
     * setListener(null) drops the hide listener left by hidePlayButton; a ViewPropertyAnimator
     * keeps its listener, so without this the fade-in would end by setting the button GONE.
     * playButtonShown true marks the button as shown, and the queued hide is cancelled so it stays
     * visible.
     */
    private void showPlayButtonAnimated() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        playButtonShown = true;

        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);

        playButton.animate()
                .alpha(1f)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Checks the selection before asking for a name: trimming needs at least 1000 ms, a GIF
     * between 1000 and 20500 ms, e.g. a 25000 ms GIF selection toasts and stops. The trim tab
     * opens the resolution dialog; the GIF and music tabs open RenameFileDialog, whose
     * onNameEntered leads to saveFile. Every path returns true.
     */
    private boolean startSave() {
        if (selectedTab == TAB_GIF_SCALE || selectedTab == TAB_TRIM_SCALE) {
            int leftOffset = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength());
            int rightOffset = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength());
            int selectionLength = rightOffset - leftOffset;
            if (selectedTab == TAB_TRIM_SCALE) {
                if (selectionLength < 1000) {
                    Toaster.makeText(getContext(), getString(R.string.time_video_failed), Toaster.DEFAULT_DURATION,
                            2).show();
                    return true;
                }
            } else {
                if (selectionLength < 1000) {
                    Toaster.makeText(getContext(), getString(R.string.time_video_failed), Toaster.DEFAULT_DURATION,
                            2).show();
                    return true;
                } else if (selectionLength > 20500) {
                    Toaster.makeText(getContext(), getString(R.string.not_convert_to_gif), Toaster.DEFAULT_DURATION,
                            2).show();
                    return true;
                }
            }
        }
        if (selectedTab == TAB_TRIM_SCALE) {
            showSaveDialog();
        } else if (selectedTab == TAB_GIF_SCALE) {
            String outputFileName = "GIF_" + dateFormat.format(System.currentTimeMillis());
            fileNameDialog = new RenameFileDialog(getContext(), this, outputFileName, getString(R.string.save));
            fileNameDialog.createDialog();
        } else if (selectedTab == TAB_MUSIC_SCALE) {
            String outputFileName = "VA_" + dateFormat.format(System.currentTimeMillis());
            fileNameDialog = new RenameFileDialog(getContext(), this, outputFileName, getString(R.string.save));
            fileNameDialog.createDialog();
        }
        pausePlayback();
        return true;
    }

    private void openMusicPicker() {
        // Makes the music restart from 0 the next time the video starts after returning from the
        // picker.
        atStart = true;
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        replaceWithAnimation(new MusicChooserFragment(), stopped);
        ((MainActivity) requireActivity()).showInterstitial(false);
    }

    /**
     * Cancels FFmpeg, deletes the file at outputDir and closes the progress dialog if one was
     * shown.
     */
    private void cancelConvert() {
        FFmpeg.cancel();
        if (outputDir != null) {
            new File(outputDir).delete();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the output path, converts the selection to whole seconds, refuses an existing file
     * and starts ConvertService; the service does the conversion, so nothing here waits for it.
     */
    private void saveFile(String name) {
        outputDir = SettingsManager.getInstance().get("local_save_file", String.class, "");

        // An empty saved folder or scoped storage both fall back to the app's video output folder.
        if (TextUtils.isEmpty(outputDir) || StorageUtils.isScopedStorage()) {
            outputDir = StorageUtils.getVideoOutputDirectory(requireContext());
        }
        if (!new File(outputDir).exists()) {
            new File(outputDir).mkdirs();
        }
        if (StorageUtils.isScopedStorage()) {
            tempOutputPath = StorageUtils.getTempOutputDirectory(requireContext());
        }
        int startInt = 0, endInt = 0;
        if (selectedTab == TAB_TRIM_SCALE || selectedTab == TAB_GIF_SCALE) {
            // Seconds are rounded separately: left 0.1 and right 0.6 of 12345 ms give
            // round(1.2345) = 1 and round(7.407) = 7, so outputDurationSec is 6. The music tab
            // skips this, leaving both at 0 and the duration unchanged.
            startInt = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000);
            endInt = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength() / 1000);
            outputDurationSec = endInt - startInt;

            if (outputDurationSec < 1) {
                Toaster.makeText(getContext(), getString(R.string.time_video_failed), Toaster.DEFAULT_DURATION,
                        0).show();
                return;
            }
        }

        if (selectedTab == TAB_TRIM_SCALE || selectedTab == TAB_MUSIC_SCALE) {
            if (!outputDir.endsWith(File.separator)) {
                outputDir += File.separator;
            }

            // Trim and music outputs keep the source file's extension; GIF output uses ".gif".
            outputDir += name + MediaUtils.getExtension(videoModel.getPath());
            if (StorageUtils.isScopedStorage()) {
                tempOutputPath = tempOutputPath + File.separator + name + MediaUtils.getExtension(videoModel.getPath());
            }
        } else {
            if (!outputDir.endsWith(File.separator)) {
                outputDir += File.separator;
            }

            outputDir += name + ".gif";
            if (StorageUtils.isScopedStorage()) {
                tempOutputPath = tempOutputPath + File.separator + name + ".gif";
            }
        }
        boolean canTrim = true;

        // Only the final path in outputDir is checked; an existing file stops the save with a
        // toast instead of overwriting it.
        if (new File(outputDir).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            canTrim = false;
        }

        if (canTrim) {
            String[] complexCommand;
            if (StorageUtils.isScopedStorage()) {
                complexCommand = buildFfmpegCommand(tempOutputPath, startInt, endInt);
            } else {
                complexCommand = buildFfmpegCommand(outputDir, startInt, endInt);
            }

            // Same numbering as the tabs: 0 trim, 1 GIF, 2 music.
            int type;
            if (selectedTab == TAB_TRIM_SCALE) {
                type = 0;
            } else if (selectedTab == TAB_GIF_SCALE) {
                type = 1;
            } else {
                type = 2;
            }

            Intent intent = new Intent(getContext(), ConvertService.class);
            intent.setAction("action_convert");
            intent.putExtra("extra_command_execute", complexCommand);
            intent.putExtra("extra_video_path", videoModel.getPath());
            intent.putExtra("extra_video_title", name);
            intent.putExtra("extra_new_video_path", outputDir);
            // The model's duration is parsed as a long here, so a non-numeric value throws
            // NumberFormatException before the service starts.
            intent.putExtra("extra_duration", Long.parseLong(videoModel.getDuration()));
            intent.putExtra("extra_type_convert", type);
            intent.putExtra("extra_music_path", musicPath);
            intent.putExtra("extra_duration_destination_file", outputDurationSec);
            if (StorageUtils.isScopedStorage()) {
                intent.putExtra("extra_temp_output_path", tempOutputPath);
            }
            requireContext().startService(intent);
        }
    }

    /**
     * Each opening resets useDefaultResolution and scaleSize and reparses the source size, so a
     * pick from an earlier dialog does not carry over. ResolutionHelper returns space-separated
     * "WxH" entries; picking "854x480" sets width 854, height 480 and scaleSize "854:480". The
     * default name is "VC_" plus a timestamp, fully selected so typing replaces it.
     */
    private void showSaveDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_save, null);
        this.dialogBuilder = new AlertDialog.Builder(this.getContext());
        this.dialogBuilder.setView(view);
        this.saveDialog = this.dialogBuilder.create();

        useDefaultResolution = true;
        scaleSize = null;
        fileNameEdit = (EditText) view.findViewById(R.id.edt_file_name);
        fastRadio = (ImageView) view.findViewById(R.id.iv_fast);
        slowRadio = (ImageView) view.findViewById(R.id.iv_slow);
        resolutionSpinner = (Spinner) view.findViewById(R.id.spinner);
        fastLabel = view.findViewById(R.id.tv_fast);
        fastLabel.setText(getContext().getString(R.string.fast) + "(" + getContext().getString(R.string.recommend) + ")");
        previewResolutionText = view.findViewById(R.id.tv_preview_resolution);
        dropdownIcon = view.findViewById(R.id.iv_dropdown);
        parseResolution();
        previewResolutionText.setText(videoWidth + "x" + videoHeight);
        previewResolutionText.setTextColor(getResources().getColor(R.color.white_80pc));
        String resolution = ResolutionHelper.getResolutions(videoHeight, videoWidth, is3gp);
        String[] resolutions = resolution.split(" ");
        this.resolutionAdapter = new SpinnerAdapter<>(this.getContext(), R.layout.item_spinner, resolutions);
        this.resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.resolutionSpinner.setEnabled(false);
        this.resolutionSpinner.setAdapter(this.resolutionAdapter);
        this.resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] widthHeight = resolutions[position].split("x");
                TrimVideoFragment.this.videoWidth = Integer.parseInt(widthHeight[0]);
                TrimVideoFragment.this.videoHeight = Integer.parseInt(widthHeight[1]);
                TrimVideoFragment.this.scaleSize = widthHeight[0] + ":" + widthHeight[1];
                previewResolutionText.setText(widthHeight[0] + "x" + widthHeight[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        TextView show = view.findViewById(R.id.tv_show1);
        show.setText(getString(R.string.stronger_video) + " " + getString(R.string.slower_convert));
        view.findViewById(R.id.view_fast_convert).setOnClickListener(view1 -> onFastConvertClick(view1));
        view.findViewById(R.id.view_slow_convert).setOnClickListener(view12 -> onSlowConvertClick(view12));
        view.findViewById(R.id.tv_cancel).setOnClickListener(view13 -> onSaveCancelClick(view13));
        view.findViewById(R.id.tv_ok).setOnClickListener(view14 -> onSaveOkClick(view14));

        fileNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        fileNameEdit.setText("VC_" + dateFormat.format(System.currentTimeMillis()));
        fileNameEdit.setTextColor(Color.WHITE);
        fileNameEdit.setSelection(fileNameEdit.getText().length());
        fileNameEdit.selectAll();
        this.saveDialog.show();
    }

    private void runFfmpeg(String[] complexCommand) {
        executeFfmpeg((returnCode, output) -> onConvertFinished(returnCode, output), complexCommand);
    }

    /**
     * THREAD_POOL_EXECUTOR lets this command run alongside other AsyncTasks instead of queueing on
     * the default serial executor.
     */
    public static void executeFfmpeg(ExecuteCallback callback, String[] complexCommand) {
        FfmpegAsyncTask task = new FfmpegAsyncTask(complexCommand, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Each command puts "-ss" before "-i", so FFmpeg seeks the input before decoding; "-t" is the
     * whole-second length from saveFile. Trim copies streams when it can, re-encodes at source
     * size for VP9 or silent sources, and scales with the slow option. GIF output is 480 px wide
     * with height following the aspect ratio ("-1") at 10 frames a second, e.g. a 5 s clip gives
     * about 50 frames.
     */
    private String[] buildFfmpegCommand(String outputPath, int startInt, int endInt) {
        String[] complexCommand;

        if (selectedTab == TAB_TRIM_SCALE) {
            if (useDefaultResolution) {
                // Stream copy is skipped for VP9 and silent sources
                if (isVp9 || silentVideo) {
                    complexCommand = new String[]{
                            "-ss", "" + startInt,
                            "-i", videoModel.getPath(),
                            "-t", String.valueOf(outputDurationSec),
                            outputPath
                    };
                } else {
                    // "-c copy" writes the streams without re-encoding, which is why this is the
                    // fast option.
                    complexCommand = new String[]{
                            "-ss", "" + startInt,
                            "-i", videoModel.getPath(),
                            "-t", String.valueOf(outputDurationSec),
                            "-c", "copy",
                            outputPath
                    };
                }
            } else {
                if (scaleSize == null) {
                    scaleSize = videoWidth + ":" + videoHeight;
                }

                complexCommand = new String[]{
                        "-ss", "" + startInt,
                        "-i", videoModel.getPath(),
                        "-t", String.valueOf(outputDurationSec),
                        "-async", "-1",
                        "-vf", "scale=" + scaleSize,
                        "-max_muxing_queue_size", "1024",
                        outputPath
                };
            }
        } else if (selectedTab == TAB_GIF_SCALE) {
            complexCommand = new String[]{
                    "-ss", "" + startInt,
                    "-t", "" + outputDurationSec,
                    "-y",
                    "-i", videoModel.getPath(),
                    "-vf", "scale=480:-1",
                    "-r", "10",
                    outputPath
            };
        } else {
            String codec;
            // Any path containing ".avi" anywhere gets mp3 audio; all others get aac.
            if (videoModel.getPath().contains(".avi")) {
                codec = "mp3";
            } else {
                codec = "aac";
            }
            // The music track is looped until the video ends
            if (silentVideo) {
                // "-stream_loop -1" applies to the music input that follows it and "-shortest"
                // ends the output with the video; the music volume filter is the only audio
                // processing here.
                complexCommand = new String[]{
                        "-i", videoModel.getPath(),
                        "-stream_loop", "-1",
                        "-i", musicPath,
                        "-filter:a", "volume=" + musicVolume,
                        "-c:v", "copy",
                        "-c:a", codec,
                        "-shortest", outputPath
                };
            } else {
                // Both tracks are scaled and mixed, e.g. volumes 0.5 and 1.0 give
                // "[0:a]volume=0.5[a0];[1:a]volume=1.0[a1];[a0][a1]amix=inputs=2[a]"; the video
                // stream is copied and the mix mapped as the only audio.
                complexCommand = new String[]{
                        "-i", videoModel.getPath(),
                        "-stream_loop", "-1",
                        "-i", musicPath,
                        "-filter_complex",
                        "[0:a]volume=" + videoVolume + "[a0];" +
                                "[1:a]volume=" + musicVolume + "[a1];" +
                                "[a0][a1]amix=inputs=2[a]",
                        "-map", "0:v",
                        "-map", "[a]",
                        "-c:v", "copy",
                        "-c:a", codec,
                        "-shortest", outputPath
                };
            }
        }
        return complexCommand;
    }

    /**
     * Keeps at most one pending hide: earlier ones are removed before a new one is posted for 2000
     * ms.
     */
    private void scheduleHidePlayButton() {
        if (delayHandler == null) {
            delayHandler = new Handler();
        } else {
            delayHandler.removeCallbacksAndMessages(null);
        }
        delayHandler.postDelayed(() -> hidePlayButton(), 2000);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        // The Cancel button runs cancelConvert, which stops FFmpeg and deletes the partial output.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                (dialog, which) -> onConvertCancel(dialog, which));
        progressDialog.show();
    }

    /**
     * Releases any earlier player, then prepares a new one on musicPath synchronously on the
     * calling thread. Failures are only printed, and musicPrepared stays false until onPrepared
     * sets it, so later music calls do nothing on an unprepared player.
     */
    private void prepareMusicPlayer() {
        musicPrepared = false;
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(musicPath);
            musicPlayer.prepare();
            musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.log(" onError mediaplayer");
                    return false;
                }
            });
            musicPlayer.setOnPreparedListener(this);
            musicPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_pause_video");
        intentFilter.addAction("choose_music");
        // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the
        // receiver is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(actionReceiver, intentFilter);
        }
    }

    /**
     * Loads the model's file with autoplay off; the callback mirrors video state onto the music
     * player in the music tab and drives the play button in all tabs.
     */
    private void initVideoPlayer() {
        videoUri = Uri.fromFile(new File(videoModel.getPath()));
        videoPlayer = (BetterVideoPlayer) findView(R.id.bvp);
        videoPlayer.setAutoPlay(false);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.setSource(videoUri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        videoPlayer.setCallback(new BetterVideoCallback() {

            @Override
            public void onBuffering(int percent) {
                Logger.log("Buffering " + percent);
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger.log("betterVideoplayer Paused");
                // Only the music tab pauses the music with the video; in the other tabs the music
                // player is left alone.
                if (trimMode == MODE_MUSIC) {
                    if (musicPlayer == null) {
                        return;
                    }
                    try {
                        if (musicPrepared && musicPlayer.isPlaying()) {
                            musicPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                Logger.log("Prepared");
            }

            @Override
            public void onProgress(int position, BetterVideoPlayer player) {
                // Setting progress from code calls onProgressChanged with fromUser false, so these
                // updates never seek the video or music back.
                if (trimMode == MODE_MUSIC) {
                    seekBar.setMax(videoPlayer.getDuration());
                    seekBar.setProgress(videoPlayer.getCurrentPosition());
                    endTimeText.setText(MediaUtils.formatTime(videoPlayer.getDuration()));
                    startTimeText.setText(MediaUtils.formatTime(position));
                    seekBar.setProgress(position);
                }
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger.log("Preparing");
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
            }

            @Override
            public void onStopped(BetterVideoPlayer player) {
                Logger.log(" Stop video ");
                if (musicPlayer == null) {
                    return;
                }
                try {
                    musicPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // While playing the button fades out after 2 s; when paused it is shown again at
                // once.
                playButton.setImageResource(isPlaying ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (isPlaying) {
                    scheduleHidePlayButton();
                } else {
                    showPlayButtonAnimated();
                }
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                Logger.log("Errorxxx " + e.getMessage());
                Toaster.makeText(getContext(), getString(R.string.not_support_this_file), Toaster.DEFAULT_DURATION,
                        3).show();
                // Unplayable sources close the screen after the toast.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // atStart makes the next onStarted call rewind the music to 0 before it starts.
                atStart = true;
                Log.e("xxx complete", "compadfafasdf " + "11111111111");
                // In the music tab the music is rewound and paused 100 ms later through
                // pauseMusic, so both tracks are ready to restart together.
                if (trimMode == MODE_MUSIC) {
                    atStart = true;
                    playButton.setImageResource(R.drawable.ic_play_video);
                    showPlayButtonAnimated();
                    if (musicPlayer == null) {
                        return;
                    }
                    try {
                        musicPlayer.seekTo(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pauseMusic();
                            }
                        }, 100);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    playButton.setImageResource(R.drawable.ic_play_video);
                    showPlayButtonAnimated();
                }
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                // The music tab applies the chosen video volume and starts the music with the
                // video, rewinding first when atStart is set; the other tabs always play at full
                // volume.
                if (trimMode == MODE_MUSIC) {
                    if (player.isPrepared()) {
                        player.setVolume(videoVolume, videoVolume);
                    }
                    if (musicPlayer == null) {
                        atStart = false;
                        return;
                    }
                    try {
                        if (musicPrepared) {
                            if (atStart) {
                                musicPlayer.seekTo(0);
                            }
                            if (!musicPlayer.isPlaying()) {
                                musicPlayer.start();
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    player.setVolume(1f, 1f);
                }
                atStart = false;
            }

            private void pauseMusic() {
                musicPlayer.pause();
            }
        });
        // The progress callback feeds onVideoProgress, which keeps the trim and GIF preview inside
        // the selection.
        videoPlayer.setProgressCallback((position, duration) -> onVideoProgress(position, duration));
    }

    private void initTimeline() {
        timelineView.clearFrames();
        timelineView.setVideoPath(videoModel.getPath());
        timelineView.setOnProgressChangeListener((fromUser, leftProgressMs, rightProgressMs) -> onTimelineChanged(fromUser, leftProgressMs, rightProgressMs));
        // A zero or negative length means the frames could not be read; the broadcast asks the
        // editor screen to go back.
        if (action == 0 && timelineView.getVideoLength() <= 0) {
            Logger.log("xxxxxxxxxxxxxxxaaaaaaaaaa");
            Toaster.makeText(getContext(), getString(R.string.not_support_this_file), Toaster.DEFAULT_DURATION,
                    0).show();
            getContext().sendBroadcast(new Intent("action_back_video_editor"));
        }
    }

    public boolean isDefaultResolution() {
        return useDefaultResolution;
    }

    @Override
    public void initToolbar() {
        super.initToolbar();

        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(view -> onBackClick(view));
    }

    @Override
    public void setupViews() {
        // The banner loads before the rest of the views are set up.
        FrameLayout flAdBanner = (FrameLayout) findView(R.id.fl_ad_banner);
        AdBannerLoader.with(getActivity(), flAdBanner)
                .setAdUnitId(getString(R.string.admod_banner_id)).load();

        // Order matters: initViews fills the arguments and views that initVideoPlayer,
        // initTimeline and initTabs use.
        initViews();
        initVideoPlayer();
        initTimeline();
        registerActionReceiver();
        initTabs();
    }

    /**
     * Only a playing video is paused and the button shown; a paused video is left as it is.
     * Exceptions are caught because this also runs from onPause and broadcasts, when the player
     * may be in an unusable state.
     */
    public void pausePlayback() {
        try {
            if (videoPlayer != null) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    showPlayButtonAnimated();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RenameFileDialog cancel callback; does nothing if no name dialog was ever created.
     */
    @Override
    public void onCancel() {
        if (fileNameDialog == null) {
            return;
        }

        fileNameDialog.dismiss();
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    /**
     * Opens the name dialog with a "VA_" timestamp name; the entered name reaches saveFile through
     * onNameEntered with selectedTab still on the music tab.
     */
    public void saveMusicVideo() {
        pausePlayback();
        String outputFileName = "VA_" + dateFormat.format(System.currentTimeMillis());
        fileNameDialog = new RenameFileDialog(getContext(), this, outputFileName, getString(R.string.save));
        fileNameDialog.createDialog();
    }

    @Override
    public void onInvalidName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toaster.DEFAULT_DURATION
                , 3).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                onPlayClick();
                break;
            // A tap while playing either reschedules the hide of a visible button or shows it and
            // schedules a new hide; when paused it only shows a hidden button.
            case R.id.view_control:
                if (isVideoPlaying()) {
                    if (isPlayButtonShown() && !atStart) {
                        Logger.log("xxxDDDDDDDDD 11111");
                        scheduleHidePlayButton();
                    } else {
                        Logger.log("xxxDDDDDDDDD 22222");
                        showPlayButtonAnimated();
                        scheduleHidePlayButton();
                    }
                } else {
                    Logger.log("xxxDDDDDDDDD 33333");
                    if (isPlayButtonShown()) {
                        return;
                    }
                    Logger.log("xxxDDDDDDDDD 44444");
                    showPlayButtonAnimated();
                }
                break;
            case R.id.view_choose_music:
                openMusicPicker();
                break;
        }
    }

    /**
     * Music player completion, not the video's: restarting from 0 makes the music loop for as long
     * as the video keeps playing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            mp.seekTo(0);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Restores the resize input mode replaced by SOFT_INPUT_ADJUST_NOTHING in initViews and
        // for the "choose_music" spinner.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            getContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.reset();
            videoPlayer.release();
            videoPlayer = null;
        }

        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDialogDismiss() {

    }

    @Override
    public void onDialogReset() {

    }

    @Override
    public void onDialogHide() {

    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Starts the music and the video together once the music is ready, unless the fragment is
     * stopped.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (stopped) {
            return;
        }

        try {
            musicPrepared = true;
            mp.start();
            mp.setVolume(musicVolume, musicVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            // Progress 75 gives a volume of 0.75, which is applied to the video player at once if
            // it exists.
            case R.id.seekbar_volume:
                videoVolume = volumeSeekBar.getProgress() / 100f;
                videoPercentText.setText(volumeSeekBar.getProgress() + "%");

                if (videoPlayer == null) {
                    return;
                }

                try {
                    videoPlayer.setVolume(videoVolume, videoVolume);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seekbar_music:
                musicVolume = musicSeekBar.getProgress() / 100f;
                musicPercentText.setText(musicSeekBar.getProgress() + "%");

                if (musicPlayer == null) {
                    return;
                }

                musicPlayer.setVolume(musicVolume, musicVolume);
                break;
            case R.id.seekBar:
                if (fromUser) {
                    if (videoPlayer != null) {
                        // The video is sent 1000 ms before the thumb unless getProgress() is below
                        // progress minus 1000, e.g. a thumb at 5000 with getProgress() at 5000
                        // seeks to 4000.
                        videoPlayer.seekTo(seekBar.getProgress() < progress - 1000 ? progress : progress - 1000);
                    }
                }
                if (trimMode == MODE_MUSIC && fromUser) {
                    if (musicPlayer == null) {
                        return;
                    }
                    Logger.log("xxx position " + progress);
                    try {
                        // Modulo wraps the video position into the looping music, e.g. 95000 ms
                        // over a 30000 ms track seeks to 5000; a zero music duration throws
                        // ArithmeticException, which the catch swallows.
                        if (musicPrepared && musicPlayer != null) {
                            // The music loops, so wrap the position into its length
                            musicPlayer.seekTo(seekBar.getProgress() % musicPlayer.getDuration());

                            if (videoPlayer.isPlaying()) {
                                if (!musicPlayer.isPlaying()) {
                                    musicPlayer.start();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so onPrepared may start playback again.
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set before pausing so an onPrepared that arrives while stopped does not restart
        // playback.
        stopped = true;
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * RenameFileDialog's confirm callback for the GIF and music saves; saveFile uses selectedTab
     * to choose the output type.
     */
    @Override
    public void onNameEntered(String name, String path) {
        saveFile(name);
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    public void initTabs() {
        TrimPagerAdapter pagerAdapter = new TrimPagerAdapter(getChildFragmentManager());
        final CustomViewPager pager = (CustomViewPager) findView(R.id.viewPager);
        // The pager only supplies the tab entries; it stays hidden and swipe paging is disabled,
        // so tabs change only by tapping.
        pager.setVisibility(View.GONE);
        pager.setAdapter(pagerAdapter);
        pager.setPagingEnabled(false);
        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);

        // Icons are set on tabs 0 to 2, so the adapter must supply at least three pages or
        // getTabAt returns null.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_cut);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_gift);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_msic);
        pager.setOffscreenPageLimit(2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // onTabTrimMode runs first so playback is rewound and paused before the panels
                // switch.
                onTabTrimMode(tab.getPosition());
                if (tab.getPosition() == TAB_MUSIC_SCALE) {
                    selectedTab = tab.getPosition();
                    pager.setVisibility(View.INVISIBLE);
                    timelineView.setVisibility(View.GONE);
                    musicPanel.setVisibility(View.VISIBLE);
                    controlPanel.setVisibility(View.VISIBLE);
                    trimButton.setVisibility(View.GONE);
                    // The menu is cleared before inflating so reselecting the music tab does not
                    // stack save items.
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.add_music));
                    getToolbar().inflateMenu(R.menu.menu_save);
                    getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> {
                        // Saving needs both a player and chosen music; without music a toast tells
                        // the user to add some first.
                        if (videoPlayer != null && musicPath != null) {
                            videoPlayer.pause();
                            saveMusicVideo();
                            return false;
                        }
                        Toaster.makeText(getContext(), getString(R.string.you_not_add_music), Toaster.DEFAULT_DURATION,
                                0).show();
                        return true;
                    });
                } else {
                    if (tab.getPosition() == TAB_TRIM_SCALE) {
                        selectedTab = tab.getPosition();
                        trimButton.setText(getString(R.string.trim_video));
                    } else {
                        Logger.log("xxx index GIF" + tab.getPosition());
                        selectedTab = tab.getPosition();
                        trimButton.setText(getString(R.string.convert_to_gif));
                    }
                    trimButton.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.INVISIBLE);
                    timelineView.setVisibility(View.VISIBLE);
                    musicPanel.setVisibility(View.GONE);
                    controlPanel.setVisibility(View.GONE);
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.video_editor));

                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                    // Rewinds and pauses the music when leaving the music tab, so it does not keep
                    // playing under the trim or GIF preview.
                    try {
                        if (musicPlayer != null && musicPlayer.isPlaying()) {
                            musicPlayer.seekTo(0);
                            musicPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * RenameFileDialog callback for an empty name; the dialog stays open and only a toast is
     * shown.
     */
    @Override
    public void onEmptyName() {
        Toaster.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toaster.DEFAULT_DURATION, 3).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trim_video;
    }
}
