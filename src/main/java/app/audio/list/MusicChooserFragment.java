/*
 * Lets the user pick a device audio track, preview it, mark a start and end with a range seek bar,
 * and send a trim command for that span. A background task loads every track into allMusic and
 * copies it into musicItems, which the list shows and the search box replaces with filtered
 * results. Row taps, the play button and next/previous all go through selectMusic, which pauses or
 * resumes the current player, or, when idle, builds a new MediaPlayer and resets the range to the
 * whole track. The toolbar's done item converts the range to whole seconds, builds the argument
 * list in cutMusic, pops this fragment and broadcasts the arguments with the output path.
 */
package app.audio.list;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.MessageBox.Toaster;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import com.editor.video.videomaker.std.R;

import app.media.adapter.MusicPickerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicChooserFragment extends BaseFragment implements MusicPickerAdapter.ItemClickListener, View.OnClickListener {
    public static String sharedPath;
    private MusicPickerAdapter musicAdapter;
    private RecyclerView musicList;
    private ProgressBar progressBar;
    private SearchView searchView;
    private List<MusicModel> musicItems = new ArrayList<>();
    /**
     * Whole-second values taken from the seek bar's millisecond selection by integer division when
     * the user confirms.
     */
    int cutDuration = 0;
    int startSeconds = 0;
    int endSeconds = 0;
    private MediaPlayer mediaPlayer = null;
    private MusicModel selectedMusic;
    /**
     * Position in musicItems of the current track; next and previous look it up again from
     * selectedPath because filtering can move tracks to new positions.
     */
    private int currentIndex = 0;
    private String selectedPath;
    /**
     * Its values are milliseconds: the range runs from 0 to the track's duration, seekTo is given
     * them directly, and every seconds check divides them by 1000.
     */
    private RangeSeekBar<Integer> rangeSeekBar;
    private TextView songNameText;
    private ImageView nextButton;
    private ImageView previousButton;
    /**
     * Created on first playback and used for the once-a-second end-of-range check; onDestroy
     * clears all its callbacks.
     */
    private Handler handler;
    private TextView noAudioText;
    private String outputPath = null;
    private List<MusicModel> allMusic = new ArrayList<>();
    /**
     * Set when the end-of-range check pauses playback, so the next resume seeks back to the
     * selected start.
     */
    private boolean playbackCompleted = false;
    /**
     * When true, onResume shows the add_music toast.
     */
    boolean showAddMessage = false;
    private View contentView;

    private ImageView playButton;
    /**
     * playState holds one of these three codes; selectMusic pauses when playing, resumes when
     * paused and starts a new player when idle.
     */
    private int idleState = 0;
    private int playingState = 1;
    private int pausedState = 2;
    private int playState = 0;
    /**
     * Set by any range change, so the next resume starts from the new selected start.
     */
    private boolean seekPending = false;
    /**
     * Set when the file cannot be prepared or played and cleared in onPrepared; while set, range
     * changes are ignored and trimming is refused.
     */
    private boolean playerError = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_music;
    }

    /**
     * Always returns to the idle state and the play icon, even with no player; the player is
     * stopped, reset, released and nulled, with failures only printed.
     */
    private void stopPlayer() {
        playState = idleState;
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the music library off the main thread and fills the lists on the main thread,
     * showing the progress bar in between.
     */
    private class LoadMusicTask extends AsyncTask<Void, Void, List<MusicModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<MusicModel> doInBackground(Void... params) {
            // requireContext throws IllegalStateException if the fragment has been detached by the
            // time the background work runs.
            return MediaUtils.getAllMusic(requireContext());
        }

        @Override
        protected void onPostExecute(List<MusicModel> result) {
            super.onPostExecute(result);
            // Both lists are refilled in place, on the main thread, and not reassigned, so
            // musicItems stays the list object given to the adapter in setupViews.
            allMusic.clear();
            allMusic.addAll(result);
            musicItems.clear();
            musicItems.addAll(allMusic);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            musicAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * Unlike the loader, this replaces musicItems with a new list and gives it to the adapter, so
     * later row positions index the filtered list.
     */
    private void filterMusic(String query) {
        musicItems = MediaUtils.filter(allMusic, query);
        musicAdapter.setMusicList(musicItems);
    }

    /**
     * Always returns true, so the done menu click is consumed. With no music at all the fragment
     * just closes. Example: a selection of 1500 to 2999 ms truncates to 1 and 2, a one-second cut
     * that proceeds; 1500 to 1999 ms gives 1 and 1, so it shows time_fail.
     */
    private boolean confirmSelection() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        if (allMusic != null && allMusic.size() != 0) {
            if (selectedPath == null) {
                Toaster.makeText(getContext(), getString(R.string.you_not_add_music), Toaster.DEFAULT_DURATION, 0).show();
            } else {
                startSeconds = rangeSeekBar.getSelectedMinValue();
                endSeconds = rangeSeekBar.getSelectedMaxValue();
                startSeconds /= 1000;
                endSeconds /= 1000;
                cutDuration = endSeconds - startSeconds;
                if (cutDuration > 0) {
                    prepareTrim();
                } else {
                    Toaster.makeText(getContext(), getString(R.string.time_fail), Toaster.DEFAULT_DURATION, 0).show();
                }

            }
            return true;
        }
        // Reached only when allMusic is null or empty.
        this.getFragmentManager().popBackStack();
        return true;
    }

    /**
     * In the shown code it runs only after loading, so filtering to zero results does not show the
     * no-audio text.
     */
    private void updateEmptyView() {
        if (musicItems == null) {
            return;
        }
        if (musicItems.size() > 0) {
            noAudioText.setVisibility(View.GONE);
        } else {
            noAudioText.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasMusic() {
        return musicItems != null && musicItems.size() > 0;
    }

    private void onBackClick(View view) {
        this.getFragmentManager().popBackStack();
    }

    private boolean onDoneMenuClick(MenuItem item) {
        return confirmSelection();
    }

    /**
     * Starts the prepared player and jumps to the selected start in milliseconds.
     */
    private void onPrepared(MediaPlayer player) {
        playerError = false;
        Logger.log("xxx onPrepare: 111");
        player.start();
        player.seekTo(rangeSeekBar.getSelectedMinValue());
    }

    /**
     * Back to idle, so the next play tap goes through selectMusic to build a fresh player.
     */
    private void onCompletion(MediaPlayer player) {
        Logger.log(" onComplelteeeeeeeeee");
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playState = idleState;
    }

    /**
     * Returning false means MediaPlayer also calls the completion listener, which resets the icon
     * and state to idle.
     */
    private boolean onPlayError(MediaPlayer player, int which, int extra) {
        Logger.log("xxx onError: 111");
        playerError = true;
        Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Every drag pauses playback and marks a pending seek; the next play tap restarts from the new
     * start. Example: 4200 to 4900 ms is 4 to 4 whole seconds, so the time_fail toast appears.
     */
    private void onRangeChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
        if (playerError) {
            return;
        }
        seekPending = true;
        pausePlayback();
        int start = rangeSeekBar.getSelectedMinValue() / 1000;
        int end = rangeSeekBar.getSelectedMaxValue() / 1000;
        if (end - start == 0) {
            Toaster.makeText(getContext(), getString(R.string.time_fail), Toaster.DEFAULT_DURATION, 0).show();
        }
    }

    /**
     * Returning true tells SearchView the close was handled, so its default clearing and
     * dismissing does not run.
     */
    private boolean onSearchClose() {
        Logger.log("xxxxxxxxxxxxxxxxxxxxxxx " + musicItems.size());
        return true;
    }

    private void loadMusicList() {
        new LoadMusicTask().execute();
    }

    /**
     * Any existing file with the same name is deleted first, so each trim writes to a fresh path;
     * with name "temp1" the result is that name plus the extension inside the temp output
     * directory.
     */
    private String buildOutputPath(CharSequence name, String extension) {
        String outputDirPath = StorageUtils.getTempOutputDirectory(requireContext());
        File outputDir = new File(outputDirPath);
        File outputFile = new File(outputDir, name + extension);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        return outputFile.getAbsolutePath();
    }


    @Override
    public void setupViews() {
        // Resizes the layout when the keyboard opens, keeping the list and player controls visible
        // while searching.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The adapter is given musicItems while still empty; the load task later fills that same
        // list object.
        musicAdapter = new MusicPickerAdapter(getContext(), musicItems, this);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        musicList = (RecyclerView) findView(R.id.rvMusicList);
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        musicList.setAdapter(musicAdapter);
        musicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events can arrive after detachment, when touching the search view would
                // be pointless.
                if (!isAdded()) {
                    return;
                }
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });
        noAudioText = (TextView) findView(R.id.tv_no_audio);
        nextButton = (ImageView) findView(R.id.iv_next);
        previousButton = (ImageView) findView(R.id.iv_previous);
        playButton = (ImageView) findView(R.id.iv_play);
        songNameText = (TextView) findView(R.id.tv_name_song);
        rangeSeekBar = (RangeSeekBar) findView(R.id.rangeSeekbar);
        contentView = findView(R.id.lnView);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        loadMusicList();
    }

    /**
     * Position refers to the list currently shown, possibly filtered. Forcing idle makes
     * selectMusic load the tapped track instead of toggling the old one; the player panel is
     * revealed on first choice.
     */
    @Override
    public void onItemClick(int position) {
        currentIndex = position;
        selectedPath = musicItems.get(position).getPath();
        playState = idleState;
        selectMusic(position);
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Filters on every keystroke; submit is consumed, since results are already shown.
     */
    private void setupSearch(Toolbar toolbar) {
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.item_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                filterMusic(text);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                return true;
            }
        });
        searchView.setOnCloseListener(this::onSearchClose);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        // Clearing first stops repeated initToolbar calls from stacking duplicate menu items.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search_song);
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(this::onBackClick);
        getToolbar().getMenu().findItem(R.id.item_done).setOnMenuItemClickListener(this::onDoneMenuClick);
        this.setupSearch(getToolbar());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                if (musicItems.size() > 0) {
                    // Relocates the current track by path; if it was filtered out, currentIndex
                    // keeps its old value.
                    for (int i = 0; i < musicItems.size(); i++) {
                        if (selectedPath.equals(musicItems.get(i).getPath())) {
                            currentIndex = i;
                        }
                    }
                    playState = idleState;
                    // Wraps around: with three tracks, index 2 moves to 0.
                    if (currentIndex < musicItems.size() - 1) {
                        currentIndex += 1;
                    } else {
                        currentIndex = 0;
                    }

                    selectedPath = musicItems.get(currentIndex).getPath();
                    selectMusic(currentIndex);
                }
                break;
            case R.id.iv_play:
                // With a player running this toggles pause and resume; when idle it loads the
                // track at currentIndex.
                selectMusic(currentIndex);
                break;
            case R.id.iv_previous:
                if (musicItems.size() > 0) {
                    for (int i = 0; i < musicItems.size(); i++) {
                        if (selectedPath.equals(musicItems.get(i).getPath())) {
                            currentIndex = i;
                        }
                    }
                    playState = idleState;
                    // Previous does not wrap: at index 0 it stays at 0 and reloads the first
                    // track.
                    if (currentIndex > musicItems.size() - 1) {
                        currentIndex = 0;
                    } else {
                        if (currentIndex > 0) {
                            currentIndex -= 1;
                        }
                    }
                    selectedPath = musicItems.get(currentIndex).getPath();
                    Logger.log("xxx path: " + selectedPath);
                    selectMusic(currentIndex);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("dessssssssssssssss troy");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops while the fragment is hidden and moves to the paused state.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", " onResume  ");
        if (showAddMessage) {
            Toast.makeText(getContext(), getString(R.string.add_music), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paused and playing states toggle the current player; only the idle state loads a new track,
     * clamping the position to the last index. The duration goes through String.valueOf and
     * parseInt, so any value that is not a whole number throws NumberFormatException.
     */
    public void selectMusic(int position) {
        if (playState == playingState) {
            pausePlayback();
        } else if (playState == pausedState) {
            resumePlayback();
        } else if (hasMusic()) {
            currentIndex = position;
            if (position >= musicItems.size() - 1) {
                currentIndex = musicItems.size() - 1;
            }
            selectedMusic = musicItems.get(currentIndex);
            selectedPath = selectedMusic.getPath();
            songNameText.setText(selectedMusic.getName());
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(selectedMusic.getDuration())));
            // set min value
            rangeSeekBar.setSelectedMinValue(0);
            // set max value
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(selectedMusic.getDuration())));
            // The range listener is set again for each loaded track.
            rangeSeekBar.setOnRangeSeekBarChangeListener(this::onRangeChanged);
            // Releases any earlier player before a new one is created.
            stopPlayer();
            startPlayback();
        }
    }

    /**
     * Pauses preview before trimming; with the fixed base name the output is always "temp1" plus
     * the source extension, replacing the previous trim.
     */
    private void prepareTrim() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        if (playerError) {
            Toast.makeText(requireContext(), getString(R.string.msg_file_failed), Toast.LENGTH_SHORT).show();
        } else {
            String defaultCurFileName = "temp";
            cutMusic(defaultCurFileName);
        }
    }

    /**
     * Sets the paused state and play icon whenever a player exists, even if it had already stopped
     * playing.
     */
    private void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playState = pausedState;
    }

    /**
     * The playing state is set first, even if preparation then fails. Because selectMusic just
     * reset the range to the full track, the check fails only for tracks shorter than one second:
     * 800 ms gives 0 to 0.
     */
    private void startPlayback() {
        playState = playingState;
        int start = rangeSeekBar.getSelectedMinValue() / 1000;
        int end = rangeSeekBar.getSelectedMaxValue() / 1000;
        if (end - start > 0) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(selectedMusic.getPath());
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this::onPrepared);
                mediaPlayer.setOnCompletionListener(this::onCompletion);
                mediaPlayer.setOnErrorListener(this::onPlayError);
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            } catch (IOException e) {
                Logger.log("xxx onIOExeption");
                // The constructor already succeeded, so the player exists here and is released
                // before being dropped.
                mediaPlayer.release();
                mediaPlayer = null;
                playerError = true;
                Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toaster.makeText(getContext(), getString(R.string.time_fail), Toaster.DEFAULT_DURATION, 0).show();
        }
        // Each call posts a check that reposts itself every second until onDestroy clears the
        // handler.
        if (handler == null)
            handler = new Handler();
        // Checks every second whether playback reached the end of the selected range
        handler.postDelayed(new Runnable() {
            @Override

            public void run() {
                if (mediaPlayer != null) {
                    try {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        // Pauses within one second of the selected end; with a 30000 ms end it
                        // stops once the position reaches 29000 ms or later.
                        if (currentPosition >= rangeSeekBar.getSelectedMaxValue() - 1000) {
                            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            playbackCompleted = true;
                            mediaPlayer.pause();
                            playState = pausedState;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);

    }

    /**
     * Does nothing without a player. A pending range change is checked again and applied by
     * seeking to the new start; after an automatic stop at the range end, playback also jumps back
     * to the start.
     */
    private void resumePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (seekPending) {
            int start = rangeSeekBar.getSelectedMinValue() / 1000;
            int end = rangeSeekBar.getSelectedMaxValue() / 1000;
            if (end - start < 1) {
                Toaster.makeText(getContext(), getString(R.string.time_fail), Toaster.DEFAULT_DURATION, 0).show();
                return;
            }
            mediaPlayer.start();
            mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
            seekPending = false;
        } else {
            mediaPlayer.start();
        }
        if (playbackCompleted) {
            playbackCompleted = false;
            mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
        }
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        playState = playingState;
    }

    /**
     * Example: a selection from 12400 to 42900 ms becomes start 12 and duration 30, passed as "-ss
     * 12 -t 30". Paths ending in lowercase ".flac" get the short form; every other path, including
     * ".FLAC", adds "-map 0:a -c copy".
     */
    private void cutMusic(String fileName) {
        outputPath = buildOutputPath(fileName + "1", MediaUtils.getExtension(selectedPath).toLowerCase());

        int start = rangeSeekBar.getSelectedMinValue();
        int end = rangeSeekBar.getSelectedMaxValue();
        start /= 1000;
        end /= 1000;
        cutDuration = end - start;
        if (cutDuration > 0) {
            String[] flacCmd = new String[]{"-y", "-i", selectedPath, "-ss",
                    "" + start, "-t", String.valueOf(cutDuration), outputPath};
            String[] copyCmd = new String[]{"-y", "-i", selectedPath, "-ss",
                    "" + start,
                    "-t", String.valueOf(cutDuration), "-map", "0:a", "-c", "copy", outputPath};
            String[] cutCmd = selectedPath.endsWith(".flac") ? flacCmd : copyCmd;
            // The fragment is popped before broadcasting, so the listener for "choose_music" runs
            // the trim after this screen has closed.
            this.getFragmentManager().popBackStack();
            // The trim command is run by whoever listens for "choose_music"
            getContext().sendBroadcast(new Intent("choose_music").setPackage(getContext().getPackageName()).putExtra("command", cutCmd).putExtra("path_music", outputPath));
        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Arguments start empty; the fragment reads nothing from them.
     */
    public static MusicChooserFragment newInstance() {
        Bundle bundle = new Bundle();
        MusicChooserFragment musicChooserFragment = new MusicChooserFragment();
        musicChooserFragment.setArguments(bundle);
        return musicChooserFragment;
    }

}
