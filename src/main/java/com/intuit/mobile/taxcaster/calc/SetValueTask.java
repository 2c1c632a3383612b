/*
 * Sends field values to the tax service through a TaxEngine bound to an existing project and
 * session. Each constructor copies only fields that are neither calculated nor local into taxData,
 * which PendingSets counts. run then takes one of three paths: if the project has timed out, it
 * asks the calc service for a project refresh with no field list and reports the values as sent;
 * otherwise it sends several values in one batch, or at most one value singly. Any exception is
 * passed to the calc service instead of propagating.
 */
package com.intuit.mobile.taxcaster.calc;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.util.Log;

import java.util.HashMap;

/**
 *         SetValue task
 */
public class SetValueTask implements Runnable {
    private static final String TAG = "SetValueTask";
    private CalcService calc = null;
    private TaxEngine taxEngine = null;
    private HashMap<FieldId, String> taxData = null;

    // Constructor to send a single field and value
    public SetValueTask(CalcService calcService, String project, String sessionId, FieldId field, String value) {
        calc = calcService;

        // make a taxEngine for it to talk to
        taxEngine = new TaxEngine(project, sessionId);

        taxData = new HashMap<FieldId, String>();

        // A calculated or local field returns early and leaves taxData empty, so PendingSets gives
        // 0 and run sends nothing.
        if (field.isCalced()) {
            return;
        }
        if (field.isLocal()) {
            return;
        }
        taxData.put(field, value);
    }

    // constructor to send many at once
    public SetValueTask(CalcService calcService, String projectId, String sessionId, HashMap<FieldId, String> fieldsAndValues) {
        calc = calcService;

        // make a taxEngine for it to talk to
        taxEngine = new TaxEngine(projectId, sessionId);

        taxData = new HashMap<FieldId, String>();

        for (FieldId field : fieldsAndValues.keySet()) {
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

    /**
     * Counts only the fields kept after filtering; for example, three fields with one calculated
     * gives 2.
     */
    public int PendingSets(){
        return taxData.size();
    }

    @Override
    public void run() {
        if (CalcService.SHOW_LOGS) {
            Log.d(TAG, "SetValueTask()");
        }
        try {
            // On timeout nothing goes through taxEngine, yet the values are still reported as
            // sent.
            if (calc.isProjectTimedOut()) {
                calc.NotifyRefreshProject(null);            // no fields given
                calc.NotifyValuesSent(taxData);
            }
            else {
                // tell the user (/demo)
                if (taxData.size() > 1) {
                    calc.NotifyDebugMessage("Sending: ...");
                    taxEngine.setFields(taxData);
                    calc.NotifyValuesSent(taxData);
                }
                else {
                    // Here taxData holds zero or one entry. When it is empty, nothing is sent, but
                    // the last server action time is still refreshed.
                    for (FieldId field : taxData.keySet()) {
                        String value = taxData.get(field);
                        calc.NotifyDebugMessage("Sending: " + field.toString() + "=" + value);
                        taxEngine.setField(field, value);
                        calc.NotifyValueSent(field, value);
                    }
                }
                // Reached only when every send succeeded; an exception from setField or setFields
                // skips this.
                calc.refreshLastServerActionTime();
            }
        }
        catch (Exception exc) {
            DataCapture.trackError("Exception");
            calc.NotifyBackgroundException(exc);
        }
    }
}
