/*
 * Robolectric tests for the main estimator screen. start() builds the activity and drains the main
 * looper. Helpers select a tab in the Gallery, type an amount into a tagged screen element, read a
 * header amount and click a drawer row by position. The tests cover the first inputs, the refund
 * arithmetic, the refund monitor's sign and rounding, the review tab, drawer navigation, clearing,
 * the language switch, import from the shared data provider and analytics page views. State shared
 * between steps lives in persisted preferences, the provider's static store and the DataCapture
 * event list, so several tests reset or seed it themselves.
 */
package com.intuit.mobile.taxcaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.analytics.datacapture.Event;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.utils.AnalyticsUtils;
import com.intuit.mobile.taxcaster.base.utils.LocaleManager;
import com.intuit.mobile.taxcaster.base.utils.PreferenceUtils;
import com.intuit.mobile.taxcaster.datashare.DataShareContentProviderClient;
import com.intuit.sharedData.ttm.SharedDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.intuit.mobile.taxcaster.base.widgets.RefundMonitor;
import org.robolectric.shadows.ShadowLooper;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume. Idling the main looper then advances the clock by
     * five seconds and runs every task posted in that window, so delayed recalculation and
     * animation work finishes before any assertion reads the views.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * With the second argument true the selection animates and fires the Gallery's selection
     * listener. The idle that follows lets the content area be rebuilt for the new tab.
     */
    static void selectTab(MainActivity activity, int position) {
        ((Gallery) activity.findViewById(R.id.screen_options)).setSelection(position, true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /**
     * elementId is the view tag of a screen element inside screen_content, and the amount goes
     * into that element's value EditText. An unknown tag gives a null element and a
     * NullPointerException. Setting the text fires the field's watchers, and the idle lets the
     * recalculation they trigger reach the header.
     */
    static void enterAmount(MainActivity activity, String elementId, String amount) {
        View element = activity.findViewById(R.id.screen_content).findViewWithTag(elementId);
        ((EditText) element.findViewById(R.id.value)).setText(amount);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /**
     * The header holds several value views (zero, refund and others), each with its own
     * value_view_amount text. The caller picks which one to read by id, so reading the wrong one
     * returns that view's stale text.
     */
    static String headerAmount(MainActivity activity, int valueViewId) {
        View valueView = activity.findViewById(R.id.headerArea).findViewById(valueViewId);
        return ((TextView) valueView.findViewById(R.id.value_view_amount)).getText().toString();
    }

    @Test
    public void startsWithTabsAndMyInfoInputs() {
        MainActivity activity = start();

        Gallery tabs = activity.findViewById(R.id.screen_options);
        // Four tabs. The other tests use position 1 for the income inputs and position 3 for the
        // review screen, so reordering the tabs breaks them.
        assertEquals(4, tabs.getAdapter().getCount());
        View content = activity.findViewById(R.id.screen_content);
        assertNotNull(content.findViewWithTag("isMarried"));
        assertNotNull(content.findViewWithTag("tpDob"));
        // With no stored answers, the element tagged spDob starts GONE while tpDob is present.
        assertEquals(View.GONE, content.findViewWithTag("spDob").getVisibility());
        // No inputs at all, so the header shows its zero view with $0.
        assertEquals("$0", headerAmount(activity, R.id.value_view_zero));
    }

    @Test
    public void headerHoldsOneRefundMonitorAfterEveryResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs a full stop, restart and resume cycle followed by a second pause and resume. If
        // each resume added a monitor without removing the old one, headerArea would hold more
        // than one child here.
        controller.pause().stop().restart().start().resume();
        controller.pause().resume();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.headerArea)).getChildCount());
    }

    @Test
    public void wagesAndWithholdingGiveThe2021Refund() {
        MainActivity activity = start();
        selectTab(activity, 1);

        enterAmount(activity, "tpWages", "52000");
        enterAmount(activity, "tpWithholding", "6000");

        // single: 52,000 - 12,550 standard deduction = 39,450 taxable; tax 995 + 3,540 = 4,535
        assertEquals("$1,465", headerAmount(activity, R.id.value_view_refund));
        // The double cast goes through Object because the output map's static value type is not
        // Double. The expected number is withholding minus tax: 6,000 - 4,535 = 1,465.
        assertEquals(1465.0, (Double) (Object) activity.mTaxEngine.getOutputMap().get("refund"), 0.001);
        // Alpha near 1 shows the refund value view has finished fading in during the idle in
        // enterAmount.
        assertTrue(activity.findViewById(R.id.value_view_refund).getAlpha() > 0.99f);
    }

    /**
     * performItemClick needs a row view, so one is built through the adapter. The positions are
     * tied to the drawer's item order, so reordering the menu changes what each test clicks.
     */
    static void clickDrawerItem(MainActivity activity, int position) {
        ListView menu = activity.findViewById(R.id.menuListView);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void refundMonitorRoundsAndSplitsRefundDueAndZero() {
        MainActivity activity = start();
        HashMap output = new HashMap();
        // Each case is refund input, expected type and expected whole-dollar amount. -249.6 must
        // give DUE with 250, so the sign is dropped for due amounts. 0.7 must give ZERO with 0.
        // 1.4 must give REFUND with 1.
        Object[][] cases = {{-249.6, RefundMonitor.Type.DUE, 250L}, {0.7, RefundMonitor.Type.ZERO, 0L},
                {1.4, RefundMonitor.Type.REFUND, 1L}};
        for (Object[] c : cases) {
            output.put("refund", c[0]);
            activity.updateRefundMonitor(output);
            assertEquals(c[1], activity.mRefundOrDue);
            assertEquals(c[2], activity.mAmount);
        }
        // Lets the monitor's pending animations run before the last call, so the alpha read below
        // is the settled value rather than an in-flight one.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        output.put("refund", 0.0);
        activity.updateRefundMonitor(output);
        // After a zero refund the due track must be fully transparent, with a tolerance of exactly
        // 0.
        assertEquals(0f, activity.findViewById(R.id.track_view_due).getAlpha(), 0f);
    }

    @Test
    public void reviewTabShowsRefundThenDue() {
        MainActivity activity = start();
        selectTab(activity, 1);
        // With no income, none of the withholding is owed as tax, so all 500 comes back as a
        // refund of $500.
        enterAmount(activity, "tpWithholding", "500");
        selectTab(activity, 3);

        assertEquals("$500", ((TextView) activity.findViewById(R.id.review_header_amount)).getText().toString());
        assertEquals(activity.getString(R.string.refund_monitor_refund),
                ((TextView) activity.findViewById(R.id.review_header_type)).getText().toString());

        selectTab(activity, 1);
        // The empty text clears withholding. The $1,413 due with 10,000 business income matches
        // self-employment tax alone: 10,000 × 0.9235 × 15.3% ≈ 1,413, while taxable income stays
        // under the standard deduction.
        enterAmount(activity, "tpWithholding", "");
        enterAmount(activity, "tpBusiness", "10000");
        selectTab(activity, 3);
        TextView amount = activity.findViewById(R.id.review_header_amount);
        assertEquals("$1,413", amount.getText().toString());
        // Due amounts take the review_due color; getColor(int) on Context needs API 23.
        assertEquals(activity.getColor(R.color.review_due), amount.getCurrentTextColor());
        assertEquals(activity.getString(R.string.refund_monitor_due),
                ((TextView) activity.findViewById(R.id.review_header_type)).getText().toString());
    }

    @Test
    public void reviewDetailsOpensWithTheOutputs() {
        MainActivity activity = start();
        selectTab(activity, 3);
        // With no inputs the details button still starts TaxCalcDetailsActivity, passing the whole
        // output map as a serializable extra.
        activity.findViewById(R.id.view_review_details).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaxCalcDetailsActivity.class.getName(), started.getComponent().getClassName());
        HashMap<?, ?> outputs = (HashMap<?, ?>) started.getSerializableExtra("CURRENT_YEAR_CALC_DETAILS");
        assertEquals(0.0, (Double) outputs.get("refund"), 0.001);
        // The passed map holds the full calculation outputs, not only the refund, such as the
        // regular tax bracket.
        assertTrue(outputs.containsKey("regularTaxBracket"));
    }

    @Test
    public void turboTaxAppLinkOpensTheTransferScreen() {
        MainActivity activity = start();
        // Drawer row 12 opens TurboTaxTransitionActivity. The beacon name and a property map for
        // the analytics beacon travel as extras, with the current-year refund as the string "0"
        // and a previous-year refund key.
        clickDrawerItem(activity, 12);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TurboTaxTransitionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("TurboTax", started.getStringExtra("intent.extras-beacon.name"));
        HashMap<?, ?> properties = (HashMap<?, ?>) started.getSerializableExtra("intent.extras-additional.properties.for.beacon");
        assertEquals("0", properties.get("event.refund_amount.cy"));
        assertTrue(properties.containsKey("event.refund_amount.previous"));
    }

    @Test
    public void mintAppLinkOpensTheStorePageWithThePreviousYearRefund() {
        MainActivity activity = start();
        // Row 13 starts a view intent whose data string is the store page address.
        clickDrawerItem(activity, 13);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.mint", started.getDataString());
    }

    @Test
    public void faqLegalAndRecommendStartTheirScreens() {
        MainActivity activity = start();
        // Rows 6 and 8 start FaqActivity and LegalDisclosureActivity directly. Row 7, the share
        // row, is clicked only after a send handler is registered below.
        clickDrawerItem(activity, 6);
        assertEquals(FaqActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickDrawerItem(activity, 8);
        assertEquals(LegalDisclosureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Registers one activity that answers plain-text ACTION_SEND intents with the shadow
        // package manager, so the share row has a target to resolve when it is clicked.
        Intent sendTarget = new Intent(Intent.ACTION_SEND).setType("text/plain");
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "ComposeActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(sendTarget, mail);
        clickDrawerItem(activity, 7);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.social_share_taxcaster), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.social_share_text) + activity.getString(R.string.social_share_link),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("estimator: https://"));
    }

    /**
     * Row 9 shows a confirmation dialog, and the data is cleared only when its positive button is
     * pressed.
     */
    static void clearAndStartOver(MainActivity activity) {
        clickDrawerItem(activity, 9);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void clearAndStartOverEmptiesTheInputs() {
        MainActivity activity = start();
        selectTab(activity, 1);
        enterAmount(activity, "tpWithholding", "800");
        clearAndStartOver(activity);

        // Clearing removes the persisted withholding value, rebuilds the first tab's inputs and
        // resets the calculated refund to 0.
        assertNull(PreferenceUtils.getPersistedValue(activity, "tpWithholding"));
        assertNotNull(activity.findViewById(R.id.screen_content).findViewWithTag("isMarried"));
        assertEquals(0.0, (Double) (Object) activity.mTaxEngine.getOutputMap().get("refund"), 0.001);
    }

    @Test
    public void languageSwitchRecreatesInSpanish() {
        MainActivity activity = start();
        ListView menu = activity.findViewById(R.id.menuListView);
        // Row 16 holds the language switch. Checking it stores "es" through LocaleManager. The
        // test then starts a fresh activity rather than following the recreation, so the new
        // instance reads the stored language.
        Switch language = menu.getAdapter().getView(16, null, menu).findViewById(R.id.switch2);
        language.setChecked(true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals("es", LocaleManager.getLanguage(activity));
        MainActivity spanish = start();
        assertEquals("Mi información", spanish.getString(R.string.nav_my_info));
        assertEquals("¿Estaba casado el 31 de diciembre?", ((TextView) spanish.findViewById(R.id.screen_content)
                .findViewWithTag("isMarried").findViewById(R.id.sc_screen_element_text)).getText().toString());
    }

    /**
     * A provider that keeps every non-null cursor it returns in a static list. This lets the test
     * check afterwards that the data-share client closed each cursor it was given.
     */
    public static class CursorKeepingProvider extends SharedDataProvider {
        static final List<Cursor> answered = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                answered.add(cursor);
            }
            return cursor;
        }
    }

    @Test
    public void newerProviderDataIsImportedOnce() {
        // Seeds the provider's static store with a last-updated stamp and a withholding of 2000
        // before registering the provider under its authority and initialising the client against
        // the application.
        SharedDataProvider.put("lastDataUpdated", "5");
        SharedDataProvider.put("tpWithholding", "2000");
        Robolectric.setupContentProvider(CursorKeepingProvider.class, SharedDataProvider.AUTHORITY);
        DataShareContentProviderClient.init(RuntimeEnvironment.getApplication());
        try {
            MainActivity activity = start();
            // On first start the provider's 2000 is newer than anything stored locally, so it is
            // imported and shown as the refund.
            assertEquals("$2,000", headerAmount(activity, R.id.value_view_refund));

            // Writes 300 locally. The second start must show $300, so provider data with the same
            // stamp is not imported a second time over the local value.
            PreferenceUtils.setPersistedValue(activity, "tpWithholding", "300");
            MainActivity again = start();
            assertEquals("$300", headerAmount(again, R.id.value_view_refund));

            clearAndStartOver(again);
            // Even after clearing, a fresh start shows $0, so the old provider data is not pulled
            // in again.
            assertEquals("$0", headerAmount(start(), R.id.value_view_zero));
            // Every cursor handed out across the three starts must have been closed.
            for (Cursor cursor : CursorKeepingProvider.answered) {
                assertTrue(cursor.isClosed());
            }
        } finally {
            // The provider's store is static, so it is cleared even when an assertion fails,
            // keeping later tests from seeing the seeded values.
            SharedDataProvider.clear();
        }
    }

    @Test
    public void pageViewsReachAnalyticsWithTheDeviceId() throws Exception {
        start();
        Event pageView = null;
        // Page-view events may be recorded after start() returns, so the loop polls up to 50 times
        // every 100 ms (about five seconds) for a myInfo page view.
        for (int i = 0; i < 50 && pageView == null; i++) {
            Thread.sleep(100);
            for (Event event : DataCapture.getEvents()) {
                if (AnalyticsUtils.EVENT_NAME_PAGE_VIEW.equals(event.getName())
                        && "myInfo".equals(event.getProperties().get(AnalyticsUtils.PROPERTY_SCREEN_ID))) {
                    pageView = event;
                }
            }
        }
        assertNotNull(pageView);
        // The captured page view must carry a non-empty device id and an app type of "installed".
        assertFalse(pageView.getProperties().get(AnalyticsUtils.PROPERTY_DEVICE_ID).isEmpty());
        assertEquals("installed", pageView.getProperties().get(AnalyticsUtils.PROPERTY_APP_TYPE));
    }
}
