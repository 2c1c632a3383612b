/*
 * Shows a Twitter share page in a WebView and closes itself when the page navigates to the Twitter
 * home page or to the tweet-complete address. Opening the screen records a "TwitterShare" page
 * view.
 */
package com.intuit.mobile.taxcaster.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;

public class TwitterActivity extends BaseActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);

		TCBeaconEvent event = new TCBeaconEvent("TwitterShare");
		FlurryUtil.sendFlurryViewEvent(event.getName());
		DataCapture.trackPageView(event.getName());

		String urlToShare = "http://links.example/twitter-share";
		// The text is already percent-encoded, with %20 for spaces, so it is placed into the query
		// string as is.
		String shareText =  "Sweet!%20I%20just%20used%20TaxCaster%20by%20@ExampleTaxApp%20to%20estimate%20my%20taxes.%20Download%20this%20cool%20app%20for%20FREE";
   		String url = String.format("http://twitter.com/share?url=%s&text=%s&count=vertical", urlToShare, shareText);
   		webView = findViewById(R.id.twitterWebView);
   		// The share page needs JavaScript, while windows may not be opened automatically, so
   		// pop-ups stay out of this screen.
   		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.equals("http://twitter.com/")) {
					finish();
				} else if(url.contains("//twitter.com/intent/tweet/complete")) {
					Toast.makeText(TwitterActivity.this, "Sucessfully posted to Twitter.", Toast.LENGTH_LONG).show();
					finish();
				} else {
		   			webView.loadUrl(url);
				}
	   			return true;
			}
   		});
   		webView.loadUrl(url);
	}
	
}
