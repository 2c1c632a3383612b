/*
 * Screen for editing the taxpayer's and spouse's ages, which are loaded from and saved to the
 * CalcService singleton's TP_AGE and SP_AGE fields. onCreate fills both fields and wires the done
 * and discard action bar buttons. It uses the filing status and the screenname and binding extras
 * to decide whether the spouse row is shown and which field gets focus. getFocusControl reports
 * the focused field to the NumPadActivity base, and onPause writes both values back unless discard
 * set isBack first.
 */
package com.intuit.mobile.taxcaster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.NumberUtil;

public class AgeActivity extends NumPadActivity {
    private static final String TAG = "AgeActivity";
    private String screenName;

    private ICalcService calc;
    private EditText ageYou, ageSpouse;
    /**
     * True only when both FS_Married and FS_Jointly are set; otherwise the screenname extra
     * decides whether the spouse row appears.
     */
    private Boolean showSpouse;
    private TextView textViewHelpText, textViewDependentQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Debug logging is gated by CalcService.SHOW_LOGS.
        if (CalcService.SHOW_LOGS)
            Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.age);
        setHeaderTitle(getResources().getString(R.string.ageActivity));
        // Must follow setContentView, since it looks up views in the inflated layout.
        updateTextViews();
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("screenname")) {
            if (extras.get("screenname") != null) {
                screenName = (String) extras.get("screenname");
            }
        }
        else {
            screenName = null;
        }

        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customActionBar_done_discard = inflater.inflate(R.layout.actionbar_custom_view_done_discard, null);
        // Done just finishes; onPause then saves, because isBack is still false.
        customActionBar_done_discard.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        customActionBar_done_discard.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before finish so that onPause skips writing the edited ages back to the
                // calculator.
                isBack = true;
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        // The mask covers home, title and custom, and only custom is turned on, so the action bar
        // shows just the done/discard view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customActionBar_done_discard,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        calc = CalcService.Instance();

        Typeface tf = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");

        ageYou = findViewById(R.id.ageYou);
        String yourAge = calc.getField(FieldId.TP_AGE);
        ageYou.setText(yourAge);
        ageYou.setTypeface(tf);

        ageSpouse = findViewById(R.id.ageSpouse);
        String spouseAge = calc.getField(FieldId.SP_AGE);
        ageSpouse.setText(spouseAge);
        ageSpouse.setTypeface(tf);
        // The focused field is drawn in blue and the unfocused one in light grey, for both text
        // and hint.
        ageSpouse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ageSpouse.setTextColor(Color.parseColor("#007AC9"));
                    ageSpouse.setHintTextColor(Color.parseColor("#007AC9"));
                }
                else {
                    ageSpouse.setTextColor(Color.parseColor("#C8C8C8"));
                    ageSpouse.setHintTextColor(Color.parseColor("#C8C8C8"));

                }

            }});
        if (calc.getBooleanField(FieldId.FS_Married) && calc.getBooleanField(FieldId.FS_Jointly)) {
            showSpouse = true;
        } else {
            showSpouse = false;
        }

        ageYou.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Only the taxpayer field forces the soft keyboard to stay visible when it
                    // gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    ageYou.setTextColor(Color.parseColor("#007AC9"));
                    ageYou.setHintTextColor(Color.parseColor("#007AC9"));
                }
                else {
                    ageYou.setTextColor(Color.parseColor("#C8C8C8"));
                    ageYou.setHintTextColor(Color.parseColor("#C8C8C8"));

                }

            }});
        // The taxpayer field is focused first with the cursor at the end; the branches below and
        // the binding extra may move focus to the spouse field.
        ageYou.requestFocus();
        ageYou.setSelection(ageYou.getText().length());

        // For example, a single filer opened with a screenname other than "Your Age" keeps the
        // spouse row visible with the bottom border. With "Your Age" or no screenname, the row and
        // bottom border are hidden and the middle border is shown instead.
        if (!showSpouse) {
            if (extras.containsKey("screenname")) {
                if (screenName.equals("Your Age")) {
                    LinearLayout ageSpouseLayout = findViewById(R.id.ageSpouseLayout);
                    ageSpouseLayout.setVisibility(View.GONE);
                    ImageView imageViewBorder = findViewById(R.id.bottomBorder);
                    imageViewBorder.setVisibility(View.GONE);
                    imageViewBorder = findViewById(R.id.middleBorder);
                    imageViewBorder.setVisibility(View.VISIBLE);
                }
                else {
                    // Jumps to the spouse field when only the taxpayer age has been entered.
                    if (yourAge.length() > 0 && spouseAge.length() == 0) {
                        ageSpouse.requestFocus();
                    }
                    ImageView imageViewBorder = findViewById(R.id.bottomBorder);
                    imageViewBorder.setVisibility(View.VISIBLE);
                    imageViewBorder = findViewById(R.id.middleBorder);
                    imageViewBorder.setVisibility(View.GONE);
                }
            }
            else {
                LinearLayout ageSpouseLayout = findViewById(R.id.ageSpouseLayout);
                ageSpouseLayout.setVisibility(View.GONE);
                ImageView imageViewBorder = findViewById(R.id.bottomBorder);
                imageViewBorder.setVisibility(View.GONE);
                imageViewBorder = findViewById(R.id.middleBorder);
                imageViewBorder.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (yourAge.length() > 0 && spouseAge.length() == 0) {
                ageSpouse.requestFocus();
            }
            ImageView imageViewBorder = findViewById(R.id.bottomBorder);
            imageViewBorder.setVisibility(View.VISIBLE);
            imageViewBorder = findViewById(R.id.middleBorder);
            imageViewBorder.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        TextView helpText = findViewById(R.id.helpText);
        // An empty helpText extra falls back to a fixed default sentence.
        String text = (intent.getStringExtra("helpText").length() > 0) ? intent.getStringExtra("helpText") : "Enter your age as of December 31, 2014. If married, enter your spouse's age as well. Age is needed to calculate retirement-related deductions and credits.";
        helpText.setText(text);


        FlurryUtil.sendFlurryViewEvent("AgeEdit");
        DataCapture.trackPageView("AgeEdit");
        // The cursor is put at the end of each field so that typing appends to the stored value.
        ageYou.setSelection(ageYou.getText().length());
        ageSpouse.setSelection(ageSpouse.getText().length());
        // A binding extra whose TCS id is spAge overrides the earlier choice and focuses the
        // spouse field.
        if (getIntent().hasExtra("binding")) {
            FieldId binding = (FieldId)getIntent().getSerializableExtra("binding");
            if (binding != null && binding.getTcsId().equals("spAge")) {
                ageSpouse.requestFocus();
            }
        }

    }

    private void updateTextViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");
        textViewHelpText = findViewById(R.id.helpText);
        textViewHelpText.setTypeface(tf);
        textViewDependentQuestion = findViewById(R.id.dependentQuestion);
        textViewDependentQuestion.setTypeface(tf);
    }

	/**
	 * Returns whichever age field has focus, or null when neither does.
	 */
	@Override
	public EditText getFocusControl() {

		EditText focus = null;
		if (ageYou.isFocused()) {
				focus = ageYou;
		} else if (ageSpouse.isFocused()) { 
				focus = ageSpouse;
		}
		return focus;
	 }
    /**
     * Consumes the touch and only requests focus, so the view's default touch handling does not
     * run.
     */
    private class SwallowSoftKeyboard implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consume the touch event, only taking focus

            v.requestFocus();
            return true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Both fields are written even when the spouse row is hidden, so its stored value is saved
        // back unchanged apart from the cleanup below.
        if (!isBack) {
            String ageYouStr = ageYou.getText().toString();
            // Each entry goes through NumberUtil.removeZeroLeadInt before it is stored.
            ageYouStr = NumberUtil.removeZeroLeadInt(ageYouStr);
            ICalcService calc = CalcService.Instance();
            calc.setField(FieldId.TP_AGE, ageYouStr);

            String ageSpouseStr = ageSpouse.getText().toString();
            ageSpouseStr = NumberUtil.removeZeroLeadInt(ageSpouseStr);
            calc.setField(FieldId.SP_AGE, ageSpouseStr);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this screen contributes no menu entries.
        return true;
    }
}
