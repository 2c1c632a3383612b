/*
 * Integer counter element with decrement and increment buttons whose value is kept in the
 * controller under the element id. parse reads an optional minimum, an optional maximum and three
 * optional actions from the "numberIncrementDecrement" object. getScreenElementView uses a
 * renderer registered under that key, or else the inner renderer, which loads the stored value,
 * shows it and wires the two click listeners. A click moves mValue by one when its bound allows,
 * then saves the value and runs the within-limit action; at the bound the value stays and the
 * exceed or subceed action runs instead.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.defination.Renderer;
import com.intuit.mobile.taxcaster.base.model.screenelements.actions.Action;
import com.intuit.mobile.taxcaster.base.model.screenelements.values.ValueOf;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class IncrementDecrementInputScreenElement extends BaseScreenElement {

    /**
     * Bounds are read through getValue on every click rather than fixed at parse time; a null
     * field, or a null result, means no bound on that side.
     */
    ValueOf maxValue;
    ValueOf minValue;
    Action valueExceedAction;
    Action valueSubceededAction;
    Action valueWithinLimitAction;
    /**
     * Shared by the renderer and both listeners; starts at 0 and keeps its last value when the
     * stored value is missing or not an integer.
     */
    int mValue = 0;
    Renderer localRenderer;

    @Override
    public void parse(JsonObject data, ControllerInterface controller, boolean editMode) {
        super.parse(data, controller, editMode);
        // The element JSON must contain this object, since the has checks below are called on it
        // directly.
        JsonObject incrementObject = data.getAsJsonObject ("numberIncrementDecrement");

        if (incrementObject.has ("minValue")) {
            minValue = parseValue (incrementObject.getAsJsonObject ("minValue"),controller,this);
        }
        if (incrementObject.has ("maxValue")) {
            maxValue = parseValue (incrementObject.getAsJsonObject ("maxValue"),controller,this);
        }
        // Each action is described as a type string plus a nested object under the key equal to
        // that type; the type chooses the Action subclass and the nested object holds its
        // settings. When getActionByType gives null, the field stays null and the click handlers
        // skip it.
        if (incrementObject.has ("valueExceedAction")) {
            JsonObject valueTypeData = incrementObject.getAsJsonObject ("valueExceedAction");
            String type = JsonUtils.getAsPrimitiveString (valueTypeData,"type");
            valueExceedAction = Action.getActionByType (type);
            if (valueExceedAction != null) {
                JsonObject data1 = valueTypeData.getAsJsonObject (type);
                valueExceedAction.parse (data1,controller,this);
            }
        }
        if (incrementObject.has ("valueWithinLimitAction")) {
            JsonObject valueTypeData = incrementObject.getAsJsonObject ("valueWithinLimitAction");
            String type = JsonUtils.getAsPrimitiveString (valueTypeData,"type");
            valueWithinLimitAction = Action.getActionByType (type);
            if (valueWithinLimitAction != null) {
                JsonObject data1 = valueTypeData.getAsJsonObject (type);
                valueWithinLimitAction.parse (data1,controller,this);
            }
        }
        if (incrementObject.has ("valueSubceedAction")) {
            JsonObject valueTypeData = incrementObject.getAsJsonObject ("valueSubceedAction");
            String type = JsonUtils.getAsPrimitiveString (valueTypeData,"type");
            valueSubceededAction = Action.getActionByType (type);
            if (valueSubceededAction != null) {
                JsonObject data1 = valueTypeData.getAsJsonObject (type);
                valueSubceededAction.parse (data1,controller,this);
            }
        }
    }

    /**
     * Same type dispatch as the actions, except that the ValueOf parses the whole object, type
     * included; the result may be null.
     */
    private ValueOf parseValue (JsonObject valueData, ControllerInterface controller, BaseScreenElement screenElement) {
        String type = JsonUtils.getAsPrimitiveString (valueData,"type");
        ValueOf value = ValueOf.getValueOfByType (type);
        if (value != null)
            value.parse (valueData,controller,screenElement);
        return value;
    }

    @Override
    public View getScreenElementView (Context context, LayoutInflater inflater,
                                      ControllerInterface controller) {
        // Looks up the renderer under its own element type key and builds the local renderer only
        // when none is registered.
        localRenderer = controller.getRenderer ("numberIncrementDecrement");
        // Fallback used when the controller has no renderer registered under this key.
        if (localRenderer == null) {
            localRenderer = new IncrementDecrementInputScreenElementRenderer ();
        }
        return localRenderer.createAndGetView (context,inflater,controller);
    }

    @Override
    public void clean (ControllerInterface controller) {
        if (localRenderer != null) {
            localRenderer.clean (controller);
        }
        // Only the renderer is cleaned; mValue and the parsed bounds and actions remain for a
        // later view.
        localRenderer = null;
    }

    public class IncrementDecrementInputScreenElementRenderer implements Renderer {
        View increment;
        View decrement;
        TextView tvValue;
        View incrementDecrementView;
        ControllerInterface mController;

        @Override
        public View createAndGetView (Context context, LayoutInflater inflater,
                                      ControllerInterface controller) {
            mController = controller;
            // Inflated without a parent, so attaching the view is left to the caller.
            incrementDecrementView = (ViewGroup) inflater.inflate (R.layout.sc_screen_element_increment_decrement, null);
            decrement = incrementDecrementView.findViewById (R.id.decrement);
            increment = incrementDecrementView.findViewById (R.id.increment);
            tvValue = incrementDecrementView.findViewById (R.id.values);
            // A stored value that is not an integer is ignored, leaving mValue as it was: 0 on the
            // first build, or the last count when the view is rebuilt.
            String value = mController.getValue (getElementId ());
            if (value != null) {
                try {
                    mValue = Integer.parseInt (value);
                } catch (NumberFormatException e) {
                }
            }
            tvValue.setText (""+mValue);
            decrement.setOnClickListener (new OnDecrementClicked ());
            increment.setOnClickListener (new OnIncrementClicked ());
            return incrementDecrementView;
        }

        @Override
        public View getView () {
            return incrementDecrementView;
        }

        /**
         * createAndGetView must have run first, because the buttons are dereferenced here to
         * detach their listeners before all references are dropped.
         */
        @Override
        public void clean (ControllerInterface controller) {
            mController = null;
            incrementDecrementView = null;
            decrement.setOnClickListener (null);
            increment.setOnClickListener (null);
            decrement = null;
            increment = null;
            tvValue = null;
        }

        class OnIncrementClicked implements View.OnClickListener {
            @Override
            public void onClick (View v) {
                String pMaxValue = null;
                boolean maxValueExceeded = false;
                if (maxValue != null) {
                    pMaxValue = maxValue.getValue ();
                }
                // The bound is parsed on every click, and the counter rises only while strictly
                // below it: with max 3 and mValue 3 the value stays 3 and valueExceedAction runs,
                // while with mValue 2 it becomes 3 and is saved.
                if (pMaxValue != null) {
                    int iMaxValue = Integer.parseInt (pMaxValue);
                    if (mValue < iMaxValue) {
                        mValue ++;
                    } else {
                        maxValueExceeded = true;
                    }
                } else {
                    mValue ++;
                }
                // The text view and controller are updated only when the value actually changed.
                if (maxValueExceeded) {
                    if (valueExceedAction != null)
                        valueExceedAction.apply ();
                }
                else {
                    tvValue.setText (""+mValue);
                    mController.setValue (getElementId (),""+mValue);
                    if (valueWithinLimitAction != null)
                        valueWithinLimitAction.apply ();
                }
            }
        }

        class OnDecrementClicked implements View.OnClickListener {
            @Override
            public void onClick (View v) {
                String pMinValue = null;
                boolean minValueSubceeded = false;
                if (minValue != null) {
                    pMinValue = minValue.getValue ();
                }
                if (pMinValue != null) {
                    int iMinValue = Integer.parseInt (pMinValue);
                    // Mirror of the increment rule: with min 0 and mValue 0 the value stays and
                    // valueSubceededAction runs, and with no minimum the counter can go negative.
                    if (mValue > iMinValue) {
                        mValue --;
                    } else {
                        minValueSubceeded = true;
                    }
                } else {
                    mValue --;
                }
                if (minValueSubceeded) {
                    if (valueSubceededAction != null)
                        valueSubceededAction.apply ();
                }
                else {
                    // Saved as a decimal string, the form createAndGetView parses back.
                    tvValue.setText (""+mValue);
                    mController.setValue (getElementId (),""+mValue);
                    if (valueWithinLimitAction != null)
                        valueWithinLimitAction.apply ();
                }
            }
        }

    }
}
