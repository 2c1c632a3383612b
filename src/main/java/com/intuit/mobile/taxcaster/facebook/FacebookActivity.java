/*
 * Runs a one-shot Facebook share flow: onCreate authorizes, and successful authorization opens a
 * stream.publish wall-post dialog whose attachment JSON is built from string resources. The
 * dialog's result decides the rest: a returned post id triggers logout, a confirmation toast and
 * finish, while a skip or cancel only triggers logout. The Facebook and AsyncFacebookRunner fields
 * are created together in onCreate and shared by every callback. onActivityResult must forward to
 * authorizeCallback so the SDK can finish the authorization started in onCreate.
 */
package com.intuit.mobile.taxcaster.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  FacebookActivity extends Activity {

    Facebook facebook;
    AsyncFacebookRunner asyncRunner;
	private static final String TAG = "FacebookActivity";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The app id comes from resources, and asyncRunner wraps this same instance, so the later
        // logout acts on the session that authorize creates.
        facebook = new Facebook(getString(R.string.facebook_app_id));
        asyncRunner = new AsyncFacebookRunner(facebook);

        // Authorization completion chains straight into the wall-post dialog, and dismissing the
        // authorization dialog finishes the activity.
        facebook.authorize(this, 
        		new BaseDialogListener() {
					public void onComplete(Bundle values) {
						fbDialog();
					}
        			public void onDismiss() {
        				finish();
        			}
        		}
        );
    }

    private void fbDialog() {
    	Log.v(TAG, "Authorization successful. Showing Wall Post Dialog");
    	Bundle params = new Bundle();
		params.putString("user_message_prompt", getResources().getString(R.string.facebook_user_message_prompt_text));
		try {
			// The attachment carries a single media entry at index 0, nested under "media" in an
			// outer object that also holds the name, link, caption and description.
			JSONArray jsonArray = new JSONArray();
			JSONObject inner = new JSONObject();
			inner.put("type", getResources().getString(R.string.facebook_array_type_value));
			inner.put("src", getResources().getString(R.string.facebook_array_src_value));
			inner.put("href", getResources().getString(R.string.facebook_array_href_value));
			jsonArray.put(0, inner);
			
			JSONObject json = new JSONObject();		
			json.put("name", getResources().getString(R.string.facebook_name_value));
			json.put("href", getResources().getString(R.string.facebook_href_value));
			json.put("caption", getResources().getString(R.string.facebook_caption_value));
			json.put("description", getResources().getString(R.string.facebook_description_value));
			json.put("media", jsonArray);
			params.putString("attachment", json.toString());
			Log.v(TAG, json.toString(2));
		}
		catch (JSONException e) {
			DataCapture.trackError("JSONException");
			Log.e(TAG, "Error creating JSON", e);
		}	 
        facebook.dialog(this, "stream.publish", params, new WallPostDialogListener());
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the SDK complete the authorize call made in onCreate.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    /**
     * Callback for wall post response.
     */
    public final class WallPostDialogListener extends BaseDialogListener {
        public void onComplete(Bundle values) {
            // A null post_id is treated as the user closing the dialog without posting.
            final String postId = values.getString("post_id");
            if (postId != null) {
                Log.v(TAG, "Submitting wall post");
                Log.d(TAG, "Dialog Success! post_id=" + postId);
                // Logout runs asynchronously, so finish below does not wait for
                // LogoutRequestListener.
                asyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
                showToastOnUIThread(getString(R.string.facebook_share_complete));
    			finish();
            } else {
                Log.v(TAG, "User skipped wall post");
                Log.d(TAG, "Facebook - No wall post made postId is null");
                asyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
            }
        }
        
        public void onCancel() {
        	Log.v(TAG, "User skipped wall post");
            asyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
        }
        
        public void onDismiss() {
        	finish();
        }
    }        

    /*
     * Callback after logout
     */
    public final class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response) {
            Log.d(TAG, "Got response: " + response);
            Log.d(TAG, "Logged out");
        }
    }
    
	/**
	 * Posts the toast to the UI thread, so it can be called from dialog or request callbacks that
	 * run on other threads.
	 */
	private void showToastOnUIThread(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(FacebookActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }    
    
}
