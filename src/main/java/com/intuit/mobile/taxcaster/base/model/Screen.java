/*
 * Turns one screen's JSON text into a details part and an elements part, then builds a scrolling
 * view from the elements. A caller calls parse first, then createAndGetView, applyObservers or
 * setDefualtValues as needed, and finally clean, which releases both parts and the controller
 * reference. Each part is created only when its key is present, so a later parse replaces a part
 * only when the new JSON carries that key.
 */
package com.intuit.mobile.taxcaster.base.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.defination.Renderer;
import com.intuit.mobile.taxcaster.base.model.constants.Schema;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen class maintains Screen level data
 *
 */
public class Screen implements Renderer {

    /** ScreenDetails object mScreenDetails */
    ScreenDetails mScreenDetails;
    /** ScreenElements object mScreenElements */
    ScreenElements mScreenElements;
    /** ControllerInterface object mController */
    ControllerInterface mController;

    /** Constructor for Screen */
    public Screen(ControllerInterface controller) {
        // The stored controller is not used by parse, which works with the controller passed to
        // it, and clean clears this reference.
        mController = controller;
    }

    /** Method parse() for parsing the elements */
    public void parse(String screenObjectStr, ControllerInterface controller, boolean apply) {
        JsonParser parser = new JsonParser();
        // Gson throws if the text is not valid JSON or its top level is not an object, so the
        // screen string must be a single JSON object.
        JsonObject screenObject = parser.parse(screenObjectStr).getAsJsonObject();

        // Each section is optional; a missing one leaves its field unchanged, and a screen without
        // elements is drawn empty.
        if (screenObject.has(Schema.SCREEN_DETAILS)) {
            JsonObject screenDetailsObject = screenObject.getAsJsonObject(Schema.SCREEN_DETAILS);
            mScreenDetails = new ScreenDetails();
            mScreenDetails.parse(screenDetailsObject, controller);
        }

        if (screenObject.has(Schema.SCREEN_ELEMENTS)) {
            // the whole screen object is handed over; ScreenElements reads the array itself
            mScreenElements = new ScreenElements();
            mScreenElements.parse(screenObject, controller, apply);
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public View createAndGetView(Context context, LayoutInflater inflater, ControllerInterface controllerInterface) {
        ScrollView scrollView = null;

        scrollView = new ScrollView(context);
        // Focus before descendants, together with focusable in touch mode, lets the scroll view
        // itself take focus. The listener below requests that focus whenever a touch reaches the
        // scroll view and returns false, so scrolling still gets the event while focus moves off
        // any child field.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });


        // Inflated with no parent, so the container is attached only by the addView call below.
        LinearLayout screenContentContainer = (LinearLayout) inflater.inflate(R.layout.screen_content_interview,
                null);

        // A screen whose JSON had no elements key gets an empty container.
        if (mScreenElements != null) {
            mScreenElements.addScreenElementViews(context, screenContentContainer, inflater, controllerInterface);
        }
        scrollView.addView(screenContentContainer);

        return scrollView;
    }


    /**
     * For each alias, a value the controller already holds is written back unchanged; otherwise
     * the map's default is set. For example, alias ["age"], map {age:"30"} and no stored value
     * sets age to "30". An alias missing from the map passes null as the default.
     */
    public void setDefualtValues(ControllerInterface controllerInterface, ArrayList<String> alias, HashMap<String, String> valueIdMap)
    {
        for(int i=0; i< alias.size(); i++)
        {
            String valueKey = alias.get(i);
            String defaultValue = valueIdMap.get(valueKey);
            String value = controllerInterface.getValue(valueKey);
            if(value == null)
            {
                controllerInterface.setValue(valueKey,defaultValue);
            }
            else
            {
                controllerInterface.setValue(valueKey,value);
            }
        }

    }

    /**
     * Passes the call on to the elements and does nothing when no elements were parsed.
     */
    public void applyObservers(ControllerInterface controllerInterface) {
        if (mScreenElements != null) {
            mScreenElements.applyObservers(controllerInterface);
        }
    }

    @Override
    public void clean(ControllerInterface controllerInterface) {
        if (mScreenDetails != null) {
            mScreenDetails.clean(controllerInterface);
        }

        if (mScreenElements != null) {
            mScreenElements.clean(controllerInterface);
        }

        mController = null;
    }

}
