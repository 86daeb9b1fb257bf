// Stand-in for the support library's Fragment, handing on to android.app.Fragment: its lifecycle
// callbacks and accessors are the framework's. getActivity() is the framework's final method and
// so gives an Activity, not a FragmentActivity.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
