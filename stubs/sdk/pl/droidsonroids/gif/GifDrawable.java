/*
 * Stand-in for the GIF library's drawable: its native decoder cannot load on the JVM, so it shows
 * the image's first frame as a bitmap.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Never animates, unlike the library's.
 */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }
}
