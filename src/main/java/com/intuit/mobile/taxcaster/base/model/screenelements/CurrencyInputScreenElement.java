/*
 * Provides a whole-dollar amount input that keeps US thousands commas in the text while storing
 * plain digits in the controller. parse adds a canBeNegative flag to the base fields, and
 * getScreenElementView uses the controller's "currencyInput" renderer or the inner default one.
 * The default renderer pre-fills the EditText from the controller's stored value, then a
 * CurrencyTextWatcher reformats after each edit, writes the comma-free number back with setValue,
 * and moves the cursor to account for commas added or removed. The outer fields numberFormat,
 * isNegative and canBeNegative are shared between the element and its renderer.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.defination.Renderer;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * The CurrencyInputScreenElement class is the class for handling currency information in the
 * screen element.
 */
public class CurrencyInputScreenElement extends BaseScreenElement
{
    public static final int	CURRENCY_MAX_INPUT_LENGTH	= 10;

    boolean			isNegative					= false;
    boolean			canBeNegative				= false;
    /**
     * Integer formatter for Locale.US set in the constructor: grouping commas, no currency symbol,
     * no fraction, so 1234567 is shown as "1,234,567".
     */
    NumberFormat	numberFormat;

    Renderer				localRenderer;

    public class CurrencyInputScreenElementRenderer implements Renderer
    {
        View			currencyInputView;
        ControllerInterface	mController;
        EditText		currencyInputTextView;
        int				length;
        boolean			decimal;
        private String	current		= "";
        int				cursorPosition;
        int				mStart_CurrentPostionOfCurSor;
        int				mNumberOf_CharInCurrentStringToBeReplaced;
        int				mNumberOf_NewCharReplacingOldChars;
        int				numberOfCommaBeforeStart;
        int				numberOfCommaAfterStart;

        CurrencyInputScreenElementRenderer()
        {
            length = 0;
            decimal = true;
            cursorPosition = 0;
            numberOfCommaAfterStart = 0;
        }

