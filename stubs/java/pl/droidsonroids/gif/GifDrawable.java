package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is native code: shows the GIF's
 * first frame, decoded with BitmapFactory.
 */
public class GifDrawable extends BitmapDrawable {

    /**
     * Throws IOException when the file cannot be read or holds no image.
     */
    public GifDrawable(String path) throws IOException {
        super(Resources.getSystem(), decode(path));
    }

    private static Bitmap decode(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + path);
            }
            return bitmap;
        }
    }
}
