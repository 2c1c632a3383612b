/*
 * Tests the app's other screens around the CalcService singleton. These are the jump-start lists
 * built from XML resources, the help and FAQ links, product recommendation, the survey, header
 * alerts and rating prompt, tools and sharing, and the legal page. Helpers find list rows by their
 * label text, click them and return the started intent. layOut measures and places a window at a
 * fixed size so width and position assertions have real values. The statically imported start and
 * settle build an activity and drain pending work. Because CalcService keeps its fields between
 * tests, each test begins from cleared data and then sets only the fields it needs.
 */
package com.intuit.mobile.taxcaster.activity;

import static com.intuit.mobile.taxcaster.activity.Screens.settle;
import static com.intuit.mobile.taxcaster.activity.Screens.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.analytics.datacapture.Event;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.calc.ICalcService.ProductRecomendation;
import com.intuit.mobile.taxcaster.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** The 2014 version's other screens: jump-start list, help, recommendation, survey, tools and sharing. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /** The calc service outlives a test: every test starts from cleared tax data. */
    @Before
    public void clearTaxData() {
        // ClearAllData is given the application context, not an activity, since no activity exists
        // yet.
        CalcService.Instance().ClearAllData(RuntimeEnvironment.getApplication());
    }


    /**
     * Builds every row through the adapter rather than reading on-screen children, so rows outside
     * the visible area are also found. Rows without a label view are skipped. -1 means the label
     * is not in the filtered list at all.
     */
    private static int rowOf(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = adapter.getView(i, null, list).findViewById(R.id.label);
            if (text != null && label.equals(text.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If the label is missing, row is -1 and getView(-1) fails. The result is the next
     * started-activity intent, which is null when the click started nothing.
     */
    private static Intent click(Activity activity, ListView list, String label) {
        int row = rowOf(list, label);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void jumpStartListNavigatesFiltersAndOpensEditors() throws Exception {
        JumpStartTaxActivity top = start(JumpStartTaxActivity.class, null);
        ListView list = top.findViewById(R.id.jumpStartList);
        // With cleared data the spouse pay row is filtered out of the top list.
        assertEquals(-1, rowOf(list, "Your spouse's pay"));

        Intent aboutYou = click(top, list, "About you");
        // The row's intent carries an XML list resource id under EXTRA_LIST, and starting
        // JumpStartTaxActivity with that intent shows that list.
        assertEquals(R.xml.about_you, aboutYou.getIntExtra(JumpStartTaxActivity.EXTRA_LIST, 0));
        JumpStartTaxActivity about = start(JumpStartTaxActivity.class, aboutYou);
        ListView questions = about.findViewById(R.id.jumpStartList);
        // Unmarried: the joint filing question is hidden and the head of household question is
        // offered.
        assertEquals(-1, rowOf(questions, "Filing jointly?"));
        assertTrue(rowOf(questions, "Head of household?") >= 0);

        Intent age = click(about, questions, "Age");
        assertEquals(AgeActivity.class.getName(), age.getComponent().getClassName());
        // The editor receives the bound field id and its help text as extras.
        assertEquals(FieldId.TP_AGE, age.getSerializableExtra("binding"));
        assertTrue(age.getStringExtra("helpText").startsWith("Your age on December 31"));

        // Changing FS_Married in the service and idling is enough for the open list to refilter.
        // The joint question appears and head of household disappears.
        CalcService.Instance().setField(FieldId.FS_Married, "true");
        ShadowLooper.idleMainLooper();
        assertTrue(rowOf(questions, "Filing jointly?") >= 0);
        assertEquals(-1, rowOf(questions, "Head of household?"));
    }

    /**
     * Measures and lays out the whole decor view at exactly 720×1280, so getWidth, getTop and
     * getRight in the assertions return laid-out values instead of 0.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Converts an adapter position into an index among the list's current children. It returns
     * null if the row is not on screen after layout.
     */
    private static View shownRow(ListView list, String label) {
        return list.getChildAt(rowOf(list, label) - list.getFirstVisiblePosition());
    }

    private static Intent listIntent(int listId) {
        return new Intent(RuntimeEnvironment.getApplication(), JumpStartTaxActivity.class)
                .putExtra(JumpStartTaxActivity.EXTRA_LIST, listId);
    }

    @Test
    public void listScreensShowTheAmountFreshValuesAndEveryRowsQuestionAndControl() throws Exception {
        // Withholding is set before the screen starts, so the header shows an amount and its
        // refund label takes up width once laid out.
        CalcService.Instance().setField(FieldId.TP_W2_WITHHOLDINGS, "900");
        ActivityController<JumpStartTaxActivity> pay = Robolectric.buildActivity(JumpStartTaxActivity.class,
                listIntent(R.xml.income_your_pay)).setup();
        settle();
        layOut(pay.get());
        assertTrue(pay.get().findViewById(R.id.refundLabel).getWidth() > 0);

        // Wages change while the screen is paused. After resume the Wages row must show the new
        // value formatted as $52,300, so resume refreshes rows from the service.
        pay.pause();
        CalcService.Instance().setField(FieldId.TP_WAGES, "52300");
        pay.resume();
        settle();
        layOut(pay.get());
        ListView rows = pay.get().findViewById(R.id.jumpStartList);
        assertEquals("$52,300", ((TextView) shownRow(rows, "Wages").findViewById(R.id.sliderLabel)).getText().toString());

        JumpStartTaxActivity about = start(JumpStartTaxActivity.class, listIntent(R.xml.about_you));
        layOut(about);
        ListView questions = about.findViewById(R.id.jumpStartList);
        View married = shownRow(questions, "Married?");
        assertTrue(married.findViewById(R.id.label).getWidth() > 0);
        assertTrue(married.findViewById(R.id.booleanSwitch).getRight() <= married.getWidth());
        View dependents = shownRow(questions, "Dependents");
        assertTrue(dependents.findViewById(R.id.label).getWidth() > 0);
        // The background's current drawable reflects the button's state. The first dependents
        // button (the current choice after clearing) and the second must differ in color, and the
        // unchecked color must not be white.
        int checked = ((ColorDrawable) dependents.findViewById(R.id.b0).getBackground().getCurrent()).getColor();
        int unchecked = ((ColorDrawable) dependents.findViewById(R.id.b1).getBackground().getCurrent()).getColor();
        assertTrue(checked != unchecked && unchecked != Color.WHITE);
    }

    @Test
    public void aReusedRowAndTheMeterShowOnlyTheirOwnState() throws Exception {
        CalcService.Instance().setField(FieldId.CAN_BE_CLAIMED_AS_DEPENDENT, "true");
        JumpStartTaxActivity about = start(JumpStartTaxActivity.class, listIntent(R.xml.about_you));
        ListView questions = about.findViewById(R.id.jumpStartList);
        // A row view built for head of household is reused to bind the dependent-claim row while
        // that field is true. Binding a recycled row must not pop up an alert dialog.
        View reused = questions.getAdapter().getView(rowOf(questions, "Head of household?"), null, questions);
        questions.getAdapter().getView(rowOf(questions, "Can someone claim you as a dependent?"), reused, questions);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        View meter = about.findViewById(R.id.refundMeter);
        // Clears the invalidation flag so the next assertion proves that setBalDue itself asked
        // the meter to redraw.
        shadowOf(meter).clearWasInvalidated();
        ((com.intuit.mobile.taxcaster.view.RefundMeter) meter).setBalDue("-480", false);
        assertTrue(shadowOf(meter).wasInvalidated());
    }

    @Test
    public void claimedAsDependentMakesTheCaseUnsupportedInTheSharedAlertArea() throws Exception {
        // Interest of 2500 is the only income. Answering yes to the dependent question changes the
        // calculation and marks the case unsupported.
        CalcService.Instance().setField(FieldId.TOTAL_BANK_INTEREST_INCOME, "2500");
        JumpStartTaxActivity about = start(JumpStartTaxActivity.class, listIntent(R.xml.about_you));
        ListView questions = about.findViewById(R.id.jumpStartList);
        int row = rowOf(questions, "Can someone claim you as a dependent?");
        questions.getAdapter().getView(row, null, questions).findViewById(R.id.yesOption).performClick();
        settle();
        // a dependent's standard deduction (1,000) and no exemption: 10% of 1,500
        assertEquals("150.0", CalcService.Instance().getField(FieldId.BALANCE_DUE));
        // The unsupported alert must be visible, with the given text, and sit at the same top as
        // the error alert, so both share one area of the header.
        layOut(about);
        assertEquals(View.VISIBLE, about.findViewById(R.id.unsupportedAlert).getVisibility());
        assertEquals(about.findViewById(R.id.errorAlert).getTop(), about.findViewById(R.id.unsupportedAlert).getTop());
        assertEquals(about.getString(R.string.unsupported_case),
                ((TextView) about.findViewById(R.id.unsupportedText)).getText().toString());
    }

    @Test
    public void helpShowsTheHelpDocumentTheFaqAndFeedback() throws Exception {
        // a new process: no row has chosen a help page yet
        java.lang.reflect.Field helpTag = BaseActivity.class.getDeclaredField("HELPTAG");
        helpTag.setAccessible(true);
        // BaseActivity keeps HELPTAG in a static field that survives between tests, so it is reset
        // by reflection to the value a fresh process would have.
        helpTag.set(null, "");
        // The help menu item starts InfoActivity, and the intent is taken from the application's
        // started-activity queue and used to build that screen.
        start(JumpStartTaxActivity.class, null).onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_help));
        InfoActivity info = start(InfoActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        LinearLayout help = info.findViewById(R.id.helpContainer);
        assertEquals("How TaxCaster works", ((TextView) help.getChildAt(0)).getText().toString());
        // Joins the text of each help child with '|' so a failed bullet check prints the whole
        // rendered document.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < help.getChildCount(); i++) {
            text.append(((TextView) help.getChildAt(i)).getText()).append('|');
        }
        assertTrue(text.toString(), text.toString().contains("\u2022 Your W-2 forms"));

        info.findViewById(R.id.openFaq).performClick();
        assertEquals(FaqActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.sendFeedback).performClick();
        // Feedback wraps an ACTION_SEND intent in a chooser, and its body carries a feedback id
        // beginning "TC-".
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Feedback ID: TC-"));
    }

    @Test
    public void recommendationPicksTheEditionAndOpensItsPage() throws Exception {
        JumpStartTaxActivity screen = start(JumpStartTaxActivity.class, null);
        // With no business income, gains, mortgage interest or dependents and filing status 1, the
        // service recommends FreeEdition. Each later field steps it up: mortgage 8000 gives
        // DeluxeEdition, a long-term loss of -500 gives PremierEdition, and business income 100
        // gives HomeAndBusinessEdition.
        for (FieldId field : new FieldId[]{FieldId.TP_BUSINESS_INCOME, FieldId.LONG_TERM_CAPITAL_GAINS, FieldId.MORTGAGE_INTEREST}) {
            CalcService.Instance().setField(field, "0");
        }
        CalcService.Instance().setField(FieldId.NUMBER_OF_DEPENDENTS, "0");
        CalcService.Instance().setField(FieldId.FILING_STATUS, "1");
        assertEquals(ProductRecomendation.FreeEdition, CalcService.Instance().getProductRecomendation(0));
        CalcService.Instance().setField(FieldId.MORTGAGE_INTEREST, "8000");
        assertEquals(ProductRecomendation.DeluxeEdition, CalcService.Instance().getProductRecomendation(0));
        CalcService.Instance().setField(FieldId.LONG_TERM_CAPITAL_GAINS, "-500");
        assertEquals(ProductRecomendation.PremierEdition, CalcService.Instance().getProductRecomendation(0));
        CalcService.Instance().setField(FieldId.TP_BUSINESS_INCOME, "100");
        assertEquals(ProductRecomendation.HomeAndBusinessEdition, CalcService.Instance().getProductRecomendation(0));

        screen.findViewById(R.id.recommendation_small_button).performClick();
        Intent recommend = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecomendActivity.class.getName(), recommend.getComponent().getClassName());
        // Only create runs, yet the page has already started the recommendTtuUrl view intent and
        // is finishing, so both happen in onCreate.
        RecomendActivity page = Robolectric.buildActivity(RecomendActivity.class, recommend).create().get();
        assertEquals(page.getString(R.string.recommendTtuUrl), shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void summaryFromTheHeaderLeadsToTheSurveyWhichKeepsRatingAndOtherAnswer() throws Exception {
        // A survey count of 0 together with some withholding makes the summary screen start the
        // survey when it is paused.
        CalcService.Instance().setField(FieldId.SURVEY_COUNT, "0");
        CalcService.Instance().setField(FieldId.TP_W2_WITHHOLDINGS, "900");
        JumpStartTaxActivity screen = start(JumpStartTaxActivity.class, null);
        screen.findViewById(R.id.detailsButton).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        ActivityController<DetailsActivity> summary = Robolectric.buildActivity(DetailsActivity.class, details).setup();
        settle();
        // Pausing the summary is what starts the survey, so the intent must be read after this
        // call.
        summary.pause();
        Intent survey = shadowOf(summary.get()).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());

        SurveyActivity form = start(SurveyActivity.class, survey);
        ViewGroup ratings = form.findViewById(R.id.ratingButtonLayout);
        // Eleven rating buttons, 0 through 10. Clicking child 9 must be stored as the score "9".
        assertEquals(11, ratings.getChildCount());
        ratings.getChildAt(9).performClick();
        Spinner use = form.findViewById(R.id.primaryUseSpinner);
        // The spinner's count includes a placeholder entry. Selecting the last entry (the other
        // option) removes the placeholder, so the count drops by one, and reveals the free-text
        // box.
        int placeholderAndOthers = use.getCount();
        use.setSelection(placeholderAndOthers - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(placeholderAndOthers - 1, use.getCount());
        assertEquals(View.VISIBLE, form.findViewById(R.id.otherBox).getVisibility());

        // Done in the custom action bar saves NPS, raises SURVEY_COUNT from 0 to 1 and logs a
        // SurveySubmit event carrying the score.
        form.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertEquals("9", CalcService.Instance().getField(FieldId.NPS));
        assertEquals("1", CalcService.Instance().getField(FieldId.SURVEY_COUNT));
        assertEquals("9", lastEvent("SurveySubmit").getProperties().get("NetPromoterScore"));

        // A second survey submitted through the save button instead must also log its own score,
        // here 7.
        SurveyActivity again = start(SurveyActivity.class, survey);
        ((ViewGroup) again.findViewById(R.id.ratingButtonLayout)).getChildAt(7).performClick();
        again.findViewById(R.id.saveButton).performClick();
        assertEquals("7", lastEvent("SurveySubmit").getProperties().get("NetPromoterScore"));
    }

    /**
     * Scans the captured events from newest to oldest, so it returns the most recent event with
     * that name, or null if none exists.
     */
    private static Event lastEvent(String name) {
        List<Event> events = DataCapture.getEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).getName())) {
                return events.get(i);
            }
        }
        return null;
    }

    @Test
    public void headerShowsBannersRetryAndTheRatingPrompt() throws Exception {
        JumpStartTaxActivity screen = start(JumpStartTaxActivity.class, null);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.errorAlert).getVisibility());
        // Calcs are suspended and a failure is reported, which shows the error alert. Retry hides
        // it, and after a real 1.3-second wait plus settle the calcs must no longer be suspended.
        CalcService.Instance().SuspendCalcs();
        screen.NotifyFailure("Startup");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorAlert).getVisibility());
        screen.findViewById(R.id.errorAlertButton).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.errorAlert).getVisibility());
        Thread.sleep(1300);
        settle();
        assertFalse(CalcService.Instance().AreCalcSuspended());

        // With RATEIT_COUNT 0 and a score of 9, an OK result from the details screen shows the
        // rating prompt. Its negative button stores "-1".
        CalcService.Instance().setField(FieldId.RATEIT_COUNT, "0");
        CalcService.Instance().setField(FieldId.NPS, "9");
        screen.findViewById(R.id.detailsButton).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Rate TaxCaster", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("-1", CalcService.Instance().getField(FieldId.RATEIT_COUNT));
    }

    @Test
    public void toolsShareAndSignedInPost() throws Exception {
        // Clear all data asks for confirmation, and only the positive button empties TP_WAGES to
        // "".
        ToolsActivity tools = start(ToolsActivity.class, null);
        CalcService.Instance().setField(FieldId.TP_WAGES, "30000");
        tools.findViewById(R.id.clearAllData).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", CalcService.Instance().getField(FieldId.TP_WAGES));
        tools.findViewById(R.id.legallayout).performClick();
        assertEquals(LegalDisclosureActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.shareWithFriends).performClick();
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The share dialog's second item starts TwitterActivity, and its third wraps a mail intent
        // whose text names the stores the app is available from.
        shadowOf(share).clickOnItem(1);
        assertEquals(TwitterActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.shareWithFriends).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        Intent mail = shadowOf(tools).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Amazon Appstore, the App Store or Google Play."));
        // The share screen's web view loads a share URL, checked only by its prefix.
        TwitterActivity twitter = start(TwitterActivity.class, null);
        assertTrue(shadowOf((android.webkit.WebView) twitter.findViewById(R.id.twitterWebView)).getLastLoadedUrl()
                .startsWith("http://twitter.com/share?url="));

        // FacebookActivity finishes on its own after setup and shows the facebook_share_complete
        // toast.
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class).setup();
        settle();
        assertTrue(facebook.get().isFinishing());
        assertEquals(facebook.get().getString(R.string.facebook_share_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legalShowsTheDisclosure() throws Exception {
        LegalDisclosureActivity legal = start(LegalDisclosureActivity.class, null);
        // The legal screen shows legal_paragraph1 and uses legalActivity as its action bar title.
        assertEquals(legal.getString(R.string.legal_paragraph1), ((TextView) legal.findViewById(R.id.paragraph1)).getText().toString());
        assertEquals(legal.getString(R.string.legalActivity), legal.getSupportActionBar().getTitle());
    }
}
