/*
 * Displays the legal disclosure text. It inflates its layout, sets the action bar title and up
 * button, applies the light font to the three paragraph views and reports a view to FlurryUtil and
 * DataCapture.
 */
package com.intuit.mobile.taxcaster.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.util.Log;

public class LegalDisclosureActivity extends BaseActivity {
    private TextView textViewPara1;
    private static final String TAG = "LegalDisclosureActivity";
    private TextView textViewPara2;
    private TextView textViewPara3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (CalcService.SHOW_LOGS)
            Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.legal_disclosure);

        getSupportActionBar().setTitle(getResources().getString(R.string.legalActivity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must come after setContentView, because the paragraph views are looked up in the
        // inflated layout.
        updateTextView();

        FlurryUtil.sendFlurryViewEvent("LegalDisclosure");

        DataCapture.trackPageView("LegalDisclosure");

    }

    /**
     * Loads the light font from assets once and applies it to all three paragraphs.
     */
    private void updateTextView() {

        Typeface tf = Typeface.createFromAsset(getAssets(),"AvenirLTPro-Light.ttf");
        textViewPara1 = findViewById(R.id.paragraph1);
        textViewPara1.setTypeface(tf);
        textViewPara2 = findViewById(R.id.paragraph2);
        textViewPara2.setTypeface(tf);
        textViewPara3 = findViewById(R.id.paragraph3);
        textViewPara3.setTypeface(tf);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // only shows logo and title
        return true;
    }
}
