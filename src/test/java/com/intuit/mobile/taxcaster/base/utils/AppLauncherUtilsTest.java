/*
 * Tests how AppLauncherUtils.launchExternalApplication chooses what to start, using Robolectric's
 * shadows. install registers a launcher activity for a package with the shadow package manager.
 * launch calls the utility and reads back the intent it started. The first test adds installs one
 * at a time and checks that each one raises the choice a level; the second test makes starting
 * fail and checks the toast.
 */
package com.intuit.mobile.taxcaster.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // Resolving an intent like main now returns this info, so the package looks installed with
        // a launchable activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
    }

    private Intent launch(String packageName) {
        AppLauncherUtils.launchExternalApplication(app, "Mint", packageName, "https://www.mint.com/", "Mint", null);
        // getNextStartedActivity removes the intent it returns, so each launch sees only the
        // intent its own call started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void fallsBackFromAppToStoreAppToStorePageToWeb() {
        // With nothing installed, the store's web page is opened.
        assertEquals("https://play.google.com/store/apps/details?id=com.mint", launch("com.mint").getDataString());

        install("com.android.vending");
        // Once the store app's package resolves, the market link is used instead.
        assertEquals("market://details?id=com.mint", launch("com.mint").getDataString());

        install("com.mint");
        // With the app itself installed, its launcher component is started.
        assertEquals("com.mint", launch("com.mint").getComponent().getPackageName());

        // A null package goes straight to the web address.
        assertEquals("https://www.mint.com/", launch(null).getDataString());
        shadowOf(app.getPackageManager()).setSystemFeature(Constants.CHROMEBOOK_FEATURE, true);
        // With the Chromebook feature set, the web address wins even though the app is installed.
        assertEquals("https://www.mint.com/", launch("com.mint").getDataString());
    }

    @Test
    public void showsAToastWhenNothingCanOpenIt() {
        // checkActivities(true) makes starting an intent that no activity resolves throw, so the
        // web fallback fails and the utility shows its toast.
        shadowOf(app).checkActivities(true);
        launch(null);
        assertEquals("Cannot launch Mint", ShadowToast.getTextOfLatestToast());
    }
}
