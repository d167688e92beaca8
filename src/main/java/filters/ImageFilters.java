package filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

import model.CropDataModel;

/**
 * The lists of the sketch screen and the steps around a sketch: loading the picture, preparing
 * the snapshot and adding the watermark.
 */
public class ImageFilters {

    /**
     * Position 0 is the original picture; 1 to 10 are SketchProcessor's styles.
     */
    public static final String[] filters = {"Original", "Style 1", "Style 2", "Style 3", "Style 4",
            "Style 5", "Style 6", "Style 7", "Style 8", "Style 9", "Style 10"};

    /**
     * Drawable names. Position 0 stands for no frame.
     */
    public static final String[] frames = {"frame_none", "frame1", "frame2", "frame3", "frame4"};

    /**
     * Decodes the picture that the model names. A file that is no picture gives null.
     */
    public static Bitmap loadBitmap(CropDataModel cropDataModel, Context context) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(cropDataModel.uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The snapshot flattened onto white paper, so that no part of the saved picture is
     * transparent.
     */
    public static Bitmap processSnapshot(Bitmap snapshot) {
        Bitmap result = Bitmap.createBitmap(snapshot.getWidth(), snapshot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(snapshot, 0, 0, null);
        return result;
    }

    /**
     * A copy of the picture with the watermark in its bottom right corner.
     */
    public static Bitmap addWatermark(Bitmap picture, Bitmap watermark) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(watermark, result.getWidth() - watermark.getWidth(),
                result.getHeight() - watermark.getHeight(), null);
        return result;
    }
}
