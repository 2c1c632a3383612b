/*
 * Observer that watches its own screen element's value, keyed by the element's id.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.observer;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;

public class ObserverSelf extends Observer implements Observer.OnValueChanged{

    String element;

    @Override
    public void parse(JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement, OnValueChanged valuesChanged ){
        super.parse(jo,ci,screenElement,valuesChanged);

        // The id is cached so that clean unregisters with the same key used here, even though
        // getElementKey reads it afresh from the element.
        element = screenElement.getElementId();
        ci.addValueChangeObserver( element, this );
    }

    @Override
    public String getElementKey(){
        return mScreenElement.getElementId();
    }

    @Override
    public void clean( ControllerInterface ci ){
        ci.removeValueChangeObserver( element, this );
    }
}
