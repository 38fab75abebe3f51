/*
 * Draws a horizontal video trim bar: a strip of thumbnails grabbed from the video with
 * MediaMetadataRetriever, a dimmed mask outside the selected range, two draggable handles and
 * three time labels above the strip. setVideoPath opens the retriever and reads the duration. The
 * first onDraw that finds no frames calls loadFrames, which chains AsyncTasks; each task grabs one
 * frame off the main thread, and its onPostExecute queues the next index. Touch drags move
 * leftProgress and rightProgress, which are fractions of the track width, and report the matching
 * times to the ProgressListener. retrieverLock serializes frame grabbing against release and
 * against path changes.
 */
package com.dallavan.videoeditorv2.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dallavan.videoeditorv2.utils.DpUtils;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.editor.video.videomaker.std.R;

import java.util.ArrayList;

public class VideoTimelineView extends View {

    /**
     * Static, so every instance shares one lock around retriever access by background frame grabs
     * and the main thread.
     */
    private static final Object retrieverLock = new Object();
    private static final String TAG = "video_timeline";
    Rect bounds = new Rect();
    Drawable leftHandle;
    Drawable rightHandle;
    private Paint maskPaint;
    private Paint borderPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Context context;

    private long videoLength = 0;
    /**
     * Selection ends as fractions of the inner track width, from 0 at the left edge to 1 at the
     * right; displayed and reported times are these fractions multiplied by videoLength.
     */
    private float leftProgress = 0;
    private float rightProgress = 1;
    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    /**
     * Distance between the touch point and the grabbed handle at ACTION_DOWN. Moves subtract it so
     * the handle keeps its offset instead of jumping to the finger.
     */
    private float dragOffset = 0;
    private MediaMetadataRetriever retriever = null;
    private VideoTimelineView.ProgressListener progressListener = null;
    private ArrayList<Bitmap> frames = new ArrayList<>();
    /**
     * Non-null while a frame chain is in flight; onDraw checks it together with frames so it does
     * not start a second chain.
     */
    private AsyncTask<Integer, Integer, Bitmap> frameTask = null;
    private boolean pendingRedraw;
    private Paint timeLabelPaint;
    private int timeTextTop;
    private int trackTop;
    private int trackBottom;
    /**
     * Computed only by loadFrames(0), from the width measured at that point.
     */
    private long frameTimeStep = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameCount = 0;

