/*
 * Stand-in for the device's RenderScript blur, which Robolectric, the app's host here, leaves
 * undone. Registered in robolectric.properties, it runs a Gaussian blur like the intrinsic's on
 * the bytes of the input bitmap and writes it into the output bitmap, with the intrinsic's radius
 * range.
 */
package renderscript;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {

    private Bitmap input;
    private float radius = 5;

    private static Bitmap bitmapOf(Allocation allocation) {
        try {
            Field field = Allocation.class.getDeclaredField("mBitmap");
            field.setAccessible(true);
            return (Bitmap) field.get(allocation);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void setInput(Allocation in) {
        input = bitmapOf(in);
    }

    @Implementation
    protected void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    /**
     * Every pixel is taken as four byte channels, while the real intrinsic also blurs
     * single-channel U8 allocations.
     */
    @Implementation
    protected void forEach(Allocation out) {
        int width = input.getWidth();
        int height = input.getHeight();
        int half = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * half + 1];
        float sum = 0;
        for (int i = -half; i <= half; i++) {
            weights[i + half] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += weights[i + half];
        }
        int[] pixels = new int[width * height];
        input.copyPixelsToBuffer(IntBuffer.wrap(pixels));
        pixels = pass(pixels, width, height, weights, sum, 1, 0);
        pixels = pass(pixels, width, height, weights, sum, 0, 1);
        bitmapOf(out).copyPixelsFromBuffer(IntBuffer.wrap(pixels));
    }

    /**
     * One direction of the blur over the four byte channels, with the edges clamped.
     */
    private static int[] pass(int[] pixels, int width, int height, float[] weights, float sum, int dx, int dy) {
        int half = weights.length / 2;
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float[] channels = new float[4];
                for (int i = -half; i <= half; i++) {
                    int sx = Math.min(width - 1, Math.max(0, x + i * dx));
                    int sy = Math.min(height - 1, Math.max(0, y + i * dy));
                    int pixel = pixels[sy * width + sx];
                    for (int c = 0; c < 4; c++) {
                        channels[c] += ((pixel >>> (8 * c)) & 0xFF) * weights[i + half];
                    }
                }
                int value = 0;
                for (int c = 0; c < 4; c++) {
                    value |= Math.min(255, Math.round(channels[c] / sum)) << (8 * c);
                }
                result[y * width + x] = value;
            }
        }
        return result;
    }
}
