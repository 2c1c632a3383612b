/*
 * Default error handling for asynchronous Facebook request callbacks. Each failure hook logs the
 * exception under the "Facebook" tag. The three I/O and URL hooks also report the exception's type
 * name to DataCapture. Subclasses supply only onComplete, as LogoutRequestListener does.
 */
package com.intuit.mobile.taxcaster.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.intuit.mobile.analytics.datacapture.DataCapture;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Skeleton base class for RequestListeners, providing default error 
 * handling. Applications should handle these error conditions.
 *
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    /**
     * Facebook API errors are only logged here and are not reported to DataCapture.
     */
    public void onFacebookError(FacebookError e) {
        Log.e("Facebook", e.getMessage(), e);
    }

    public void onFileNotFoundException(FileNotFoundException e) {
        Log.e("Facebook", e.getMessage(), e);
	DataCapture.trackError("FileNotFoundException");
    }

    public void onIOException(IOException e) {
        Log.e("Facebook", e.getMessage(), e);
	DataCapture.trackError("IOException");
    }

    public void onMalformedURLException(MalformedURLException e) {
        Log.e("Facebook", e.getMessage(), e);
	DataCapture.trackError("MalformedURLException");
    }
}
