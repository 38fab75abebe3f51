package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dallavan.videoeditorv2.activity.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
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

    /** The resumed screen; one that is finishing (the user left it) is no longer shown. */
    public static Activity shown() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (!activity.isFinishing()) {
                return activity;
            }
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

    /** Drags a finger across the view, at mid height, from one x to another (in the view's pixels). */
    public static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** Taps the item of that title in the menu that popped up last (a PopupMenu's list). */
    @SuppressWarnings("unchecked")
    public static void tapPopupItem(String title) {
        try {
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = windows.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = (List<View>) views.get(windows);
            for (int r = roots.size() - 1; r >= 0; r--) {
                ListView list = listIn(roots.get(r));
                for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                    if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                        idle();
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no menu item shown: " + title);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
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
