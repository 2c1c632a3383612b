/*
 * Keeps the app's tax answers in one in-memory map of field ids to strings, loads it from older
 * serialized files or a SQLite database, saves it back, and mirrors edits to a remote calculation
 * project. Edits go through setField, which keeps the filing-status fields in step, fires local
 * listeners and queues send tasks on a single background executor, so tasks run one at a time in
 * submission order. The protected Notify methods accept outcomes such as new project ids,
 * confirmed sends, changed values and failures; they update the map, the ids and a pending-send
 * count, and post UI work through a Handler. The map is locked on itself, the ids and count on the
 * instance, and database access on the Handler object. setNotifyActivity must run first, since it
 * does the initial load and project creation.
 */
package com.intuit.mobile.taxcaster.calc;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.beaconing.HasOffersUtil;
import com.intuit.mobile.taxcaster.util.Log;
import com.intuit.mobile.taxcaster.util.TCGeneralUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Single shared instance reached through Instance(); the constructor is private.
 */
public class CalcService implements ICalcService {

	/**
	 * Name of an older serialized data file that is deleted after each commit; the SQLite database
	 * name comes from TCSQLiteOpenHelper instead.
	 */
	private static final String DATABASE_NAME = "taxcastermobile.taxhm";
	private static final String TAG = "CalcService";
	/**
	 * Gates every debug log call in this class.
	 */
	public static boolean SHOW_LOGS = false;
	private static CalcService myCalcService = null;
	private INotifyActivity myNotifActivity;
	/**
	 * Field id to string value; null until the first load, replaced with a new map by
	 * ClearAllData, and locked on itself for reads and writes.
	 */
	private HashMap<FieldId, String> taxData;
	/**
	 * Listener lists per field, created on the first add; the map has no lock of its own.
	 */
	private Map<FieldId, List<FieldListener>> fieldListenerMap  = new HashMap<FieldId, List<FieldListener>>();
	/**
	 * The empty string means no project yet and null means calculations are suspended; the task
	 * submitters skip both, but AreCalcSuspended reports only null as suspended.
	 */
	private String myCalcProjectId = "";
	private String mySessionId = "";
	private Boolean debuggable = false;
	/**
	 * Zero means no server action has been recorded, which isProjectTimedOut treats as not timed
	 * out.
	 */
	private long lastServerActionTime = 0;


	/**
	 * Checks whether 15 minutes have passed since the last server action
	 *
	 * @return true if timed out, false if 15 minutes have not elapsed
	 */
	public synchronized boolean isProjectTimedOut()
	{
		boolean timedOut = false;

		// Example: a last action at 1,000,000 ms and a current time of 1,900,001 ms differ by
		// 900,001 ms, over the 900,000 ms limit, so the project counts as timed out.
		if (lastServerActionTime != 0
				&& System.currentTimeMillis() - lastServerActionTime > 15 * 60 * 1000)
		{
			timedOut = true;
			if (SHOW_LOGS) Log.d(TAG, "project expired after 15 min");
		}

		return timedOut;
	}

	public synchronized void refreshLastServerActionTime()
	{
		lastServerActionTime = System.currentTimeMillis();
	}

	/**
	 * Number of field sends queued but not yet confirmed; guarded by this, raised before each
	 * submit and lowered by NotifyValueSent and NotifyValuesSent.
	 */
	private int pendingSets = 0;
	/**
	 * Handler bound to the Looper of the thread that builds the singleton, used to post UI work;
	 * the same object is the lock around every database open, write and close.
	 */
	private final Handler myGuiThread = new Handler();
	/**
	 * One worker thread, so create, set, get and refresh tasks run strictly in the order they were
	 * submitted.
	 */
	private final ExecutorService myCalcThread =
			Executors.newSingleThreadExecutor();

	private CalcService()
	{
	}

	public static ICalcService Instance()
	{
		// Lazy creation; the first call has to come from a thread with a Looper, because the
		// no-argument Handler in the field initializer binds to the current thread's Looper.
		if ( myCalcService == null )
			myCalcService = new CalcService();
		return myCalcService;
	}

	public synchronized void setNotifyActivity( INotifyActivity notifyActifity )
	{
		myNotifActivity = notifyActifity;
		// Loading and project creation happen only on the first call; later calls just swap the
		// activity that receives notifications. The activity must be a Context for the cast.
		if (taxData == null )
		{
			LoadLocalTaxData((Context)myNotifActivity);
			CreateProject(0);
		}
	}

	public int getTaxYear()
	{
		return 2014;
	}

