/*
 * Collects a 0 to 10 rating, a primary-use reason, write-in comments and an optional email
 * address, then reports them as a "SurveySubmit" analytics event and stores a survey count and the
 * rating in the calc service. onCreate calls the overridden setContentView, which finds the form
 * views and builds the rating buttons, spinner and email toggles, before the action bar and header
 * text are set up. The chosen rating lives in currentRating, which the rating buttons and both
 * submit handlers share. primarilyUseList backs the spinner and is edited in place by the
 * selection listener and saveOther. On destroy, a survey count still at zero becomes -1.
 */
package com.intuit.mobile.taxcaster.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.application.TCApplicationContext;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.util.TCConstants;
import com.intuit.mobile.taxcaster.view.ExpandableEditText;

import java.util.ArrayList;
import java.util.Arrays;

public class SurveyActivity extends BaseActivity {

    /**
     * Holds the tag of the pressed rating button, 0 to 10. It stays -1 until a button is pressed,
     * and -1 is then the value the submit handlers report and store.
     */
    private int currentRating = -1;
    private EditText email = null;
    private RadioButton yesEmail = null;
    private RadioButton noEmail = null;
    private ExpandableEditText reasonEditText = null;
    private Spinner spinner = null;
    private TextView textViewHeader;
	private TextView textViewListItem1;
	private TextView textViewListItem2;
	private TextView textViewListItem3;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overridden setContentView below finds and wires the form views, so it must run
        // before updateTextViews and before any handler reads email, spinner or otherBox.
        setContentView(R.layout.survey);
        //set title
        getSupportActionBar().setTitle(R.string.surveyActivity); 
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateTextViews();
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with the action bar's themed context so the done and discard controls match the
        // bar's styling.
        View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_discard, null);
        
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                String comments = reasonEditText.getText().toString();
                String reason = (String)spinner.getSelectedItem();
                // The last spinner entry is the write-in slot; when it is selected, the reason
                // comes from the otherBox text instead of the entry label.
                if(spinner.getSelectedItemPosition() == spinner.getCount() -1)
                		reason = otherBox.getText().toString();
                String emailAddress = email.getText().toString();

              TCBeaconEvent event = new TCBeaconEvent("SurveySubmit");
              event.addProperty("NetPromoterScore", String.valueOf(currentRating));
              event.addProperty("WriteInComments", comments);
              event.addProperty("reason", reason);
              event.addProperty("email", emailAddress);
              event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
              FlurryUtil.sendFlurryActionEvent("SurveySubmit");
              DataCapture.trackEvent(event.getName(), event.getProperties());
                
                // Setting SURVEY_COUNT to 1 marks the survey as answered, so onDestroy leaves the
                // count as it is.
                CalcService.Instance().setField(ICalcService.FieldId.SURVEY_COUNT, "1");
                CalcService.Instance().setField(ICalcService.FieldId.NPS, String.valueOf(currentRating));
            	SurveyActivity.this.finish();
           }
        });
        
        customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             	// Sets the inherited isBack flag before finishing; discarding sends no event and
             	// writes no calc fields, so onDestroy still finds the count as it was.
             	SurveyActivity.this.isBack = true;
                 SurveyActivity.this.finish();
               }
         });
		final ActionBar actionBar = getSupportActionBar();
		// The mask limits the change to the custom, title and home flags: custom view on, title
		// and home off, so the done/discard bar takes the place of the standard title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

	/**
	 * Applies the light font asset to the header and the three list-item text views; the font is
	 * read from assets again on each call.
	 */
	private void updateTextViews() {
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "AvenirLTPro-Light.ttf");
		textViewHeader = findViewById(R.id.headerText);
		textViewHeader.setTypeface(tf);
		textViewListItem1 = findViewById(R.id.textViewListItem1);
		textViewListItem1.setTypeface(tf);
		textViewListItem2 = findViewById(R.id.textViewListItem2);
		textViewListItem2.setTypeface(tf);
		textViewListItem3 = findViewById(R.id.textViewListItem3);
		textViewListItem3.setTypeface(tf);
	}

    @Override
    public void setContentView(int layoutResID) {
    	super.setContentView(layoutResID);
    	Typeface tf = Typeface.createFromAsset(this.getAssets(), "AvenirLTPro-Light.ttf" );
    	email = findViewById(R.id.emailBox);
    	email.setTypeface(tf);
    	yesEmail = findViewById(R.id.yesEmail);
    	yesEmail.setTypeface(tf);
    	noEmail = findViewById(R.id.noEmail);
    	noEmail.setTypeface(tf);
    	reasonEditText = findViewById(R.id.reasonEditText);
    	reasonEditText.setTypeface(tf);
    	yesEmail.setOnClickListener(emailOptionOnClickListener);
    	noEmail.setOnClickListener(emailOptionOnClickListener);
    	otherBox = findViewById(R.id.otherBox);
    	otherBox.setTypeface(tf);
    	// rating buttons 0 to 10
    	final LinearLayout group = findViewById(R.id.ratingButtonLayout);    
    	// Creates eleven buttons tagged with the Integer values 0 through 10; each tag is both the
    	// rating value and the key findViewWithTag uses to find the previous choice.
    	for(int i=0; i< 11; i++)
    	{
    		final Button b = new Button(this);
    		b.setLayoutParams(new LinearLayout.LayoutParams(45,52,1));
    		b.setPadding(-3, 0, -3, 0);
    		b.setTag(i);
    		b.setText(String.valueOf(i));
    		b.setMaxLines(1);
    		b.setBackgroundResource(R.drawable.survey_btn);
    	    b.setTextColor(Color.WHITE);
    		b.setOnClickListener(new OnClickListener() {
    		
				@Override
				public void onClick(View v) {
					
					// Finds the previously chosen button by its tag; while currentRating is -1 no
					// button matches, so nothing is reset. For example, pressing 7 after 3
					// restores button 3's normal look and then highlights 7.
					Button currentButton = (Button) group.findViewWithTag(currentRating);
					if(currentButton != null) {
						currentButton.setBackgroundResource(R.drawable.survey_btn);
						currentButton.setTextColor(Color.WHITE);
					}
					currentRating= (Integer)b.getTag();
					b.setBackgroundResource(R.drawable.survey_press);
					b.setTextColor(Color.parseColor("#007AC9"));
				}
			});
    		group.addView(b);
    	}
    	
		   
		    
    	final Button saveButton = findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes first, then reads the form and sends the same event and calc fields as
				// the action-bar done control; finish() only asks for the activity to close, so
				// the views can still be read within this handler.
				SurveyActivity.this.finish();
                String comments = reasonEditText.getText().toString();
                String reason = (String)spinner.getSelectedItem();
                if(spinner.getSelectedItemPosition() == spinner.getCount() -1)
                		reason = otherBox.getText().toString();
                String emailAddress = email.getText().toString();

               TCBeaconEvent event = new TCBeaconEvent("SurveySubmit");
               event.addProperty("NetPromoterScore", String.valueOf(currentRating));
               event.addProperty("WriteInComments", comments);
               event.addProperty("reason", reason);
               event.addProperty("email", emailAddress);
               event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
               FlurryUtil.sendFlurryActionEvent("SurveySubmit");
               DataCapture.trackEvent(event.getName(), event.getProperties());
                 
                 CalcService.Instance().setField(ICalcService.FieldId.SURVEY_COUNT, "1");
                 CalcService.Instance().setField(ICalcService.FieldId.NPS, String.valueOf(currentRating));
			}
		});
		
		// The comment box expands while it has focus and collapses when focus leaves it.
		reasonEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				reasonEditText.animateIn();
				}
			else {
			reasonEditText.animateOut();
			}
			}
		});
		//add spinner
		spinner = findViewById(R.id.primaryUseSpinner);
		String [] primarilyUseArray = getResources().getStringArray(R.array.primarilyUseArray);
		primarilyUseList = new ArrayList<String>();
		primarilyUseList.addAll(Arrays.asList(primarilyUseArray));
		TextView spinnerText = new TextView(this);
		// A local adapter that inflates a new my_spinner_textview row for both the closed spinner
		// and the drop-down list and styles each label; convertView is never reused.
		class MySpinnerAdapter extends ArrayAdapter<String> 	{ 
			public MySpinnerAdapter(Context context, int resource, ArrayList<String> items) {
				super(context, resource, items);
				res = resource;
				spinnerItems = items;
			} 
			
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent);
			}


			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getCustomView(position, convertView, parent);
			}
			
			private View getCustomView(int position, View convertView, ViewGroup parent) {
				// The font is loaded from assets again each time a row is built and is kept in the
				// tf field.
				tf = Typeface.createFromAsset(SurveyActivity.this.getAssets(), "AvenirLTPro-Light.ttf" );
				LayoutInflater inflater=getLayoutInflater();
				View row=inflater.inflate(R.layout.my_spinner_textview, parent, false);
				TextView label= row.findViewById(R.id.spinnerText);
				label.setTypeface(tf);
				
				label.setTextColor(Color.parseColor("#4d5052"));
				label.setText(spinnerItems.get(position));
				return row;
			}
			Typeface tf;
			int res;
			ArrayList <String> spinnerItems;
		}
	    adapter = new MySpinnerAdapter(this, R.layout.my_spinner_textview, primarilyUseList);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    spinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the spinner while the write-in box is open first saves its text into
				// the last list entry.
				if(otherBox.getVisibility() == View.VISIBLE) {
					saveOther();

				}
				return false;
			}
		});
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
	            	EditText otherBox = findViewById(R.id.otherBox);
	            	int count = primarilyUseList.size();
	            	// When the list still has more than five entries and an item other than the
	            	// first is picked, entry 0 is removed once and the selection moves back by one
	            	// so the same item stays selected. For example, with six entries, picking 2
	            	// removes entry 0 and selects index 1; later picks see five entries and skip
	            	// this step.
	            	if(count > 5 && pos > 0) {
	            		primarilyUseList.remove(0);
	            		adapter.notifyDataSetChanged();
						spinner.setSelection(pos - 1);
	            	}
					// Compares against the count taken before any removal, so the write-in box
					// opens when the last entry of the list as shown is picked; any other pick
					// hides the box.
					if(pos == count -1 )
	            	{
	            		otherBox.setVisibility(View.VISIBLE);
	            		otherBox.requestFocus();
	            		// Leaving the write-in box saves its text; each time the last entry is
	            		// selected, a new listener replaces the old one.
	            		otherBox.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if(!hasFocus) {
									saveOther();

								}
								
							}
						});
	            		
	            	}
	            	else
	            		otherBox.setVisibility(View.GONE);
	            	
	            }

	        @Override
			public void onNothingSelected(AdapterView<?> parent) {
	        }
	        
	    });
	
    }
    
    /**
     * Writes the otherBox text into the last list slot, so the spinner then shows the typed text
     * as its final entry. It then fades out and hides the box and refreshes the adapter. It relies
     * on primarilyUseList and adapter set up in setContentView and on the list not being empty. An
     * empty box writes an empty string into that slot.
     */
    private void saveOther() {
		int count = primarilyUseList.size();
		
		String other =otherBox.getText().toString();
		if(other.length() == 0) {
		}
		primarilyUseList.set(count -1, otherBox.getText().toString());
		otherBox.startAnimation(AnimationUtils.loadAnimation(this,	R.anim.fadeout));
		otherBox.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	private ArrayAdapter<String>adapter;
	private EditText otherBox;
	private ArrayList<String> primarilyUseList;
	/**
	 * Shared by both email radio buttons: only a checked yes shows and focuses the email field and
	 * hides both choices, while choosing no leaves the form unchanged.
	 */
	OnClickListener emailOptionOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
	    	if(yesEmail.isChecked()) {
		    	email.bringToFront();
		    	email.setVisibility(View.VISIBLE);
		    	email.startAnimation(AnimationUtils.loadAnimation(SurveyActivity.this,	R.anim.fadein));
		    	email.requestFocus();
		    	noEmail.setVisibility(View.GONE);
		    	yesEmail.setVisibility(View.GONE);
	    	}
	
		}

	};
	
	@Override
	protected void onDestroy() {
		// If no submit has set the count, its 0 is replaced with -1; a count of 1 written by a
		// submit stays as it is.
		if (CalcService.Instance().getLongField(ICalcService.FieldId.SURVEY_COUNT) == 0)
			CalcService.Instance().setField(ICalcService.FieldId.SURVEY_COUNT, "-1");
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		// Returns true without adding any items, so the options menu is shown with nothing in it.
		return true;
	}


}
