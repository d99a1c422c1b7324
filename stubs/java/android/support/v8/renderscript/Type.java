// Stand-in for the support library's RenderScript Type: the size of an Allocation.
package android.support.v8.renderscript;

public class Type {

    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return width;
    }

    public int getY() {
        return height;
    }
}
