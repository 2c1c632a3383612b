/*
 * Renders a list row whose seek bar edits a numeric field of the calculation service between a
 * minimum and a maximum, showing the value as currency or as a plain number. The constructor takes
 * a shared DisplayFormatter from a static map by format name, and callers set the range and step
 * before getView binds the row. Each bind creates a SliderController, which reads the stored
 * field, widens the range when the value lies outside it and maps the value to a percent progress.
 * Dragging updates the label live, releasing stores the rounded value and reruns the range setup,
 * and tapping the label or row opens NumericActivity for direct entry.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.activity.NumericActivity;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class SliderListItem extends AbstractListItem
{
    /**
     * Accepted display format names; the constructor lowercases its argument before lookup, so
     * "Number" also selects the number formatter.
     */
    public static final String FORMAT_CURRENCY = "currency";
    public static final String FORMAT_NUMBER = "number";

    /**
     * Range and step are copied into a new controller at each bind, so later setter calls take
     * effect on the next bind.
     */
    long maxValue;
    long minValue;
    int incrementsOf;
    DisplayFormatter formatter;

    /**
     * Built once at class load; every item with the same format shares one formatter instance.
     */
    static Map<String, DisplayFormatter> formatterMap = buildFormatterMap();

    public SliderListItem(Resources r, String displayFormat)
    {
        super(r);
        // A null format defaults to currency; an unknown name is recorded through DataCapture and
        // ends construction with a RuntimeException.
        if (displayFormat == null)
        {
            displayFormat = FORMAT_CURRENCY;
        }
        else
        {
            displayFormat = displayFormat.toLowerCase();
        }

        this.formatter = formatterMap.get(displayFormat);

        if (this.formatter == null)
        {
            DataCapture.trackError("RuntimeException");
            throw new RuntimeException("Unknown input format: " + displayFormat);
        }
    }

    public long getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(long maxValue)
    {
        this.maxValue = maxValue;
    }

    public long getMinValue()
    {
        return minValue;
    }

    public void setMinValue(long minValue)
    {
        this.minValue = minValue;
    }

    public void setIncrementsOf(int incrementsOf)
    {
        this.incrementsOf = incrementsOf;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, final Context context)
    {
        // A view is reused only if its tag is a slider holder.
        SliderViewHolder holder = getViewHolder(convertView);

        if (holder == null)
        {
            convertView = inflater.inflate(R.layout.list_item_slider, parent, false);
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
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");

        holder.label.setText(getLabel());
        holder.label.setTypeface(tf);
        // Listeners and the controller are bound again on every bind, because a recycled view may
        // have shown another field.
        holder.sliderLabel.setOnClickListener(bindClickListener (context));
        holder.sliderLabelContainer.setOnClickListener(bindClickListener (context));
        // The controller's constructor sets the progress before it becomes the seek bar's
        // listener, so this controller does not handle that first setProgress.
        SliderController listener = new SliderController(holder.slider, holder.sliderLabel, holder.maxValueLabel, holder.minValueLabel, getMaxValue(), getMinValue(), getBinding(), formatter, incrementsOf);
        holder.slider.setOnSeekBarChangeListener(listener);

        final LinearLayout listItemSliderContainer = convertView.findViewById(R.id.listItemSliderContainer);
        listItemSliderContainer.setOnClickListener(bindClickListener (context));

        return convertView;
    }

    /**
     * Each call builds a new listener that opens NumericActivity with the row's label, help
     * strings and binding; no isCurrency extra is added here.
     */
    View.OnClickListener bindClickListener (final Context context)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, NumericActivity.class);
                intent.putExtra("label", getLabel());
                intent.putExtra("helpHint", getHelpHint());
                intent.putExtra("helpText", getHelpText());
                intent.putExtra("helpTitle", getHelpTitle());
                intent.putExtra("binding", getBinding());
                context.startActivity(intent);
            }
        };
    }

    /**
     * Returns null for a null view or a tag of another holder type, which makes getView inflate a
     * new row.
     */
    SliderViewHolder getViewHolder (View convertView)
    {
        SliderViewHolder holder = null;
        if (convertView != null)
        {
            Object tag = convertView.getTag();
            if (tag instanceof SliderViewHolder)
            {
                holder = (SliderViewHolder) convertView.getTag();
            }
        }

        return holder;
    }

    static class SliderViewHolder
    {
        TextView label;
        SeekBar slider;
        View sliderLabelContainer;
        Button sliderLabel;
        TextView maxValueLabel;
        TextView minValueLabel;
    }

    /**
     * Holds its own copy of the row's range, which initSliderData may widen for this bind only;
     * the item's fields stay unchanged.
     */
    static class SliderController implements SeekBar.OnSeekBarChangeListener
    {
        SeekBar slider;
        TextView sliderLabel;
        long maxValue;
        long minValue;
        TextView maxValueLabel;
        TextView minValueLabel;
        ICalcService.FieldId binding;
        DisplayFormatter formatter;
        int incrementsOf;

        public SliderController (SeekBar slider, TextView sliderLabel, TextView maxValueLabel, TextView minValueLabel, long maxValue, long minValue, ICalcService.FieldId binding, DisplayFormatter formatter, int incrementsOf)
        {
            this.slider = slider;
            this.sliderLabel = sliderLabel;
            this.maxValueLabel = maxValueLabel;
            this.minValueLabel = minValueLabel;
            this.maxValue = maxValue;
            this.minValue = minValue;
            this.binding = binding;
            this.formatter = formatter;
            this.incrementsOf = incrementsOf;

            initSliderData();
        }

        /**
         * A null or empty field reads as 0.
         */
        void initSliderData()
        {
            long fieldValue = 0;
            String sliderValueString = CalcService.Instance().getField(binding);

            if ((sliderValueString != null) && (sliderValueString.length() > 0))
            {
                fieldValue = Long.parseLong(sliderValueString);
            }

            // The range grows upward when the value reaches the maximum, and downward only for
            // ranges that already go below zero; a range starting at 0 never gets a negative
            // minimum here.
            boolean updateMaxValue = (fieldValue >= this.maxValue) ? true : false;
            boolean updateMinValue = ((fieldValue <= this.minValue) && (this.minValue < 0) )? true : false;
            boolean isLeftAtZero = (this.minValue < 0 ) ? true : false;

            if (updateMaxValue == true)
            {
                // The new maximum is 125% of the value, floored to a multiple of 500 by the
                // integer division: with min 0, max 1000 and value 1234 this gives 1542, then
                // 1500, and a progress of 82.
                this.maxValue = (long) (fieldValue * 1.25);
                this.maxValue = (Math.round(this.maxValue / 500) * 500);
                if (this.maxValue > 999999999)
                {
                    this.maxValue = 999999999;
                }

                // A range that goes below zero stays symmetric around zero.
                if (isLeftAtZero == true)
                {
                    this.minValue = -(this.maxValue);
                }
            }
            else if (updateMinValue == true)
            {
                // Downward growth also uses 125% but without the 500 rounding: with min -1000 and
                // value -2000 this gives min -2500, max 2500 and a progress of 10.
                this.minValue = (long) (fieldValue * 1.25);
                if (this.minValue < -999999999)
                {
                    this.minValue = -999999999;
                }
                this.maxValue = -(this.minValue);
            }
            // Progress is the value's position within the range as a whole percent.
            int sliderProgress = (int) Math.round(((double) (fieldValue - this.minValue) / (-this.minValue + this.maxValue)) * 100.0);
            this.slider.setProgress(sliderProgress);

            // Labels are set after setProgress, so the text shows the exact stored value rather
            // than the rounded value onProgressChanged would derive from the percent.
            updateLabel(fieldValue);
            updateMaxValueLabel();
            updateMinValueLabel();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Runs for both programmatic and user changes, but only updates the label; nothing is
            // stored until the touch ends.
            updateLabel(getSliderValue(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // With no binding, nothing is stored and the range is not recomputed.
            if (binding != null)
            {
                long sliderValue = getSliderValue(seekBar.getProgress());
                CalcService.Instance().setField(binding, Long.toString(sliderValue));
                // Rerunning the setup lets the range grow once the saved value reaches the
                // maximum.
                initSliderData();
            }
        }

        /**
         * Maps progress to a value and rounds to the nearest multiple of incrementsOf;
         * incrementsOf must be non-zero. The remainder is taken as non-negative, so negative
         * values round the same way.
         */
        long getSliderValue (int progress)
        {
            // With min 0, max 1500, step 100 and progress 82, the value is 1230 and the remainder
            // 30 is below 50, giving 1200. With min -2500, max 2500 and progress 37, the value is
            // -650 and the remainder 50 is not below 50, so it rounds up to -600.
            double ans = ((double) progress / 100.0) * (-this.minValue + this.maxValue) + this.minValue;
            double remainder = (ans % this.incrementsOf + this.incrementsOf) % this.incrementsOf;

            if (remainder < this.incrementsOf / 2)
            {
                ans = ans - remainder;
            }
            else
            {
                ans = ans + (this.incrementsOf - remainder);
            }

            return (long) Math.floor(ans);
        }

        void updateLabel (long fieldValue)
        {
            // The font shrinks as the value gains digits: 13dip above 99,999,999, 14dip above
            // 9,999,999, otherwise 16dip.
            boolean longerDigits = fieldValue > 99999999;
            boolean medDigits = fieldValue > 9999999;

            if(longerDigits) sliderLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            else if(medDigits) sliderLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            else sliderLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            // MessageFormat applies the default locale's grouping, so 1234567 becomes "1,234,567"
            // in a US locale, which currency shows as "$1,234,567"; a negative value becomes
            // "$-1,234".
            String str = MessageFormat.format("{0}", fieldValue);
            // Only currency amounts get a dollar sign; other formats show the formatter's text.
            str = formatter instanceof CurrencyDisplayFormatter ? (str.contains("$")?str:"$"+ str) : formatter.format(fieldValue);
            sliderLabel.setText(str);
        }

        public String withSuffix(long count) 
        {
            String cntStr;
            // Values under 1000, including all negatives, are returned unchanged.
            if (count < 1000) 
            {
                cntStr = "" + count;
            }
            else 
            {
                // The exponent picks the letter for the power of a thousand, and the mantissa is
                // rounded to a whole number, so 187500 gives "188k" and 1500 gives "2k".
                int exp = (int) (Math.log(count) / Math.log(1000));
                cntStr = String.format("%.0f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp-1));
            }

            return cntStr;
        }

        void updateMaxValueLabel()
        {
            String str = MessageFormat.format("{0}", withSuffix(this.maxValue));
            // MessageFormat returns a String argument as is; "$" is prefixed only for currency, so
            // a maximum of 187500 shows as "$188k".
            str = str.contains("$") || !(formatter instanceof CurrencyDisplayFormatter) ?str:"$"+ str;
            maxValueLabel.setText(str);
        }

        void updateMinValueLabel()
        {
            String str;
            // A zero minimum shows "$0", or "0" for numbers; any other minimum shows its absolute
            // value with a suffix, so -2500 becomes "$-3k" for currency and "-3k" otherwise.
            if(this.minValue == 0)
            {
                str = "$0";
            }
            else {
                str = MessageFormat.format("{0}", withSuffix(Math.abs(this.minValue)));
            }
            // A currency minimum is shown with "$-" unless it is zero; other formats drop the "$".
            str = str.contains("$")?str:"$-"+ str;
            str = formatter instanceof CurrencyDisplayFormatter ? str : str.replace("$", "");
            minValueLabel.setText(str);
        }
    }

    /**
     * Formats slider values: format supplies the live label text for non-currency rows, and
     * formatMaxValue turns a maximum into display text.
     */
    interface DisplayFormatter
    {
        public String format(long uiValue);
        public String formatMaxValue(long maxValue, Context context);
    }

    static class CurrencyDisplayFormatter implements DisplayFormatter
    {
        private NumberFormat formatter;

        private CurrencyDisplayFormatter()
        {
            // Default-locale currency format with no fraction digits, e.g. "$1,500" in a US
            // locale.
            formatter = NumberFormat.getCurrencyInstance();
            formatter.setMaximumFractionDigits(0);
        }

        public String format(long uiValue)
        {
            return formatter.format(uiValue);
        }

        public String formatMaxValue(long maxValue, Context context)
        {
            // Fills the displayMaxValue string resource with the raw maximum.
            return context.getString(R.string.displayMaxValue, maxValue);
        }
    }

    static class NumberDisplayFormatter implements DisplayFormatter
    {
        private NumberFormat formatter;

        private NumberDisplayFormatter()
        {
            // Default-locale integer format with grouping, e.g. "1,500" in a US locale.
            formatter = NumberFormat.getIntegerInstance();
        }

        public String format(long uiValue)
        {
            return formatter.format(uiValue);
        }

        @Override
        public String formatMaxValue(long maxValue, Context context)
        {
            // Plain digits with no grouping.
            return Long.toString(maxValue);
        }
    }

    /**
     * Keys must stay lowercase to match the constructor's lowercased lookup.
     */
    static Map<String, DisplayFormatter> buildFormatterMap()
    {
        Map<String, DisplayFormatter> formatterMap = new HashMap<String, DisplayFormatter>();

        formatterMap.put(FORMAT_CURRENCY, new CurrencyDisplayFormatter());
        formatterMap.put(FORMAT_NUMBER, new NumberDisplayFormatter());

        return formatterMap;
    }
}
