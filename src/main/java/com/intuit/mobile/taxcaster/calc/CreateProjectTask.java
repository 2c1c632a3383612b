/*
 * Runnable that can first wait a given number of milliseconds, then creates a new tax-engine
 * project and reports its project and session ids to the CalcService. Any failure is tracked and
 * passed to the service rather than thrown.
 */
package com.intuit.mobile.taxcaster.calc;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.util.Log;

public class CreateProjectTask implements Runnable {

	private static final String TAG = "CreateProjectTask";

	private CalcService calc = null;
	private int myDelay = 0;
	

	public CreateProjectTask(CalcService theCalc)
	{
		this.calc = theCalc;
	}
	
	/**
	 * The delay is in milliseconds; zero or less means no wait.
	 */
	public CreateProjectTask(CalcService theCalc, int delay)
	{
		this.calc = theCalc;
		this.myDelay = delay;
	}
		@Override
	    public void run() {

	        if (CalcService.SHOW_LOGS) {
	            Log.d(TAG, "CreateProjectTask.run()");
	        }

	        	if (this.myDelay > 0 )
	        	{ 
	        		try {
	        			// An interrupted wait is only tracked and logged, and project creation
	        			// still goes ahead.
	        			Thread.sleep(this.myDelay);
	        		} catch (InterruptedException e) {
	                    DataCapture.trackError("InterruptedException");
	        			if (CalcService.SHOW_LOGS) {
	        				Log.d(TAG, "Project Create Delay Interrupted");
	        			}
	        		}
	    		}

	    	try
	    	{
				calc.NotifyDebugMessage("Creating TCS Project");
	
				TaxEngine theTaxEngine = new TaxEngine();
			
				theTaxEngine.createProject();
			    
				this.calc.NotifyNewProject(theTaxEngine.getProjectId(), theTaxEngine.getSessionId());
							
	        }
	        catch (Exception e)
	        {
                DataCapture.trackError("Exception");
	        	this.calc.NotifyBackgroundException(e);
	        }
		}

	

}
