/*
 * Builds the tools screen, whose four tappable rows send feedback by email, clear the stored tax
 * data after a confirmation, offer a Facebook, Twitter or email share menu, and open the legal
 * disclosure screen. onCreate wires each row to an anonymous click listener and then records a
 * "Tools" page view. Each user action builds a TCBeaconEvent carrying the session duration and
 * reports its name to Flurry and DataCapture. The help helpers read an XML resource parser and
 * append one styled TextView per TextLine, Header or List element to the helpContainer layout.
 */
package com.intuit.mobile.taxcaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.application.TCApplicationContext;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.facebook.FacebookActivity;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.TCConstants;

import java.io.IOException;
import java.security.SecureRandom;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen behind the tools layout; it keeps no state of its own beyond the views it looks up in
 * onCreate.
 */
public class ToolsActivity extends BaseActivity {
    private final static String TAG = "ToolsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(CalcService.SHOW_LOGS) {
            Log.d(TAG, "onCreate");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools);
        this.setHeaderTitle(this.getResources().getString(R.string.toolsActivity));

        // The listener's helper method is declared inside the anonymous class, so each tap draws a
        // fresh random code.
        View sendFeedback = findViewById(R.id.sendFeedbackTools);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The feedback ID is "TC-", six random characters and a dash from
                // getRandomUsersCodeString, then the encoded user profile, so one ID both varies
                // per tap and carries the profile.
                String caseId = "TC-" + getRandomUsersCodeString() + CalcService.Instance().encodeUserProfile();
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"app-feedback@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback on TaxCaster (Google Play)");
                // The body leaves space for the user's text and appends the fixed app version, the
                // OS release and the device model, so the reply arrives with the device details.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "\n(Provide your feedback here)\n\n" +
                        "TaxCaster Version: 3.0" +
                        " OS: " + Build.VERSION.RELEASE + 
                        " Device: " + Build.MODEL + " Feedback ID: " + caseId);

                // The chooser lets the user pick the mail app; the event is tracked right after
                // the chooser starts, so it is recorded even if the user backs out.
                startActivity(Intent.createChooser(emailIntent, "Email:"));
                TCBeaconEvent event = new TCBeaconEvent("SendFeedback");
                event.addProperty("FeedbackId", caseId);
                // Flurry gets the event name; DataCapture gets the name with its properties.
                event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
                FlurryUtil.sendFlurryActionEvent(event.getName());
                DataCapture.trackEvent(event.getName(), event.getProperties());
            }
            
            // Returns six characters drawn from A–Z and 0–9, followed by a dash that separates
            // them from the profile part of the feedback ID.
            private String getRandomUsersCodeString(){
                final String validRandomChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                String retVal = "";
                
                // Builds a six character code from random seed bytes.
                byte[] randomString = new SecureRandom().generateSeed(6);
                for (byte randomChar : randomString)
                {
                    // Offset keeps the index non-negative for negative bytes
                    final int pos = (10000 - randomChar) % validRandomChars.length(); 
                    // Bytes run from -128 to 127, so 10000 - b lies in 9873..10128 and the modulus
                    // is never negative; for b = 100, 9900 % 36 = 0 gives 'A', and for b = -5,
                    // 10005 % 36 = 33 gives '7'.
                    retVal += validRandomChars.substring(pos, pos+1);
                }
                return retVal + "-";
            }
        });
        
              
        View clear = findViewById(R.id.clearAllData);
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Clearing only happens from the positive button; the button label is built from
                // getTaxYear() so it names the year being cleared.
                new AlertDialog.Builder(ToolsActivity.this)
                    .setMessage("Are you sure you want to clear all your tax data?")
                    .setPositiveButton("Clear " + CalcService.Instance().getTaxYear() + " Data", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if(CalcService.SHOW_LOGS) {
                                Log.d(TAG, "clear data");
                            }
                            // Passes this activity to ClearAllData, which receives it as its
                            // context for the clearing step.
                            CalcService.Instance().ClearAllData(ToolsActivity.this);
                            TCBeaconEvent event = new TCBeaconEvent("ClearData");
                            event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
                            FlurryUtil.sendFlurryActionEvent(event.getName());
                            DataCapture.trackEvent(event.getName(), event.getProperties());
                        }
                   })
                   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if(CalcService.SHOW_LOGS) {
                                Log.d(TAG, "cancel clear data");
                            }
                            // Cancelling is tracked as its own event so declined clears can be
                            // counted separately from completed ones.
                            TCBeaconEvent event = new TCBeaconEvent("ClearDataCancel");
                            event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
                            FlurryUtil.sendFlurryActionEvent(event.getName());
                            DataCapture.trackEvent(event.getName(), event.getProperties());
                        }
                   }).show();
            }
        });
      
        View shareWithFriends = findViewById(R.id.shareWithFriends);
        shareWithFriends.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                showShareWithFriendsContextMenu();
            }
        });

        View legalLayout = findViewById(R.id.legallayout);
        legalLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent legal = new Intent(ToolsActivity.this, LegalDisclosureActivity.class);
                startActivity(legal);
            }
        });
        
        // Only the name "Tools" reaches the trackers, as a page view; the session-duration
        // property stays on the local event.
        TCBeaconEvent event = new TCBeaconEvent("Tools");
        event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
        FlurryUtil.sendFlurryViewEvent("Tools");
        DataCapture.trackPageView("Tools");
    }

    /**
     * Walks the parser from its current event to END_DOCUMENT and dispatches on tag names,
     * ignoring case; tags other than TextLine, Header and List are skipped. A failure inside one
     * element is reported to DataCapture and the walk carries on with the next event.
     */
    private void populateHelp(XmlResourceParser parser) throws XmlPullParserException {
        int eventType = parser.getEventType();

        LinearLayout helpContainer = findViewById(R.id.helpContainer);
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if(eventType == XmlResourceParser.START_TAG) {
                String tagName = parser.getName();
                if(tagName.equalsIgnoreCase("TextLine")) {
                    try {
                        // addTextLine hands back the same parser, now positioned at the element's
                        // end tag, so the next() call below moves past the element instead of
                        // reading its text again.
                        parser = addTextLine(helpContainer, parser, false);
                    } catch (Exception e) {
                        DataCapture.trackError("IOException");
                    	e.printStackTrace();
                    }
                } else if(tagName.equalsIgnoreCase("Header")) {
                    try {
                        parser = addTextLine(helpContainer, parser, true);
                    } catch (Exception e) {
                        DataCapture.trackError("IOException");
                    	e.printStackTrace();
                    }
                } else if(tagName.equalsIgnoreCase("List")) {
                    try {
                        parser = addList(helpContainer, parser);
                    } catch (Exception e) {
                        DataCapture.trackError("IOException");
                        e.printStackTrace();
                    }
                }
            }
            try {
                eventType = parser.next();
            } catch (IOException e) {
                DataCapture.trackError("IOException");
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the text of the current start tag with nextText, which leaves the parser on the
     * matching end tag. Headers get a bold face and no bottom gap; plain lines keep the default
     * face and 15 pixels below.
     */
    private XmlResourceParser addTextLine(LinearLayout helpContainer, XmlResourceParser parser, boolean header) {
        TextView text = new TextView(getApplicationContext());
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setTextColor(Color.BLACK);

        text.setPadding(0, 0, 0, header == false ? 15 : 0);
        text.setTypeface(header == false ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

        try {
            try {
                // Whitespace is flattened before HTML parsing: "  Hello\n  world" trims to
                // "Hello\n  world", dropping double spaces gives "Hello\nworld", and the newline
                // becomes a space, giving "Hello world".
                text.setText(Html.fromHtml(parser.nextText().trim().replaceAll("  ", "").replaceAll("\n", " ")));
            } catch (XmlPullParserException e) {
                DataCapture.trackError("XmlPullParserException");
                e.printStackTrace();
            }
        } catch (IOException e) {
            DataCapture.trackError("IOException");
            e.printStackTrace();
        }
        helpContainer.addView(text);
        return parser;
    }

    /**
     * Gathers every text node up to the closing List tag into one HTML string and shows it as a
     * single indented TextView. The returned parser sits on that closing tag.
     */
    private XmlResourceParser addList(LinearLayout helpContainer, XmlResourceParser parser) throws org.xmlpull.v1.XmlPullParserException {
        TextView text = new TextView(getApplicationContext());
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setTextColor(Color.BLACK);
        
        try {
            // Steps past the List start tag so the loop below does not stop on it immediately.
            parser.next();
        } catch (IOException e) {
            DataCapture.trackError("IOException");
            e.printStackTrace();
        }

        String textContent = "";
        // Text events have no name, so the null check keeps them in the loop; the loop ends only
        // at a tag named List, which at this point is the closing one.
        while(parser.getName() == null || !parser.getName().equalsIgnoreCase("List"))
        {
            if(parser.getEventType() == XmlResourceParser.TEXT) {
                // Each text node becomes one line: a leading marker character, the text, then a
                // line break, so three items render as three rows.
                textContent = textContent + " \ufffd " + parser.getText()   + "<br/>";
            }
            try {
                parser.next();
            } catch (IOException e) {
                DataCapture.trackError("IOException");
                e.printStackTrace();
            }
        }

        text.setText(Html.fromHtml(textContent));
        // The 30-pixel left padding indents the list under the surrounding text lines.
        text.setPadding(30, 0, 0, 0);
        helpContainer.addView(text);

        return parser;
    }
    
    /**
     * Show the intents to share with all our Friends.
     */
    private void showShareWithFriendsContextMenu() {
	    // The array order must match the switch cases below: index 0 is Facebook, 1 is Twitter and
	    // 2 is email.
	    String[] items = new String[] {"Facebook", "Twitter", "Email"};
	    new AlertDialog.Builder(this).setTitle("Tell your friends about TaxCaster!")
	         .setItems(items,
	            new DialogInterface.OnClickListener(){
	               public void onClick(DialogInterface dialog, int item)
	               {
	                  TCBeaconEvent event = null;
	                  
	                  // An index outside the three cases leaves event null, and the null check
	                  // below then skips tracking.
	                  switch (item) {
	                     case 0:
	                     {
	                        Intent facebook = new Intent(ToolsActivity.this, FacebookActivity.class);
	                        startActivity(facebook);
	                        event = new TCBeaconEvent("FacebookShare");
	                        break;
	                     }
	                     case 1:
	                     {
	                        Intent twitter = new Intent(ToolsActivity.this, TwitterActivity.class);
	                        startActivity(twitter);
	                        event = new TCBeaconEvent("TwitterShare");
	                        break;
	                     }
                        case 2:
                        {
                           Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                           event = new TCBeaconEvent("EmailShare");
                           String appStores = "<a href=\"http://links.example/app-store\">the App Store</a> or <a href=\"http://links.example/google-play\">Google Play</a>.";
                           emailIntent.setType("text/html");
                           emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "How big will your tax refund be?");
                           // The body is converted with Html.fromHtml, so the anchor tags in
                           // appStores arrive as styled link text rather than raw markup.
                           emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                 Html.fromHtml("I just used this cool refund estimator called TaxCaster by TurboTax to find out my tax refund " +
                                       "quickly. It's super EASY! Download the app for FREE in Amazon Appstore, " + appStores));
                           startActivity(Intent.createChooser(emailIntent, "Email:"));
                           break;
                        }
	                  }
	                  
	                  if (event != null) {
	                     event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
	                     // Share choices are reported as view events, unlike the feedback and
	                     // clear actions, which are reported as action events.
	                     FlurryUtil.sendFlurryViewEvent(event.getName());
	                     DataCapture.trackPageView(event.getName());
	                  }
	               }
	    }).show();
	 }
}
