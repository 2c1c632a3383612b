/*
 * Computes a value from a formula. parse stores the "expression" text and builds typed parameters
 * from the "parameters" array. Each getValue compiles the expression again, resolves every
 * parameter to a string and evaluates with a map keyed by alias. Constant parameters give fixed
 * text, while other parameters read the controller at evaluation time, so the result follows the
 * current inputs.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements.values;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.expression.Expressions;
import com.intuit.mobile.taxcaster.base.model.screenelements.BaseScreenElement;
import com.intuit.mobile.taxcaster.base.model.screenelements.values.Parameter.Parameter;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueOfExpression extends ValueOf{
    private String expression;
    /**
     * Filled in JSON array order by parseParameters and never cleared, so running parse again on
     * the same instance adds to the existing entries.
     */
    ArrayList<Parameter> parameters = new ArrayList<>();

    @Override
    public void parse(JsonObject object, ControllerInterface controllerInterface, BaseScreenElement baseScreenElement) {
        expression = JsonUtils.getAsPrimitiveString(object, "expression");
        parseParameters(object, controllerInterface, baseScreenElement);
    }

    public void parseParameters(JsonObject object, ControllerInterface controllerInterface, BaseScreenElement baseScreenElement){
        if(object.has("parameters")){

            JsonArray parameterArray = object.getAsJsonArray("parameters");
            if(JsonUtils.isNotNull(parameterArray)){
                JsonObject parameterObject;
                Parameter parameter;
                for (int i=0; i<parameterArray.size(); i++){
                    // Each array entry must be a JSON object, because getAsJsonObject throws for
                    // any other element.
                    parameterObject = parameterArray.get(i).getAsJsonObject();
                    parameter = Parameter.getParameterByType(JsonUtils.getAsPrimitiveString(parameterObject,
                            "type"));
                    // Entries whose type is neither "constant" nor "other" get no instance and are
                    // skipped without notice.
                    if(parameter != null){
                        parameter.parse(parameterObject, controllerInterface);

                        parameters.add(parameter);
                    }
                }
            }
        }
    }

    @Override
    public String getValue() {
        Expressions getExpressionValue = new Expressions();
        getExpressionValue.setExpression(expression);
        getExpressionValue.compile();

        String parameterValue;
        HashMap<String, String> equationParameters = new HashMap<>();
        for(int i=0; i<parameters.size(); i++){
            Parameter parameter = parameters.get(i);
            String type = parameter.getType();
            parameterValue = null;

            if("constant".equals(type)){
                parameterValue = parameter.getValue();
            }
            else if("other".equals(type)){
                parameterValue = parameter.getValue();
            }

            // If two parameters share an alias, the later one in the list wins, because put
            // replaces the earlier value.
            equationParameters.put(parameter.getAlias(), parameterValue);
        }

        return getExpressionValue.evaluate(equationParameters);
    }
}
