package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One picture to load: a drawable id or a Uri. into() decodes it, turns it, then scales it to w x h;
 * with centerCrop it scales to cover w x h and keeps the centre.
 */
public final class ImageRequest {
    private final int drawableId;
    private final Uri uri;
    private float degrees;
    private int width, height;
    private boolean centerCrop;

    ImageRequest(int drawableId, Uri uri) {
        this.drawableId = drawableId;
        this.uri = uri;
    }

    public ImageRequest rotate(float degrees) {
        this.degrees = degrees;
        return this;
    }

    public ImageRequest resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequest centerCrop() {
        centerCrop = true;
        return this;
    }

    /**
     * A picture that can't be read leaves the view empty.
     */
    public void into(ImageView view) {
        Bitmap bitmap = decode(view.getContext());
        if (bitmap != null && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (bitmap != null && width > 0 && height > 0) {
            if (centerCrop) {
                float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
                int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                bitmap = Bitmap.createBitmap(bitmap, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }
        view.setImageBitmap(bitmap);
    }

    private Bitmap decode(Context context) {
        if (uri == null) return BitmapFactory.decodeResource(context.getResources(), drawableId);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
