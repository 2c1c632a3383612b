/*
 * Shows the user's entered tax data as a scrolling list and lets them jump to the screen that
 * edits each value. Row definitions come from the summary_table_rows XML resource through
 * parseXml, and FinalReviewListAdapter turns each row map into a view whose right-hand text is
 * read live from the CalcService singleton. Tapping a row records the list's scroll position,
 * scans a fixed set of form XML resources for help strings bound to that row's field, and starts
 * an edit screen. onResume rebuilds the adapter so values changed there are shown, then restores
 * the saved position. The clear-data button empties CalcService after confirmation, and each user
 * action is reported to two analytics services.
 */
package com.intuit.mobile.taxcaster.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.Menu;
import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.application.TCApplicationContext;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.beaconing.TCBeaconEvent;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.TCConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lets the user review their entered data and jump to the screens that edit
 * it.
 * 
 */
@SuppressLint("ResourceAsColor")
public class FinalReviewActivity extends BaseActivity {
	/**
	 * Log tag for debug output, which is written only when CalcService.SHOW_LOGS is set.
	 */
	private static final String TAG = "FinalReviewActivity";
	private ListView listView = null;
	/**
	 * Uses the default locale's pattern; with a US-style pattern, 1500 is formatted as 1,500 and
	 * 1234.5 as 1,234.5.
	 */
	private DecimalFormat currencyFormatter = new DecimalFormat();
	/**
	 * First visible list position, saved when a row is tapped and restored by onResume.
	 */
	private int lastSelectedListItem;

	/**
	 * Setting the minimum fraction digits to 0 keeps whole amounts from gaining a decimal part.
	 */
	public FinalReviewActivity() {
		currencyFormatter.setMinimumFractionDigits(0);
		lastSelectedListItem = 0;
	}

