// Stand-in for the support library's FragmentActivity, handing on to the framework's fragments.
package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FragmentActivity extends BaseFragmentActivityApi16 {

    private FragmentManager fragments;

    @Override
    View dispatchFragmentsOnCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Always null here; the library's class asks its fragments instead.
        return null;
    }

    public FragmentManager getSupportFragmentManager() {
        if (fragments == null) {
            fragments = new FragmentManager(getFragmentManager());
        }
        return fragments;
    }
}
