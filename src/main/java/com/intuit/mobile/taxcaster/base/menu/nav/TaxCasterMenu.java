/*
 * Builds the navigation drawer's list of items and routes taps on them. init fills a MenuAdapter,
 * in display order, with a header, in-app screens, info actions, app links and a language switch,
 * divided by separators and sub-headers. Most clickable items send an analytics click beacon and
 * then call the MenuItemClickActions given to the constructor. The share item builds its own
 * chooser intent before handing it over, and the language switch sets the locale and restarts the
 * Activity itself. The host shows getAdapter() and forwards taps to onItemClick, and init must run
 * before either.
 */
package com.intuit.mobile.taxcaster.base.menu.nav;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.ListAdapter;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.menu.nav.items.AppHeaderMenuItem;
import com.intuit.mobile.taxcaster.base.menu.nav.items.AppLinkMenuItem;
import com.intuit.mobile.taxcaster.base.menu.nav.items.BaseMenuItems;
import com.intuit.mobile.taxcaster.base.menu.nav.items.ChangeLanguageMenuItem;
import com.intuit.mobile.taxcaster.base.menu.nav.items.InAppMenuItem;
import com.intuit.mobile.taxcaster.base.menu.nav.items.InAppMenuItemWithOutIcon;
import com.intuit.mobile.taxcaster.base.menu.nav.items.SeparatorMenuItem;
import com.intuit.mobile.taxcaster.base.menu.nav.items.SubHeaderMenuItem;
import com.intuit.mobile.taxcaster.base.utils.AnalyticsUtils;
import com.intuit.mobile.taxcaster.base.utils.Beacons;
import com.intuit.mobile.taxcaster.base.utils.Constants;
import com.intuit.mobile.taxcaster.base.utils.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the navigation drawer
 */
public class TaxCasterMenu {

    /**
     * Implemented by the host; every click listener below except the language switch ends in one
     * of these calls, made after its analytics beacon.
     */
    public interface MenuItemClickActions {
        void loadScreen(String path, String fragmentName, String analyticsText);

        void showReviewScreen();

        void showFaq();

        void showLegalDisclosure();

        void clearAndStartOver();

        void launchApplication(String flowName, String packageName, String webUrl, String analyticsName);

        void launchApplication(Intent intent);
    }

    /**
     * Set once in the constructor and read by the listeners at click time, not while init runs.
     */
    MenuItemClickActions mMenuItemClickActions;

    public TaxCasterMenu(MenuItemClickActions menuItemClickActions) {
        mMenuItemClickActions = menuItemClickActions;
    }

    /**
     * Null until init, so getAdapter returns null before then and onItemClick throws
     * NullPointerException.
     */
    MenuAdapter mAdapter;
    /**
     * Kept for click time: the listeners read strings and the PackageManager from it, and the
     * language handler sets the locale on it and restarts it when it is an Activity.
     */
    Context mContext;

