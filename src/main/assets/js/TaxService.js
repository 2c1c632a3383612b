/*
 * Federal tax rules shared by every tax year. The year file evaluated after this one defines
 * TaxFigures, that year's published amounts. Runs in Rhino as JavaScript 1.2: == is strict, so
 * every input (all strings) is converted before use. On the 2014 screens' calc thread an object's
 * truth needs a Rhino context, so every condition is a comparison or a boolean.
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

// the share left of an amount reduced in proportion over a range of AGI ({start, end} and, on a
// joint return, {jointStart, jointEnd})
function shareLeft(range, fs, income) {
    var start = fs == "MFJ" ? range.jointStart : range.start;
    var end = fs == "MFJ" ? range.jointEnd : range.end;
    return Math.min(1, positive((end - income) / (end - start)));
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

// one person's self-employment tax: Social Security up to the wage base left after that person's
// own wages, Medicare on all of it
function selfEmploymentTax(f, earnings, wages) {
    if (earnings < 400) {
        return 0;
    }
    var ssBase = Math.min(earnings, positive(f.socialSecurityWageBase - wages));
    return ssBase * f.socialSecurityRate / 100 + earnings * f.medicareRate / 100;
}

// the taxable part of Social Security benefits from the provisional income (other income plus
// half the benefits)
function taxableSocialSecurity(f, fs, benefits, provisional) {
    var base = f.socialSecurityBase[fs];
    var adjustedBase = f.socialSecurityAdjustedBase[fs];
    var firstTier = Math.min(benefits / 2, Math.min(positive(provisional - base), adjustedBase - base) / 2);
    return Math.min(benefits * 0.85, firstTier + positive(provisional - adjustedBase) * 0.85);
}

// the tax on the part of taxable income from lower to upper that is long-term gains and qualified
// dividends: 0% up to the first limit, 15% up to the second, 20% above
function preferentialTax(f, fs, lower, upper) {
    var zeroLimit = f.capitalGainsZeroLimit[fs];
    var fifteenLimit = f.capitalGainsFifteenLimit[fs];
    return positive(Math.min(upper, fifteenLimit) - Math.max(lower, zeroLimit)) * 0.15
        + positive(upper - Math.max(lower, fifteenLimit)) * 0.20;
}

function minimumTaxAt(f, fs, base) {
    var rateBreak = fs == "MFS" ? f.amtRateBreak / 2 : f.amtRateBreak;
    return base <= rateBreak ? base * 0.26 : rateBreak * 0.26 + (base - rateBreak) * 0.28;
}

// the earned income credit for 0, 1, 2 or 3 or more qualifying children
function earnedIncomeCredit(f, fs, children, earned, agi) {
    var credit = Math.min(positive(Math.min(earned, f.eicEarnedIncome[children])) * f.eicRate[children] / 100,
        f.eicMaxCredit[children]);
    var start = fs == "MFJ" ? f.eicPhaseOutStartJoint[children] : f.eicPhaseOutStart[children];
    return positive(credit - positive(Math.max(agi, earned) - start) * f.eicPhaseOutRate[children] / 100);
}

function childlessEicAge(f, age) {
    return age >= f.eicChildlessMinAge && age <= f.eicChildlessMaxAge;
}

function computeTax(input, f) {
    var fs = filingStatusOf(input);
    var joint = isJoint(fs);
    var married = fs == "MFJ" || fs == "MFS";
    var tpAge = toNumber(input.tpAge);
    var spAge = joint ? toNumber(input.spAge) : 0;
    var dependent = toBoolean(input.claimedAsDependent);

    // self-employment tax on each person's business income (an additional tax)
    var tpWages = toNumber(input.tpTaxableWages);
    var spWages = spouseNumber(input, joint, "spTaxableWages");
    var wages = tpWages + spWages;
    var tpBusiness = toNumber(input.tpBusinessIncome);
    var spBusiness = spouseNumber(input, joint, "spBusinessIncome");
    var business = tpBusiness + spBusiness;
    var tpSeEarnings = tpBusiness * f.seEarningsShare;
    var spSeEarnings = spBusiness * f.seEarningsShare;
    var seTax = selfEmploymentTax(f, tpSeEarnings, tpWages) + selfEmploymentTax(f, spSeEarnings, spWages);

    // total income; ordinary dividends include the qualified ones
    var longTermGains = toNumber(input.longTermCapGainOrLoss);
    var shortTermGains = toNumber(input.shortTermCapGainOrLoss);
    var capitalGains = longTermGains + shortTermGains;
    if (capitalGains < -f.capitalLossLimit) {
        capitalGains = -f.capitalLossLimit;
    }
    var qualifiedDividends = toNumber(input.qualifiedDividends);
    var dividends = Math.max(toNumber(input.ordinaryDividends), qualifiedDividends);
    var investmentIncome = toNumber(input.taxableInterest) + dividends + positive(capitalGains);
    var tpUnemployment = toNumber(input.tpUnEmploymentIncome);
    var spUnemployment = spouseNumber(input, joint, "spUnEmploymentIncome");
    var totalIncome = wages + business + capitalGains + tpUnemployment + spUnemployment + toNumber(input.taxableInterest)
        + dividends + toNumber(input.iraDistribution) + toNumber(input.alimonyReceived) + toNumber(input.otherIncome);

    // adjustments other than student-loan interest
    var tpIraContribLimit = iraLimit(f, tpAge);
    var spIraContribLimit = joint ? iraLimit(f, spAge) : 0;
    var adjustments = Math.min(toNumber(input.tpIraContribution), tpIraContribLimit)
        + Math.min(spouseNumber(input, joint, "spIraContribution"), spIraContribLimit)
        + toNumber(input.alimonyPaid) + seTax / 2;

    var benefits = toNumber(input.socSecIncome);
    if (benefits > 0) {
        totalIncome += taxableSocialSecurity(f, fs, benefits, totalIncome - adjustments + benefits / 2);
    }
    // each person's unemployment exclusion, while AGI with all of it stays under the limit
    if (totalIncome - adjustments < f.unemploymentExclusionAgiLimit) {
        totalIncome -= Math.min(tpUnemployment, f.unemploymentExclusion) + Math.min(spUnemployment, f.unemploymentExclusion);
    }

    // student-loan interest, reduced in proportion over its AGI range; none for MFS
    var studentLoanInterest = fs == "MFS" ? 0 : Math.min(toNumber(input.studentLoanInterests), f.studentLoanInterestLimit)
        * shareLeft(f.studentLoanPhaseOut, fs, totalIncome - adjustments);
    var agi = totalIncome - adjustments - studentLoanInterest;

    // the larger of the standard deduction (plus its additions for age 65) and itemized deductions
    var over65 = (tpAge >= 65 ? 1 : 0) + (spAge >= 65 ? 1 : 0);
    var standard = f.standardDeduction[fs] + over65 * (married || fs == "QW" ? f.additionalDeductionMarried : f.additionalDeductionUnmarried);
    if (dependent) {
        standard = Math.min(standard, Math.max(f.dependentStandardDeductionMinimum, wages + 350));
    }
    var stateAndLocal = Math.min(toNumber(input.realEstateTax) + toNumber(input.tpStateWithholdings)
        + spouseNumber(input, joint, "spStateWithholdings") + toNumber(input.estimatedStateTaxPaid), fs == "MFS" ? f.saltLimit / 2 : f.saltLimit);
    var medical = positive(toNumber(input.medicalExpenses) - agi * (over65 > 0 ? f.medicalFloorPercentAt65 : f.medicalFloorPercent) / 100);
    var employeeExpenses = f.employeeBusinessExpensesDeductible
        ? positive(toNumber(input.employeeBusinessExpense) - agi * f.employeeBusinessExpenseFloorPercent / 100) : 0;
    var otherItemized = toNumber(input.mortgageInterest) + stateAndLocal + toNumber(input.charitableDonation) + employeeExpenses;
    // high incomes (where the year has the limit): itemized deductions other than medical shrink
    var highIncomeExcess = f.highIncomeThreshold != null ? positive(agi - f.highIncomeThreshold[fs]) : 0;
    if (highIncomeExcess > 0) {
        otherItemized -= Math.min(highIncomeExcess * f.itemizedReductionPercent / 100, otherItemized * f.itemizedReductionLimitPercent / 100);
    }
    var itemized = otherItemized + medical;
    var itemizing = itemized > standard;
    var totalDeductions = itemizing ? itemized : standard;

    // exemptions: the filer, the spouse on a joint return (not a widow(er)'s), and each qualifying
    // dependent; high incomes lose a share per step (or part) over the threshold
    var persons = (dependent ? 0 : 1) + (fs == "MFJ" ? 1 : 0) + toNumber(input.qualifiedDependents);
    var totalExemptions = persons * f.personalExemption;
    if (highIncomeExcess > 0) {
        var step = fs == "MFS" ? f.exemptionPhaseOutStep / 2 : f.exemptionPhaseOutStep;
        totalExemptions = totalExemptions * positive(1 - Math.ceil(highIncomeExcess / step) * f.exemptionPhaseOutPercent / 100);
    }

    // regular tax, with long-term gains (net of short-term losses) and qualified dividends at their
    // own rates on top of the ordinary income
    var taxableIncome = positive(agi - totalDeductions - totalExemptions);
    var brackets = f.brackets[fs];
    var preferential = Math.min(positive(Math.min(longTermGains, capitalGains)) + qualifiedDividends, taxableIncome);
    var regularTax = Math.min(bracketTax(brackets, taxableIncome),
        bracketTax(brackets, taxableIncome - preferential) + preferentialTax(f, fs, taxableIncome - preferential, taxableIncome));

    // AMT: the excess of the tentative minimum tax over the regular tax
    var amti = positive(agi - (itemizing ? itemized - stateAndLocal : 0));
    var amtExemption = positive(f.amtExemption[fs] - positive(amti - f.amtPhaseOutStart[fs]) * 0.25);
    var amtBase = positive(amti - amtExemption);
    var amtPreferential = Math.min(preferential, amtBase);
    var tentativeMinimumTax = Math.min(minimumTaxAt(f, fs, amtBase),
        minimumTaxAt(f, fs, amtBase - amtPreferential) + preferentialTax(f, fs, amtBase - amtPreferential, amtBase));
    var amt = positive(tentativeMinimumTax - regularTax);

    // additional taxes: self-employment, additional Medicare on wages and self-employment earnings,
    // and net investment income tax
    var additionalTax = seTax
        + positive(wages + positive(tpSeEarnings) + positive(spSeEarnings) - f.additionalMedicareThreshold[fs]) * f.additionalMedicareRate / 100
        + Math.min(investmentIncome, positive(agi - f.netInvestmentIncomeThreshold[fs])) * f.netInvestmentIncomeRate / 100;

    // credits: non-refundable ones up to the tax (care, education, then child and other dependents),
    // refundable ones in full
    var earned = wages + business - seTax / 2;
    var taxLeft = regularTax + amt;
    var refundableCredits = 0;

    // child and dependent care: the rate falls by a point per 2,000 (or part) of AGI over its start
    var careExpenses = Math.min(toNumber(input.dependentCareExpense), Math.min(toNumber(input.dependentsUnder13), 2) * f.dependentCareLimitPerChild);
    var careRate = Math.max(f.dependentCareMinRate, f.dependentCareRate - Math.ceil(positive(agi - f.dependentCareRateStart) / 2000));
    careRate = positive(careRate - Math.ceil(positive(agi - f.dependentCareSecondStart) / 2000));
    var careCredit = careExpenses * careRate / 100;
    if (f.dependentCareRefundable) {
        refundableCredits += careCredit;
    } else {
        taxLeft -= Math.min(careCredit, taxLeft);
    }

    // education: the American opportunity credit (40% refundable), or in 2014 the lifetime learning
    // credit when the student does not qualify for it; none for MFS
    var education = fs == "MFS" ? 0 : toNumber(input.educationExpense);
    if (String(input.eligibleForHope) == "false") {
        taxLeft -= Math.min(Math.min(education, f.lifetimeLearningExpenseLimit) * 0.2 * shareLeft(f.lifetimeLearningPhaseOut, fs, agi), taxLeft);
    } else {
        var opportunityCredit = (Math.min(education, 2000) + Math.min(positive(education - 2000), 2000) * 0.25)
            * shareLeft(f.educationPhaseOut, fs, agi);
        refundableCredits += opportunityCredit * 0.4;
        taxLeft -= Math.min(opportunityCredit * 0.6, taxLeft);
    }

    // child tax credit and credit for other dependents: a year's extra per child is reduced first,
    // then the whole; what is left goes to the other dependents first
    var children = toNumber(input.dependentsUnder17);
    var otherDependents = positive(toNumber(input.qualifiedDependents) - children);
    var extra = children * f.childCreditExtra > 0
        ? phaseOut(children * f.childCreditExtra, agi, f.childCreditExtraPhaseOutStart[fs], 50, 1000) : 0;
    var childCredit = phaseOut(children * (f.childTaxCredit - f.childCreditExtra) + extra + otherDependents * f.otherDependentCredit,
        agi, f.childCreditPhaseOutStart[fs], 50, 1000);
    if (f.childCreditRefundable) {
        var otherDependentCredit = Math.min(otherDependents * f.otherDependentCredit, childCredit);
        taxLeft -= Math.min(otherDependentCredit, taxLeft);
        refundableCredits += childCredit - otherDependentCredit;
    } else {
        var usedChildCredit = Math.min(childCredit, taxLeft);
        taxLeft -= usedChildCredit;
        // the additional child tax credit
        refundableCredits += Math.min(Math.min(childCredit - usedChildCredit, children * f.additionalChildCreditPerChild),
            positive(earned - f.additionalChildCreditEarnedFloor) * f.additionalChildCreditRate / 100);
    }

    // earned income credit: not for MFS or a dependent, nor over the investment-income limit;
    // without a qualifying child the filer or a joint spouse must be of the year's ages
    var eicChildren = Math.min(toNumber(input.qualifiedDependents), 3);
    if (fs != "MFS" && !dependent && investmentIncome <= f.eicInvestmentIncomeLimit
            && (eicChildren > 0 || childlessEicAge(f, tpAge) || (fs == "MFJ" && childlessEicAge(f, spAge)))) {
        refundableCredits += earnedIncomeCredit(f, fs, eicChildren, earned, agi);
    }

    var totalCredits = regularTax + amt - taxLeft + refundableCredits;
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
