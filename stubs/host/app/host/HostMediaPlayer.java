/*
 * Host part: stands in for the phone's MediaPlayer reading its source. Robolectric's player
 * prepares only sources a test has described; this shadow describes each real file (a path, a
 * file:// or a media store content:// Uri) with its duration read by ffprobe, so that players
 * prepare and play it. A missing or unreadable file throws IOException, as the phone does.
 * Installed for every Robolectric run by src/test/resources/robolectric.properties.
 */
package app.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        MediaProbe probe = MediaProbe.of(MediaProbe.pathOf(source));
        if (probe == null) {
            throw new FileNotFoundException("Cannot play " + source);
        }
        addMediaInfo(dataSource, new MediaInfo((int) probe.durationMs, 0));
        super.setDataSource(dataSource);
    }
}
