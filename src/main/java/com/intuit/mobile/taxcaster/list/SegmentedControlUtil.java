/*
 * Starts NumericActivity for a field, passing its label, binding and help strings as extras with
 * isCurrency set to false, from a stateless static helper.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.Intent;

import com.intuit.mobile.taxcaster.activity.NumericActivity;
import com.intuit.mobile.taxcaster.calc.ICalcService;

public class SegmentedControlUtil
{
    /**
     * Extra key for the currency flag, which this helper always sends as false.
     */
    public static final String IS_CURRENCY_EXTRA = "isCurrency";

    public static void showNumericActivity (Context context, String label, ICalcService.FieldId binding, String helpHint, String helpText, String helpTitle)
    {
        Intent intent = new Intent(context, NumericActivity.class);
        intent.putExtra("label", label);
        intent.putExtra("binding", binding);
        intent.putExtra("helpHint", helpHint);
        intent.putExtra("helpText", helpText);
        intent.putExtra("helpTitle", helpTitle);
        intent.putExtra(IS_CURRENCY_EXTRA, false);
        context.startActivity(intent);
    }
}
