// Stand-in for the support library's FragmentActivity, handing on to the framework's fragments.
package android.support.v4.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class l extends i {

    private p fragments;

    @Override
    View a(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    public p e() {
        if (fragments == null) {
            fragments = new p(getFragmentManager());
        }
        return fragments;
    }
}
