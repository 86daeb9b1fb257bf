package android.support.v4.app;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

abstract class BaseFragmentActivityApi16 extends BaseFragmentActivityApi14 {

    boolean mStartedActivityFromFragment;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // This is the same 16-bit rule as in BaseFragmentActivityApi14, but here mStartedActivityFromFragment switches it off instead of mStartedIntentSenderFromFragment.
        if (!mStartedActivityFromFragment && requestCode != -1) {
            checkForValidRequestCode(requestCode);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
                                           Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        // The Bundle overload uses the same mStartedIntentSenderFromFragment flag as the overload without options in BaseFragmentActivityApi14.
        if (!mStartedIntentSenderFromFragment && requestCode != -1) {
            checkForValidRequestCode(requestCode);
        }
        super.startIntentSenderForResult(intent, requestCode, fillInIntent,
                flagsMask, flagsValues, extraFlags, options);
    }
}
