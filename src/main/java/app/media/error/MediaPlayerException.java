/*
 * Wraps a MediaPlayer error code and its extra value in a checked exception whose message names
 * both numbers.
 */
package app.media.error;

import android.media.MediaPlayer;

public class MediaPlayerException extends Exception {
    public final int errorCode;
    public final int extra;

    public MediaPlayerException (final int errorCode, final int extra)
    {
        // For codes 1 and 5 the message reads "android.media.MediaPlayer has had the error 1 with
        // extras 5".
        super(MediaPlayer.class.getName() + " has had the error " + errorCode + " with extras " + extra);

        this.errorCode = errorCode;
        this.extra = extra;
    }
}
