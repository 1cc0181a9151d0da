package app.api;

import java.lang.reflect.Field;

/**
 * Tests' way to the transit server stand-in (transit.TransitServer): {@code TransitStandIn.setUp()} in a test's
 * {@code @Before} starts the stand-in once per JVM on a free 127.0.0.1 port, points BusApi at it (system
 * property tashtrans.api.base) and drops the BusDataManager singleton, so the next getInstance builds a fresh
 * one over the test's empty database. Returns the stand-in's base URL.
 */
public final class TransitStandIn {
    public static final String PROPERTY = "tashtrans.api.base";

    public static synchronized String setUp() throws Exception {
        // The property doubles as the started-once flag, so later tests in the same JVM reuse the
        // running server and its port.
        if (System.getProperty(PROPERTY) == null) {
            System.setProperty(PROPERTY, transit.TransitServer.start(0));
        }
        // Clearing sInstance makes the next getInstance open over this test's database.
        Field instance = BusDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return System.getProperty(PROPERTY);
    }
}
