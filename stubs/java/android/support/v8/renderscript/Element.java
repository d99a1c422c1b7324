// Stand-in for the support library's RenderScript Element: only U8_4, four bytes per pixel (ARGB).
package android.support.v8.renderscript;

public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
