/* Stand-in for the support RenderScript library's ScriptIntrinsicBlur (not served): a Gaussian blur approximated in Java by three box-blur passes each way. */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * Both arguments are ignored, while the library rejects an element other than U8 or U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** radius must be in (0, 25]. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation out) {
        if (input.width != out.width || input.height != out.height) {
            throw new IllegalArgumentException("Input and output sizes differ.");
        }
        int w = out.width;
        int h = out.height;
        // The library blurs with a true Gaussian; here three box passes approximate it, e.g.
        // radius 5 gives sigma 2.6 and box round((√28.04 − 1) / 2) = 2, a 5-pixel window.
        double sigma = 0.4 * radius + 0.6;
        int box = Math.max(0, (int) Math.round((Math.sqrt(4 * sigma * sigma + 1) - 1) / 2));
        int[] a = input.pixels.clone();
        int[] b = new int[a.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(a, b, w, h, box, true);
            boxBlur(b, a, w, h, box, false);
        }
        System.arraycopy(a, 0, out.pixels, 0, a.length);
    }

    /** One box pass of half-width r along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pOut = src[base + clamp(i - r, len) * step];
                int pIn = src[base + clamp(i + r + 1, len) * step];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
