package android.support.v4.a;

import android.app.Activity;

/**
 * Each instance creates its own a_5 when it is constructed.
 */
public class as extends Activity {

    private android.support.v4.f.k<Class<? extends Object>, Object> a_5 =
            new android.support.v4.f.k<Class<? extends Object>, Object>();
}