	/**
	 * If parseXml throws, the rest of the try block is skipped and the error is reported to
	 * DataCapture. That includes finding the list, wiring both buttons, attaching the adapter and
	 * sending the ReviewData beacon.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up view
		setContentView(R.layout.final_review);

		// Title bar stuff
		setHeaderTitle(getResources().getString(R.string.app_name) + " "
				+ CalcService.Instance().getTaxYear());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Your Information");

		setupTurbotaxLogo();

		// Let's show the user their info
		try {
			// The adapter is built before the buttons are wired but is attached to the list only
			// after them, further down.
			final BaseAdapter listAdapter = new FinalReviewListAdapter(this,
					parseXml());
			listView = this.findViewById(R.id.finalReviewList);

			// Clear data button
			Button clear_data_button = this
					.findViewById(R.id.clear_data_button);
			// Clearing needs a confirmation dialog, and both of its buttons send their own
			// analytics event.
			clear_data_button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					new AlertDialog.Builder(FinalReviewActivity.this)
							.setMessage(
									"Are you sure you want to clear all your tax data?")
							.setPositiveButton(
									"Clear "
											+ CalcService.Instance()
													.getTaxYear() + " Data",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {

											if (CalcService.SHOW_LOGS) {
												Log.d(TAG, "clear data");
											}

											// Passes the activity as the context that ClearAllData
											// works against.
											CalcService.Instance().ClearAllData(
													FinalReviewActivity.this);
											// Rows keep their structure; notifyDataSetChanged
											// on the adapter shown, which onResume replaces,
											// makes getView reread the cleared values from
											// CalcService.
											((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
											// Forces a redraw so the cleared values appear
											// immediately rather than on the next scroll.
											listView.invalidate();

											// Beacon that the user clicked
											// Clear Data
											TCBeaconEvent event = new TCBeaconEvent(
													"ClearData");

											// Elapsed session seconds go in as a string property.
											// Only the event name is sent to the first analytics
											// service, while DataCapture gets both the name and
											// the properties.
											event.addProperty(
													TCConstants.KEY_SESSION_DURATION,
													String.valueOf(TCApplicationContext
															.getInstance()
															.getElapsedSeconds()));
											com.intuit.mobile.taxcaster.beaconing.FlurryUtil
													.sendFlurryActionEvent(event
															.getName());
											DataCapture.trackEvent(event
													.getName(), event.getProperties());
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											if (CalcService.SHOW_LOGS) {
												Log.d(TAG, "cancel clear data");
											}

											// Beacon that the user clicked
											// Cancel Clear Data
											TCBeaconEvent event = new TCBeaconEvent(
													"ClearDataCancel");

											// Same session-duration property as the confirm path,
											// but under the ClearDataCancel event name.
											event.addProperty(
													TCConstants.KEY_SESSION_DURATION,
													String.valueOf(TCApplicationContext
															.getInstance()
															.getElapsedSeconds()));
											com.intuit.mobile.taxcaster.beaconing.FlurryUtil
													.sendFlurryActionEvent(event
															.getName());
											DataCapture.trackEvent(event
													.getName(), event.getProperties());
										}
									}).show();
				}
			});

			// Back to summary button
			Button back_to_summary_button = this
					.findViewById(R.id.back_to_summary_button);
			// finish returns to whichever activity started this one; no result is passed back.
			back_to_summary_button
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Just go back to the summary screen.
							finish();
						}
					});

			// Attaching the adapter last means the list is filled only after the buttons are set
			// up.
			listView.setAdapter(listAdapter);

			// Beacon that the final review data was viewed
			TCBeaconEvent event = new TCBeaconEvent("ReviewData");

			// Records that the review screen was opened, with the session duration at that moment.
			event.addProperty(TCConstants.KEY_SESSION_DURATION,
					String.valueOf(TCApplicationContext.getInstance()
							.getElapsedSeconds()));
			FlurryUtil.sendFlurryActionEvent(event.getName());
			DataCapture.trackEvent(event.getName(), event.getProperties());

		} catch (XmlPullParserException e) {
			// Parse failures are only reported and printed, so the screen stays open without a
			// list adapter.
			DataCapture.trackError("XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			DataCapture.trackError("IOException");
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh adapter on every resume because an edit screen may have changed values or
	 * marital status. Marital status decides which spouse rows are filtered out. If parsing fails,
	 * the adapter stays null and setAdapter(null) empties the list.
	 */
	@Override
	public void onResume() {
		BaseAdapter listAdapter = null;
		try {
			listAdapter = new FinalReviewListAdapter(this, parseXml());
		} catch (XmlPullParserException e) {
			DataCapture.trackError("XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			DataCapture.trackError("IOException");
			e.printStackTrace();
		}
		listView.setAdapter(listAdapter);

		// User could have changed something... Let's go back to where we
		// received the result.
		if (lastSelectedListItem > 1) {
			// Positions 0 and 1 are not restored, so the list keeps its default scroll in those
			// cases.
			listView.setSelection(lastSelectedListItem);
		}
		// super.onResume runs after the adapter is replaced rather than before.
		super.onResume();
	}

	/**
	 * Reads the plist-style resource into a list of maps, one map per dict element, and returns
	 * the rows in document order. For example,
	 * <dict><key>type</key><string>currency</string></dict> yields {type=currency}.
	 */
	private List<HashMap<String, String>> parseXml()
			throws XmlPullParserException, IOException {
		XmlResourceParser xml = getResources().getXml(R.xml.summary_table_rows);
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		String activeTag = null;
		HashMap<String, String> dict = null;
		String nextKeyName = null;

		int eventType = xml.getEventType();
		boolean tagStart, tagEnd, tagText;
		// This parser only grabs HashMaps from a .plist 
		// Look inside res/xml/summary_table_rows.xml
		// The other tags are not that important right now.
		boolean arrayTagHit = false;

		// Each pass classifies the current event once, then advances the parser at the bottom of
		// the loop.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			tagStart = (eventType == XmlPullParser.START_TAG);
			tagEnd = (eventType == XmlPullParser.END_TAG);
			tagText = (eventType == XmlPullParser.TEXT);

			// Every event before the first array start tag is ignored. Once an array start tag is
			// seen the flag stays true for the rest of the document, even after that array closes.
			if (!arrayTagHit) {
				if ((tagStart) && (xml.getName().equals("array"))) {
					arrayTagHit = true;
				} else {
					arrayTagHit = false;
				}
			} else {
				if ((tagStart)) {
					// Remembers the name of the latest start tag, which decides how the text that
					// follows is used.
					activeTag = xml.getName();
					if (activeTag.equals("dict")) {
						dict = new HashMap<String, String>();
					}
				} else if ((tagText)) {
					// Text inside a key tag becomes the name for the next value. Text under any
					// other tag is stored under that name in the current map.
					if (activeTag.equals("key")) {
						nextKeyName = xml.getText();
					} else {
						dict.put(nextKeyName, xml.getText());
					}
				} else if ((tagEnd)) {
					// A map is appended only when its dict closes, so the list holds dicts in the
					// order they end.
					if (xml.getName().equals("dict")) {
						items.add(dict);
					}
				}
			}
			eventType = xml.next();
		}
		// Releases the compiled-resource parser before returning.
		xml.close();

		return items;
	}

