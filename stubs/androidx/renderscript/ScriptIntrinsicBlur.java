package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library's ScriptIntrinsicBlur (androidx.renderscript, not on
 * Maven; Android's own RenderScript does nothing under Robolectric): a Gaussian blur in plain Java, as
 * the intrinsic does it. The radius r (0 < r <= 25, 5 unless set) gives sigma = 0.4 r + 0.6 over
 * ceil(r) pixels on each side; each channel is blurred across the rows, then down the columns, and
 * pixels past an edge repeat the edge pixel.
 */
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        this.input = ain;
    }

    /** Writes the blur of the input into aout, which must be the input's size. */
    public void forEach(Allocation aout) {
        if (aout.width != input.width || aout.height != input.height) {
            throw new IllegalArgumentException("Input and output must be the same size.");
        }
        float[] weights = weights();
        int w = input.width, h = input.height;
        float[][] rows = new float[4][w * h];
        pass(toChannels(input.pixels), rows, w, h, weights, true);
        float[][] blurred = new float[4][w * h];
        pass(rows, blurred, w, h, weights, false);
        for (int i = 0; i < w * h; i++) {
            aout.pixels[i] = channel(blurred[0][i]) << 24 | channel(blurred[1][i]) << 16
                    | channel(blurred[2][i]) << 8 | channel(blurred[3][i]);
        }
    }

    /** The normalised Gaussian weights for offsets -ceil(r) .. ceil(r). */
    private float[] weights() {
        int reach = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        float[] weights = new float[2 * reach + 1];
        double sum = 0;
        for (int x = -reach; x <= reach; x++) {
            double weight = Math.exp(-(x * x) / (2 * sigma * sigma));
            weights[x + reach] = (float) weight;
            sum += weight;
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= (float) sum;
        }
        return weights;
    }

    private static float[][] toChannels(int[] pixels) {
        float[][] channels = new float[4][pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            channels[0][i] = pixels[i] >>> 24;
            channels[1][i] = pixels[i] >> 16 & 0xff;
            channels[2][i] = pixels[i] >> 8 & 0xff;
            channels[3][i] = pixels[i] & 0xff;
        }
        return channels;
    }

    private static void pass(float[][] from, float[][] to, int w, int h, float[] weights, boolean alongRows) {
        int reach = weights.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 4; c++) {
                    float sum = 0;
                    for (int k = -reach; k <= reach; k++) {
                        int sx = alongRows ? Math.min(w - 1, Math.max(0, x + k)) : x;
                        int sy = alongRows ? y : Math.min(h - 1, Math.max(0, y + k));
                        sum += weights[k + reach] * from[c][sy * w + sx];
                    }
                    to[c][y * w + x] = sum;
                }
            }
        }
    }

    private static int channel(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
