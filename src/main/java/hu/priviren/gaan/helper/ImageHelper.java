package hu.priviren.gaan.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ImageHelper {
    // The copy is shrunk to this width before blurring; the background is stretched back anyway.
    private static final int BLUR_WIDTH = 120;
    private static final int BLUR_RADIUS = 6;

    /**
     * Blurs a small copy of the bitmap, which is left as it is, and sets it as the view's
     * background.
     */
    public static void blur(Context context, Bitmap bitmap, View view) {
        int width = Math.min(BLUR_WIDTH, bitmap.getWidth());
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap copy = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box passes each way come close to a gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, width, height, 1, width);
            boxBlur(pixels, height, width, width, 1);
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        view.setBackground(new BitmapDrawable(context.getResources(), copy));
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on either side along lines of the given
     * length; step is the distance between neighbours, lineStep between the starts of two lines.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xff;
                    g += (line[k] >> 8) & 0xff;
                    b += line[k] & 0xff;
                    count++;
                }
                pixels[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
