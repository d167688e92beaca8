/*
 * Turns a bitmap into a pencil-sketch look: it lowers saturation, inverts the result, blurs the
 * inverse, then colour-dodges the low-saturation copy over the blurred one. The Builder hands a
 * context and a source bitmap to the private constructor. applyStyle then picks one of ten
 * strength mixes, each running desaturate, invert, blur and blend in that order, and keeps each
 * stage's output in a field. The context is used only to create a RenderScript for blur, and every
 * stage yields a bitmap of the source's size, which blend needs.
 */
package com.dorvinia.pencilsketch.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.RequiresApi;

import java.nio.IntBuffer;

public class SketchProcessor
{
    /**
     * Latest output of each stage; every applyStyle call overwrites them with new bitmaps.
     */
    private Bitmap sourceBitmap, blurredBitmap, invertedBitmap, desaturatedBitmap, resultBitmap;
    private Context context;


    private SketchProcessor(Builder builder)
    {
        this.context = builder.context;

        this.sourceBitmap = builder.sourceBitmap;
    }

    /**
     * Gaussian blur through RenderScript's intrinsic. radius is scaled by 25/100, so 100 gives 25
     * and 1 gives 0.25. The result is a new ARGB_8888 bitmap of the same size, and the input must
     * match the U8_4 element, as the ARGB_8888 bitmaps from invert do. A scaled radius that the
     * intrinsic rejects, or any other failure, ends in the catch.
     */
    private Bitmap blur(Bitmap bitmap, float radius)
    {
        RenderScript rs = null;
        try
        {

            rs = RenderScript.create(this.context);
            Allocation alloc = Allocation.createFromBitmap(rs, bitmap);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(radius * 25 / 100);
            blur.setInput(alloc);
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation outAlloc = Allocation.createFromBitmap(rs, resultBitmap);
            // forEach runs the blur into outAlloc, and copyTo moves the result back into the Java
            // bitmap.
            blur.forEach(outAlloc);
            outAlloc.copyTo(resultBitmap);
            // Destroyed here on success and in the catch on failure, so both paths release the
            // context.
            rs.destroy();
            return resultBitmap;
        } catch (Exception e)
        { // on failure, release the context and fall back to the unblurred bitmap
            if (rs != null)
            {
                rs.destroy();
            }
            return bitmap;
        }
    }

