/*
 * Defines the calculation service contract and the catalogue of tax fields it works with. FieldId
 * ties each field to a server id, an input topic, a JavaScript field name, and flags for being
 * calculated and for allowing negative values. The topic decides whether a field is local or part
 * of the tax return, and the field's URI and TCML topic are built from it. The methods cover
 * setting and reading fields, per-field listeners, suspending and resuming calcs, committing or
 * clearing local data, and product recommendations.
 */
package com.intuit.mobile.taxcaster.calc;

import android.content.Context;

import java.util.HashMap;

public interface ICalcService {
	
	/**
	 * Topic names; FieldId.init puts a field's topic into its URI path and its TCML topic.
	 */
	public static final String CREDITS_INPUTS = "TCCredit";
	public static final String DEDUCTION_INPUTS = "TCDeduction";
	public static final String INCOME_INPUTS = "TCIncome";
	public static final String PERSONAL_INFO_INPUTS = "TCPersonalInfo";
	public static final String TAX_INPUTS = "TCTax";
	public static final String PAYMENT_INPUTS = "TCPayment";
	
	/**
	 * Prefix for the URIs of local fields, those whose topic is empty.
	 */
	public static final String CLIENT_ONLY = "CLIENT_ONLY_ROOT";
	/**
	 * Prefixed to every field's topic, so a local field's topic is this string alone.
	 */
	public static final String TCML_ROOT_PATH = "USIndividual.";
	/**
	 * A non-local URI is TAX_RETURN + REST_ROOT_PATH + topic + "/" + tcsId.
	 */
	public static final String TAX_RETURN = "FED_IND_INCOME_1040";
	public static final String REST_ROOT_PATH = "/root/rInputs/r";

	// Filing status field values
	public static final String FILING_SINGLE = "1";
	public static final String FILING_MARRIED_JOINTLY = "2";
	public static final String FILING_MARRIED_SEPARATELY = "3";
	public static final String FILING_HEAD_OF_HOUSEHOLD = "4";
	
	/**
	 * The two years are set separately, so PrevTaxYear has to be changed along with
	 * CurrentTaxYear.
	 */
	public static final int CurrentTaxYear = 2014;
	public static final int PrevTaxYear = 2013;
	
	public enum ProductRecomendation {
		UnknownEdition, FreeEdition, DeluxeEdition, PremierEdition, HomeAndBusinessEdition, SnapTax, TurboTaxUniversal
	}	
	
	/**
	 * Each constant gives tcsId, topic and JavaScript field name, optionally followed by the
	 * calculated and can-be-negative flags, which otherwise default to false.
	 */
	enum FieldId {
		//project metadata
		TAX_YEAR ("taxYear", PERSONAL_INFO_INPUTS, "taxYear" ),
		
