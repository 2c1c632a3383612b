/*
 * Models one named input of an expression. getParameterByType picks the subclass from the type
 * string, then parse stores the controller and reads the alias and type from the same JSON object.
 * getValue returns null in this base class, so only the subclasses give a real value.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.values.Parameter;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class Parameter {
    String type;
    String alias;
    ControllerInterface mControllerInterface;

    public void parse(JsonObject object, ControllerInterface controllerInterface){
        mControllerInterface = controllerInterface;

        alias = JsonUtils.getAsPrimitiveString(object, "alias");
        type = JsonUtils.getAsPrimitiveString(object, "type");
    }

    public String getValue(){
        return null;
    }

    public static Parameter getParameterByType(String type){
        if("constant".equals(type)){
            return new ParameterConstant();
        }
        else if("other".equals(type)){
            return new ParameterOther();
        }

        // Any other type, including null, yields null, and callers must check for it before
        // calling parse.
        return null;
    }

    public String getType(){
        return type;
    }

    public String getAlias(){
        return alias;
    }
}
