/*
 * Runnable that fetches values for a list of fields from a TaxEngine bound to an existing project
 * and session, sends the engine a snapshot of the entered tax data, and reports each value to the
 * CalcService. If the service reports the project as timed out, it asks for a project refresh with
 * the field list and fetches nothing. After a successful fetch it refreshes the server action
 * time. Failures are passed to the service.
 */
package com.intuit.mobile.taxcaster.calc;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;
import com.intuit.mobile.taxcaster.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GetValueTask implements Runnable {

	private static final String TAG = "GetValueTask";

	private CalcService calc = null;
	private TaxEngine	taxEngine = null;
	private ArrayList<FieldId> fieldList = null;
	private HashMap<FieldId, String>		taxData = null;

	public GetValueTask(CalcService calc, String Project, String Session, Collection<FieldId> theFieldList, HashMap<FieldId, String> theTaxData) 
	{
		this.calc = calc;
		this.taxEngine = new TaxEngine(Project, Session);
		this.fieldList = new ArrayList<FieldId>();
		
		for (FieldId field : theFieldList)
		{
	        if (CalcService.SHOW_LOGS) {
	            Log.d(TAG, "GetValueTask: " + field.toString());
	        }			
			this.fieldList.add(field);
		}

		// Only fields that are neither calculated nor local are copied, so outputs and client-only
		// values are left out of what the engine receives.
		this.taxData = new HashMap<FieldId,String>();
		for (FieldId field: theTaxData.keySet()) 
		{
			if (field.isCalced() != true && field.isLocal() != true )
			{
				String value = theTaxData.get(field);
				this.taxData.put(field, value);
			}
		}		
	}

	@Override
    public void run() {

        if (CalcService.SHOW_LOGS) {
            Log.d(TAG, "GetValueTask()");
        }

        try
        {
            if (calc.isProjectTimedOut()) { //Notify calc that the project needs to be refreshed, and drop the request.
            	this.calc.NotifyRefreshProject(this.fieldList);
            } else {  //Fetch all the values in the field list
		
		        // Several fields go in one batched request, and a single field uses getField; an
		        // empty list runs neither loop but still refreshes the action time.
		        if (this.fieldList.size() > 1)
		    	{
		    		calc.NotifyDebugMessage("Calculating: ...");
		    		
		    		// Get the field list's values in a single pass  
		    		HashMap<FieldId, String> results = this.taxEngine.getFields(this.fieldList, this.taxData);
		    		
		    		for (FieldId field : results.keySet())
		    		{
		    			String value = results.get(field);
		    			value = processFieldValue(value);
		    			calc.NotifyValueChanged(field,  value);
		    			// Removing each returned field leaves only those the engine did not
		    			// return, which the next loop reports as empty strings.
		    			this.fieldList.remove(field);
		    		}
		    		
		    		// Any fields that we couldn't get values for will be returned with an empty string
		    		for (FieldId field : this.fieldList)
		    		{
		    			calc.NotifyValueChanged(field, "");
		    		}
		    		
		    		calc.NotifyDebugMessage("Calculated: ...");
		    	}
		    	else 
		    	{
		    		for (FieldId field : this.fieldList)
		    		{
		    			calc.NotifyDebugMessage("Calculating: "+field.toString());
		    			String value = this.taxEngine.getField(field, this.taxData);
		    			value = processFieldValue(value);
		    			calc.NotifyValueChanged(field,  value);
		    			calc.NotifyDebugMessage("Calculated: "+field.toString()+"="+value);
		    		}
		    	}
		    	
		    	calc.refreshLastServerActionTime();
            }
					
        }
        catch (Exception e)
        {
            DataCapture.trackError("Exception");
        	this.calc.NotifyBackgroundException(e);
        	calc.NotifyDebugMessage("Calculation failed for: "+this.fieldList.get(0).getTcsId());
        }
	}

	/**
	 * Turns an empty value into "0.0" and returns null unchanged; the missing-field path above
	 * skips this, so those fields stay "".
	 */
	private String processFieldValue(String value) {
		if (value != null) 
			if (value.length() == 0)
				value = "0.0";
		return value;
	}

}
