package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library's Element (androidx.renderscript, not on Maven): the
 * cell type of an allocation; the blur stand-in works on four 8-bit channels, the only one asked for.
 */
public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
