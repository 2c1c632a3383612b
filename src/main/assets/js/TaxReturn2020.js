// Published federal figures for tax year 2020; the rules are in TaxService.js.
var TaxFigures = {
    taxYear: 2020,
    standardDeduction: { SINGLE: 12400, MFJ: 24800, MFS: 12400, HH: 18650, QW: 24800 },
    additionalDeductionMarried: 1300,
    additionalDeductionUnmarried: 1650,
    dependentStandardDeductionMinimum: 1100,
    personalExemption: 0,
    brackets: {
        SINGLE: [[9875, 10], [40125, 12], [85525, 22], [163300, 24], [207350, 32], [518400, 35], [-1, 37]],
        MFJ: [[19750, 10], [80250, 12], [171050, 22], [326600, 24], [414700, 32], [622050, 35], [-1, 37]],
        MFS: [[9875, 10], [40125, 12], [85525, 22], [163300, 24], [207350, 32], [311025, 35], [-1, 37]],
        HH: [[14100, 10], [53700, 12], [85500, 22], [163300, 24], [207350, 32], [518400, 35], [-1, 37]],
        QW: [[19750, 10], [80250, 12], [171050, 22], [326600, 24], [414700, 32], [622050, 35], [-1, 37]]
    },
    amtExemption: { SINGLE: 72900, MFJ: 113400, MFS: 56700, HH: 72900, QW: 113400 },
    amtPhaseOutStart: { SINGLE: 518400, MFJ: 1036800, MFS: 518400, HH: 518400, QW: 1036800 },
    amtRateBreak: 197900,
    saltLimit: 10000,
    medicalFloorPercent: 7.5,
    capitalLossLimit: 3000,
    iraLimit: 6000,
    iraCatchUp: 1000,
    studentLoanInterestLimit: 2500,
    childTaxCredit: 2000,
    childCreditPhaseOutStart: { SINGLE: 200000, MFJ: 400000, MFS: 200000, HH: 200000, QW: 400000 },
    refundableCredits: false,
    dependentCareLimitPerChild: 3000,
    dependentCareRate: 20,
    seEarningsShare: 0.9235,
    socialSecurityWageBase: 137700,
    socialSecurityRate: 12.4,
    medicareRate: 2.9
};
