// Published federal figures for tax year 2014; the rules are in TaxService.js. The build joins
// the two into tc_svc_14.01.001.min.js, the embedded calculation of the 2014 screens.
var TaxFigures = {
    taxYear: 2014,
    standardDeduction: { SINGLE: 6200, MFJ: 12400, MFS: 6200, HH: 9100, QW: 12400 },
    additionalDeductionMarried: 1200,
    additionalDeductionUnmarried: 1550,
    dependentStandardDeductionMinimum: 1000,
    personalExemption: 3950,
    brackets: {
        SINGLE: [[9075, 10], [36900, 15], [89350, 25], [186350, 28], [405100, 33], [406750, 35], [-1, 39.6]],
        MFJ: [[18150, 10], [73800, 15], [148850, 25], [226850, 28], [405100, 33], [457600, 35], [-1, 39.6]],
        MFS: [[9075, 10], [36900, 15], [74425, 25], [113425, 28], [202550, 33], [228800, 35], [-1, 39.6]],
        HH: [[12950, 10], [49400, 15], [127550, 25], [206600, 28], [405100, 33], [432200, 35], [-1, 39.6]],
        QW: [[18150, 10], [73800, 15], [148850, 25], [226850, 28], [405100, 33], [457600, 35], [-1, 39.6]]
    },
    amtExemption: { SINGLE: 52800, MFJ: 82100, MFS: 41050, HH: 52800, QW: 82100 },
    amtPhaseOutStart: { SINGLE: 117300, MFJ: 156500, MFS: 78250, HH: 117300, QW: 156500 },
    amtRateBreak: 182500,
    saltLimit: Infinity,
    medicalFloorPercent: 10,
    capitalLossLimit: 3000,
    iraLimit: 5500,
    iraCatchUp: 1000,
    studentLoanInterestLimit: 2500,
    childTaxCredit: 1000,
    childCreditPhaseOutStart: { SINGLE: 75000, MFJ: 110000, MFS: 55000, HH: 75000, QW: 110000 },
    refundableCredits: false,
    dependentCareLimitPerChild: 3000,
    dependentCareRate: 20,
    seEarningsShare: 0.9235,
    socialSecurityWageBase: 117000,
    socialSecurityRate: 12.4,
    medicareRate: 2.9
};

// the 2014 engine (calc/TaxEngine) looks the service up under this name
var TaxCalcServie = TaxCalcService;