	private synchronized void LoadLocalTaxData(Context ctx)
	{
		// A null context means a reset: start from an empty map holding only the defaults, without
		// touching disk.
		if(ctx == null)
		{
			taxData = new HashMap<FieldId, String>();
			PostCreateTaxDataModel();
		}
		else
		{
			boolean year2010Exists = TCGeneralUtil.fileExists(ctx, "2010taxcastermobile.taxhm");
			boolean year2011Exists = TCGeneralUtil.fileExists(ctx, "2011taxcastermobile.taxhm");
			boolean sqLiteDBExists = ctx.getDatabasePath(TCSQLiteOpenHelper.DATABASE_NAME).exists();
			// None of the three stores exists, which is treated as a fresh install and beaconed.
			if (!year2011Exists && !year2010Exists && !sqLiteDBExists)
			{
				HasOffersUtil.beaconInstalltoHasOffer(ctx);
			}
			// Migration path: older serialized files exist but the database does not. Each file
			// found is copied into the database under its year tag, and when both exist the one
			// read second becomes the live map.
			if((year2011Exists || year2010Exists)&&!sqLiteDBExists)
			{
				if(year2010Exists)
				{
					taxData = deserializeFile(ctx,"2010taxcastermobile.taxhm");

					synchronized(myGuiThread)
					{
						TCSQLiteOpenHelper dbHelper = new TCSQLiteOpenHelper(ctx);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						dbHelper.insertPriorYearValues(db, taxData,"2010");
						dbHelper.close();
					}

				}
				if(year2011Exists)
				{
					taxData = deserializeFile(ctx,"2011taxcastermobile.taxhm");

					synchronized(myGuiThread)
					{
						TCSQLiteOpenHelper dbHelper = new TCSQLiteOpenHelper(ctx);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						dbHelper.insertPriorYearValues(db, taxData,"2011");
						dbHelper.close();
					}
				}
			}
			else
			{

				// Normal path, also reached when nothing exists at all; getWritableDatabase
				// creates the database in that case before it is read.
				synchronized(myGuiThread)
				{
						TCSQLiteOpenHelper dbHelper = new TCSQLiteOpenHelper(ctx);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						taxData = dbHelper.readValues(db);


						dbHelper.close();
				}
			}
			// Runs on every load path so the required defaults are present afterwards.
			PostCreateTaxDataModel();
		}
	}

	//Ensure we have an entry for the given calc model
	//Runs on data load, runs for new and existing filers
	private void PostCreateTaxDataModel()
	{
		// Only missing keys get defaults, status "1" and jointly "true", so existing answers are
		// kept; listeners fire after the lock is released, and only those registered for
		// FILING_STATUS.
		boolean fieldsChanged = false;
		synchronized(taxData)
		{
			if(taxData.containsKey(FieldId.FILING_STATUS) == false)
			{
				taxData.put(FieldId.FILING_STATUS, "1");
				fieldsChanged = true;
			}
			if(taxData.containsKey(FieldId.FS_Jointly) == false)
			{
				taxData.put(FieldId.FS_Jointly, "true");
				fieldsChanged = true;
			}
		}

		if(fieldsChanged)
			fireValueChanged(FieldId.FILING_STATUS);
	}


	/**
	 * Writes every non-calculated field to the database on a new thread so the caller is not
	 * blocked.
	 */
	public void CommitLocalTaxData(final Context ctx)
	{
		Thread backgroundThread = new Thread(new Runnable() {

	        public void run() {
				HashMap<FieldId, String> savedData;
				synchronized(taxData)
				{
					// The key set is cloned under the lock so the loop is not disturbed by
					// concurrent puts; the values themselves are still read live through getField.
					savedData =(HashMap<FieldId, String>) taxData.clone();
				}
		    	synchronized(myGuiThread)
				{
		    		TCSQLiteOpenHelper dbHelper = new TCSQLiteOpenHelper(ctx);
		    		SQLiteDatabase db = dbHelper.getWritableDatabase();
		    		for (FieldId field: savedData.keySet()) {
						if(!field.isCalced())
						{
			    			dbHelper.updateField(db, field, CalcService.Instance().getField(field));
						}
		    		}
		    		dbHelper.close();
				}
		    	//Delete old saved data files if they exist
		    	ctx.deleteFile("2011taxcastermobile.taxhm");
		    	ctx.deleteFile(DATABASE_NAME);
		    	ctx.deleteFile("2010taxcastermobile.taxhm");

	        }
		  });  

		backgroundThread.start();
	}

