package imageloader;

import android.net.Uri;

/**
 * The app's picture loader: each load gives a request that records what to do with the picture
 * until into(ImageView) runs it.
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader get() {
        return INSTANCE;
    }

    public ImageRequest load(int drawableId) {
        return new ImageRequest(drawableId, null);
    }

    public ImageRequest load(Uri uri) {
        return new ImageRequest(0, uri);
    }
}
