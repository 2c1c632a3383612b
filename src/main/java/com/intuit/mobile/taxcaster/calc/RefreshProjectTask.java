package com.intuit.mobile.taxcaster.calc;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates a new server project, resends every non-calculated, non-local value, then reads back
 * either the listed fields or only BALANCE_DUE.
 */
public class RefreshProjectTask implements Runnable {
    /**
     * The tag differs from the class name, so log lines from this task show "GetValueTask".
     */
    private static final String TAG = "GetValueTask";
    private CalcService calc = null;
    private TaxEngine taxEngine = null;
    private ArrayList<FieldId> fieldList = null;
    HashMap<FieldId, String> taxData = null;

    public RefreshProjectTask(CalcService calcService, HashMap<FieldId, String> fieldsAndValues, ArrayList<FieldId> fields) {
        calc = calcService;
        fieldList = fields;
        taxData = new HashMap<FieldId, String>();

        // Calculated and local fields are filtered out once here, so taxData holds only values the
        // server accepts.
        for (FieldId field : fieldsAndValues.keySet()) {
            // calculated and local fields are not sent to the server
            if (field.isCalced()) {
                continue;
            }
            if (field.isLocal()) {
                continue;
            }

            String value = fieldsAndValues.get(field);
            taxData.put(field, value);
        }
    }

    @Override
    public void run() {
        if (CalcService.SHOW_LOGS) {
            Log.d(TAG, "RefreshProjectTask()");
        }
        try {
            // tell the user (for demo/debugging)
            calc.NotifyDebugMessage("Creating TCS Project");

            // Create a TaxEngine and then ask it to create the project
            taxEngine = new TaxEngine();
            taxEngine.createProject();

            // Tell the service the project and session Ids so the client can restore
            // the cache
            calc.NotifySetProjectIdSessionId(taxEngine.getProjectId(), taxEngine.getSessionId());

            // tell the user (/demo)
            calc.NotifyDebugMessage("Sending: ...");

            taxEngine.setFields(taxData);

            // see if the getField was part of a getFields or a single get
            if (fieldList != null) {
                // tell the user (/demo)
                calc.NotifyDebugMessage("Calculating: ...");
                // Values are pushed before the read, since results from a fresh project depend on
                // them.
                HashMap<FieldId, String> calcedData = taxEngine.getFields(fieldList, taxData);
                // handle the result, there may be values for fields not in fieldList
                for (FieldId field : calcedData.keySet()) {
                    String value = calcedData.get(field);
                    value = processFieldValue(value);   // turn 0-length value into 0.0
                    calc.NotifyValueChanged(field, value);

                    // Removes from the caller's own list, so that list is changed after run and
                    // holds only the fields the server did not return.
                    fieldList.remove(field);
                }

                // The values we asked for that were not returned get cleared
                for (FieldId field : fieldList) {
                    // Requested fields with no returned value are cleared with "" so that stale
                    // values are not shown.
                    calc.NotifyValueChanged(field, "");
                }

                // Can tell the user (/demo) that we're done
                calc.NotifyDebugMessage("Calculated: ...");
            }        // if we're just doing one ... single get
            else {
                // tell the user (/demo)
                calc.NotifyDebugMessage("Calculating: " + FieldId.BALANCE_DUE.toString());
                String value = taxEngine.getField(FieldId.BALANCE_DUE, taxData);
                // Unlike the list path, an empty BALANCE_DUE value is passed on as "" and not
                // turned into "0.0".
                calc.NotifyValueChanged(FieldId.BALANCE_DUE, value);
                // tell the user (/demo)
                calc.NotifyDebugMessage("Calculated: " + FieldId.BALANCE_DUE.toString() + "=" + value);
            }
            calc.refreshLastServerActionTime();
        }
        catch (Exception exc) {
            DataCapture.trackError("Exception");
            calc.NotifyBackgroundException(exc);
            calc.NotifyDebugMessage("Calculation failed for: "
                    + (fieldList != null && !fieldList.isEmpty() ? fieldList.get(0).getTcsId() : FieldId.BALANCE_DUE.getTcsId()));
        }
    }

    // The server doesn't always send a value, sometimes it's just ""
    // so an empty value becomes "0.0"
    private String processFieldValue(String value){
        // Null passes through unchanged; only a zero-length string becomes "0.0".
        if((value!=null) && (value.length()==0)) value = "0.0";
        return value;
    }
}
