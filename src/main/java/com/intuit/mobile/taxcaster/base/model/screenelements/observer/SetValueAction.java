/*
 * Computes a value for a target element and writes it through the controller whenever applyAction
 * runs. The value comes from an expression evaluated against the alias-to-value map. When no
 * expression is given, it comes instead from a named function whose parameters are alias names
 * looked up in the same map. The only function handled is getAgeFromDate, which turns a
 * month/day/year birth date into an age in whole years at a fixed cut-off date.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.observer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.expression.Expressions;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SetValueAction {


    private String expression;
    private String element;
    private String function;

    private ArrayList<String> params;

    ControllerInterface mController;
    BaseScreenElement mScreenElement;

    public SetValueAction(){}

    public void parse( JsonObject jo, ControllerInterface ci, BaseScreenElement screenElement ){

        mController = ci;
        mScreenElement = screenElement;

        expression = JsonUtils.getAsPrimitiveString( jo, "expression" );
        element = JsonUtils.getAsPrimitiveString( jo, "element" );
        function = JsonUtils.getAsPrimitiveString( jo, "function" );

        // Parameters are read only when a function is named; they hold alias names, not values.
        if( function != null ){
            if( jo.has("params") ){
                JsonArray ja = jo.getAsJsonArray( "params" );
                int count = ja.size();

                if( count > 0 ) {
                    params = new ArrayList<>();
                }

                for (int i = 0; i < ja.size(); i++) {
                    String param = ja.get( i ).getAsString();
                    params.add( param );
                }
            }
        }
    }

    public void applyAction( HashMap<String,String> aliasMap ){

        Expressions exp;

        // An expression takes precedence, so when both are present the function is never run.
        if( expression != null ) {

            exp = new Expressions();
            exp.setExpression(expression);
            exp.compile();

            String value = exp.evaluate( aliasMap );
            mController.setValue( element, value );

        } else if( function != null ){

            if( "getAgeFromDate".equals( function )){

                // The first parameter names the alias whose current value is the birth date.
                String birthDateStr = aliasMap.get( params.get( 0 ) );
                String age = getAgeFromDate( birthDateStr );
                mController.setValue( element, age );
            }

        }

    }

    public void clean( ControllerInterface ci ){
        mScreenElement = null;
        mController = null;
        expression = null;
        element = null;
    }

    private String getAgeFromDate( String birthDateStr ){

        // A missing date, a date that fails to parse and a birth date after the cut-off all give
        // "0".
        if( birthDateStr == null ){
            return "0";
        }

        String ret = "0";

        // SimpleDateFormat is lenient by default, so out-of-range parts roll over rather than fail
        // to parse.
        SimpleDateFormat simpleDate =  new SimpleDateFormat("MM/dd/yyyy");
        Date birthDate = null;
        Date cutOffDate = null;

        try {
            birthDate = simpleDate.parse( birthDateStr );
            cutOffDate = simpleDate.parse("12/31/2021");

            Calendar cutOffCal = Calendar.getInstance();
            Calendar birthDateCal = Calendar.getInstance();

            cutOffCal.setTime( cutOffDate );
            birthDateCal.setTime( birthDate );

            if( birthDateCal.after( cutOffCal ) ){
                return ret;
            }

            int year1 = cutOffCal.get( Calendar.YEAR );
            int year2 = birthDateCal.get( Calendar.YEAR );
            // Age starts as the difference in years. It drops by one when the birthday's month and
            // day fall after the cut-off's; a year difference of 30 with the birthday later in the
            // year than the cut-off gives 29.
            int age   = year1 - year2;

            int month1 = cutOffCal.get( Calendar.MONTH );
            int month2 = birthDateCal.get( Calendar.MONTH );

            if (month2 > month1) {
                age--;
            } else if(month1 == month2) {

                int day1 = cutOffCal.get( Calendar.DATE );
                int day2 = birthDateCal.get( Calendar.DAY_OF_MONTH );

                if (day2 > day1) {
                    age--;
                }
            }

            ret = age+"";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
