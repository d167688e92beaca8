package utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class BitmapUtils {

    /**
     * Scales the bitmap up or down, keeping its aspect ratio, until it just fits width × height.
     * For example, 400×300 in 1080×1635 gives 1080×810.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Offers the saved file to other apps through a chooser. Premium shares go without the app's
     * promotion text.
     */
    public static void share(Context context, Uri uri, String title, String text, boolean isPremium,
                             ImageSaver.MediaType mediaType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mediaType.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!isPremium) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
