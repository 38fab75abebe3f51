/*
 * setSource posts prepare, which builds one MediaPlayer and prepares it asynchronously; onPrepared
 * marks it prepared and starts it when autoPlay is set, and start, pause, stop, seeking and the
 * position do nothing until then. The TextureView's surface and the player may appear in either
 * order, so whichever comes second is attached to the other. While playing, progressTick reports
 * the position every 100 ms on the main thread until playback pauses, stops, completes or fails.
 */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Stand-in for BetterVideoPlayer: a view that plays its Uri with Android's MediaPlayer on a
 * TextureView. It draws no controls of its own; the screens draw theirs.
 */
public class BetterVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Surface surface;
    private Uri source;
    private boolean prepared;
    private boolean autoPlay;
    private BetterVideoCallback callback;
    private BetterVideoProgressCallback progressCallback;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            int position = getCurrentPosition();
            if (progressCallback != null) {
                progressCallback.onVideoProgressUpdate(position, getDuration());
            }
            if (callback != null) {
                callback.onProgress(position, BetterVideoPlayer.this);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    // No controls are drawn, so the settings for them change nothing.
    public void setHideControlPlay(boolean hide) {
    }

    public void setHideControlsOnPlay(boolean hide) {
    }

    public void setBottomProgressBarVisibility(boolean visible) {
    }

    /**
     * Empty in this stub, so swipes do nothing; the library's enableSwipeGestures turns on swiping
     * to seek and to change volume and brightness.
     */
    public void enableSwipeGestures(Window window) {
    }

    /**
     * Preparing starts once the view is attached, after the screen has set its callback.
     */
    public void setSource(Uri source) {
        this.source = source;
        post(this::prepare);
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(BetterVideoProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    private void prepare() {
        if (source == null || player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), source);
            if (callback != null) {
                callback.onPreparing(this);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    /**
     * Whether the source is prepared, so that seeking, the position and the volume apply.
     */
    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void start() {
        if (!prepared) {
            return;
        }
        player.start();
        if (callback != null) {
            callback.onStarted(this);
            callback.onPlayStateChanged(true);
        }
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    public void pause() {
        if (!prepared) {
            return;
        }
        player.pause();
        handler.removeCallbacks(progressTick);
        if (callback != null) {
            callback.onPaused(this);
            callback.onPlayStateChanged(false);
        }
    }

    /**
     * Plays when paused and pauses when playing.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public void stop() {
        if (!prepared) {
            return;
        }
        player.stop();
        prepared = false;
        handler.removeCallbacks(progressTick);
        if (callback != null) {
            callback.onStopped(this);
        }
    }

    /**
     * Resets the player; it plays nothing until released or given a source again.
     */
    public void reset() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
        handler.removeCallbacks(progressTick);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        source = null;
        handler.removeCallbacks(progressTick);
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Sets the volume of the video's sound, 0 to 1 for each side.
     */
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (callback != null) {
            callback.onPrepared(this);
        }
        if (autoPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTick);
        if (callback != null) {
            callback.onCompletion(this);
            callback.onPlayStateChanged(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        handler.removeCallbacks(progressTick);
        if (callback != null) {
            callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBuffering(percent);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
