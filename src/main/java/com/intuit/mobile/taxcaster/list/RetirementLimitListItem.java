/*
 * An info row whose text is built on each call from the IRA limits in the calculation service
 * instead of a fixed label.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.res.Resources;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;

public class RetirementLimitListItem extends InfoListItem {

	public RetirementLimitListItem(Resources res) {

		super(res);
	}

	@Override
	public String getLabel() {

		ICalcService cs = CalcService.Instance();
		String label;

		long tpLimit = cs.getLongField(ICalcService.FieldId.TP_MAX_IRA_LIMIT);

		String filingStatusKey = cs.getField(ICalcService.FieldId.FILING_STATUS);

		// Filing status key "2" shows both the taxpayer's and the spouse's limits; any other
		// status, including a missing one, shows the taxpayer's limit alone.
		if ("2".equals(filingStatusKey)) {

			long spLimit = cs.getLongField(ICalcService.FieldId.SP_MAX_IRA_LIMIT);
            label = getResources().getString(R.string.iraLimitMarried, tpLimit, spLimit);

		} else {
            label = getResources().getString(R.string.iraLimitSingle, tpLimit);
		}

		return label;
	}
}
