/*
 * Shows two yes/no radio groups, one for the taxpayer and one for the spouse, stating whether each
 * is eligible for a retirement plan. Each group is checked from its boolean field in the
 * calculation service and then given a listener that writes the choice back to that same field.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;

public class RetirementEligibleListItem extends AbstractListItem {

	public RetirementEligibleListItem(Resources res) {

		super(res);
	}

	@Override
	public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent, final Context context) {

		// A new row is inflated on every call, so convertView is never reused and each bind starts
		// from the layout's own state.
		convertView = layoutInflater.inflate(R.layout.list_item_retirement_eligible, parent, false);


		TextView textViewRetirement = convertView.findViewById(R.id.retirementTextView);
		TextView textViewRetirementYou = convertView.findViewById(R.id.retirementTextViewYou);
		TextView textViewRetirementSpouse = convertView.findViewById(R.id.retirementTextViewSpouse);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
		textViewRetirement.setTypeface(tf);
		textViewRetirementYou.setTypeface(tf);
		textViewRetirementSpouse.setTypeface(tf);

		RadioGroup optionGroup = convertView.findViewById(R.id.taxpayerOptionGroup);
		configureOptionGroup(optionGroup, ICalcService.FieldId.TP_RETIREMENT_PLAN_ELIGIBLE);

		optionGroup = convertView.findViewById(R.id.spouseOptionGroup);
		configureOptionGroup(optionGroup, ICalcService.FieldId.SP_RETIREMENT_PLAN_ELIGIBLE);

		return convertView;
	}

	private void configureOptionGroup(RadioGroup optionGroup, ICalcService.FieldId binding) {

		// Exactly one option is checked: yes when the field is true, no otherwise.
		if (CalcService.Instance().getBooleanField(binding)) {

			final View v = optionGroup.findViewById(R.id.yesOption);

			RadioButton button = (RadioButton) v;
			button.setChecked(true);

		} else {

			final View v = optionGroup.findViewById(R.id.noOption);

			RadioButton button = (RadioButton) v;
			button.setChecked(true);
		}

		BooleanListItem.BooleanChangeListener listener = new BooleanListItem.BooleanChangeListener(binding);

		// The listener is attached after the initial check on a fresh view, so loading the stored
		// value does not itself trigger a write back to the field.
		optionGroup.setOnCheckedChangeListener(listener);
	}
}
