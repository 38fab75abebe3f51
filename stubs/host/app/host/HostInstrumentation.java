/*
 * Host part: stands in for the phone's start of the app's activities. Robolectric records
 * startActivity and does no more; after recording, this shadow of Instrumentation carries out a
 * start of one of the app's own activities on the main looper as Android does: the caller is
 * paused, the new activity is created, started, resumed and made visible, then the caller is
 * stopped, and destroyed if it is finishing. Installed for every Robolectric run by
 * src/test/resources/robolectric.properties.
 */
package app.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                                               Intent intent, int requestCode, Bundle options) {
        Instrumentation.ActivityResult result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        ComponentName component = intent.getComponent();
        if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            new Handler(Looper.getMainLooper()).post(() -> launch(target, intent));
        }
        return result;
    }

    private void launch(Activity caller, Intent intent) {
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return;
        }
        boolean callerResumed = caller != null && caller.isResumed();
        if (callerResumed) {
            realObject.callActivityOnPause(caller);
        }
        Robolectric.buildActivity(activityClass, intent).setup();
        if (callerResumed) {
            reflector(ActivityReflector.class, caller).performStop(true, "launch");
        }
        if (caller != null && caller.isFinishing() && !caller.isDestroyed()) {
            realObject.callActivityOnDestroy(caller);
        }
    }
}
