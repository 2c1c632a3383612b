/*
 * Offers a choice about reusing this app's data in TurboTax, stores the answer as a string
 * preference, and then launches TurboTax. onCreate keeps the beacon name and beacon properties
 * from the intent for the final launch and sends the first page view. Each of the two button
 * handlers resets the analytics screen id, sends a click beacon and opens a non-cancelable dialog
 * that moves the screen id to its own screen. A positive answer in the dialog stores "true" or
 * "false", resets the screen id and launches, while a negative answer only closes the dialog. Back
 * and cancel both leave with a slide-out animation.
 */
package com.intuit.mobile.taxcaster.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.utils.AnalyticsUtils;
import com.intuit.mobile.taxcaster.base.utils.AppLauncherUtils;
import com.intuit.mobile.taxcaster.base.utils.Beacons;
import com.intuit.mobile.taxcaster.base.utils.Constants;
import com.intuit.mobile.taxcaster.base.utils.PreferenceUtils;

import java.util.HashMap;

/**
 *
 *
 * Activity class that shows dialog to transition to TurboTax and ask to pre-populate the data.
 */
public class TurboTaxTransitionActivity extends BaseLanguageChangeSupportActivity {
    /**
     * The value is written as the string "true" or "false", not a boolean, and only when the user
     * confirms in one of the dialogs.
     */
    public static final String PREFERENCE_USE_TAXCASTER_DATA =  "preferences-use.taxcaster.data";
    public static final String EXTRA_BEACON_NAME = "intent.extras-beacon.name";
    public static final String EXTRA_ADDITIONAL_PROPERTIES_BEACON = "intent.extras-additional.properties.for.beacon";

    private static final String TRUE_VALUE = "true";
    private static final String FALSE_VALUE = "false";

    private HashMap additionalProperties;

