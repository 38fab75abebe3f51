/*
 * Runs one FFmpeg job as a foreground service, shows its progress in a notification and in
 * MainActivity, then publishes the result to the media store and the app's media database. An
 * action_convert intent fills the job fields, picks an output Uri under scoped storage, hooks the
 * statistics callback and starts the command. Statistics flow through updateProgress to the shared
 * progress handler and updateNotification, and the final return code lands in onExecuteResult.
 * Start and stop are announced by broadcasts, the stop broadcast carrying which studio tab to open
 * and whether a file was made. The cancelled and success flags are shared by these paths and
 * silence progress once the job is over.
 */
package com.dallavan.videoeditorv2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.Logger;
import com.dallavan.videoeditorv2.utils.MediaUtils;
import com.dallavan.videoeditorv2.utils.MessageBox;
import com.dallavan.videoeditorv2.utils.StorageUtils;
import com.editor.video.videomaker.std.R;

import app.media.db.MediaDbHelper;
import app.audio.list.TrimVideoFragment;

import java.io.File;

public class ConvertService extends Service {


    private static final String NOTIFICATION_TITLE = "video editor ";
    private static final String NOTIFICATION_DESCRIPTION = "video editor notification";

    /**
     * One of the TYPE_ constants below; it picks the progress formula, the output Uri kind, the
     * database record type and the studio tab.
     */
    private int convertType = TYPE_VIDEO;
    private String[] commandArgs;
    /**
     * Target length in seconds for video, audio and GIF jobs; updateNotification multiplies it by
     * 1000 to match the milliseconds formatTime takes for duration.
     */
    private int destinationDuration = 0;
    private long duration = 0; //millisecond
    private String videoPath;
    private String videoTitle;
    private String outputPath;
    private String videoResolution;
    /**
     * tempo and pts both default to 1, so a speed job sent without them measures progress as at
     * normal speed; pts scales the expected output length.
     */
    private float tempo = (float) 1.0;
    private float pts = (float) 1.0;
    /**
     * Set by cancelConversion and cleared by executeCommand; while true, progress updates and a
     * zero return code are ignored.
     */
    private boolean cancelled = false;

    private NotificationManager notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    private String channelId = "chanel_id_convert_video";
    private static final int NOTIFICATION_ID = 2232;
    /**
     * Becomes true once a zero return code is handled, which stops further progress updates;
     * onConvertFailed sets it back to false.
     */
    private boolean success = false;
    private String tempOutputPath;
    private Uri outputUri;

    /**
     * TYPE_VIDEO_EXTRACT joins the video types when publishing, but takes the last fallback
     * branches in the progress and notification text.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_VIDEO_CUT = 2;
    public static final int TYPE_VIDEO_SPEED = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_VIDEO_EXTRACT = 5;


    public ConvertService() {

    }

    private void executeCommand(String[] cmd) {
        // Reset so onExecuteResult and updateProgress act on this run even after an earlier
        // cancel.
        cancelled = false;

        getApplication().sendBroadcast(new Intent("action_convert_started"));
        // The command runs through TrimVideoFragment.executeFfmpeg, whose callback hands the
        // return code and log output to onExecuteResult.
        TrimVideoFragment.executeFfmpeg((returnCode, output) -> onExecuteResult(returnCode,output), cmd);
    }

    /**
     * Hiển thị thông báo chạy ngầm
     */
    private void startForegroundNotification() {


        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the channel is low importance with
        // vibration off so repeated progress updates stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_DESCRIPTION, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(NOTIFICATION_TITLE);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_export);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        notificationBuilder.setContentTitle(getString(R.string.convert));
        notificationBuilder.setContentText(getString(R.string.progress_dialog_saving));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentIntent(pendingIntent);

        // Posted from onCreate, before any job starts; later updates reuse NOTIFICATION_ID so they
        // replace this notification rather than add new ones.
        startForeground(NOTIFICATION_ID, notificationBuilder.build()); // bắt đầu chạy thông báo

    }

