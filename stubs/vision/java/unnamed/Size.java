// Stand-in for Google Play services vision common.images.Size.
package unnamed;

public final class Size {

    public final int width;
    public final int height;

    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