    private  String beaconName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_turbo_tax_transition);
        // Either extra may be absent, leaving the field null; both are passed unchanged to the
        // launcher in launchTurboTax.
        additionalProperties = (HashMap)getIntent().getSerializableExtra(EXTRA_ADDITIONAL_PROPERTIES_BEACON);
        beaconName = getIntent().getStringExtra(EXTRA_BEACON_NAME);

        // Send Page View Beacon
        sendPageViewEventBeaconForGivenScreen(Beacons.PageView.TransferToTurboTax.TRANSFER_DATA);
    }

    // onClick method for opting in to reuse info in TurboTax
    public void onReuseInfoForTurboTaxClicked(View view) {
        // Send Click Beacon and update the global pageID
        resetBeaconScreenId();
        // The screen id is reset first so this click is counted under the transfer-data screen,
        // even after an earlier dialog changed it.
        AnalyticsUtils.sendClickEventBeacons(Beacons.Click.TransferToTurboTax.CLICK_TRANSFER_ACCEPT, null);
        // The public signature with a View parameter fits an android:onClick handler.
        showOptInReuseInfoAlertDialog();
    }

    // onClick method for opting out of reusing info in TurboTax
    public void onDontReuseInfoForTurboTaxClicked(View view) {
        // Send Click Beacon and update the global pageID
        resetBeaconScreenId();
        AnalyticsUtils.sendClickEventBeacons(Beacons.Click.TransferToTurboTax.CLICK_TRANSFER_REJECT, null);
        showOptOutReuseInfoAlertDialog();
    }

    private void showOptInReuseInfoAlertDialog() {
        // Set before any dialog button can be pressed, so the dialog's click beacons fall under
        // the confirmation screen until launchTurboTax or the next button press resets the id.
        AnalyticsUtils.setScreenId(Beacons.PageView.TransferToTurboTax.TRANSFER_CONFIRMATION);

        String info = getString(R.string.turbo_tax_transition_opt_in);
        String turboTaxQuery = getString(R.string.turbo_tax_transition_opt_in_positive);
        String dontTransferData = getString(R.string.turbo_tax_transition_opt_in_negative);

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setPositiveButton(turboTaxQuery, (dialog, which) -> {
                    PreferenceUtils.setPersistedValue(TurboTaxTransitionActivity.this, PREFERENCE_USE_TAXCASTER_DATA, TRUE_VALUE);
                    // The accept click beacon is sent a second time here, this time under the
                    // confirmation screen id.
                    AnalyticsUtils.sendClickEventBeacons(Beacons.Click.TransferToTurboTax.CLICK_TRANSFER_ACCEPT, null);
                    launchTurboTax();
                })
                .setNegativeButton(dontTransferData, (dialog, which) -> {
                    AnalyticsUtils.sendClickEventBeacons(Beacons.Click.TransferToTurboTax.CLICK_TRANSFER_REJECT, null);
                    // Dismissing leaves the screen id on the confirmation screen; the next button
                    // press on this activity resets it.
                    dialog.dismiss();
                })
                .setMessage(info)
                .setCancelable(false)
                .show();
        // getButton returns null until the dialog is shown, so the casing is changed after show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

        sendPageViewEventBeaconForGivenScreen(Beacons.PageView.TransferToTurboTax.TRANSFER_CONFIRMATION);
    }

    private void showOptOutReuseInfoAlertDialog() {
        AnalyticsUtils.setScreenId(Beacons.PageView.TransferToTurboTax.TRANSFER_REJECTION);

        String info = getString(R.string.turbo_tax_transition_opt_out);
        String yes = getString(R.string.turbo_tax_transition_opt_out_positive);
        String no = getString(R.string.turbo_tax_transition_opt_out_negative);

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setPositiveButton(yes, (dialog, which) -> {
                    // Stores "false" but still launches TurboTax; only the negative button stays
                    // on this screen.
                    PreferenceUtils.setPersistedValue(TurboTaxTransitionActivity.this, PREFERENCE_USE_TAXCASTER_DATA, FALSE_VALUE);
                    AnalyticsUtils.sendClickEventBeacons(Beacons.Click.TransferToTurboTax.CLICK_YES, null);
                    launchTurboTax();
                })
                .setNegativeButton(no, (dialog, which) -> {
                    AnalyticsUtils.sendClickEventBeacons(Beacons.Click.TransferToTurboTax.CLICK_NO, null);
                    dialog.dismiss();
                })
                .setMessage(info)
                .setCancelable(false)
                .show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

        sendPageViewEventBeaconForGivenScreen(Beacons.PageView.TransferToTurboTax.TRANSFER_REJECTION);
    }

    /**
     * Send the pageview event beacon for a given screen
     * @param screenId
     */
    private void sendPageViewEventBeaconForGivenScreen(String screenId) {
        AnalyticsUtils.sendPageViewEventBeacons(screenId, null);
    }

    private void resetBeaconScreenId() {
        // Transfer-data is the id for this activity's main view, restored before each button
        // beacon and before launching.
        AnalyticsUtils.setScreenId(Beacons.PageView.TransferToTurboTax.TRANSFER_DATA);
    }

    /**
     * Resets the screen id and then launches with the beacon name and properties taken from the
     * intent in onCreate.
     */
    private void launchTurboTax() {
        // Back to Transfer Data
        resetBeaconScreenId();

        // Launch TurboTax
        AppLauncherUtils.launchExternalApplication(this, getString(R.string.nav_turbotax), Constants.TURBO_TAX_PACKAGE_NAME, Constants.TURBO_TAX_WEB_URL, beaconName, additionalProperties);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, which finishes the activity, so that the default exit animation is
        // replaced.
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top);
    }

    /**
     * To handle the onBackpressed on click of cancel button.
     * @param view
     */
    public void onCancelClicked (View view) {
        // Delegates to onBackPressed so the cancel button leaves with the same exit animation as
        // the back key.
        onBackPressed();
    }
}
