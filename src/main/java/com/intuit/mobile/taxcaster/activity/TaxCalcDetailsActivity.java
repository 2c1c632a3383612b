/*
 * Shows a current-year tax breakdown screen from a map of calculation results passed in the
 * launching intent. onCreate first turns the map into ordered list rows through buildListItems,
 * which formats each amount with reformatValue and the refund helpers and sends a page-view
 * beacon. It then binds the rows to a RecyclerView adapter together with one shared help listener.
 * When a view holding that listener is clicked, the listener climbs the view tree with
 * findSuitableParent, inserts an inline help panel there in place of any panel already open, and
 * sends a click beacon chosen by getBeaconValueFromTitle. A button on the layout, when present,
 * hands the TurboTax package name and web URL to the app launcher.
 */
package com.intuit.mobile.taxcaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.utils.AnalyticsUtils;
import com.intuit.mobile.taxcaster.base.utils.AppLauncherUtils;
import com.intuit.mobile.taxcaster.base.utils.Beacons;
import com.intuit.mobile.taxcaster.base.utils.Constants;
import com.intuit.mobile.taxcaster.base.widgets.TaxCalcDetailsAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Review details activity
 */

public class TaxCalcDetailsActivity extends BaseLanguageChangeSupportActivity {
    public static final String IS_DETAILS_SCREEN = "IS_DETAILS_SCREEN";
    /**
     * Intent extra key for the current-year values; buildListItems expects a serializable HashMap
     * whose values are Double, and shows a single error row when the extra is absent.
     */
    public static final String CURRENT_YEAR_CALC_DETAILS = "CURRENT_YEAR_CALC_DETAILS";
    public static final String PREVIOUS_YEAR_CALC_DETAILS = "PREVIOUS_YEAR_CALC_DETAILS";

