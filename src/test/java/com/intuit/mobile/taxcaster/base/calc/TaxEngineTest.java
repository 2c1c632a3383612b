/*
 * Runs the bundled JavaScript tax return for 2020 or 2021 on input maps and checks the outputs
 * against hand-worked figures. The figures cover deductions, brackets, credits and their
 * phase-outs, capital gain rates, and self-employment and additional taxes. Each call builds a
 * fresh engine, so no state carries between cases.
 */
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

    /**
     * Inputs come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key. The year picks the script, e.g. 2021 loads js/TaxReturn2021.js, and initialize
     * runs before doEmbeddedJSCalc and getOutputMap.
     */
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

    /**
     * The map is typed String but holds Double values for these keys; the cast through Object
     * compiles, and a String value would throw ClassCastException.
     */
    private static double number(Map<String, String> out, String key) {
        return (Double) (Object) out.get(key);
    }

    @Test
    public void filingStatusPicksDeductionAndBrackets() {
        // 60,000 less 12,550 is 47,450 taxable; 995 + 3,669 covers income up to 40,525, and the
        // 6,925 above it at 22% adds 1,523.50, for 6,187.50.
        Map<String, String> single = calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "60000");
        assertEquals(12550, number(single, "totalDeductions"), 0.001);
        assertEquals(47450, number(single, "taxableIncome"), 0.001);
        assertEquals(995 + 3669 + (47450 - 40525) * 0.22, number(single, "regularTax"), 0.001);
        assertEquals(22, number(single, "regularTaxBracket"), 0.001);

        Map<String, String> joint = calc("2021", "filingStatus", "MFJ", "tpTaxableWages", "60000", "tpAge", "66", "spAge", "40");
        // Only the taxpayer is over 65, so one 1,350 is added; 60,000 less 26,450 is 33,550
        // taxable, inside the 12% joint bracket.
        assertEquals(25100 + 1350, number(joint, "totalDeductions"), 0.001);
        assertEquals(12, number(joint, "regularTaxBracket"), 0.001);

        Map<String, String> head = calc("2021", "filingStatus", "HH", "tpTaxableWages", "60000");
        assertEquals(18800, number(head, "totalDeductions"), 0.001);
    }

    @Test
    public void itemizesOnlyWhenLarger() {
        // 9,000 + 10,000 of the 12,000 taxes + 1,000 = 20,000, above 12,550, so the itemized total
        // is used.
        Map<String, String> itemized = calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "90000",
                "mortgageInterest", "9000", "realEstateTax", "12000", "charitableDonation", "1000");
        // state and local taxes are capped at 10,000
        assertEquals(20000, number(itemized, "totalDeductions"), 0.001);

        Map<String, String> standard = calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "90000",
                "mortgageInterest", "2000");
        // 2,000 itemized is below 12,550, so the standard deduction stands.
        assertEquals(12550, number(standard, "totalDeductions"), 0.001);
    }

    @Test
    public void refundOrDueFromPaymentsCreditsAndSelfEmployment() {
        Map<String, String> refund = calc("2021", "filingStatus", "MFJ", "tpTaxableWages", "50000",
                "tpWithholdings", "3000", "dependentsUnder17", "2", "qualifiedDependents", "2");
        // AMT must be 0 for these inputs; the refund traced below works out to 7,223.98.
        assertEquals(0, number(refund, "amt"), 0.001);
        // child credit 2 x 3,000; earned income credit 5,980 - 21.06% of (50,000 - 25,470) = 813.98
        assertEquals(6813.98, number(refund, "totalCredits"), 0.001);
        // 24,900 taxable: 1,990 + 600 tax
        assertEquals(3000 + 6813.98 - 2590, number(refund, "refund"), 0.001);

        Map<String, String> due = calc("2021", "filingStatus", "SINGLE", "tpBusinessIncome", "40000");
        // 40,000 x 0.9235 x 0.153 = 5,651.82; with no withholding, the refund is the negative of
        // both taxes, a balance owed.
        double seTax = 40000 * 0.9235 * 0.153;
        assertEquals(seTax, number(due, "additionalTax"), 0.01);
        assertEquals(-(number(due, "regularTax") + seTax), number(due, "refund"), 0.01);
    }

    @Test
    public void earnedIncomeCreditWithItsExclusions() {
        // 2020 head of household, 15,000 wages, two children: no tax; 40% of 14,800 = 5,920 earned
        // income credit and 15% of (15,000 - 2,500) = 1,875 additional child tax credit
        Map<String, String> family = calc("2020", "filingStatus", "HH", "tpTaxableWages", "15000",
                "dependentsUnder17", "2", "qualifiedDependents", "2");
        // 5,920 + 1,875 = 7,795, and with no tax and no withholding the refund equals the credits.
        assertEquals(7795, number(family, "totalCredits"), 0.001);
        assertEquals(7795, number(family, "refund"), 0.001);

        // without a child: 15.3% of 9,000 from 19 in 2021, not at 18
        assertEquals(1377, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "9000", "tpAge", "19"), "totalCredits"), 0.001);
        assertEquals(0, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "9000", "tpAge", "18"), "totalCredits"), 0.001);
        // none when married filing separately, nor over 10,000 of investment income
        assertEquals(0, number(calc("2021", "filingStatus", "MFS", "tpTaxableWages", "9000", "tpAge", "30"), "totalCredits"), 0.001);
        // 10,001 of interest is just over the 10,000 limit.
        assertEquals(0, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "1000", "tpAge", "30",
                "taxableInterest", "10001"), "totalCredits"), 0.001);
    }

    @Test
    public void childCreditsByYear() {
        // 2021: the extra 1,000 is gone by 150,000 single, the 2,000 stays (refundable)
        assertEquals(2000, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "150000",
                "dependentsUnder17", "1", "qualifiedDependents", "1"), "totalCredits"), 0.001);
        // 2021: a child's credit is paid out with no tax, another dependent's 500 is not
        assertEquals(3000, number(calc("2021", "filingStatus", "SINGLE", "taxableInterest", "11000",
                "dependentsUnder17", "1", "qualifiedDependents", "1"), "totalCredits"), 0.001);
        // Without a child under 17, 11,000 of interest is under the 12,550 deduction, so there is
        // no tax and the 500 gives nothing.
        assertEquals(0, number(calc("2021", "filingStatus", "SINGLE", "taxableInterest", "11000",
                "qualifiedDependents", "1"), "totalCredits"), 0.001);
        // 2020: 50 per 1,000 or part over 200,000, the single threshold for a qualifying widow(er)
        assertEquals(1700, number(calc("2020", "filingStatus", "QW", "tpTaxableWages", "205500",
                "dependentsUnder17", "1", "qualifiedDependents", "1"), "totalCredits"), 0.001);
    }

    /**
     * Expected taxes are built from the single brackets: 995 up to 9,950, 3,669 to 40,525, 10,087
     * to 86,375, 18,852 to 164,925, 14,240 to 209,425, then 35%; e.g. 487,450 adds 35% of 278,025
     * = 97,308.75.
     */
    @Test
    public void longTermGainsAtTheirOwnRates() {
        // 27,450 taxable of which 10,000 gains at 0%: 995 + 12% of 7,500
        assertEquals(1895, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "30000",
                "longTermCapGainOrLoss", "10000"), "regularTax"), 0.001);
        // gains net of short-term losses (8,000) on top of 37,450: 2,950 at 0%, 5,050 at 15%
        assertEquals(995 + 3300 + 757.5, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "50000",
                "longTermCapGainOrLoss", "10000", "shortTermCapGainOrLoss", "-2000"), "regularTax"), 0.001);
        // above 445,850 at 20%, on top of the ordinary tax on 487,450
        assertEquals(995 + 3669 + 10087 + 18852 + 14240 + 97308.75 + 20000, number(calc("2021", "filingStatus", "SINGLE",
                "tpTaxableWages", "500000", "longTermCapGainOrLoss", "100000"), "regularTax"), 0.001);
    }

    @Test
    public void educationCreditPhasesOutAndIsPartlyRefundable() {
        // 745 tax: 60% of 2,500 used up to it, 1,000 paid out, and 218.33 earned income credit
        // (1,502 - 15.3% of (20,000 - 11,610))
        Map<String, String> student = calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "20000", "tpAge", "30",
                "educationExpense", "4000");
        // 4,000 of expense yields 2,500, all of the first 2,000 and a quarter of the next 2,000;
        // the 745 is 10% of 7,450 taxable, and the total is 1,963.33.
        assertEquals(745 + 1000 + 218.33, number(student, "totalCredits"), 0.001);
        // half left at 85,000 single, none at 200,000 joint
        assertEquals(1250, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "85000",
                "educationExpense", "4000"), "totalCredits"), 0.001);
        // Joint wages of 200,000 leave nothing of the credit.
        assertEquals(0, number(calc("2021", "filingStatus", "MFJ", "tpTaxableWages", "200000",
                "educationExpense", "4000"), "totalCredits"), 0.001);
    }

    /**
     * 2020 one-child limit 3,000 x 27% = 810; 13,000 less 12,400 is 600 taxable and 60 of tax,
     * which caps the second case.
     */
    @Test
    public void careCreditRateLimitsAndRefundability() {
        // 2020: 3,000 for one child at 35% less 8 points at 30,000
        assertEquals(810, number(calc("2020", "filingStatus", "SINGLE", "tpTaxableWages", "30000",
                "dependentsUnder13", "1", "dependentCareExpense", "5000"), "totalCredits"), 0.001);
        // 2020: not more than the 60 of tax
        assertEquals(60, number(calc("2020", "filingStatus", "SINGLE", "tpTaxableWages", "13000",
                "dependentsUnder13", "1", "dependentCareExpense", "5000"), "totalCredits"), 0.001);
        // 2021: 50% of 10,000, paid out beyond the 745 of tax
        assertEquals(5000 - 745, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "20000",
                "dependentsUnder13", "2", "dependentCareExpense", "10000"), "refund"), 0.001);
    }

    /**
     * 50,000 x 0.9235 = 46,175, and x 0.153 = 7,064.775; the 0.001 tolerance accepts only the
     * figure rounded to cents, 7,064.78.
     */
    @Test
    public void selfEmploymentTaxPerPersonAndTheAdditionalTaxes() {
        // the spouse's 150,000 wages leave the taxpayer's wage base whole: 15.3% of 46,175
        assertEquals(7064.78, number(calc("2021", "filingStatus", "MFJ", "spTaxableWages", "150000",
                "tpBusinessIncome", "50000"), "additionalTax"), 0.001);
        // 0.9% of 50,000 wages over 200,000 and 3.8% of 20,000 interest
        assertEquals(450 + 760, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "250000",
                "taxableInterest", "20000"), "additionalTax"), 0.001);
    }

    @Test
    public void studentLoanInterestAndUnemploymentLimits() {
        // half of 2,000 left at 77,500; none when married filing separately
        assertEquals(77500 - 1000 - 12550, number(calc("2021", "filingStatus", "SINGLE", "tpTaxableWages", "77500",
                "studentLoanInterests", "2000"), "taxableIncome"), 0.001);
        assertEquals(77500 - 12550, number(calc("2021", "filingStatus", "MFS", "tpTaxableWages", "77500",
                "studentLoanInterests", "2000"), "taxableIncome"), 0.001);
        // 2020: 10,200 of unemployment excluded under 150,000 of AGI, none above
        assertEquals(39800, number(calc("2020", "filingStatus", "SINGLE", "tpTaxableWages", "30000",
                "tpUnEmploymentIncome", "20000"), "totalIncome"), 0.001);
        // 140,000 + 20,000 = 160,000 is above 150,000, so none is excluded; in the case above,
        // 30,000 + 20,000 - 10,200 = 39,800.
        assertEquals(160000, number(calc("2020", "filingStatus", "SINGLE", "tpTaxableWages", "140000",
                "tpUnEmploymentIncome", "20000"), "totalIncome"), 0.001);
    }

    @Test
    public void previousYearUsesItsOwnFigures() {
        // 2020: 40,000 - 12,400 = 27,600 taxable; 987.50 on the first 9,875 plus 12% of 17,725 =
        // 2,127, for 3,114.50. Age 52 gives a 7,000 IRA limit, and a single filer has no spouse
        // limit.
        Map<String, String> out = calc("2020", "filingStatus", "SINGLE", "tpTaxableWages", "40000",
                "tpWithholdings", "4000", "tpAge", "52");
        assertEquals(12400, number(out, "totalDeductions"), 0.001);
        assertEquals(987.5 + (27600 - 9875) * 0.12, number(out, "regularTax"), 0.001);
        assertEquals(7000, number(out, "tpIraContribLimit"), 0.001);
        assertEquals(0, number(out, "spIraContribLimit"), 0.001);
    }
}
