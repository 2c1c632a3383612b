/*
 * Reads its value from another element. parse keeps the controller through the base parse and
 * stores the "element" name. Each getValue asks the controller for that element's current value,
 * so the result follows later edits.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.values;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class ValueOfOther extends ValueOf {
    private String element;

    @Override
    public void parse(JsonObject object, ControllerInterface controllerInterface, BaseScreenElement baseScreenElement) {
        super.parse(object, controllerInterface, baseScreenElement);
        element = JsonUtils.getAsPrimitiveString(object, "element");
    }

    @Override
    public String getValue() {
        return mControllerInterface.getValue(element);
    }
}
