/*
 * Edits one numeric calculator field. onCreate reads the field id from the "binding" extra, loads
 * its stored value from the CalcService singleton into numEntry, and sets the length limit, sign
 * support and +/- button for that field. The user leaves through Discard, which sets isBack and
 * finishes without saving, or through Done or any other pause. On those, onPause normalizes the
 * entry and checks it against the four stored dependent counts. It writes the value back with
 * setField and finishes only when no check fails. A failed check shows a toast and keeps the
 * screen open.
 */
package com.intuit.mobile.taxcaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.list.SegmentedControlUtil;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.NumberUtil;
import com.intuit.mobile.taxcaster.widgets.IRToast;

public class NumericActivity extends NumPadActivity {

    private static final String TAG = "NumericActivity";

    private EditText numEntry;


    /**
     * Touch handler that only moves focus to the touched view and returns true. Returning true
     * consumes the event, so the view's own touch handling, such as cursor placement, does not
     * run.
     */
    private class SwallowSoftKeyboard implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            v.requestFocus();

            return true;
        }
    }

    /**
     * The field being edited. It must arrive as the "binding" intent extra, because onCreate and
     * onPause call methods on it directly.
     */
    private ICalcService.FieldId binding;

    /**
     * Self-reference that onPause casts back to Activity as the owner for the alert dialog
     * builder.
     */
    public Context con = this;

    /**
     * Static, so it is shared across instances. showErrorToast cancels whatever it holds before
     * showing a new one, so at most one error toast from here is on screen.
     */
    private static Toast toast = null;

    private TextView textViewTitle;
    private TextView textViewDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Always show the soft keyboard for this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        if (CalcService.SHOW_LOGS)
            Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.numeric);

        // updateTextViews looks views up by id, so it must run after setContentView has inflated
        // the layout.
        updateTextViews();

        setHeaderTitle("Enter Number");

        Intent intent = getIntent();

        binding = (ICalcService.FieldId) intent.getSerializableExtra("binding");
        String label = intent.getStringExtra("label");

        // used for the custom actionbar done and discard buttons
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View customActionBarView = inflater.inflate(
                R.layout.actionbar_custom_view_done_discard, null);
        // Done calls onPause directly, which saves and finishes when validation passes. If a
        // dependent check fails, the activity stays open with the toast.
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Done saves the entry through onPause
                        NumericActivity.this.onPause();
                    }
                });
        // Setting isBack before finish makes the following onPause skip validation and setField,
        // so the stored value is left as it was.
        customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Discard leaves without saving
                        isBack = true;
                        finish();
                    }
                });
        // Show custom action bar view a Custom view.
        ActionBar actionBar = getSupportActionBar();
        // The mask covers home, custom and title, but only DISPLAY_SHOW_CUSTOM is set. So the home
        // icon and title are hidden and the done/discard view fills the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        TextView labelText = findViewById(R.id.textDescription);

        if (labelText != null) {
            labelText.setText(label);
        }


        Typeface tf = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");

        final String helpHint;
        numEntry = findViewById(R.id.numEntry);
        helpHint = intent.getStringExtra("helpHint");
        numEntry.setHint(helpHint);

        numEntry.setTypeface(tf);

        // The field's stored text, which is both displayed and parsed below to choose the initial
        // length limit.
        String entry = CalcService.Instance().getField(binding);
        numEntry.setText(entry);
        numEntry.setTextColor(Color.parseColor("#007AC9"));
        numEntry.setHintTextColor(Color.parseColor("#007AC9"));
        // Text and hint are blue while focused and grey otherwise. Regaining focus also asks again
        // for the always-visible keyboard.
        numEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    NumericActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    numEntry.setTextColor(Color.parseColor("#007AC9"));
                    numEntry.setHintTextColor(Color.parseColor("#007AC9"));
                }
                else
                {
                    numEntry.setTextColor(Color.parseColor("#C8C8C8"));
                    numEntry.setHintTextColor(Color.parseColor("#C8C8C8"));
                }
            }
        });

        numEntry.requestFocus();
        // Places the cursor after the loaded text so typing appends to it.
        numEntry.setSelection(numEntry.getText().length());
        // Signed input is allowed only for fields whose binding says they can be negative; other
        // fields accept digits only.
        numEntry.setInputType(binding.canBeNegative() ?
                              InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                                              : InputType.TYPE_CLASS_NUMBER);


        // Stays 0 when the stored text is not a number, which selects the non-negative length
        // limit. An empty string also throws NumberFormatException from Double.parseDouble.
        double entryValue = 0;
        try {
            entryValue = Double.parseDouble(entry);
        } catch (NumberFormatException exc) {
            DataCapture.trackError("NumberFormatException");
        }


        setEntryMaxLength(entryValue);


        // The +/- button is shown and wired only for fields that can be negative.
        Button plusMinus = findViewById(R.id.numCompliment);
        if (binding.canBeNegative()) {
            plusMinus.setVisibility(View.VISIBLE);
            plusMinus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Compliment();
                }
            });
        } else {
            plusMinus.setVisibility(View.GONE);
        }

        // This is the same textDescription view that got the label above, so the helpTitle extra
        // replaces the label text.
        TextView helpTitle = findViewById(R.id.textDescription);
        helpTitle.setText(intent.getStringExtra("helpTitle"));

        TextView helpText = findViewById(R.id.helpText);
        helpText.setText(intent.getStringExtra("helpText"));


        FlurryUtil.sendFlurryViewEvent("NumberEdit");
        DataCapture.trackPageView("NumberEdit");

        // A stored zero is cleared so the hint shows instead. The length limit was already chosen
        // from value 0.
        if (numEntry.getText().toString().equals("0"))
            numEntry.setText("");

    }

    /**
     * Applies the shared light font and the title and help colors to both text views, and keeps
     * them in textViewTitle and textViewDescription.
     */
    private void updateTextViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");

        textViewTitle = findViewById(R.id.textDescription);
        textViewTitle.setTypeface(tf);
        textViewTitle.setTextColor(0xff000000);


        textViewDescription = findViewById(R.id.helpText);
        textViewDescription.setTypeface(tf);
        textViewDescription.setTextColor(getResources().getColor(R.color.taxcasterAgeSideTitleColor));

    }

    /**
     * Caps numEntry's length from the IS_CURRENCY extra, which defaults to true when absent.
     * Non-currency fields get 2 characters; currency fields get 9, or 10 when value is negative.
     * For example, value -4500 with the extra missing gives 10. The new one-element filter array
     * replaces any filters set before.
     */
    private void setEntryMaxLength(double value) {
        final boolean isCurrency = getIntent().getBooleanExtra(SegmentedControlUtil.IS_CURRENCY_EXTRA, true);
        int maxLength = 9;
        if (!isCurrency) {
            maxLength = 2;
        } else if (value < 0) {

            // one extra character for the minus sign
            maxLength = 9 + 1;
        }
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        numEntry.setFilters(filterArray);

    }

    /**
     * Flips the sign of the entry after rounding it to a whole number. For example, "12.6" rounds
     * to 13 and becomes "-13", and "-5" becomes "5". The limit is recomputed before setText
     * because filters also apply to setText: "123456789" becomes "-123456789", which needs 10
     * characters. Empty text is left alone, and parse failures are logged and tracked without
     * changing the field.
     */
    private void Compliment() {

        String entry = numEntry.getText().toString();
        if (entry.length() != 0) {


            try {

                double dNumber = Double.parseDouble(entry);

                long lNumber = -Math.round(dNumber);

                entry = new Long(lNumber).toString();
                setEntryMaxLength(Double.parseDouble(entry));
                numEntry.setText(entry);
                numEntry.setSelection(entry.length());
            } catch (NumberFormatException exc) {
                if (CalcService.SHOW_LOGS)
                    Log.d(TAG, "NumericActivity.Compliment(); " + exc.toString());
                DataCapture.trackError("NumberFormatException");
            } catch (Exception exc) {
                if (CalcService.SHOW_LOGS)
                    Log.d(TAG, exc.toString());
                DataCapture.trackError("Exception");
            }
        }

    }


    /**
     * Returns numEntry as the control reported through this override.
     */
    @Override
    public EditText getFocusControl() {
        return numEntry;
    }

    /**
     * Runs on every pause, including the direct call from Done. Unless Discard set isBack, it
     * validates the entry and saves it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isBack) {
            ICalcService calc = CalcService.Instance();

            // This normalized text is what both the checks and setField use.
            String entry = NumberUtil.removeZeroLeadInt(numEntry.getText().toString());

            boolean dependentError = false;

            Activity activity = (Activity) con;
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            // Each stored count is 0 when its field is empty and is otherwise parsed as an int.
            // These are the values from before this edit, and the new entry is compared against
            // them below.
            int numDependentsViaInteger = 0;
            String numDependents =
                    CalcService.Instance()
                            .getField(ICalcService.FieldId.valueOf("NUMBER_OF_DEPENDENTS"));
            if (!"".equals(numDependents))
                numDependentsViaInteger = Integer.parseInt(numDependents);
            // numDependentsUnder16 is read from the NUMBER_OF_DEPENDENTS field, so it holds the
            // same value as numDependentsViaInteger, and the checks below use it as the total.
            int numDependentsUnder16 = 0;
            if ("".equals(CalcService.Instance().getField(
                    ICalcService.FieldId.valueOf("NUMBER_OF_DEPENDENTS")))) {
            } else {
                numDependentsUnder16 = Integer.parseInt(CalcService.Instance().getField(
                        ICalcService.FieldId.valueOf("NUMBER_OF_DEPENDENTS")));
            }
            int childrenunder17 = 0;
            if ("".equals(CalcService.Instance().getField(
                    ICalcService.FieldId.valueOf("CHILDREN_UNDER_17")))) {
            } else {
                childrenunder17 = Integer.parseInt(CalcService.Instance().getField(
                        ICalcService.FieldId.valueOf("CHILDREN_UNDER_17")));
            }
            int numDependents17To24 = 0;
            if ("".equals(CalcService.Instance().getField(
                    ICalcService.FieldId.valueOf("STUDENT_DEPENDENTS")))) {
            } else {
                numDependents17To24 = Integer.parseInt(CalcService.Instance().getField(
                        ICalcService.FieldId.valueOf("STUDENT_DEPENDENTS")));
            }
            int quaiFyingChildren = 0;
            if ("".equals(CalcService.Instance().getField(
                    ICalcService.FieldId.valueOf("NUM_QUALIFYING_CHILDREN")))) {
            } else {
                quaiFyingChildren = Integer.parseInt(CalcService.Instance().getField(
                        ICalcService.FieldId.valueOf("NUM_QUALIFYING_CHILDREN")));
            }
            // Lowering NUMBER_OF_DEPENDENTS below its stored value is allowed only if it still
            // covers CHILDREN_UNDER_17 plus STUDENT_DEPENDENTS. For example, stored 3, children 2,
            // students 1 and entry 2 fails, because 2 < 2 + 1. Raising the value or keeping it the
            // same is not checked.
            if (binding.name().equals("NUMBER_OF_DEPENDENTS")) {
                if (numDependentsUnder16 <= Integer.parseInt(entry)) {
                } else {
                    if (Integer.parseInt(entry) >= childrenunder17 + numDependents17To24) {
                        dependentError = false;
                    } else {
                        dependentError = true;
                        showErrorToast("\'Children or other dependents\' should be more than \'Dependents age 16 and Under\' and \'Dependents in school full-time age 17 to 24\' combined.");
                    }

                }

            } else

            {
                if (binding.name().equals("CHILDREN_UNDER_17")
                        || binding.name().equals("STUDENT_DEPENDENTS")
                        || binding.name().equals("NUM_QUALIFYING_CHILDREN")) {
                    // If CHILDREN_UNDER_17 does not increase, the new value must stay at or above
                    // NUM_QUALIFYING_CHILDREN. If it increases, the new value plus
                    // STUDENT_DEPENDENTS must fit within the stored NUMBER_OF_DEPENDENTS.
                    if (binding.name().equals("CHILDREN_UNDER_17")) {

                        if (childrenunder17 >= Integer.parseInt(entry)) {
                            if (Integer.parseInt(entry) >= quaiFyingChildren) {
                                dependentError = false;

                            } else {
                                dependentError = true;
                                showErrorToast("\'Children under 13\' should be less than \'Dependents age 16 or Under\'.");
                            }
                        } else {
                            if (numDependentsUnder16 >= Integer.parseInt(entry)
                                    + numDependents17To24) {

                                dependentError = false;
                            } else {
                                dependentError = true;
                                showErrorToast("\'Children or other dependents\' should be more than \'Dependents age 16 and Under\' and \'Dependents in school full-time age 17 to 24\' combined.");
                            }

                        }
                    }
                    // Only an increase of STUDENT_DEPENDENTS is checked: the new value plus
                    // CHILDREN_UNDER_17 must not exceed the stored NUMBER_OF_DEPENDENTS.
                    if (binding.name().equals("STUDENT_DEPENDENTS")) {

                        if (numDependents17To24 >= Integer.parseInt(entry)) {

                        } else {
                            if (numDependentsUnder16 >= Integer.parseInt(entry) + childrenunder17) {

                                dependentError = false;
                            } else {
                                dependentError = true;
                                showErrorToast("\'Children or other dependents\' should be more than \'Dependents age 16 and Under\' and \'Dependents in school full-time age 17 to 24\' combined.");
                            }

                        }
                    }
                    // Only an increase of NUM_QUALIFYING_CHILDREN is checked, against the stored
                    // CHILDREN_UNDER_17. For example, stored 1, children 2 and entry 3 fails.
                    if (binding.name().equals("NUM_QUALIFYING_CHILDREN")) {

                        if (quaiFyingChildren < Integer.parseInt(entry))

                            if (Integer.parseInt(entry) <= childrenunder17) {
                                dependentError = false;
                            } else {
                                dependentError = true;
                                showErrorToast("\'Children under 13 receiving childcare\' should be less than \'Dependents age 16 or Under\'.");
                            }

                    }

                }

            }

            // Bindings outside the four dependent fields skip every check, so they are always
            // saved. On error nothing is written and the screen stays open.
            if (dependentError != true) {
                calc.setField(binding, entry);
                finish();
            }
        }
    }

    /**
     * Returns true without adding items; the done and discard controls come from the custom action
     * bar view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Cancels the previous toast first, so repeated failed saves replace the message instead of
     * queueing behind it.
     */
    private void showErrorToast(String errorMessage) {
        if (null != toast) {
            toast.cancel();
        }
        toast = new IRToast(getApplicationContext(), errorMessage);
        toast.show();
    }

}
