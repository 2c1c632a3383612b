/*
 * Federal tax rules shared by every tax year. The year file evaluated after this one defines
 * TaxFigures, that year's published amounts. Runs in Rhino as JavaScript 1.2: == is strict, so
 * every input (all strings) is converted before use.
 */
var TaxCalcService = {
    calc: function (json) {
        var input = JSON.parse(json);
        var out = computeTax(input, TaxFigures);
        return JSON.stringify({ Success: true, Result: JSON.stringify(out) });
    }
};

function toNumber(value) {
    var n = parseFloat(value);
    return isNaN(n) ? 0 : n;
}

function toBoolean(value) {
    return String(value) == "true";
}

function filingStatusOf(input) {
    var fs = String(input.filingStatus || "SINGLE");
    return FILING_STATUSES.indexOf(fs) < 0 ? "SINGLE" : fs;
}

var FILING_STATUSES = ["SINGLE", "MFJ", "MFS", "HH", "QW"];

function isJoint(fs) {
    return fs == "MFJ" || fs == "QW";
}

function positive(value) {
    return value > 0 ? value : 0;
}

// tax from a bracket list [[upperLimit, ratePercent], ...] whose last limit is open-ended (-1);
// the lists are walked up to that bracket rather than by their length, which Rhino cannot read
// on a thread other than the one that made them
function bracketTax(brackets, income) {
    var tax = 0;
    var lower = 0;
    for (var i = 0; ; i++) {
        var upper = brackets[i][0];
        if (upper < 0 || income <= upper) {
            return tax + (income - lower) * brackets[i][1] / 100;
        }
        tax += (upper - lower) * brackets[i][1] / 100;
        lower = upper;
    }
}

function marginalRate(brackets, income) {
    for (var i = 0; ; i++) {
        if (brackets[i][0] < 0 || income <= brackets[i][0]) {
            return brackets[i][1];
        }
    }
}

// phase-out: reduce amount by step per each (started) unit above the threshold
function phaseOut(amount, income, threshold, reductionPerUnit, unit) {
    if (income <= threshold) {
        return amount;
    }
    return positive(amount - Math.ceil((income - threshold) / unit) * reductionPerUnit);
}

function iraLimit(f, age) {
    return f.iraLimit + (age >= 50 ? f.iraCatchUp : 0);
}

function round2(value) {
    return Math.round(value * 100) / 100;
}

// a spouse's amount counts on a joint return only
function spouseNumber(input, joint, name) {
    return joint ? toNumber(input[name]) : 0;
}

