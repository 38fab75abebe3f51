/*
 * Plays one audio file, taken from the fragment arguments, in a dialog with a seek bar, elapsed
 * and total time, and a play/pause button. State lives in player and isPlaying: a null player
 * means nothing is loaded. togglePlayback chooses between creating a player, resuming it and
 * pausing it. While a player exists, progressUpdater reposts itself on the handler every 500 ms to
 * move the bar and time label. stopPlayback releases the player on completion or destroy; playback
 * is first requested when the dialog is created.
 */
package app.audio.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.MessageBox;
import com.editor.video.videomaker.std.R;
import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;

public class PlaybackDialog extends DialogFragment {
    private static final String TAG = "PlaybackFragment";

    /**
     * Argument key under which newInstance stores the parcelable model that onCreate reads back.
     */
    public static final String ARG_RECORDING_ITEM = "recording_item";

    private MusicModel musicModel;

    /**
     * Bound to the looper of the thread that creates the dialog; all progress updates run there.
     */
    private Handler handler = new Handler();

    //Media Player
    private MediaPlayer player = null;

    //UI Elements
    private SeekBar seekBar = null;
    private FloatingActionButton playButton = null;
    private TextView currentTimeText = null;

    private TextView fileNameText = null;
    private TextView lengthText = null;

    private CardView cardView;

    /**
     * Set when playback is started or resumed; cleared on a real pause, on stop and on a load
     * failure.
     */
    private boolean isPlaying = false;

    /**
     * Each run calls updateProgress, which posts this same runnable again, so the loop continues
     * until player is null or its callbacks are removed.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * The bar's max is the duration in milliseconds, so the position maps straight onto it: at
     * 90000 ms of a 180000 ms track the thumb sits in the middle.
     */
    private void updateProgress() {
        if (player != null) {
            int millis = player.getCurrentPosition();
            seekBar.setProgress(millis);

            currentTimeText.setText(MediaUtils.formatTime(player.getCurrentPosition()));

            scheduleProgressUpdate();
        }
    }

    private void onPlayClicked(View view) {
        // Passes the current flag: false starts or resumes, true pauses.
        togglePlayback(isPlaying);
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        player.start();
    }

    /**
     * Three cases. Not playing and no player creates a new one; not playing with an existing
     * player resumes it; playing pauses.
     */
    private void togglePlayback(boolean isPlaying) {
        if (!isPlaying) {
            if (player == null) {
                startNewPlayback();
            } else{
                resumePlayback();
            }
        } else {
           pausePlayback();
        }
    }

    /**
     * The icon changes and the update loop stops even if the player is not actually playing;
     * isPlaying is cleared only when a pause really happens.
     */
    private void pausePlayback() {
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        handler.removeCallbacks(progressUpdater);

        if (player != null && player.isPlaying()) {
            player.pause();
            isPlaying = false;
        }
    }

    /**
     * Builds a player positioned at the dragged value without starting it; this is used when the
     * user drags before anything is loaded. On a load error the player is released and left null.
     */
    private void preparePlayerAt(int progress) {
        player = new MediaPlayer();
        try {
            player.setDataSource(musicModel.getPath());
            player.prepare();
            seekBar.setMax(player.getDuration());
            player.seekTo(progress);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();

                    ((MainActivity) getActivity()).showInterstitial(true);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            player.release();
            player = null;
        }
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void resumePlayback() {
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);

        // Removing first keeps a single update chain; posting without it would run two loops and
        // double the refresh rate.
        handler.removeCallbacks(progressUpdater);

        if (player != null) {
            player.start();
        }

        isPlaying = true;
        scheduleProgressUpdate();
    }