	/**
	 * Adds no menu items and does not call super.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Holds the row maps for the list and builds each row view, filling values from CalcService
	 * and attaching the click handling that opens the edit screens.
	 */
	private class FinalReviewListAdapter extends BaseAdapter {

		private List<HashMap<String, String>> items;
		private LayoutInflater mInflater;
		private final Context cxt;
		private final String LEFT_TEXT_TAG = "leftText";
		private final String RIGHT_TEXT_TAG = "rightText";

		/**
		 * When FS_Married is false, rows whose field starts with "sp" are dropped, while rows
		 * without a field are always kept. The list needs at least one row, because remove(size -
		 * 1) on an empty list throws IndexOutOfBoundsException.
		 */
		public FinalReviewListAdapter(Context context,
				List<HashMap<String, String>> items) {
			Log.i("TaxCaster", "Init list adapter");
			this.items = items;
			List<HashMap<String, String>> itemsTemp = new ArrayList<HashMap<String, String>>();

			boolean showSpouse = CalcService.Instance().getBooleanField(
					FieldId.FS_Married);
			if (!showSpouse) {
				for (HashMap<String, String> item : this.items) {
					if (item.containsKey("field")
							&& item.get("field").startsWith("sp")) {
					} else {
						itemsTemp.add(item);
					}
				}
				// Without filtering, the caller's list is used directly, so the removal below also
				// changes the list parseXml returned.
				this.items = itemsTemp;
			}

			// Drop the last row
			this.items.remove(this.items.size() - 1);

			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			// This context is used later to load font assets and to start the edit activities.
			cxt = context;
		}

		public int getCount() {
			return items.size();
		}

		public HashMap<String, String> getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Turns densityDpi into a label for getView's width choice. Densities other than the four
		 * listed, such as extra-extra-high, return an empty string.
		 */
		public String getScreenDensity() {
			String screenDensity = "";
			int density = getResources().getDisplayMetrics().densityDpi;

			switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				screenDensity = "LOW-DENSITY";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				screenDensity = "MEDIUM-DENSITY";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				screenDensity = "HIGH-DENSITY";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				screenDensity = "XHIGH-DENSITY";
				break;
			}
			return screenDensity;
		}

