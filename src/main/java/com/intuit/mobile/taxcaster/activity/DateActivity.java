/*
 * Lets the user edit one date field of the shared calculation service, the field named by the
 * "binding" extra that the starting intent carries along with a "label" for the header. On resume
 * the stored string is parsed and loaded into the picker. Picking a date sets a flag, and on pause
 * the picked date is formatted with the parser's date pattern and written back only when that flag
 * is set. The flag is the only state linking the listener to the save.
 */
package com.intuit.mobile.taxcaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.filter.ValueParser;
import com.intuit.mobile.taxcaster.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateActivity extends BaseActivity  implements DatePicker.OnDateChangedListener
{
    private final static String TAG = "DateActivity";    
    
    private DatePicker       datePicker; 
    /**
     * Field key read from the intent in onCreate and used for both the read in onResume and the
     * write in onPause.
     */
    private ICalcService.FieldId binding;
    /**
     * Set by a picker edit or a missing stored value, and cleared after each save.
     */
    private boolean dateChanged; 
    private ValueParser parser;
    @Override
    public void onCreate(Bundle savedInstanceState)  
    {
        if( CalcService.SHOW_LOGS )
           Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date);
        Intent intent = getIntent();
        setHeaderTitle(intent.getStringExtra("label"));
        binding = (ICalcService.FieldId)intent.getSerializableExtra("binding");
        parser = ValueParser.getInstance(Date.class);
        datePicker = findViewById(R.id.datePicker);
        
        FlurryUtil.sendFlurryViewEvent("DateEdit");
        DataCapture.trackPageView("DateEdit");
        
    }

    public void NotifyTaxYearChanged(int newTaxYear)
    {
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Date date = (Date)parser.parse(CalcService.Instance().getField(binding));
        if ( date == null )
        {
            // No stored date yet: the picker's default date is saved on pause
            dateChanged = true;
        }
        else
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar and DatePicker both count months from zero, so the month passes through
            // unchanged; passing this registers the change listener, which happens only on this
            // branch.
            datePicker.init( calendar.get(Calendar.YEAR),  calendar.get(Calendar.MONTH), 
                             calendar.get(Calendar.DAY_OF_MONTH), this);
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if ( dateChanged )
        {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set; the time of day stays the current one.
            calendar.set( datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            SimpleDateFormat dateFormat = new SimpleDateFormat(ValueParser.DATE_FORMAT);
            String value = dateFormat.format(calendar.getTime());
            CalcService.Instance().setField(binding, value );
            // Clearing the flag keeps a later pause with no edit from writing the same value
            // again.
            dateChanged = false;
        }
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day)
    {
        dateChanged = true;  
    } 
}