    private void startNewPlayback() {
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        try {
            // isPlaying is set before loading, so a failure below must reset it along with the
            // icon.
            isPlaying = true;
            player = new MediaPlayer();
            player.setDataSource(musicModel.getPath());
            // prepare is synchronous, so the duration is known right after it and can size the
            // seek bar.
            player.prepare();
            seekBar.setMax(player.getDuration());
            player.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();

                    ((MainActivity) getActivity()).showInterstitial(true);
                }
            });
        } catch (IOException e) {
            // On an unreadable file the player is dropped and a toast is shown. The update below
            // is still posted, but updateProgress does nothing while player is null.
            Log.e(TAG, "prepare() failed");
            player.release();
            player = null;
            isPlaying = false;
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            MessageBox.Toaster.makeText(getActivity(), getString(R.string.can_not_play_this_file), MessageBox.Toaster.DEFAULT_DURATION, 3).show();
        }
        scheduleProgressUpdate();
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Also runs with no player loaded, for example from onDestroy after a completion; the UI is
     * reset either way.
     */
    private void stopPlayback() {
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        handler.removeCallbacks(progressUpdater);

        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }

        // Leaves the bar full and the elapsed label equal to the total length, so a finished track
        // reads as complete.
        seekBar.setProgress(seekBar.getMax());

        isPlaying = false;
        currentTimeText.setText(lengthText.getText());
        seekBar.setProgress(seekBar.getMax());


        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Refreshes every 500 ms.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Inflates the layout into a new AlertDialog that is returned. The dialog from super is used
     * only to request no title. All view lookups must finish before the togglePlayback call at the
     * end, which touches the play button and seek bar.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_media_playback, null);

        /**
         * Set Views
         */
        fileNameText = view.findViewById(R.id.file_name_text_view);
        lengthText = view.findViewById(R.id.file_length_text_view);
        currentTimeText = view.findViewById(R.id.current_progress_text_view);
        cardView = view.findViewById(R.id.card_view);

        cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

        seekBar = view.findViewById(R.id.seekbar);
        LightingColorFilter lightingColorFilter = new LightingColorFilter(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        seekBar.getProgressDrawable().setColorFilter(lightingColorFilter);
        seekBar.getThumb().setColorFilter(lightingColorFilter);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag seeks the loaded player and restarts the chain, so the next tick
                // comes 500 ms after the jump. A drag with no player loads one at that position.
                // Changes made by updateProgress have fromUser false and are ignored here.
                if (player != null && fromUser) {
                    player.seekTo(progress);
                    handler.removeCallbacks(progressUpdater);
                    currentTimeText.setText(MediaUtils.formatTime(player.getCurrentPosition()));
                    scheduleProgressUpdate();
                } else if (player == null && fromUser) {
                    preparePlayerAt(progress);
                    scheduleProgressUpdate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops automatic updates during a drag so the loop does not pull the thumb back.
                if (player != null) {
                    handler.removeCallbacks(progressUpdater);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Does a final seek to the release point, then restarts updates.
                if (player != null) {
                    handler.removeCallbacks(progressUpdater);
                    player.seekTo(seekBar.getProgress());
                    currentTimeText.setText(MediaUtils.formatTime(player.getCurrentPosition()));
                    scheduleProgressUpdate();
                }
            }
        });

        //play button
        playButton = view.findViewById(R.id.fab_play);

        playButton.setOnClickListener(this::onPlayClicked);


        /**
         * Set the name of the file, and the length
         */
        fileNameText.setText(musicModel.getName());
        // The total length comes from the model's stored duration, not from the player.
        lengthText.setText(MediaUtils.formatTime(musicModel.getDuration()));

        builder.setView(view);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // isPlaying is false on first creation, so this starts a new playback straight away.
        togglePlayback(isPlaying);
        return builder.create();
    }

    /**
     * Wraps the model in the arguments of a fresh dialog; it is called on an existing instance and
     * returns a different one.
     */
    public PlaybackDialog newInstance(MusicModel musicModel) {
        PlaybackDialog f = new PlaybackDialog();
        Bundle b = new Bundle();
        b.putParcelable(ARG_RECORDING_ITEM, musicModel);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model must have been stored through newInstance, since every control reads from it.
        musicModel = getArguments().getParcelable(ARG_RECORDING_ITEM);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and stops updates when the dialog is destroyed.
        stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the dialog leaves the foreground; playback resumes only through the play
        // button.
        pausePlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog is shown, so its window exists here.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //disable buttons from dialog
        AlertDialog alertDialog = (AlertDialog) getDialog();
        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
        alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
        alertDialog.getButton(Dialog.BUTTON_NEUTRAL).setEnabled(false);
    }
}