		// income inputs
		FS_Married ("fs_married", "", "fs_married"), 
		/**
		 * Like FS_Married, this field and the next have an empty topic and so are local;
		 * FS_Married gets the URI "CLIENT_ONLY_ROOTfs_married/".
		 */
		FS_HeadOfHousehold ("fs_headofhousehold", "", "fs_headofhousehold"),
		FS_Jointly ("fs_jointly", "", "fs_jointly"),
		/**
		 * The URI becomes "FED_IND_INCOME_1040/root/rInputs/rTCPersonalInfo/filingStatus" and the
		 * topic "USIndividual.TCPersonalInfo".
		 */
		FILING_STATUS ("filingStatus", PERSONAL_INFO_INPUTS, "filingStatus"),
		TP_AGE ("tpAge", PERSONAL_INFO_INPUTS, "tpAge"),
		SP_AGE ("spAge", PERSONAL_INFO_INPUTS, "spAge"),
		CHILDREN_UNDER_17 ("depUnder17", PERSONAL_INFO_INPUTS, "dependentsUnder17"),
		NUMBER_OF_DEPENDENTS ("numberOfDependents", PERSONAL_INFO_INPUTS, "qualifiedDependents"),
		STUDENT_DEPENDENTS ("studentsBetween17and24", PERSONAL_INFO_INPUTS, "studentsBetween17And24"),
		CAN_BE_CLAIMED_AS_DEPENDENT ("canBeClaimedAsDependent", PERSONAL_INFO_INPUTS, "canBeClaimedAsDependent"),
		CLAIMED_AS_DEPENDENT ("claimedAsDependent", PERSONAL_INFO_INPUTS, "claimedAsDependent"),
		TP_WAGES ("selfFicaWages", INCOME_INPUTS, "tpTaxableWages"),
		/**
		 * The five-argument form sets calculated to false and can-be-negative to true, which marks
		 * business income, capital gains and other income as able to be negative;
		 * QUALIFIED_DIVIDENDS states both defaults.
		 */
		TP_BUSINESS_INCOME ("selfBusTotal", INCOME_INPUTS, "tpBusinessIncome", false, true), 
		SP_WAGES ("spouseFicaWages", INCOME_INPUTS, "spTaxableWages"),
		SP_BUSINESS_INCOME ("spouseBusTotal", INCOME_INPUTS, "spBusinessIncome", false, true), 
		TOTAL_BANK_INTEREST_INCOME ("totalInterest", INCOME_INPUTS, "taxableInterest"),
		SHORT_TERM_CAPITAL_GAINS ("STCapitalGain", INCOME_INPUTS, "shortTermCapGainOrLoss", false, true),
		LONG_TERM_CAPITAL_GAINS ("LTCapitalGain", INCOME_INPUTS, "longTermCapGainOrLoss", false, true),
		QUALIFIED_DIVIDENDS ("qualifiedDividends", INCOME_INPUTS, "qualifiedDividends", false, false),
		ALIMONY_RECEIVED ("AlimonyRecieved", INCOME_INPUTS, "alimonyReceived"),
		IRA_DISTRIBUTION ("IRADistribution", INCOME_INPUTS, "iraDistribution"),
		SOC_SEC_BENEFITS ("SocSecIncome", INCOME_INPUTS, "socSecIncome"),
		MISC_INCOME ("OtherIncome", INCOME_INPUTS, "otherIncome", false, true),
		TP_UNEMPLOYMENT_COMPENSATION ("selfUnempComp", INCOME_INPUTS, "tpUnEmploymentIncome"),
		SP_UNEMPLOYMENT_COMPENSATION ("spouseUnempComp", INCOME_INPUTS, "spUnEmploymentIncome"),

		// credit inputs
		NUM_QUALIFYING_CHILDREN ("QualifyingKids", CREDITS_INPUTS, "dependentsUnder13"),
		DEPENDANT_CARE_EXPENSES ("DependentCare", CREDITS_INPUTS, "dependentCareExpense"),
		TUITION ("Tuition", CREDITS_INPUTS, "educationExpense"),
		QUALIFY_FOR_HOPE ("QualifyForHope", CREDITS_INPUTS, "eligibleForHope"),
		/**
		 * An empty JavaScript field name is allowed; these fields still get a URI from tcsId and
		 * topic.
		 */
		ENERGY_IMPROVEMENT_EXPENSE ("EnergyProjectAmount", CREDITS_INPUTS, ""),
		FIRST_HOME_DATE_ELIGIBLE ("FirstTimeHomeDateEligible", CREDITS_INPUTS, ""),
		OWNED_HOME_LAST_3_YEARS ("OwnedHomeInLast3Years", CREDITS_INPUTS, ""),
		OWNED_HOME_5_OF_8_YEARS ("OwnedHomeIn5of8Years", CREDITS_INPUTS, ""),
		FIRST_HOME_PRICE ("FirstTimeHomePrice", CREDITS_INPUTS, ""),
		FIRST_HOME_DATE ("FirstTimeHomeAcquiredDate", CREDITS_INPUTS, ""),
		NEW_VEHICLE_PURCHASE_DATE_ELIGIBLE ("NewVehiclePurchaseDateEligible", CREDITS_INPUTS, ""),
		NEW_VEHICLE_PRICE ("NewVehiclePrice", CREDITS_INPUTS, ""),
		