        @Override
        public View createAndGetView(Context ctx, LayoutInflater inflater, final ControllerInterface controller)
        {
            mController = controller;
            currencyInputView = (ViewGroup) inflater.inflate(R.layout.sc_screen_element_currency_input, null);

            currencyInputTextView = currencyInputView.findViewById(R.id.value);
            String valueTxt = controller.getValue(getElementId());

            if (valueTxt != null)
            {
                // A leading minus is stripped before parsing and re-added to the displayed text; a
                // lone "-" is kept as is and leaves the field empty.
                isNegative = valueTxt.startsWith("-");
                NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
                numberFormat.setCurrency(Currency.getInstance("USD"));
                // Regex character class of the dollar sign, comma and whitespace, so a stored
                // "$1,234" becomes "1234" before parsing.
                String replaceable = String.format("[%s,\\s]", numberFormat.getCurrency().getSymbol());
                if (isNegative)
                {
                    if (valueTxt.length() > 1)
                    {
                        valueTxt = valueTxt.substring(1);
                    }
                    else
                    {
                        valueTxt = "-";
                    }
                }
                if (!valueTxt.equals("-"))
                {
                    String finalString = valueTxt.replaceAll(replaceable, "");
                    long parsed = 0;
                    try
                    {
                        // If the stripped text is not a whole number, for example "12.50", parsed
                        // stays 0 and the field shows "0".
                        parsed = Long.parseLong(finalString);
                    }
                    catch (NumberFormatException e)
                    {

                    }

                    // Display uses the outer integer formatter; the local currency formatter only
                    // supplies the symbol for the regex.
                    String formatted = CurrencyInputScreenElement.this.numberFormat.format(parsed);
                    if (isNegative)
                    {
                        currencyInputTextView.setText("-" + formatted);
                    }
                    else
                    {
                        currencyInputTextView.setText(formatted);
                    }
                }
            }
            if (canBeNegative)
            {
                // The signed flag lets the keyboard offer a minus key only when the JSON allows
                // negatives.
                currencyInputTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            else
            {
                currencyInputTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Touches anywhere on the container are forwarded to the EditText.
            currencyInputView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return currencyInputTextView.onTouchEvent(event);
                }
            });
            currencyInputTextView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Losing focus hides the soft keyboard for this field's window.
                    if (!hasFocus)
                    {
                        InputMethodManager imm = (InputMethodManager) controller.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }

            });

            InputFilter[] filterArr = new InputFilter[1];
            // The limit counts the commas the watcher inserts, so "999,999,999" is the largest
            // full value that fits.
            filterArr[0] = new InputFilter.LengthFilter(11);
            currencyInputTextView.setFilters(filterArr);

            currencyInputTextView.addTextChangedListener(new CurrencyTextWatcher());

            return currencyInputView;
        }

        class CurrencyTextWatcher implements TextWatcher
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence currentString, int start, int charInCurrentStringToBeReplaced,
                                          int newCharReplacingOldChars)
            {

                // Saves the edit's start, removed count and inserted count, plus commas before and
                // after start, for afterTextChanged to place the cursor.
                mStart_CurrentPostionOfCurSor = start;
                mNumberOf_CharInCurrentStringToBeReplaced = charInCurrentStringToBeReplaced;
                mNumberOf_NewCharReplacingOldChars = newCharReplacingOldChars;

                numberOfCommaBeforeStart = 0;
                for (int i = 0; i < start; i++)
                {
                    if (currentString.charAt(i) == ',')
                        numberOfCommaBeforeStart++;
                }

                numberOfCommaAfterStart = 0;
                for (int i = start; i < currentString.length(); i++)
                {
                    if (currentString.charAt(i) == ',')
                        numberOfCommaAfterStart++;
                }

            }

            @Override
            public void afterTextChanged(Editable editableCharSequence)
            {
                // The watcher detaches itself so its own setText does not call it again, and
                // re-attaches at the end.
                currencyInputTextView.removeTextChangedListener(this);

                String initialString = editableCharSequence.toString();

                // Typing only "-" marks the value negative and then treats the text as empty, so
                // null is stored.
                if (initialString.equals("-"))
                {
                    isNegative = true;
                    initialString = initialString.substring(1);
                }

                if (initialString.length() > 0)
                {
                    NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
                    numberFormat.setCurrency(Currency.getInstance("USD"));
                    String replaceable = String.format("[%s,\\s]", numberFormat.getCurrency().getSymbol());
                    String finalString = editableCharSequence.toString().replaceAll(replaceable, "");
                    long parsed = 0;
                    try
                    {
                        parsed = Long.parseLong(finalString);
                    }
                    catch (NumberFormatException e)
                    {
                        // Unparseable text stores null while the display falls back to "0".
                        finalString = null;
                    }
                    mController.setValue(getElementId(), finalString);

                    // Example: with "999" and the cursor at 3, typing "9" gives start 3, one
                    // inserted char and zero commas before; the text becomes "9,999", nextPos is
                    // 4, one comma lies before it, so the cursor goes to 3 + 1 + 1 = 5, the end.
                    String formatted = CurrencyInputScreenElement.this.numberFormat.format(parsed);

                    currencyInputTextView.setText(formatted);

                    int numberOfCommaAfterCursorPosition = 0;

                    int nextPos = mStart_CurrentPostionOfCurSor + mNumberOf_NewCharReplacingOldChars;

                    // nextPos is clamped so the comma scan never indexes past the formatted
                    // string.
                    if (nextPos >= formatted.length())
                    {
                        nextPos = formatted.length();
                    }

                    // find number of comma from start of formatted string till new cursor position.
                    for (int i = 0; i < nextPos; i++)
                    {
                        if (formatted.charAt(i) == ',')
                            numberOfCommaAfterCursorPosition += 1;
                    }
                    // cursor is at position which is total number of character replaced + start position of cursor or selection
                    int newPosOfCursor = mStart_CurrentPostionOfCurSor + mNumberOf_NewCharReplacingOldChars
                            + (numberOfCommaAfterCursorPosition - numberOfCommaBeforeStart);
                    if (newPosOfCursor >= formatted.length())
                        newPosOfCursor = formatted.length();
                    // The length filter can make the shown text shorter than formatted, so the
                    // cursor is clamped to the real text length too.
                    int length = currencyInputTextView.getText().length();
                    if(newPosOfCursor > length)
                        newPosOfCursor = length;
                    currencyInputTextView.setSelection(newPosOfCursor);
                }
                else
                {
                    // An emptied field clears the stored value.
                    mController.setValue(getElementId(), null);
                }
                currencyInputTextView.addTextChangedListener(this);
            }
        }

        @Override
        public View getView()
        {
            return currencyInputView;
        }

        @Override
        public void clean(ControllerInterface controller)
        {
            // Drops the renderer's references; it needs a new createAndGetView before use.
            mController = null;
            currencyInputTextView = null;
            currencyInputView = null;
        }
    }

    public CurrencyInputScreenElement()
    {
        super();
        // The integer formatter is fixed to Locale.US whatever the device locale, matching the USD
        // symbol stripped during parsing.
        numberFormat = NumberFormat.getIntegerInstance(Locale.US);
    }

    @Override
    public void parse(JsonObject jsonObject, ControllerInterface controller, boolean isExpanded)
    {
        super.parse(jsonObject, controller, isExpanded);
        // canBeNegative defaults to false when the key is absent, so the keyboard stays unsigned.
        canBeNegative = JsonUtils.getAsPrimitiveBoolean(jsonObject, "canBeNegative", false);
    }

    @Override
    public View getScreenElementView(Context context, LayoutInflater inflater, ControllerInterface controller)
    {
        // The controller may supply its own renderer under "currencyInput"; only a null result
        // falls back to the built-in one.
        localRenderer = controller.getRenderer("currencyInput");
        // If the renderer was not obtained then use the default renderer
        if (localRenderer == null)
        {
            localRenderer = new CurrencyInputScreenElementRenderer();
        }

        return localRenderer.createAndGetView(context, inflater, controller);
    }

    @Override
    public void clean(ControllerInterface controller)
    {
        if (localRenderer != null)
        {
            localRenderer.clean(controller);
        }
        // localRenderer is nulled even when it was already null, so the next getScreenElementView
        // always fetches a fresh renderer.
        localRenderer = null;
    }
}
