/*
 * Robolectric tests of the screen that hands off to TurboTax. A button on the screen opens a
 * dialog, and the answer is stored as a preference and may start the Play Store page.
 */
package com.intuit.mobile.taxcaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.intuit.mobile.taxcaster.base.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TurboTaxTransitionActivityTest {
    /**
     * Preference key under which the choice is stored as "true" or "false".
     */
    private static final String CHOICE = "preferences-use.taxcaster.data";

    /**
     * Starts the screen with the beacon name extra set to TurboTax.
     */
    private static TurboTaxTransitionActivity start() {
        return Robolectric.buildActivity(TurboTaxTransitionActivity.class,
                new Intent().putExtra("intent.extras-beacon.name", "TurboTax")).setup().get();
    }

    /** Clicks the layout's button at the index, then the dialog button it opens. */
    private static void choose(TurboTaxTransitionActivity activity, int layoutButton, int dialogButton) {
        // Buttons are found by index among the children of the first view under the content frame,
        // so reordering that layout changes which one is clicked.
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(layoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(dialogButton).performClick();
        // Runs what the dialog click posted before the preference and the started intent are read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reusingTheInfoStoresTheChoiceAndLaunchesTurboTax() {
        TurboTaxTransitionActivity activity = start();
        // Button 1 answered positively stores true and starts the Play Store page.
        choose(activity, 1, DialogInterface.BUTTON_POSITIVE);

        assertEquals("true", PreferenceUtils.getPersistedValue(activity, CHOICE));
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.intuit.turbotax.mobile", launched.getDataString());
    }

    @Test
    public void notReusingAsksAgainAndNoKeepsTheScreen() {
        TurboTaxTransitionActivity activity = start();
        // Negative keeps the screen, with nothing stored and nothing started; the same button
        // answered positively then stores false and starts the same page.
        choose(activity, 2, DialogInterface.BUTTON_NEGATIVE);
        assertNull(PreferenceUtils.getPersistedValue(activity, CHOICE));
        assertNull(shadowOf(activity).getNextStartedActivity());

        choose(activity, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("false", PreferenceUtils.getPersistedValue(activity, CHOICE));
        assertEquals("https://play.google.com/store/apps/details?id=com.intuit.turbotax.mobile",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
