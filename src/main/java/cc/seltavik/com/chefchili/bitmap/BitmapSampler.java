/*
 * Decodes an image file at reduced size. A bounds-only pass reads the pixel dimensions,
 * calculateInSampleSize turns them and the target into a whole-number sample factor, and a second
 * pass decodes the file with it.
 */
package cc.seltavik.com.chefchili.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapSampler {

    public enum ScaleMode {
        CROP, FIT
    }

    /**
     * FIT divides along the side that overflows the target most, and CROP divides along the other
     * side. Example: 4000x3000 into 1000x1000 has ratio 1.33 > 1, so FIT gives 4 and CROP gives 3.
     * Integer division truncates.
     */
    public static int calculateInSampleSize(int imgWidth, int imgHeight, int targetWidth, int targetHeight, ScaleMode mode) {
        if (mode == ScaleMode.FIT) {
            if ((float) imgWidth / imgHeight > (float) targetWidth / targetHeight) {
                return imgWidth / targetWidth;
            }
            return imgHeight / targetHeight;
        }
        if ((float) imgWidth / imgHeight > (float) targetWidth / targetHeight) {
            return imgHeight / targetHeight;
        }
        return imgWidth / targetWidth;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int targetWidth, int targetHeight, ScaleMode mode) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, targetWidth, targetHeight, mode);
        return BitmapFactory.decodeFile(filePath, opts);
    }
}
