/*
 * One helper that decodes an image file in two passes, so that the full-size pixels are never
 * loaded.
 */
package com.qualatra.android.player.music2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the bounds into outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles while the next halving still meets both targets. Example: a 4000x3000 file for
        // 1920x1080. 2000x1500 fits, so the sample becomes 2; 1000x750 does not, so it stays 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
