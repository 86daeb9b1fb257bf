// Stand-in for the support library's SimpleArrayMap, handing on to java.util.HashMap.
package android.support.v4.f;

import java.util.HashMap;

public class k<K, V> extends HashMap<K, V> {
}
