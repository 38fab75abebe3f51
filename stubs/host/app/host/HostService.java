/*
 * Host part: stands in for the phone ending a service that stops itself. Robolectric records
 * Service.stopSelf and does no more; after recording, this shadow has HostContextImpl destroy the
 * service on the main looper, as Android does. Installed for every Robolectric run by
 * src/test/resources/robolectric.properties.
 */
package app.host;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class HostService extends ShadowService {
    @RealObject
    private Service service;

    @Implementation
    @Override
    protected void stopSelf() {
        super.stopSelf();
        new Handler(Looper.getMainLooper()).post(() -> HostContextImpl.stop(service.getClass().getName(), service));
    }
}
