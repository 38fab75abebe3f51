/*
 * Host part: stands in for the phone's start of the app's services. Robolectric records
 * startService and stopService and does no more; after recording, this shadow of ContextImpl
 * carries them out on the main looper as Android does: the first start creates the service, each
 * start calls its onStartCommand with that intent, and stopService (or the service's stopSelf, see
 * HostService) destroys it. Running services are listed by ActivityManager.getRunningServices.
 * Installed for every Robolectric run by src/test/resources/robolectric.properties.
 */
package app.host;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {
    private static Application application;
    private static final Map<String, Service> running = new HashMap<>();
    private static int lastStartId;

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        new Handler(Looper.getMainLooper()).post(() -> start(service));
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        boolean stopped = super.stopService(service);
        new Handler(Looper.getMainLooper()).post(() -> stop(service.getComponent().getClassName(), null));
        return stopped;
    }

    /** The services of this run's application (a new run starts with none). */
    private static Map<String, Service> running() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            running.clear();
        }
        return running;
    }

    private static void start(Intent intent) {
        String className = intent.getComponent().getClassName();
        Service service = running().get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class), intent).get();
            } catch (ClassNotFoundException e) {
                return;
            }
            running.put(className, service);
            listRunning();
            // Called directly: ServiceController's steps would run the main looper's queue between them.
            service.onCreate();
        }
        service.onStartCommand(intent, 0, ++lastStartId);
    }

    /** Destroys the running service of that class (only if it is that instance, when one is given). */
    static void stop(String className, Service instance) {
        Service service = running().get(className);
        if (service == null || (instance != null && service != instance)) {
            return;
        }
        running.remove(className);
        listRunning();
        service.onDestroy();
    }

    private static void listRunning() {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String className : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(application, className);
            info.started = true;
            services.add(info);
        }
        ShadowActivityManager activityManager = Shadow.extract(application.getSystemService(ActivityManager.class));
        activityManager.setServices(services);
    }
}
