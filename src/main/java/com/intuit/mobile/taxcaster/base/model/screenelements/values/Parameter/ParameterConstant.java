/*
 * A parameter whose value is the literal "value" string from its JSON, read after the shared alias
 * and type fields; getValue returns that string unchanged.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.values.Parameter;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class ParameterConstant extends Parameter{
    String value;

    @Override
    public void parse(JsonObject object, ControllerInterface controllerInterface) {
        super.parse(object, controllerInterface);
        value = JsonUtils.getAsPrimitiveString(object, "value");
    }

    @Override
    public String getValue(){
        return value;
    }
}
