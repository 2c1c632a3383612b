/*
 * Element that parses only the base fields and returns null for its view; GroupScreenElement skips
 * instances of it when building views.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;

public class Hidden extends BaseScreenElement {
    @Override public void parse(JsonObject data, ControllerInterface controller, boolean editMode) {
        super.parse(data, controller, editMode);
    }

    @Override
    public View getScreenElementView (Context context, LayoutInflater inflater,
                                      ControllerInterface controller) {
        return null;
    }

}
