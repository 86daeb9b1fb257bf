// Stand-in for the support library's Fragment under its public name; the same class as android.support.v4.a.k.
package android.support.v4.app;

public class Fragment extends android.support.v4.a.k {
}
