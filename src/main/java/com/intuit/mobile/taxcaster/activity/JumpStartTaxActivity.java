/*
 * Shows one jump-start list of tax inputs that is parsed from an XML resource and filtered through
 * a FilterRegistry. Tapping a row records its help tag, then either opens this same activity on
 * another list, which builds a stack of list screens, or opens the row's input activity with the
 * row's binding, label and help texts. On each return to the screen the calculations are run again
 * and the adapter is refreshed.
 */
package com.intuit.mobile.taxcaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.filter.FilterRegistry;
import com.intuit.mobile.taxcaster.list.AbstractListItem;
import com.intuit.mobile.taxcaster.list.DefaultListAdapter;
import com.intuit.mobile.taxcaster.list.XmlListParser;
import com.intuit.mobile.taxcaster.util.Log;

public class JumpStartTaxActivity extends BaseActivity {

    private static final String TAG = "JumpStartTaxActivity";
    /** The list document shown, R.xml.jump_start when none is given. */
    static final String EXTRA_LIST = "list";
    /**
     * Created in LoadListView and read by onResume, so onCreate must build it before the first
     * resume.
     */
    private DefaultListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (CalcService.SHOW_LOGS) Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.jump_start);
        setHeaderTitle(getResources().getString(R.string.app_name) + " " + CalcService.Instance().getTaxYear());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Jump Start Your Taxes");

        setupTurbotaxLogo();

        LoadListView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Recalculating first means the refreshed rows read current results rather than values
        // from before the last edit.
        CalcService.Instance().runAllCalcs();
        // Rows show the values an editor may have changed meanwhile
        adapter.notifyDataSetChanged();
    }

    private void LoadListView() {
        // The extra selects which list resource to parse, and the same extra carries a row's
        // navigation list id into the next screen.
        adapter = new DefaultListAdapter(this, XmlListParser.newInstance(getResources(),
                new FilterRegistry(getResources())).parse(getIntent().getIntExtra(EXTRA_LIST, R.xml.jump_start)));
        ListView list = findViewById(R.id.jumpStartList);
        list.setAdapter(adapter);
        // Help before any row is tapped shows the default help page
        setHelpTag(null);
        // Rows with controls of their own (sliders, switches) handle their taps; the others open
        // the next list or their editor
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up among visible items, so rows hidden by filters do not
                // shift the mapping.
                AbstractListItem item = (AbstractListItem) adapter.getVisibleItem(position);
                // The help tag is stored before navigating, so help opened afterwards refers to
                // the tapped row.
                setHelpTag(item.getHelpTag());
                if (item.isNavigationList()) {
                    startActivity(new Intent(JumpStartTaxActivity.this, JumpStartTaxActivity.class)
                            .putExtra(EXTRA_LIST, item.getNavigationListId()));
                } else if (item.getInputActivity() != null) {
                    startActivity(new Intent(JumpStartTaxActivity.this, item.getInputActivity())
                            .putExtra("binding", item.getBinding()).putExtra("label", item.getLabel())
                            .putExtra("helpTitle", item.getHelpTitle()).putExtra("helpHint", item.getHelpHint())
                            .putExtra("helpText", item.getHelpText()));
                }
            }
        });
    }
}
