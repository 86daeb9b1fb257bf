// Stand-in for the support library's FragmentTransaction, handing on to android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentManager manager;
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentManager manager) {
        this.manager = manager;
        this.transaction = manager.beginTransaction();
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    // Commits and runs the transaction at once, so the fragment's state (found, shown,
    // hidden) is what the next line of the caller sees.
    public int commit() {
        int id = transaction.commit();
        manager.executePendingTransactions();
        return id;
    }

    public int commitAllowingStateLoss() {
        int id = transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        return id;
    }
}
