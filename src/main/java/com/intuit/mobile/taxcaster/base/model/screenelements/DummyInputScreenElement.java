/*
 * Element that reads a format string from its JSON and renders as a plain text view reading
 * "Unknown Type", with no link to any value held by the controller.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class DummyInputScreenElement extends BaseScreenElement {

    private String format;

    @Override public void parse(JsonObject data, ControllerInterface controller, boolean editMode) {
        super.parse(data, controller, editMode);
        format = JsonUtils.getAsPrimitiveString(data, "format");
    }

    @Override
    public View getScreenElementView(final Context context, LayoutInflater inflater,
                                      ControllerInterface controller) {
        TextView tvDefault = new TextView(context);
        // A new view is built on every call, and its text is a fixed literal rather than anything
        // taken from the JSON.
        tvDefault.setText("Unknown Type");
        return tvDefault;
    }

}
