package com.dorvinia.pencilsketch;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import com.dorvinia.pencilsketch.main.PencilSketchActivity;
import model.CropDataModel;

/**
 * What the tests need of the host: pictures in its MediaStore and a main looper that runs until
 * the app's background work has come back.
 */
public class Host {

    /**
     * A width × height picture, left half orange and right half blue.
     */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(220, 140, 60));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 100, 180));
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    public static Uri addPicture(String name, int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(width, height).compress(Bitmap.CompressFormat.PNG, 100, png);
        return addFile(name, png.toByteArray());
    }

    public static Uri addFile(String name, byte[] data) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(data);
        }
        return uri;
    }

    /**
     * From now on the MediaStore refuses every new entry, as a full storage does.
     */
    public static void refuseNewPictures() {
        ShadowContentResolver.registerProviderInternal("media", new Storage());
    }

    /**
     * From now on the MediaStore makes new entries but can neither write nor remove them, as a
     * storage that is taken out during the save.
     */
    public static void loseStorage() {
        ShadowContentResolver.registerProviderInternal("media", new Storage() {
            public Uri insert(Uri uri, ContentValues values) {
                return ContentUris.withAppendedId(uri, 1);
            }

            public int delete(Uri uri, String selection, String[] args) {
                throw new IllegalStateException("The storage is gone");
            }
        });
    }

    private static class Storage extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Whether Glide has put the picture into the thumbnail: a centre crop fills the view exactly,
     * while the placeholder keeps its own size.
     */
    public static boolean thumbnailShown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == view.getWidth();
    }

    /**
     * The sketch screen opened on the picture, as the gallery opens it, once the picture is shown.
     */
    public static PencilSketchActivity openSketch(Uri picture) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PencilSketchActivity.class)
                .putExtra("CROP_DATA_MODEL", new CropDataModel(picture));
        PencilSketchActivity activity = Robolectric.buildActivity(PencilSketchActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.main_iv);
        waitFor(() -> image.getDrawable() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null));
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
