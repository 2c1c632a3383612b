/*
 * A parameter that looks its value up on demand: parse stores the "element" name, and each
 * getValue call asks the controller saved by the base parse, so parse must run first.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.values.Parameter;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class ParameterOther extends Parameter{
    String element;

    @Override
    public void parse(JsonObject object, ControllerInterface controllerInterface){
        super.parse(object, controllerInterface);

        element = JsonUtils.getAsPrimitiveString(object, "element");
    }

    @Override
    public String getValue(){
        return mControllerInterface.getValue(element);
    }
}
