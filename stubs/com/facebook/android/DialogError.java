package com.facebook.android;

/** Stand-in for the old client's dialog error. */
public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
