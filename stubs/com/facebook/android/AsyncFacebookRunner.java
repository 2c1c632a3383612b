/*
 * Logout ignores context, clears the local session on a new thread, reporting whether one existed.
 */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the old client's background runner: sign-out ends the local session on a worker
 * thread and reports back.
 */
public class AsyncFacebookRunner {
    private final Facebook facebook;

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);

        void onFacebookError(FacebookError e);
    }

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void logout(Context context, final RequestListener listener) {
        new Thread(() -> {
            boolean wasSignedIn = facebook.isSessionValid();
            facebook.clearSession();
            listener.onComplete(String.valueOf(wasSignedIn));
        }).start();
    }
}
