/*
 * Round-trips a VideoModel, a GifModel and a MusicModel through a Bundle that is written to a
 * Parcel and read back. It checks that path, duration, date, size, uri and the enabled flag come
 * back as set.
 */
package com.dallavan.videoeditorv2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /** A fragment's arguments as they come back when its saved state was parcelled. */
    private static Bundle parcelled(String key, AbsModel model) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, model);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start of the written bytes; without it the read would begin at the end of
        // the parcel.
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // A Bundle read from a parcel unpacks its values when first asked, and needs a class
        // loader that can find the model classes at that point.
        read.setClassLoader(AbsModel.class.getClassLoader());
        parcel.recycle();
        return read;
    }

    @Test
    public void modelsComeBackWholeFromTheFragmentsArguments() {
        VideoModel video = new VideoModel("clip", "7", "/sdcard/Movies/clip.mp4", "1700000000000",
                "/sdcard/Movies/clip.mp4", 123456, "clip.mp4");
        video.setDuration("5000");
        video.uri = Uri.parse("content://media/external/video/media/7");
        // Each model goes under its own key, and getParcelable is typed by the variable it is
        // assigned to.
        VideoModel videoCopy = parcelled("video_model", video).getParcelable("video_model");
        assertEquals("/sdcard/Movies/clip.mp4", videoCopy.getPath());
        assertEquals("5000", videoCopy.getDuration());
        assertEquals("1700000000000", videoCopy.getDate());
        assertEquals(123456, videoCopy.getLength());
        assertEquals(video.uri, videoCopy.uri);

        GifModel gif = new GifModel("3", "anim", "1700000000000");
        gif.setPath("/sdcard/DCIM/BsVideoEditor/anim.gif");
        gif.setDuration(2000);
        gif.setEnabled(true);
        // Read as Object and checked with instanceof, so the test shows the creator rebuilds a
        // GifModel and not merely some AbsModel.
        Object gifCopy = parcelled("action_show_gif", gif).getParcelable("action_show_gif");
        assertTrue(gifCopy instanceof GifModel);
        assertEquals("/sdcard/DCIM/BsVideoEditor/anim.gif", ((GifModel) gifCopy).getPath());
        assertEquals(2000, ((GifModel) gifCopy).getDuration());
        assertTrue(((GifModel) gifCopy).isEnabled());

        // The last constructor argument, 3000, is what comes back as the duration.
        MusicModel music = new MusicModel("5", "tone", "1700000000000", 3000);
        music.setPath("/sdcard/Music/tone.mp3");
        music.setTitle("tone");
        music.setSize(48000);
        MusicModel musicCopy = parcelled("recording_item", music).getParcelable("recording_item");
        assertEquals("/sdcard/Music/tone.mp3", musicCopy.getPath());
        assertEquals("tone", musicCopy.getTitle());
        assertEquals(48000, musicCopy.getSize());
        assertEquals(3000, musicCopy.getDuration());
    }
}
