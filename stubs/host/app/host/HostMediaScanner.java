/*
 * Host part: stands in for the phone's media scanner behind MediaScannerConnection.scanFile.
 * Robolectric's only records the paths; this shadow also adds or refreshes each path's row in
 * MediaStoreProvider (or drops it when the file is gone) and calls the listener with the row's Uri,
 * as the phone does. Installed for every Robolectric run by
 * src/test/resources/robolectric.properties.
 */
package app.host;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY)) {
            MediaStoreProvider provider = (MediaStoreProvider) client.getLocalContentProvider();
            for (String path : paths) {
                long id = provider.scan(path);
                if (callback != null) {
                    callback.onScanCompleted(path, id == -1 ? null : ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
                }
            }
        }
    }
}
