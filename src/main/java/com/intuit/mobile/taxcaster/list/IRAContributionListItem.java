/*
 * Shows an IRA contribution amount as a slider whose range ends at the taxpayer's or spouse's
 * contribution limit from the calculation service. getView builds or reuses a view holder and
 * wires taps on the amount label to open numeric entry. It then attaches a fresh slider
 * controller, which loads the stored value and sets the slider position as a percentage of that
 * limit.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.activity.NumericActivity;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;

public class IRAContributionListItem extends SliderListItem {

	/**
	 * Slider controller whose maximum comes from the calculation service instead of a fixed
	 * number; the maximum is looked up again each time the slider data is loaded.
	 */
	static class SliderController extends SliderListItem.SliderController {

		public SliderController(SeekBar slider, TextView sliderLabel, TextView maxValueLabel, TextView minValueLabel, ICalcService.FieldId binding, DisplayFormatter formatter) {

			super(slider, sliderLabel, maxValueLabel, minValueLabel, 0, 0, binding, formatter, 100);

			this.slider = slider;
			this.sliderLabel = sliderLabel;
			this.maxValueLabel = maxValueLabel;
			this.minValueLabel = minValueLabel;
			this.binding = binding;
			this.formatter = formatter;
		}

		@Override
		void initSliderData() {
			long value = 0;

			String data = CalcService.Instance().getField(binding);

			if (data != null && data.length() > 0) {
				value = Math.round(Double.parseDouble(data));
			}

			updateMaxValue();

			// Progress is the value as a rounded percentage of the limit; e.g. a stored 2750
			// against a limit of 5500 gives 50. updateMaxValue never leaves maxValue at zero, so
			// the division always has a non-zero divisor.
			int progress = (int) Math.round(((double) value / (double) maxValue) * 100);

			slider.setProgress(progress);

			updateLabel(value);
			updateMaxValueLabel();
			updateMinValueLabel();
		}

		void updateMaxValue() {

			String data = null;

			// Only the taxpayer and spouse contribution bindings have a limit field; for any other
			// binding, or an empty limit field, maxValue keeps its current value.
			if (binding.equals(ICalcService.FieldId.valueOf("TP_IRA_CONTRIB"))) {

				data = CalcService.Instance().getField(ICalcService.FieldId.valueOf("TP_MAX_IRA_LIMIT"));
			} else if (binding.equals(ICalcService.FieldId.valueOf("SP_IRA_CONTRIB"))) {

				data = CalcService.Instance().getField(ICalcService.FieldId.valueOf("SP_MAX_IRA_LIMIT"));
			}

			if (data != null && data.length() > 0) {
				maxValue = Math.round(Double.parseDouble(data));
			}

			// Fall back to a default limit when none is available.
			if (maxValue == 0) {
				maxValue = 5000;
			}
		}
	}

	public IRAContributionListItem(Resources resources) {

		super(resources, "currency");
	}

	@Override
	public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent, final Context context) {

		SliderViewHolder holder = getViewHolder(convertView);

		if (holder == null) {

			convertView = layoutInflater.inflate(R.layout.list_item_slider, parent, false);

			holder = new SliderViewHolder();

			holder.label = convertView.findViewById(R.id.label);
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
			holder.label.setTypeface(tf);

			holder.slider = convertView.findViewById(R.id.slider);
			holder.sliderLabelContainer = convertView.findViewById(R.id.sliderLabelContainer);
			holder.sliderLabel = convertView.findViewById(R.id.sliderLabel);
			holder.maxValueLabel = convertView.findViewById(R.id.maxValueLabel);
			holder.minValueLabel = convertView.findViewById(R.id.minValueLabel);

			convertView.setTag(holder);
		}

		holder.label.setText(getLabel());

		// Listeners are set on every bind, not only when the holder is created, because a recycled
		// row may now belong to a different item whose label and binding the intent must carry.
		holder.sliderLabelContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, NumericActivity.class);
				i.putExtra("label", getLabel());
				i.putExtra("binding", getBinding());
				context.startActivity(i);
			}
		});

		// Tapping the amount itself also passes the help hint, text and title to the entry screen,
		// while a tap elsewhere in its container sends only label and binding.
		holder.sliderLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, NumericActivity.class);
				i.putExtra("label", getLabel());
				i.putExtra("binding", getBinding());
				i.putExtra("helpHint", getHelpHint());
				i.putExtra("helpText", getHelpText());
				i.putExtra("helpTitle", getHelpTitle());
				context.startActivity(i);

			}

		});

		// A new controller per bind ties the recycled slider to this item's binding; setting it as
		// listener replaces the one left by any earlier row.
		SliderController listener = new SliderController(holder.slider, holder.sliderLabel, holder.maxValueLabel, holder.minValueLabel, getBinding(), formatter);

		holder.slider.setOnSeekBarChangeListener(listener);

		LinearLayout listItemSliderContainer = convertView.findViewById(R.id.listItemSliderContainer);
		listItemSliderContainer.setOnClickListener(bindClickListener(context));

		return convertView;
	}
}