	/**
	 * Reads one serialized map from app-private storage; on any failure the error is tracked and
	 * an empty map is returned instead, so loading continues with no prior answers.
	 */
	private HashMap<FieldId, String> deserializeFile(Context ctx, String fileName)
	{
		ObjectInputStream objectIn = null;
		InputStream fileIn = null;
		HashMap<FieldId, String> returnMap = null;
		try
		{
		  fileIn = ctx.openFileInput(fileName);
		  objectIn = new ObjectInputStream(fileIn);
		  returnMap = (HashMap<FieldId, String>) objectIn.readObject();
		}
		catch(Exception e)
		{
			DataCapture.trackError( "Exception" );
			if (SHOW_LOGS)
	    	{
	    	Log.d(TAG, e.toString() );
	    	}
			returnMap = new HashMap<FieldId, String>();
		}
		finally
		{
			try
			{
				// Closing the object stream also closes the file stream beneath it, so only one
				// close is needed.
				if(objectIn != null)
					objectIn.close();
				else if(fileIn != null)
					fileIn.close();
			}
			catch(IOException e)
			{
				DataCapture.trackError( "IOException" );
				if (SHOW_LOGS)
    	    	{
    	    	Log.d(TAG, e.toString() );
    	    	}
			}
		}
		return returnMap;
	}

	/**
	 * Stores one value and propagates it; the value must not be null because compareTo is called
	 * on it. An unchanged value returns early with no send and no listener call; otherwise fields
	 * that are neither calculated nor local are queued for the remote project, and listeners for
	 * the field fire on the calling thread.
	 */
	private void _setField(
			FieldId field,
			String value
			)
	{
		synchronized( taxData )
		{
       	if ( taxData.containsKey( field ) )
       	{
       		String shadowValue = taxData.get( field );
       		if(value.compareTo(shadowValue) == 0)
       		{
       			return;
       		}
       	}
       	taxData.put(field, value);
		}

		if ( field.isCalced() == false && field.isLocal() == false )
		{
			SetValueTask( field, value );
		}

		fireValueChanged(field);
	}	
	
	public  void setField( FieldId field, String value )
	{
		// Null values are dropped without any change.
		if ( value == null )
			return;

		switch( field )
		{			
			// Setting the numeric status rewrites the boolean flags through _setField, which does
			// not come back here, so the two directions cannot loop.
			case FILING_STATUS:
				_setField( field, value );
	            setLocalFilingStatus(value);
				return;

			// Any flag change recomputes the numeric status from all three flags.
			case FS_Married:
			case FS_Jointly:
			case FS_HeadOfHousehold:
				_setField( field, value );
	            setRemoteFilingStatus();
				return;
				
			case CAN_BE_CLAIMED_AS_DEPENDENT:
				_setField( field, value );
				// also set claimedAsDependent
				_setField( FieldId.CLAIMED_AS_DEPENDENT, value );
				return;
								
			// Example: cash 500 and non-cash 200 store CHARITABLE_DONATIONS as "700". The break
			// then reaches the final _setField, which finds the same value already stored and
			// returns early.
			case CASH_DONATIONS:
			case NON_CASH_DONATIONS:
				_setField( field, value );
				long cashDonations = getLongField( FieldId.CASH_DONATIONS );
				long nonCash = getLongField( FieldId.NON_CASH_DONATIONS );
				long totalDonations = cashDonations + nonCash;
				String donations = new Long( totalDonations ).toString();
				_setField( FieldId.CHARITABLE_DONATIONS, donations );
				break;

            default:
               break;			
		}
		_setField( field, value );
	}
	
	/**
	 * Married takes precedence over head of household: married and jointly gives "2", married and
	 * not jointly gives "3", unmarried head of household gives "4", and anything else, including
	 * all flags missing, gives "1".
	 */
	private void setRemoteFilingStatus()
	{
		Boolean bMarried = getLocalFilingStatus(FieldId.FS_Married);
		Boolean bHOH = getLocalFilingStatus(FieldId.FS_HeadOfHousehold);
		Boolean bJointly = getLocalFilingStatus(FieldId.FS_Jointly);

		if(bMarried && bJointly)
		{
			_setField(FieldId.FILING_STATUS, "2");
		}
		else if(bMarried && !bJointly)
		{
			_setField(FieldId.FILING_STATUS, "3");
		}
		else if(!bMarried && bHOH)
		{
			_setField(FieldId.FILING_STATUS, "4");
		}
		else
		{
			_setField(FieldId.FILING_STATUS, "1");
		}
	}
	
