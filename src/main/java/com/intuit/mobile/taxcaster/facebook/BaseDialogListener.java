package com.intuit.mobile.taxcaster.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Skeleton base class for DialogListeners, providing default error handling.
 * Subclasses should handle the onComplete event.
 *
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

    /**
     * Facebook errors are only logged here, not reported to DataCapture as the request-side I/O
     * errors are.
     */
    public void onFacebookError(FacebookError e) {
        Log.e("Facebook", e.getMessage(), e);
    }

    public void onError(DialogError e) {
        Log.e("Facebook", e.getMessage(), e);
    }

    /**
     * Cancelling the login dialog is silent; onDismiss in the subclass still decides whether the
     * activity closes.
     */
    public void onCancel() {
        // nothing to do
    }
}
