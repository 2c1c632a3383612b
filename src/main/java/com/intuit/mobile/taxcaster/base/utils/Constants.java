/*
 * Holds fixed values used across the app: the device feature string, the analytics base URL, JSON
 * and preference file names, keys of the computed tax results, section and language codes, and the
 * package names and web addresses used to open other apps. AppLauncherUtils and AnalyticsUtils
 * read several of these, and nothing here is computed.
 */
package com.intuit.mobile.taxcaster.base.utils;

public class Constants {

    public static final int CURRENT_YEAR = 2021;

    /**
     * Android feature string that identifies a Chromebook.
     */
    public static final String CHROMEBOOK_FEATURE = "org.chromium.arc";

    /**
     * Ends with a slash because AnalyticsUtils appends the endpoint path directly to it.
     */
    public static final String ANALYTICS_URL = "https://trinity.platform.intuit.com/trinity/v1/";


    //file names
    public static final String TAX_BREAK_JSON_FILENAME = "json/taxcaster_taxbreak.json";
    public static final String MY_INFO_JSON_FILENAME = "json/taxcaster_myInfo.json";
    public static final String INCOME_JSON_FILENAME = "json/taxcaster_income.json";
    public static final String USER_PREFERENCE = "user_preference";
    public static final String USER_INPUT_DATA_FILE = "user_input_data_file";


    //keys for json file
    public static final String TOTAL_INCOME = "totalIncome";
    public static final String TAXABLE_INCOME = "taxableIncome";

    public static final String TOTAL_DEDUCTIONS = "totalDeductions";
    public static final String TOTAL_EXEMPTIONS = "totalExemptions";

    public static final String REGULAR_TAX = "regularTax";
    public static final String ADDITIONAL_TAX = "additionalTax";
    public static final String AMT = "amt";
    public static final String TOTAL_CREDITS = "totalCredits";
    public static final String TOTAL_PAYMENTS = "totalPayments";
    public static final String REFUND = "refund";
    public static final String REGULAR_TAX_BRACKET = "regularTaxBracket";
    public static final String SP_IRA_CONTRIB_LIMIT = "spIraContribLimit";
    public static final String TP_IRA_CONTRIB_LIMIT = "tpIraContribLimit";

    /**
     * Section identifiers in upper case, unlike the camel-case page-view IDs in Beacons.
     */
    public static final String MY_INFO = "MY_INFO";
    public static final String INCOME = "INCOME";
    public static final String TAX_BREAK  = "TAX_BREAK";
    public static final String REVIEW = "REVIEW";

    public static final String ENGLISH_TITLE = "English";
    public static final String SPANISH_TITLE = "Español";

    /**
     * Two-letter language codes that pair with the titles above: ENGLISH_TITLE goes with
     * ENGLISH_CODE, and SPANISH_TITLE with SPANISH_CODE.
     */
    public static final String ENGLISH_CODE = "en";
    public static final String SPANISH_CODE = "es";


    //Mint app package name
    public static final String MINT_PACKAGE_NAME = "com.mint";
    public static final String MINT_WEB_URL = "https://www.mint.com/";

    //Installer package name
    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    //Turbo app package name
    public static final String TURBO_PACKAGE_NAME = "com.intuit.turbo";
    public static final String TURBO_WEB_URL = "https://turbo.intuit.com/";

    //TurboTax app package name
    public static final String TURBO_TAX_PACKAGE_NAME = "com.intuit.turbotax.mobile";
    public static final String TURBO_TAX_WEB_URL = "https://turbotax.intuit.com/";

    //Preference to check whether survey screen shown once the app is got installed
    public static final String SURVEY_SCREEN_SHOWN = "SURVEY_SCREEN_SHOWN";


    //Device identity service
    public static final String MOBILE_DEVICE_ID_SERVICE_URL = "https://dis.mid.intuit.com/deviceidentityservice/mobileidentity/";
}
