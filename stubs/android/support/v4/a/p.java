// Stand-in for the support library's FragmentManager, handing on to android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class p {

    final FragmentManager manager;

    p(FragmentManager manager) {
        this.manager = manager;
    }

    public k a(String tag) {
        return (k) manager.findFragmentByTag(tag);
    }

    public u a() {
        return new u(manager);
    }
}
