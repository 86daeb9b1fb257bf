package android.support.v4.app;

import android.app.Activity;
import android.support.v4.util.SimpleArrayMap;

/**
 * Each instance creates its own mExtraDataMap when it is constructed.
 */
public class SupportActivity extends Activity {

    private SimpleArrayMap<Class<? extends Object>, Object> mExtraDataMap =
            new SimpleArrayMap<Class<? extends Object>, Object>();
}