		TP_W2_STATE_WITHHOLDINGS ("tpW2WithholdingState", DEDUCTION_INPUTS, "tpStateWithholdings"),
		SP_W2_STATE_WITHHOLDINGS ("spW2WithholdingState", DEDUCTION_INPUTS, "spStateWithholdings"),
		ESTIMATED_STATE_TAX_PAID ("estimatedTaxPaidState", DEDUCTION_INPUTS, "estimatedStateTaxPaid"), 
		STUDENT_LOAN_INTEREST ("StudentLoanInterest", DEDUCTION_INPUTS, "studentLoanInterests"),
		CHARITABLE_DONATIONS  ("Charity", DEDUCTION_INPUTS, "charitableDonation"), 
		MORTGAGE_INTEREST ("DeductableInt", DEDUCTION_INPUTS, "mortgageInterest"), 
		MEDICAL_EXPENSES ("MedicalExpense", DEDUCTION_INPUTS, "medicalExpenses"), 
		REAL_ESTATE_TAX ("RETax", DEDUCTION_INPUTS, "realEstateTax"),
		ALIMONY_PAID ("AlimonyPaid", DEDUCTION_INPUTS, "alimonyPaid"),
		EMPLOYEE_BUSINESS_EXPENSE ("EmployeeBusinessExpense", DEDUCTION_INPUTS, "employeeBusinessExpense"),
		TP_W2_WITHHOLDINGS ("tpW2Withholding", PAYMENT_INPUTS, "tpWithholdings"),
		SP_W2_WITHHOLDINGS ("spW2Withholding", PAYMENT_INPUTS, "spWithholdings"),
		ESTIMATED_TAX_PAID ("estimatedTaxPaid", PAYMENT_INPUTS, "estimatedFedTaxPaid"),
		TP_RETIREMENT_PLAN_ELIGIBLE ("tpRetPlan", DEDUCTION_INPUTS, "tpParticipated"),
		TP_IRA_CONTRIB ("tpContrib", DEDUCTION_INPUTS, "tpIraContribution"),
		SP_RETIREMENT_PLAN_ELIGIBLE ("spRetPlan", DEDUCTION_INPUTS, "spParticipated"),
		SP_IRA_CONTRIB ("spContrib", DEDUCTION_INPUTS, "spIraContribution"),
		
		// local defined inputs
		DEPENDENTS_OVER_16 ("dependentOver16", "", "dependentsOver16"),
		CASH_DONATIONS ("cashDonation", "", "cashDonations"), 
		NON_CASH_DONATIONS ("nonCashDonation", "", "nonCashDonations"),
		FIRST_HOME_PURCHASED ("firstHomePurchased", "", ""),
		HOMEBUYER_CREDIT_CLAIMED ("homebuyerCreditClaimed", "", ""),
		/**
		 * The tcsId already starts with the CLIENT_ONLY text and init adds it again, giving the
		 * URI "CLIENT_ONLY_ROOTCLIENT_ONLY_ROOTnps/".
		 */
		NPS ("CLIENT_ONLY_ROOTnps", "", "nps"),
		SURVEY_COUNT ("CLIENT_ONLY_ROOTsurveyCount", "", "surveyCount"),
		RATEIT_COUNT ("CLIENT_ONLY_ROOTrateItCount", "", "rateItCount"),
		
		// outputs
		TOTAL_INCOME ("TotalIncome", TAX_INPUTS, "totalIncome", true),
		TOTAL_TAXABLE_INCOME ("TaxableIncome", TAX_INPUTS, "taxableIncome", true),
		TOTAL_DEDUCTIONS  ("TotalDeduction", TAX_INPUTS, "totalDeductions", true),
		TOTAL_EXEMPTIONS ("Exemption", TAX_INPUTS, "totalExemptions", true),
		TAXES ("Taxes", TAX_INPUTS, "regularTax", true),
		AMT ("AMT", TAX_INPUTS, "amt", true),
		ALL_CREDITS ("NormalAndAdditionalCredits", TAX_INPUTS, "totalCredits", true),
		W2_WITHHOLDINGS  ("w2Withholding", PAYMENT_INPUTS, "", true), 
		BALANCE_DUE ("TotalRemain", TAX_INPUTS, "refund", true),
		MARGINALTAX_RATE ("marginalTaxRate", TAX_INPUTS, "regularTaxBracket", true),
		ADDITIONAL_TAXES("AdditionalTaxes", TAX_INPUTS, "additionalTax", true),
		TOTAL_PAYMENTS("TotalPayment", TAX_INPUTS, "totalPayments", true),
		
