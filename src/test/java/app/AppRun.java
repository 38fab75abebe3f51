package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dallavan.videoeditorv2.activity.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests do as a user: start the app from its launcher activity, make media files on the
 * emulated storage with ffmpeg, tap views and wait for the app's work to end.
 */
public class AppRun {

    /** Grants storage access and starts the app from SplashScreen; returns the screen it shows. */
    public static FragmentActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreen.class).setup();
        waitFor(() -> shown() != null && !(shown() instanceof SplashScreen), 10);
        return (FragmentActivity) shown();
    }

    public static Activity shown() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            return activity;
        }
        return null;
    }

    /** The fragment on top of the given container of the screen. */
    public static Fragment fragmentIn(int containerId) {
        return ((FragmentActivity) shown()).getSupportFragmentManager().findFragmentById(containerId);
    }

    public static void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets real time pass (ffmpeg works in a process) until done. */
    public static void waitFor(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** A test video under Movies/, made by ffmpeg: a test picture, and a tone when sound is asked. */
    public static File video(String name, int seconds, boolean sound) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        String source = "testsrc=size=320x240:rate=25";
        if (sound) {
            ffmpeg("-f", "lavfi", "-i", source, "-f", "lavfi", "-i", "sine=frequency=440",
                    "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getPath());
        } else {
            ffmpeg("-f", "lavfi", "-i", source, "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getPath());
        }
        return file;
    }

    /** A test tone under Music/. */
    public static File music(String name, int seconds) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=660", "-t", String.valueOf(seconds), file.getPath());
        return file;
    }

    public static void ffmpeg(String... args) {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        new File(args[args.length - 1]).getParentFile().mkdirs();
        run(command);
    }

    /** Runs a command and gives back what it printed; fails when it fails. */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            assertTrue(output, process.waitFor() == 0);
            return output.trim();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A media file's length in seconds, read by ffprobe. */
    public static double seconds(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()));
    }
}
