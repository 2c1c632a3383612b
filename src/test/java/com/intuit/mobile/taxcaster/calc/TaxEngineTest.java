/*
 * Runs TaxEngine.getFields on fixed inputs and compares its outputs with figures worked by hand in
 * the comments. calc turns name and value pairs into a FieldId map and asks for the same ten
 * output fields every time. Results come back as strings such as "6200.0", so most assertions
 * compare text; those involving multiplied rates parse the text and allow 0.01.
 */
package com.intuit.mobile.taxcaster.calc;

import static org.junit.Assert.assertEquals;

import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** The embedded 2014 calculation, loaded at the app's start and run on another thread. */
@RunWith(RobolectricTestRunner.class)
public class TaxEngineTest {

    /**
     * Arguments alternate a FieldId constant name and its value. An odd count throws
     * ArrayIndexOutOfBoundsException, and an unknown name throws from valueOf.
     */
    private static HashMap<FieldId, String> calc(String... fieldsAndValues) throws Exception {
        HashMap<FieldId, String> inputs = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            inputs.put(FieldId.valueOf(fieldsAndValues[i]), fieldsAndValues[i + 1]);
        }
        // A one-element array lets the lambda hand back its result.
        HashMap<FieldId, String>[] result = new HashMap[1];
        // join waits for the calculation and makes the thread's write to result visible here. If
        // getFields throws, the thread dies, result stays null, and the test fails when it reads
        // the map.
        Thread calcThread = new Thread(() -> result[0] = new TaxEngine().getFields(Arrays.asList(FieldId.TOTAL_INCOME, FieldId.TOTAL_DEDUCTIONS,
                FieldId.TOTAL_EXEMPTIONS, FieldId.TOTAL_TAXABLE_INCOME, FieldId.TAXES, FieldId.ALL_CREDITS,
                FieldId.ADDITIONAL_TAXES, FieldId.BALANCE_DUE, FieldId.MARGINALTAX_RATE, FieldId.TP_MAX_IRA_LIMIT), inputs));
        calcThread.start();
        calcThread.join();
        return result[0];
    }

    @Test
    public void filingStatusCodesPickTheirDeductionAndBrackets() throws Exception {
        // Each row holds a filing status code, its expected standard deduction and its expected
        // exemptions. Code 2 doubles both, and code 4 has a 9,100 deduction with a single 3,950
        // exemption.
        String[][] cases = {{"1", "6200.0", "3950.0"}, {"2", "12400.0", "7900.0"}, {"3", "6200.0", "3950.0"}, {"4", "9100.0", "3950.0"}};
        for (String[] c : cases) {
            HashMap<FieldId, String> out = calc("FILING_STATUS", c[0], "TP_WAGES", "40000");
            assertEquals("status " + c[0], c[1], out.get(FieldId.TOTAL_DEDUCTIONS));
            assertEquals("status " + c[0], c[2], out.get(FieldId.TOTAL_EXEMPTIONS));
        }
        HashMap<FieldId, String> joint = calc("FILING_STATUS", "2", "TP_WAGES", "40000");
        // 40,000 - 12,400 - 7,900 = 19,700: 1,815 at 10% plus 232.50 at 15%
        assertEquals("2047.5", joint.get(FieldId.TAXES));
        // 19,700 taxable lies in the 15% bracket, so the marginal rate is 15.0.
        assertEquals("15.0", joint.get(FieldId.MARGINALTAX_RATE));
    }

    @Test
    public void balanceDueIsTheTaxLessPaymentsAndCredits() throws Exception {
        HashMap<FieldId, String> owed = calc("FILING_STATUS", "1", "TP_WAGES", "52000", "TP_W2_WITHHOLDINGS", "5000");
        // 52,000 - 6,200 - 3,950 = 41,850 taxable: 6,318.75 tax, 5,000 withheld
        assertEquals("6318.75", owed.get(FieldId.TAXES));
        // 6,318.75 tax less 5,000 withheld.
        assertEquals("1318.75", owed.get(FieldId.BALANCE_DUE));

        HashMap<FieldId, String> refund = calc("FILING_STATUS", "2", "TP_WAGES", "50000", "TP_W2_WITHHOLDINGS", "4000",
                "NUMBER_OF_DEPENDENTS", "2", "CHILDREN_UNDER_17", "2", "TP_BUSINESS_INCOME", "5000", "TP_AGE", "55");
        // Four exemptions of 3,950: two spouses and two dependents.
        assertEquals("15800.0", refund.get(FieldId.TOTAL_EXEMPTIONS));
        // Self-employment tax on 92.35% of 5,000 at 15.3%: 4,617.50 × 0.153 ≈ 706.48.
        assertEquals(5000 * 0.9235 * 0.153, Double.parseDouble(refund.get(FieldId.ADDITIONAL_TAXES)), 0.01);
        // 2,000 for the two children under 17.
        assertEquals("2000.0", refund.get(FieldId.ALL_CREDITS));
        assertEquals("6500.0", refund.get(FieldId.TP_MAX_IRA_LIMIT));
        double tax = Double.parseDouble(refund.get(FieldId.TAXES));
        // Tax plus self-employment tax, less credits and withholding; a negative result is a
        // refund.
        assertEquals(tax + 5000 * 0.9235 * 0.153 - 2000 - 4000, Double.parseDouble(refund.get(FieldId.BALANCE_DUE)), 0.01);
    }

    @Test
    public void qualifiedDividendsAtTheirOwnRate() throws Exception {
        // 24,850 taxable of which 5,000 dividends at 0%: 907.50 + 15% of 10,775
        assertEquals("2523.75", calc("FILING_STATUS", "1", "TP_WAGES", "30000", "QUALIFIED_DIVIDENDS", "5000").get(FieldId.TAXES));
    }

    @Test
    public void lifetimeLearningCreditWhenNotEligibleForTheOpportunityCredit() throws Exception {
        // 20% of 5,000 gives the 1,000 lifetime learning credit, while qualifying instead gives
        // 2,500: all of the first 2,000 plus 25% of the next 2,000.
        assertEquals("1000.0", calc("FILING_STATUS", "1", "TP_WAGES", "30000", "TUITION", "5000", "QUALIFY_FOR_HOPE", "false")
                .get(FieldId.ALL_CREDITS));
        assertEquals("2500.0", calc("FILING_STATUS", "1", "TP_WAGES", "30000", "TUITION", "5000", "QUALIFY_FOR_HOPE", "true")
                .get(FieldId.ALL_CREDITS));
    }

    @Test
    public void earnedIncomeAndChildCreditsOf2014() throws Exception {
        // without a child from 25 to 64 only: 7.65% of 6,000
        assertEquals("459.0", calc("FILING_STATUS", "1", "TP_WAGES", "6000", "TP_AGE", "30").get(FieldId.ALL_CREDITS));
        // At 65, outside the 25 to 64 range, no credit is given without a child.
        assertEquals("0.0", calc("FILING_STATUS", "1", "TP_WAGES", "6000", "TP_AGE", "65").get(FieldId.ALL_CREDITS));
        // no tax: the 2,000 child credit is paid out in full (under 15% of 17,000) with the 5,460
        // earned income credit
        assertEquals("7460.0", calc("FILING_STATUS", "2", "TP_WAGES", "20000", "NUMBER_OF_DEPENDENTS", "2",
                "CHILDREN_UNDER_17", "2").get(FieldId.ALL_CREDITS));
        // a qualifying widow(er): no spouse exemption, and the single threshold of 75,000
        HashMap<FieldId, String> widow = calc("FILING_STATUS", "5", "TP_WAGES", "80000", "NUMBER_OF_DEPENDENTS", "1",
                "CHILDREN_UNDER_17", "1");
        assertEquals("7900.0", widow.get(FieldId.TOTAL_EXEMPTIONS));
        // The 1,000 child credit loses 50 for each 1,000 over 75,000: 5 × 50 = 250, leaving 750.
        assertEquals("750.0", widow.get(FieldId.ALL_CREDITS));
    }

    @Test
    public void socialSecurityBenefitsTaxedInTwoTiers() throws Exception {
        // provisional 40,000: half of the 9,000 between the bases, plus 85% of 6,000
        assertEquals("39600.0", calc("FILING_STATUS", "1", "TP_WAGES", "30000", "SOC_SEC_BENEFITS", "20000").get(FieldId.TOTAL_INCOME));
    }

    @Test
    public void deductionFloorsAndHighIncomeLimits() throws Exception {
        // medical over 7.5% of AGI at 65 (7,000) with 5,000 mortgage interest
        assertEquals("12000.0", calc("FILING_STATUS", "1", "TP_WAGES", "40000", "TP_AGE", "66", "MEDICAL_EXPENSES", "10000",
                "MORTGAGE_INTEREST", "5000").get(FieldId.TOTAL_DEDUCTIONS));
        // employee business expenses over 2% of AGI
        assertEquals("11000.0", calc("FILING_STATUS", "1", "TP_WAGES", "50000", "EMPLOYEE_BUSINESS_EXPENSE", "8000",
                "MORTGAGE_INTEREST", "4000").get(FieldId.TOTAL_DEDUCTIONS));
        // 45,800 over 254,200: itemized less 3% of it, the exemption less 19 x 2%
        HashMap<FieldId, String> high = calc("FILING_STATUS", "1", "TP_WAGES", "300000", "MORTGAGE_INTEREST", "20000");
        // 20,000 − 1,374 (3% of 45,800) = 18,626.
        assertEquals("18626.0", high.get(FieldId.TOTAL_DEDUCTIONS));
        // 45,800 ÷ 2,500 = 18.32, rounded up to 19 steps of 2%, or 38%; 3,950 × 0.62 = 2,449.
        assertEquals("2449.0", high.get(FieldId.TOTAL_EXEMPTIONS));
    }
}