function computeTax(input, f) {
    var fs = filingStatusOf(input);
    var joint = isJoint(fs);
    var married = fs == "MFJ" || fs == "MFS";
    var tpAge = toNumber(input.tpAge);
    var spAge = joint ? toNumber(input.spAge) : 0;

    // self-employment tax on business income (the additional tax)
    var wages = toNumber(input.tpTaxableWages) + spouseNumber(input, joint, "spTaxableWages");
    var business = toNumber(input.tpBusinessIncome) + spouseNumber(input, joint, "spBusinessIncome");
    var seEarnings = business * f.seEarningsShare;
    var additionalTax = 0;
    if (seEarnings >= 400) {
        var ssBase = Math.min(seEarnings, positive(f.socialSecurityWageBase - wages));
        additionalTax = ssBase * f.socialSecurityRate / 100 + seEarnings * f.medicareRate / 100;
    }

    // total income
    var capitalGains = toNumber(input.longTermCapGainOrLoss) + toNumber(input.shortTermCapGainOrLoss);
    if (capitalGains < -f.capitalLossLimit) {
        capitalGains = -f.capitalLossLimit;
    }
    var totalIncome = wages + business + capitalGains
        + toNumber(input.tpUnEmploymentIncome) + spouseNumber(input, joint, "spUnEmploymentIncome")
        + toNumber(input.taxableInterest) + toNumber(input.ordinaryDividends)
        + toNumber(input.iraDistribution) + toNumber(input.alimonyReceived) + toNumber(input.otherIncome);

    // adjustments
    var tpIraContribLimit = iraLimit(f, tpAge);
    var spIraContribLimit = joint ? iraLimit(f, spAge) : 0;
    var adjustments = Math.min(toNumber(input.tpIraContribution), tpIraContribLimit)
        + Math.min(spouseNumber(input, joint, "spIraContribution"), spIraContribLimit)
        + Math.min(toNumber(input.studentLoanInterests), f.studentLoanInterestLimit)
        + toNumber(input.alimonyPaid) + additionalTax / 2;
    var agi = totalIncome - adjustments;

    // the larger of the standard deduction (plus its additions for age 65) and itemized deductions
    var over65 = (tpAge >= 65 ? 1 : 0) + (spAge >= 65 ? 1 : 0);
    var standard = f.standardDeduction[fs] + over65 * (married || fs == "QW" ? f.additionalDeductionMarried : f.additionalDeductionUnmarried);
    if (toBoolean(input.claimedAsDependent)) {
        standard = Math.min(standard, Math.max(f.dependentStandardDeductionMinimum, wages + 350));
    }
    var stateAndLocal = Math.min(toNumber(input.realEstateTax) + toNumber(input.tpStateWithholdings)
        + spouseNumber(input, joint, "spStateWithholdings") + toNumber(input.estimatedStateTaxPaid), fs == "MFS" ? f.saltLimit / 2 : f.saltLimit);
    var medical = positive(toNumber(input.medicalExpenses) - agi * f.medicalFloorPercent / 100);
    var itemized = toNumber(input.mortgageInterest) + stateAndLocal + toNumber(input.charitableDonation)
        + medical + toNumber(input.employeeBusinessExpense);
    var itemizing = itemized > standard;
    var totalDeductions = itemizing ? itemized : standard;

    // exemptions: the filer, the spouse on a joint return, and each qualifying dependent
    var persons = (toBoolean(input.claimedAsDependent) ? 0 : 1) + (joint ? 1 : 0) + toNumber(input.qualifiedDependents);
    var totalExemptions = persons * f.personalExemption;

    var taxableIncome = positive(agi - totalDeductions - totalExemptions);
    var brackets = f.brackets[fs];
    var regularTax = bracketTax(brackets, taxableIncome);

    // AMT: the excess of the tentative minimum tax over the regular tax
    var amti = positive(agi - (itemizing ? itemized - stateAndLocal : 0));
    var amtExemption = positive(f.amtExemption[fs] - positive(amti - f.amtPhaseOutStart[fs]) * 0.25);
    var amtBase = positive(amti - amtExemption);
    var amtBreak = fs == "MFS" ? f.amtRateBreak / 2 : f.amtRateBreak;
    var tentativeMinimumTax = amtBase <= amtBreak ? amtBase * 0.26 : amtBreak * 0.26 + (amtBase - amtBreak) * 0.28;
    var amt = positive(tentativeMinimumTax - regularTax);

    // credits in their simple form, with the year's limits
    var childCredit = phaseOut(toNumber(input.dependentsUnder17) * f.childTaxCredit, agi,
        f.childCreditPhaseOutStart[fs], 50, 1000);
    var careChildren = Math.min(toNumber(input.dependentsUnder13), 2);
    var dependentCareCredit = Math.min(toNumber(input.dependentCareExpense), careChildren * f.dependentCareLimitPerChild)
        * f.dependentCareRate / 100;
    var education = toNumber(input.educationExpense);
    var educationCredit = fs == "MFS" ? 0 : Math.min(education, 2000) + Math.min(positive(education - 2000), 2000) * 0.25;
    var totalCredits = Math.min(childCredit + dependentCareCredit + educationCredit,
        f.refundableCredits ? childCredit + dependentCareCredit + educationCredit : regularTax + amt);

    var totalPayments = toNumber(input.tpWithholdings) + spouseNumber(input, joint, "spWithholdings") + toNumber(input.estimatedFedTaxPaid);
    var refund = totalPayments - (regularTax + amt + additionalTax - totalCredits);

    return {
        totalIncome: round2(totalIncome),
        totalDeductions: round2(totalDeductions),
        totalExemptions: round2(totalExemptions),
        taxableIncome: round2(taxableIncome),
        regularTax: round2(regularTax),
        amt: round2(amt),
        additionalTax: round2(additionalTax),
        totalCredits: round2(totalCredits),
        totalPayments: round2(totalPayments),
        regularTaxBracket: marginalRate(brackets, taxableIncome),
        refund: round2(refund),
        tpIraContribLimit: tpIraContribLimit,
        spIraContribLimit: spIraContribLimit
    };
}

// Rhino sets up a built-in function on its first use, which needs a Rhino context on that thread.
// The 2014 screens call calc on another thread than the one that evaluated this script, so the
// built-ins the rules use are set up here, while the script is evaluated.
var BUILT_INS_USED = [JSON.parse, JSON.stringify, Math.min, Math.max, Math.round, Math.ceil, [].indexOf];
