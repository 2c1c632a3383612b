/*
 * Base screen for the app's activities: it wires the shared header, refund meter, alerts, option
 * menu and dialogs, and keeps them in step with the calculation service singleton. onCreate and
 * onResume register the activity as that service's listener. The service then calls back into
 * NotifyValueChanged and NotifyFailure, which refresh the refund label, product recommendation and
 * error notices. Overriding setContentView binds the common buttons each time a subclass sets a
 * layout. Menu actions and dialogs send analytics events. Static fields such as the help tag and
 * the final-result flag are shared by every subclass instance.
 */
package com.intuit.mobile.taxcaster.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.application.TCApplicationContext;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.calc.INotifyActivity;
import com.intuit.mobile.taxcaster.facebook.FacebookActivity;
import com.intuit.mobile.taxcaster.util.Configuration;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.TCConstants;
import com.intuit.mobile.taxcaster.util.TCGeneralUtil;
import com.intuit.mobile.taxcaster.util.TCNetworkUtil;
import com.intuit.mobile.taxcaster.view.RefundLabel;
import com.intuit.mobile.taxcaster.view.RefundMeter;

import java.security.SecureRandom;

@SuppressLint("NewApi")
public abstract class BaseActivity extends BaseLanguageChangeSupportActivity implements INotifyActivity{
    private static final String  TAG = "BaseActivity";
    /**
     * Request code passed by StartDetailsActivity; onActivityResult checks for it before
     * considering the rating prompt.
     */
    static final int DETAIL_REQUEST = 101;
    private static final String APP_ID = "YOUR_DATACAPTURE_APP_ID";
    public static final boolean isAmazonAppStore = false;
    
    /**
     * Set to true only by the back button just before finish(), so subclasses can tell a back exit
     * from other exits.
     */
    protected boolean isBack = false;
    public static boolean hasClickedFinalResult = false;

    /**
     * Prefix that setHelpTag puts on a help tag to make a URI into the app's bundled assets.
     */
    private static final String LOCALFILE = "file:///android_asset/";
    private static String DEFAULTHELPTAG = "help_main";
    /**
     * Static, so the last tag set by any screen is what getHelpTag returns everywhere.
     */
    private static String HELPTAG = "";
 
    /**
     * Last recommendation shown. UpdateProductRecomendation only touches the views when the
     * service returns something different, so the first refresh happens only once a known edition
     * comes back.
     */
    private ICalcService.ProductRecomendation myLastRecommendation = ICalcService.ProductRecomendation.UnknownEdition;

	/**
	 * Loads both fonts from assets and applies them to the network error heading and description,
	 * if the current layout has those views. Called whenever the error alert is shown or hidden.
	 */
	private void updateTextViewForNetworkErrorHeading() {
		Typeface typefaceLight = Typeface.createFromAsset(getAssets(),
				"AvenirLTPro-Light.ttf");
		Typeface typefaceBold = Typeface.createFromAsset(getAssets(),
				"AvenirLTPro-Medium.ttf");
		textViewNetworkErrorHeading = findViewById(R.id.errorAlertText);
		if (textViewNetworkErrorHeading != null) {
			textViewNetworkErrorHeading.setTypeface(typefaceBold);
		}
		textViewNetworkErrorDescription = findViewById(R.id.errorAlertDescription);
		if (textViewNetworkErrorDescription != null) {
			textViewNetworkErrorDescription.setTypeface(typefaceLight);
		}

	}

	/**
	 * Applies the light font to the unsupported-scenario text, if present. Called only when that
	 * notice becomes visible.
	 */
	private void updateTextViewForUnsupportedPrompt() {
		Typeface typefaceLight = Typeface.createFromAsset(getAssets(),
				"AvenirLTPro-Light.ttf");
		textViewUnsupportedPrompt = findViewById(R.id.unsupportedText);
		if (textViewUnsupportedPrompt != null) {
			textViewUnsupportedPrompt.setTypeface(typefaceLight);
		}

	}

	/**
	 * Applies the light font to the server-unreachable text, if present. Called only when that
	 * notice becomes visible.
	 */
	private void updateTextViewForServerUnreachable() {
		Typeface typefaceLight = Typeface.createFromAsset(getAssets(),
				"AvenirLTPro-Light.ttf");
		textViewServerUnreachable = findViewById(R.id.unreachableText);
		if (textViewServerUnreachable != null) {
			textViewServerUnreachable.setTypeface(typefaceLight);
		}

	}

