package com.intuit.mobile.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.intuit.mobile.identity.encode.SHA256Encoder;
import com.intuit.mobile.identity.encode.SimpleCrypto;
import com.intuit.mobile.identity.remote.PostTask;
import com.intuit.mobile.taxcaster.util.TCGeneralUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubservers.IdentityServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityClientTest {
    private static IdentityServer server;

    @BeforeClass
    public static void startService() throws Exception {
        server = new IdentityServer();
        // The app's own path, TCGeneralUtil.getDeviceIdFromDIS, points the client at the service.
        System.setProperty("identity.url", server.root());
        // Shortens how long temporary ids are kept, so the temporary-tag test can resolve one
        // after a short sleep.
        DeviceIdentityClient.setMinTimeToKeepTempIDs(1);
    }

    @AfterClass
    public static void stopService() {
        System.clearProperty("identity.url");
        server.close();
    }

    /**
     * Clears the cached tag, fingerprint and the app's UUID, so each test starts unregistered
     * against a working service.
     */
    private static Application forgetIds() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceIdentityClient.clearItag(app);
        DeviceIdentityClient.clearFingerprint(app);
        server.setAvailable(true);
        TCGeneralUtil.deviceUUID = null;
        return app;
    }

    @Test
    public void registersTheDeviceThenServesTheTagFromTheCache() {
        Application app = forgetIds();
        String hardwareRef = DeviceIdentityClient.getHardwareRef(app);
        // not derived from the Wi-Fi address that recent platforms give every device
        assertNotEquals(SHA256Encoder.encode("02:00:00:00:00:00"), hardwareRef);

        assertEquals(IdentityServer.itagFor(hardwareRef), TCGeneralUtil.getDeviceIdFromDIS(app));
        assertFalse(DeviceIdentityClient.isDeviceTagTemp(app));
        assertEquals(IdentityServer.fingerprintFor(hardwareRef), DeviceIdentityClient.getFingerprint(app));

        // Counts requests so far; serving the tag from the cache must add none.
        int requests = server.received().size();
        assertEquals(IdentityServer.itagFor(hardwareRef), DeviceIdentityClient.getDeviceTag(app));
        assertEquals(requests, server.received().size());
    }

    @Test
    public void serviceDownGivesATemporaryTagThatIsResolvedLater() throws Exception {
        Application app = forgetIds();
        server.setAvailable(false);

        String temporary = TCGeneralUtil.getDeviceIdFromDIS(app);
        // A temporary tag is 32 characters long.
        assertEquals(32, temporary.length());
        assertTrue(DeviceIdentityClient.isDeviceTagTemp(app));

        server.setAvailable(true);
        // Waits past the shortened keep time set in startService.
        Thread.sleep(1100);
        String hardwareRef = DeviceIdentityClient.getHardwareRef(app);
        String[] resolved = new String[1];
        CountDownLatch answered = new CountDownLatch(1);
        DeviceIdentityClient.getDeviceTagNonBlocking(app, id -> {
            resolved[0] = id;
            answered.countDown();
        });
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals(IdentityServer.itagFor(hardwareRef), resolved[0]);
        assertNotEquals(temporary, IdentityServer.itagFor(hardwareRef));
        assertFalse(DeviceIdentityClient.isDeviceTagTemp(app));
        // The resolving request must carry the temporary tag as "itag".
        assertTrue(server.received().get(server.received().size() - 1).contains("\"itag\":\"" + temporary + "\""));
    }

    @Test
    public void aBlockingCallWaitsForItsOwnAnswerOnly() throws Exception {
        Application app = forgetIds();
        String[] tag = new String[1];
        Thread caller = new Thread(() -> tag[0] = TCGeneralUtil.getDeviceIdFromDIS(app));
        try (IdentityServer other = new IdentityServer()) {
            other.setAvailable(false);
            CountDownLatch unrelatedDone = new CountDownLatch(1);
            synchronized (server) {
                // The service holds the caller's request until an unrelated request has failed.
                caller.start();
                // Gives the caller time to send its request and start waiting first.
                Thread.sleep(300);
                // Goes to a second, unavailable server; its failure must not wake the waiting
                // caller.
                new PostTask(other.root() + "register", "{}", response -> unrelatedDone.countDown()).execute();
                assertTrue(unrelatedDone.await(5, TimeUnit.SECONDS));
                // Leaves time for a wrongly woken caller to return before the service answers.
                Thread.sleep(200);
            }
            // Bounded, so a caller stuck waiting fails the test instead of hanging it.
            caller.join(10000);
        }
        assertEquals(IdentityServer.itagFor(DeviceIdentityClient.getHardwareRef(app)), tag[0]);
    }

    @Test
    public void encodersRoundTripAndHash() throws Exception {
        String secret = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        byte[] encrypted = SimpleCrypto.encrypt("key phrase", secret);
        // ISO-8859-1 maps each byte to one character, so the clear text must not appear anywhere
        // in the output.
        assertFalse(new String(encrypted, "ISO-8859-1").contains(secret));
        assertEquals(secret, SimpleCrypto.decrypt("key phrase", encrypted));
        String withOtherKey;
        // A wrong key may throw or return other text; either passes.
        try {
            withOtherKey = SimpleCrypto.decrypt("other phrase", encrypted);
        } catch (Exception wrongKey) {
            withOtherKey = null;
        }
        assertNotEquals(secret, withOtherKey);
        // The standard SHA-256 of "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SHA256Encoder.encode("abc"));
    }
}
