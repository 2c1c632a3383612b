/*
 * Builds an activity through setup(), which runs create, start and resume, then waits via settle
 * so that work posted back to the main looper has run before assertions read the screen.
 */
package com.intuit.mobile.taxcaster.activity;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the 2014 screens and lets their calc thread's results reach them. */
final class Screens {

    /**
     * Twelve rounds of a 100 ms real sleep, each followed by running the main-looper tasks due
     * within one second.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * A null intent falls back to an explicit intent for type.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent == null
                ? new Intent(RuntimeEnvironment.getApplication(), type) : intent).setup().get();
        settle();
        return activity;
    }
}