	/**
	 * Maps the numeric status onto the flags. Single clears married and head of household but
	 * leaves jointly as it was; numbers other than 1 to 4 change nothing, and a non-number is only
	 * tracked.
	 */
	private void setLocalFilingStatus(String value)
	{
		try
		{
			int fStatus = Integer.parseInt(value);
			switch(fStatus)
			{
			case 1: //Single
				_setField(FieldId.FS_Married, "false");
				_setField(FieldId.FS_HeadOfHousehold, "false");
				break;
			case 2: //Married Jointly
				_setField(FieldId.FS_Married, "true");
				_setField(FieldId.FS_Jointly, "true");
				break;
			case 3: //Married Separately
				_setField(FieldId.FS_Married, "true");
				_setField(FieldId.FS_Jointly, "false");
				break;
			case 4: //Head of household
				_setField(FieldId.FS_Married, "false");
				_setField(FieldId.FS_HeadOfHousehold, "true");
				break;

			}
		}
		catch(NumberFormatException nfe)
		{
			DataCapture.trackError( "NumberFormatException" );
			if (SHOW_LOGS)
			{
			Log.d(TAG, nfe.toString() );
			}
		}
	}
	
	/**
	 * A missing key, or any text other than a case-insensitive "true", reads as false.
	 */
	private Boolean getLocalFilingStatus(FieldId field)
	{
		String strValue;
		synchronized( taxData )
		{
			if ( taxData.containsKey( field ) )
			{
				strValue = taxData.get( field );
				return Boolean.parseBoolean(strValue);
			}
		}
		
		return false;
		
	}

	/**
	 * Returns the empty string when no data is loaded or the field has no entry.
	 */
	public String getField( FieldId field )
	{
		String value = "";
		if ( taxData != null )
		{
			synchronized( taxData )
			{
				if ( taxData.containsKey( field ) )
					value = taxData.get( field );
			}
		}
		return value;
	}

	public Boolean getBooleanField( FieldId field )
	{
		String strValue;

		strValue = getField(field);
		
		return Boolean.parseBoolean(strValue);
	}
	
	/**
	 * Parses as a double and rounds, so "1234.5" gives 1235; an empty or unparseable value gives
	 * 0, and the unparseable case is also tracked as an error.
	 */
	public long getLongField( FieldId field )
	{
		long result = 0;
		String strValue;

		strValue = getField(field);
		if (( strValue == null ) || ( strValue.length() == 0 ))
			return result;
		
		try
		{
			double dbleResult = Double.parseDouble(strValue);
			result = Math.round(dbleResult);
		}
		catch ( NumberFormatException exc )			
		{
			DataCapture.trackError( "NumberFormatException" );
			if (SHOW_LOGS)
	    	{
	    	Log.d(TAG, "getLongField(" + strValue + ")" + exc.toString() );
	    	}
		}
		
		return result;
	}
	
	/**
	 * Registering the same listener twice makes it run twice per change.
	 */
	public void addFieldListener( FieldListener listener, FieldId field )
	{
		List<FieldListener> fieldListeners =
			fieldListenerMap.get( field );
		if ( fieldListeners == null )
		{
			fieldListeners = new ArrayList<FieldListener>();
			fieldListenerMap.put( field, fieldListeners );
		}
		fieldListeners.add(listener);
	}
	
	/**
	 * Removes one registration; unknown fields or listeners are ignored.
	 */
	public void removeFieldListener( FieldListener listener, FieldId field )
	{
		List<FieldListener> fieldListeners =
			fieldListenerMap.get( field );
		if ( fieldListeners != null )
			fieldListeners.remove(listener);
	}

	private void fireValueChanged(FieldId field)
	{
		List<FieldListener> fieldListeners =
			fieldListenerMap.get( field );
		if ( fieldListeners != null )
		{
			for ( FieldListener fieldListener : fieldListeners )
				fieldListener.valueChanged( field );
		}
	}
	
