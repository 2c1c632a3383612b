/*
 * Robolectric tests that drive the calculation summary, the final review list and the numeric,
 * yes/no, age and date editors it opens, reading results through the shared CalcService singleton.
 * Editors are started from the intents recorded when a row or button is clicked. They are built
 * through an ActivityController wherever a test must pause or destroy them before checking the
 * stored field. Fields set on CalcService before a screen starts decide which rows it lists, and
 * settle runs wherever a value must reach the database or a restarted screen.
 */
package com.intuit.mobile.taxcaster.activity;

import static com.intuit.mobile.taxcaster.activity.Screens.settle;
import static com.intuit.mobile.taxcaster.activity.Screens.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.calc.TCSQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The 2014 screens: calculation summary, final review and the editors that change its figures. */
@RunWith(RobolectricTestRunner.class)
public class SummaryAndEditorsTest {


    /**
     * Inflates every adapter row fresh, with no convertView, so rows below the visible area count
     * too and no layout is needed; it matches the TextView tagged leftText and returns null when
     * no row has that text.
     */
    private static View rowWithText(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text.equals(((TextView) row.findViewWithTag("leftText")).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Clears the keypad first, so a second call replaces rather than appends; each character picks
     * its key by digit - '0', so anything but 0-9 throws ArrayIndexOutOfBoundsException.
     */
    private static void type(NumericActivity editor, String digits) {
        int[] keys = {R.id.numZero, R.id.numOne, R.id.numTwo, R.id.numThree, R.id.numFour, R.id.numFive,
                R.id.numSix, R.id.numSeven, R.id.numEight, R.id.numNine};
        editor.findViewById(R.id.numClear).performClick();
        for (char digit : digits.toCharArray()) {
            editor.findViewById(keys[digit - '0']).performClick();
        }
    }

    /**
     * Idling the main looper runs whatever the done click posted, so isFinishing and the stored
     * field can be checked right after.
     */
    private static void done(NumericActivity editor) {
        editor.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wagesEditedFromTheFinalReviewChangeTheSummary() throws Exception {
        Intent none = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        DetailsActivity summary = start(DetailsActivity.class, none);
        // Set after the summary has started but before the review screen starts, so the review
        // built afterwards hides the spouse rows.
        CalcService.Instance().setField(FieldId.FS_Married, "false");
        summary.findViewById(R.id.finalReviewButton).performClick();
        Intent review = shadowOf(summary).getNextStartedActivity();
        assertEquals(FinalReviewActivity.class.getName(), review.getComponent().getClassName());

        FinalReviewActivity finalReview = start(FinalReviewActivity.class, review);
        ListView rows = finalReview.findViewById(R.id.finalReviewList);
        assertEquals(null, rowWithText(rows, "Spouse's wages"));
        rowWithText(rows, "Your wages").performClick();
        Intent edit = shadowOf(finalReview).getNextStartedActivity();
        assertEquals(FieldId.TP_WAGES, edit.getSerializableExtra("binding"));
        assertEquals("Wages, salaries and tips from box 1 of your W-2.", edit.getStringExtra("helpText"));

        // Built through a controller rather than start so the editor can be paused, stopped and
        // destroyed after Done.
        ActivityController<NumericActivity> editing = Robolectric.buildActivity(NumericActivity.class, edit).setup();
        NumericActivity editor = editing.get();
        type(editor, "52000");
        done(editor);
        assertTrue(editor.isFinishing());
        editing.pause().stop().destroy();
        assertEquals("52000", CalcService.Instance().getField(FieldId.TP_WAGES));
        // The in-memory field already reads 52000, but the database copy is read only after settle
        // gives background work time to write it.
        settle();
        SQLiteDatabase db = new TCSQLiteOpenHelper(editor).getReadableDatabase();
        assertEquals("52000", new TCSQLiteOpenHelper(editor).readValues(db).get(FieldId.TP_WAGES));

        // A fresh summary recalculates, and total income comes back as the double text 52000.0
        // from wages of 52000.
        start(DetailsActivity.class, none);
        assertEquals("52000.0", CalcService.Instance().getField(FieldId.TOTAL_INCOME));
    }

    @Test
    public void clearingTheDataEmptiesTheShownRows() throws Exception {
        CalcService.Instance().setField(FieldId.TP_WAGES, "52000");
        FinalReviewActivity finalReview = start(FinalReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinalReviewActivity.class));
        ListView rows = finalReview.findViewById(R.id.finalReviewList);
        // A ListView has child views only after measure and layout; 720 by 4000 exact gives room
        // for the rows read here, and shownRightTexts reads children, not the adapter.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        assertTrue(shownRightTexts(rows).contains("$52,000"));

        finalReview.findViewById(R.id.clear_data_button).performClick();
        // Confirms the clear-data dialog; idling lets the clear run, and the second layout rebinds
        // the children to the emptied data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        rows.layout(0, 0, 720, 4000);
        assertFalse(shownRightTexts(rows), shownRightTexts(rows).contains("$52,000"));
    }

    /**
     * Joins each laid-out child's rightText TextView with ';', as in "$52,000;", so it sees only
     * rows a layout has made.
     */
    private static String shownRightTexts(ListView rows) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.append(((TextView) rows.getChildAt(i).findViewWithTag("rightText")).getText()).append(';');
        }
        return texts.toString();
    }

