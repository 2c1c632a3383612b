/*
 * Renders a list row whose radio-group segments pick a small integer for a calculation field, with
 * segments for 0 to 5 and a last segment that stands for any other value. getView inflates a row
 * or reuses one through a tagged view holder, then attaches a new SegmentedControlController. The
 * controller's constructor reads the field and checks the matching segment. When the user picks a
 * segment, the controller checks the choice against the related dependent counts and either stores
 * it or shows an error toast; it then re-reads the field, so the checked segment falls back to the
 * stored value after a rejection. Tapping the row, or choosing the last segment, opens
 * NumericActivity for direct entry, and error toasts share one static slot across all rows.
 */
package com.intuit.mobile.taxcaster.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.activity.NumericActivity;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.widgets.IRToast;

/**
 * List row for a field edited by picking a segment; the label, binding and help strings come from
 * inherited getters and are read again on every bind.
 */
public class SegmentedControlListItem extends AbstractListItem
{
    /**
     * Intent extra key; this row always sends false under it.
     */
    public static final String IS_CURRENCY_EXTRA = "isCurrency";
    /**
     * Shared by every instance and controller, so a new error toast cancels the one still on
     * screen instead of stacking.
     */
    private static Toast toast = null;

    public SegmentedControlListItem(Resources r)
    {
        super(r);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, final Context context)
    {
        // A recycled view is reused only if its tag is this row's holder type; any other view gets
        // null here and a fresh inflate below.
        SegmentedControlViewHolder holder = getViewHolder(convertView);

        if (holder == null)
        {
            convertView = inflater.inflate(R.layout.list_item_segmented_control, parent, false);
            holder = new SegmentedControlViewHolder();
            holder.label = convertView.findViewById(R.id.label);
            // The font is applied only when a view is first inflated; reused views keep the
            // typeface they already have.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
            holder.label.setTypeface(tf);
            holder.segmentedControl = convertView.findViewById(R.id.segmentedControl);
            holder.valueLabel = convertView.findViewById(R.id.valueLabel);
            holder.segmentedControlLabelContainer = convertView.findViewById(R.id.segmentedControlLabelContainer);
            // Storing the holder as the tag lets later binds skip the findViewById lookups.
            convertView.setTag(holder);
        }

        // Everything from here runs on every bind, since a recycled view may have shown a
        // different field; each setter replaces the previous listener rather than adding one.
        holder.label.setText(getLabel());
        holder.valueLabel.setText("Value label!");
        holder.segmentedControlLabelContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Opens direct numeric entry for this row's field.
                showNumericActivity(context, getLabel(), getBinding(), getHelpHint(), getHelpText(), getHelpTitle());
            }
        });
        // The whole row container is a second tap target with the same action as the label
        // container.
        LinearLayout segmentedListItemContainer = convertView.findViewById(R.id.segmentedListItemContainer);
        segmentedListItemContainer.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showNumericActivity(context, getLabel(), getBinding(), getHelpHint(), getHelpText(), getHelpTitle());
            }
        });
        // the controller refreshes the value label and checked segment when created
        holder.segmentedControl.setOnCheckedChangeListener(new SegmentedControlController(holder.valueLabel, holder.segmentedControl, context, getLabel(), getBinding(), getHelpHint(), getHelpText(), getHelpTitle()));

        return convertView;
    }

    /**
     * Returns null for a null view or a tag of another type, which tells getView to inflate.
     */
    private SegmentedControlViewHolder getViewHolder(View convertView)
    {
        SegmentedControlViewHolder holder = null;

        if (convertView != null)
        {
            Object tag = convertView.getTag();
            if (tag instanceof SegmentedControlViewHolder)
            {
                holder = (SegmentedControlViewHolder) convertView.getTag();
            }
        }

        return holder;
    }

    /**
     * Builds an intent for NumericActivity carrying the row's label, binding and help strings,
     * with isCurrency false, and starts it from the given context.
     */
    private static void showNumericActivity (Context context, String label, ICalcService.FieldId binding, String helpHint, String helpText, String helpTitle)
    {
        Intent intent = new Intent(context, NumericActivity.class);
        intent.putExtra("label", label);
        intent.putExtra("binding", binding);
        intent.putExtra("helpHint", helpHint);
        intent.putExtra("helpText", helpText);
        intent.putExtra("helpTitle", helpTitle);
        intent.putExtra(IS_CURRENCY_EXTRA, false);
        context.startActivity(intent);
    }

    /**
     * Caches the row's child views so rebinding needs no view lookups.
     */
    static class SegmentedControlViewHolder
    {
        TextView label;
        RadioGroup segmentedControl;
        View segmentedControlLabelContainer;
        TextView valueLabel;
    }

    /**
     * Binds one segmented control to one calculation field; a new instance is made on each bind
     * and becomes the group's listener, and its context is used both to start the numeric screen
     * and to build error toasts.
     */
    static class SegmentedControlController implements RadioGroup.OnCheckedChangeListener
    {
        private TextView            valueLabel;
        private RadioGroup          segmentedControl;
        private Context             context;
        private String              label;
        private ICalcService.FieldId binding;
        private String              helpHint;
        private String              helpText;
        private String              helpTitle;

        public SegmentedControlController (final TextView valueLabel, final RadioGroup segmentedControl, final Context context, final String label, final ICalcService.FieldId binding, final String helpHint, final String helpText, final String helpTitle)
        {
            this.valueLabel = valueLabel;
            this.segmentedControl = segmentedControl;
            this.context = context;
            this.label = label;
            this.binding = binding;
            this.helpHint = helpHint;
            this.helpText = helpText;
            this.helpTitle = helpTitle;

            // Syncs the label and checked segment with the stored field before any user input is
            // handled.
            refreshSegmentedControlData();
        }

        private void refreshSegmentedControlData ()
        {
            // A null or empty field counts as 0; a non-numeric value makes parseInt throw.
            int expectedValue = 0;
            String fieldValue = CalcService.Instance().getField(this.binding);

            if ((fieldValue != null) && (fieldValue.length() > 0))
            {
                expectedValue = Integer.parseInt(fieldValue);
            }

            // update the corresponding value label
            this.valueLabel.setText(String.valueOf(expectedValue));

            // The listener is detached while checking programmatically, so check() does not call
            // onCheckedChanged and loop back into validation and storage.
            this.segmentedControl.setOnCheckedChangeListener(null);
            switch (expectedValue)
            {
                case 0:
                {
                    this.segmentedControl.check(R.id.b0);
                    break;
                }
                case 1:
                {
                    this.segmentedControl.check(R.id.b1);
                    break;
                }
                case 2:
                {
                    this.segmentedControl.check(R.id.b2);
                    break;
                }
                case 3:
                {
                    this.segmentedControl.check(R.id.b3);
                    break;
                }
                case 4:
                {
                    this.segmentedControl.check(R.id.b4);
                    break;
                }
                case 5:
                {
                    this.segmentedControl.check(R.id.b5);
                    break;
                }
                case 6:
                // Any value outside 0 to 5, such as 9 or a negative number, checks the last
                // segment, while the value label still shows the real number, e.g. 9.
                default:
                {
                    this.segmentedControl.check(R.id.b6);
                    break;
                }
            }
            // Reattached last so only user changes reach onCheckedChanged.
            this.segmentedControl.setOnCheckedChangeListener(this);
        }

        public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
        {
            // An id that matches no case leaves the index at 0, so it is handled as choosing zero.
            int selectedSegmentIndex = 0;
            int tempNumberOfDependents = 0;
            int tempChildrenUnder17 = 0;
            int tempStudentDependents = 0;
            int tempQualifyingChildren = 0;
            boolean showAlert = false;

            switch (checkedId)
            {
                case R.id.b0:
                {
                    selectedSegmentIndex = 0;
                    break;
                }
                case R.id.b1:
                {
                    selectedSegmentIndex = 1;
                    break;
                }
                case R.id.b2:
                {
                    selectedSegmentIndex = 2;
                    break;
                }
                case R.id.b3:
                {
                    selectedSegmentIndex = 3;
                    break;
                }
                case R.id.b4:
                {
                    selectedSegmentIndex = 4;
                    break;
                }
                case R.id.b5:
                {
                    selectedSegmentIndex = 5;
                    break;
                }
                case R.id.b6:
                {
                    selectedSegmentIndex = 6;
                    // The last segment opens numeric entry instead of storing 6; the index check
                    // below skips validation and storage for it, and the final refresh re-checks
                    // the segment of the stored value.
                    showNumericActivity(this.context, this.label, this.binding, this.helpHint, this.helpText, this.helpTitle);
                    break;
                }
            }
            if (selectedSegmentIndex != 6)
            {
                // Each related count reads as 0 when its field is the empty string; any other
                // value is parsed as an int.
                if ("".equals(CalcService.Instance().getField(ICalcService.FieldId.valueOf("NUMBER_OF_DEPENDENTS"))))
                {
                    tempNumberOfDependents = 0;
                }
                else
                {
                    tempNumberOfDependents = Integer.parseInt(CalcService.Instance().getField(ICalcService.FieldId.valueOf("NUMBER_OF_DEPENDENTS")));
                }

                if ("".equals(CalcService.Instance().getField(ICalcService.FieldId.valueOf("CHILDREN_UNDER_17"))))
                {
                    tempChildrenUnder17 = 0;
                }
                else
                {
                    tempChildrenUnder17 = Integer.parseInt(CalcService.Instance().getField(ICalcService.FieldId.valueOf("CHILDREN_UNDER_17")));
                }

                if ("".equals(CalcService.Instance().getField(ICalcService.FieldId.valueOf("STUDENT_DEPENDENTS"))))
                {
                    tempStudentDependents = 0;
                }
                else
                {
                    tempStudentDependents = Integer.parseInt(CalcService.Instance().getField(ICalcService.FieldId.valueOf("STUDENT_DEPENDENTS")));
                }

                if ("".equals(CalcService.Instance().getField(ICalcService.FieldId.valueOf("NUM_QUALIFYING_CHILDREN"))))
                {
                    tempQualifyingChildren = 0;
                }
                else
                {
                    tempQualifyingChildren = Integer.parseInt(CalcService.Instance().getField(ICalcService.FieldId.valueOf("NUM_QUALIFYING_CHILDREN")));
                }

                Activity activity = (Activity) this.context;
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder (activity);
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(true);

                // each dependent count is checked against the others, with its own message
                if (binding.name().equals("NUMBER_OF_DEPENDENTS"))
                {
                    // A lower total is rejected only if it falls below children plus students:
                    // with stored 4, children 2 and students 1, choosing 2 gives 2 < 3 and an
                    // error, while choosing 3 passes. Raising the total is never checked.
                    if (tempNumberOfDependents > selectedSegmentIndex)
                    {
                        if (selectedSegmentIndex < (tempChildrenUnder17+tempStudentDependents))
                        {
                            showErrorToast("Change on 'Children or other dependents' is not valid");
                            showAlert = true;
                        }
                    }
                }

                else{
                    if((binding.name().equals("CHILDREN_UNDER_17") || binding.name().equals("STUDENT_DEPENDENTS") || binding.name().equals("NUM_QUALIFYING_CHILDREN"))) {
                        if(binding.name().equals("CHILDREN_UNDER_17"))
                        {
                            // Raising the children count fails when the stored total can no longer
                            // hold children plus students: with total 3 and students 1, choosing 3
                            // gives 3 < 4.
                            if (tempChildrenUnder17 < selectedSegmentIndex)
                            {
                                if (tempNumberOfDependents < selectedSegmentIndex + tempStudentDependents)
                                {
                                    showErrorToast("'Children or other dependents' should be more than 'Dependents age 16 or Under' and 'Dependents in school full-time age 17 to 24' combined.");
                                    showAlert = true;
                                }
                            }
                            else{
                                // Lowering the children count, or picking the same one again,
                                // fails only if it drops below the childcare count: with childcare
                                // 2, choosing 1 is rejected.
                                if (selectedSegmentIndex < tempQualifyingChildren) {
                                    showErrorToast("'Dependents age 16 or Under' should be more than 'Children under 13 receiving childcare'.");
                                    showAlert = true;
                                }
                            }
                        }
                        if(binding.name().equals("STUDENT_DEPENDENTS"))
                        {
                            // Only an increase is checked: the new student count plus the stored
                            // children must not exceed the stored total.
                            if (tempStudentDependents < selectedSegmentIndex) {
                                if (tempNumberOfDependents < selectedSegmentIndex + tempChildrenUnder17) {
                                    showErrorToast("'Children or other dependents' should not be less than 'Dependents age 16 or Under' and 'Dependents in school full-time age 17 to 24' combined.");
                                    showAlert = true;
                                }
                            }
                        }

                        if(binding.name().equals("NUM_QUALIFYING_CHILDREN"))
                        {
                            // Only an increase is checked: the childcare count may not exceed the
                            // stored children count, e.g. with children 2, choosing 3 fails.
                            if (tempQualifyingChildren < selectedSegmentIndex) {
                                if (selectedSegmentIndex > tempChildrenUnder17) {
                                    showErrorToast("'Children under 13 receiving childcare' should be less than 'Dependents age 16 or Under'.");
                                    showAlert = true;
                                }
                            }
                        }
                    }
                }
                // A rejected choice leaves the field unchanged; an accepted one is saved as a
                // decimal string.
                if (!showAlert)
                {
                    CalcService.Instance().setField(this.binding, Integer.toString(selectedSegmentIndex));
                    refreshSegmentedControlData();
                }
            }
            // This refresh runs in every case, so after a rejection or the last segment the
            // checked segment returns to the stored value, e.g. with stored 2 and the last segment
            // picked, the 2 segment is checked again.
            refreshSegmentedControlData();
        }
        
        private void showErrorToast(String errorMessage)
        {
            // Cancelling the shared toast first keeps only the newest message visible; the toast
            // is built with the application context.
            if(toast != null)
            {
                toast.cancel();
            }
            toast = new IRToast (this.context.getApplicationContext(), errorMessage);
            toast.show();
        }
    }
}
