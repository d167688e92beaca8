/*
 * Checks SketchProcessor on small bitmaps. Styles 1 to 10 must each give a sketch unlike the
 * source and unlike each other, and numbers outside that range must hand back the source bitmap
 * itself. blend's colour-dodge formula must round and cap as its comment shows.
 */
package com.dorvinia.pencilsketch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorvinia.pencilsketch.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SketchProcessorTest {

    private static Bitmap solid(int grey) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        return bitmap;
    }

    @Test
    public void eachStyleGivesItsOwnSketchAndOthersGiveTheSourceItself() {
        Bitmap picture = Host.picture(40, 30);
        SketchProcessor processor = new SketchProcessor.Builder(RuntimeEnvironment.getApplication(), picture).build();
        Bitmap[] sketches = new Bitmap[11];
        for (int style = 1; style <= 10; style++) {
            sketches[style] = processor.applyStyle(style, 50);
            assertFalse("style " + style, sketches[style].sameAs(picture));
            for (int other = 1; other < style; other++) {
                assertFalse("styles " + other + " and " + style, sketches[style].sameAs(sketches[other]));
            }
        }
        // assertSame requires the very source object, not an equal copy, so for styles outside 1
        // to 10 the result is the caller's own bitmap.
        assertSame(picture, processor.applyStyle(0, 50));
        assertSame(picture, processor.applyStyle(11, 50));
    }

    @Test
    public void blendDodgesTheOverlayByTheBaseAndCapsAtWhite() {
        SketchProcessor processor = new SketchProcessor.Builder(RuntimeEnvironment.getApplication(), solid(0)).build();
        // src * 256 / (255 - dst): 50 over 55 gives 64; 100 over 155 gives 256, capped to 255.
        assertEquals(Color.rgb(64, 64, 64), processor.blend(solid(55), solid(50), 100).getPixel(1, 1));
        assertEquals(Color.WHITE, processor.blend(solid(155), solid(100), 100).getPixel(1, 1));
        // A base of 255 makes the divisor 255 - 255 = 0; the result must still be white.
        assertEquals(Color.WHITE, processor.blend(solid(255), solid(0), 100).getPixel(1, 1));
    }
}
