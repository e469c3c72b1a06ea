/*
 * Passes results from a service to whichever Receiver is attached, on the Handler's thread; with
 * none attached, a result is dropped rather than kept for later.
 */
package com.mivazo.reddit;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/** Hands each result on to the Receiver set, if any. */
public class DetachableResultReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Passing null detaches, and results that arrive afterwards are ignored.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
