/*
 * Runs a tax calculation by evaluating two JavaScript sources from the app assets with Rhino: a
 * shared service script and a return script chosen by the caller. initialize reads both texts into
 * fields and builds a scope once. doEmbeddedJSCalc rebuilds the scope from the stored texts, so it
 * relies on initialize having run with a non-null context. Inputs go to the script's
 * TaxCalcService.calc as JSON made by Gson, and the JSON reply is parsed into a map that
 * getOutputMap returns. Each Context.enter is paired with a Context.exit on the same thread.
 */
package com.intuit.mobile.taxcaster.base.calc;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.intuit.mobile.taxcaster.base.utils.FileIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class TaxEngine {

    /**
     * Rhino context entered on the current thread; it is only usable between an enter and the
     * matching exit.
     */
    private Context jsContext;
    private Scriptable sharedJsScope;
    private Function calcFunction;
    /**
     * Holds the TaxCalcService script object, the holder from which calc is looked up.
     */
    private Scriptable embeddedFunction;

    public static final String CURRENT_YEAR_JS_FILE_NAME = "js/TaxReturn2021.js";
    public static final String PREVIOUS_YEAR_JS_FILE_NAME = "js/TaxReturn2020.js";
    public static final String TAX_SERVICE_JS_FILE_NAME = "js/TaxService.js";

    private String taxService;
    private String taxReturn;

    /**
     * Either the whole parsed reply or, when Success is true, the parsed Result map; null until
     * the first calculation.
     */
    private HashMap<String, String> outputFieldsMap;

    public TaxEngine() {
    }

    /**
     * The result is true on every path, including a null context and a caught IOException.
     */
    public boolean initialize(android.content.Context context, String jsFileName) {
        boolean result = true;

        if(context != null)
        {
            AssetManager assetManager = context.getAssets();

            try {
                InputStream jsAsset = assetManager.open(jsFileName);
                InputStreamReader isr = new InputStreamReader(jsAsset);

                // Both texts are concatenated service first in initializeJS, so the service
                // script's definitions are evaluated before the return script's.
                taxService = FileIO.readFileFromAsset(TAX_SERVICE_JS_FILE_NAME, context);
                taxReturn = FileIO.readFileFromAsset(jsFileName, context);
                isr.close();

                initializeJS();
                // Pairs with the Context.enter made inside initializeJS.
                Context.exit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Enters a Rhino context on the calling thread and rebuilds the scope from scratch, so earlier
     * script state is dropped. The caller exits the context when it is done with it.
     */
    void initializeJS()
    {
        this.jsContext = Context.enter();
        // Level -1 runs scripts in interpreted mode, which Android needs because it cannot load
        // generated JVM bytecode.
        this.jsContext.setOptimizationLevel(-1);
        this.jsContext.setLanguageVersion(Context.VERSION_1_2);

        this.sharedJsScope = this.jsContext.initStandardObjects();

        // Evaluate tax service and tax return scripts together in the shared JS scope
        this.jsContext.evaluateString(this.sharedJsScope, taxService + taxReturn, "taxCaster", 0, null);

        assignJSFunctionHandle();

    }

    void assignJSFunctionHandle()
    {
        // Assign js function handles
        Scriptable calcService = (Scriptable) this.sharedJsScope.get("TaxCalcService", this.sharedJsScope);
        this.embeddedFunction = calcService;
        // If the script does not define TaxCalcService or calc with these shapes, these casts
        // throw ClassCastException.
        this.calcFunction = (Function) this.embeddedFunction.get("calc", this.embeddedFunction);

    }

    public void doEmbeddedJSCalc(HashMap<String, String> inputParams) {
        // A fresh scope for each call keeps script state from an earlier calculation from carrying
        // over.
        initializeJS();

        // Convert input parameter set to JSON string to pass to JS
        Gson gson = new Gson();
        String jsonParams = gson.toJson(inputParams);

        Object args[] = {jsonParams};
        String retVal = Context.toString(this.calcFunction.call(this.jsContext, this.sharedJsScope, this.sharedJsScope, args));
        Context.exit();

        // Gson reads JSON numbers as Double, booleans as Boolean and nested objects as its own map
        // type, so the values are not all Strings despite the declared type.
        HashMap responseMap = gson.fromJson(retVal, HashMap.class);
        outputFieldsMap = responseMap;

        // Result handling
        if (responseMap.containsKey("Success") && (Boolean) responseMap.get("Success")) {
            outputFieldsMap = gson.fromJson(responseMap.get("Result").toString(), HashMap.class);
        }
    }

    private String getJsFieldName(String androidFieldName) {
        String jsFieldName = androidFieldName;

        return jsFieldName;
    }

    public HashMap<String, String> getOutputMap() {
        return outputFieldsMap;
    }

}
