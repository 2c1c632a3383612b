/*
 * Builds the screen navigation spinner. init fills a ScreenMenuAdapter with four entries, each
 * tied to a screen identifier and a handler. Each handler sends an analytics click beacon and then
 * calls back into the host's ScreenMenuItemClickActions. The host shows getAdapter in a spinner
 * and forwards selections to onItemClick, which records the position and runs that entry's
 * handler. init must run before the other methods, because it is the only place mAdapter is
 * created.
 */
package com.intuit.mobile.taxcaster.base.menu.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.SpinnerAdapter;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.menu.screen.items.ScreenMenuItem;
import com.intuit.mobile.taxcaster.base.utils.AnalyticsUtils;
import com.intuit.mobile.taxcaster.base.utils.Beacons;
import com.intuit.mobile.taxcaster.base.utils.Constants;

public class ScreenMenu {

    /**
     * Implemented by the host. The my info, income and tax break entries call loadScreen with a
     * JSON file name and a page view name. The review entry calls showReviewScreen instead.
     */
    public interface ScreenMenuItemClickActions {
        void loadScreen(String screenAssetsPath, String screenName);

        void showReviewScreen();
    }

    Context mContext;
    ScreenMenuItemClickActions mScreenMenuItemClickActions;
    ScreenMenuAdapter mAdapter;


    public ScreenMenu(ScreenMenuItemClickActions actions) {
        mScreenMenuItemClickActions = actions;
    }

    /**
     * Entries are added in display order, so their positions run from 0 for my info to 3 for
     * review. getSelectedScreenIndex and the stored tab index both depend on this order.
     */
    public void init(Context context, LayoutInflater layoutInflater) {
        mAdapter = new ScreenMenuAdapter(context, layoutInflater);
        mContext = context;

        ScreenMenuItem myInfoMenuItem = new ScreenMenuItem(mContext.getString(R.string.nav_my_info), Constants.MY_INFO);
        myInfoMenuItem.setOnClickListener(new ScreenMenuItem.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.ScreenNav.MY_INFO, null);
                mScreenMenuItemClickActions.loadScreen(Constants.MY_INFO_JSON_FILENAME, Beacons.PageView.MY_INFO);
            }
        });
        mAdapter.addMenuItem(myInfoMenuItem);

        ScreenMenuItem incomeMenuItem = new ScreenMenuItem(mContext.getString(R.string.nav_income), Constants.INCOME);
        incomeMenuItem.setOnClickListener(new ScreenMenuItem.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.ScreenNav.INCOME, null);
                mScreenMenuItemClickActions.loadScreen(Constants.INCOME_JSON_FILENAME, Beacons.PageView.INCOME);
            }
        });
        mAdapter.addMenuItem(incomeMenuItem);

        ScreenMenuItem taxBreakMenuItem = new ScreenMenuItem(mContext.getString(R.string.nav_tax_break), Constants.TAX_BREAK);
        taxBreakMenuItem.setOnClickListener(new ScreenMenuItem.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.ScreenNav.TAX_BREAK, null);
                mScreenMenuItemClickActions.loadScreen(Constants.TAX_BREAK_JSON_FILENAME, Beacons.PageView.TAX_BREAK);
            }
        });
        mAdapter.addMenuItem(taxBreakMenuItem);

        ScreenMenuItem reviewMenuItem = new ScreenMenuItem(mContext.getString(R.string.nav_review), Constants.REVIEW);
        reviewMenuItem.setOnClickListener(new ScreenMenuItem.OnClickListener() {
            @Override
            public void onClick() {
                AnalyticsUtils.sendClickEventBeacons(Beacons.ScreenNav.REVIEW, null);
                mScreenMenuItemClickActions.showReviewScreen();
            }
        });
        mAdapter.addMenuItem(reviewMenuItem);
    }

    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The position is stored before the handler runs, so getCurrentTabSelectedIndex already
     * reports the new tab while the screen loads. The id argument is not read.
     */
    public void onItemClick(int position, long id) {
        currentTabSelectedIndex = position;
        ScreenMenuItem selectedItem = (ScreenMenuItem) mAdapter.getItem(position);
        selectedItem.onItemClick();
    }

    /**
     * Starts at 0, the first entry, until a selection arrives.
     */
    private int currentTabSelectedIndex = 0;

    public int getCurrentTabSelectedIndex() {
        return currentTabSelectedIndex;
    }

    /**
     * Searches the entries one by one by screen identifier; for example, Constants.TAX_BREAK gives
     * 2. An identifier that matches no entry falls back to 0. The argument must be non-null,
     * because equals is called on it.
     */
    public int getSelectedScreenIndex(String screenIdentifier) {
        for (int index = 0; index < mAdapter.getCount(); index++) {
            ScreenMenuItem item = (ScreenMenuItem) mAdapter.getItem(index);
            if (screenIdentifier.equals(item.getScreenIdentifier())) {
                return index;
            }
        }
        return 0;
    }
}
