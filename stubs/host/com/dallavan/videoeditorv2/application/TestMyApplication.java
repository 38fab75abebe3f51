/*
 * Host part: stands in for the phone's start of the app's process, where the system's media
 * provider is already there. Robolectric runs this class instead of MyApplication (it takes
 * Test<application class> from the application's package when there is one), so every run of the
 * project gets app.host.MediaStoreProvider under the authority "media" before MyApplication starts.
 */
package com.dallavan.videoeditorv2.application;

import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import app.host.MediaStoreProvider;

public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // On the phone the public folders (DCIM, Movies, Music ...) lie under the external storage
        // root, where the media provider and the FileProvider's external-path look; Robolectric
        // puts them under another temporary folder unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        MediaStoreProvider provider = new MediaStoreProvider();
        provider.attachInfo(this, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        super.onCreate();
    }
}
