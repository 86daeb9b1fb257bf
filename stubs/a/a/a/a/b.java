// Stand-in for the blur library's options: output width, height and blur radius.
package a.a.a.a;

public class b {
    public int a;
    public int b;
    public int c;
}
