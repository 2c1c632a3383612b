/*
 * Groups the string identifiers sent in analytics beacons, nested by use: screen IDs for page
 * views, click IDs for the data-transfer prompt, global and in-screen navigation, launch outcomes
 * and help buttons. Only the values reach the events, so renaming a constant changes nothing
 * recorded, but changing a value does.
 */
package com.intuit.mobile.taxcaster.base.utils;

public class Beacons {
    /**
     * Interface fields are implicitly public, static and final, so they are read as
     * Beacons.PageView.MY_INFO without any instance.
     */
    public interface PageView{
        String MY_INFO = "myInfo";
        String INCOME = "income";
        String TAX_BREAK = "taxBreak";
        String REVIEW = "review";
        String REVIEW_DETAILS = "reviewDetails";
        String FAQ = "faq";
        String SURVEY = "survey";
        String LEGAL = "legal";

        public interface Launch{
            String MINT = "Mint";
            String TURBOTAX = "TurboTax";
            String TURBOTAX_FROM_REVIEW = "turboTaxFromReview";
            String TURBOTAX_FROM_REVIEW_DETAILS = "turboTaxFromReviewDetails";
            String TURBO = "Turbo";
        }

        public interface TransferToTurboTax{
            String TRANSFER_DATA = "transfer_data";
            String TRANSFER_CONFIRMATION = "transfer_confirmation";
            String TRANSFER_REJECTION = "transfer_rejection";
        }
    }

    public interface Click {
        public interface TransferToTurboTax{
            String CLICK_YES = "yes";
            String CLICK_NO = "no";
            String CLICK_TRANSFER_ACCEPT = "transferAccept";
            String CLICK_TRANSFER_REJECT = "transferReject";
        }
    }

    /**
     * The navigation prefix keeps these values apart from page-view IDs with the same constant
     * name; for example, MY_INFO is "globalNavMyInfo" here but "myInfo" under PageView.
     */
    public interface GlobalNav{
        public String MY_INFO = "globalNavMyInfo";
        public String INCOME = "globalNavIncome";
        public String TAX_BREAK = "globalNavTaxBreak";
        public String REVIEW = "globalNavReview";
        public String FAQ = "globalNavFaq";
        public String RECOMMEND = "globalNavRecommend";
        public String CHANGED_LANGUAGE = "globalNavChangedLanguage";
        public String LEGAL = "globalNavLegal";
        public String CLEAR = "globalNavClearAndStart";

        public interface Apps {
            public String MINT = "globalNavMint";
            public String TURBOTAX = "globalNavTurboTax";
            public String TURBO = "globalNavTurbo";
        }
    }

    public interface ScreenNav{
        public String MY_INFO = "screenNavMyInfo";
        public String INCOME = "screenNavIncome";
        public String TAX_BREAK = "screenNavTaxBreak";
        public String REVIEW = "screenNavReview";
    }

    /**
     * AppLauncherUtils sets one of these as the event action on each launch attempt, and uses
     * CANNOT_LAUNCH_APP only when startActivity throws.
     */
    public interface LaunchAction{
        String LAUNCH_APP = "launchApp";
        String INSTALL_APP = "installFromPlayApp";
        String INSTALL_WEB = "installFromPlayStoreWeb";
        String SHOW_WEB_PAGE = "showWebPage";
        String CANNOT_LAUNCH_APP = "cannotLaunchApp";
    }

    public interface CalcScreenHelp{
        public String DEDUCTIONS = "deductionsHelp";
        public String EXEMPTIONS = "exemptionsHelp";
        public String TAXABLE_INCOME = "taxableIncomeHelp";
        public String CREDITS = "creditsHelp";
    }

}
