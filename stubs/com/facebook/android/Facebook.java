package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the social network's old sign-in and dialog client, which is not served in this
 * form: sign-in always succeeds with a local session, and a dialog completes at once, as if the
 * user had confirmed it.
 */
public class Facebook {
    private final String appId;
    private String accessToken;
    private int posts;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, DialogListener listener) {
        accessToken = appId + ":" + activity.getPackageName();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /**
     * Empty here; the real client completes a single sign-on from this result.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (!isSessionValid()) {
            listener.onError(new DialogError("Not signed in"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("post_id", appId + "_" + (++posts));
        listener.onComplete(values);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    void clearSession() {
        accessToken = null;
    }
}
