/*
 * Shows the calculation summary screen: dollar figures and a marginal rate, each animated from
 * zero when NotifyValueChanged reports a field. onCreate binds the layout, applies fonts to every
 * label, wires the done and final-review buttons and sends a detail analytics event carrying all
 * stored field values plus session seconds. Each onResume reruns all calculations, and
 * NotifyValueChanged routes each field it receives to its label. The balance due is flipped in
 * sign to choose between a refund heading and a tax-due heading. On pause, unless the user is
 * heading to final review, a survey activity may be started depending on stored counters and a
 * flag shared through the base class.
 */
package com.intuit.mobile.taxcaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.application.TCApplicationContext;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.TCConstants;
import com.intuit.mobile.taxcaster.view.AnimatedLabel;

import java.util.HashMap;

/**
 * Extends BaseActivity, which supplies the header helpers, the static hasClickedFinalResult flag
 * and the base NotifyValueChanged handling that runs before this screen's own.
 */
public class DetailsActivity extends BaseActivity {

	/**
	 * Dollar and percent labels, bound in updateAllAnimatedLabelsWithFont; NotifyValueChanged
	 * looks the same views up again by id instead of reading these fields.
	 */
	private AnimatedLabel animatedLabelDetailsTotalIncome;
	private AnimatedLabel animatedLabelDetailsTotalDeductions;
	private AnimatedLabel animatedLabelDetailsTotalExemptions;
	private AnimatedLabel animatedLabelDetailsTaxableIncome;
	private AnimatedLabel animatedLabelDetailsTaxes;
	private AnimatedLabel animatedLabelDetailsAmtTax;
	private AnimatedLabel animatedLabelDetailsAdditionalTaxes;
	private AnimatedLabel animatedLabelDetailsCredits;
	private AnimatedLabel animatedLabelDetailsTotalPayments;
	private AnimatedLabel animatedLabelDetailsRefund;
	private AnimatedLabel animatedLabelDetailsTaxRate;

	/**
	 * Captions and the refund heading; only their fonts (and the heading's black colour) are set
	 * here, while the heading and subtitle wording changes in the BALANCE_DUE case.
	 */
	private TextView textViewDetailsRefundText;
	private TextView textViewRow1Field1;
	private TextView textViewRow1Field2;
	private TextView textViewRow2Field1;
	private TextView textViewRow2Field2;
	private TextView textViewRow3Field1;
	private TextView textViewRow3Field2;
	private TextView textViewRow4Field1;
	private TextView textViewRow5Field1;
	private TextView textViewRow5Field2;
	private TextView textViewRow6Field1;
	private TextView textViewRow6Field2;
	private TextView textViewRow7Field1;
	private TextView textViewRow7Field2;
	private TextView textViewRow8Field1;
	private TextView textViewRow8Field2;
	private TextView textViewRow9Field1;
	private TextView textViewRow9Field2;
	private TextView textViewRow11Field1;
	// detail title header
	private TextView textViewDetailsTitleHeader;
	private TextView textViewRefundLabelSubtitle;
	private static final String TAG = "DetailsActivity";
	/**
	 * Set just before final review is launched so that the pause caused by that launch does not
	 * start the survey; onPause clears it again.
	 */
	private boolean clickedFinalReview;

