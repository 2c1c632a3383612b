/*
 * Yes/no editor for one boolean CalcService field, chosen by the Serializable binding extra.
 * onCreate sets the question text and preselects a radio button from the stored value; on Ice
 * Cream Sandwich or later it also sets a switch and makes the switch drive the radio buttons.
 * onPause saves the yes button's checked state back to the field unless the discard button set
 * isBack.
 */
package com.intuit.mobile.taxcaster.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.filter.ValueParser;
import com.intuit.mobile.taxcaster.util.Log;

public class BooleanActivity extends BaseActivity {
    private static final String TAG = "BooleanActivity";

    private FieldId binding;
	private TextView textViewTitle, textViewDescription;
	private ValueParser parser;

    /**
     * Suppresses the API-level lint warning for Switch; every Switch use below is guarded by an
     * SDK_INT check against ICE_CREAM_SANDWICH.
     */
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        if (CalcService.SHOW_LOGS)
        	Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yesno);
        setHeaderTitle("Select Yes or No");

        Intent intent = getIntent();
    	binding = (FieldId)intent.getSerializableExtra("binding");

        // Runs after setContentView so that the text views exist; it also sets their font and
        // colours.
        updateTextViews();
    	
        String label = intent.getStringExtra("label");    	

	    LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    View customActionBar_done_discard = inflater.inflate(R.layout.actionbar_custom_view_done_discard, null);
	    customActionBar_done_discard.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	          finish();
	        }
	    });
	    
	    customActionBar_done_discard.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	          // Set before finish so that onPause leaves the stored value untouched.
	          isBack = true;
	          finish();
	        }
	    });
		 	    
	    ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customActionBar_done_discard, 
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        
        TextView textLabel = findViewById(R.id.textDescription);
        // The label extra fills the question; an empty label is replaced below for three known
        // bindings.
        if (textLabel != null) {
            textLabel.setText(label);
        }
        
        TextView helpText = findViewById(R.id.helpText);
        helpText.setText(intent.getStringExtra("helpText"));

        // The comparison uses the enum constant's name, so renaming those FieldId constants would
        // drop these default questions.
        if (binding.name().equals("TP_RETIREMENT_PLAN_ELIGIBLE") && label.length() < 1) {
        	textLabel.setText("Are you eligible to be in a retirement plan at work?");
        }
        if (binding.name().equals("SP_RETIREMENT_PLAN_ELIGIBLE")&& label.length() < 1) {
        	textLabel.setText("Is your spouse eligible to be in a retirement plan at work?");
        }
        if (binding.name().equals("CLAIMED_AS_DEPENDENT")&& label.length() < 1) {
        	textLabel.setText("Will somebody claim you as a dependent?");
        }
        final RadioButton yesOption = findViewById(R.id.yesOption);
        final RadioButton noOption = findViewById(R.id.noOption);
        // The current value is read from the same field the binding names, which onPause later
        // writes.
        String value = CalcService.Instance().getField(binding);
        // Boolean.parseBoolean is true only for "true" in any letter case; values such as "yes",
        // "1" or null all read as no.
        boolean isYes = Boolean.parseBoolean(value);
        if (isYes) {
	        yesOption.setChecked(true);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		        Switch icsSwitch = findViewById(R.id.booleanEditSwitch);
		        icsSwitch.setChecked(true);
	        }
        }
        else {
	        noOption.setChecked(true);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		        Switch icsSwitch = findViewById(R.id.booleanEditSwitch);
		        icsSwitch.setChecked(false);
	        }
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        Switch icsSwitch = findViewById(R.id.booleanEditSwitch);
	        // Only the switch updates the radio buttons; tapping a radio button does not move the
	        // switch. onPause reads the yes button, so the radio buttons hold the saved answer.
	        icsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
				        yesOption.setChecked(true);						
					}
					else {
				        noOption.setChecked(true);					
					}
					
				}});
        }
        // The page view is reported to both Flurry and DataCapture under the name BooleanEdit.
        FlurryUtil.sendFlurryViewEvent("BooleanEdit");
        DataCapture.trackPageView("BooleanEdit");        
   
    }

    private void updateTextViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(),"AvenirLTPro-Light.ttf");
        textViewTitle = findViewById(R.id.textDescription);
        textViewTitle.setTypeface(tf);
        textViewTitle.setTextColor(Color.BLACK);
        textViewDescription = findViewById(R.id.helpText);
        textViewDescription.setTypeface(tf);
        textViewDescription.setTextColor(getResources().getColor(R.color.taxcasterLightGrayColor2));
    }
    
	@Override
	public void onPause() {		
		super.onPause();
		
		if (!isBack) {	
	        final RadioButton yesOption = findViewById(R.id.yesOption);        
	        boolean checked = yesOption.isChecked();
	        // Boolean.toString writes "true" or "false", the same form parseBoolean reads back in
	        // onCreate.
	        CalcService.Instance().setField(binding, Boolean.toString(checked));
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this screen contributes no menu entries.
        return true;
    }

}
