/*
 * Tests beaconing end to end against a BeaconServer on the loopback address. Each test gets a
 * fresh server and points the "beacon.url" system property at it, and both are undone afterwards.
 * One test sends an install-referral broadcast, and one queues two events on the BeaconUtil
 * singleton and sends twice. The last test aims TCNetworkUtil.postBeacon at a raw socket that cuts
 * off or stalls its answers. Posts may arrive after the sending call returns, so awaitBeacons
 * polls the server's copy of received bodies.
 */
package com.intuit.mobile.taxcaster.beaconing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.intuit.mobile.taxcaster.util.TCNetworkUtil;

import stubservers.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {
    private BeaconServer server;

    @Before
    public void startServer() throws Exception {
        server = new BeaconServer();
        // Each server listens on a new port, so the property is set again before every test.
        System.setProperty("beacon.url", server.url("/eventmanager"));
    }

    @After
    public void stopServer() {
        // Undoes both steps of startServer, so no test leaves a property or a listening port
        // behind.
        System.clearProperty("beacon.url");
        server.close();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, and returns whatever has arrived even if
     * it is fewer than count, so the caller's size assertion reports the shortfall.
     */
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
        // The broadcast is delivered through the main looper, so idling it runs the receiver
        // before polling starts.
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
        // The first send carries both queued events in one body; the second must post nothing.
        BeaconUtil.getInstance().sendBeacon(RuntimeEnvironment.getApplication());
        BeaconUtil.getInstance().sendBeacon(RuntimeEnvironment.getApplication());

        List<String> beacons = awaitBeacons(1);
        // The extra wait gives a second, unwanted post time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, server.received().size());
        String body = beacons.get(0);
        // The '<' in "a<b" must come back as &lt;. Both events appear in queue order with nothing
        // between them, and an index above 0 means the body does not start with them.
        assertTrue(body, body.indexOf("<event name=\"First\"><property name=\"note\">a&lt;b</property></event><event name=\"Second\">") > 0);
        assertTrue(body, body.contains("<appVersion>13.0.1</appVersion>"));
    }

    /**
     * The server thread holds the stalled connection for 40 s, and the 60 s limit fails the test
     * if a post never gives up.
     */
    @Test(timeout = 60000)
    public void aCutAnswerOrAStalledServerGivesNoResponse() throws Exception {
        // Port 0 lets the system pick a free port.
        try (ServerSocket raw = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + raw.getLocalPort() + "/eventmanager";
            new Thread(() -> {
                try (Socket cut = raw.accept()) {
                    cut.getInputStream().read(new byte[8192]);
                    OutputStream out = cut.getOutputStream();
                    // Content-Length promises 500 bytes, but only a fragment is written before the
                    // socket closes, so the first post gets a truncated answer.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 500\r\n\r\n<responseCode>".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    cut.close();
                    // The second post lands here: its request is read and nothing is ever
                    // answered.
                    Socket stalled = raw.accept();
                    stalled.getInputStream().read(new byte[8192]);
                    Thread.sleep(40000);
                } catch (Exception ignored) {
                }
            }).start();
            // The thread accepts connections in this order, so the first post meets the cut answer
            // and the second meets the stall; both must give null.
            assertNull(TCNetworkUtil.postBeacon(url, "<events/>"));
            assertNull(TCNetworkUtil.postBeacon(url, "<events/>"));
        }
    }
}
