/*
 * Runs tax calculations by evaluating a bundled JavaScript file in Rhino and calling the calc
 * function it defines. The script, scope, context and function handle are static, loaded once and
 * shared by every instance, and sharedAssetManager must be set before the first calculation.
 * getField and getFields each map FieldId-keyed input to JS field names, serialize it to JSON with
 * Gson and call calc. They then parse the JSON reply, unwrapping its Result when Success is true,
 * and read the requested fields from it. Instances hold a project id, a session id and a lookup of
 * fields by tcs id, plus helpers that build HTTP clients and request headers.
 */
package com.intuit.mobile.taxcaster.calc;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpParams;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class TaxEngine {

	private static final String TAG = "TaxEngine";

	/**
	 * Must be assigned before any calculation, because loadJavascriptFromFile opens the script
	 * asset through it.
	 */
	public static AssetManager sharedAssetManager = null;

	/**
	 * Becomes true only after the script is evaluated and the function handle and field maps are
	 * built.
	 */
	public static boolean initialJavascriptLoadComplete = false;

	/**
	 * Lock that keeps the one-time script load to a single thread.
	 */
	private static Object synchronizeObject = new Object();

	String projectId = null;
	String sessionId = "";
	HttpParams httpParams = null;

	private static final String fileName = "tc_svc_14.01.001.min.js";

	/**
	 * Entered once, on the thread that first loads the script, and reused by every later calc
	 * call.
	 */
	private static Context rhinoContext;
	private static Scriptable sharedJsScope;

	private static Scriptable embeddedFunction;
	/**
	 * The calc member of the script's top-level object, called by doEmbeddedJSCalc with one JSON
	 * string argument.
	 */
	private static Function calcFunction;

	public static final boolean useEmbeddedCalc = true;

	/**
	 * Rebuilt from the caller's input before each calc call.
	 */
	private static HashMap<String, String> inputFieldsMap;
	/**
	 * Replaced by the Gson-parsed reply after each call, so numeric values actually arrive as
	 * Double, which the refund handling casts to.
	 */
	private static HashMap<String, String> outputFieldsMap;

	/**
	 * Orders fields alphabetically by their topic string.
	 */
	class FieldIdByTopicComparator implements Comparator<FieldId> {
		public int compare(FieldId field1, FieldId field2) {
			return field1.getTopic().compareTo(field2.getTopic());
		}
	}

	/**
	 * Keyed by tcs id; if two fields share an id, the later one in values() order replaces the
	 * earlier.
	 */
	HashMap<String, FieldId> fieldsByName = null;

	public TaxEngine() {

		initTaxEngine();
		projectId = UUID.randomUUID().toString();
	}

	/**
	 * A null or empty project gets a random UUID instead, while the session is stored exactly as
	 * passed.
	 */
	public TaxEngine(String project, String session) {

		initTaxEngine();

		projectId = project;
		if (projectId == null || projectId.length() == 0) {
			projectId = UUID.randomUUID().toString();
		}
		sessionId = session;
	}

	/**
	 * The client carries a TC_SESSIONID cookie holding this instance's sessionId, valid for the
	 * whole domain and every path.
	 */
	private DefaultHttpClient GetCookiedClient(String projectId) {

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		BasicClientCookie authId = new BasicClientCookie("TC_SESSIONID",
				sessionId);
		authId.setDomain(".calcservice.example");
		authId.setPath("/");

		httpClient.getCookieStore().addCookie(authId);
		return httpClient;
	}

	/**
	 * Reads only the first Set-Cookie header, and the pattern must match that whole value;
	 * otherwise the result is "".
	 */
	private static String extractSessionId(HttpResponse response) {
		String sessionId = "";

		Header[] cookies = response.getHeaders("Set-Cookie");
		if (cookies.length > 0) {
			String cookieValue = cookies[0].getValue();
			Pattern p = Pattern.compile("TC_SESSIONID=(.*);.*Domain=.*");
			Matcher m = p.matcher(cookieValue);
			if (m.matches()) {
				sessionId = m.group(1);
			}
		}
		return sessionId;
	}

	/**
	 * Sets a fixed browser-style header set, with Host taken from Message.TaxServiceServer.
	 */
	private static void SetupRequestHeader(HttpRequestBase request) {
		request.setHeader("Host", Message.TaxServiceServer);
		request.setHeader("User-Agent",
				"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.5; en-US; rv:1.9.0.12) Gecko/2009070609 Firefox/3.0.12");
		request.setHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.setHeader("Accept-Language", "en-us,en;q=0.5");
		request.setHeader("Accept-Encoding", "gzip,deflate");
		request.setHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		request.setHeader("Keep-Alive", "300");
		request.setHeader("Connection", "keep-alive");
		request.setHeader("Referer",
				"http://images.calcservice.example/tax-tools/calculators/taxcaster/1.0/TaxCaster.swf");
	}

	public String getProjectId() {
		return projectId;
	}

	public String getSessionId() {
		return sessionId;
	}

	private void initTaxEngine() {
		fieldsByName = new HashMap<String, FieldId>();
		FieldId[] allFields = FieldId.values();
		for (int i = 0; i < allFields.length; ++i)
			fieldsByName.put(allFields[i].getTcsId(), allFields[i]);
	}

	/**
	 * Context.enter binds the context to the calling thread; language version 1.2 is the dialect
	 * the script is evaluated under.
	 */
	private static void initialJavascriptSettings() {
		rhinoContext = Context.enter();
		// interpreted mode, no bytecode generation
		rhinoContext.setOptimizationLevel(-1);
		rhinoContext.setLanguageVersion(Context.VERSION_1_2);

		// standard object scope the script is evaluated in
		sharedJsScope = rhinoContext.initStandardObjects();
	}

	/**
	 * Requires the evaluated script to define a global TaxCalcServie object with a calc member;
	 * otherwise the casts fail.
	 */
	private static void assignJSFunctionHandle() {

		embeddedFunction = (Scriptable) sharedJsScope.get("TaxCalcServie",
				sharedJsScope);
		calcFunction = (Function) embeddedFunction.get("calc", embeddedFunction);
	}

	/**
	 * Keeps only the fields whose JS name is in the fixed list below, and null or empty input
	 * gives an empty map.
	 */
	private static void constructInputFieldsMap(
			HashMap<FieldId, String> inputData) {
		inputFieldsMap = new HashMap<String, String>();

		if (inputData != null && !inputData.isEmpty()) {
			// indexed by the numeric filing status value
			String[] filingStatusArray = { "null", "SINGLE", "MFJ", "MFS", "HH", "QW" };
			List<String> inputKeys = Arrays.asList(new String[] { "taxYear",
					"filingStatus", "tpAge", "spAge", "claimedAsDependent",
					"qualifiedDependents", "dependentsUnder13",
					"dependentsUnder17", "studnetsBetween17And24",
					"tpTaxableWages", "spTaxableWages", "tpWithholdings",
					"spWithholdings", "tpStateWithholdings",
					"spStateWithholdings", "tpUnEmploymentIncome",
					"spUnEmploymentIncome", "estimatedFedTaxPaid",
					"estimatedStateTaxPaid", "tpIraContribution",
					"spIraContribution", "tpParticipated", "spParticipated",
					"tpBusinessIncome", "spBusinessIncome", "taxableInterest",
					"qualifiedDividends", "ordinaryDividends",
					"longTermCapGainOrLoss", "shortTermCapGainOrLoss",
					"iraDistribution", "socSecIncome", "alimonyReceived",
					"otherIncome", "dependentCareExpense", "educationExpense",
					"eligibleForHope", "studentLoanInterests",
					"mortgageInterest", "realEstateTax", "charitableDonation",
					"medicalExpenses", "alimonyPaid", "employeeBusinessExpense" });

			Set<FieldId> fieldInputKeys = inputData.keySet();
			for (FieldId fieldKey : fieldInputKeys) {

				if (inputKeys.contains(fieldKey.getJSFieldName())) {
					String JSFieldName = fieldKey.getJSFieldName();
					String value = inputData.get(fieldKey);

					if (JSFieldName.equalsIgnoreCase("filingStatus")) {
						// For example, value "2" selects "MFJ" and "0" selects "null". A
						// non-numeric value throws NumberFormatException, and a value outside 0–5
						// throws ArrayIndexOutOfBoundsException.
						inputFieldsMap.put(JSFieldName,
								filingStatusArray[Integer.parseInt(value)]);
					} else {
						inputFieldsMap.put(JSFieldName, value);
					}
				}
			}
		}
	}

	/**
	 * Applies the same filtering to output fields, but its only caller passes null, so it just
	 * resets the map.
	 */
	private static void constructOutputFieldsMap(
			HashMap<FieldId, String> outputData) {
		outputFieldsMap = new HashMap<String, String>();

		if (outputData != null && !outputData.isEmpty()) {
			List<String> outputKeys = Arrays.asList(new String[] {
					"totalIncome", "taxableIncome", "totalDeductions",
					"totalExemptions", "regularTax", "amt", "totalCredits",
					"refund", "regularTaxBracket", "additionalTax",
					"totalPayments", "tpIraContribLimit", "spIraContribLimit" });

			Set<FieldId> fieldOutputKeys = outputData.keySet();

			for (FieldId fieldKey : fieldOutputKeys) {

				if (outputKeys.contains(fieldKey.getJSFieldName())) {
					String JSFieldName = fieldKey.getJSFieldName();
					String value = outputData.get(fieldKey);

					outputFieldsMap.put(JSFieldName, value);
				}
			}
		}
	}

	public static void loadJavascriptFromFile() {
		// The flag is tested again under the lock, so of two threads that both see false only
		// the first runs the load.
		if (initialJavascriptLoadComplete == false) {
			synchronized (synchronizeObject) {
				if (initialJavascriptLoadComplete) {
					return;
				}
				initialJavascriptSettings();

				InputStream stream = null;
				try {
					stream = (InputStream) sharedAssetManager.open(fileName);
					InputStreamReader reader = new InputStreamReader(stream);

					// evaluate the script in the shared scope
					rhinoContext.evaluateReader(sharedJsScope, reader,
							fileName, 0, null);

					assignJSFunctionHandle();
					// Both calls pass null, so the maps start out empty.
					constructInputFieldsMap(null);
					constructOutputFieldsMap(null);
					// Only a completed load is marked, so after an IOException the next
					// calculation loads the script again.
					initialJavascriptLoadComplete = true;

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Only logs and pauses 100 ms, swallowing any interrupt.
	 */
	public void createProject() {
		Log.e(TAG, "createProject");
		try {
			Thread.sleep(100);

		} catch (InterruptedException e) {
		}
	}

	/**
	 * Only logs and pauses 100 ms, swallowing any interrupt.
	 */
	public void closeProject() {
		Log.e(TAG, "closeProject");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Only logs and pauses; the field and value are not stored.
	 */
	public void setField(FieldId field, String value) {
		Log.e(TAG, "setField");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Loading comes first so that calcFunction and the scope exist before the input map is built
	 * and passed in.
	 */
	private static void doEmbeddedJSCalc(HashMap<FieldId, String> inputData) {
		loadJavascriptFromFile();
		constructInputFieldsMap(inputData);

		Gson inputJSON = new Gson();
		// Gson turns the map into a flat JSON object of strings, for example
		// {"filingStatus":"MFJ"}.
		String inputJSONString = inputJSON.toJson(inputFieldsMap);

		Object JSArgs[] = { inputJSONString };

		// arguments: context, scope for global lookups, this object, call arguments
		Object output = calcFunction.call(rhinoContext, sharedJsScope, sharedJsScope,
				JSArgs);
		String outputDataString = Context.toString(output);

		Gson outputJSON = new Gson();
		// When Success is absent or false, the whole parsed envelope stays as the output map.
		outputFieldsMap = outputJSON.fromJson(outputDataString, HashMap.class);

		if (outputFieldsMap.containsKey("Success")) {
			Object successCode = outputFieldsMap.get("Success");
			// The cast throws ClassCastException if Success is not a JSON boolean.
			if ((Boolean) successCode == true) {
				Object outputValues = outputFieldsMap.get("Result");

				// Result is parsed a second time from its string form, so the field values sit
				// directly in outputFieldsMap.
				outputFieldsMap = outputJSON.fromJson(outputValues.toString(),
						HashMap.class);
			}
		}
	}

	/**
	 * Runs a full calculation for each single-field read.
	 */
	public String getField(FieldId field, HashMap<FieldId, String> inputData) {
		doEmbeddedJSCalc(inputData);

		String JSFieldName = field.getJSFieldName();

		Object value = outputFieldsMap.get(JSFieldName);

		// Flips the engine's refund sign: -1500.0 becomes "1500.0". The value must be a Double.
		if (JSFieldName.equalsIgnoreCase("refund")) {
			Double d = (Double) value;
			value = Double.valueOf(d.doubleValue() * -1).toString();
		}

		// Throws NullPointerException if the reply lacks the field.
		return value.toString();
	}

	/**
	 * Runs the calculation with the given input and returns the values of the requested fields.
	 * Fields without a JS field name are skipped.
	 * 
	 * @param fields
	 *            field ids to read from the calculation result
	 * @return name-value pairs as strings for the requested fields.
	 */
	public HashMap<FieldId, String> getFields(Collection<FieldId> fields,
			HashMap<FieldId, String> inputData) {
		HashMap<FieldId, String> result = new HashMap<FieldId, String>();

		doEmbeddedJSCalc(inputData);

		Iterator<FieldId> iter = fields.iterator();
		while (iter.hasNext()) {
			FieldId field = iter.next();

			String JSFieldName = field.getJSFieldName();

			// A field whose JS name is empty is left out of the result, while a null name throws.
			if (JSFieldName.isEmpty() == false) {
				Object value = outputFieldsMap.get(JSFieldName);

				if (JSFieldName.equalsIgnoreCase("refund")) {
					Double d = (Double) value;
					value = Double.valueOf(d.doubleValue() * -1).toString();
				}
				result.put(field, value.toString());
			}
		}
		return result;
	}

	/**
	 * Only logs and pauses; the given values are not stored.
	 */
	public void setFields(HashMap<FieldId, String> fieldsAndValues) {
		Log.e(TAG, "setFields");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Reads the stream line by line and ends each line with "\n". On IOException it logs when
	 * logging is enabled, records the error and rethrows it as a RuntimeException.
	 */
	private String getResponseXML(InputStream ins) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins), 4096);
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			if (CalcService.SHOW_LOGS)
				Log.d(TAG, e.toString());

			DataCapture.trackError("IOException");
			throw new RuntimeException("Get Response " + e.getMessage(), e);
		}
		return sb.toString();
	}
}
