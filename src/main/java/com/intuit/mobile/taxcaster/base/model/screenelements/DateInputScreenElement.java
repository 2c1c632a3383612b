/*
 * Presents a date field that shows a stored value and lets the user pick a new date from a dialog,
 * then writes it back to the controller as an MM/dd/yyyy string. getScreenElementView inflates the
 * field and calls initialize, which reads the controller's current value into year, month,
 * dayOfMonth and the text view. The first touch builds a dialog whose picker starts at those
 * fields, and later touches reuse that dialog. The OK handler formats the picked date, stores it
 * under the element id and updates the text, and clean drops the controller, dialog and text view
 * references.
 */
package com.intuit.mobile.taxcaster.base.model.screenelements;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.base.controller.ControllerInterface;
import com.intuit.mobile.taxcaster.base.utils.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateInputScreenElement extends BaseScreenElement {

    /**
     * Built lazily on the first touch and kept until clean, so the picker's starting date is fixed
     * at the moment the dialog is created.
     */
    Dialog mDialog;
    ControllerInterface mController;
    TextView dateTextView;
    /**
     * Date parts seeded by initialize; month is zero-based as Calendar returns it, so 0 means
     * January.
     */
    int year;
    int month;
    int dayOfMonth;

    private String format;

    @Override public void parse(JsonObject data, ControllerInterface controller, boolean editMode) {
        super.parse(data, controller, editMode);
        format = JsonUtils.getAsPrimitiveString(data, "format");
    }

    @Override
    public View getScreenElementView(final Context context, LayoutInflater inflater,
                                      ControllerInterface controller) {
        // Kept so the dialog's OK handler, which runs later, can write the value back.
        mController = controller;
        View dataPicker = inflater.inflate(R.layout.sc_datapicker, null);
        dateTextView = dataPicker.findViewById(R.id.dateTextView);
        // Must run after dateTextView is found, because initialize writes the stored date into it.
        initialize(controller);

        dataPicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mDialog == null) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.custom_datepickerview);
                    dialog.setCanceledOnTouchOutside(true);


                    final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                    // Starts at the date initialize loaded, or at today if none parsed; the null
                    // argument means picker changes are not listened to.
                    datePicker.init(year, month, dayOfMonth, null);
                    mDialog = dialog;

                    Button cancelBtn = dialog.findViewById(R.id.cancel_button);
                    Button okBtn = dialog.findViewById(R.id.ok_button);

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The date is rebuilt on a Calendar taken from the current instant, so
                            // only year, month and day are replaced; picker month 0 and day 7
                            // format as 01/07 followed by the four-digit year.
                            month = datePicker.getMonth();
                            int day = datePicker.getDayOfMonth();
                            year = datePicker.getYear();
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, month);
                            c.set(Calendar.DAY_OF_MONTH, day);
                            String formatedDate = sdf.format(c.getTime());
                            // Stored under this element's id, the same key and format initialize
                            // reads back.
                            mController.setValue(DateInputScreenElement.this.getElementId(), formatedDate);
                            dateTextView.setText(formatedDate);
                            dialog.dismiss();
                        }
                    });
                }

                // The listener receives every event of a gesture, so showing only on ACTION_UP
                // opens the dialog once per tap instead of on both press and release.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    mDialog.show();
                }

                // Consuming each event, including the first ACTION_DOWN, keeps the rest of the
                // gesture coming to this listener so that ACTION_UP arrives.
                return true;
            }
        });
        return dataPicker;
    }

    private void initialize(ControllerInterface controller) {
        // Expects the MM/dd/yyyy form the OK handler writes; an empty or null value skips parsing
        // and goes to the default.
        String fromDate = controller.getValue(getElementId());
        if(!TextUtils.isEmpty(fromDate)) {
            // Read it and break it
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            try {
                Date date = sdf.parse(fromDate);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                dateTextView.setText(fromDate);
                // Returning here skips the today default below.
                return;
            } catch (ParseException e) {
                // A value that fails to parse is only logged; the code falls through to today's
                // date and leaves the text view unchanged.
                e.printStackTrace();
            }
        }
        //No valid date found, default to today
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override public void clean(ControllerInterface controller) {
        super.clean(controller);
        mController = null;
        // With mDialog cleared, the first touch on a view from a later getScreenElementView call
        // builds a new dialog.
        mDialog = null;
        dateTextView = null;
    }
}