    public VideoTimelineView(Context context) {
        super(context);
        timeLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        init(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        timeLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        leftHandle = getResources().getDrawable(R.drawable.a);
        rightHandle = getResources().getDrawable(R.drawable.a);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(getResources().getColor(R.color.color_none_select));

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.colorAccent));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xffffffff);

        textPaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen._10ssp));
        timeLabelPaint.setColor(getResources().getColor(R.color.white));
        timeLabelPaint.setAntiAlias(true);
        timeLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        timeLabelPaint.setTextAlign(Paint.Align.CENTER);
        float textSize = getResources().getDimensionPixelSize(R.dimen._10ssp);
        timeLabelPaint.setTextSize(textSize);

        // The time labels sit in a band of one text size plus 20dp above the strip. The track
        // starts right below it and is as tall as a thumbnail, using the same _45sdp dimension
        // that loadFrames uses for frameHeight.
        timeTextTop = (int) textSize + DpUtils.dpToPx(getContext(), 20);
        trackTop = timeTextTop;
        trackBottom = timeTextTop + getResources().getDimensionPixelOffset(R.dimen._45sdp);
    }

    /**
     * Loads the thumbnail for one index in the background and, once it arrives, chains the next
     * index, so frames fill in left to right one task at a time. Index 0 also fixes the grid. For
     * example, a 984px inner width (1080px minus 32dp at density 3) with frameHeight 135 gives
     * frameCount 984/135 = 7 and frameWidth ceil(984/7) = 141; a 70000 ms video then gives
     * frameTimeStep 10000.
     */
    private void loadFrames(int index) {
        // Without an opened video there is nothing to grab, and frameTask stays null, so a later
        // draw tries again.
        if (retriever == null) {
            return;
        }
        if (index == 0) {
            frameHeight = getResources().getDimensionPixelOffset(R.dimen._45sdp);
            frameCount = (getMeasuredWidth() - DpUtils.dpToPx(getContext(), 32)) / frameHeight;
            frameWidth = (int) Math.ceil((float) (getMeasuredWidth() - DpUtils.dpToPx(getContext(), 32)) / (float) frameCount);
            frameTimeStep = videoLength / frameCount;
        }

        Logger.log("xxx frame: " + frameHeight + "___" + frameWidth);
        frameTask = new AsyncTask<Integer, Integer, Bitmap>() {
            private int frameIndex = 0;

            @Override
            protected Bitmap doInBackground(Integer... ints) {
                frameIndex = ints[0];

                if (isCancelled()) {
                    return null;
                }

                Bitmap bitmap = null;
                try {
                    synchronized (retrieverLock) {
                        // frameTimeStep is in milliseconds, like the duration metadata, while
                        // getFrameAtTime takes microseconds, hence the factor of 1000.
                        // OPTION_NEXT_SYNC returns the sync frame at or after that time.
                        bitmap = retriever.getFrameAtTime(frameTimeStep * frameIndex * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                    }
                    // Checked again because a grab can be slow, and clearFrames or release may
                    // have cancelled the task in the meantime.
                    if (isCancelled()) {
                        return null;
                    }
                    if (bitmap != null) {
                        Bitmap result = Bitmap.createBitmap(frameWidth, frameHeight, bitmap.getConfig());
                        Canvas canvas = new Canvas(result);

                        // Scale to fill the frame and center the image (center crop)
                        float scaleX = (float) frameWidth / (float) bitmap.getWidth();
                        float scaleY = (float) frameHeight / (float) bitmap.getHeight();
                        // The larger factor makes the image cover the whole frame. A 1920x1080
                        // frame going into 141x135 gives scaleX 0.073 and scaleY 0.125, so a scale
                        // of 0.125 yields 240x135 drawn from left -49, which crops the sides.
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        int w = (int) (bitmap.getWidth() * scale);
                        int h = (int) (bitmap.getHeight() * scale);
                        int left = (frameWidth - w) / 2;
                        int top = (frameHeight - h) / 2;
                        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        Rect destRect = new Rect(left, top, left + w, top + h);
                        canvas.drawBitmap(bitmap, srcRect, destRect, null);
                        // The full-size source is recycled at once because only the cropped copy
                        // is kept.
                        bitmap.recycle();
                        bitmap = result;
                    }
                } catch (Exception e) {
                    // The failure is logged and whatever bitmap holds is returned, which is null
                    // if the grab itself failed.
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Results from cancelled tasks are dropped, so bitmaps that arrive after
                // clearFrames never enter the list.
                if (!isCancelled()) {
                    // Null results are added too, which keeps list positions aligned with frame
                    // indexes; onDraw skips null entries but still advances x.
                    frames.add(bitmap);
                    Log.e("aaa", " invalidate view");
                    invalidate();
                    if (frameIndex < frameCount) {
                        loadFrames(frameIndex + 1);
                    }
                }
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks; only the first
        // argument is read.
        frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index, null, null);
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public long getVideoLength() {
        return videoLength;
    }

    /**
     * Recycles and drops all thumbnails, then cancels the chain. With frames empty and frameTask
     * null, the invalidate makes onDraw restart loading from index 0 with the current retriever
     * and width.
     */
    public void clearFrames() {
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames.clear();

        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }

        invalidate();
    }

    /**
     * Releases the retriever under retrieverLock so it is never freed during a getFrameAtTime
     * call, then recycles the thumbnails and cancels loading. Unlike clearFrames, it does not
     * redraw.
     */
    public void release() {
        synchronized (retrieverLock) {
            try {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames.clear();

        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
    }

    /**
     * Only resets the fractions; callers redraw and notify the listener themselves.
     */
    public void resetProgress() {
        leftProgress = 0.0f;
        rightProgress = 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e(TAG, " onDraw view");
        // The track spans the view width minus 16dp of padding on each side. startX and endX are
        // the handle positions in view pixels; a 984px track at leftProgress 0.25 gives startX 246
        // + 48 = 294.
        int width = getMeasuredWidth() - DpUtils.dpToPx(getContext(), 32);

        int startX = (int) (width * leftProgress) + DpUtils.dpToPx(getContext(), 16);
        int endX = (int) (width * rightProgress) + DpUtils.dpToPx(getContext(), 16);

        canvas.save();
        // Clipping to the track, plus 3dp below it, keeps the rounded-up last thumbnail and the
        // bottom border inside the padded area.
        canvas.clipRect(DpUtils.dpToPx(getContext(), 16), trackTop, DpUtils.dpToPx(getContext(), 16) + width, trackBottom + DpUtils.dpToPx(getContext(), 3));
        // Loading starts on the first draw because the width is only known after measuring.
        if (frames.isEmpty() && frameTask == null) {
            loadFrames(0);
        } else {
            Log.e(TAG, " onDraw view 1111");
            int index = 0;
            for (Bitmap bitmap : frames) {
                if (bitmap != null) {
                    int x = index * frameWidth;
                    canvas.drawBitmap(bitmap, x + DpUtils.dpToPx(getContext(), 16), trackTop, null);
                }
                index++;
            }
        }
        // Dims the strip outside the selection; the two border bars then outline the selected
        // range at top and bottom.
        canvas.drawRect(DpUtils.dpToPx(getContext(), 16), trackTop, startX, trackBottom, maskPaint);
        canvas.drawRect(endX, trackTop, DpUtils.dpToPx(getContext(), 16) + width, trackBottom, maskPaint);

        canvas.drawRect(startX, trackTop, endX, trackTop + DpUtils.dpToPx(getContext(), 2), borderPaint);
        canvas.drawRect(startX, trackBottom, endX, trackBottom + DpUtils.dpToPx(getContext(), 2), borderPaint);

        // Restoring the canvas before drawing the handles lets them extend 16dp into the side
        // padding, outside the clip.
        canvas.restore();

        leftHandle.setBounds(startX - DpUtils.dpToPx(getContext(), 16), trackTop, startX, trackBottom + DpUtils.dpToPx(getContext(), 2));
        leftHandle.draw(canvas);
        rightHandle.setBounds(endX - DpUtils.dpToPx(getContext(), 4), trackTop, endX + DpUtils.dpToPx(getContext(), 16), trackBottom + DpUtils.dpToPx(getContext(), 2));
        rightHandle.draw(canvas);

        Rect leftBounds = new Rect();
        // Text widths are measured so the end labels can be centered yet kept 2dp from the view
        // edges; the middle label shows the selected duration at the view center.
        String leftTimeString = MediaUtils.formatDuration((long) (leftProgress * videoLength));
        timeLabelPaint.getTextBounds(leftTimeString, 0, leftTimeString.length(), leftBounds);
        int leftTimeWidth = leftBounds.width();

        Rect rightBounds = new Rect();
        String rightTimeString = MediaUtils.formatDuration((long) (rightProgress * videoLength));
        timeLabelPaint.getTextBounds(rightTimeString, 0, rightTimeString.length(), rightBounds);
        int rightTimeWidth = rightBounds.width();

        // Each label's baseline sits half a text size above timeTextTop, inside the band reserved
        // in init.
        canvas.drawText(MediaUtils.formatDuration((long) (rightProgress * videoLength)), (width + DpUtils.dpToPx(getContext(), 32)) - rightTimeWidth / 2 - DpUtils.dpToPx(getContext(), 2), timeTextTop - timeLabelPaint.getTextSize() / 2, timeLabelPaint);
        canvas.drawText(MediaUtils.formatDuration((long) (leftProgress * videoLength)), leftTimeWidth / 2 + DpUtils.dpToPx(getContext(), 2), timeTextTop - timeLabelPaint.getTextSize() / 2, timeLabelPaint);
        canvas.drawText(MediaUtils.formatDuration((long) ((rightProgress - leftProgress) * videoLength)), getWidth() / 2, timeTextTop - timeLabelPaint.getTextSize() / 2, timeLabelPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the track plus one text size below it, while the width stays as super measured
        // it. Under AT_MOST or EXACTLY, the height is capped at the given size.
        int height = trackBottom + getResources().getDimensionPixelSize(R.dimen._10ssp);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        int width = getMeasuredWidth() - DpUtils.dpToPx(getContext(), 32);
        int startX = (int) (width * leftProgress) + DpUtils.dpToPx(getContext(), 16);
        int endX = (int) (width * rightProgress) + DpUtils.dpToPx(getContext(), 16);

        // A touch grabs a handle from up to 20dp outside it but only 5dp (a quarter) inside it, so
        // both handles stay reachable when they are close together; the left handle is tested
        // first. At density 3, that is 60px outside and 15px inside.
        int grabZone = DpUtils.dpToPx(getContext(), 20);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.log(TAG, "action MotionEvent.ACTION_DOWN");
            if (startX - grabZone <= x && x <= startX + grabZone / 4 && y >= 0 && y <= getMeasuredHeight()) {
                draggingLeft = true;
                dragOffset = (int) (x - startX);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            } else if (endX - grabZone / 4 <= x && x <= endX + grabZone && y >= 0 && y <= getMeasuredHeight()) {
                draggingRight = true;
                dragOffset = (int) (x - endX);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            Logger.log(TAG, "action MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL " + ev.getAction());
            if (draggingLeft) {
                draggingLeft = false;
                return true;
            }
            if (draggingRight) {
                draggingRight = false;
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            Logger.log(TAG, "action MotionEvent.ACTION_MOVE");
            if (draggingLeft) {
                // The left handle's new position is clamped between the track's left edge and the
                // right handle and held in endX, then converted back to a fraction of the width.
                int newX = (int) (x - dragOffset);
                if (newX < DpUtils.dpToPx(getContext(), 16))
                    endX = DpUtils.dpToPx(getContext(), 16);
                else if (newX > endX) {
                    endX = endX;
                } else {
                    endX = newX;
                }
                leftProgress = (float) (endX - DpUtils.dpToPx(getContext(), 16)) / (float) width;
                if (progressListener != null) {
                    // The first argument says which handle moved; both times are the fractions
                    // multiplied by videoLength.
                    progressListener.onProgressChanged(true, (long) (leftProgress * videoLength), (long) (rightProgress * videoLength));
                }
                invalidate();
                return true;
            } else if (draggingRight) {
                int newX = (int) (x - dragOffset);

                // The right handle is clamped between the left handle and the track's right edge.
                if (newX < startX) {
                    newX = startX;
                } else if (newX > width + DpUtils.dpToPx(getContext(), 16)) {
                    newX = width + DpUtils.dpToPx(getContext(), 16);
                }
                rightProgress = (float) (newX - DpUtils.dpToPx(getContext(), 16)) / (float) width;

                if (progressListener != null) {
                    progressListener.onProgressChanged(false, (long) (leftProgress * videoLength), (long) (rightProgress * videoLength));
                }
                invalidate();
                return true;
            }
        }
        return false;
    }

    public void setOnProgressChangeListener(VideoTimelineView.ProgressListener progressChangeListener) {
        progressListener = progressChangeListener;
    }

    /**
     * Swaps in a new retriever. The old one is released under the lock so no background grab is
     * still using it, then the duration is parsed. If the data source or the metadata fails, the
     * error is logged and videoLength keeps its previous value; the selection is reset either way.
     * Thumbnails are left alone, so calling clearFrames is what makes the next draw load frames
     * for the new video.
     */
    public void setVideoPath(String path) {
        try {
            synchronized (retrieverLock) {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
            }
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                videoLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                Log.e("tmessages", e.toString());
            }
            resetProgress();
        } catch (Throwable t) {
            // Any other Throwable is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception (e.g. from release()) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The call never returns. Declaring RuntimeException as the return type lets setVideoPath
        // write throw sneakyThrow(t), so the compiler treats that branch as ending.
        throw (T) thrown;
    }

    public interface ProgressListener {
        /**
         * left is true when the left handle moved; progress and progressRight are the selection's
         * start and end times.
         */
        void onProgressChanged(boolean left, long progress, long progressRight);
    }
}
