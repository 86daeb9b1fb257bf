// Stand-in for the blur library's factor: output width, height and blur radius.
package jp.wasabeef.blurry.internal;

public class BlurFactor {
    public int width;
    public int height;
    public int radius;
}
