package androidx.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library's RenderScript context (androidx.renderscript, shipped
 * with the SDK build tools and not on Maven): the plain-Java blur of ScriptIntrinsicBlur needs no
 * native context, so this only ties the other stand-ins together as the real API does.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
