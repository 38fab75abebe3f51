/*
 * Host part: stands in for the phone's launcher ("the start"). Run as a main class, it starts the
 * manifest's launcher activity under Robolectric, with the host parts in place, lets the app come
 * up to its home screen (the activity the launcher activity hands over to), and prints what that
 * screen shows: its toolbar titles and its buttons' labels.
 */
package app.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread outlives the run, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcherActivity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(launcherActivity, intent).setup();
            // The launcher activity hands over after a while: let the clock run until it has.
            Activity shown = shown();
            for (int i = 0; i < 120 && (shown == null || shown.getClass() == launcherActivity); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                shown = shown();
            }
            System.out.println("Screen: " + shown.getClass().getSimpleName());
            print(shown.getWindow().getDecorView());
        }

        private static Activity shown() {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                return activity;
            }
            return null;
        }

        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof Toolbar) {
                System.out.println("Title: " + ((Toolbar) view).getTitle());
            } else if (view instanceof Button) {
                System.out.println("Button: " + ((Button) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
