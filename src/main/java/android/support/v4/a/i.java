package android.support.v4.a;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

abstract class i extends h {

    boolean b_3;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // This is the same 16-bit rule as in h, but here b_3 switches it off instead of a_6.
        if (!b_3 && requestCode != -1) {
            b(requestCode);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
                                           Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        // The Bundle overload uses the same a_6 flag as the overload without options in h.
        if (!a_6 && requestCode != -1) {
            b(requestCode);
        }
        super.startIntentSenderForResult(intent, requestCode, fillInIntent,
                flagsMask, flagsValues, extraFlags, options);
    }
}