    @Test
    public void spouseRowsShowOnlyWhenMarried() throws Exception {
        CalcService.Instance().setField(FieldId.FS_Married, "true");
        FinalReviewActivity finalReview = start(FinalReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinalReviewActivity.class));
        ListView rows = finalReview.findViewById(R.id.finalReviewList);
        assertTrue(rowWithText(rows, "Spouse's wages") != null);
        assertEquals(null, rowWithText(rows, "end"));
    }

    @Test
    public void dependentCountsBelowTheirPartsAreRefused() throws Exception {
        // 3 dependents made of 2 children under 17 and 1 student: a new total below those 2 + 1 =
        // 3 parts is refused.
        CalcService.Instance().setField(FieldId.NUMBER_OF_DEPENDENTS, "3");
        CalcService.Instance().setField(FieldId.CHILDREN_UNDER_17, "2");
        CalcService.Instance().setField(FieldId.STUDENT_DEPENDENTS, "1");
        NumericActivity editor = start(NumericActivity.class, new Intent(RuntimeEnvironment.getApplication(), NumericActivity.class)
                .putExtra("binding", FieldId.NUMBER_OF_DEPENDENTS).putExtra("label", "Dependents"));

        // 2 is below 3, so Done leaves the editor open, keeps 3 and shows one toast.
        type(editor, "2");
        done(editor);
        assertFalse(editor.isFinishing());
        assertEquals("3", CalcService.Instance().getField(FieldId.NUMBER_OF_DEPENDENTS));
        assertEquals(1, ShadowToast.shownToastCount());

        // 4 replaces the typed 2 because type clears first, and 4 covers the 3 parts, so it is
        // accepted and the editor finishes.
        type(editor, "4");
        done(editor);
        assertTrue(editor.isFinishing());
        assertEquals("4", CalcService.Instance().getField(FieldId.NUMBER_OF_DEPENDENTS));
    }

    @Test
    public void switchAgeAndDateEditorsSaveWhatWasChosen() throws Exception {
        FinalReviewActivity finalReview = start(FinalReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinalReviewActivity.class));
        ListView rows = finalReview.findViewById(R.id.finalReviewList);

        // Each row click records an editor intent whose binding extra names the field, FS_Married
        // here.
        rowWithText(rows, "Marital Status").performClick();
        Intent married = shadowOf(finalReview).getNextStartedActivity();
        assertEquals(FieldId.FS_Married, married.getSerializableExtra("binding"));
        ActivityController<BooleanActivity> yesNo = Robolectric.buildActivity(BooleanActivity.class, married).setup();
        ((Switch) yesNo.get().findViewById(R.id.booleanEditSwitch)).setChecked(true);
        // The field is read only after pause, the lifecycle step after which this check expects
        // the switch position to be stored.
        yesNo.pause();
        assertEquals("true", CalcService.Instance().getField(FieldId.FS_Married));

        rowWithText(rows, "Your Age").performClick();
        ActivityController<AgeActivity> age = Robolectric.buildActivity(AgeActivity.class,
                shadowOf(finalReview).getNextStartedActivity()).setup();
        EditText yours = age.get().findViewById(R.id.ageYou);
        // Emptying and focusing the ageYou field makes the keypad's 6 then 5 build 65 there
        // instead of adding to an earlier age.
        yours.setText("");
        yours.requestFocus();
        age.get().findViewById(R.id.numSix).performClick();
        age.get().findViewById(R.id.numFive).performClick();
        age.pause();
        assertEquals("65", CalcService.Instance().getField(FieldId.TP_AGE));

        ActivityController<DateActivity> date = Robolectric.buildActivity(DateActivity.class,
                new Intent().putExtra("binding", FieldId.FIRST_HOME_DATE).putExtra("label", "Home purchase date")).setup();
        ((DatePicker) date.get().findViewById(R.id.datePicker)).updateDate(2014, 2, 5);
        // DatePicker months count from 0, so month 2 is March and the stored text is 03-05-2014,
        // month-day-year.
        date.pause();
        assertEquals("03-05-2014", CalcService.Instance().getField(FieldId.FIRST_HOME_DATE));
    }
}
