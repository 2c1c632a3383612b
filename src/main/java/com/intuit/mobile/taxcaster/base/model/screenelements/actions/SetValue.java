/*
 * Action that writes a fixed value from its JSON into the controller, under its own element's id.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.actions;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class SetValue extends Action {

    String type;
    String value;

    @Override
    public void parse(JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement ){

        super.parse(jo,ci,screenElement);

        type = JsonUtils.getAsPrimitiveString( jo, "type" );
        value = JsonUtils.getAsPrimitiveString( jo, "value" );

    }

    @Override
    public void apply(){

        // Guards against apply after clean, which nulls the controller.
        if( mController != null ){
            mController.setValue( mBaseScreenElement.getElementId(), value );
        }
    }

}