    /**
     * Cài đặt gọi hàm cập nhật thanh progress bar
     */
    public void enableStatisticsCallback() {
        // Registers a process-wide FFmpeg statistics listener; onDestroy clears it again.
        Config.enableStatisticsCallback(newStatistics -> updateProgress(newStatistics));
    }

    /**
     * Cập nhật thanh progress
     */
    private void updateProgress(Statistics newStatistics) {
        // Drops updates after a cancel or a finished job, and those with no time value.
        if(cancelled || newStatistics == null || newStatistics.getTime() == null || success) {
            return;
        }
        double percentage;


        // Video, audio and GIF jobs measure against destinationDuration in seconds; cut, speed and
        // extract jobs measure against duration, which is in milliseconds and so divided by 1000.
        // Each current time is cut to whole seconds by the int cast before dividing.
        if(convertType != TYPE_VIDEO && convertType != TYPE_AUDIO && convertType != TYPE_GIF) {
            if(convertType == TYPE_VIDEO_SPEED) {
                double currentDuration = (int) MediaUtils.parseTimeSeconds(newStatistics.getTime(), (long) (duration * tempo / 1000));
                // Expected output length is the source length times pts: a 60000 ms source with
                // pts 0.5 gives 30 s, so a current time of 15 s yields 0.5, shown as 50%.
                double totalDuration = (int) (duration * pts / 1000);
                percentage = currentDuration / totalDuration;
            } else if(convertType == TYPE_VIDEO_CUT) {
                double currentDuration = (int) MediaUtils.parseTimeSeconds(newStatistics.getTime(), (duration / 1000));
                double totalDuration = duration / 1000.0;
                percentage = currentDuration / totalDuration;
            } else {
                double currentDuration = (int) MediaUtils.parseTimeSeconds(newStatistics.getTime(), (duration / 1000));
                double totalDuration = duration / 1000.0;
                percentage = currentDuration / totalDuration;
            }
        } else {
            double currentDuration = (int) MediaUtils.parseTimeSeconds(newStatistics.getTime(), destinationDuration);
            double totalDuration = destinationDuration;
            percentage = currentDuration / totalDuration;
        }
        // MainActivity.progressHandler is a static shared with MainActivity; one is created here
        // if none exists yet.
        if (MainActivity.progressHandler == null) {
            MainActivity.progressHandler = new Handler();
        }

        int intPercentage = (int) (percentage * 100);

        // Only 1 to 100 is posted. With a zero total the division gives Infinity or NaN, which the
        // int cast turns into Integer.MAX_VALUE or 0, so both are dropped; message what 1 carries
        // the percent as its obj.
        if(intPercentage > 0 && intPercentage <= 100) {
            MainActivity.progressHandler.sendMessage(MainActivity.progressHandler.obtainMessage(1, intPercentage));
            updateNotification(newStatistics.getTime(), intPercentage);
        }
    }

