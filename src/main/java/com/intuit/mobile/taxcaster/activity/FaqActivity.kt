/*
 * Shows the FAQ screen. An HTML header read from assets and the FAQ body read from a raw resource
 * are joined into one page, which is rendered in a WebView built in code. The action bar's up
 * button closes the screen, and a page-view beacon is sent each time the screen is created.
 */
package com.intuit.mobile.taxcaster.activity

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import com.intuit.mobile.taxcaster.R
import com.intuit.mobile.taxcaster.base.utils.AnalyticsUtils
import com.intuit.mobile.taxcaster.base.utils.Beacons
import com.intuit.mobile.taxcaster.base.utils.FileIO

class FaqActivity: BaseLanguageChangeSupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsUtils.sendPageViewEventBeacons(Beacons.PageView.FAQ, null)

        val header = FileIO.readFileFromAsset("html_header.html", this)

        val faqText: String = FileIO.readFileFromRaw(R.raw.faq, this)

        // The page is the header, then the FAQ text, then a closing html tag, in that order.
        val html = "$header$faqText</html>"

        val wv = WebView(this)
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        setContentView(wv)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setTitle(R.string.nav_faq)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up finishes the activity, and the event still goes on to the superclass.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
