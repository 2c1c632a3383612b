/*
 * Builds the help and information screen. It inflates the info layout, sends the FAQ row to
 * FaqActivity and the feedback row to an email chooser, then fills the help container from an XML
 * resource chosen by the activity's help tag. populateHelp walks that XML once and passes each
 * TextLine, Header or List element to addTextLine or addList. Each helper consumes its element and
 * returns the same parser, so the outer loop resumes after it. Feedback, help views and the
 * choices in the share dialog from showShareWithFriendsContextMenu are reported through FlurryUtil
 * and DataCapture.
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

import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.application.TCApplicationContext;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.facebook.FacebookActivity;
import com.intuit.mobile.taxcaster.util.Configuration;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.TCConstants;

import java.io.IOException;
import java.security.SecureRandom;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InfoActivity extends BaseActivity {
    private static final String TAG = "InfoActivity";
    /**
     * Held only so updateTextViews can apply the light font to the FAQ and contact labels after
     * they are looked up.
     */
    private TextView textViewFAQ;
    private TextView textViewContactUs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (CalcService.SHOW_LOGS)
            Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);
        setHeaderTitle(getResources().getString(R.string.infoActivity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // updateTextViews looks views up in the inflated layout, so it has to run after
        // setContentView.
        updateTextViews();

        View faq = findViewById(R.id.openFaq);
        faq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent cintent = new Intent(getApplicationContext(), FaqActivity.class);
                startActivity(cintent);
            }
        });

        View sendFeedback = findViewById(R.id.sendFeedback);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The id joins "TC-", six random characters with a trailing dash, and the encoded
                // user profile, giving a shape like "TC-X7QA2M-" followed by the profile code.
                String caseId = "TC-" + getRandomUsersCodeString() + CalcService.Instance().encodeUserProfile();
                // Set MIME type
                emailIntent.setType("text/html");
                // Set addressees for the email
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback on TaxCaster (Google Play)");
                // Email body
                String userProfile =
                        "\n(Provide your feedback here)" +
                                "\n\nTaxCaster Version: " + Configuration.getAppVersionName(InfoActivity.this) +
                                " OS: " + Build.VERSION.RELEASE + " Device: " +
                                Build.MODEL + " Feedback ID: " + caseId;
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, userProfile);
                // The chooser lets the user pick which installed app sends the message instead of
                // opening one fixed handler.
                InfoActivity.this.startActivity(Intent.createChooser(emailIntent, "Email:"));

                // The beacon carries the same caseId that was written into the email body, so the
                // message and the analytics record share one id.
                TCBeaconEvent event = new TCBeaconEvent("SendFeedback"); //Triggered when a user sends feedback.
                event.addProperty("FeedbackId", caseId);
                event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));

                FlurryUtil.sendFlurryActionEvent(event.getName());
                DataCapture.trackEvent(event.getName(), event.getProperties());
            }

            // Draws six bytes from SecureRandom.generateSeed and maps each byte onto the 36
            // uppercase letters and digits, then appends "-" as the separator before the profile
            // code.
            private String getRandomUsersCodeString() {
                String validRandomChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                String retVal = "";

                byte[] randomString = (new SecureRandom()).generateSeed(6);

                for (byte randomChar : randomString) {

                    // A byte lies in -128..127, so 10000 - b stays positive (9873..10128) and the
                    // remainder always falls in 0..35; for b = 5, 9995 % 36 = 23, which picks 'X'.
                    Integer pos = (10000 - randomChar) % validRandomChars.length();
                    retVal += validRandomChars.substring(pos, pos + 1);

                }
                retVal += "-";

                return retVal;
            }
        });

        String helpTag = getHelpTag();

        // Construct the resource id
        String[] helpTagParts = helpTag.split("/");
        String xmlFileName = helpTagParts[helpTagParts.length - 1];
        int xmlId = getResources().getIdentifier(xmlFileName, "xml", getApplicationContext().getPackageName());
        Log.i("test", xmlFileName);
        // getIdentifier returns 0 when no xml resource has that name; the help container is then
        // left empty and only an error is logged.
        if (xmlId == 0) {
            Log.e(TAG, "Helptag references an XML file that does not exist.");
        } else /* xml exists */ {
            XmlResourceParser parser = getResources().getXml(xmlId);
            // A parse failure is recorded under its exception name and rethrown unchecked, which
            // aborts onCreate; the finally block closes the parser on both paths.
            try {
                populateHelp(parser);
            } catch (XmlPullParserException e) {
                DataCapture.trackError("XmlPullParserException");
                throw new RuntimeException(e);
            } catch (Exception e) {
                DataCapture.trackError(e.getClass().getSimpleName());
                throw new RuntimeException(e);
            } finally {
                parser.close();
            }
        }
        // The topic swaps the "Help.html" suffix of the last segment for "View", so
        // "help/TaxHelp.html" gives "TaxView".
        String topic = helpTag.substring(helpTag.lastIndexOf('/') + 1, helpTag.length()).replace("Help.html", "View");

        TCBeaconEvent event = new TCBeaconEvent("Help");   //Triggered when the user views a Help section topic.
        event.addProperty("Topic", topic);
        event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));

        FlurryUtil.sendFlurryViewEvent("Help");
        DataCapture.trackPageView("Help");

    }

    /**
     * Loads the light font from assets and applies it to the FAQ and contact labels from the
     * current layout.
     */
    private void updateTextViews() {

        Typeface tf = Typeface.createFromAsset(getAssets(),"AvenirLTPro-Light.ttf");
        textViewFAQ = findViewById(R.id.textViewFAQ);
        textViewFAQ.setTypeface(tf);
        textViewContactUs = findViewById(R.id.textViewContactUS);
        textViewContactUs.setTypeface(tf);

    }
    /*
     * taking Xml parser as the input param
     * iterates through the xml and dynamically creates a TextView for each <TextLine>/<Header>/<List> tag
     * added all the views to the help container
     */
    protected void populateHelp(XmlResourceParser parser) throws XmlPullParserException  {

        // The parser starts at whatever event it is on, normally START_DOCUMENT, and the loop runs
        // until END_DOCUMENT.
        int eventType;
        eventType = parser.getEventType();

        // Every generated view is appended to this container in the order its element appears in
        // the XML.
        LinearLayout ll = findViewById(R.id.helpContainer);

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if(eventType == XmlPullParser.START_TAG) {

                String tagName = parser.getName();

                // Tag names are matched without regard to case, and elements with any other name
                // are skipped while their children are still visited.
                if (tagName.equalsIgnoreCase("TextLine")) {
                    try {
                        // A failure inside a helper is logged and swallowed, so one bad element
                        // does not stop the rest of the help from rendering.
                        parser = addTextLine(ll, parser, false);
                    } catch (Exception e) {
                        DataCapture.trackError("IOException");
                        e.printStackTrace();
                    }
                } else if(tagName.equalsIgnoreCase("Header")) {
                    try {
                        parser = addTextLine(ll, parser, true);
                    } catch (Exception e) {
                        DataCapture.trackError("IOException");
                        e.printStackTrace();
                    }
                } else if(tagName.equalsIgnoreCase("List")) {
                    try {
                        parser = addList(ll, parser);
                    } catch (Exception e) {
                        DataCapture.trackError("IOException");
                        e.printStackTrace();
                    }
                }
            }

            // The helpers leave the parser on their element's end tag, so this step moves past
            // that element rather than into its text.
            try {
                eventType = parser.next();
            } catch (IOException e) {
                DataCapture.trackError("IOException");
                e.printStackTrace();
            }
        }
    }

    /*
     * Creates a TextView from the given text in the XML Tag
     */

    private XmlResourceParser addTextLine(LinearLayout ll, XmlResourceParser parser, boolean isHeader) {
        TextView v = new TextView(getApplicationContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A header gets 26 pixels of top padding and body text gets 9, which separates sections
        // more than lines.
        v.setPadding(0, ((isHeader)?26:9), 0, 0);
        v.setTextSize(19.0f);
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");
        Typeface medFont = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Medium.ttf");
        v.setTypeface(((isHeader)? medFont : tf1));
        // Headers use the medium font and the darker grey, and plain lines use the light font and
        // the lighter grey.
        v.setTextColor(((isHeader)? Color.parseColor("#4d5052") : Color.parseColor("#8c9294")));
        try {
                try {
                    // nextText reads the element's text and leaves the parser on its end tag.
                    // Double spaces are then dropped and newlines turned into spaces before the
                    // text is rendered as HTML. For example, "Hello\n  world" becomes "Hello
                    // world".
                    v.setText(Html.fromHtml(parser.nextText().trim().replaceAll("  ", "").replaceAll("\n", " ")));
                } catch (XmlPullParserException e) {
                    DataCapture.trackError("XmlPullParserException");
                    e.printStackTrace();
                }
            } catch (IOException e) {
            DataCapture.trackError("IOException");
            e.printStackTrace();
        }
        // The view is added even when reading the text failed, in which case it shows no text.
        ll.addView(v);
        return parser;
    }

    /*
     * Creates a TextView from Text tags within the list
     */

    private XmlResourceParser addList(LinearLayout ll, XmlResourceParser parser) {
        TextView v = new TextView(getApplicationContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setTextColor(Color.parseColor("#8c9294"));
        v.setTextSize(19.0f);
        Typeface tf = Typeface.createFromAsset(getAssets(), "AvenirLTPro-Light.ttf");
        v.setTypeface(tf);
        // Each text event inside the list adds one bullet line, and all of them end up in one
        // TextView.
        String textContent = "";
        try {
            //move from List tag to first Text tag
            try {
                // Steps off the List start tag so the loop below begins with the list's content.
                parser.next();
            } catch (XmlPullParserException e) {
                DataCapture.trackError("XmlPullParserException");
                e.printStackTrace();
            }
        } catch (IOException e) {
            DataCapture.trackError("IOException");
            e.printStackTrace();
        }
        // TEXT events have no name, so the null check keeps the loop going over them; it stops on
        // the next tag named List, which is the list's end tag.
        while(parser.getName() == null ||
                !parser.getName().equalsIgnoreCase("List")) {
            try {
                if(parser.getEventType() == XmlPullParser.TEXT) {
                    // For the content <Text>A</Text><Text>B</Text> this builds " • A<br/> •
                    // B<br/>", and Html.fromHtml turns each br into a line break.
                    textContent +=" \u2022 " + parser.getText() + "<br/>";
                }
            } catch (XmlPullParserException e) {
                DataCapture.trackError("XmlPullParserException");
                e.printStackTrace();
            }
            //now move to next element
            try {
                try {
                    parser.next();
                } catch (XmlPullParserException e) {
                    DataCapture.trackError("XmlPullParserException");
                    e.printStackTrace();
                }
            } catch (IOException e) {
                DataCapture.trackError("IOException");
                e.printStackTrace();
            }
        }

            v.setText(Html.fromHtml(textContent));
            // The 30-pixel left padding indents the bullets relative to the text lines and
            // headers.
            v.setPadding(30, 0, 0, 0);
            ll.addView(v);
        // The parser is returned sitting on the List end tag, so populateHelp's next call moves
        // past the list.
        return parser;
    }

    /*
     * Alert Dialog with three options Facebook, Twitter and Email
     */
    private void showShareWithFriendsContextMenu()
    {

        // The order of this array fixes the item index the click handler switches on: 0 Facebook,
        // 1 Twitter, 2 Email.
        final String items[] = {"Facebook", "Twitter", "Email"};

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Tell your friends about TaxCaster!");
        ad.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                TCBeaconEvent event = null;
                // Each case starts its screen or chooser and names the beacon event; an index
                // outside 0..2 leaves the event null, so nothing is reported.
                switch (item) {
                    case 0: //FaceBook
                        Intent facebookIntent = new Intent(InfoActivity.this, FacebookActivity.class);
                        InfoActivity.this.startActivity(facebookIntent);
                        event = new TCBeaconEvent("FacebookShare"); //Triggered when a user shares with Facebook.
                        break;
                    case 1: //twitter
                        Intent twitterIntent = new Intent(InfoActivity.this, TwitterActivity.class);
                        InfoActivity.this.startActivity(twitterIntent);
                        event = new TCBeaconEvent("TwitterShare");
                        break;
                    case 2: //Email
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        event = new TCBeaconEvent("EmailShare");


                        // The body is passed through Html.fromHtml, so these anchors arrive as
                        // styled links rather than raw markup.
                        String appStores = "<a href=\"http://share.example/ios\">the App Store</a>" +
                                " or <a href=\"http://share.example/android\">Google Play</a>.";
                        // Set MIME type
                        emailIntent.setType("text/html");
                        // this is the subject
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "How big will your tax refund be?");
                        // Email body
                        String userProfile =
                                "I just used this cool refund estimator called TaxCaster by TurboTax to find out my tax" +
                                " refund quickly. It's super EASY! Download the app for FREE in Amazon Appstore" + appStores;
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(userProfile));
                        InfoActivity.this.startActivity(Intent.createChooser(emailIntent, "Email:"));
                        break;
                }

                // Every share choice gets the session length attached before it is sent to both
                // FlurryUtil and DataCapture.
                if (event != null) {
                    event.addProperty(TCConstants.KEY_SESSION_DURATION, String.valueOf(TCApplicationContext.getInstance().getElapsedSeconds()));
                    FlurryUtil.sendFlurryViewEvent(event.getName());

                    DataCapture.trackEvent(event.getName(), event.getProperties());
                }
            }
        });

        ad.show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // only shows logo and title
        return true;
    }

}
