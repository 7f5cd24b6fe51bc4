// Stand-in for glide-transformations' BlurTransformation (Glide 3): downsample, then box blur.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = Math.max(0, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int srcWidth = toTransform.getWidth();
        int srcHeight = toTransform.getHeight();
        int[] source = new int[srcWidth * srcHeight];
        toTransform.getPixels(source, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        int width = Math.max(1, srcWidth / sampling);
        int height = Math.max(1, srcHeight / sampling);
        int[] pixels = downsample(source, srcWidth, srcHeight, width, height);
        int[] scratch = new int[pixels.length];
        // Each pass blurs along rows and writes transposed, so two passes blur both ways.
        blurRowsTransposed(pixels, scratch, width, height, radius);
        blurRowsTransposed(scratch, pixels, height, width, radius);

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    @Override
    public String getId() {
        return "jp.wasabeef.glide.transformations.BlurTransformation(radius=" + radius
                + ", sampling=" + sampling + ")";
    }

    /** Each target pixel is the average of the block of source pixels it covers. */
    private static int[] downsample(int[] src, int srcWidth, int srcHeight, int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            int y0 = y * srcHeight / height;
            int y1 = Math.max(y0 + 1, (y + 1) * srcHeight / height);
            for (int x = 0; x < width; x++) {
                int x0 = x * srcWidth / width;
                int x1 = Math.max(x0 + 1, (x + 1) * srcWidth / width);
                long a = 0, r = 0, g = 0, b = 0;
                for (int sy = y0; sy < y1; sy++) {
                    for (int sx = x0; sx < x1; sx++) {
                        int p = src[sy * srcWidth + sx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                    }
                }
                long n = (long) (y1 - y0) * (x1 - x0);
                out[y * width + x] = pack(a / n, r / n, g / n, b / n);
            }
        }
        return out;
    }

    /**
     * Averages each pixel of in (width x height) with the radius pixels on either side in its
     * row, edges repeated, and stores it transposed in out (height x width).
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, width)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = pack(a / window, r / window, g / window, b / window);
                int leaving = in[row + clamp(x - radius, width)];
                int entering = in[row + clamp(x + radius + 1, width)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    private static int pack(long a, long r, long g, long b) {
        return (int) ((a << 24) | (r << 16) | (g << 8) | b);
    }
}
