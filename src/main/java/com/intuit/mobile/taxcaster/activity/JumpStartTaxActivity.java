package com.intuit.mobile.taxcaster.activity;

import android.os.Bundle;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.util.Log;

public class JumpStartTaxActivity extends BaseActivity {

    private static final String TAG = "JumpStartTaxActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (CalcService.SHOW_LOGS) Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // The header is the app name followed by the tax year from CalcService.
        setHeaderTitle(getResources().getString(R.string.app_name) + " " + CalcService.Instance().getTaxYear());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Jump Start Your Taxes");

        setupTurbotaxLogo();

        LoadListView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The calculations run again on every resume, not only on first creation.
        CalcService.Instance().runAllCalcs();
    }

    private void LoadListView() {

    }
}
