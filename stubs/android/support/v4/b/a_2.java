// Stand-in for the support library's ContextCompat under its short name; the same class as android.support.v4.content.ContextCompat.
package android.support.v4.b;

import android.support.v4.content.ContextCompat;

public class a_2 extends ContextCompat {
}
