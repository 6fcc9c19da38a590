/* Stand-in for the support RenderScript library's RenderScript (not served): a plain context object; the blur runs in Java. */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private boolean destroyed;

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Only sets a flag that nothing reads.
     */
    public void destroy() {
        destroyed = true;
    }
}
