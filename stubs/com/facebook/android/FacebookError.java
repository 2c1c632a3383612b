package com.facebook.android;

/** Stand-in for the old client's service error. */
public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