    /**
     * Draws the bitmap through a saturation matrix into a new ARGB_8888 bitmap. factor is a
     * percentage: 100 keeps the colours, while 1 leaves 0.01 saturation, nearly grey. With
     * applyStyle's 101 - intensity, intensity 1 keeps full colour and intensity 100 gives almost
     * grey.
     */
    private Bitmap desaturate(Bitmap bitmap, float factor)
    {
        Bitmap bmpSaturation = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpSaturation);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(factor / 100);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpSaturation;
    }


    /**
     * Maps each colour channel c to 255 - c and scales alpha by alpha / 100, drawing into a new
     * bitmap. A pixel (200, 50, 0) becomes (55, 205, 255), and alpha 1 leaves 1% opacity.
     */
    private Bitmap invert(Bitmap bitmap, float alpha)
    {
        ColorMatrix SRC_INVERT = new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, alpha / 100, 0
        });


        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(SRC_INVERT);


        Bitmap bmpInverted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpInverted);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpInverted;
    }


    /**
     * Colour-dodges blendWith onto base pixel by pixel through int buffers, using blendChannel per
     * channel, and returns a new mutable copy of base that holds the result. Both bitmaps must
     * have the same dimensions because one overlay pixel is read for each base pixel; the stages
     * in applyStyle always do. Only the temporary overlay copy is recycled, and the inputs are
     * left unchanged.
     */
    public Bitmap blend(Bitmap base, Bitmap blendWith, float alpha)
    {
        Bitmap res = base.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap overlay = blendWith.copy(Bitmap.Config.ARGB_8888, false);


        IntBuffer buf = IntBuffer.allocate(res.getWidth() * res.getHeight());
        res.copyPixelsToBuffer(buf);
        buf.rewind();

        IntBuffer buf2 = IntBuffer.allocate(overlay.getWidth() * overlay.getHeight());
        overlay.copyPixelsToBuffer(buf2);
        buf2.rewind();

        IntBuffer outBuf = IntBuffer.allocate(res.getWidth() * res.getHeight());
        outBuf.rewind();

        // Visits every pixel once; the two input buffers advance in step with outBuf.
        while (outBuf.position() < outBuf.limit())
        {
            int filterInt = buf2.get();
            int srcInt = buf.get();

            int filterR = Color.red(filterInt);
            int filterG = Color.green(filterInt);
            int filterB = Color.blue(filterInt);

            int srcR = Color.red(srcInt);
            int srcG = Color.green(srcInt);
            int srcB = Color.blue(srcInt);

            int dstR = blendChannel(filterR, srcR, alpha);
            int dstG = blendChannel(filterG, srcG, alpha);
            int dstB = blendChannel(filterB, srcB, alpha);

            // output alpha is derived from the blend amount
            int dstA = (((int) (255 * alpha)) / 100);
            // With alpha 100 this gives 25500 / 100 = 255, fully opaque.
            outBuf.put(Color.argb(dstA, dstR, dstG, dstB));

        }
        // Rewound so that copyPixelsFromBuffer reads from the first pixel.
        outBuf.rewind();
        res.copyPixelsFromBuffer(outBuf);
        overlay.recycle();
        return res;
    }

    // Each style combines desaturation, inversion, blur and a dodge blend with different strengths
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap applyStyle(int sketchStyle, int intensity)
    {
        // Styles 1 to 10 differ only in the strengths passed to each stage; any other value
        // returns sourceBitmap itself, not a copy. For style 2 with intensity 40: saturation
        // 61/100, inverse alpha 40%, blur radius 25, full blend.
        switch (sketchStyle)
        {
            case 1:
                desaturatedBitmap = desaturate(sourceBitmap, (101 - intensity));
                invertedBitmap = invert(desaturatedBitmap, 1);
                blurredBitmap = blur(invertedBitmap, 1);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 2:
                desaturatedBitmap = desaturate(sourceBitmap, (101 - intensity));
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, 100);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 3:
                desaturatedBitmap = desaturate(sourceBitmap, 100);
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, intensity);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 4:
                desaturatedBitmap = desaturate(sourceBitmap, (101 - intensity));
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, 1);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 5:
                desaturatedBitmap = desaturate(sourceBitmap, 100);
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, 101 - intensity);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 6:
                desaturatedBitmap = desaturate(sourceBitmap, 1);
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, 100);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 7:
                desaturatedBitmap = desaturate(sourceBitmap, intensity);
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, intensity);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 8:
                desaturatedBitmap = desaturate(sourceBitmap, 100);
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, 1);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 9:
                desaturatedBitmap = desaturate(sourceBitmap, intensity);
                invertedBitmap = invert(desaturatedBitmap, intensity);
                blurredBitmap = blur(invertedBitmap, 1);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            case 10:
                desaturatedBitmap = desaturate(sourceBitmap, intensity);
                invertedBitmap = invert(desaturatedBitmap, 100);
                blurredBitmap = blur(invertedBitmap, 100);
                resultBitmap = blend(blurredBitmap, desaturatedBitmap, 100);
                return resultBitmap;

            default:
                return sourceBitmap;
        }
    }

    // Color-dodge style channel blend: src shifted by the blend amount, divided by the inverse of dst
    private int blendChannel(int src, int dst, float alpha)
    {
        // Shift binds looser than division, so the shift is (int)(8 * alpha) / 100 bits; alpha 100
        // gives 8, which multiplies src by 256. For src 50 and dst 55 the result is 12800 / 200 =
        // 64; for src 100 and dst 155 it is 25600 / 100 = 256, capped at 255. dst 255 returns 255
        // directly and avoids dividing by zero.
        float d = dst;

        float blendValue = (d != 255) ? Math.min(255, ((long) src << (int) (8 * alpha) / 100) /
                (255 - d)) : d;

        return (int) blendValue;
    }


    /**
     * Collects the context and the source bitmap; build passes them to the private constructor,
     * which keeps references to both.
     */
    public static class Builder
    {
        private Context context;
        private Bitmap sourceBitmap;

        public Builder(Context applicationContext, Bitmap resizedBitmap)
        {
            this.context = applicationContext;
            this.sourceBitmap = resizedBitmap;
        }

        public SketchProcessor build() {
            return new SketchProcessor(this);
        }
    }
}
