// Stand-in for the ScreenShott library (github.nisrulz.screenshott), not served by any registry:
// draws a view's root view into a Bitmap of the root view's size.
package github.nisrulz.screenshott;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class ScreenShott {

    private static final ScreenShott INSTANCE = new ScreenShott();

    private ScreenShott() {
    }

    public static ScreenShott getInstance() {
        return INSTANCE;
    }

    /** Returns what the root view of the given view shows; it must have been laid out. */
    public Bitmap takeScreenShotOfRootView(View view) {
        View root = view.getRootView();
        int width = root.getWidth();
        int height = root.getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("root view has no size (" + width + "x" + height + "): not laid out yet");
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