	/**
	 * Marks calculations suspended first, so later set and get requests are skipped, then shows
	 * the failure on the Handler thread if an activity is registered.
	 */
	protected void NotifyFailure(String failureEvent)
	{

		SuspendCalcs();
		final String localFailure = failureEvent;
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "NotifyFailure=" + localFailure );
    	}
		if ( myGuiThread != null && myNotifActivity != null )
		{
			myGuiThread.post(
				new Runnable()
				{
					@Override
					public void run()
					{
						myCalcService.myNotifActivity.NotifyFailure( localFailure );
					}
				}
			);
		}
	}

	/**
	 * Reports the exception as a failure and, when debuggable, also shows a dialog with a readable
	 * stack trace, adding the source file position only for frames that report one.
	 */
	protected void NotifyBackgroundException( Exception exc )
	{
		NotifyFailure( exc.toString() );

		if ( debuggable )
		{
			StringBuilder trace = new StringBuilder();
			trace.append( exc.toString() );
			StackTraceElement [] stackTrace = exc.getStackTrace();
			for( StackTraceElement stackEntry : stackTrace )
			{
				trace.append( "\n at ");
				trace.append( stackEntry.getClassName() );
				trace.append( "." );
				trace.append( stackEntry.getMethodName() );
				int lineNumber = stackEntry.getLineNumber();
				if ( lineNumber > 0 )
				{
					trace.append( "; line ");
					trace.append( new Long( lineNumber ).toString() );
					trace.append( " of " );
					trace.append( stackEntry.getFileName() );
				}
			}
			final String localStr = trace.toString();

			myGuiThread.post(
				new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(
							(Context)myNotifActivity );
						alert.setTitle( "Exception from Background Thread" );
						alert.setMessage( localStr );
						alert.show();
					}
				}

			);
		}
	}

	/**
	 * Shown only when debuggable, as a short toast at the top of the screen; the activity is
	 * checked again on the UI thread because setNotifyActivity can replace it after posting.
	 */
	protected void NotifyDebugMessage(String message )
	{
        if ( debuggable )
        {
			final String localMessage = message;
			if ( myGuiThread != null && myNotifActivity != null )
			{
				myGuiThread.post
				(
					new Runnable()
					{
						@Override
						public void run()
						{
						      if ( myNotifActivity != null && myNotifActivity instanceof Context )
						      {
						    	  Toast toast = Toast.makeText( (Context)myNotifActivity, localMessage, Toast.LENGTH_SHORT );
						    	  toast.setGravity( Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0 );
						    	  toast.show();
						      }
						}
					}
				);
			}
        }
	}

	protected void NotifyRefreshProject(ArrayList<FieldId> fieldList)
	{
		// Refresh the project.  Suspend and then re-create the project.
		if (SHOW_LOGS)
		{
			Log.d(TAG, "NotifyRefreshProject" );
		}
		// Suspending first makes other set and get requests return early until a project id is set
		// again; the refresh task receives the live map, handed over while it is locked.
		SuspendCalcs();
		try
		{
			synchronized( taxData )
			{
				myCalcThread.submit( new RefreshProjectTask( this, taxData, fieldList ) );
			}
		}
		catch( RejectedExecutionException exc )
		{
			DataCapture.trackError( "RejectedExecutionException" );
			if (SHOW_LOGS)
	    	{
			Log.d(TAG, exc.toString() );
	    	}
			NotifyFailure("Refresh Project");
		}
	}

	/**
	 * Resets the in-memory map to defaults, which also fires FILING_STATUS listeners, then clears
	 * the saved answers, and starts a new project unless calculations are suspended.
	 */
	public void ClearAllData(Context ctx)
	{
		LoadLocalTaxData(null);
		//Reset the answers in the saved db
			synchronized(myGuiThread)
			{
				TCSQLiteOpenHelper dbHelper = new TCSQLiteOpenHelper(ctx);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				dbHelper.clearData(db);
				dbHelper.close();
			}

			if(!AreCalcSuspended())
				CreateProject(0);
	}
	
	public void runAllCalcs()
	{
		GetValueTask();
	}
	
	@Override
	public Boolean AreCalcSuspended()
    {
		// Only a null project id counts as suspended; the initial empty id does not.
		String tempProjectId = getProjectId();
		if(tempProjectId == null)
			return true;
		return false;
    }

	private int IncrementPendingSets(int cnt)
	{
		synchronized( this )
		{
			pendingSets += cnt;
			return pendingSets;
		}
	}

	private int DecrementPendingSets(int cnt)
	{
		synchronized( this )
		{
			pendingSets -= cnt;
			return pendingSets;
		}
	}

	public void SuspendCalcs()
	{
		setProjectId(null);
	}

	public void ResumeCalcs()
	{
		// The pending count is cleared so sends to the re-created project are counted from zero.
		synchronized( this )
		{
			pendingSets = 0;
		}
		// short delay before re-creating the project
		CreateProject(1000);
	}

	private void CreateProject(int startDelayMillis)
	{
		try
		{
			myCalcThread.submit( new CreateProjectTask( this, startDelayMillis ) );
		}
		catch( RejectedExecutionException exc )
		{		
			DataCapture.trackError( "RejectedExecutionException" );
			if (SHOW_LOGS)
	    	{
			Log.d(TAG, exc.toString() );
	    	}
			NotifyFailure("Startup");
		}
	}

	private String getProjectId()
	{
    	String tempProjectId;
    	synchronized( this )
    	{
    		tempProjectId = myCalcProjectId;
    	}
    	return tempProjectId;
    }

	private void setProjectId( String projectId )
	{
    	synchronized( this )
    	{
    		myCalcProjectId = projectId;
    	}
    }

	private String getSessionId()
	{
    	String tempId;
    	synchronized( this )
    	{
    		tempId = mySessionId;
    	}
    	return tempId;
    }

	private void setSessionId( String sessionId )
	{
    	synchronized( this )
    	{
    		mySessionId = sessionId;
    	}
    }

	/**
	 * A new project receives the whole map in one task, sent after the ids are stored so the task
	 * sees them.
	 */
	protected void NotifyNewProject(String projectId, String sessionId)
	{
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "NotifyNewProject" );
    	}
		setProjectId(projectId);
		setSessionId(sessionId);

		SetValueTask();
	}

	/**
	 * Stores the ids without resending any values.
	 */
	protected void NotifySetProjectIdSessionId(String projectId, String sessionId)
	{
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "NotifySetProjectId" );
    	}
		setProjectId(projectId);
		setSessionId(sessionId);
	}

	/**
	 * Queues a send of one field; skipped while there is no project or calculations are suspended.
	 */
	private void SetValueTask( FieldId field, String value)
	{
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "SetValueTask()" );
    	}
		String projectId = getProjectId();
		if ( projectId == null || projectId.length() == 0 )
			return;
		String sessionId = getSessionId();

		try
		{
			SetValueTask setTask = new SetValueTask( this, projectId, sessionId, field, value );
			// The count is raised before submit, so the task's report back always finds it.
			IncrementPendingSets( setTask.PendingSets() );
			myCalcThread.submit( setTask );
		}
		catch( RejectedExecutionException exc )
		{
			DataCapture.trackError( "RejectedExecutionException" );
			if (SHOW_LOGS)
	    	{
			Log.d(TAG, exc.toString() );
	    	}
			NotifyFailure("Startup");
		}
	}

	/**
	 * Queues a send of the whole map, with the task built while the map is locked.
	 */
	private void SetValueTask()
	{
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "SetValueTask()" );
    	}
		String projectId = getProjectId();
		if ( projectId == null || projectId.length() == 0 )
			return;
		String sessionId = getSessionId();

		try
		{
			SetValueTask setTask;
			synchronized( taxData )
			{
				setTask = new SetValueTask( this, projectId, sessionId, taxData );
			}
			IncrementPendingSets( setTask.PendingSets() );
			myCalcThread.submit( setTask );
		}
		catch( RejectedExecutionException exc )
		{
			DataCapture.trackError( "RejectedExecutionException" );
			if (SHOW_LOGS)
	    	{
			Log.d(TAG, exc.toString() );
	    	}
			NotifyFailure("Startup");
		}
	}

	/**
	 * Requests every calculated field, for a full recalculation.
	 */
	private void GetValueTask()
	{
		ArrayList<FieldId> fields = new ArrayList<FieldId>();
		for ( FieldId field : FieldId.values() )
		{
			if ( field.isCalced() )
				fields.add( field );
		}
		
		String projectId = getProjectId();
		if ( projectId == null || projectId.length() == 0 )
			return;
		String sessionId = getSessionId();

		try
		{
			myCalcThread.submit( new GetValueTask( this, projectId, sessionId, fields, taxData ) );
		}
		catch( RejectedExecutionException exc )
		{
			DataCapture.trackError( "RejectedExecutionException" );
			if (SHOW_LOGS)
	    	{
			Log.d(TAG, exc.toString() );
	    	}
			NotifyFailure("Startup");
		}
	}

	/**
	 * Fetches only the balance due and both IRA limits.
	 */
	private void TriggerGetValueTaskAfterSet()
	{
		String projectId = getProjectId();
		if ( projectId == null || projectId.length() == 0 )
			return;
		String sessionId = getSessionId();
		
		// get the balance due and the IRA limits after values are set
		ArrayList<FieldId> fields = new ArrayList<FieldId>();
		fields.add( FieldId.BALANCE_DUE );
		fields.add(FieldId.TP_MAX_IRA_LIMIT);
		fields.add(FieldId.SP_MAX_IRA_LIMIT);
		
		try
		{
			myCalcThread.submit( new GetValueTask( this, projectId, sessionId, fields, taxData ) );
		}
		catch( RejectedExecutionException exc )
		{
			DataCapture.trackError( "RejectedExecutionException" );
			if (SHOW_LOGS)
	    	{
			Log.d(TAG, exc.toString() );
	    	}
			NotifyFailure("Startup");
		}
	}

	protected void NotifyValueSent( FieldId field, String value )
	{
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "NotifyValueSent" );
    	}
		// Example: with three sends pending, the first confirmation leaves 2 and only shows a
		// debug message; the third reaches 0 and triggers one fetch of the balance and limits
		// instead of one per edit.
		if ( DecrementPendingSets( 1 ) == 0 )
			TriggerGetValueTaskAfterSet();
		else
			NotifyDebugMessage("Pending Sets/Bypass get Bal Due");
	}

	/**
	 * Counts down by the number of entries in the map that was sent.
	 */
	protected void NotifyValuesSent( HashMap<FieldId, String> taxData )
	{
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "NotifyValuesSent" );
    	}
		if ( DecrementPendingSets( taxData.size() ) == 0 )
			TriggerGetValueTaskAfterSet();
		else
			NotifyDebugMessage("Pending Sets/Bypass get Bal Due");
	}

	/**
	 * Stores a value straight into the map, bypassing _setField so it is not sent back and
	 * listeners do not fire, then forwards it to the activity on the UI thread. With no activity
	 * registered or a null value, the value is not stored at all.
	 */
	protected void NotifyValueChanged( final FieldId field, final String value )
	{
    	if (SHOW_LOGS)
    	{
    	Log.d(TAG, "NotifyValueChanged: " + field.toString() + "=" + value );
    	}
		final FieldId localField = field;
		final String localValue = value;
		if ( myGuiThread != null && myNotifActivity != null && value != null )
		{
			if ( value != null )
			{
				synchronized( taxData )
				{
					taxData.put( field, value);
				}
			}
			myGuiThread.post
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						myNotifActivity.NotifyValueChanged( localField, localValue );
					}
				}
			);
		}
	}

	/**
	 * Takes the first match in order: nonzero business income gives Home and Business; nonzero
	 * capital gains or qualified dividends, or an unsupported scenario, gives Premier; positive
	 * mortgage interest, property tax, dependents or donations gives Deluxe; otherwise Free.
	 * Example: no business income, no gains and mortgage interest 8000 give Deluxe.
	 */
	public ProductRecomendation getProductRecomendation(double productSalePriceFull)
	{
		ProductRecomendation rec;

		// if any business income then home and business
		long businessIncome = getLongField( FieldId.TP_BUSINESS_INCOME) +
							  getLongField( FieldId.SP_BUSINESS_INCOME);
		if ( businessIncome != 0 )
			rec = ProductRecomendation.HomeAndBusinessEdition;
		else
		{
			// if any capital gains or dividends go premier
			long stocks = getLongField( FieldId.SHORT_TERM_CAPITAL_GAINS);
			long stocksLong = getLongField( FieldId.LONG_TERM_CAPITAL_GAINS);
			long divs = getLongField( FieldId.QUALIFIED_DIVIDENDS);

			if( (stocks != 0 || stocksLong != 0 || divs != 0 ) || (!isSupportedScenario()))
				rec = ProductRecomendation.PremierEdition;
			else
			{
				// at this point is it deluxe (if mortgage or dependents) or free
				long mortgage = getLongField( FieldId.MORTGAGE_INTEREST);
				long propertyTax = getLongField( FieldId.REAL_ESTATE_TAX);
				long dependents = getLongField( FieldId.NUMBER_OF_DEPENDENTS);
				long donations = getLongField( FieldId.CHARITABLE_DONATIONS);

				if( mortgage > 0 || propertyTax > 0 || dependents > 0 || donations > 0 )
					rec = ProductRecomendation.DeluxeEdition;
				else
					rec = ProductRecomendation.FreeEdition;
			}
		}

		return rec;
	}

	/**
	 * Only single or head-of-household filers who can be claimed as a dependent can be
	 * unsupported: head of household always is, and single is when bank interest plus dividends
	 * plus gains exceeds 1900, with the gains sum floored at -3000. Example: interest 1000,
	 * dividends 500 and gains -5000 give 1000 + 500 - 3000 = -1500, supported; interest 1500 and
	 * dividends 500 give 2000, unsupported.
	 */
	public Boolean isSupportedScenario()
	{
		Boolean scenarioCovered = true; //Defaulting to true
		Boolean bCanBeClaimedDep = getBooleanField(FieldId.CAN_BE_CLAIMED_AS_DEPENDENT);
		Boolean scenarioSingle = getField(FieldId.FILING_STATUS).equalsIgnoreCase("1");
		Boolean scenarioHOH = getField(FieldId.FILING_STATUS).equalsIgnoreCase("4");

			//Applies to single and HOH filers who can be claimed as a dependent
			if(bCanBeClaimedDep && (scenarioSingle||scenarioHOH ))
				{

					long incomeSum = 0;
					long bankInterest = getLongField(FieldId.TOTAL_BANK_INTEREST_INCOME);
					long qualifiedDividends = getLongField(FieldId.QUALIFIED_DIVIDENDS);
					long shortTermGains = getLongField(FieldId.SHORT_TERM_CAPITAL_GAINS);
					long longTermGains = getLongField(FieldId.LONG_TERM_CAPITAL_GAINS);
					long totalEarnedI = Math.max(-3000,(shortTermGains+longTermGains));
					incomeSum = bankInterest+qualifiedDividends+totalEarnedI;

					if(scenarioHOH)
						return false;
					else if(incomeSum>1900)
						return  false;

		}
		return scenarioCovered;
	}

	/**
	 * Encoded profile: a string that encompasses the user's profile in terms of
	 * filing status, tax situation and refund amount.
	 *   1st. Digit - Filing status - 1 - Single, 2 - Married JOINT, 3 -Married Separately, 4 - HOH
	 *   2nd. Digit - Number of dependents - Min (# of dependents, 9)
	 *   3rd. Digit - total Income - Min (Total Income / 50K, 9)
	 *   4th. Digit - Refund or owe - 1 for Refund, 0 for Owe
	 *   5th. Digit - Expected Balance due amount - Min (abs(Balance Due) / 500, 9)
	 *   6th. Digit - Taxpayer age - Min (Taxpayer age/10, 9)
	 *   7th. Digit - Mortgage amount - Min (Mortgage Amount/2K, 9)
	 */
	@Override
	public String encodeUserProfile()
	{
		String filingStatus = getField(FieldId.FILING_STATUS);
		int dependents = (int)getLongField(FieldId.NUMBER_OF_DEPENDENTS);
		dependents = Math.min(dependents, 9);

		long totalIncome = getLongField(FieldId.TOTAL_INCOME);
		int tiRndd = (int)(totalIncome / 50000L);
		tiRndd = Math.min(tiRndd, 9);

		long balDue = getLongField(FieldId.BALANCE_DUE);
		// A negative balance due is the refund case.
		boolean isRefund = balDue < 0;
		int balDueRndd = (int)(Math.abs(balDue) / 500L);
		balDueRndd = Math.min(balDueRndd, 9);

		long ageLong = getLongField(FieldId.TP_AGE);
		int ageRndd = (int)(ageLong / 10L);
		ageRndd = Math.min(ageRndd, 9);

		int mortAmountRndd = (int)(getLongField(FieldId.MORTGAGE_INTEREST) / 2000L);
		mortAmountRndd = Math.min(mortAmountRndd, 9);

		// Example: status "2", 3 dependents, income 120000, balance -1200, age 45 and mortgage
		// 9000 give 2, 3, 2, 1, 2, 4, 4, that is "2321244".
		StringBuilder builder = new StringBuilder();
		builder.append(filingStatus);
		builder.append(dependents);
		builder.append(tiRndd);
		builder.append(isRefund ? 1 : 0);
		builder.append(balDueRndd);
		builder.append(ageRndd);
		builder.append(mortAmountRndd);
		return builder.toString();
	}

	/**
	 * Returns a map of TCS ids to values, leaving out TCTax fields other than TotalRemain ones
	 */
	@Override
	public HashMap<String, String> getAllFieldsAndValues()
	{
		// The result is keyed by TCS id and built under the lock, so callers can iterate it
		// freely; a map that is not loaded yields an empty result.
		HashMap<String, String> retHm = new HashMap<String, String>();
		if (taxData != null)
		{
    		synchronized (taxData)
    		{
    			for (FieldId fid : taxData.keySet())
    			{
    				if (!TAX_INPUTS.equals(fid.getTopic()) || fid.getTcsId().contains("TotalRemain"))
    				{ // Skip any of the return related fields
        				retHm.put(fid.getTcsId(), taxData.get(fid));
    				}
    			}
    		}
		}

		return retHm;
	}

}
