package com.intuit.mobile.taxcaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return activity;
    }

    static void selectTab(MainActivity activity, int position) {
        ((Gallery) activity.findViewById(R.id.screen_options)).setSelection(position, true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    static void enterAmount(MainActivity activity, String elementId, String amount) {
        View element = activity.findViewById(R.id.screen_content).findViewWithTag(elementId);
        ((EditText) element.findViewById(R.id.value)).setText(amount);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    static String headerAmount(MainActivity activity, int valueViewId) {
        View valueView = activity.findViewById(R.id.headerArea).findViewById(valueViewId);
        return ((TextView) valueView.findViewById(R.id.value_view_amount)).getText().toString();
    }

    @Test
    public void startsWithTabsAndMyInfoInputs() {
        MainActivity activity = start();

        Gallery tabs = activity.findViewById(R.id.screen_options);
        assertEquals(4, tabs.getAdapter().getCount());
        View content = activity.findViewById(R.id.screen_content);
        assertNotNull(content.findViewWithTag("isMarried"));
        assertNotNull(content.findViewWithTag("tpDob"));
        assertEquals(View.GONE, content.findViewWithTag("spDob").getVisibility());
        assertEquals("$0", headerAmount(activity, R.id.value_view_zero));
    }

    @Test
    public void wagesAndWithholdingGiveThe2021Refund() {
        MainActivity activity = start();
        selectTab(activity, 1);

        enterAmount(activity, "tpWages", "52000");
        enterAmount(activity, "tpWithholding", "6000");

        // single: 52,000 - 12,550 standard deduction = 39,450 taxable; tax 995 + 3,540 = 4,535
        assertEquals("$1,465", headerAmount(activity, R.id.value_view_refund));
        assertEquals(1465.0, (Double) (Object) activity.mTaxEngine.getOutputMap().get("refund"), 0.001);
        assertTrue(activity.findViewById(R.id.value_view_refund).getAlpha() > 0.99f);
    }
}