    /**
     * Cập nhật thanh thông báo trong thanh notification
     */
    public void updateNotification(String videoTimeString, int progress) {
        String currentTime, totalTime;
        // No text is posted until a file exists at outputPath.
        if (!new File(outputPath).exists()) {
            return;
        }

        int sec = (int) MediaUtils.parseTimeSeconds(videoTimeString, duration);

        // Each branch shows current over total time with the percent; formatTime takes
        // milliseconds, so seconds are multiplied by 1000. Video, audio and GIF totals come from
        // destinationDuration, cut and extract totals from duration, and speed totals from
        // duration times pts.
        if(convertType == TYPE_VIDEO_CUT) {
            currentTime = MediaUtils.formatTime(sec * 1000);
            totalTime = MediaUtils.formatTime(duration);
            notificationBuilder.setContentText(currentTime + " / " + totalTime + " ("+ progress +"%) ");
        }else if (convertType == TYPE_GIF || convertType == TYPE_VIDEO || convertType == TYPE_AUDIO) {
            currentTime = MediaUtils.formatTime(sec * 1000);
            totalTime = MediaUtils.formatTime(destinationDuration * 1000);
            notificationBuilder.setContentText(currentTime + " / " + totalTime +" ("+ progress +"%) ") ;
        } else if(convertType == TYPE_VIDEO_SPEED) {
            currentTime = MediaUtils.formatTime(sec * 1000);
            totalTime = MediaUtils.formatTime((long) (duration * pts));
            notificationBuilder.setContentText(currentTime + " / " + totalTime +" ("+ progress +"%) " );
        } else {
            // Extract jobs cap the shown current time at the total, so the text never reads past
            // the end.
            currentTime = MediaUtils.formatTime(sec * 1000 >= duration ? duration : sec * 1000);
            totalTime = MediaUtils.formatTime(duration);
            notificationBuilder.setContentText(currentTime + " / " + totalTime + " ("+ progress +"%) " );
        }
        notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        // Clears the global statistics listener so FFmpeg no longer calls into this service after
        // it is gone.
        Config.enableStatisticsCallback(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent or one without an action does nothing; START_NOT_STICKY
        // keeps the system from recreating the service after it is killed.
        if(intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        switch (action) {
            case "action_convert": {
                commandArgs = intent.getStringArrayExtra("extra_command_execute");
                convertType = intent.getIntExtra("extra_type_convert", TYPE_VIDEO);
                videoPath = intent.getStringExtra("extra_video_path");
                videoTitle = intent.getStringExtra("extra_video_title");
                outputPath = intent.getStringExtra("extra_new_video_path");
                videoResolution = intent.getStringExtra("extra_video_resolution");
                // Durations default to 0 when absent, and a zero total makes updateProgress drop
                // every update.
                destinationDuration = intent.getIntExtra("extra_duration_destination_file", 0);
                duration = intent.getLongExtra("extra_duration", 0);
                tempo = intent.getFloatExtra("extra_video_tempo", 1f);
                pts = intent.getFloatExtra("extra_video_pts", 1f);
                // Under scoped storage the output entry is created up front: video types under
                // DCIM/BsVideoEditor, GIF as an image there, everything else, such as audio, under
                // Music/BsVideoEditor; onExecuteResult later copies the temp file into this Uri.
                if(StorageUtils.isScopedStorage()) {
                    tempOutputPath = intent.getStringExtra("extra_temp_output_path");

                    if (convertType == TYPE_VIDEO || convertType == TYPE_VIDEO_CUT || convertType == TYPE_VIDEO_SPEED || convertType == TYPE_VIDEO_EXTRACT) {

                        outputUri = FileUtils.createVideoUri(this, new File(outputPath), Environment.DIRECTORY_DCIM + File.separator + "BsVideoEditor",
                                "video/*");
                    } else if (convertType == TYPE_GIF) {

                        outputUri = FileUtils.createImageUri(this, new File(outputPath), Environment.DIRECTORY_DCIM + File.separator + "BsVideoEditor",
                                "image/*");
                    } else {

                        outputUri = FileUtils.createAudioUri(this, new File(outputPath), Environment.DIRECTORY_MUSIC + File.separator + "BsVideoEditor",
                                "audio/*");
                    }
                }
                // Hooked before the command starts so early statistics are not missed.
                enableStatisticsCallback();

                executeCommand(commandArgs);
                break;
            }
            case "action_stop_convert":
                // Stops a running job, removes its files and ends the service.
                cancelConversion();
                break;
        }
        return START_NOT_STICKY;
    }

    private void onExecuteResult(int returnCode, String output) {
        Logger.debug("xxx execute output: " + output);

        // Zero means FFmpeg finished; 255, which mobile-ffmpeg reports for a cancelled run,
        // matches neither branch, so nothing happens here. Any other code is a failure.
        if(returnCode == 0) {
            // A zero code arriving after a cancel is ignored so deleted output is not published.
            if(cancelled) {
                return;
            }
            success = true;
            if(convertType == TYPE_VIDEO || convertType == TYPE_VIDEO_SPEED || convertType == TYPE_VIDEO_CUT || convertType == TYPE_VIDEO_EXTRACT) {

                // The resolution is read from the log text after the first "Output #" marker;
                // without one the run counts as failed.
                String[] splits = output.split("Output #");
                if (splits.length >= 2) {
                    String videoSize = MediaUtils.extractResolution(splits[1]);

                    String[] sizeStrings = new String[0];
                    if (!videoSize.isEmpty()) {
                        // Drops the first two characters of what extractResolution returns, then
                        // expects two integers joined by x, rebuilt as width x height; any other
                        // shape makes parseInt or the second index throw.
                        sizeStrings = videoSize.substring(2).split("x");
                    }
                    if (sizeStrings.length != 0) {
                        videoSize = Integer.parseInt(sizeStrings[0]) + "x" + Integer.parseInt(sizeStrings[1]);
                    }

                    if (StorageUtils.isScopedStorage()) {
                        File tmpOutFile = new File(tempOutputPath);
                        // Copies the temp file into the media store entry, updates that entry with
                        // size and resolution, and records the file in MediaDbHelper with type 0
                        // for video; the temp file is deleted whether or not the copy worked.
                        boolean copied = FileUtils.copyToUri(this, outputUri, tmpOutFile);
                        if (copied) {
                            FileUtils.updateVideoEntry(getApplicationContext(), outputPath, outputUri, tmpOutFile.length(), videoSize);
                            MediaDbHelper.getInstance(getApplicationContext()).insertRecord(videoTitle, outputPath, MediaUtils.getDuration(outputPath), String.valueOf(new File(outputPath).length()), 0, videoSize, "", outputUri.toString());
                            MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.save_video_success), MessageBox.Toaster.DEFAULT_DURATION, 1).show();
                        } else {
                            onConvertFailed();
                        }
                        FileUtils.deleteFile(tmpOutFile);
                    } else {
                        // Without scoped storage the file is already at outputPath, so it is only
                        // registered with the media store and the database.
                        FileUtils.addVideoToMediaStore(getApplicationContext(), outputPath, videoTitle);
                        MediaDbHelper.getInstance(getApplicationContext()).insertRecord(videoTitle, outputPath, MediaUtils.getDuration(outputPath), String.valueOf(new File(outputPath).length()), 0, videoSize, "", "");
                        MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.save_video_success), MessageBox.Toaster.DEFAULT_DURATION, 1).show();
                    }
                } else {
                    onConvertFailed();
                }



            }else if(convertType != TYPE_AUDIO) {

                // GIF output is registered as an image and recorded with type 2, zero duration and
                // no resolution.
                if (StorageUtils.isScopedStorage()) {
                    File tmpOutFile = new File(tempOutputPath);
                    boolean copied = FileUtils.copyToUri(this, outputUri, tmpOutFile);
                    if (copied) {
                        FileUtils.updateImageEntry(getApplicationContext(), outputPath, outputUri, tmpOutFile.length());
                        MediaDbHelper.getInstance(getApplicationContext()).insertRecord(videoTitle, outputPath, 0L, String.valueOf(new File(outputPath).length()), 2, "", "", outputUri.toString());

                        MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.save_video_success), MessageBox.Toaster.DEFAULT_DURATION, 1).show();
                    } else {
                        onConvertFailed();
                    }
                    FileUtils.deleteFile(tmpOutFile);
                } else {
                    FileUtils.addImageToMediaStore(getApplicationContext(), outputPath, videoTitle);
                    MediaDbHelper.getInstance(getApplicationContext()).insertRecord(videoTitle, outputPath, 0L, String.valueOf(new File(outputPath).length()), 2, "", "", "");

                    MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.save_video_success), MessageBox.Toaster.DEFAULT_DURATION, 1).show();
                }

            } else {

                // extractBitrate returns an empty string when no bitrate is found and 128 kb/s is
                // used then; otherwise the second space-separated token is kept. Audio is recorded
                // with type 1.
                String bitrate = MediaUtils.extractBitrate(output);
                if (bitrate.equals("")) {
                    bitrate = "128 kb/s";
                } else {
                    bitrate = bitrate.split(" ")[1];
                }

                if (StorageUtils.isScopedStorage()) {
                    File tmpOutFile = new File(tempOutputPath);
                    boolean copied = FileUtils.copyToUri(this, outputUri, tmpOutFile);
                    if (copied) {
                        FileUtils.updateAudioEntry(getApplicationContext(), outputPath, outputUri, tmpOutFile.length());
                        MediaDbHelper.getInstance(getApplicationContext()).insertRecord(videoTitle, outputPath, MediaUtils.getDuration(outputPath), String.valueOf(new File(outputPath).length()), 1, "", bitrate, outputUri.toString());
                        MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.save_audio_success), MessageBox.Toaster.DEFAULT_DURATION, 1).show();
                    } else {
                        onConvertFailed();
                    }
                    FileUtils.deleteFile(tmpOutFile);
                } else {
                    FileUtils.addAudioToMediaStore(getApplicationContext(), outputPath, videoTitle, null, null);
                    MediaDbHelper.getInstance(getApplicationContext()).insertRecord(videoTitle, outputPath, MediaUtils.getDuration(outputPath), String.valueOf(new File(outputPath).length()), 1, "", bitrate, "");
                    MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.save_audio_success), MessageBox.Toaster.DEFAULT_DURATION, 1).show();
                }
            }
            // Studio tab to open: 0 for video types, 1 for audio, 2 otherwise, such as GIF.
            int openTabStudioIndex = 2;
            if(convertType == TYPE_VIDEO || convertType == TYPE_VIDEO_CUT || convertType == TYPE_VIDEO_SPEED || convertType == TYPE_VIDEO_EXTRACT) {
                openTabStudioIndex = 0;
            } else if(convertType == TYPE_AUDIO) {
                openTabStudioIndex = 1;
            }
            // The action acction_convert_stopped must match the receivers exactly. If a copy
            // failed, onConvertFailed has already reset success, so this reports false while the
            // service is already stopping.
            getApplication().sendBroadcast(new Intent("acction_convert_stopped").putExtra("extra_open_tab_studio", openTabStudioIndex)
                    .putExtra("extra_is_success_create_file", success));
            stopForeground(true);
            stopSelf();
        }
        else if(returnCode != 255) {
            // A failed run sends the same stop broadcast, then cancelConversion deletes any
            // partial output and stops the service.
            success = false;
            MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.can_not_convert), MessageBox.Toaster.DEFAULT_DURATION, 3).show();
            int openTabStudioIndex = 2;
            if(convertType == TYPE_VIDEO || convertType == TYPE_VIDEO_CUT || convertType == TYPE_VIDEO_SPEED || convertType == TYPE_VIDEO_EXTRACT) {
                openTabStudioIndex = 0;
            } else if(convertType == TYPE_AUDIO) {
                openTabStudioIndex = 1;
            }
            getApplication().sendBroadcast(new Intent("acction_convert_stopped").putExtra("extra_open_tab_studio", openTabStudioIndex)
                    .putExtra("extra_is_success_create_file", success));
            cancelConversion();
        }
    }

    private void cancelConversion() {
        // Set first so statistics or a zero return code that arrive during the stop are ignored.
        cancelled = true;
        FFmpeg.cancel();
        if(outputPath != null) {
            // Removes any partial output at the final path; File.delete just returns false when
            // the file is absent.
            new File(outputPath).delete();
        }
        // Under scoped storage ffmpeg writes the partial output to tempOutputPath.
        if(tempOutputPath != null) {
            new File(tempOutputPath).delete();
        }
        stopForeground(true);
        stopSelf();
    }

    private void onConvertFailed() {
        // Used when a finished run cannot be saved; cancelConversion then removes the output files
        // and stops the service.
        success = false;
        MessageBox.Toaster.makeText(getApplicationContext(), getString(R.string.can_not_convert), MessageBox.Toaster.DEFAULT_DURATION, 3).show();
        cancelConversion();
    }
}