	private boolean jumpStartTax;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CalcService.SHOW_LOGS) Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Must precede the two font methods below, which call findViewById and would call
		// setTypeface on null without a content view.
		setContentView(R.layout.details);

		setHeaderTitle(getResources().getString(R.string.app_name) + " "
		        + CalcService.Instance().getTaxYear());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Calculation Summary");
        setupTurbotaxLogo();
		// Reset on every create so a recreated screen starts with the survey check enabled.
		clickedFinalReview = false;
		jumpStartTax = false;
		// Activity layout update
		updateAllTextViewsWithFont();
		updateAllAnimatedLabelsWithFont();

		// done listener
		View.OnClickListener doneClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.doneButton).setOnClickListener(doneClickListener);
		// final review listener
		findViewById(R.id.finalReviewButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedFinalReview = true;
				Intent info = new Intent(DetailsActivity.this, FinalReviewActivity.class);
				startActivity(info);
			}
		});

		// Send Flurry event for opening calculation summary screen

		TCBeaconEvent detailEvent = new TCBeaconEvent("Detail");
		// The event starts with every stored field and its value, then the elapsed session seconds
		// are added under the session-duration key.
		HashMap<String, String> allStoredFieldValues = CalcService.Instance()
		        .getAllFieldsAndValues();
		detailEvent.setProperties(allStoredFieldValues);

		detailEvent.addProperty(TCConstants.KEY_SESSION_DURATION,
		        String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
		// The view event is sent by name, the page view is tracked separately under the same
		// name, and DataCapture also gets the detail event with its properties.
		FlurryUtil.sendFlurryViewEvent("Detail");

		DataCapture.trackPageView("Detail");
		DataCapture.trackEvent(detailEvent.getName(), detailEvent.getProperties());

	}

	/**
	 * @category Updates the font for all animated lable
	 */
	private void updateAllAnimatedLabelsWithFont() {
		// Medium weight goes to taxable income, refund and tax rate, light weight to the rest;
		// both fonts are loaded from assets on every call.
		Typeface lightFont = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");
		Typeface mediumFont = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Medium.ttf");
		animatedLabelDetailsTotalIncome = findViewById(R.id.detailsTotalIncome);
		animatedLabelDetailsTotalIncome.setTypeface(lightFont);
		animatedLabelDetailsTotalDeductions = findViewById(R.id.detailsTotalDeductions);
		animatedLabelDetailsTotalDeductions.setTypeface(lightFont);
		animatedLabelDetailsTotalExemptions = findViewById(R.id.detailsTotalExemptions);
		animatedLabelDetailsTotalExemptions.setTypeface(lightFont);
		animatedLabelDetailsTaxableIncome = findViewById(R.id.detailsTaxableIncome);
		animatedLabelDetailsTaxableIncome.setTypeface(mediumFont);
		animatedLabelDetailsTaxes = findViewById(R.id.detailsTaxes);
		animatedLabelDetailsTaxes.setTypeface(lightFont);
		animatedLabelDetailsAmtTax = findViewById(R.id.detailsAmtTax);
		animatedLabelDetailsAmtTax.setTypeface(lightFont);
		animatedLabelDetailsCredits = findViewById(R.id.detailsCredits);
		animatedLabelDetailsCredits.setTypeface(lightFont);
		animatedLabelDetailsAdditionalTaxes = findViewById(R.id.detailsAdditionalTaxes);
		animatedLabelDetailsAdditionalTaxes.setTypeface(lightFont);
		animatedLabelDetailsTotalPayments = findViewById(R.id.detailsTotalPayments);
		animatedLabelDetailsTotalPayments.setTypeface(lightFont);
		animatedLabelDetailsRefund = findViewById(R.id.detailsRefund);
		animatedLabelDetailsRefund.setTypeface(mediumFont);
		animatedLabelDetailsTaxRate = findViewById(R.id.detailsTaxRate);
		animatedLabelDetailsTaxRate.setTypeface(mediumFont);
	}

	/**
	 * @category Updates the font for all Text View
	 */
	private void updateAllTextViewsWithFont() {
		Typeface lightFont = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");
		Typeface mediumFont = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Medium.ttf");
		// The refund heading gets medium weight and black text; its wording is replaced later in
		// the BALANCE_DUE case.
		textViewDetailsRefundText = findViewById(R.id.detailsEstimatedRefund);
		textViewDetailsRefundText.setTypeface(mediumFont);
		textViewDetailsRefundText.setTextColor(Color.BLACK);
		textViewRow1Field1 = findViewById(R.id.detailsRow1Field1);
		textViewRow1Field1.setTypeface(lightFont);
		textViewRow1Field2 = findViewById(R.id.detailsRow1Field2);
		textViewRow1Field2.setTypeface(lightFont);
		textViewRow2Field1 = findViewById(R.id.detailsRow2Field1);
		textViewRow2Field1.setTypeface(lightFont);
		textViewRow2Field2 = findViewById(R.id.detailsRow2Field2);
		textViewRow2Field2.setTypeface(lightFont);
		textViewRow3Field1 = findViewById(R.id.detailsRow3Field1);
		textViewRow3Field1.setTypeface(lightFont);
		textViewRow3Field2 = findViewById(R.id.detailsRow3Field2);
		textViewRow3Field2.setTypeface(lightFont);
		textViewRow4Field1 = findViewById(R.id.detailsRow4Field1);
		textViewRow4Field1.setTypeface(mediumFont);
		textViewRow5Field1 = findViewById(R.id.detailsRow5Field1);
		textViewRow5Field1.setTypeface(lightFont);
		textViewRow5Field2 = findViewById(R.id.detailsRow5Field2);
		textViewRow5Field2.setTypeface(lightFont);
		textViewRow6Field1 = findViewById(R.id.detailsRow6Field1);
		textViewRow6Field1.setTypeface(lightFont);
		textViewRow6Field2 = findViewById(R.id.detailsRow6Field2);
		textViewRow6Field2.setTypeface(lightFont);
		textViewRow7Field1 = findViewById(R.id.detailsRow7Field1);
		textViewRow7Field1.setTypeface(lightFont);
		textViewRow7Field2 = findViewById(R.id.detailsRow7Field2);
		textViewRow7Field2.setTypeface(lightFont);
		textViewRow8Field1 = findViewById(R.id.detailsRow8Field1);
		textViewRow8Field1.setTypeface(lightFont);
		textViewRow8Field2 = findViewById(R.id.detailsRow8Field2);
		textViewRow8Field2.setTypeface(lightFont);
		textViewRow9Field1 = findViewById(R.id.detailsRow9Field1);
		textViewRow9Field1.setTypeface(lightFont);
		textViewRow9Field2 = findViewById(R.id.detailsRow9Field2);
		textViewRow9Field2.setTypeface(lightFont);
		textViewRow11Field1 = findViewById(R.id.detailsRow11Field1);
		textViewRow11Field1.setTypeface(mediumFont);
		textViewDetailsTitleHeader = findViewById(R.id.detail_header);
		textViewDetailsTitleHeader.setTypeface(lightFont);
		textViewRefundLabelSubtitle = findViewById(R.id.refundLabelSubtitle);
		textViewRefundLabelSubtitle.setTypeface(lightFont);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from final review or the survey, so the
		// figures are recalculated each time the screen comes back.
		CalcService.Instance().runAllCalcs();
	}

	/**
	 * True only when the survey counter is zero, the balance due is nonzero and the base class
	 * flag records a click on the final result; for example counter 0 with balance 0 gives false.
	 */
	private boolean surveyNotShown() {
		TCApplicationContext.getInstance().getElapsedSeconds();
		long surveyCount = CalcService.Instance().getLongField(
		        ICalcService.FieldId.SURVEY_COUNT);

		long due = CalcService.Instance().getLongField(ICalcService.FieldId.BALANCE_DUE);

		if (surveyCount == 0 && due != 0 && BaseActivity.hasClickedFinalResult) {
			return true;
		}
		return false;
	}

	private boolean showRateIt() {
		if (CalcService.Instance().getLongField(ICalcService.FieldId.RATEIT_COUNT) == 0
		        && CalcService.Instance().getLongField(ICalcService.FieldId.NPS) > 7) {
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {

		// clickedFinalReview is tested first, so the stored fields are only read when the pause
		// did not come from the final review button.
		if (!clickedFinalReview && surveyNotShown()) {
			showSurvey();
		}
		// Cleared on every pause so that the next pause, such as after returning from final
		// review, is checked again.
		clickedFinalReview = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showRatingPopup() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Rate TaxCaster");
		dialog.setMessage("If you enjoy using TaxCaster, please take a moment to rate it. Thanks for your support!");
		dialog.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				// Track the Detail - Rate It OK event in Beaconing
				FlurryUtil.sendFlurryActionEvent("RateItSubmit");
				DataCapture.trackEvent("RateItSubmit");
				startActivity(new Intent(
				        Intent.ACTION_VIEW,
				        Uri.parse("market://details?id=com.intuit.mobile.taxcaster")));
				CalcService.Instance().setField(ICalcService.FieldId.RATEIT_COUNT, "1");
				finish();
			}
		});
		dialog.setNegativeButton("No thanks", new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				// Track the Detail - Rate It Cancel event in Beaconing
				FlurryUtil.sendFlurryActionEvent("RateItCancel");
				DataCapture.trackEvent("RateItCancel");
				CalcService.Instance().setField(ICalcService.FieldId.RATEIT_COUNT, "-1");
				finish();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		dialog.show();

	}

	private void showSurvey() {
		Intent survey = new Intent(this, SurveyActivity.class);
		// Started for a result under SURVEY_REQUEST; whatever comes back is handled in
		// onActivityResult.
		startActivityForResult(survey, SURVEY_REQUEST);
	}

	static final int SURVEY_REQUEST = 100; // The request code

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity, whatever its request or result code, sets this screen's own
		// result to OK for its caller.
		setResult(RESULT_OK);
	}

	/**
	 * Rounds a decimal string to the nearest whole number: "1234.5" gives 1235 and "-1234.5" gives
	 * -1234, because Math.round rounds halves upward. Unparseable text is logged, reported as an
	 * error and yields 0; null makes parseDouble throw NullPointerException, which the second
	 * handler catches, also yielding 0.
	 */
	private long ParseLong(String value) {
		try {
			double balDue = Double.parseDouble(value);
			return Math.round(balDue);

		} catch (NumberFormatException exc) {
			if (CalcService.SHOW_LOGS) Log.d(TAG, "ParseValue(); " + exc.toString());
			// DataCapture tracking
			DataCapture.trackError("NumberFormatException");
		} catch (Exception exc) {
			if (CalcService.SHOW_LOGS) Log.d(TAG, exc.toString());
			// DataCapture tracking
			DataCapture.trackError("Exception");
		}
		return 0;
	}

	// Update value.
	@Override
	public void NotifyValueChanged(ICalcService.FieldId field, String value) {
		// The base class handles every field first; this switch then updates only the fields shown
		// on this screen and ignores the rest through the default case.
		super.NotifyValueChanged(field, value);
		switch (field) {
			case AMT:
				AnimatedLabel label = findViewById(R.id.detailsAmtTax);
				// Each dollar figure animates from 0 to its rounded value, with a dollar prefix
				// and no suffix.
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case TOTAL_DEDUCTIONS:
				label = findViewById(R.id.detailsTotalDeductions);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case TOTAL_EXEMPTIONS:
				label = findViewById(R.id.detailsTotalExemptions);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case TOTAL_INCOME:
				label = findViewById(R.id.detailsTotalIncome);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case TOTAL_TAXABLE_INCOME:
				label = findViewById(R.id.detailsTaxableIncome);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case TAXES:
				label = findViewById(R.id.detailsTaxes);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case ADDITIONAL_TAXES:
				label = findViewById(R.id.detailsAdditionalTaxes);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case ALL_CREDITS:
				label = findViewById(R.id.detailsCredits);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			case TOTAL_PAYMENTS:
				label = findViewById(R.id.detailsTotalPayments);
				label.animateValue(0, ParseLong(value), "$", "");
				break;

			// refund == -balancedue
			case BALANCE_DUE:
				// Negated so that a positive balance due becomes a negative refund: "250" gives
				// -250, which takes the tax-due branch and is flipped back to 250 for display,
				// while "-400" gives 400 and the refund branch. A zero balance counts as a refund.
				long refund = -ParseLong(value);

				Typeface mediumFont = Typeface.createFromAsset(getAssets(),
				        "AvenirLTPro-Medium.ttf");
				TextView text = findViewById(R.id.detailsEstimatedRefund);
				TextView refundSubtitle = findViewById(R.id.refundLabelSubtitle);

				if (refund < 0) {
					text.setText("Estimated Fed Tax Due");
					text.setTypeface(mediumFont);
					refundSubtitle.setText("FED TAX DUE");
					refund = refund * (-1);
				}

				else {
					text.setText("Estimated Fed Tax Refund");
					text.setTypeface(mediumFont);
					refundSubtitle.setText("FED TAX REFUND");

				}

				label = findViewById(R.id.detailsRefund);
				label.animateValue(0, refund, "$", "");
				
				// Re-sends the current estimated-tax-paid value through this method; it reaches
				// super.NotifyValueChanged and then the default case here, since this switch has
				// no case for that field.
				String field1 = CalcService.Instance().getField(ICalcService.FieldId.ESTIMATED_TAX_PAID);
				NotifyValueChanged(ICalcService.FieldId.ESTIMATED_TAX_PAID, field1);

				break;

			case MARGINALTAX_RATE:
				label = findViewById(R.id.detailsTaxRate);
				// The rate is rounded like the dollar figures, so "24.6" shows as 25 with a
				// percent suffix and no prefix.
				label.animateValue(0, ParseLong(value), "", "%");
				break;
				
			default:
				break;
		}
	}

	/**
	 * Reruns all calculations when the tax year changes.
	 */
	public void NotifyTaxYearChanged(int newTaxYear) {
		CalcService.Instance().runAllCalcs();
	}

	/**
	 * Keeps the options menu empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