    /**
     * Formats whole numbers with US grouping and no decimals, e.g. 1234567 becomes "1,234,567";
     * every money string here is built from it, with the sign and "$" added by hand.
     */
    NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.US);

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        View.OnClickListener onHelpGlyphClickedListener = createHelpClickListener();
        // Built before setContentView because it needs only resources and the intent; it also
        // sends the review-details page-view beacon, so that beacon fires on every onCreate,
        // including recreation.
        ArrayList<TaxCalcDetailsAdapter.ListItem> listItems = buildListItems(intent);

        TaxCalcDetailsAdapter detailsListAdapter = new TaxCalcDetailsAdapter(this, listItems, onHelpGlyphClickedListener);
        setContentView(R.layout.details_overlay_screen);
        // The layout also carries a previous-year title; only the current-year title is used on
        // this screen.
        findViewById(R.id.details_list_py_title).setVisibility(View.GONE);
        TextView currentYearTitle = findViewById(R.id.details_list_cy_title);
        currentYearTitle.setText(R.string.cy);

        RecyclerView detailsList = findViewById(R.id.details_list_view);
        detailsList.setHasFixedSize(true);
        detailsList.setAdapter(detailsListAdapter);
        detailsList.setLayoutManager(new LinearLayoutManager(this));
        // getSupportActionBar is null when the theme has no action bar, so the up arrow is enabled
        // only when one exists; its press is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Turbo Tax Button
        View turboTaxButtonView = findViewById(R.id.launchTurboTax);
        // The button may be absent from the inflated layout, so the listener is attached only when
        // it is found.
        if (turboTaxButtonView != null) {
            turboTaxButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the review-details launch beacon name and no extra beacon properties.
                    AppLauncherUtils.launchExternalApplication(TaxCalcDetailsActivity.this, getString(R.string.nav_turbotax),
                            Constants.TURBO_TAX_PACKAGE_NAME, Constants.TURBO_TAX_WEB_URL, Beacons.PageView.Launch.TURBOTAX_FROM_REVIEW_DETAILS, null);
                }
            });
        }
    }

    /**
     * To show the Help dialog.
     * @return
     */
    private View.OnClickListener createHelpClickListener() {
        // One listener instance is handed to the adapter; it reads what to show from the clicked
        // view's tags, keyed by the help_title and help_text string resource ids.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object title = view.getTag(R.string.help_title);
                Object text = view.getTag(R.string.help_text);
                // A view without both tags has no help to show, so the click is ignored.
                if (null == title || null == text) {
                    return;
                }

                String titleString = title.toString();
                String textString = text.toString();

                // The panel needs a container to be added to; if no CoordinatorLayout or
                // FrameLayout lies above the view, nothing is shown.
                final ViewGroup parent = findSuitableParent(view);
                if (parent == null) {
                    return;
                }

                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                // Inflated with attachToRoot false so the parent's layout params apply, while the
                // actual add waits until any old panel has been removed.
                final View newSnackView = inflater.inflate(R.layout.custom_snackbar, parent, false);

                TextView titleTextView = newSnackView.findViewById(R.id.snackbar_text_title);

                // Removes every "- " and "+ " pair anywhere in the title, e.g. "+ Credits" becomes
                // "Credits"; the stripped title is both displayed and used for the beacon lookup
                // below.
                titleString = titleString.replaceAll("(-\\s)|(\\+\\s)", "");

                titleTextView.setText(titleString + " " + getString(R.string.in_cy));
                TextView textTextView = newSnackView.findViewById(R.id.snackbar_text_content);
                textTextView.setText(textString);

                TextView closeButton = newSnackView.findViewById(R.id.snackbar_close);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing removes only this panel, from the container captured when it was
                        // created.
                        parent.removeView(newSnackView);
                    }
                });

                // One alert dialog at a time
                View oldSnackBar = parent.findViewById(R.id.custom_snackbar);
                // Looked up by the custom_snackbar id, so a second click replaces the open panel
                // rather than stacking another one.
                if (oldSnackBar != null) {
                    parent.removeView(oldSnackBar);
                }

                parent.addView(newSnackView);

                // A title matching none of the four known labels gives an empty beacon value,
                // which is still sent.
                String beaconValue = getBeaconValueFromTitle(titleString);
                AnalyticsUtils.sendClickEventBeacons(beaconValue, null);

                //Additionally, for credits help sending subtitle
                if (TextUtils.equals(beaconValue, Beacons.CalcScreenHelp.CREDITS)) {
                    // Looked up through the activity rather than through newSnackView; it runs
                    // after addView, so the new panel is already in the hierarchy being searched.
                    TextView textSubTitleView = findViewById(R.id.snackbar_text_sub_title);
                    textSubTitleView.setVisibility(View.VISIBLE);
                    textSubTitleView.setText(R.string.credits_help_subtitle);
                }
            }
        };
    }

    /**
     * To find the parent Coordinate layout from view.
     * @param view
     * @return
     */
    private static ViewGroup findSuitableParent(View view) {
        // Holds the last plain FrameLayout passed on the way up; each new one overwrites it, so
        // the outermost such frame seen is returned when neither a CoordinatorLayout nor the
        // content view is reached.
        ViewGroup fallback = null;
        do {
            // A CoordinatorLayout is returned at once, even if a fallback FrameLayout was already
            // recorded below it.
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            // The walk stops once the parent is not a View, as at the top of a window's hierarchy;
            // a null start view skips straight to returning the null fallback.
            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    /**
     * Return beacon value from title
     * @param titleString
     * @return  beacon value
     */
    private String getBeaconValueFromTitle(String titleString) {
        // Compares against resource strings in the current language; the empty string is returned
        // when nothing matches.
        String beaconValue = "";
        if (TextUtils.equals(titleString, getString(R.string.deductions))) {
            beaconValue = Beacons.CalcScreenHelp.DEDUCTIONS;
        } else if (TextUtils.equals(titleString, getString(R.string.exemptions))) {
            beaconValue = Beacons.CalcScreenHelp.EXEMPTIONS;
        } else if (TextUtils.equals(titleString, getString(R.string.taxable_income))) {
            beaconValue = Beacons.CalcScreenHelp.TAXABLE_INCOME;
        } else if (TextUtils.equals(titleString, getString(R.string.credits))) {
            beaconValue = Beacons.CalcScreenHelp.CREDITS;
        }

        return beaconValue;
    }

    /**
     * To reformat refund value.
     * @param value
     * @return  reformatted refund value
     */
    private long reformatRefundValue(Object value) {
        // Math.round rounds half toward positive infinity, e.g. 1234.5 gives 1235 and -1234.5
        // gives -1234; a null value throws on unboxing and a non-Double throws ClassCastException.
        return Math.round((Double)value);
    }

    /**
     * To reformat refund string
     * @param value
     * @return refund string
     */
    private String reformatRefundString(Object value) {
        double refundValue = (Double)value;
        long formattedRoundedValue = Math.round(refundValue);
        // Formats the magnitude and adds the sign separately, e.g. -1234.56 rounds to -1235 and
        // becomes "-$1,235"; a value that rounds to zero, such as -0.4, shows as "$0".
        String refundString = numberFormat.format(Math.abs(formattedRoundedValue));
        if (formattedRoundedValue < 0) {
            refundString = "-$" + refundString;
        } else {
            refundString = "$" + refundString;
        }

        return refundString;
    }

    /**
     * To handle option menu item click
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The up arrow finishes the activity; the call still falls through to super, and super's
        // return value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * To reformat the value from calculation sdk
     * @param value
     * @param isMoneyValue
     * @return string which is formatted money
     */
    private String reformatValue(Object value, boolean isMoneyValue) {
        String reformattedString = "";
        // The cast runs on both branches, so even a percentage value must be a Double.
        double doubleValue = (Double)value;
        String tempString = value.toString();
        if (isMoneyValue) {
            boolean hasNegativeValue = false;
            tempString = "";
            // Money path: 98765.4 rounds to 98765 and becomes "$98,765"; -12.6 rounds to -13, is
            // made positive for formatting, and becomes "-$13".
            long formattedRoundedValue = Math.round(doubleValue);
            if (formattedRoundedValue < 0) {
                formattedRoundedValue = formattedRoundedValue * (-1);
                hasNegativeValue = true;
            }
            tempString = numberFormat.format(formattedRoundedValue);
            if (hasNegativeValue) {
                tempString = "$" + tempString;
                tempString = "-" + tempString;
            } else {
                tempString = "$" + tempString;
            }
            reformattedString = tempString;
        } else {
            // The percent path uses Double.toString without rounding, so 22.0 becomes "22.0%" and
            // 0.5 becomes "0.5%".
            tempString = tempString + "%";
            reformattedString = tempString;
        }

        return reformattedString;
    }

    /**
     * To reformat the difference value from py and cy
     * @param differenceValue
     * @param cyRefund
     * @return string which is formatted difference value
     */
    private String reformatDifferenceValue(long differenceValue, long cyRefund) {
        String reformattedString = "";

        // A zero current-year refund shows the zero_dollar string whatever the difference is.
        if (cyRefund == 0) {
            reformattedString = getResources().getString(R.string.zero_dollar);
        } else if (cyRefund < 0) {
            // Both nonzero branches apply the same rule: a positive difference gets "-$" and zero
            // or negative gets "+$". For example, 500 gives "-$500" and -500 gives "+$500".
            if (differenceValue > 0) {
                reformattedString = "-$" + numberFormat.format(Math.abs(differenceValue));
            } else {
                reformattedString = "+$" + numberFormat.format(Math.abs(differenceValue));
            }
        } else {
            if (differenceValue > 0) {
                reformattedString = "-$" + numberFormat.format(Math.abs(differenceValue));
            } else {
                reformattedString = "+$" + numberFormat.format(Math.abs(differenceValue));
            }
        }

        return reformattedString;
    }

    /**
     * To build list items from intent
     * @param intent
     * @return array list items which will be shown in review details page.
     */
    private ArrayList<TaxCalcDetailsAdapter.ListItem> buildListItems(Intent intent) {
        ArrayList<TaxCalcDetailsAdapter.ListItem> listItems = new ArrayList<>();

        String totalIncome = "";
        String deductions = "";
        String exemptions = "";
        String taxableIncome = "";
        String taxes = "";
        String alternateMinimumTax = "";
        String additionalTaxes = "";
        String credits = "";
        String payments = "";
        String marginalTaxRate = "";

        // Unchecked cast to a HashMap keyed by the Constants names; each value read below must be
        // a Double, and a missing key throws when reformatValue unboxes it.
        HashMap<String, Object> cyValues = (HashMap<String, Object>)intent.getSerializableExtra(CURRENT_YEAR_CALC_DETAILS);
        long cyRefund;
        String cyRefundString;

        // Without the extra, the screen shows one error row and no page-view beacon is sent.
        if (cyValues == null) {
            listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.problem_loading), "", "", false, "", TaxCalcDetailsAdapter.CATEGORY));
            return listItems;
        }

        totalIncome = reformatValue(cyValues.get(Constants.TOTAL_INCOME), true);
        deductions = reformatValue(cyValues.get(Constants.TOTAL_DEDUCTIONS), true);
        exemptions = reformatValue(cyValues.get(Constants.TOTAL_EXEMPTIONS), true);
        taxableIncome = reformatValue(cyValues.get(Constants.TAXABLE_INCOME), true);
        taxes = reformatValue(cyValues.get(Constants.REGULAR_TAX), true);
        alternateMinimumTax = reformatValue(cyValues.get(Constants.AMT), true);
        additionalTaxes = reformatValue(cyValues.get(Constants.ADDITIONAL_TAX), true);
        credits = reformatValue(cyValues.get(Constants.TOTAL_CREDITS), true);
        payments = reformatValue(cyValues.get(Constants.TOTAL_PAYMENTS), true);
        marginalTaxRate = reformatValue(cyValues.get(Constants.REGULAR_TAX_BRACKET), false);
        // The refund is read twice: once rounded for the beacon property and once as the display
        // string.
        cyRefund = reformatRefundValue(cyValues.get(Constants.REFUND));
        cyRefundString = reformatRefundString(cyValues.get(Constants.REFUND));

        // Send screen tracking Event for landing on reviewDetails page in CY
        HashMap<String, String> reviewDetailsBeaconProperties = new HashMap<>();

        // Set the beacons for refund value
        reviewDetailsBeaconProperties.put(AnalyticsUtils.PROPERTY_REFUND_AMOUNT, cyRefund + "");
        // The beacon carries the rounded refund as text, e.g. 1234.5 is sent as "1235".
        AnalyticsUtils.sendPageViewEventBeacons(Beacons.PageView.REVIEW_DETAILS, reviewDetailsBeaconProperties);

        // The category passed to each ListItem controls the row's layout. The refund row is the
        // only large category.
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.income), totalIncome, "", false, "", TaxCalcDetailsAdapter.CATEGORY));
        // Rows are added in the order they appear on screen.
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.deductions), deductions, "", false, "", TaxCalcDetailsAdapter.SUBCATEGORY));
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.taxable_income), taxableIncome, "", false, "", TaxCalcDetailsAdapter.CATEGORY, true, false));
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.marginal_tax_rate), marginalTaxRate, "", false, "", TaxCalcDetailsAdapter.CATEGORY));
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.taxes), taxes, "", false, "", TaxCalcDetailsAdapter.CATEGORY, true, false));
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.credits), credits, "", false, "", TaxCalcDetailsAdapter.SUBCATEGORY));
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.payments), payments, "", false, "", TaxCalcDetailsAdapter.SUBCATEGORY));
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.alternative_minimum_tax), alternateMinimumTax, "", true, "", TaxCalcDetailsAdapter.SUBCATEGORY));
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.additional_taxes), additionalTaxes, "", true, "", TaxCalcDetailsAdapter.SUBCATEGORY));
        // The refund row closes the list and shows cyRefundString, so its sign follows the rounded
        // refund.
        listItems.add(new TaxCalcDetailsAdapter.ListItem(getString(R.string.estimated_fed_tax_return), cyRefundString, "", false, "", TaxCalcDetailsAdapter.LARGE_CATEGORY, true, false));

        return listItems;
    }
}
