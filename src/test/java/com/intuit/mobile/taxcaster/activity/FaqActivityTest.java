/*
 * Checks the FAQ screen through Robolectric by reading back the HTML its WebView last received
 * through loadDataWithBaseURL. It asserts on the page's encoding, its opening and closing tags,
 * its heading and its analytics disclosure sentence. It also checks that the up button finishes
 * the activity.
 */
package com.intuit.mobile.taxcaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Test
    public void showsHeaderAndFaqAndUpCloses() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // Assumes the WebView is the first direct child of the content frame; if the layout wraps
        // it in another view, this cast throws ClassCastException.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("UTF-8", shadowOf(page).getLastLoadDataWithBaseURL().encoding);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;

        assertTrue(html.startsWith("<html>"));
        assertTrue(html.contains("Frequently asked questions"));
        assertTrue(html.contains("reported to our analytics with your estimated refund amount and a device identifier"));
        assertTrue(html.endsWith("</body>\n</html>"));
        // Fails if either '#' or '%' appears anywhere in the page, including in styles or text,
        // not only in the visible FAQ answers.
        assertFalse(html.contains("#") || html.contains("%"));

        // A fake menu item with android.R.id.home stands in for the action bar up arrow, and
        // isFinishing is true only if the handler called finish.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
