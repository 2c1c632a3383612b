/*
 * Base for values a screen element can derive. getValueOfByType creates the subclass for
 * "constant", "expression" or "other", the caller then runs parse with the element's JSON, and
 * calls getValue later. The base parse only keeps the controller, and an unknown type yields null.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.values;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;

public class ValueOf {
    ControllerInterface mControllerInterface;

    public void parse(JsonObject object, ControllerInterface controllerInterface, BaseScreenElement baseScreenElement){
        this.mControllerInterface = controllerInterface;
    };

    public String getValue(){return null;}

    public static ValueOf getValueOfByType(String type){

        if ("constant".equals(type)){
            return new ValueOfConstant();
        }
        else if("expression".equals(type)){
            return new ValueOfExpression();
        }
        else if("other".equals(type)){
            return new ValueOfOther();
        }

        return null;
    }
}
