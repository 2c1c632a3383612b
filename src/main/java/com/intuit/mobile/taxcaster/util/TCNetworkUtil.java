package com.intuit.mobile.taxcaster.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.CalcService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class TCNetworkUtil {

	private static final String TAG = "TCNetworkUtil";
	
	private static final String SOAP_ACTION = "SOAPAction";

    private static final String CONTENT_TYPE = "Content-Type";
	private static final String ENCODING_UTF_8 = "UTF-8";
	private static HttpParams httpParams = null;
	
    // Network codes
    public static final int NETWORK_STATUS_OK = 0;
    public static final int NETWORK_STATUS_UNREACHABLE = -1;   
    public static final int NETWORK_STATUS_UNAVAILABLE = -2;
	
	public static boolean isServerReachable = false;
	
	static {
		// Both timeouts are 15000 ms; createHttpClient starts each client's params from these.
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
	}	
	
  	/**
	 * Reads the whole input stream and returns it as a string
	 * @param ins stream of the response from the server
	 * @return converted response string, or null on a read error
	 */	
	private static String getResponseString(InputStream ins) {
		
		StringBuilder sb = new StringBuilder();
		// The reader uses the platform default charset, and each line gets a trailing "\n"
		// whatever the original line ending was.
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins), 4096);
		String line = null;
		try {
			while((line = reader.readLine()) != null)
				sb.append(line+"\n");
		} catch (IOException e) {
			// Track Error
			DataCapture.trackError("IOException");
			if (CalcService.SHOW_LOGS) {
				Log.e("TaxCaster", "Get Response " + e.getMessage(), e);
			}
        	// Returning null here means callers must handle a null body even after an HTTP 200.
        	return null;			
		}
		
		return sb.toString();
		
	}


	/**
	 * A new client with its own single-connection manager is built for every post, so no
	 * connection is reused between calls.
	 */
	private static DefaultHttpClient createHttpClient() {

		// sets up parameters
		HttpParams params = httpParams.copy();

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		params.setParameter("http.conn-manager.max-total", 30);
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		// Turning off expect-continue sends the body straight away, with no wait for a 100
		// Continue from the server.
		params.setParameter("http.protocol.expect-continue", false);

		//and create the SingleClientConnManager with the params and the schemeRegistry
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// SingleClientConnManager holds one connection at a time, so the max-total and
		// max-per-route limits of 30 above have no effect with it.
		ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);

		return httpClient;
	}


    private static void SetupRequestHeader(HttpRequestBase request) {

        request.setHeader("Host", "beacon.example");
        request.setHeader("User-Agent", "TaxCaster Android");
        request.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        request.setHeader("Accept-Language", "en-us,en;q=0.5");
        request.setHeader("Accept-Encoding", "identity");
        request.setHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
        request.setHeader("Keep-Alive", "300");
        request.setHeader("Connection", "keep-alive");
        // This header and the CONTENT_TYPE one differ only in case, and setHeader is given the
        // same value both times.
        request.setHeader("Content-type", TCConstants.CONTENT_TYPE_TEXT_XML);
        request.setHeader(CONTENT_TYPE, TCConstants.CONTENT_TYPE_TEXT_XML);
        request.setHeader(SOAP_ACTION, Configuration.getBeaconSoapActionUrl());

    }

	/**
	 * 
	 * Posts the given XML body as a beacon SOAP request
	 *  
	 *  
	 * @param secureURL - url for the site
	 * @param xmlString - the xmlString which needs to be sent for this post call
	 * @return String - response body, or null if the call failed
	 */
	public static String postBeacon(String secureURL, String xmlString) {

		String response = null;
		DefaultHttpClient httpClient = createHttpClient();
		try {
			URI apiURL = new URI(secureURL);
			HttpPost postMethod = new HttpPost(apiURL);
            SetupRequestHeader(postMethod);

			// The body is encoded as UTF-8, while the Content-Type header sent with it names no
			// charset.
			StringEntity xmlEntity = new StringEntity(xmlString, ENCODING_UTF_8);
			postMethod.setEntity(xmlEntity);

			// Execute the method.
			HttpResponse httpResponse = httpClient.execute(postMethod);
			// Boxed Integer compared with == against an int constant unboxes, so the comparison is
			// by value.
			Integer returnCode = httpResponse.getStatusLine().getStatusCode();


			if (returnCode == HttpStatus.SC_OK) {
				Log.v("BEACONEVENT", "IRNetworkUtil::returnCode::" + returnCode);

				InputStream ins = httpResponse.getEntity().getContent();
				response = getResponseString(ins);
				// A failed read gives a null body, which counts as an error code.
				String responseCode = response == null ? "ERROR" : getResponseCode(response);

				Log.v("BEACONEVENT", "IRNetworkUtil::responseCode::" + responseCode);
				try {
					ins.close();
				} catch (IOException e) {
					DataCapture.trackError("IOException");
					e.printStackTrace();
				}

				/* Drain the entire response stream */
				if (null != httpResponse.getEntity()) {
					httpResponse.getEntity().consumeContent();
				}
			} else {
				Log.e("TaxCaster", "Post call failed with error code: " + returnCode);
                response = null;
			}
		} catch(ClientProtocolException cpe) {
			// Track Error
			DataCapture.trackError("ClientProtocolException");
			Log.e("TaxCaster", "Fatal protocol violation: " + cpe.getMessage());			
		} catch (URISyntaxException use) {
			// Track Error
			DataCapture.trackError("URISyntaxException");
			Log.e("TaxCaster", use.getMessage());
		} catch (IOException ioe) {
			// Track Error
			DataCapture.trackError("IOExceptionn");
			Log.e("TaxCaster", ioe.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		// The result is null on any non-200 status or caught exception, otherwise the whole body
		// text.
		return response;
	}

    /**
     * Pulls the text between the first <responseCode> and the first </responseCode>, or returns
     * "ERROR" if either tag is missing. A null argument throws.
     */
    public static String getResponseCode(String xmlResponse) {
        String POST_RESPONSE_CODE_START = "<responseCode>";
        String POST_RESPONSE_CODE_END = "</responseCode>";

        int startIndex = xmlResponse.indexOf(POST_RESPONSE_CODE_START);
        int endIndex = xmlResponse.indexOf(POST_RESPONSE_CODE_END);
        String result = "ERROR";
        // If the end tag comes before the start tag, substring throws
        // StringIndexOutOfBoundsException.
        if (startIndex >= 0 && endIndex >= 0) {
            result = xmlResponse.substring(startIndex+POST_RESPONSE_CODE_START.length(), endIndex);
        }

        return result;
    }


    /**
     * Is the phone is connected to to the Internet? Does it have access to the Internet?
     *
     * Note: This method assumes that if a phone is connected to the Internet (via WiFi
     * or 3g), then it can reach any endpoint on the Internet. This assumption is incorrect.
     *
     * @return NETWORK_STATUS_OK, NETWORK_STATUS_UNAVAILABLE
     */
    public static int internetReachability(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, for example in airplane mode.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null ||
                !networkInfo.isConnected()) {
            return NETWORK_STATUS_UNAVAILABLE;
        }
        return NETWORK_STATUS_OK;
    }

}
