package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for the RenderScript support library's Allocation (androidx.renderscript, not on Maven): a
 * bitmap's pixels held as ARGB ints for the plain-Java blur, copied back into a bitmap of the same size.
 */
public class Allocation {

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation allocation = new Allocation(b.getWidth(), b.getHeight());
        b.getPixels(allocation.pixels, 0, allocation.width, 0, 0, allocation.width, allocation.height);
        return allocation;
    }

    public void copyTo(Bitmap b) {
        if (b.getWidth() != width || b.getHeight() != height) {
            throw new IllegalArgumentException("Cannot copy between different sizes.");
        }
        b.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
