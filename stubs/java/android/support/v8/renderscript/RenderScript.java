// Stand-in for the support library's RenderScript context (android.support.v8.renderscript): no
// native compute here; the blur of ScriptIntrinsicBlur runs in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
