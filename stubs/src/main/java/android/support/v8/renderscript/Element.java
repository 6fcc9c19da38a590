/* Stand-in for the support RenderScript library's Element (not served): only the 4 x 8-bit pixel element. */
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    /**
     * A fresh object each call; rs is ignored.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