    /**
     * Header, separators and sub-headers get false as their second argument and no listener, while
     * every item given true also gets a listener. Calling init again builds a new adapter.
     */
    public void init(Context context, LayoutInflater inflater) {
        mAdapter = new MenuAdapter(inflater);
        mContext = context;

        AppHeaderMenuItem menuItem = new AppHeaderMenuItem(1, false);
        menuItem.setText(mContext.getString(R.string.app_name));
        mAdapter.addMenuItem(menuItem);


        InAppMenuItem myInfo = new InAppMenuItem(2, true);
        myInfo.setText(mContext.getString(R.string.nav_my_info));
        myInfo.setIconText("a");
        myInfo.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {

                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.MY_INFO,null);
                // Arguments follow the interface order: screen definition file, fragment name,
                // then the page-view name.
                mMenuItemClickActions.loadScreen(
                        Constants.MY_INFO_JSON_FILENAME,
                        Constants.MY_INFO, Beacons.PageView.MY_INFO);
            }
        });
        mAdapter.addMenuItem(myInfo);


        InAppMenuItem income = new InAppMenuItem(3, true);
        income.setText(mContext.getString(R.string.nav_income));
        income.setIconText("n");
        income.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.INCOME,null);
                mMenuItemClickActions.loadScreen(
                        Constants.INCOME_JSON_FILENAME,
                        Constants.INCOME, Beacons.PageView.INCOME);
            }
        });

        mAdapter.addMenuItem(income);

        InAppMenuItem taxBreak = new InAppMenuItem(4, true);
        taxBreak.setText(mContext.getString(R.string.nav_tax_break));
        taxBreak.setIconText("L");
        taxBreak.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.TAX_BREAK,null);
                mMenuItemClickActions.loadScreen(
                        Constants.TAX_BREAK_JSON_FILENAME,
                        Constants.TAX_BREAK, Beacons.PageView.TAX_BREAK);
            }
        });
        mAdapter.addMenuItem(taxBreak);


        InAppMenuItem review = new InAppMenuItem(5, true);
        review.setText(mContext.getString(R.string.nav_review));
        review.setIconText("q");
        review.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.REVIEW,null);
                // Review is not loaded through loadScreen; the host gets a dedicated call for it.
                mMenuItemClickActions.showReviewScreen();
            }
        });
        mAdapter.addMenuItem(review);



        SeparatorMenuItem itemSpearator = new SeparatorMenuItem(7, false);
        mAdapter.addMenuItem(itemSpearator);


        InAppMenuItemWithOutIcon faq = new InAppMenuItemWithOutIcon(8, true);
        faq.setText(mContext.getString(R.string.nav_faq));
        faq.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.FAQ,null);
                mMenuItemClickActions.showFaq();

            }
        });
        mAdapter.addMenuItem(faq);


        InAppMenuItemWithOutIcon recommend = new InAppMenuItemWithOutIcon(9, true);
        recommend.setText(mContext.getString(R.string.nav_recommend));
        recommend.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.RECOMMEND,null);
                // This base intent only serves to ask which activities accept text/plain
                // ACTION_SEND; a separate explicit intent is built for each app.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String str = mContext.getString(R.string.social_share_link);
                String msg = mContext.getString(R.string.social_share_text);
                shareIntent.putExtra(Intent.EXTRA_TEXT, str);
                shareIntent.setType("text/plain");
                PackageManager pm = mContext.getPackageManager();
                // Stays an empty Intent when nothing resolves or every target is skipped, and that
                // empty intent is still passed on below.
                Intent finalIntent = new Intent();
                List<Intent> targetedShareIntents = new ArrayList<>();
                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        String packageName = info.activityInfo.packageName;
                        // Bluetooth targets are left out of the chooser.
                        if (packageName.toLowerCase().contains("bluetooth")) {
                            continue;
                        }
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        // Setting both the component and the package ties each chooser entry to
                        // exactly that activity.
                        targetedShareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                        targetedShareIntent.setPackage(packageName);
                        // Added to the list before its text is set; the list holds the same
                        // object, so the putExtra calls below still reach it.
                        targetedShareIntents.add(targetedShareIntent);
                        // Matching apps get the share text followed directly by the link, with
                        // nothing inserted between them; every other app gets the link alone.
                        if (packageName.toLowerCase().contains("mms") || packageName.toLowerCase().contains("com.google.android.gm") || packageName.toLowerCase().contains("email") || packageName.toLowerCase().contains("messaging")) {
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg + str);
                            continue;
                        }
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, str);

                    }
                    // the first target becomes the chooser's main intent,
                    // the remaining ones are offered as initial intents

                    if (!targetedShareIntents.isEmpty()) {
                        String title = mContext.getString(R.string.social_share_taxcaster);
                        finalIntent = Intent.createChooser(targetedShareIntents.remove(0), title);
                        // EXTRA_INITIAL_INTENTS takes a Parcelable array, hence the conversion;
                        // with a single target the array is empty.
                        finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                targetedShareIntents.toArray(new Parcelable[]{}));
                    }
                }

                // Always called, with either the chooser or the empty Intent.
                mMenuItemClickActions.launchApplication(finalIntent);
            }
        });
        mAdapter.addMenuItem(recommend);


        InAppMenuItemWithOutIcon legal = new InAppMenuItemWithOutIcon(10, true);
        legal.setText(mContext.getString(R.string.nav_legal));
        legal.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.LEGAL,null);
                mMenuItemClickActions.showLegalDisclosure();
            }
        });
        mAdapter.addMenuItem(legal);


        InAppMenuItemWithOutIcon clearAndReset = new InAppMenuItemWithOutIcon(11, true);
        clearAndReset.setText(mContext.getString(R.string.nav_clear));

        clearAndReset.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.CLEAR,null);
                mMenuItemClickActions.clearAndStartOver();
            }
        });
        mAdapter.addMenuItem(clearAndReset);


        SeparatorMenuItem itemSpearator2 = new SeparatorMenuItem(12, false);
        mAdapter.addMenuItem(itemSpearator2);


        SubHeaderMenuItem apps = new SubHeaderMenuItem(13, false);
        apps.setText(mContext.getString(R.string.nav_apps));
        mAdapter.addMenuItem(apps);

        // Final so the listener can capture it; the displayed title is also passed as the flow
        // name, along with the package name, web URL and page-view name.
        final String turboTaxTitle = mContext.getString(R.string.nav_turbotax);
        AppLinkMenuItem turboTax = new AppLinkMenuItem(14, true);
        turboTax.setText(turboTaxTitle);
        // This overload takes a drawable resource, unlike the letters used by the in-app items.
        turboTax.setIconText(R.drawable.checkball);
        turboTax.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.Apps.TURBOTAX,null);
                mMenuItemClickActions.launchApplication(turboTaxTitle, Constants.TURBO_TAX_PACKAGE_NAME, Constants.TURBO_TAX_WEB_URL, Beacons.PageView.Launch.TURBOTAX);
            }
        });
        mAdapter.addMenuItem(turboTax);

        final String mintTitle = mContext.getString(R.string.nav_mint);
        AppLinkMenuItem mint = new AppLinkMenuItem(16, true);
        mint.setText(mintTitle);
        mint.setIconText(R.drawable.mint_icon);
        mint.setOnClickListener(new BaseMenuItems.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.Apps.MINT,null);
                mMenuItemClickActions.launchApplication(mintTitle, Constants.MINT_PACKAGE_NAME, Constants.MINT_WEB_URL, Beacons.PageView.Launch.MINT);
            }
        });

        mAdapter.addMenuItem(mint);


        SeparatorMenuItem itemSpearator3 = new SeparatorMenuItem(17, false);
        mAdapter.addMenuItem(itemSpearator3);


        SubHeaderMenuItem language = new SubHeaderMenuItem(18, false);
        language.setText(mContext.getString(R.string.nav_language));
        mAdapter.addMenuItem(language);

        // English is fixed on the left and Spanish on the right; the listener receives the chosen
        // language as a string.
        ChangeLanguageMenuItem lang = new ChangeLanguageMenuItem(19, true);
        lang.setLeftSideLanguage(Constants.ENGLISH_TITLE, Constants.ENGLISH_CODE);
        lang.setRightSideLanguage(Constants.SPANISH_TITLE, Constants.SPANISH_CODE);
        lang.setLanguageChangeListener(new ChangeLanguageMenuItem.LanguageChangeListener() {
            @Override
            public void onLanguageChanged(String newLang) {
                // The locale is applied before the beacon and the restart, and recreate() rebuilds
                // the Activity so its resources are read again in the new language; a Context that
                // is not an Activity gets the new locale with no restart.
                LocaleManager.setLocale(mContext, newLang);
                // The language goes along as a beacon property, unlike the other clicks, which
                // pass null.
                HashMap<String,String> map= new HashMap<>();
                map.put(AnalyticsUtils.PROPERTY_LANGUAGE,newLang);
                AnalyticsUtils.sendClickEventBeacons(Beacons.GlobalNav.CHANGED_LANGUAGE,map);

                if (mContext instanceof Activity) {
                    ((Activity) mContext).recreate();
                }
            }
        });
        mAdapter.addMenuItem(lang);
    }

    /**
     * Returns the adapter that init built.
     */
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The id is not used; the item at that position handles the tap itself, including items added
     * with false.
     */
    public void onItemClick(int position, long id) {
        ((BaseMenuItems) mAdapter.getItem(position)).onItemClick();
    }


}
