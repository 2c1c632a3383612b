/*
 * Provides an on-screen number pad that feeds key events into a text field. After each layout is
 * set, every digit button and the delete button get a KeyDispatcher that sends its key code to the
 * field from getFocusControl. The clear button empties that field instead. In this class
 * getFocusControl returns null, so the buttons do nothing until a subclass supplies the field.
 */
package com.intuit.mobile.taxcaster.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.util.Log;

public class NumPadActivity extends BaseActivity
{
	private static final String TAG = "NumPadActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CalcService.SHOW_LOGS)
			Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Keys are bound here because the buttons exist only once a layout is inflated, and each
		// new layout needs its listeners attached again.
		super.setContentView(layoutResID);
		bindCommonUi();
	}
	
	@Override
	public void bindCommonUi() {
		super.bindCommonUi();

		SetupKeyDispatch(R.id.numZero, KeyEvent.KEYCODE_0);
		SetupKeyDispatch(R.id.numOne, KeyEvent.KEYCODE_1);
		SetupKeyDispatch(R.id.numTwo, KeyEvent.KEYCODE_2);
		SetupKeyDispatch(R.id.numThree, KeyEvent.KEYCODE_3);
		SetupKeyDispatch(R.id.numFour, KeyEvent.KEYCODE_4);
		SetupKeyDispatch(R.id.numFive, KeyEvent.KEYCODE_5);
		SetupKeyDispatch(R.id.numSix, KeyEvent.KEYCODE_6);
		SetupKeyDispatch(R.id.numSeven, KeyEvent.KEYCODE_7);
		SetupKeyDispatch(R.id.numEight, KeyEvent.KEYCODE_8);
		SetupKeyDispatch(R.id.numNine, KeyEvent.KEYCODE_9);
		SetupKeyDispatch(R.id.numDel, KeyEvent.KEYCODE_DEL);
		// Clear does not send a key event; it replaces the field's whole text with an empty
		// string.
		Button key = findViewById(R.id.numClear);
		if (key != null) {
		    key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText focused = getFocusControl();
                    if (focused != null) {
                        focused.setText("");
                    }
                }
            });
 		}
	}

	public EditText getFocusControl()
	{
		// Subclasses override this to name the field the pad edits; returning null turns every key
		// into a no-op.
		return null;
	}
	
	private void SetupKeyDispatch(int buttonId, int keyCode)
	{
		Button key = findViewById(buttonId);
		// A layout without this button is skipped silently, so partial pads work.
		if (key != null) {
			key.setOnClickListener(new KeyDispatcher(this, keyCode));
		}
	}
	
	/**
	 * Binds one button to one key code and hands the code to the activity when the button is
	 * clicked.
	 */
	private class KeyDispatcher implements View.OnClickListener
	{

		private NumPadActivity myActivity;
		private int myKeyCode;

		public KeyDispatcher(NumPadActivity activity, int keyCode) {
			myActivity = activity;
			myKeyCode = keyCode;
		}

		@Override
		public void onClick(View v) {
			myActivity.DispatchKeyCode(myKeyCode);
		}
	}
	
	protected void DispatchKeyCode(int keyCode)
	{
		EditText focused = getFocusControl();
		if (focused != null) {
			// A down then an up event mimics a full key press, so the field inserts the digit or
			// applies delete at its cursor.
			focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}
}
