// Stand-in for the support library's FragmentTransaction, handing on to android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class u {

    private final FragmentManager manager;
    private final FragmentTransaction transaction;

    u(FragmentManager manager) {
        this.manager = manager;
        this.transaction = manager.beginTransaction();
    }

    public u a(int containerId, k fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public u a(k fragment) {
        transaction.remove(fragment);
        return this;
    }

    public u b(k fragment) {
        transaction.hide(fragment);
        return this;
    }

    public u c(k fragment) {
        transaction.show(fragment);
        return this;
    }

    // Commits and runs the transaction at once, so the fragment's state (found, shown,
    // hidden) is what the next line of the caller sees.
    public int b() {
        int id = transaction.commit();
        manager.executePendingTransactions();
        return id;
    }

    public int c() {
        int id = transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        return id;
    }
}
