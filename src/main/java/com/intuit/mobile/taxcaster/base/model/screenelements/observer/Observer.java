/*
 * Base type for the observers a screen element declares in JSON; each one names an element whose
 * value it watches and an alias for that value. getObserverByType picks the subclass, and parse
 * stores the alias and the callback. onValueChanged then forwards each change to that callback.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.observer;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

public abstract class Observer  {

    private String type;
    private String alias;

    BaseScreenElement mScreenElement;
    OnValueChanged mOnValueChanged;

    public void parse( JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement, OnValueChanged valueChanged ){

        mScreenElement = screenElement;
        mOnValueChanged = valueChanged;

        type = JsonUtils.getAsPrimitiveString( jo, "type" );
        alias = JsonUtils.getAsPrimitiveString( jo, "alias" );

    }

    public static Observer getObserverByType( String type ){

        Observer retObserver = null;

        // Returns null for any type other than "self" or "other".
        if( "self".equals( type ) ){
            retObserver = new ObserverSelf();
        } else if( "other".equals( type ) ){
            retObserver = new ObserverOther();
        }

        return retObserver;
    }

    public abstract String getElementKey();

    /**
     * Its signature matches OnValueChanged, so subclasses that implement the interface satisfy it
     * through this method. Each notification is forwarded to the stored callback, and is dropped
     * when that callback is null.
     */
    public void onValueChanged( String elementKey, String oldValue, String newValue ){
        if( mOnValueChanged != null ) {
            mOnValueChanged.onValueChanged(elementKey, oldValue, newValue);
        }
    }

    public String getType(){
       return type;
    }


    public String getAlias(){
        return alias;
    }

    public void clean( ControllerInterface ci ){}


    public interface OnValueChanged{
        void onValueChanged( String elementKey, String oldValue, String newValue );
    }

}
