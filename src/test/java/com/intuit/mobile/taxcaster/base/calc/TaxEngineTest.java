package com.intuit.mobile.taxcaster.base.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaxEngineTest {

    private static Map<String, String> calc(String year, String... keysAndValues) {
        HashMap<String, String> inputs = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            inputs.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        TaxEngine engine = new TaxEngine();
        engine.initialize(RuntimeEnvironment.getApplication(), "js/TaxReturn" + year + ".js");
        engine.doEmbeddedJSCalc(inputs);
        return engine.getOutputMap();
    }

    private static double number(Map<String, String> out, String key) {
        return (Double) (Object) out.get(key);
    }

    @Test
    public void filingStatusPicksDeductionAndBrackets() {
        Map<String, String> single = calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "60000");
        assertEquals(12550, number(single, "totalDeductions"), 0.001);
        assertEquals(47450, number(single, "taxableIncome"), 0.001);
        assertEquals(995 + 3669 + (47450 - 40525) * 0.22, number(single, "regularTax"), 0.001);
        assertEquals(22, number(single, "regularTaxBracket"), 0.001);

        Map<String, String> joint = calc("2021", "filingStatus", "MFJ", "tpTaxableWages", "60000", "tpAge", "66", "spAge", "40");
        assertEquals(25100 + 1350, number(joint, "totalDeductions"), 0.001);
        assertEquals(12, number(joint, "regularTaxBracket"), 0.001);

        Map<String, String> head = calc("2021", "filingStatus", "HH", "tpTaxableWages", "60000");
        assertEquals(18800, number(head, "totalDeductions"), 0.001);
    }

    @Test
    public void itemizesOnlyWhenLarger() {
        Map<String, String> itemized = calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "90000",
                "mortgageInterest", "9000", "realEstateTax", "12000", "charitableDonation", "1000");
        // state and local taxes are capped at 10,000
        assertEquals(20000, number(itemized, "totalDeductions"), 0.001);

        Map<String, String> standard = calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "90000",
                "mortgageInterest", "2000");
        assertEquals(12550, number(standard, "totalDeductions"), 0.001);
    }

    @Test
    public void refundOrDueFromPaymentsCreditsAndSelfEmployment() {
        Map<String, String> refund = calc("2021", "filingStatus", "MFJ", "tpTaxableWages", "50000",
                "tpWithholdings", "3000", "dependentsUnder17", "2", "qualifiedDependents", "2");
        assertEquals(0, number(refund, "amt"), 0.001);
        assertEquals(6000, number(refund, "totalCredits"), 0.001);
        // 24,900 taxable: 1,990 + 600 tax; 3,000 withheld + 6,000 credit
        assertEquals(3000 + 6000 - 2590, number(refund, "refund"), 0.001);

        Map<String, String> due = calc("2021", "filingStatus", "SINGLE", "tpBusinessIncome", "40000");
        double seTax = 40000 * 0.9235 * 0.153;
        assertEquals(seTax, number(due, "additionalTax"), 0.01);
        assertEquals(-(number(due, "regularTax") + seTax), number(due, "refund"), 0.01);
    }

    @Test
    public void previousYearUsesItsOwnFigures() {
        Map<String, String> out = calc("2020", "filingStatus", "SINGLE", "tpTaxableWages", "40000",
                "tpWithholdings", "4000", "tpAge", "52");
        assertEquals(12400, number(out, "totalDeductions"), 0.001);
        assertEquals(987.5 + (27600 - 9875) * 0.12, number(out, "regularTax"), 0.001);
        assertEquals(7000, number(out, "tpIraContribLimit"), 0.001);
        assertEquals(0, number(out, "spIraContribLimit"), 0.001);
    }
}
