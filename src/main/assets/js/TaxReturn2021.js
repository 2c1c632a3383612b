// Published federal figures for tax year 2021; the rules are in TaxService.js.
var TaxFigures = {
    taxYear: 2021,
    standardDeduction: { SINGLE: 12550, MFJ: 25100, MFS: 12550, HH: 18800, QW: 25100 },
    additionalDeductionMarried: 1350,
    additionalDeductionUnmarried: 1700,
    dependentStandardDeductionMinimum: 1100,
    personalExemption: 0,
    brackets: {
        SINGLE: [[9950, 10], [40525, 12], [86375, 22], [164925, 24], [209425, 32], [523600, 35], [-1, 37]],
        MFJ: [[19900, 10], [81050, 12], [172750, 22], [329850, 24], [418850, 32], [628300, 35], [-1, 37]],
        MFS: [[9950, 10], [40525, 12], [86375, 22], [164925, 24], [209425, 32], [314150, 35], [-1, 37]],
        HH: [[14200, 10], [54200, 12], [86350, 22], [164900, 24], [209400, 32], [523600, 35], [-1, 37]],
        QW: [[19900, 10], [81050, 12], [172750, 22], [329850, 24], [418850, 32], [628300, 35], [-1, 37]]
    },
    amtExemption: { SINGLE: 73600, MFJ: 114600, MFS: 57300, HH: 73600, QW: 114600 },
    amtPhaseOutStart: { SINGLE: 523600, MFJ: 1047200, MFS: 523600, HH: 523600, QW: 1047200 },
    amtRateBreak: 199900,
    saltLimit: 10000,
    medicalFloorPercent: 7.5,
    capitalLossLimit: 3000,
    iraLimit: 6000,
    iraCatchUp: 1000,
    studentLoanInterestLimit: 2500,
    childTaxCredit: 3000,
    childCreditPhaseOutStart: { SINGLE: 75000, MFJ: 150000, MFS: 75000, HH: 112500, QW: 150000 },
    refundableCredits: true,
    dependentCareLimitPerChild: 8000,
    dependentCareRate: 50,
    seEarningsShare: 0.9235,
    socialSecurityWageBase: 142800,
    socialSecurityRate: 12.4,
    medicareRate: 2.9
};
