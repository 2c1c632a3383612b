/*
 * Robolectric tests of the tax calculation details screen and its adapter. The first test feeds
 * the screen an output map through its intent, then reads the laid-out rows and the up action. The
 * second test binds one view holder to several items in turn.
 */
package com.intuit.mobile.taxcaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.mobile.taxcaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import com.intuit.mobile.taxcaster.base.widgets.TaxCalcDetailsAdapter;
import com.intuit.mobile.taxcaster.base.widgets.TaxCalcDetailsAdapter.ListItem;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TaxCalcDetailsActivityTest {

    @Test
    public void listsTheFiguresAndUpCloses() {
        HashMap<String, Object> outputs = new HashMap<>();
        // Each listed figure is put as 0.0 before three are overwritten, so the map carries every
        // one of these keys.
        for (String key : new String[]{"totalIncome", "totalDeductions", "totalExemptions", "taxableIncome", "regularTax",
                "amt", "additionalTax", "totalCredits", "totalPayments"}) {
            outputs.put(key, 0.0);
        }
        outputs.put("totalIncome", 52000.0);
        outputs.put("regularTaxBracket", 12.0);
        // A refund of -250.4 is a balance owed: it shows under the tax-due label as $250, without
        // the sign or cents.
        outputs.put("refund", -250.4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxCalcDetailsActivity.class)
                .putExtra(TaxCalcDetailsActivity.CURRENT_YEAR_CALC_DETAILS, outputs);
        TaxCalcDetailsActivity activity = Robolectric.buildActivity(TaxCalcDetailsActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.details_list_view);
        // Both specs 0 mean UNSPECIFIED; the layout to 720 by 4000 is what makes the RecyclerView
        // create its child rows.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.calc_table_cell_category)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.cy_calc_table_cell_value)).getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("Total income=$52,000"));
        assertTrue(shown.toString(), shown.toString().contains("Marginal tax rate=12.0%"));
        assertTrue(shown.toString(), shown.toString().contains("Estimated federal tax due=$250"));
        View row = list.getChildAt(0).findViewById(R.id.calc_table_row);
        // The first row sits inset from the list on both sides, left above 0 and right below 720.
        assertTrue(row.getLeft() > 0 && row.getRight() < 720);

        MenuItem up = new RoboMenuItem(android.R.id.home);
        // Up is the android.R.id.home item, and selecting it must finish the screen.
        activity.onOptionsItemSelected(up);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnItem() {
        TaxCalcDetailsActivity activity = Robolectric.buildActivity(TaxCalcDetailsActivity.class).setup().get();
        TaxCalcDetailsAdapter adapter = new TaxCalcDetailsAdapter(activity, Arrays.asList(
                new ListItem("Credits", "$1", "$2", true, "Help text", TaxCalcDetailsAdapter.CATEGORY),
                new ListItem("Disclaimer", "", "", false, "", TaxCalcDetailsAdapter.DISCLAIMER),
                new ListItem("Income", "$7", "$6", false, "", TaxCalcDetailsAdapter.CATEGORY)), v -> { });
        // One holder of view type 0 stands in for a recycled row.
        TaxCalcDetailsAdapter.ViewHolderListItem holder = adapter.onCreateViewHolder(activity.findViewById(R.id.details_list_view), 0);
        View row = holder.itemView;
        // Binds the category with help, the disclaimer and the plain category in that order, so
        // the checks below catch anything an earlier binding leaves behind.
        for (int position : new int[]{0, 1, 2}) {
            adapter.onBindViewHolder(holder, position);
        }
        assertEquals("$6", ((TextView) row.findViewById(R.id.py_calc_table_cell_value)).getText().toString());
        // The disclaimer binding must not leave the current-year value hidden, and the third item,
        // whose boolean is false, must leave no click listener on the row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cy_calc_table_cell_value).getVisibility());
        assertFalse(row.hasOnClickListeners());
        // Binding item 0 again must bring its help button back.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.category_help_button).getVisibility());
    }
}
