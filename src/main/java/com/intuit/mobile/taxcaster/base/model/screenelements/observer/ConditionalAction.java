/*
 * Pairs an expression with up to two actions. After parsing, applyAction evaluates the expression
 * against the alias-to-value map. It runs trueAction when the result is the string "true", and
 * falseAction otherwise. Both actions are built and parsed up front from the same JSON and are
 * released through clean.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.observer;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.expression.Expressions;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.model.screenelements.actions.Action;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.util.HashMap;

public class ConditionalAction {


    private String expression;

    private Action trueAction;
    private Action falseAction;

    BaseScreenElement mScreenElement;

    public void parse( JsonObject jo, ControllerInterface ci , BaseScreenElement screenElement ){

        mScreenElement = screenElement;
        expression = JsonUtils.getAsPrimitiveString( jo, "expression" );

        if( jo.has("trueAction") ){
            trueAction = parseAction(jo.getAsJsonObject("trueAction"),ci,screenElement);
        }

        if( jo.has("falseAction")){
            falseAction = parseAction(jo.getAsJsonObject("falseAction"),ci,screenElement);
        }
    }

    /**
     * The action's settings sit in a nested object keyed by its own type name, for example
     * {"type":"setValue","setValue":{...}}.
     */
    private Action parseAction( JsonObject jo, ControllerInterface ci, BaseScreenElement screenElement ){
        String type = JsonUtils.getAsPrimitiveString( jo, "type" );

        Action action = Action.getActionByType( type );

        JsonObject actionJo = jo.getAsJsonObject( type );

        action.parse( actionJo, ci , screenElement );

        return action;
    }

    public String getExpression(){
        return expression;
    }

    public void applyAction( HashMap<String,String> aliasMap ){

        // A new Expressions object is built and compiled on every call, so the expression text is
        // parsed again each time this runs.
        Expressions exp = new Expressions();

        exp.setExpression( expression );
        exp.compile();

        String value = exp.evaluate( aliasMap );

        // Any result other than exactly "true", including null, takes the false branch.
        if( "true".equals( value ) ){

            if( trueAction != null ) {
                trueAction.apply();
            }
        } else {
            if( falseAction != null ){
                falseAction.apply();
            }
        }

    }


    public void clean( ControllerInterface ci ){

        if( trueAction != null ){
            trueAction.clean( ci );
        }

        if( falseAction != null ){
            falseAction.clean( ci );
        }
    }
}
