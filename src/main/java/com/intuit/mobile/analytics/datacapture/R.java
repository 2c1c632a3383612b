package com.intuit.mobile.analytics.datacapture;

final public class R {

    private R() {}
}
