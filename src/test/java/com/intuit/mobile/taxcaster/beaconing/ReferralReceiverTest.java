package com.intuit.mobile.taxcaster.beaconing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubservers.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {
    private BeaconServer server;

    @Before
    public void startServer() throws Exception {
        server = new BeaconServer();
        System.setProperty("beacon.url", server.url("/eventmanager"));
    }

    @After
    public void stopServer() {
        System.clearProperty("beacon.url");
        server.close();
    }

    private List<String> awaitBeacons(int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.received().size() < count; i++) {
            Thread.sleep(50);
        }
        return server.received();
    }

    @Test
    public void installReferralIsSentToTheBeaconServer() throws Exception {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Dmail");
        RuntimeEnvironment.getApplication().sendBroadcast(referral);
        ShadowLooper.idleMainLooper();

        List<String> beacons = awaitBeacons(1);
        assertEquals(1, beacons.size());
        String body = beacons.get(0);
        assertTrue(body, body.contains("<event name=\"ReferralTracking\">"));
        assertTrue(body, body.contains("<property name=\"Referrer\">Present</property>"));
        assertTrue(body, body.contains("<property name=\"utm_source\">news</property>"));
        assertTrue(body, body.contains("<property name=\"utm_medium\">mail</property>"));
    }

    @Test
    public void queuedEventsGoTogetherEscapedAndOnlyOnce() throws Exception {
        TCBeaconEvent first = new TCBeaconEvent("First");
        first.addProperty("note", "a<b");
        BeaconUtil.getInstance().addBeaconEvent(first);
        BeaconUtil.getInstance().addBeaconEvent(new TCBeaconEvent("Second"));
        BeaconUtil.getInstance().sendBeacon(RuntimeEnvironment.getApplication());
        BeaconUtil.getInstance().sendBeacon(RuntimeEnvironment.getApplication());

        List<String> beacons = awaitBeacons(1);
        Thread.sleep(200);
        assertEquals(1, server.received().size());
        String body = beacons.get(0);
        assertTrue(body, body.indexOf("<event name=\"First\"><property name=\"note\">a&lt;b</property></event><event name=\"Second\">") > 0);
        assertTrue(body, body.contains("<appVersion>13.0.1</appVersion>"));
    }
}
