/*
 * Observer that watches another element, named by the JSON "element" key. It registers itself with
 * the controller at parse time and unregisters in clean.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.observer;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public class ObserverOther extends Observer implements Observer.OnValueChanged {

    private String element;

    @Override
    public void parse(JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement , OnValueChanged valueChanged){
        super.parse(jo,ci,screenElement, valueChanged );

        element = JsonUtils.getAsPrimitiveString( jo, "element" );
        // The controller's notifications reach Observer.onValueChanged and from there the stored
        // callback. clean must pass the same key and instance to undo this registration.
        ci.addValueChangeObserver( element, this );
    }

    @Override
    public String getElementKey(){
        return element;
    }

    @Override
    public void clean( ControllerInterface ci ){
        ci.removeValueChangeObserver( element, this );
    }
}
