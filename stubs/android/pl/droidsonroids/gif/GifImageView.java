// Stand-in for android-gif-drawable (pl.droidsonroids.gif), written from this app's calls: its decoder is native code that the JVM can't load.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows GIFs: set as image or background, each shows its first frame.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        // Unlike the library's view, a GIF src is not made into a GifDrawable.
        super(context, attrs);
    }
}
