/*
 * Shows an input row with a label, an icon and the current value of the bound calculation field.
 * An optional formatter, age or date, is chosen by name at construction and rewrites that value
 * before display. Text starting with "You" is split into its numbers and shown as coloured
 * taxpayer and spouse parts through HTML.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.filter.ValueParser;
import com.intuit.mobile.taxcaster.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class InputListItem extends AbstractListItem {

    private static final String TAG = "InputListItem";

    /**
     * Shared table of formatters keyed by lowercase format name, built once when the class loads.
     */
    private static Map<String, InputFormatter> formatterMap = buildFormatterMap();
    /**
     * Null when the item was created without a format, in which case the raw field text is shown.
     */
    private InputFormatter inputFormatter;

    public static final String FORMAT_AGE = "age";
    public static final String FORMAT_DATE = "date";

    public InputListItem(Resources res, String format) {
        super(res);

        // Set an optional formatter for the display field data.
        if (format != null) {
            // The name is lowercased before lookup, so "Age" and "AGE" both select the age
            // formatter; a name not in the table is reported and fails construction.
            this.inputFormatter = formatterMap.get(format.toLowerCase());

            if (this.inputFormatter == null) {
                DataCapture.trackError("RuntimeException");
                throw new RuntimeException("Unknown input format: " + format);
            }
        }
    }

    @Override
    public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent, final Context context) {

        InputViewHolder holder = getViewHolder(convertView);

        if (holder == null) {

            convertView = layoutInflater.inflate(R.layout.list_item_input, parent, false);

            holder = new InputViewHolder();
            holder.label = convertView.findViewById(R.id.label);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
            holder.label.setTypeface(tf);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.display = convertView.findViewById(R.id.display);
            holder.display.setTypeface(tf);

            convertView.setTag(holder);
        }

        holder.label.setText(getLabel());
        holder.icon.setImageBitmap(getIcon());

        // Stays empty when the item has no binding, so an unbound row shows no value unless a
        // formatter supplies one.
        String display = "";

        ICalcService.FieldId binding = getBinding();

        if (binding != null) {
            display = CalcService.Instance().getField(binding);
        }

        // Perform optional data formatting, if applicable

        if (inputFormatter != null) {
            // Formatters receive the raw field text; the age formatter ignores it and reads the
            // age fields itself.
            display = inputFormatter.format(display, getResources());
        }
        String headDisplayString = null;
        if (display.startsWith("You")) {
            ArrayList<String> brokenStrings = new ArrayList<>();
            brokenStrings = getBrokenStrings(display);
                // Two numbers are shown as taxpayer and spouse, one as taxpayer only; any other
                // count shows the text as it is.
                if (brokenStrings.size() == 2) {
                    headDisplayString = "<font COLOR=\"#8c9294\"> You: </font>"+"<font COLOR=\"#007ac9\">"+brokenStrings.get(0)+ "</font>" + "<font COLOR=\"#8c9294\">,  </font>" + "<font COLOR=\"#8c9294\"> Spouse: </font>"+"<font COLOR=\"#007ac9\">"+brokenStrings.get(1)+ "</font>";
                }
                else if (brokenStrings.size() == 1) {
                    headDisplayString = "<font COLOR=\"#8c9294\"> You: </font>"+"<font COLOR=\"#007ac9\">"+brokenStrings.get(0)+ "</font>";
                }

            // fromHtml turns the markup into styled text, with the "You" and "Spouse" labels in
            // one colour and the numbers in another.
            holder.display.setText(headDisplayString == null ? display : Html.fromHtml(headDisplayString));
        }
        else {
            holder.display.setText(display);
        }

        return convertView;
    }

    private ArrayList<String> getBrokenStrings(String display) {
        ArrayList<String> numbers = new ArrayList<>();

        Scanner s = new Scanner(display);
        // Any run of non-digits is a delimiter, so only digit groups remain; e.g. "You: 45,
        // Spouse: 47" yields "45" and "47". Scanning stops at the first token that is not a valid
        // int, such as a digit group beyond int range.
        s.useDelimiter("[^\\d]+");
        while (s.hasNextInt())
        {
            String num = s.next();
            numbers.add(num);
        }
        return numbers;
    }

    private InputViewHolder getViewHolder(View convertView) {

        InputViewHolder holder = null;

        if (convertView != null) {

            Object o = convertView.getTag();

            if (o instanceof InputViewHolder) {
                holder = (InputViewHolder) convertView.getTag();
            }
        }

        return holder;
    }

    /**
     * Holds the row's views so a recycled row is rebound without repeating the view lookups.
     */
    static class InputViewHolder {

        TextView label;

        ImageView icon;

        TextView display;
    }

    /**
     * Helper interface for defining display field formatters.
     */
    static interface InputFormatter {

        String format(String s, Resources res);
    }

    /**
     * An input formatter for age values.
     */
    static class AgeInputFormatter implements InputFormatter {

        /**
         * Builds the age line from the calculation service alone, ignoring s. It returns a prompt
         * for the taxpayer's age when that is empty, or a prompt for the spouse's age when filing
         * status key is "2" and that age is empty. Otherwise it returns one age or both ages in
         * the matching string.
         */
        @Override
        public String format(String s, Resources res) {

            String display;

            ICalcService cs = CalcService.Instance();

            String age = cs.getField(ICalcService.FieldId.TP_AGE);

            if (age == null || age.length() == 0) {
                display = res.getString(R.string.enterYourAge);
            } else {

                // Determine the tax payer's filing status.

                String filingStatusKey = cs.getField(ICalcService.FieldId.FILING_STATUS);

                if ("2".equals(filingStatusKey)) {

                    // Married

                    String spouseAge = cs.getField(ICalcService.FieldId.SP_AGE);

                    if (spouseAge == null || spouseAge.length() == 0) {
                        display = res.getString(R.string.enterSpouseAge);
                    } else {
                        display = res.getString(R.string.displayAgeMarried, age, spouseAge);
                    }

                } else {
                    // Not married
                    display = res.getString(R.string.displayAgeSingle, age);
                }
            }

            return display;
        }
    }

    /**
     * An input formatter for date values.
     */
    static class DateInputFormatter implements InputFormatter {

        /**
         * Converts a date from the parser's stored pattern to month and day without leading zeros
         * and a two-digit year. Null or empty input is returned unchanged, and so is unparseable
         * input, which also logs a warning.
         */
        @Override
        public String format(String s, Resources res) {

            String display = s;

            if (s != null && s.length() > 0) {

                try {

                    // New format objects are made on each call because SimpleDateFormat instances
                    // carry mutable parsing state.
                    DateFormat dfIn = new SimpleDateFormat(ValueParser.DATE_FORMAT);
                    Date d = dfIn.parse(s);
                    DateFormat dfOut = new SimpleDateFormat("M/d/yy");
                    display = dfOut.format(d);

                } catch (ParseException e) {
                    Log.w(TAG, "Invalid date format", e);
                }
            }

            return display;
        }
    }

    /**
     * Runs during static initialisation to fill formatterMap; a format name is accepted by the
     * constructor only if it is added here.
     */
    private static Map<String, InputFormatter> buildFormatterMap() {

        Map<String, InputFormatter> formatterMap = new HashMap<String, InputFormatter>();

        formatterMap.put(FORMAT_AGE, new AgeInputFormatter());
        formatterMap.put(FORMAT_DATE, new DateInputFormatter());

        return formatterMap;
    }
}
