/*
 * Checks three helpers on plain bitmaps: the aspect-keeping fit of BitmapUtils.scaleToFit, the
 * placement used by ImageFilters.addWatermark, and what ImageSaver.saveToGallery returns when a
 * save fails.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.dorvinia.pencilsketch.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import filters.ImageFilters;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    @Test
    public void scaleToFitKeepsTheAspectAndFillsTheTighterSide() {
        // 800 by 400 into 320 by 375: the width factor 0.4 is smaller than the height factor
        // 0.9375, so the result is 320 by 160.
        Bitmap wide = BitmapUtils.scaleToFit(Host.picture(800, 400), 320, 375);
        assertEquals(320, wide.getWidth());
        assertEquals(160, wide.getHeight());
        Bitmap tall = BitmapUtils.scaleToFit(Host.picture(30, 60), 320, 375);
        // For 30 by 60 the height factor 6.25 is the smaller, and 30 × 6.25 = 187.5 comes out as
        // 188, so the width is rounded, not cut.
        assertEquals(188, tall.getWidth());
        assertEquals(375, tall.getHeight());
    }

    @Test
    public void watermarkGoesIntoTheBottomRightCornerOfACopy() {
        Bitmap picture = Host.picture(40, 30);
        int corner = picture.getPixel(39, 29);
        Bitmap logo = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        Bitmap marked = ImageFilters.addWatermark(picture, logo);
        // The 10 by 5 logo covers x 30 to 39 and y 25 to 29; (29, 29) and (39, 24) sit just
        // outside it.
        assertEquals(Color.BLACK, marked.getPixel(30, 25));
        assertEquals(Color.BLACK, marked.getPixel(39, 29));
        assertEquals(corner, marked.getPixel(29, 29));
        assertEquals(corner, marked.getPixel(39, 24));
        // The source keeps its own corner pixel, so the mark went onto a copy.
        assertEquals(corner, picture.getPixel(39, 29));
    }

    @Test
    public void failedSaveLeavesNoEntryAndSaysWhy() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bitmap recycled = Host.picture(4, 4);
        recycled.recycle();
        ImageSaver.SaveResult result = ImageSaver.saveToGallery(RuntimeEnvironment.getApplication(), recycled, "a.png", "Pencil Sketch");
        assertNull(result.uri);
        // The error text doubles as the assert message so that a failure shows it. No MediaStore
        // row may remain after a failed save.
        assertTrue(result.errorMessage, result.errorMessage.contains("recycled"));
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }

        Host.refuseNewPictures();
        result = ImageSaver.saveToGallery(RuntimeEnvironment.getApplication(), Host.picture(4, 4), "b.png", "Pencil Sketch");
        assertNull(result.uri);
        assertTrue(result.errorMessage, result.errorMessage.contains("b.png"));
    }
}
