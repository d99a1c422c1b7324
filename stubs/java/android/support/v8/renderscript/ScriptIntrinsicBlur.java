// Stand-in for the support library's ScriptIntrinsicBlur: a plain Java blur (three passes of a
// horizontal and a vertical box blur, close to a gaussian) instead of the native kernel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Like the real kernel, the radius must be above 0 and at most 25.
     */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void forEach(Allocation output) {
        int w = input.type.width;
        int h = input.type.height;
        int r = Math.max(1, Math.round(radius / 2f));
        int[] a = input.pixels.clone();
        int[] b = new int[a.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(a, b, w, h, r, 1, w);
            boxBlur(b, a, h, w, r, w, 1);
        }
        System.arraycopy(a, 0, output.pixels, 0, a.length);
    }

    /**
     * Blurs each of the lines along one axis: count pixels per line, step between them, lineStep
     * between lines.
     */
    private static void boxBlur(int[] src, int[] dst, int count, int lines, int r, int step, int lineStep) {
        int size = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, count) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < count; i++) {
                dst[base + i * step] = ((sa / size) << 24) | ((sr / size) << 16) | ((sg / size) << 8) | (sb / size);
                int out = src[base + clamp(i - r, count) * step];
                int in = src[base + clamp(i + r + 1, count) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