	/**
	 * Cached by the updateTextView methods after each lookup, and re-looked-up on every call, so
	 * they follow the current layout.
	 */
	private TextView textViewNetworkErrorHeading;
	private TextView textViewNetworkErrorDescription;
	private TextView textViewUnsupportedPrompt;
	private TextView textViewServerUnreachable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this activity the receiver of service callbacks. The recommendation and scenario
        // refreshes that follow depend on views from a layout set during super.onCreate or by
        // subclasses.
        CalcService.Instance().setNotifyActivity(this);
        UpdateProductRecomendation();
        UpdateSupportedScenario();
        
        String deviceId = TCGeneralUtil.getDeviceID(BaseActivity.this.getApplicationContext());
		activateDataCaptureAPI(deviceId);
    }
    
    /**
     * Initialization must come before the device id, app id and enable calls. It runs on every
     * onCreate, using the application context so it is not tied to this activity.
     */
    private void activateDataCaptureAPI(String deviceId){
    	DataCapture.initialize(this.getApplicationContext());
    	DataCapture.setDeviceID(deviceId);
    	DataCapture.setAppID(APP_ID);
    	DataCapture.enableTracking();
    }

    @Override
    public void onPause() {
        // Saves the local tax data before the activity loses focus, so edits survive if the
        // process is killed while paused.
        CalcService.Instance().CommitLocalTaxData(this);
        super.onPause();
     }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers because another screen may have taken the listener slot while this one was
        // in the background.
        CalcService.Instance().setNotifyActivity(this);
        String strBalDue = CalcService.Instance().getField(ICalcService.FieldId.BALANCE_DUE);
        // Redraws the current balance without animation, since it is a restore rather than a
        // change.
        NotifyRefundChanged(strBalDue, false);
        ShowErrorNotice();
        UpdateProductRecomendation();
        UpdateSupportedScenario();
        findViewById(R.id.headerPane).setVisibility(View.GONE);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in Action Bar clicked; close this screen
        	super.finish();
            break;
        case R.id.actionbar_help:
        	StartInfoActivity ();
            break;
        case R.id.actionbar_feedback:
   		 	Intent intent = new Intent(Intent.ACTION_SEND);
   		 	// Id is "TC-", six random letters or digits and a dash, then the encoded user profile.
   		 	// The same string goes into the mail body and the analytics event, so both carry one
   		 	// id.
   		 	String feedbackId = "TC-" + getRandomUsersCodeString() + CalcService.Instance().encodeUserProfile();
   		 	intent.setType("text/html");
   		 	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@taxapp.example" });
   		 	intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on TaxCaster (Google Play)");
   		 	intent.putExtra(Intent.EXTRA_TEXT, "\n(Provide your feedback here)\n\nTaxCaster Version: " + Configuration.getAppVersionName(this) + " OS: " + Build.VERSION.RELEASE + " Device: " + Build.MODEL + " Feedback ID: " + feedbackId);
   		 	// The chooser lets the user pick a mail app. The activity stays in place, and the
   		 	// beacon is sent right after the chooser launches.
   		 	startActivity(Intent.createChooser(intent, "Email:"));
   		 	//beaconing
   		 	TCBeaconEvent beaconEvent = new TCBeaconEvent("SendFeedback");
   		 	beaconEvent.addProperty("FeedbackId", feedbackId);
   		 	beaconEvent.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
   		 	FlurryUtil.sendFlurryActionEvent(beaconEvent.getName());
   		 	DataCapture.trackEvent(beaconEvent.getName(), beaconEvent.getProperties());
            break; 
        case R.id.actionbar_recommend:
         	showShareWithFriendsContextMenu();
          break;
        case R.id.actionbar_legal:
        	Intent legal = new Intent(this,LegalDisclosureActivity.class);
    		startActivity(legal);
            break;  
        case R.id.actionbar_clear:
            new AlertDialog.Builder(this)
            .setMessage("Are you sure you want to clear all your tax data?")
            .setPositiveButton("Clear " + CalcService.Instance().getTaxYear() + " Data",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (CalcService.SHOW_LOGS) Log.d(TAG, "clear data");
                            CalcService.Instance().ClearAllData(BaseActivity.this);
                            TCBeaconEvent beaconEvent = new TCBeaconEvent("ClearData");
                            beaconEvent.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
                            FlurryUtil.sendFlurryActionEvent(beaconEvent.getName());
                            DataCapture.trackEvent(beaconEvent.getName(), beaconEvent.getProperties());
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
        					startActivity(i);
                        }
                    })
           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
               // Cancel changes no data; it only records the cancel event.
               public void onClick(DialogInterface dialog, int id) {
            	   if (CalcService.SHOW_LOGS) Log.d(TAG, "cancel clear data");
            	   TCBeaconEvent beaconEvent = new TCBeaconEvent("ClearDataCancel");
                   beaconEvent.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
                   FlurryUtil.sendFlurryActionEvent(beaconEvent.getName());
                   DataCapture.trackEvent(beaconEvent.getName(), beaconEvent.getProperties());
               }
           })         
           .show();
            break;          
        default:
            return super.onOptionsItemSelected(item);
        }
    	// Every handled item returns true; unmatched ids fall through to the superclass.
    	return true;
    }
    
    /**
     * Builds six characters from secure random bytes plus a trailing dash. Each byte b lies in
     * -128..127, so 10000 - b is always positive and the modulo gives an index from 0 to 35.
     * Example: b = 5 gives 9995 % 36 = 23, which is 'X'.
     */
    private String getRandomUsersCodeString()
    {
    	String validRandomChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    	String retVal = "";
    	
    	byte[] randomString = new SecureRandom().generateSeed(6);
    	
    	for (byte randomChar:randomString)
    	{
    		int pos = (10000 - randomChar) % validRandomChars.length();
    		retVal += validRandomChars.substring(pos, pos+1);
    	}
    	
    	retVal += "-";
    	
    	return retVal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated action menu visible.
        inflater.inflate(R.menu.action_menu, menu);
        return true;
    }

    /**
     * Resolves the string resource and delegates, so both overloads share one path.
     */
    protected void setHeaderTitle(int titleRes)
    {
    	setHeaderTitle(getResources().getString(titleRes));
    }
    
    protected void setHeaderTitle(String title)
    {
        Typeface typefaceLight = Typeface.createFromAsset(getAssets(),"AvenirLTPro-Light.ttf");
        TextView headerText = findViewById(R.id.headerText);
        // The header text wraps its title, with a left margin of 50; a layout without headerText
        // only sets the action bar title.
        if (headerText != null)
        {
            headerText.setTypeface(typefaceLight);
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(50, 10, 0, 10);
            headerText.setLayoutParams(layoutParams);
            headerText.setText(title);
        }
      // also show the title in the action bar
        getSupportActionBar().setTitle(title);
    }

    /**
     * A null tag falls back to the default help page. The result is stored in a static field
     * shared by all screens.
     */
    protected void setHelpTag(String helptag)
    {
        String help;
        if (helptag != null)
            help = LOCALFILE + helptag;
        else
            help = LOCALFILE + DEFAULTHELPTAG;

        HELPTAG = help;
    }
    
    protected String getHelpTag()
    {
    	return HELPTAG;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindCommonUi();
    }

    protected void StartInfoActivity()
    {
        Intent info = new Intent(this, InfoActivity.class);
        startActivity(info);
    }

    protected void StartRecomendActivity()
    {
        Intent info = new Intent(this, RecomendActivity.class);
        startActivity(info);
    }

    /**
     * Each lookup is null-checked, so a layout may include any subset of these views. Details,
     * meter and done/back navigation all go through the same activity.
     */
    protected void bindCommonUi() {
        View details = findViewById(R.id.meterLayout);
        if (details != null) {
            details.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Details open only when calculations are running and the scenario is
                	// supported; otherwise the tap does nothing.
                	if(!CalcService.Instance().AreCalcSuspended() && CalcService.Instance().isSupportedScenario()){
	                	StartDetailsActivity();
                	}
                }
            });
        }
        
        // The details button reuses the variable and applies the same guard as the meter tap.
        details = findViewById(R.id.detailsButton);
        if (details != null) {
        	details.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	if(!CalcService.Instance().AreCalcSuspended() && CalcService.Instance().isSupportedScenario()){
                		StartDetailsActivity();
                	}
                }
            });
        }

        // Both the small recommendation button and the arrow open the recommendation screen.
        Button recommendationSmall = findViewById(R.id.recommendation_small_button);
        if(recommendationSmall != null)
        {
        	recommendationSmall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	 StartRecomendActivity();
                }
            });
        }

        ImageView navArrow = findViewById(R.id.arrow);
        if(navArrow != null)
        {
            navArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                     StartRecomendActivity();
                }
            });
        }

        Button retryButton = findViewById(R.id.errorAlertButton);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // hide alert first and then call resume calcs
                    HideErrorNotice();
                    CalcService.Instance().ResumeCalcs();
                }
            });
        }
  
        View done = findViewById(R.id.doneButton);
        if (done != null) {
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	BaseActivity.this.finish();
                }
            });
        }

        View back = findViewById(R.id.backButton);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isBack = true;
                    BaseActivity.this.finish();
                }
            });
        }

        // Shows or hides the error alert to match the service's current suspended state as soon as
        // the layout is bound.
        ShowErrorNotice();
    }

    /**
     * Reapplies the alert fonts and then hides it, leaving its space in the layout.
     */
    private void HideErrorNotice()
    {
        View errorAlert = findViewById(R.id.errorAlert);
        if (errorAlert != null) {
            updateTextViewForNetworkErrorHeading();
            errorAlert.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The alert is visible only while the service reports suspended calculations. INVISIBLE rather
     * than GONE keeps the layout from shifting.
     */
    private void ShowErrorNotice()
    {
        View errorAlert = findViewById(R.id.errorAlert);
        if (errorAlert != null) {
            boolean areCalcsSuspended = CalcService.Instance().AreCalcSuspended();
            Log.i("TaxCaster", "TaxCasterNetworkInfo areCalcsSuspended: " + areCalcsSuspended);
            if (CalcService.Instance().AreCalcSuspended()) {
                errorAlert.setVisibility(View.VISIBLE);
                updateTextViewForNetworkErrorHeading();
            } else {
                errorAlert.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * False when there is no active network or it is not connected.
     */
    public boolean isOnline() {
    	ConnectivityManager cm =
    	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	return (netInfo != null && netInfo.isConnected());
    	}

    /**
     * Shows the unsupported notice whenever the service reports an unsupported scenario. The
     * details taps stay blocked in the same case.
     */
    public void UpdateSupportedScenario() {
        View supportedNotice = findViewById(R.id.unsupportedAlert);
        if (supportedNotice != null) {
            if (CalcService.Instance().isSupportedScenario()) {
            	supportedNotice.setVisibility(View.INVISIBLE);
            } else {
            	supportedNotice.setVisibility(View.VISIBLE);
                updateTextViewForUnsupportedPrompt();
            }
       }
    }

    public void ShowErrorUnreachableNotice(Boolean check) {
        View errorAlert = findViewById(R.id.unreachableAlert);
        if (errorAlert != null) {
        	int reachability = TCNetworkUtil.NETWORK_STATUS_UNREACHABLE;
        	if (check)
        		reachability = TCNetworkUtil.internetReachability(getApplicationContext());
        	if (CalcService.SHOW_LOGS) Log.d(TAG, "*** reachbility = " + reachability);
        	// Any result other than OK shows the notice. When check is false, reachability stays
        	// unreachable, so the notice is always shown without probing the network.
        	if (reachability != TCNetworkUtil.NETWORK_STATUS_OK) {          	
            	errorAlert.setVisibility(View.VISIBLE);
                updateTextViewForServerUnreachable();
	        } else {
	        	errorAlert.setVisibility(View.INVISIBLE);
	        }
        }
    }

    /**
     * Called by the service. Failures without the non-200 marker fall back to the
     * suspended-calculation alert.
     */
    public void NotifyFailure(String failure) {
    	if (CalcService.SHOW_LOGS) Log.d(TAG, "NotifyFailure: " + failure);
    	// a non-200 response shows the unreachable notice
    	if (failure.contains("Non 200 response: ")) {
    		if (CalcService.SHOW_LOGS) Log.d(TAG, "--- unreachable!!! --");
    		ShowErrorUnreachableNotice(true);
    	} else {
    		ShowErrorNotice();
    	}
    }

    // updates the refund label, its title and the refund meter
    private void NotifyRefundChanged(String value, Boolean animate) {
        RefundLabel refundLabel = findViewById(R.id.refundLabel);
        TextView textView = findViewById(R.id.textViewTitle);
        if (refundLabel != null) {
            // A balance containing "-" is treated as a refund and shown in green with the refund
            // title.
            if (value.contains("-")) {
                if (value != null) {
                    refundLabel.setBalDue(value, animate);
                }
                refundLabel.setTextColor(getResources().getColor(R.color.taxcasterRefundLabelGreenColor));
                if(textView != null){
                	textView.setText(R.string.defAmountRefund);
                }
            } else if(value.equals("0.00")) {
            	if (value != null) {
                    refundLabel.setBalDue(value, animate);
                }
            	refundLabel.setTextColor(getResources().getColor(R.color.taxcasterBlackColor));
            	if(textView != null){
                	textView.setText(R.string.defAmountRefund);
                }
            } else {
            	// an owed amount is shown as a negative rounded value
            	if (value != null && !value.isEmpty()) {
                	// Example: "1234.56" rounds to 1235 and is shown as "-1235" in red. The meter
                	// below still gets the raw string.
                	double balDue = Double.parseDouble(value);
                	refundLabel.setBalDue(String.valueOf(-Math.round(balDue)), animate);
                } 
            	refundLabel.setTextColor(getResources().getColor(R.color.taxcasterRefundLabelRedColor));
            	if(textView != null){
                	textView.setText(R.string.defAmountOwe);
                }
            }
        }

        RefundMeter meter = findViewById(R.id.refundMeter);
        if (meter != null) {
            meter.setBalDue(value, animate);
        }
    }

    /**
     * Only balance changes matter here. They animate the refund and refresh the recommendation and
     * the supported notice, because both depend on the new figures.
     */
    public void NotifyValueChanged(FieldId fieldId, String value) {
    	if (fieldId == FieldId.BALANCE_DUE) {
            NotifyRefundChanged(value, true);
            UpdateProductRecomendation();
            UpdateSupportedScenario();
        }
    }

   /**
    * Diagonal in inches from pixel size and dpi. Example: 1080 px at 432 dpi is 2.5 in, and 1920
    * px at 384 dpi is 5 in, so sqrt(6.25 + 25) ≈ 5.59.
    */
   protected double getScreenSize()
   {
        DisplayMetrics dm = new DisplayMetrics();
   		double xInches;
   		double yInches;
   		double screenInches;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        xInches = Math.pow(dm.widthPixels/dm.xdpi, 2);
        yInches = Math.pow(dm.heightPixels/dm.ydpi, 2);
        screenInches = Math.sqrt(xInches + yInches);
     
        return screenInches;
   }

    public void UpdateProductRecomendation() {
        TextView text = findViewById(R.id.recomendText);
        Button recommendationLogo = findViewById(R.id.recommendation_small_button);
        // Skips the service call when the layout has neither the text nor the logo.
        if (text != null || recommendationLogo != null) {
        	ICalcService.ProductRecomendation current;
            // The screen size goes to the service along with the tax data when choosing an
            // edition.
            current = CalcService.Instance().getProductRecomendation(getScreenSize());
            if (current != myLastRecommendation) {
                myLastRecommendation = current;
                String recommendationText;
                int logoResID = 0;
                switch(myLastRecommendation) {
                    case DeluxeEdition:
                        recommendationText = getResources().getString(R.string.recommendDeluxe);
                        logoResID = R.drawable.tc_we_recommend_deluxe;
                        break;
                    case PremierEdition:
                        recommendationText = getResources().getString(R.string.recommendPremier);
                        logoResID = R.drawable.tc_we_recommend_premier;

                        break;
                    case HomeAndBusinessEdition:
                        recommendationText = getResources().getString(R.string.recommendHomeAndBiz);
                        logoResID = R.drawable.tc_we_recommend_business;
                        break;
                    // Any other value, including the unknown edition, maps to the free edition.
                    default:
                        recommendationText = getResources().getString(R.string.recommendFree);
                        logoResID = R.drawable.tc_we_recommend_free;
                        break;
                }

                if(recommendationLogo != null && logoResID > 0)
                {
                    // The logo is replaced only when the button exists in this layout.
                    recommendationLogo.setBackgroundDrawable(getResources().getDrawable(logoResID));
                }
          }
       }
    }

    protected void StartDetailsActivity()
    {
        Intent details = new Intent(this, DetailsActivity.class);
        // the summary asks for the survey only after the user has opened it from here
        hasClickedFinalResult = true;
        startActivityForResult(details, DETAIL_REQUEST);
    }

    /**
     * Prompts only when the stored rate-it count is 0, meaning the user has not yet answered, and
     * the NPS field is above 7 (8 or more).
     */
    private boolean showRateIt() {
    	return (CalcService.Instance().getLongField(FieldId.RATEIT_COUNT) == 0 &&
    			CalcService.Instance().getLongField(FieldId.NPS) > 7);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Returning from any other request never triggers the prompt.
    	if (requestCode == BaseActivity.DETAIL_REQUEST) {
    		if (showRateIt()) {
    			//show rateIt popup.
    			showRatingPopup();
    		}
    	}
    }
    
    private void showRatingPopup() {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setTitle("Rate TaxCaster");
    	dialog.setMessage("If you enjoy using TaxCaster, please take a moment to rate it. Thanks for your support!");
    	dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			//beaconing
    			FlurryUtil.sendFlurryActionEvent("RateItSubmit");
    			DataCapture.trackEvent("RateItSubmit");
    			// Opens the platform store page through a market: URI.
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.intuit.mobile.taxcaster")));
    			// mark the rating prompt as answered
    			CalcService.Instance().setField(FieldId.RATEIT_COUNT, "1");
    		}
    	});
    	dialog.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			//beaconing
    			FlurryUtil.sendFlurryActionEvent("RateItCancel");
    			DataCapture.trackEvent("RateItCancel");
    			// mark the rating prompt as declined
    			CalcService.Instance().setField(FieldId.RATEIT_COUNT, "-1");
    		}
    	});
		// Cancelling leaves the count at 0, so the prompt can appear again after the next return
		// from details.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// nothing to do on cancel
			}
		});
		dialog.show();
    }
    
    /**
     * Replaces the first child of headerPane with a logo that has 8-pixel margins. The current
     * layout must contain headerPane with at least one child.
     */
    protected void setupTurbotaxLogo()
    {
    	ImageView turbotaxLogo = new ImageView(this);
    	LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
    	layoutParams.setMargins(8, 8, 8, 8);
    	turbotaxLogo.setLayoutParams(layoutParams);
    	turbotaxLogo.setImageResource(R.drawable.logo_turbotax_ball);
    	LinearLayout headerPane = findViewById(R.id.headerPane);
    	headerPane.removeViewAt(0);
    	headerPane.addView(turbotaxLogo, 0);
    }
    
    private void showShareWithFriendsContextMenu() {
    	// The order of these labels must match the case numbers below: 0 Facebook, 1 Twitter, 2
    	// Email.
    	String[] items = {"Facebook", "Twitter", "Email"};
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setTitle("Tell your friends about TaxCaster!");
    	dialog.setItems(items, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
                Intent intent = null;
                TCBeaconEvent beaconEvent = null;
                switch (item) {
                case 0:
                    //facebook
					intent = new Intent(BaseActivity.this, FacebookActivity.class); 
					startActivity(intent);
					beaconEvent = new TCBeaconEvent("FacebookShare");
					break;
                case 1:
                    //twitter
					intent = new Intent(BaseActivity.this, TwitterActivity.class); 
					startActivity(intent);
					beaconEvent = new TCBeaconEvent("TwitterShare");
					break;
                case 2:
                    //email
					intent = new Intent(Intent.ACTION_SEND);
					beaconEvent = new TCBeaconEvent("EmailShare");
					String appStores = "<a href=\"http://share.example/appstore\">the App Store </a> or <a href=\"http://share.example/googleplay\">Google Play</a>.";
		 	        intent.setType("text/html");
		 	        intent.putExtra(Intent.EXTRA_SUBJECT, "How big will your tax refund be?");
		 	        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("I just used this cool refund estimator called TaxCaster by TurboTax to find out my tax refund quickly. It's super EASY! Download the app for FREE in " + appStores));  
		 	        startActivity(Intent.createChooser(intent, "Email:"));
                	break;
                }
                // The beacon stays null only for an index outside 0 to 2. Shares are logged as
                // view events, unlike the action events used elsewhere.
                if (beaconEvent != null) {
                    beaconEvent.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
                    FlurryUtil.sendFlurryViewEvent(beaconEvent.getName());
    				DataCapture.trackEvent(beaconEvent.getName(), beaconEvent.getProperties());
                }
    		}
    	});
    	dialog.show();
    }
}
