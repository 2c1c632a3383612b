/*
 * Hosts the estimator's main screen: a drawer menu, a horizontal tab gallery, a header with the
 * estimated refund or amount due, and a content area holding the selected input screen. Each
 * onResume runs initViews, which rebuilds the data store, the controller, the screen definitions
 * and two embedded script tax engines, one for the current year and one for the previous year, and
 * then recalculates. Edits reach the data store, whose NotifyDataChangeListener forwards them to
 * the controller and reruns calcRefund. calcRefund feeds the current-year result into
 * updateRefundMonitor, which keeps mRefundOrDue and mAmount for the header, the beacons and the
 * review tab. Drawer items and tabs call back through MenuActions and ScreenMenuActions, which
 * swap the header and content views.
 */
package com.intuit.mobile.taxcaster.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.wrappers.InstantApps;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.calc.TaxEngine;
import com.intuit.mobile.taxcaster.base.controller.Controller;
import com.intuit.mobile.taxcaster.base.datastore.DataStore;
import com.intuit.mobile.taxcaster.base.datastore.DataStoreInterface;
import com.intuit.mobile.taxcaster.base.menu.nav.TaxCasterMenu;
import com.intuit.mobile.taxcaster.base.menu.screen.ScreenMenu;
import com.intuit.mobile.taxcaster.base.model.Screen;
import com.intuit.mobile.taxcaster.base.utils.AnalyticsUtils;
import com.intuit.mobile.taxcaster.base.utils.AppLauncherUtils;
import com.intuit.mobile.taxcaster.base.utils.Beacons;
import com.intuit.mobile.taxcaster.base.utils.Constants;
import com.intuit.mobile.taxcaster.base.utils.DeviceId;
import com.intuit.mobile.taxcaster.base.utils.FileIO;
import com.intuit.mobile.taxcaster.base.widgets.RefundMonitor;
import com.intuit.mobile.taxcaster.viewModel.MainActivityViewModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseLanguageChangeSupportActivity {
    /**
     * Crashlytics custom key under which onCreate records the instant-app flag as the string true
     * or false.
     */
    private static final String INSTANT_APP_KEY = "InstantApp";

    @VisibleForTesting
    public static final String REVIEW_AND_EDIT_DATA = "REVIEW_AND_EDIT_DATA";
    /**
     * Request code used to start TaxCalcDetailsActivity; onActivityResult acts only on results
     * carrying this code.
     */
    public static final int REQUEST_CODE_EDIT_CY_DATA = 1000;

    /**
     * Integer formatter fixed to US grouping whatever the app language; the review header uses it,
     * so 12345 shows as 12,345.
     */
    NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.US);

    DataStore mDataStore;
    Controller mController;
    NotifyDataChangeListener mNotifyDataChangeListener;

    View mRefundMonitorView;

    RefundMonitor mRefundMonitor;
    /**
     * Set by updateRefundMonitor and null until the first refund result arrives; the analytics
     * properties treat null like REFUND or ZERO and report mAmount unsigned.
     */
    RefundMonitor.Type mRefundOrDue;
    /**
     * Whole-dollar size of the refund or due, kept non-negative by updateRefundMonitor, with the
     * sign carried by mRefundOrDue; it stays 0 until the first result.
     */
    long mAmount;

    @VisibleForTesting
    TaxEngine mTaxEngine;
    /**
     * Runs the prior-year script on inputs copied from the current year's; its output is read only
     * for the previous-year refund beacon property.
     */
    TaxEngine mPreviousYearTaxEngine;

    LayoutInflater mInflater;
    Screen mScreen;
    ScreenMenu mScreenMenu;

    TaxCasterMenu taxCasterMenu;
    Gallery mScreenMenuView;

    /**
     * Last gallery position the user selected; it survives the rebuild in initViews, which
     * restores it at the end.
     */
    private int currentTabSelection = 0;
    MainActivityViewModel mainActivityViewModel = null;

    private boolean isInstantApp() {
        return InstantApps.isInstantApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCustomKey(INSTANT_APP_KEY, String.valueOf(isInstantApp()));
        setContentView(getLayoutId());
        mInflater = getLayoutInflater();
        // The view model is fetched through the provider and both of its init calls run here,
        // before onResume triggers initViews, which reads screen JSON from it.
        mainActivityViewModel = new ViewModelProvider(
                this, new ViewModelProvider.NewInstanceFactory()).get(MainActivityViewModel.class);
        mainActivityViewModel.initContentProviderClient(this);
        mainActivityViewModel.initJsonFiles(this);

        // AnalyticsUtils is initialized inside the callback with the fetched id and the
        // instant-app flag, not directly in onCreate.
        new DeviceId().fetchDeviceId(this, new DeviceId.OnDeviceIdFetchedListener() {
            @Override
            public void onDeviceIdFetched(String deviceId) {
                AnalyticsUtils.init(MainActivity.this, deviceId, isInstantApp());
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // When the activity is already finishing, neither the toolbar title nor the drawer is set
        // up.
        if (isFinishing()) {
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        setGlobalNavBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything is rebuilt on each resume, so returning from another activity re-reads stored
        // data and checks again for data to import.
        initViews();
    }

    protected void setGlobalNavBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar button to the drawer; syncState makes its icon match whether
        // the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        taxCasterMenu = new TaxCasterMenu(new MenuActions());
        taxCasterMenu.init(this, mInflater);

        ListView list = findViewById(R.id.menuListView);
        list.setAdapter(taxCasterMenu.getAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Delegates to the menu built with a MenuActions instance, then closes the drawer
                // whatever item was chosen.
                taxCasterMenu.onItemClick(position, id);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    private void initViews() {
        // A new screen menu is built on every resume; ScreenMenuActions receives its load and
        // review callbacks.
        mScreenMenu = new ScreenMenu(new ScreenMenuActions());
        mScreenMenu.init(this, mInflater);

        mScreenMenuView = findViewById(R.id.screen_options);
        mScreenMenuView.setSpacing(20);
        mScreenMenuView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before delegating so the next initViews can restore the
                // same tab.
                currentTabSelection = position;
                mScreenMenu.onItemClick(position, id);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mNotifyDataChangeListener = new NotifyDataChangeListener();
        // The listener is registered before mController is assigned, but it reads that field only
        // when a change is reported.
        mDataStore = new DataStore(this, mNotifyDataChangeListener);
        mController = new Controller(this, mDataStore);
        Screen myInfoScreen;
        Screen incomeScreen;
        Screen taxBreakScreen;

        // The three screens are parsed from their asset JSON into the controller before
        // checkForNewDataToImport. After that, applyObservers and then clean run on all three
        // screens, even though only one is ever on display.
        myInfoScreen = initializeDataStoreAndJsMapping(Constants.MY_INFO_JSON_FILENAME);
        incomeScreen = initializeDataStoreAndJsMapping(Constants.INCOME_JSON_FILENAME);
        taxBreakScreen = initializeDataStoreAndJsMapping(Constants.TAX_BREAK_JSON_FILENAME);
        mainActivityViewModel.checkForNewDataToImport(getApplicationContext(), mController, mDataStore);
        myInfoScreen.applyObservers(mController);
        incomeScreen.applyObservers(mController);
        taxBreakScreen.applyObservers(mController);
        myInfoScreen.clean(mController);
        incomeScreen.clean(mController);
        taxBreakScreen.clean(mController);

        mRefundMonitor = new RefundMonitor();
        // Replaces the header left by an earlier resume; later screens re-add it only if something
        // else, such as the review tab, took its place.
        mRefundMonitorView = mInflater.inflate(R.layout.header_refund_monitor, null);
        ViewGroup head = findViewById(R.id.headerArea);
        head.removeAllViews();
        head.addView(mRefundMonitorView);
        mRefundMonitor.initializeViews(mRefundMonitorView);

        // The engines are created after the data store and the import check. A change reported
        // during that check therefore finds the engines from the previous resume, or null engines
        // on the first resume, which calcRefund skips.
        mTaxEngine = new TaxEngine();
        mTaxEngine.initialize(this, "js/TaxReturn2021.js");
        mPreviousYearTaxEngine = new TaxEngine();
        mPreviousYearTaxEngine.initialize(this, "js/TaxReturn2020.js");
        mScreenMenuView.setAdapter(mScreenMenu.getAdapter());

        // Each call parses, displays and sends a page-view beacon, so the content area ends with
        // the tax-break screen and three beacons go out per resume, all before calcRefund below.
        inflateTheScreen(Constants.MY_INFO_JSON_FILENAME, Beacons.PageView.MY_INFO);
        inflateTheScreen(Constants.INCOME_JSON_FILENAME, Beacons.PageView.INCOME);
        inflateTheScreen(Constants.TAX_BREAK_JSON_FILENAME, Beacons.PageView.TAX_BREAK);
        calcRefund();
        // Restores the remembered tab position after calcRefund has filled the header.
        mScreenMenuView.setSelection(currentTabSelection, true);
    }

    @Override
    public void onBackPressed() {
        // The drawer layout may be missing, and then back goes straight to the framework; an open
        // drawer is closed instead of leaving the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private Screen initializeDataStoreAndJsMapping(String fileName) {
        // Reads from assets, whereas inflateTheScreen takes its JSON from the view model.
        String jsonStr = FileIO.readFileFromAsset(fileName, this);

        Screen mainScreen = new Screen( mController);
        // Parsed with the flag false and never turned into a view; the returned Screen only serves
        // the registration steps in initViews.
        mainScreen.parse(jsonStr, mController, false);

        return mainScreen;
    }

    private void calcRefund() {
        // Build js input parameters from controller data storage
        List<String> inputKeyList = getInputKeyList();
        HashMap<String, String> jsInputs = new HashMap<String, String>();

        HashMap<String, String> jsInputDefaults = getSafeDefaultValuesForJsInput();

        // For each key, a stored value wins over the default, and with neither the input is the
        // empty string. For example, a stored "40" is sent as "40", while a key with no value and
        // no default is sent as "".
        for (String key : inputKeyList) {
            String value = mDataStore.getValue(key);
            String defValue = jsInputDefaults.get(key);
            StringBuilder val = new StringBuilder("");
            if (value != null) {
                val.append(value);
            } else if (defValue != null) {
                val.append(defValue);
            }
            String jsBinding = mController.getJsBinding(key);
            boolean visible = mController.getVisibility(key);
            // Only keys that have a script binding and are visible reach the engine, under the
            // binding name rather than the data-store key; hidden fields are left out entirely.
            if (jsBinding != null && visible) {
                jsInputs.put(jsBinding, val.toString());
            }
        }

        // do the actual calculation
        if (mTaxEngine != null) {
            mTaxEngine.doEmbeddedJSCalc(jsInputs);
            // update the output here
            updateRefundMonitor(mTaxEngine.getOutputMap());
        }

        // calculate prev tax years data if data is able
        if (mPreviousYearTaxEngine != null) {
            // Copies the current inputs and raises each age that is present by one before running
            // the prior-year script, so a tpAge of "45" becomes "46". parseInt throws
            // NumberFormatException if an age is not an integer string.
            HashMap<String, String> prevYearJsInputs = new HashMap<>(jsInputs);
            if (jsInputs.containsKey("tpAge")) {
                int tpAge = Integer.parseInt(jsInputs.get("tpAge"));
                tpAge++;
                prevYearJsInputs.put("tpAge", "" + tpAge);
            }
            if (jsInputs.containsKey("spAge")) {
                int spAge = Integer.parseInt(jsInputs.get("spAge"));
                spAge++;
                prevYearJsInputs.put("spAge", "" + spAge);
            }
            mPreviousYearTaxEngine.doEmbeddedJSCalc(prevYearJsInputs);
        }
    }

    private ArrayList<String> getInputKeyList() {
        // both controller and data store have valid inputs to pass to js
        ArrayList<String> inputKeyList = new ArrayList<>(mDataStore.getKeySet());
        inputKeyList.addAll(mController.getDefaultValueList());
        return inputKeyList;
    }

    /**
     * calcRefund uses this map as the fallback for keys that have no stored value.
     */
    public HashMap<String, String> getSafeDefaultValuesForJsInput() {
        HashMap<String, String> returnValue = mDataStore.getDefaultValueMap();
        // this is safe for passing to JS as replace null values with empty string
        for(Map.Entry<String, String> value : mDataStore.getDefaultValueMap().entrySet()) {
            if (value.getValue() == null) returnValue.put(value.getKey(), "");
        }
        return returnValue;
    }

     @VisibleForTesting
     void updateRefundMonitor(HashMap<String, String> map) {
        Double refundAmt;
        // The first update starts the monitor at ZERO with amount 0 before any result is applied.
        if (!mRefundMonitor.isInitialized()) {
            mRefundMonitor.initialize(RefundMonitor.Type.ZERO, 0);
        }
        // A result map without the refund key leaves the monitor, mRefundOrDue and mAmount as they
        // were.
        if (map.containsKey(Constants.REFUND)) {
            // the tax engine stores the refund as a Double
            refundAmt = (Double) (Object) map.get(Constants.REFUND);
            // if number is negative, then it is due. If it is positive, then it is refund
            if (refundAmt.toString() != null) {
                // Some worked values: -123.6 rounds to -124 and is kept as DUE 124, and 1.5
                // becomes REFUND 2. A value of 0.6 falls to ZERO 0, while -0.4 is still DUE, with
                // amount 0 after rounding.
                if (refundAmt < 0) {
                    mRefundOrDue = RefundMonitor.Type.DUE;
                    mAmount = -Math.round(refundAmt);
                } else if (refundAmt >= 1) {
                    mRefundOrDue = RefundMonitor.Type.REFUND;
                    mAmount = Math.round(refundAmt);
                } else {
                    // the value is between 0 and 1.
                    mRefundOrDue = RefundMonitor.Type.ZERO;
                    mAmount = 0;
                }
            } else {
                mRefundOrDue = RefundMonitor.Type.ZERO;
                mAmount = 0;
            }
            // update the mRefundMonitor
            mRefundMonitor.updateValues(mRefundOrDue, mAmount);
        }
    }

    private void inflateTheScreen(String jsonFileName, String id) {
        // The JSON comes from the view model and is parsed with the flag true, unlike
        // initializeDataStoreAndJsMapping; mScreen is replaced on every call.
        String screenStr = mainActivityViewModel.getJsonForFile(jsonFileName);
        mScreen = new Screen(mController);
        mScreen.parse(screenStr, mController, true);
        View screenView = mScreen.createAndGetView(this, mInflater, mController);

        ViewGroup head = findViewById(R.id.headerArea);
        if (mRefundMonitorView.getParent() == null) {
            head.removeAllViews();
            head.addView(mRefundMonitorView);
        }
        mRefundMonitorView.setVisibility(View.VISIBLE);
        mScreen.applyObservers(mController);

        ViewGroup content = findViewById(R.id.screen_content);
        content.removeAllViews();
        content.addView(screenView);

        HashMap<String, String> props = new HashMap<>();
        // The amount property is signed, so a due of 124 is sent as "-124" and a refund of 124 as
        // "124". Before the first result, mRefundOrDue is null and "0" is sent.
        props.put(AnalyticsUtils.PROPERTY_REFUND_AMOUNT, "" + (mRefundOrDue == RefundMonitor.Type.DUE ? (-1 * mAmount) : mAmount));

        AnalyticsUtils.setScreenId(id);
        AnalyticsUtils.sendPageViewEventBeacons(id, props);
    }

    /**
     * Sends the review beacon first, then replaces the header with a review header built from the
     * current mRefundOrDue and mAmount, which detaches the refund header until inflateTheScreen
     * puts it back.
     */
    private void showReviewTab() {
        HashMap<String, String> props = new HashMap<>();
        props.put(AnalyticsUtils.PROPERTY_REFUND_AMOUNT, "" + (mRefundOrDue == RefundMonitor.Type.DUE ? (-1 * mAmount) : mAmount));
        AnalyticsUtils.setScreenId(Beacons.PageView.REVIEW);
        AnalyticsUtils.sendPageViewEventBeacons(Beacons.PageView.REVIEW, props);

        View refundMonitorView = mInflater.inflate(R.layout.header_review, null);
        ImageView reviewIcon = refundMonitorView.findViewById(R.id.review_header_icon);
        TextView reviewHeader = refundMonitorView.findViewById(R.id.review_header_type);
        TextView reviewAmount = refundMonitorView.findViewById(R.id.review_header_amount);
        // Formats with US grouping, so 12345 shows as $12,345; in the ZERO or null case this text
        // is then replaced by the zero-dollar string.
        reviewAmount.setText("$" + numberFormat.format(mAmount));

        // The label defaults to refund and only switches for DUE.
        reviewHeader.setText(R.string.refund_monitor_refund);

        if (mRefundOrDue != null && mRefundOrDue != RefundMonitor.Type.ZERO) {
            if (mRefundOrDue == RefundMonitor.Type.REFUND) {
                reviewIcon.setImageResource(R.drawable.refund);
                reviewAmount.setTextColor(getResources().getColor(R.color.review_refund));
            } else if (mRefundOrDue == RefundMonitor.Type.DUE) {
                reviewIcon.setImageResource(R.drawable.due);
                reviewHeader.setText(R.string.refund_monitor_due);
                reviewAmount.setTextColor(getResources().getColor(R.color.review_due));
            }
        } else {
            reviewIcon.setImageResource(R.drawable.refund);
            reviewAmount.setText(R.string.zero_dollar);
            reviewAmount.setTextColor(getResources().getColor(R.color.review_zero));
        }

        ViewGroup head = findViewById(R.id.headerArea);
        head.removeAllViews();
        head.addView(refundMonitorView);
        refundMonitorView.setVisibility(View.VISIBLE);

        View screenView = mInflater.inflate(R.layout.screen_content_review, null);

        ViewGroup content = findViewById(R.id.screen_content);
        content.removeAllViews();
        content.addView(screenView);
        View tvLaunchBtn = screenView.findViewById(R.id.launchTurboTax);
        // The review layout's controls are wired only if the inflated layout contains them.
        if (tvLaunchBtn != null) {
            tvLaunchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the app label, its package name, a web address and the review-launch
                    // beacon, with null extra properties.
                    AppLauncherUtils.launchExternalApplication(MainActivity.this, getString(R.string.nav_turbotax), Constants.TURBO_TAX_PACKAGE_NAME, "https://filing.example/", Beacons.PageView.Launch.TURBOTAX_FROM_REVIEW, null);
                }
            });
        }

        View showTcDetailsView = screenView.findViewById(R.id.view_review_details);
        if (showTcDetailsView != null) {
            showTcDetailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, TaxCalcDetailsActivity.class);
                    intent.putExtra("IS_DETAILS_SCREEN", true);
                    // Runs the calculation first if there is no current-year output yet, so the
                    // extra is not null; the result returns to onActivityResult under
                    // REQUEST_CODE_EDIT_CY_DATA.
                    if (mTaxEngine.getOutputMap() == null) {
                        calcRefund();
                    }
                    intent.putExtra("CURRENT_YEAR_CALC_DETAILS", mTaxEngine.getOutputMap());
                    startActivityForResult(intent, REQUEST_CODE_EDIT_CY_DATA);
                }
             });
        }
    }

    private void showDataTransferScreen(String beaconName) {
        // Carries the beacon name and the signed current and prior-year refunds as extras, then
        // slides the new screen in from the bottom.
        final Intent intent = new Intent(MainActivity.this, TurboTaxTransitionActivity.class);
        intent.putExtra("intent.extras-additional.properties.for.beacon", getAdditionalPropertiesForBeacon(true));
        intent.putExtra("intent.extras-beacon.name", beaconName);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    /**
     * Builds the signed current refund property; with the flag true it also adds the previous-year
     * refund in the string form of the engine value.
     */
    private HashMap<String, String> getAdditionalPropertiesForBeacon(boolean addPrevYrRefund) {
        HashMap<String, String> props = new HashMap<>();
        props.put(AnalyticsUtils.PROPERTY_REFUND_AMOUNT, "" + (mRefundOrDue == RefundMonitor.Type.DUE ? (-1 * mAmount) : mAmount));
        if (addPrevYrRefund) {
            // Throws if the previous-year engine has no output or no "refund" entry; calcRefund
            // must have run first.
            // The engine keeps the refund as a Double behind its String-typed map
            props.put(AnalyticsUtils.PROPERTY_PREVIOUS_YEAR_REFUND_AMOUNT, ((Object) mPreviousYearTaxEngine.getOutputMap().get(Constants.REFUND)).toString());
        }
        return props;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return carrying the review-and-edit flag moves back to My Info; any
        // other result leaves the current screen.
        if ((requestCode == REQUEST_CODE_EDIT_CY_DATA) && (resultCode == RESULT_OK) &&
                data.getBooleanExtra(REVIEW_AND_EDIT_DATA, false)) {
            // return to the My Info tab
            int screenIdx = mScreenMenu.getSelectedScreenIndex(Constants.MY_INFO);
            mScreenMenuView.setSelection(screenIdx, true);
            inflateTheScreen(Constants.MY_INFO_JSON_FILENAME, Beacons.PageView.MY_INFO);
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    class MenuActions implements TaxCasterMenu.MenuItemClickActions {

        /**
         * Moves the gallery to the named screen's tab and then inflates the file, using the given
         * screen id as the beacon id.
         */
        public void loadScreen(String fileName, String screenName, String screenId) {
            // screen selecting logic for swiping or selecting on ui
            int screenIdx = mScreenMenu.getSelectedScreenIndex(screenName);
            mScreenMenuView.setSelection(screenIdx, true);
            inflateTheScreen(fileName, screenId);
        }

        public void launchApplication(String fileDir, String activityName, String url, String beaconName) {
            // TurboTax opens through the transfer screen, which launches it with the same properties
            if (Constants.TURBO_TAX_PACKAGE_NAME.equals(activityName)) {
                showDataTransferScreen(beaconName);
                return;
            }
            AppLauncherUtils.launchExternalApplication(MainActivity.this, fileDir, activityName, url, beaconName, getAdditionalPropertiesForBeacon(true));
        }

        public void launchApplication(Intent intent) {
            // Every intent gets the new-task flag; a missing handler shows a long toast naming the
            // intent action instead of crashing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this,"Cannot launch " + intent.getAction() + " Try downloading Facebook, Twitter, or Email", Toast.LENGTH_LONG).show();
            }
        }

        public void clearAndStartOver() {
            // Data is cleared only from the dialog's positive button; cancel just dismisses the
            // dialog.
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.nav_clear)
                    .setMessage(R.string.clear_msg)
                    .setPositiveButton(R.string.clear_data, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // After clearing, My Info is inflated and tab 0 is selected, then
                            // calcRefund recomputes the header from the emptied store.
                            mDataStore.clearAllData(MainActivity.this);
                            inflateTheScreen(Constants.MY_INFO_JSON_FILENAME, Beacons.PageView.MY_INFO);
                            mScreenMenuView.setSelection(0, true);
                            calcRefund();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }

        public void showReviewScreen() {
            // Selects the review tab position, then draws the review screen directly.
            int screenIdx = mScreenMenu.getSelectedScreenIndex(Constants.REVIEW);
            mScreenMenuView.setSelection(screenIdx, true);
            showReviewTab();
        }

        public void showLegalDisclosure() {
            Intent intent = new Intent(MainActivity.this, LegalDisclosureActivity.class);
            startActivity(intent);
        }

        public void showFaq() {
            Intent intent = new Intent(MainActivity.this, FaqActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Tab-gallery callbacks; here the screen name doubles as the beacon id, while MenuActions
     * passes a separate screen id.
     */
    class ScreenMenuActions implements ScreenMenu.ScreenMenuItemClickActions {

        @Override
        public void loadScreen(String fileName, String screenName) {
            inflateTheScreen(fileName, screenName);
        }

        @Override
        public void showReviewScreen() {
            showReviewTab();
        }
    }

    /**
     * Each stored change updates the controller first, then reruns the calculation for both years
     * and refreshes the header.
     */
    class NotifyDataChangeListener implements DataStoreInterface.NotifyDataChange {

        @Override
        public void onDataChange(String key, String oldValue, String newValue) {
            mController.onDataChange(key, oldValue, newValue);
            calcRefund();
        }
    }
}
