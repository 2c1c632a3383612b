/*
 * Holds the ordered list of elements parsed from a screen's JSON array and passes each later call
 * on to them in that order. parse appends, so calling it twice on one instance keeps the earlier
 * elements. addScreenElementViews, applyObservers and clean all walk the list, and clean sets the
 * list to null, so these three need a parse first and cannot follow clean.
 */
package com.intuit.mobile.taxcaster.base.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.constants.Schema;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.model.screenelements.Hidden;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.util.ArrayList;

/**
 * ScreenElements maintains all the Elements of a Screen
 *
 */
public class ScreenElements {
    /** List of BaseScreenElement mScreenElements */
    ArrayList<BaseScreenElement> mScreenElements;

    /**
     * Method parse() parses the screen elements
     */
    public void parse(JsonObject screenElementsObject, ControllerInterface controller, boolean apply) {
        if (mScreenElements == null) {
            mScreenElements = new ArrayList<BaseScreenElement>();
        }

        // The argument is the whole screen object and the array is read from its screenElements
        // key. A missing key yields null, which the check below skips.
        JsonArray screenElementArray = screenElementsObject
                .getAsJsonArray(Schema.SCREEN_ELEMENTS);
        if (JsonUtils.isNotNull(screenElementArray)) {
            JsonObject currentScreenElementObject;
            String type;
            BaseScreenElement screenElement;
            for (int i = 0; i < screenElementArray.size(); i++) {
                // Each entry must be a JSON object; Gson throws for any other entry type.
                currentScreenElementObject = screenElementArray.get(i).getAsJsonObject();
                type = JsonUtils.getAsPrimitiveString(currentScreenElementObject, Schema.ScreenElements.ScreenElement.TYPE);
                // Types the factory does not know give null and are dropped, so the list can be
                // shorter than the array.
                screenElement = BaseScreenElement.getElementByType(type);
                if (screenElement != null) {
                    screenElement.parse(currentScreenElementObject, controller, apply);
                    mScreenElements.add(screenElement);
                }
            }
        }
    }

    public void addScreenElementViews(Context context, ViewGroup viewGroup, LayoutInflater inflater, ControllerInterface controllerInterface) {
        for (int i = 0; i < mScreenElements.size(); i++) {

            View view;
            BaseScreenElement screenElement = mScreenElements.get(i);
            // Hidden elements stay in the list and still get observers and clean, but they add no
            // view.
            if(screenElement instanceof Hidden)
            {
                continue;
            }
            // inflate
            view = screenElement.createAndGetView(context, inflater, controllerInterface);

            // Elements that return no view are skipped, so the container only receives real views.
            if (view != null) {

                viewGroup.addView(view);
            }
        }
    }
    public void applyObservers(ControllerInterface controllerInterface)
    {
        for (int i = 0; i < mScreenElements.size(); i++) {
            mScreenElements.get(i).applyObservers(controllerInterface);
        }
    }

    public void clean(ControllerInterface controllerInterface) {
        for (int i = 0; i < mScreenElements.size(); i++) {

            BaseScreenElement screenElement = mScreenElements.get(i);
            screenElement.clean(controllerInterface);
        }
        mScreenElements = null;
    }
}
