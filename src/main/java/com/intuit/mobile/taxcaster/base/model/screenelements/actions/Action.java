/*
 * Base type for screen-element actions built from JSON. getActionByType picks a subclass from a
 * type string, and parse stores the controller and element the action will work on. apply performs
 * the effect, and clean drops both references. The base apply does nothing, so subclasses override
 * it.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.actions;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;

public class Action {


    BaseScreenElement mBaseScreenElement;
    ControllerInterface mController;

    public void parse( JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement ){

        mController = ci;
        mBaseScreenElement = screenElement;
    }

    public void apply(){}

    public void clean( ControllerInterface ci ){
        mController = null;
        mBaseScreenElement = null;
    }

    /**
     * Returns null for any type other than the four listed names, including a null type.
     */
    public static Action getActionByType( String type ){


        if( "changeVisibility".equals( type ) ){
            return new ChangeVisibility();
        } else if( "showMoreInfo".equals( type ) ){
            return new ShowMoreInfo();
        } else if( "setValue".equals( type ) ){
            return new SetValue();
        } else if( "hideMoreInfo".equals( type ) ){
            return new HideMoreInfo();
        }


        return null;
    }
}
