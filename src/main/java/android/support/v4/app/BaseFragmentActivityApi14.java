package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.AttributeSet;
import android.view.View;

abstract class BaseFragmentActivityApi14 extends SupportActivity {

    boolean mStartedIntentSenderFromFragment;

    // Request codes may only use the lower 16 bits
    static void checkForValidRequestCode(int requestCode) {
        // Rejects any requestCode with a bit set above bit 15. For example, 0xFFFF passes and
        // 0x10000 fails. Negative values other than -1 always fail, because the sign bit is set.
        if ((0xFFFF0000 & requestCode) != 0) {
            throw new IllegalArgumentException(
                    "Can only use lower 16 bits for requestCode");
        }
    }

    // Returns the created view, or null to fall back to the default inflation
    abstract View dispatchFragmentsOnCreateView(View parent, String name, Context context, AttributeSet attrs);

    @Override
    public View onCreateView(View parent, String name,
                             Context context, AttributeSet attrs) {
        // If dispatchFragmentsOnCreateView returns null, inflation falls back to the framework's default for this overload.
        View view = dispatchFragmentsOnCreateView(parent, name, context, attrs);
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // This overload has no parent, so null is passed to dispatchFragmentsOnCreateView.
        View view = dispatchFragmentsOnCreateView(null, name, context, attrs);
        return view != null ? view : super.onCreateView(name, context, attrs);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
                                           Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        // -1 asks for no result, so it is never checked. When mStartedIntentSenderFromFragment is set, the 16-bit check is
        // skipped entirely.
        if (!mStartedIntentSenderFromFragment && requestCode != -1) {
            checkForValidRequestCode(requestCode);
        }
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
                flagsValues, extraFlags);
    }
}
