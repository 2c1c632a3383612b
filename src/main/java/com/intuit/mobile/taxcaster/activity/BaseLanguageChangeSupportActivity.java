/*
 * Base activity that wraps the incoming context through LocaleManager.onAttach before attaching
 * it, so subclasses run on the returned context.
 */
package com.intuit.mobile.taxcaster.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.intuit.mobile.taxcaster.base.utils.LocaleManager;

public class BaseLanguageChangeSupportActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.onAttach(base));
    }
}