		/**
		 * Builds or reuses a row and applies the styling for its type. It sets the left label and
		 * right value, then attaches a click listener bound to this row's map.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView leftText;
			TextView rightText;
			String padding = "";
			RelativeLayout layout;

			// type decides the styling, the value format and the target screen. The field key
			// names the CalcService value through getFieldFromTcsId.
			final HashMap<String, String> item = (HashMap<String, String>) getItem(position);
			String type = item.get("type");
			String s = item.get("field");

			// A recycled view is reused only when its tag equals the row type. Otherwise a new
			// layout with two text views is built below.
			if ((convertView != null)
					&& (convertView.getTag().equals(type))) {
				layout = (RelativeLayout) convertView;
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				leftText = viewHolder.leftText;
				rightText = viewHolder.rightText;

			} else {

				layout = new RelativeLayout(FinalReviewActivity.this);
				layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				// This type tag is replaced by the ViewHolder further down.
				layout.setTag(type);

				leftText = new TextView(FinalReviewActivity.this);
				leftText.setTag(LEFT_TEXT_TAG);
				leftText.setTextSize(17);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				// Main titles sit at the bottom of their row with a 20/4 top and bottom margin.
				// All other rows are centered vertically with 16/16.
				if (type.equals("maintitle")) {
					params.topMargin = 20;
					params.bottomMargin = 4;
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				} else {
					params.topMargin = 16;
					params.bottomMargin = 16;
					params.addRule(RelativeLayout.CENTER_VERTICAL);
				}

				leftText.setLayoutParams(params);
				layout.addView(leftText);
				
				// Right small text
				rightText = new TextView(FinalReviewActivity.this);
				rightText.setTag(RIGHT_TEXT_TAG);
				rightText.setTextSize(17);

				// The right-hand font is loaded from assets each time a new row view is built.
				Typeface font = Typeface.createFromAsset(
				                                    getAssets(), 
				                                    "AvenirLTPro-Light.ttf");
				rightText.setTypeface(font);

				rightText.setTextColor(getResources().getColor(R.color.taxcasterSegmentedControlCaptionBlue));
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Pins the value text to the right edge with a small margin.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = 5;
					
				if (type.equals("maintitle")) {
					params.topMargin = 20;
					params.bottomMargin = 4;
					params.addRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					params.topMargin = 16;
					params.bottomMargin = 16;
					params.addRule(RelativeLayout.CENTER_VERTICAL);
				}
				
				rightText.setLayoutParams(params);
				layout.addView(rightText);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.leftText = leftText;
				viewHolder.rightText = rightText;
				// From here on, getTag returns this holder, which the reuse branch reads back to
				// get the two text views.
				layout.setTag(viewHolder);
			}

			// Section subtitles show no value, so the right-hand text is hidden.
			if (type.equals("smalltitle")) {
				rightText.setVisibility(TextView.INVISIBLE);
				leftText.setTypeface(null, Typeface.BOLD);
			}

			// Main titles hide their value and get the light font, grey text and the light blue
			// row background.
			if (type.equals("maintitle")) {
				rightText.setVisibility(TextView.INVISIBLE);

				Typeface font = Typeface.createFromAsset(
			                                    this.cxt.getAssets(), 
			                                    "AvenirLTPro-Light.ttf");
				leftText.setTypeface(font);

				leftText.setTextColor(FinalReviewActivity.this.getResources().getColor(R.color.taxcasterLightGrayColor2));
				leftText.setPadding(8, 13, 30, 13);
				layout.setBackgroundColor(FinalReviewActivity.this.getResources()
						.getColor(R.color.taxcasterLightBlue));
			} else {
				
				Typeface font = Typeface.createFromAsset(
			            this.cxt.getAssets(), 
			            "AvenirLTPro-Medium.ttf");
				leftText.setTypeface(font);
				
				leftText.setTextColor(FinalReviewActivity.this.getResources().getColor(R.color.taxcasterLightGrayColor2));
				leftText.setPadding(4, 13, 35, 13);
			}

			// Value rows are every row that is not a title. They get black light-font labels and a
			// maximum label width of screen pixels minus a density-based margin. For a
			// 720-pixel-wide extra-high-density screen that gives 720 − 90 = 630.
			if (!type.equals("smalltitle") && (!type.equals("maintitle"))) {
				
				Typeface font = Typeface.createFromAsset(
			            this.cxt.getAssets(), 
			            "AvenirLTPro-Light.ttf");
				leftText.setTypeface(font);
				leftText.setTextColor(FinalReviewActivity.this.getResources()
						.getColor(R.color.taxcasterBlackColor));
				leftText.setPadding(15, 13, 30, 13);
				
				
				int width = 0;
				width = getWindowManager().getDefaultDisplay().getWidth();				
				
				if (getScreenDensity().equals("XHIGH-DENSITY")) {					
					leftText.setMaxWidth(width - 90);	
				} 
				
				else if (getScreenDensity().equals("HIGH-DENSITY")) {
					leftText.setMaxWidth(width - 60);	
				} 
				
				else if (getScreenDensity().equals("MEDIUM-DENSITY")) {				
					leftText.setMaxWidth(width - 30);	
				} 
				
				else {
					leftText.setMaxWidth(width - 20);	
				}			
				
				rightText.setPadding(25, 13, 8, 13);
			}

			// padding is always empty here, so the label is the row's text exactly as given.
			leftText.setText(padding + item.get("text"));

			// Marital Status
			if (type.equals("maritalstatus")) {
				// Field values 1 and 4 display Single, and 2 and 3 display Married. Any other
				// value sets null, which TextView shows as empty.
				FieldId fieldId = getFieldFromTcsId(item.get("field"));
				String returnValue = CalcService.Instance().getField(fieldId);
				String stringToPut = null;

				if (returnValue.equals("1") || returnValue.equals("4")) {
					stringToPut = "Single";
				} else if (returnValue.equals("2") || returnValue.equals("3")) {

					stringToPut = "Married";
				}

				rightText.setText(stringToPut);
			}

			// Filing Jointly / Head of Household
			if (type.equals("filingjointly")) {
				// The same stored value drives both the question and the answer. For example, 4
				// shows "Head of Household?" with Yes, and 3 shows "Filing Jointly?" with No.
				FieldId fieldId = getFieldFromTcsId(item.get("field"));
				String returnValue = CalcService.Instance().getField(fieldId);
				String leftValue = null;
				String rightValue = null;

				if (returnValue.equals("1")) {
					leftValue = "Head of Household?";
					rightValue = "No";
				} else if (returnValue.equals("4")) {
					leftValue = "Head of Household?";
					rightValue = "Yes";
				} else if (returnValue.equals("2")) {
					leftValue = "Filing Jointly?";
					rightValue = "Yes";
				} else if (returnValue.equals("3")) {
					leftValue = "Filing Jointly?";
					rightValue = "No";
				}
				leftText.setText(padding + leftValue);
				rightText.setText(rightValue);
			}

			// Integer
			if (type.equals("integer") || type.equals("age")) {
				// Age rows share the integer display. A null or empty value is shown as 0.
				FieldId fieldId = getFieldFromTcsId(item.get("field"));
				String returnValue = CalcService.Instance().getField(fieldId);

				if ((returnValue == null) || (returnValue.length() == 0)) {
					returnValue = "0";
				}

				rightText.setText(returnValue);
			}

			// Boolean
			if (type.equals("boolean")) {
				// Only a value equal to "true", ignoring case, shows Yes. Null, empty or any other
				// text shows No.
				FieldId fieldId = getFieldFromTcsId(item.get("field"));
				String returnValue = CalcService.Instance().getField(fieldId);
				String stringToPut = "No";

				if ((returnValue != null) && (returnValue.length() != 0)) {
					if (Boolean.parseBoolean(returnValue))
						stringToPut = "Yes";
					else {
						stringToPut = "No";
					}
				}
				rightText.setText(stringToPut);
			}

			// Currencies
			if (type.equals("currency")) {
				FieldId fieldId = getFieldFromTcsId(item.get("field"));
				String returnValue = CalcService.Instance().getField(fieldId);
				// An empty value becomes 0 so the Double parse below succeeds. Non-numeric text
				// would still throw NumberFormatException.
				if ((returnValue == null) || (returnValue.length() == 0)) {
					returnValue = "0";
				}

				if (returnValue.length() > 0) {
					// The parse and format add locale grouping, so a stored 1500 displays as
					// $1,500 with a US-style pattern.
					returnValue = currencyFormatter.format(new Double(
							returnValue));
				}
				rightText.setText("$" + returnValue);
			}

			// A new listener is attached every time the row is bound. It captures this row's map,
			// so a reused view always acts on its current row.
			layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Grey tap highlight on the row that was pressed.
					v.setBackgroundColor(Color.argb(255, 215, 215, 215));
					boolean startActivity = true;
					String type = item.get("type");
					String caption = item.get("text");
					Intent intent = null;

					// Remember the scroll position to restore on resume
					lastSelectedListItem = listView.getFirstVisiblePosition();

					// Currency and integer rows open NumericActivity, while yes/no, marital and
					// filing rows open BooleanActivity. Age rows open AgeActivity only when the
					// caption is exactly one of the two age captions. Any other type, such as a
					// title, starts nothing.
					if (type.equals("currency")) {
						intent = new Intent(cxt, NumericActivity.class);
					} else if (type.equals("integer")) {
						intent = new Intent(cxt, NumericActivity.class);
					} else if (type.equals("boolean")
							|| type.equals("maritalstatus")
							|| type.equals("filingjointly")) {
						intent = new Intent(cxt, BooleanActivity.class);
					} else if (type.equals("age")) {
						if (caption.equals("Your Age")) {
							intent = new Intent(cxt, AgeActivity.class);
							intent.putExtra("screenname", "Your Age");
						} else if (caption.equals("Spouse's Age")) {
							intent = new Intent(cxt, AgeActivity.class);
							intent.putExtra("screenname", "Spouse's Age");
						}
					}

					else {
						startActivity = false;
					}

					if (startActivity) {

						// Form resources are searched in this order for the field's help strings.
						// A later match replaces an earlier one.
						ArrayList<Integer> filesToLookThrough = new ArrayList<Integer>(); 
						filesToLookThrough.add(R.xml.about_you);
						filesToLookThrough.add(R.xml.income_your_pay);
						filesToLookThrough.add(R.xml.income_spouse_pay);
						filesToLookThrough.add(R.xml.income_other);
						filesToLookThrough.add(R.xml.income_business);
						filesToLookThrough.add(R.xml.deductions);
						filesToLookThrough.add(R.xml.deductions_tax_payments);
						filesToLookThrough.add(R.xml.deductions_retirement);
						filesToLookThrough.add(R.xml.deductions_other);
						filesToLookThrough.add(R.xml.deductions_house);
						filesToLookThrough.add(R.xml.deductions_education);
						filesToLookThrough.add(R.xml.deductions_donations);

						// By default the search looks for the enum constant name of the row's
						// field, compared against each binding attribute in the forms.
						String findBindingForFile = getFieldFromTcsId(item
								.get("field")).name();
						intent.putExtra("label", item.get("text"));

						// Marital status is bound to FS_Married.
						if (type.equals("maritalstatus")) {
							// The marital row is edited through the FS_Married field, whatever
							// field it displays.
							intent.putExtra("binding",
									getFieldFromTcsId("fs_married"));
							findBindingForFile = "FS_Married";
						} else if (type.equals("filingjointly")) {
							FieldId fieldId = getFieldFromTcsId(item
									.get("field"));
							String data = CalcService.Instance().getField(
									fieldId);

							// The pairs match the display code: 1 and 4 edit head-of-household
							// status, while 2 and 3 edit joint filing.
							if (data.equals("1")) // HOH
							{
								intent.putExtra("binding",
										getFieldFromTcsId("fs_headofhousehold"));
								findBindingForFile = "FS_HeadOfHousehold";
							} else if (data.equals("4")) {
								intent.putExtra("binding",
										getFieldFromTcsId("fs_headofhousehold"));
								findBindingForFile = "FS_HeadOfHousehold";
							} else if (data.equals("2")) // Jointly
							{
								intent.putExtra("binding",
										getFieldFromTcsId("fs_jointly"));
								findBindingForFile = "FS_Jointly";
							} else if (data.equals("3")) {
								intent.putExtra("binding",
										getFieldFromTcsId("fs_jointly"));
								findBindingForFile = "FS_Jointly";
							}
						} else {
							intent.putExtra("binding",
									getFieldFromTcsId(item.get("field")));
						}

						// Look up the help strings of the tag bound to this field
						String helpHintFound = "";
						String helpTextFound = "";
						String helpTitleFound = "";

						// Each resource is read start tag by start tag. A tag whose binding
						// attribute equals findBindingForFile supplies all three help values, and
						// any attribute that tag lacks becomes an empty string.
						for (Integer parseData : filesToLookThrough) {
							Resources res = FinalReviewActivity.this
									.getResources();
							XmlResourceParser xpp = res.getXml(parseData);

							// Starting at 0 (START_DOCUMENT) enters the loop, and next is called
							// before the first event is checked.
							int eventType = 0;

							while (eventType != XmlPullParser.END_DOCUMENT) {
								try {
									// On a parse or IO error, eventType keeps its previous value
									// and the loop tries again.
									xpp.next();
									eventType = xpp.getEventType();
								} catch (XmlPullParserException e) {
									DataCapture.trackError("XmlPullParserException");
									e.printStackTrace();
								} catch (IOException e) {
									DataCapture.trackError("IOException");
									e.printStackTrace();
								}

								if (eventType == XmlPullParser.START_TAG) {

									boolean saveForThisTag = false;
									String helpHintTmp = "";
									String helpTitleTmp = "";
									String helpTextTmp = "";

									if (xpp.getAttributeCount() > 0) {
										for (int i = 0; i < xpp
												.getAttributeCount(); i++) {
											String attName = xpp
													.getAttributeName(i);
											String attVal = xpp
													.getAttributeValue(i);

											if (attName.equals("helpHint")) {
												helpHintTmp = attVal;
											}

											if (attName.equals("helpText")) {
												helpTextTmp = attVal;
											}

											if (attName.equals("helpTitle")) {
												helpTitleTmp = attVal;
											}

											if (attName.equals("binding")) {
												if (attVal
														.equals(findBindingForFile)) {
													saveForThisTag = true;
												}
											}
										}
									}

									if (saveForThisTag) {
										 helpTextFound = helpTextTmp;
										 helpHintFound = helpHintTmp;
										 helpTitleFound = helpTitleTmp;
									}
								}
							}
							xpp.close();
						}
						
						// Head of household uses a fixed help title.
						if (findBindingForFile.equals("FS_HeadOfHousehold")) {
							// Head of household always gets this fixed title instead of one found
							// in the forms.
							helpTitleFound = "Head of Household?";
						}
						
						
						intent.putExtra("helpHint", helpHintFound);
						intent.putExtra("helpText", helpTextFound);
						// Replaces the row text stored as label above, so the edit screen's label
						// is the help title and is empty if no match was found.
						intent.putExtra("label", helpTitleFound);
						intent.putExtra("helpTitle", helpTitleFound);

						// Launched through the adapter's stored context rather than for a result;
						// onResume picks up any changes afterwards.
						cxt.startActivity(intent);

					}
				}
			});

			// Set padding on the RelativeLayout
			DisplayMetrics displayMetrics = new DisplayMetrics();
			// Row padding is 10 pixels on high-density screens and 5 on every other density.
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_HIGH) {
				layout.setPadding(5, 5, 5, 5);
			} else {
				layout.setPadding(10, 10, 10, 10);
			}
			// Return the final layout to be displayed.
			
			return layout;
		}

		/**
		 * Linear search over every FieldId, comparing getTcsId exactly. It returns the first
		 * match, or null when none matches or the argument is null.
		 */
		private FieldId getFieldFromTcsId(String fieldToFind) {
			FieldId foundFieldId = null;
			for (FieldId possibleFieldId : FieldId.values()) {
				if (possibleFieldId.getTcsId().equals(fieldToFind)) {
					foundFieldId = possibleFieldId;
					break;
				}
			}

			return foundFieldId;
		}

		/**
		 * Reads the about_you raw resource in 1024-character chunks into a string. A read error is
		 * reported and whatever was read so far is returned.
		 */
		private String readFileAsString(String filePath) {
			StringBuffer fileData = new StringBuffer(1000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.xml.about_you)));
			char[] buf = new char[1024];
			int numRead = 0;
			try {
				while ((numRead = reader.read(buf)) != -1) {
					String readData = String.valueOf(buf, 0, numRead);
					fileData.append(readData);
					buf = new char[1024];
				}
			} catch (IOException e) {
				DataCapture.trackError("IOException");
				e.printStackTrace();
			}

			try {
				// Closing is attempted even after a read error, and its own failure is reported
				// separately.
				reader.close();
			} catch (IOException e) {
				DataCapture.trackError("IOException");
				e.printStackTrace();
			}

			return fileData.toString();
		}
	}

	// Holds the two text views of a row
	public static class ViewHolder {
		/**
		 * Both fields are filled when a row view is built and read back through getTag when that
		 * view is reused.
		 */
		TextView leftText;
		TextView rightText;
	}
}