		/**
		 * Both are calculated and have no JavaScript field name.
		 */
		NOT_COVERED ("scenarioNotCovered", TAX_INPUTS, "", true),
		NOT_COVERED_MSG ( "scenarioNotCoveredMessage", TAX_INPUTS, "", true),
		/**
		 * These limits are calculated but sit under the deduction topic, so the topic alone does
		 * not separate inputs from outputs.
		 */
		TP_MAX_IRA_LIMIT  ("tpMaxIRALimit", DEDUCTION_INPUTS, "tpIraContribLimit", true),
		SP_MAX_IRA_LIMIT  ("spMaxIRALimit", DEDUCTION_INPUTS, "spIraContribLimit", true);

		/**
		 * Set only during construction through init and the constructors; no member shown changes
		 * them afterwards.
		 */
		private String myTcsId;
		private String myUri;
		private String myTopic;
		private Boolean myIsLocal;
		private String myJSFieldName;
		private Boolean myIsCalced; //true if the field is calculated and not sent as tax data
		private Boolean myCanBeNegative;   //true if the field can ever be a negative number
		
		/**
		 * Three-argument form: not calculated and never negative.
		 */
		FieldId (String theTcsId, String theTopic, String theSfName) {
			init(theTcsId, theTopic);
			this.myJSFieldName = theSfName;
			this.myIsCalced = false;
			this.myCanBeNegative = false;
		}

		FieldId (String theTcsId, String theTopic, String theSfName, Boolean isCalced) {
			init(theTcsId, theTopic);
			this.myJSFieldName = theSfName;
			this.myIsCalced = isCalced;
			this.myCanBeNegative = false;
		}
		
		FieldId (String theTcsId, String theTopic, String theSfName, Boolean isCalced, Boolean canBeNegative ) {
			init(theTcsId, theTopic);
			this.myJSFieldName = theSfName;
			this.myIsCalced = isCalced;
			this.myCanBeNegative = canBeNegative;
		}
				
		/**
		 * theTopic must not be null, since length() is called on it. An empty topic makes the
		 * field local with URI CLIENT_ONLY + tcsId + "/", otherwise the REST path is used, and the
		 * TCML topic is built in both cases.
		 */
		private void init (String theTcsId, String theTopic) {
			
			this.myTcsId = theTcsId;
			if (theTopic.length() == 0)
			{
				this.myIsLocal = true;
				this.myUri = CLIENT_ONLY + theTcsId + "/";
				
			} else {
				this.myIsLocal = false;
				this.myUri = TAX_RETURN + REST_ROOT_PATH + theTopic + "/" + theTcsId;
				
			}
			
			this.myTopic = TCML_ROOT_PATH + theTopic;

		}
		public Boolean isCalced() {
			return this.myIsCalced;
		}
		public Boolean isLocal() {
			return this.myIsLocal;
		}

		public Boolean canBeNegative() {
			return this.myCanBeNegative;
		}
		public String getTcsId() {
			return this.myTcsId;
		}
		
		public String getUri() {
			return this.myUri;
		}
		
		public String getTopic() {
			return this.myTopic;
		}

		public String getJSFieldName() {
			return this.myJSFieldName;
		}

	}

	/*
	 * Runs all calcs in the background
	 */
	void runAllCalcs();
	
	// for setting field in the tax return...
	void setField(FieldId aFieldId, String aValue);
	
	/*
	 * reads field value
	 * 
	 */
	String getField(FieldId fieldId);
	
	long getLongField(FieldId fieldId);
	
	Boolean getBooleanField(FieldId fieldId);
	
	/**
	 * Listeners are registered per field, so a listener that watches several fields needs one call
	 * for each.
	 */
	void addFieldListener(FieldListener aFieldListener, FieldId aFieldId);
	void removeFieldListener(FieldListener aFieldListener, FieldId aFieldId);
	
	void CommitLocalTaxData(Context ctx);
	
	// suspends the proxy calc
	void SuspendCalcs();
	
	// Resume the proxy calc
	void ResumeCalcs();
	
	Boolean AreCalcSuspended();
	
	int getTaxYear();
	
	HashMap<String,String> getAllFieldsAndValues();
	
	/**
	 * Sets the activity that receives INotifyActivity callbacks.
	 */
	void setNotifyActivity(INotifyActivity anActivity);

	// Returns the product recommended for the given total tax due
	ProductRecomendation getProductRecomendation(double aTotalTaxDue);
	
	Boolean isSupportedScenario();
    
    String encodeUserProfile();
    
    void ClearAllData(Context ctx);
}
