/*
 * Sends the user to a product recommendation page in the browser and closes itself. onCreate
 * passes straight to goToRecommendationWebSite, which asks the CalcService singleton for a
 * recommendation based on the screen size. It picks a product name and a per-edition event name,
 * records analytics and starts an ACTION_VIEW intent for the URL. The activity sets no layout of
 * its own.
 */
package com.intuit.mobile.taxcaster.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.application.TCApplicationContext;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.HasOffersUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.TCConstants;

public class RecomendActivity extends BaseActivity {

    private static final String TAG = "RecomendActivity";

    /**
     * Set in goToRecommendationWebSite and used as the Product property of the Recommend event.
     */
    private String productName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (CalcService.SHOW_LOGS)
            Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        goToRecommendationWebSite();
    }

    private void goToRecommendationWebSite() {

        ICalcService calc = CalcService.Instance();

        String url = "";
        String event = "";

        // All four branches read the same recommendTtuUrl string, so the recommendation changes
        // only productName and event. Any value other than the three named editions falls to the
        // default.
        switch (calc.getProductRecomendation(getScreenSize())) {

            case DeluxeEdition:
                url = getResources().getString(R.string.recommendTtuUrl);
                productName = "TurboTax Online Deluxe";
                event = "recommendDeluex";
                break;

            case PremierEdition:
                url = getResources().getString(R.string.recommendTtuUrl);
                productName = "TurboTax Online Premier";
                event = "recommendPremier";
                break;

            case HomeAndBusinessEdition:
                url = getResources().getString(R.string.recommendTtuUrl);
                productName = "TurboTax Online Home and Business";
                event = "recommendHB";
                break;
            default:
                url = getResources().getString(R.string.recommendTtuUrl);
                productName = "TurboTax Online Free Edition";
                event = "recommendFree";
                break;


        }


        TCBeaconEvent recommendEvent = new TCBeaconEvent("Recommend");
        recommendEvent.addProperty("Product", productName);
        recommendEvent.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
        FlurryUtil.sendFlurryActionEvent("Recommend");
        DataCapture.trackEvent("Recommend");
        // The per-edition event name chosen above goes here, while the other trackers get the
        // generic "Recommend".
        HasOffersUtil.beaconToHasOffer(getApplicationContext(), event);

        Uri uriUrl = Uri.parse(url);
        Intent launch = new Intent(Intent.ACTION_VIEW, uriUrl);
        // Calling finish right after startActivity removes this screen from the back stack, so
        // backing out of the browser returns to the screen that opened it.
        startActivity(launch);
        finish();
    }


}
