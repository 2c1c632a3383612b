/*
 * Holds a fixed string read from the "value" key. Its parse does not call the base parse, so the
 * controller field stays unset; getValue never reads it.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.values;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class ValueOfConstant extends ValueOf {
    private String value;

    @Override
    public void parse(JsonObject object, ControllerInterface controllerInterface, BaseScreenElement baseScreenElement) {
        value = JsonUtils.getAsPrimitiveString(object, "value");
    }

    @Override
    public String getValue() {
        return value;
    }
}
