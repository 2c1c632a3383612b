/*
 * Opens another app, its install page or its website, then reports which one happened as a launch
 * beacon. The checks run in order: if the device has CHROMEBOOK_FEATURE or no package name is
 * given, the web URL opens; if the Play Store app is absent, its web page opens; if the target app
 * is not installed, its store page opens; otherwise the app's own launch intent is used.
 */
package com.intuit.mobile.taxcaster.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.Map;

public class AppLauncherUtils {
    public static void launchExternalApplication(Context context, String appName, String appPackageName, String appWebUrl,
                                                  String eventCategory, Map<String, String> properties){
        Intent launcherIntent;
        String eventAction;

        if(context.getPackageManager().hasSystemFeature(Constants.CHROMEBOOK_FEATURE) || appPackageName == null){
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity.
            launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appWebUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            eventAction = Beacons.LaunchAction.SHOW_WEB_PAGE;
        }
        else{
            PackageManager packageManager = context.getPackageManager();
            if(packageManager.getLaunchIntentForPackage(Constants.PLAY_STORE_PACKAGE_NAME) == null){
                launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ appPackageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                eventAction = Beacons.LaunchAction.INSTALL_WEB;
            }
            else{
                launcherIntent = packageManager.getLaunchIntentForPackage(appPackageName);

                if(launcherIntent == null){
                    launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    eventAction = Beacons.LaunchAction.INSTALL_APP;
                }
                else{
                    eventAction = Beacons.LaunchAction.LAUNCH_APP;
                }
            }
        }
        try{
            context.startActivity(launcherIntent);

            AnalyticsUtils.sendLaunchExternalAppsBeacons(eventCategory, eventAction, properties);
        }
        catch (ActivityNotFoundException e){
            Toast.makeText(context, "Cannot launch " + appName, Toast.LENGTH_LONG).show();

            AnalyticsUtils.sendLaunchExternalAppsBeacons(eventCategory, Beacons.LaunchAction.CANNOT_LAUNCH_APP, properties);
        }
    }
}
